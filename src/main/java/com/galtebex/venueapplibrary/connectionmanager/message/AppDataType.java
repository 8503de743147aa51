/*
 * Kinds of application data; Gson writes NOT_DEFINED as an empty string.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

import com.google.gson.annotations.SerializedName;

public enum AppDataType {
    @SerializedName("")                           NOT_DEFINED,
    DDCV,
    KVPAIR
}
