/*
 * Holder filled field by field through setters, with no getters. toString is its only view of its
 * state, and it prints null for any field not yet set.
 */
package com.galtebex.venueapplibrary.share.media.receiver;

import com.galtebex.venueapplibrary.share.media.message.MediaType;

// What a receiver (500.<inst>) is playing, from its 501 ctrl 11.
public class MediaReceiverStatus {
    private MediaType mediaType;
    private String mediaId;
    private String receiverId;

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    @Override
    public String toString() {
        return "MediaReceiverStatus{mediaType=" + mediaType + ", mediaId=" + mediaId + ", receiverId=" + receiverId + "}";
    }
}
