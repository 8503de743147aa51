/*
 * The contract between the library and an in-process media player. It covers the player states,
 * each with a message string and an in-progress flag, and a session object carrying a request
 * context. It also has the listener callbacks through which the player hands over itself and its
 * view and reports position jumps, state changes, errors and user exit. The remaining methods let
 * the library save, restore and clear a session, release the player, toggle play-when-ready and
 * drop the resume position.
 */
package com.galtebex.venueapplibrary.avplayer.media;

// The in-process media player, handed in by the player program through EventListener.setPlayer.
public interface IMediaPlayer {

    /**
     * Only PLAYING and PAUSED report isInProgress true; NONE, STOPPED and ENDED report false.
     */
    enum PlayerState {
        STATE_NONE("none", false),
        STATE_PLAYING("playing", true),
        STATE_PAUSED("paused", true),
        STATE_STOPPED("stopped", false),
        STATE_ENDED("ended", false);

        private final String message;
        private final boolean inProgress;

        PlayerState(String message, boolean inProgress) {
            this.message = message;
            this.inProgress = inProgress;
        }

        public String getMessage() {
            return message;
        }

        public boolean isInProgress() {
            return inProgress;
        }
    }

    class SessionInfo {
        /**
         * The request context that the listener callbacks carry back alongside each event.
         */
        public String requestContext;
    }

    // Implemented by the library (MediaManager); the player program reports to it.
    interface EventListener {
        void setPlayer(IMediaPlayer player);

        void setView(IMediaPlayerView view);

        IMediaPlayerView getView();

        void onPositionDiscontinuity(int periodIndex, String requestContext);

        void onPlaybackStateChanged(String playerId, PlayerState state, String requestContext);

        void onPlaybackError(String playerId, int errorCode, String extra, String errDetail, String requestContext);

        void onUserExit(String playerId, String requestContext);
    }

    SessionInfo getSessionInfo();

    void saveSession();

    void restoreSession();

    boolean hasSavedSession();

    void clearSavedSession();

    void releasePlayer();

    void setPlayWhenReady(boolean playWhenReady);

    void clearResumePosition();
}
