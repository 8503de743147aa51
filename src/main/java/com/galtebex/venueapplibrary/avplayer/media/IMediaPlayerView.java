package com.galtebex.venueapplibrary.avplayer.media;

// The player's screen, handed in by the player program through IMediaPlayer.EventListener.setView.
public interface IMediaPlayerView {
    /**
     * Playback controls on the player's screen; exit leaves the player.
     */
    void play();

    void pause();

    void stop();

    void exit();

    String getPlayerId();
}
