/*
 * Holds the parameters of one media share. The media type and id come from the constructor and
 * have no setters. Every other setting is optional and mutable: the request id, target app and
 * activity, extra name-value parameters, subtype, caption, audio and interface language lists,
 * playback start state and position, metadata, and the loop and shuffle flags.
 */
package com.galtebex.venueapplibrary.share.media.controller;

import com.galtebex.venueapplibrary.share.media.message.MediaLanguage;
import com.galtebex.venueapplibrary.share.media.message.MediaMetadata;
import com.galtebex.venueapplibrary.share.media.message.MediaType;

import java.util.Map;

public class ShareRequest {
    private MediaType mediaType;
    private String mediaId;
    private String requestId;
    private String mediaSubType;
    private String appId;
    private String activityName;
    private Map<String, String> targetParams; // name-value pairs
    /**
     * Off by default, so no language choice is assumed unless a caller sets it.
     */
    private boolean languagePreSelected = false;


    /**
     * Language lists stay null until set, and their getters return the same array that was stored,
     * not a copy.
     */
    private MediaLanguage[] ccLanguageList;
    private MediaLanguage[] audioLanguageList;
    private MediaLanguage[] guiLanguageList;
    /**
     * Defaults mean playback starts once ready, from position 0, with loop and shuffle off.
     */
    private boolean playWhenReady = true;
    private long position = 0;
    private MediaMetadata mediaMetadata;
    private boolean loop = false;
    private boolean shuffle = false;
    public ShareRequest(MediaType mediaType, String mediaId) {
        this.mediaType = mediaType;
        this.mediaId = mediaId;
    }

    public String getRequestId() { return requestId; }

    public void setRequestId(String requestId) { this.requestId = requestId; }

    public MediaType getMediaType() { return mediaType; }

    public String getMediaId() { return mediaId; }

    public String getAppId() { return appId; }

    public void setAppId(String appId) { this.appId = appId; }

    public String getActivityName() { return activityName; }

    public void setActivityName(String activityName) { this.activityName = activityName; }

    /**
     * Returns the stored map itself, so changes made through it show up in this request.
     */
    public Map<String,String> getTargetParams() { return targetParams; }

    public void setTargetParams(Map<String,String> targetParams) { this.targetParams = targetParams; }

    public boolean getLanguagePreSelected() { return languagePreSelected; }

    public void setLanguagePreSelected(boolean preSelected) { this.languagePreSelected = preSelected; }

    public MediaLanguage[] getCcLanguageList() { return ccLanguageList; }

    public void setCcLanguageList(MediaLanguage[] languages) { ccLanguageList = languages; }

    public MediaLanguage[] getAudioLanguageList() { return audioLanguageList; }

    public void setAudioLanguageList(MediaLanguage[] languages) { audioLanguageList = languages; }

    public MediaLanguage[] getGuiLanguageList() { return guiLanguageList; }

    public void setGuiLanguageList(MediaLanguage[] languages) { guiLanguageList = languages; }

    public boolean isPlayWhenReady() { return playWhenReady; }

    public void setPlayWhenReady(boolean play) { this.playWhenReady = play; }

    public long getPosition() { return position; }

    public void setPosition(long position) { this.position = position; }

    public MediaMetadata getMediaMetadata() { return this.mediaMetadata; }

    public void setMediaMetadata(MediaMetadata metadata) { this.mediaMetadata = metadata; }

    public boolean getLoop() { return loop; }

    public void setLoop(boolean loop) { this.loop = loop; }

    public boolean getShuffle() { return shuffle; }

    public void setShuffle(boolean shuffle) { this.shuffle = shuffle; }

    public String getMediaSubType() {
        return mediaSubType;
    }

    public void setMediaSubType(String mediaSubType) {
        this.mediaSubType = mediaSubType;
    }
}
