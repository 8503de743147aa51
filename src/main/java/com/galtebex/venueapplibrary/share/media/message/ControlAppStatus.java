/*
 * Reports the outcome of one control request as either a result or an error. Each setter clears
 * the other field, so only one is set at a time. The status turns itself into an AppData message
 * by serializing its fields to JSON.
 */
package com.galtebex.venueapplibrary.share.media.message;

import com.google.gson.Gson;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.device.NowPlayingApp;

public class ControlAppStatus {
    private String requestId;
    private String result;
    private String error;

    public ControlAppStatus(String requestId) {
        this.requestId = requestId;
    }

    public void setResult(String result) {
        this.result = result;
        this.error = null;
    }

    public void setError(String error) {
        this.result = null;
        this.error = error;
    }

    // For AppData Message
    private transient boolean mIsInitializedForComm = false;
    /**
     * Transient, so Gson leaves these cache fields out of the JSON.
     */
    private transient AppData mThisAsAppData;
    private transient Gson mGson;

    public boolean isInitializedForComm() {
        return mIsInitializedForComm;
    }

    /**
     * The first call fixes the app id, activity name and Gson. Later calls ignore those arguments,
     * reuse the same AppData and only refresh its JSON value.
     */
    public AppData toAppData(String venueAppId, String activityName, Gson gson) {
        if (!mIsInitializedForComm) {
            mIsInitializedForComm = true;
            mGson = gson;
            mThisAsAppData = new AppData(venueAppId, activityName, NowPlayingApp.CONTROL_APP_STATUS, "");
        }
        String json = mGson.toJson(this);
        mThisAsAppData.setValue(json);
        return mThisAsAppData;
    }

    /**
     * Clears both outcome fields but keeps the request id and the cached AppData.
     */
    public void reset() {
        result = null;
        error = null;
    }
}
