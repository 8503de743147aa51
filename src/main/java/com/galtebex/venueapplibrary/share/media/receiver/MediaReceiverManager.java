/*
 * Owns the now-playing status objects and media data for one app instance and publishes them over
 * a VenueMessageBus as device status. publishAll sends both status objects, every media-data entry
 * and the media type in two forms, then clears pending changes. publishChanges sends only the
 * entries queued by NowPlayingMediaData setters. The Gson and instance id captured in the
 * constructor are passed on every publish, and the media data stamps them into its entries on the
 * first one.
 */
package com.galtebex.venueapplibrary.share.media.receiver;

import com.google.gson.Gson;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.device.MonitorSettings;
import com.galtebex.venueapplibrary.core.device.NowPlayingApp;
import com.galtebex.venueapplibrary.share.media.message.ControlAppStatus;
import com.galtebex.venueapplibrary.share.media.message.MediaReceiverState;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingAppStatus;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingMediaData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class MediaReceiverManager implements IMediaReceiverManager {

    private MediaReceiverState mMediaReceiverState = MediaReceiverState.IDLE;
    private NowPlayingAppStatus mNowPlayingAppStatus;
    private ControlAppStatus mControlAppStatus;
    private NowPlayingMediaData mNowPlayingMediaData;
    private VenueMessageBus mVenueMessageBus;
    private String mNowPlayingInstance;
    private MediaType mDEUMediaType;
    private Gson mGson;

    public MediaReceiverManager(VenueMessageBus venueMessageBus, String appInstance) {

        Timber.i("Creating new Media Receiver Manager.");
        this.mVenueMessageBus = venueMessageBus;
        // The bus's Gson is handed to the media data on publish, replacing the default Gson it
        // starts with.
        this.mGson = venueMessageBus.getGson();
        this.mNowPlayingInstance =appInstance;
        this.setDefaults();
    }

    /**
     * Replaces all three state objects; the new media data is uninitialized, so the next publish
     * stamps its entries again with this manager's ids.
     */
    public void setDefaults() {
        mNowPlayingAppStatus = new NowPlayingAppStatus("", "com.galtebex.venueapplibrary", "", MediaReceiverState.IDLE);
        mControlAppStatus = new ControlAppStatus(null);

        mNowPlayingMediaData = new NowPlayingMediaData();
    }

    @Override
    public void setNowPlayingAppStatus(NowPlayingAppStatus appStatus) {
        mNowPlayingAppStatus = appStatus;
    }

    @Override
    public NowPlayingAppStatus getNowPlayingAppStatus() {
        return mNowPlayingAppStatus;
    }

    @Override
    public ControlAppStatus getControlAppStatus() {
        return mControlAppStatus;
    }

    @Override
    public void setControlAppStatus(ControlAppStatus controlAppStatus) {
        mControlAppStatus = controlAppStatus;
    }

    @Override
    public NowPlayingMediaData getNowPlayingData() {
        return mNowPlayingMediaData;
    }

    @Override
    public void setNowPlayingData(NowPlayingMediaData nowPlayingMediaData) {
        mNowPlayingMediaData = nowPlayingMediaData;
    }

    @Override
    public void publishChanges() {
        // Changes are copied into this new list because getChanges returns the media data's live
        // list, which clearChanges empties. With nothing pending, an empty list is still passed to
        // setDevStatus.
        List<AppData> changesList = new ArrayList<>();

        if (mNowPlayingMediaData.changesAvailable()) {
            changesList.addAll(mNowPlayingMediaData.getChanges(NowPlayingApp.ID, mNowPlayingInstance, mGson));
        }

        mVenueMessageBus.setDevStatus(changesList, mVenueMessageBus);
        mNowPlayingMediaData.clearChanges();
    }

    /**
     * Wraps the media type in a JSON object under "mediaType"; if put throws, a warning is logged
     * and the object is sent as it stands.
     */
    private void sendMediaTypeToDEU() {
        MediaType mediaType = getNowPlayingAppStatus().mediaType;
        JSONObject mediaTypeStatus = new JSONObject();
        try {
            mediaTypeStatus.put("mediaType", mediaType);
        } catch (JSONException e) {
            Timber.w(e, "Failed to parse JSON");
        }
        mVenueMessageBus.setDevStatus(NowPlayingApp.ID, mNowPlayingInstance, NowPlayingApp.DEU_NOWPLAYING_MEDIATYPE, String.valueOf(mediaTypeStatus), mVenueMessageBus);

    }

    @Override
    public void publishAll() {

        // Unlike publishChanges, this checks the bus and its connection first; when inactive,
        // nothing is sent and pending changes are kept for a later publish.
        if (mVenueMessageBus != null && mVenueMessageBus.isConnectionActive()) {
            List<AppData> allList = new ArrayList<>();

            allList.add(mNowPlayingAppStatus.toAppData(NowPlayingApp.ID, mNowPlayingInstance, mGson));
            allList.add(mControlAppStatus.toAppData(NowPlayingApp.ID, mNowPlayingInstance, mGson));

            allList.addAll(mNowPlayingMediaData.getAll(NowPlayingApp.ID, mNowPlayingInstance, mGson));

            mVenueMessageBus.setDevStatus(allList, mVenueMessageBus);

            // The media type goes out twice: as plain text under NOWPLAYING_MEDIA_TYPE here, and
            // as JSON under DEU_NOWPLAYING_MEDIATYPE next.
            mVenueMessageBus.setDevStatus(NowPlayingApp.ID, mNowPlayingInstance, NowPlayingApp.NOWPLAYING_MEDIA_TYPE, mNowPlayingAppStatus.mediaType.getText(), mVenueMessageBus);
            sendMediaTypeToDEU();
            // Every entry was just sent in full, so queued changes are dropped rather than resent
            // by the next publishChanges.
            mNowPlayingMediaData.clearChanges();

        } else {
            Timber.w("VenueMessageBus is not available or connection is inactive");
        }
    }

    @Override
    public void onMediaAutoEnded() {
        if(mVenueMessageBus != null) {
            // Sets the monitor's SWITCH_SOURCE status to "none" for this instance before telling
            // the bus the media ended.
            mVenueMessageBus.setDevStatus(MonitorSettings.ID, mNowPlayingInstance, MonitorSettings.SWITCH_SOURCE, "none", mVenueMessageBus);
            mVenueMessageBus.handleMediaEnd();
        } else {
            Timber.w("mVenueMessageBus is null");
        }
    }

}
