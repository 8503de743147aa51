/*
 * toJson serializes the whole object, and toString uses it too, so logging an instance prints its
 * full JSON, including params. The constructors fill nothing, the app id, or the app id plus the
 * activity name; every other field is set through setters or stays null.
 */
package com.galtebex.venueapplibrary.share.media.message;

import com.google.gson.Gson;

import java.util.HashMap;

// Request to launch an app (activity) on this device: sent by the server on 501 ctrl 1, by the
// web apps (launchApps) or built locally. The params become intent extras.
public class LaunchAppRequest {
    private String appId;
    private String appKey;
    private String appName;
    private String activityName;
    private String requestId;
    private String mediaType;
    private String mediaId;
    /**
     * Starts as an empty map, so getParams is non-null for new objects, but setParams may replace
     * it with null.
     */
    private HashMap<String, String> params = new HashMap<>();

    public LaunchAppRequest() {
    }

    public LaunchAppRequest(String appId) {
        this.appId = appId;
    }

    public LaunchAppRequest(String appId, String activityName) {
        this.appId = appId;
        this.activityName = activityName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getMediaId() {
        return mediaId;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }

    public String toJson() {
        // A new Gson instance is built on each call; by Gson's default settings, null fields are
        // left out of the output.
        return new Gson().toJson(this);
    }

    @Override
    public String toString() {
        return toJson();
    }
}
