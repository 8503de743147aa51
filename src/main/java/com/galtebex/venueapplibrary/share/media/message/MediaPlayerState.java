/*
 * Lists media player states, each with a numeric code and a text name, and looks a state up by
 * either of them.
 */
package com.galtebex.venueapplibrary.share.media.message;

// Media Player State
public enum MediaPlayerState {
    IDLE(1, "idle"),
    BUFFERING(2, "buffering"),
    ENDED(4, "ended"),
    PLAYING(11, "playing"),
    PAUSED(12, "paused"),
    OVERRIDE(20, "override"),
    ERROR(-1, "error");

    private int code;
    private String message;
    MediaPlayerState(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Ignores case, so "Playing" gives PLAYING; unmatched text, including null, returns null.
     */
    public static MediaPlayerState fromMessage(String message) {
        for (MediaPlayerState state : MediaPlayerState.values()) {
            if(state.getMessage().equalsIgnoreCase(message)) {
                return state;
            }
        }
        return null;
    }

    /**
     * Code 3 matches no state and returns null, while -1 gives ERROR.
     */
    public static MediaPlayerState fromCode(int code) {
        for (MediaPlayerState state : MediaPlayerState.values()) {
            if(state.getCode() == code)
                return state;
        }
        return null;
   }

    /**
     * True only for PLAYING, PAUSED and BUFFERING; the check compares codes, so each state's code
     * must stay unique.
     */
    public boolean isInProgress() {
        return (this.code == PLAYING.code || this.code == PAUSED.code || this.code == BUFFERING.code);
    }
}
