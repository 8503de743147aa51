/*
 * Lists media receiver states; Gson reads and writes each one as the lowercase name in
 * SerializedName, which matches what getValue returns.
 */
package com.galtebex.venueapplibrary.share.media.message;

import com.google.gson.annotations.SerializedName;

// Media Receiver State
public enum MediaReceiverState {
    @SerializedName("idle") IDLE("idle"),
    @SerializedName("initializing") INITIALIZING("initializing"),
    @SerializedName("ready") READY("ready"),
    @SerializedName("closed") CLOSED("closed"),
    @SerializedName("error") ERROR("error");

    private String state;

    MediaReceiverState(String state) {
        this.state = state;
    }

    public String getValue() {
        return this.state;
    }
}
