/*
 * Tracks the app that is currently playing media: its request, app, activity and receiver state,
 * plus either a media result or an error description. Setting a result clears the error
 * description. Setting an error sets the type to UNKNOWN and empties the id. Both the copy
 * constructor and copy() take every non-transient field from another status. The status serializes
 * itself to JSON inside one cached AppData message.
 */
package com.galtebex.venueapplibrary.share.media.message;

import com.google.gson.Gson;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.device.NowPlayingApp;

public class NowPlayingAppStatus {
    public String requestId;
    public String appId;
    public String activityName;
    public MediaReceiverState state;
    public MediaType mediaType;
    public String mediaId;
    private String errorDesc;

    public NowPlayingAppStatus(String requestId, String appId, String activityName, MediaReceiverState state) {
        this.requestId = requestId;
        this.appId = appId;
        this.activityName = activityName;
        this.state = state;
        // A new status starts with media type NONE and a null media id.
        mediaType = MediaType.NONE;
    }

    /**
     * Transient cache fields are not copied, so the new status builds its own AppData on its first
     * toAppData call.
     */
    public NowPlayingAppStatus(NowPlayingAppStatus status) {
        this.requestId = status.requestId;
        this.state = status.state;
        this.appId = status.appId;
        this.activityName = status.activityName;
        this.mediaType = status.mediaType;
        this.mediaId = status.mediaId;
        this.errorDesc = status.errorDesc;
    }

    public void copy(NowPlayingAppStatus status) {
        this.requestId = status.requestId;
        this.state = status.state;
        this.appId = status.appId;
        this.activityName = status.activityName;
        this.mediaType = status.mediaType;
        this.mediaId = status.mediaId;
        this.errorDesc = status.errorDesc;
    }

    public void setState(MediaReceiverState state) {
        this.state = state;
    }

    /**
     * Type text that matches no MediaType gives a null media type.
     */
    public void setResult(String mediaType, String mediaId) {
        this.setResult(MediaType.fromString(mediaType), mediaId);
    }

    public void setResult(MediaType mediaType, String mediaId) {
        this.mediaType = mediaType;
        this.mediaId = mediaId;
        this.errorDesc = null;
    }

    public void setError(String errorDesc) {
        this.mediaType = MediaType.UNKNOWN; // the result is UNKNOWN when an error is set
        this.mediaId = "";
        this.errorDesc = errorDesc;
    }

    // For AppData Message
    private transient boolean mIsInitializedForComm = false;
    /**
     * Transient, so Gson skips these cache fields and writes only the status fields, errorDesc
     * included.
     */
    private transient AppData mStatusAsAppData;
    private transient Gson mGson;

    public boolean isInitializedForComm() {
        return mIsInitializedForComm;
    }

    /**
     * Only the first call uses its arguments. Later calls return the same AppData object with its
     * value re-serialized, so a caller holding an earlier return sees it overwritten.
     */
    public AppData toAppData(String venueAppId, String activityName, Gson gson) {
        if (!mIsInitializedForComm) {
            mIsInitializedForComm = true;
            mGson = gson;
            mStatusAsAppData = new AppData(venueAppId, activityName, NowPlayingApp.NOW_PLAYING_APP_STATUS, "");
        }
        String json = mGson.toJson(this);
        mStatusAsAppData.setValue(json);
        return mStatusAsAppData;
    }

    /**
     * Sets type UNKNOWN and an empty id like setError, but leaves errorDesc null; request, app,
     * activity and state stay as they are.
     */
    public void reset() {
        mediaType = MediaType.UNKNOWN;
        mediaId = "";
        errorDesc = null;
    }
}
