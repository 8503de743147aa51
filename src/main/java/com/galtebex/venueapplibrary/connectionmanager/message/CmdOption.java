/*
 * Command options; Gson writes UNK as an empty string.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

import com.google.gson.annotations.SerializedName;

public enum CmdOption {
    @SerializedName("") UNK,
    ALL
}
