/*
 * Holds a player's chosen caption, audio and interface languages plus its loop and shuffle states,
 * all read and changed through plain getters and setters.
 */
package com.galtebex.venueapplibrary.share.media.message;

public class MediaPlayerSettings {
    /**
     * Null means no language has been chosen yet; loop and shuffle both start off.
     */
    private MediaLanguage ccLanguage = null;
    private MediaLanguage audioLanguage = null;
    private MediaLanguage guiLanguage = null;
    private boolean loopState = false;
    private boolean shuffleState = false;

    public MediaLanguage getCcLanguage() {
        return ccLanguage;
    }

    public void setCcLanguage(MediaLanguage ccLanguage) {
        this.ccLanguage = ccLanguage;
    }

    public MediaLanguage getAudioLanguage() {
        return audioLanguage;
    }

    public void setAudioLanguage(MediaLanguage audioLanguage) {
        this.audioLanguage = audioLanguage;
    }

    public MediaLanguage getGuiLanguage() {
        return guiLanguage;
    }

    public void setGuiLanguage(MediaLanguage guiLanguage) {
        this.guiLanguage = guiLanguage;
    }

    public boolean isLoopState() {
        return loopState;
    }

    public void setLoopState(boolean loopState) {
        this.loopState = loopState;
    }

    public boolean isShuffleState() {
        return shuffleState;
    }

    public void setShuffleState(boolean shuffleState) {
        this.shuffleState = shuffleState;
    }
}
