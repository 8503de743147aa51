/*
 * The media id is fixed at construction and has no getter; the title is set afterwards and stays
 * null until then.
 */
package com.galtebex.venueapplibrary.share.media.message;

// One entry of MediaMetadata's playlist (501 ctrl 20).
public class PlaylistMetadata {
    private String mediaId;
    private String title;

    public PlaylistMetadata(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
