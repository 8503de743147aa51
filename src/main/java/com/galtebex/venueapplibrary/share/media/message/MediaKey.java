/*
 * Identifies a media item by type and id, with a settable index into its metadata.
 */
package com.galtebex.venueapplibrary.share.media.message;

public class MediaKey {
    private MediaType mediaType;
    private String mediaId;
    /**
     * Holds 0 until setMediaMetadataIndex is called.
     */
    private int mediaMetadataIndex;

    /**
     * Text is matched case-insensitively by MediaType.fromString; unmatched text leaves the type
     * null.
     */
    public MediaKey(String mediaType, String mediaId) {
        this(MediaType.fromString(mediaType), mediaId);
    }

    public MediaKey(MediaType mediaType, String mediaId) {
        this.mediaType = mediaType;
        this.mediaId = mediaId;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public int getMediaMetadataIndex() {
        return mediaMetadataIndex;
    }

    public void setMediaMetadataIndex(int index) {
        mediaMetadataIndex = index;
    }
}
