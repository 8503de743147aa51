/*
 * Lists media categories. Gson uses the names given in SerializedName, while fromString and
 * getText use the stored text.
 */
package com.galtebex.venueapplibrary.share.media.message;

import com.google.gson.annotations.SerializedName;

public enum MediaType {
    @SerializedName("UNKNOWN") UNKNOWN("UNKNOWN"),
    @SerializedName("MOVIE") MOVIE("MOVIE"),
    @SerializedName("TV_SHOW") TV_SHOW("TV_SHOW"),
    @SerializedName("MUSIC") MUSIC("MUSIC"),
    @SerializedName("PERSONAL_MEDIA") PERSONAL_MEDIA("PERSONAL_MEDIA"),
    @SerializedName("AIRSHOW") AIRSHOW("AIRSHOW"),
    @SerializedName("CAMERA") CAMERA("CAMERA"),
    @SerializedName("BLURAY") BLURAY("BLURAY"),
    @SerializedName("HDMI") HDMI("HDMI"),
    @SerializedName("BT_AUDIO") BT_AUDIO("BT_AUDIO"),
    @SerializedName("VHF2") VHF2("VHF2"),
    @SerializedName("TP_APP") TP_APP("TP_APP"),
    /**
     * Gson writes this as "NONE" but its text is "none", so getText returns the lowercase form;
     * fromString matches either case.
     */
    @SerializedName("NONE") NONE("none");

    private String text;
    MediaType(String text) { this.text = text; }

    // Case-insensitive lookup by text; returns null if nothing matches
    public static MediaType fromString(String text) {
        for (MediaType type : MediaType.values()) {
            if(type.text.equalsIgnoreCase(text))
                return type;
        }

        return null;
    }

    public String getText(){
        return this.text;
    }
}
