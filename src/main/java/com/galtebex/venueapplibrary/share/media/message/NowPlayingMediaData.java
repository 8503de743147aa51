package com.galtebex.venueapplibrary.share.media.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NowPlayingMediaData {
    private MediaPlayerState mediaPlayerState = MediaPlayerState.IDLE;
    private MediaKey activeMediaKey = null;
    private MediaMetadata mediaMetadata = null;
    private MediaLanguage[] availableCcLangList = null;
    private MediaLanguage[] availableAudioLangList = null;
    private long position = 0L;
    private MediaPlayerSettings mediaPlayerSettings;
    private long supportedCommands = 0L;

    // The following are using transient so that GSON doesn't parse or serialize
    // the data field.
    transient private boolean mIsInitializedForComm;

    transient private Map<String, AppData> mAppDataMap = new HashMap<>();
    transient private List<AppData> mChangesList = new ArrayList<>();

    transient private Gson mGson;

    public NowPlayingMediaData() {

        mAppDataMap.put("10", new AppData("", "", "10", mediaPlayerState.getMessage()));
        mAppDataMap.put("11", new AppData("", "", "11", ""));

        mAppDataMap.put("20", new AppData("", "", "20", ""));
        mAppDataMap.put("21", new AppData("", "", "21", ""));
        mAppDataMap.put("22", new AppData("", "", "22", ""));

        mAppDataMap.put("31", new AppData("", "", "31", ""));
        mAppDataMap.put("32", new AppData("", "", "32", ""));

        mAppDataMap.put("30", new AppData("", "", "30", ""));

        mGson = new GsonBuilder().create();
    }

    public boolean isInitializedForComm() {
        return mIsInitializedForComm;
    }

    private void prepareForServerComm(String devId, String instanceId, Gson gson) {
        mIsInitializedForComm = true;
        mGson = gson;

        mAppDataMap.get("10").setDevInfo(devId, instanceId);
        mAppDataMap.get("11").setDevInfo(devId, instanceId);

        mAppDataMap.get("20").setDevInfo(devId, instanceId);
        mAppDataMap.get("21").setDevInfo(devId, instanceId);
        mAppDataMap.get("22").setDevInfo(devId, instanceId);

        mAppDataMap.get("31").setDevInfo(devId, instanceId);
        mAppDataMap.get("32").setDevInfo(devId, instanceId);

        mAppDataMap.get("30").setDevInfo(devId, instanceId);
    }

    public MediaPlayerState getMediaPlayerState() {
        return mediaPlayerState;
    }

    public void setMediaPlayerState(MediaPlayerState mediaPlayerState) {
        this.mediaPlayerState = mediaPlayerState;
        mAppDataMap.get("10").setValue(this.mediaPlayerState.getMessage());
        mChangesList.add(mAppDataMap.get("10"));
    }

    public MediaKey getActiveMediaKey() {
        return activeMediaKey;
    }

    public void setActiveMediaKey(MediaKey activeMediaKey) {
        this.activeMediaKey = activeMediaKey;
        if (activeMediaKey != null) {
            mAppDataMap.get("11").setValue(mGson.toJson(activeMediaKey));
        } else {
            mAppDataMap.get("11").setValue("");
        }
        mChangesList.add(mAppDataMap.get("11"));
    }

    public MediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }

    public void setMediaMetadata(MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
        if (activeMediaKey != null) {
            mAppDataMap.get("20").setValue(mGson.toJson(mediaMetadata));
        } else {
            mAppDataMap.get("20").setValue("");
        }
        mChangesList.add(mAppDataMap.get("20"));
    }

    public MediaLanguage[] getAvailableCcLangList() {
        return availableCcLangList;
    }

    public void setAvailableCcLangList(MediaLanguage[] availableCcLangList) {
        this.availableCcLangList = availableCcLangList;
        if (activeMediaKey != null) {
            mAppDataMap.get("21").setValue(mGson.toJson(availableCcLangList));
        } else {
            mAppDataMap.get("21").setValue("");
        }
        mChangesList.add(mAppDataMap.get("21"));
    }

    public MediaLanguage[] getAvailableAudioLangList() {
        return availableAudioLangList;
    }

    public void setAvailableAudioLangList(MediaLanguage[] availableAudioLangList) {
        this.availableAudioLangList = availableAudioLangList;
        if (activeMediaKey != null) {
            mAppDataMap.get("22").setValue(mGson.toJson(availableAudioLangList));
        } else {
            mAppDataMap.get("22").setValue("");
        }
        mChangesList.add(mAppDataMap.get("22"));
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
        mAppDataMap.get("31").setValue(String.valueOf(position));
        mChangesList.add(mAppDataMap.get("31"));
    }

    public MediaPlayerSettings getMediaPlayerSettings() {
        return mediaPlayerSettings;
    }

    public void setMediaPlayerSettings(MediaPlayerSettings mediaPlayerSettings) {
        this.mediaPlayerSettings = mediaPlayerSettings;
        if (activeMediaKey != null) {
            mAppDataMap.get("30").setValue(mGson.toJson(this.mediaPlayerSettings));
        } else {
            mAppDataMap.get("30").setValue("");
        }

        mChangesList.add(mAppDataMap.get("30"));
    }

    public List<AppData> getAll(String devId, String instanceId, Gson gson) {
        if (!mIsInitializedForComm) {
            prepareForServerComm(devId, instanceId, gson);
        }
        return new ArrayList<>(mAppDataMap.values());
    }

    public List<AppData> getChanges(String devId, String instanceId, Gson gson) {
        if (!mIsInitializedForComm) {
            prepareForServerComm(devId, instanceId, gson);
        }
        return mChangesList;
    }

    public boolean changesAvailable() {
        return (mChangesList.size() > 0) ? true : false;
    }

    public void clearChanges() {
        mChangesList.clear();
    }

    public void reset() {
        setMediaPlayerState(MediaPlayerState.IDLE);
        setActiveMediaKey(null);
        setPosition(0L);
        setMediaPlayerSettings(null);

        setMediaMetadata(null);
        setAvailableCcLangList(null);
        setAvailableAudioLangList(null);
    }
}
