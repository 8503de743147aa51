/*
 * Holds display metadata for a media item: its type, a playlist of entries, background and cover
 * art URLs, and the playlist's title and artist.
 */
package com.galtebex.venueapplibrary.share.media.message;

public class MediaMetadata {
    /**
     * Set only by the constructor, and no getter for it is shown here.
     */
    private MediaType mediaType;
    private PlaylistMetadata[] playlist;

    private String bgUrl;
    private String coverArtUrl;
    private String playlistTitle;
    private String playlistArtist;

    public MediaMetadata(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public String getBgUrl() {
        return bgUrl;
    }

    public void setBgUrl(String bgUrl) {
        this.bgUrl = bgUrl;
    }

    public String getCoverArtUrl() { return coverArtUrl; }

    public void setCoverArtUrl(String url) { this.coverArtUrl = url; }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public void setPlaylistArtist(String playlistArtist) {
        this.playlistArtist = playlistArtist;
    }

    public void setPlaylist(PlaylistMetadata[] playlist) {
        this.playlist = playlist;
    }

    /**
     * Returns the playlist title; no separate series title field exists.
     */
    public String getSeriesTitle() { return playlistTitle; }

    public String getPlaylistArtist() { return playlistArtist; }

    public PlaylistMetadata[] getPlaylist() {
        return playlist;
    }
}
