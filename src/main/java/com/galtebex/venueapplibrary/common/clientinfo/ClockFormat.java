/*
 * Gson serializes TWELVE_HOUR as "0" and TWENTY_FOUR_HOUR as "1".
 */
package com.galtebex.venueapplibrary.common.clientinfo;

import com.google.gson.annotations.SerializedName;

public enum ClockFormat {
    @SerializedName("0")
    TWELVE_HOUR,
    @SerializedName("1")
    TWENTY_FOUR_HOUR
}
