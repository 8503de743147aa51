/*
 * Holds the now-playing media state and mirrors each field into a keyed set of AppData entries
 * ready to send. Each setter stores the field, writes its string form into the matching entry, and
 * appends that entry to a pending-changes list. The string form is Gson JSON, a number as text, or
 * an empty string. The first getAll or getChanges call supplies device and instance ids and a
 * Gson, which are stamped onto every entry. Callers then read either all entries or just the
 * pending ones, and call clearChanges after sending.
 */
package com.galtebex.venueapplibrary.share.media.message;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.device.NowPlayingApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NowPlayingMediaData {
    /**
     * The non-transient fields are the ones Gson handles; the IDLE default here also seeds the
     * player-state entry in the constructor.
     */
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

    /**
     * One AppData per now-playing key, created once in the constructor; setters update these same
     * objects in place, so references already handed out see later values.
     */
    transient private Map<String, AppData> mAppDataMap = new HashMap<>();
    /**
     * Entries changed since the last clearChanges, in call order; each set appends again, so an
     * entry can appear more than once, e.g. two setPosition calls give two references to one entry
     * holding the later value.
     */
    transient private List<AppData> mChangesList = new ArrayList<>();

    /**
     * Starts as a default Gson so setters can serialize before comm setup; it is replaced by the
     * caller's Gson on the first getAll or getChanges.
     */
    transient private Gson mGson;

    public NowPlayingMediaData() {

        // Only the player-state entry starts with a real value, IDLE's message; the other seven
        // start as empty strings, matching the null and zero field defaults.
        mAppDataMap.put(NowPlayingApp.NOWPLAYING_PLAYER_STATE, new AppData("", "", NowPlayingApp.NOWPLAYING_PLAYER_STATE, mediaPlayerState.getMessage()));
        mAppDataMap.put(NowPlayingApp.NOWPLAYING_ACTIVE_MEDIA_KEY, new AppData("", "", NowPlayingApp.NOWPLAYING_ACTIVE_MEDIA_KEY, ""));

        mAppDataMap.put(NowPlayingApp.NOWPLAYING_MEDIA_METADATA_LIST, new AppData("", "", NowPlayingApp.NOWPLAYING_MEDIA_METADATA_LIST, ""));
        mAppDataMap.put(NowPlayingApp.NOWPLAYING_AVAIL_CC_LANG_LIST, new AppData("", "", NowPlayingApp.NOWPLAYING_AVAIL_CC_LANG_LIST, ""));
        mAppDataMap.put(NowPlayingApp.NOWPLAYING_AVAIL_AUDIO_LANG_LIST, new AppData("", "", NowPlayingApp.NOWPLAYING_AVAIL_AUDIO_LANG_LIST, ""));

        mAppDataMap.put(NowPlayingApp.NOWPLAYING_POSITION, new AppData("", "", NowPlayingApp.NOWPLAYING_POSITION, ""));
        mAppDataMap.put(NowPlayingApp.NOWPLAYING_SUPPORTED_COMMANDS, new AppData("", "", NowPlayingApp.NOWPLAYING_SUPPORTED_COMMANDS, ""));

        mAppDataMap.put(NowPlayingApp.NOWPLAYING_PLAYER_SETTINGS, new AppData("", "", NowPlayingApp.NOWPLAYING_PLAYER_SETTINGS, ""));

        mGson = new GsonBuilder().create();
    }

    public boolean isInitializedForComm() {
        return mIsInitializedForComm;
    }

    /**
     * Runs once, guarded by the flag in getAll and getChanges, so later calls with other ids or
     * another Gson do not restamp the entries.
     */
    private void prepareForServerComm(String devId, String instanceId, Gson gson) {
        mIsInitializedForComm = true;
        mGson = gson;

        mAppDataMap.get(NowPlayingApp.NOWPLAYING_PLAYER_STATE).setDevInfo(devId, instanceId);
        mAppDataMap.get(NowPlayingApp.NOWPLAYING_ACTIVE_MEDIA_KEY).setDevInfo(devId, instanceId);

        mAppDataMap.get(NowPlayingApp.NOWPLAYING_MEDIA_METADATA_LIST).setDevInfo(devId, instanceId);
        mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_CC_LANG_LIST).setDevInfo(devId, instanceId);
        mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_AUDIO_LANG_LIST).setDevInfo(devId, instanceId);

        mAppDataMap.get(NowPlayingApp.NOWPLAYING_POSITION).setDevInfo(devId, instanceId);
        mAppDataMap.get(NowPlayingApp.NOWPLAYING_SUPPORTED_COMMANDS).setDevInfo(devId, instanceId);

        mAppDataMap.get(NowPlayingApp.NOWPLAYING_PLAYER_SETTINGS).setDevInfo(devId, instanceId);
    }

    public MediaPlayerState getMediaPlayerState() {
        return mediaPlayerState;
    }

    /**
     * A null state would throw on getMessage, so callers must pass a value.
     */
    public void setMediaPlayerState(MediaPlayerState mediaPlayerState) {
        this.mediaPlayerState = mediaPlayerState;
        mAppDataMap.get(NowPlayingApp.NOWPLAYING_PLAYER_STATE).setValue(this.mediaPlayerState.getMessage());
        mChangesList.add(mAppDataMap.get(NowPlayingApp.NOWPLAYING_PLAYER_STATE));
    }

    public MediaKey getActiveMediaKey() {
        return activeMediaKey;
    }

    public void setActiveMediaKey(MediaKey activeMediaKey) {
        this.activeMediaKey = activeMediaKey;
        // A null key writes an empty string instead of serializing null.
        if (activeMediaKey != null) {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_ACTIVE_MEDIA_KEY).setValue(mGson.toJson(activeMediaKey));
        } else {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_ACTIVE_MEDIA_KEY).setValue("");
        }
        mChangesList.add(mAppDataMap.get(NowPlayingApp.NOWPLAYING_ACTIVE_MEDIA_KEY));
    }

    public MediaMetadata getMediaMetadata() {
        return mediaMetadata;
    }

    public void setMediaMetadata(MediaMetadata mediaMetadata) {
        this.mediaMetadata = mediaMetadata;
        // This entry is serialized only while an active media key is set; with no key it is
        // written as an empty string, so the key must be set before the metadata for the metadata
        // to be sent.
        if (activeMediaKey != null) {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_MEDIA_METADATA_LIST).setValue(mGson.toJson(mediaMetadata));
        } else {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_MEDIA_METADATA_LIST).setValue("");
        }
        mChangesList.add(mAppDataMap.get(NowPlayingApp.NOWPLAYING_MEDIA_METADATA_LIST));
    }

    public MediaLanguage[] getAvailableCcLangList() {
        return availableCcLangList;
    }

    public void setAvailableCcLangList(MediaLanguage[] availableCcLangList) {
        this.availableCcLangList = availableCcLangList;
        // Same active-key gate as the metadata setter: no key means an empty string.
        if (activeMediaKey != null) {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_CC_LANG_LIST).setValue(mGson.toJson(availableCcLangList));
        } else {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_CC_LANG_LIST).setValue("");
        }
        mChangesList.add(mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_CC_LANG_LIST));
    }

    public MediaLanguage[] getAvailableAudioLangList() {
        return availableAudioLangList;
    }

    public void setAvailableAudioLangList(MediaLanguage[] availableAudioLangList) {
        this.availableAudioLangList = availableAudioLangList;
        // Same active-key gate as the metadata setter: no key means an empty string.
        if (activeMediaKey != null) {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_AUDIO_LANG_LIST).setValue(mGson.toJson(availableAudioLangList));
        } else {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_AUDIO_LANG_LIST).setValue("");
        }
        mChangesList.add(mAppDataMap.get(NowPlayingApp.NOWPLAYING_AVAIL_AUDIO_LANG_LIST));
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
        // Stored as decimal text, e.g. 1500 becomes "1500".
        mAppDataMap.get(NowPlayingApp.NOWPLAYING_POSITION).setValue(String.valueOf(position));
        mChangesList.add(mAppDataMap.get(NowPlayingApp.NOWPLAYING_POSITION));
    }

    public MediaPlayerSettings getMediaPlayerSettings() {
        return mediaPlayerSettings;
    }

    public void setMediaPlayerSettings(MediaPlayerSettings mediaPlayerSettings) {
        this.mediaPlayerSettings = mediaPlayerSettings;
        // Same active-key gate as the metadata setter: no key means an empty string.
        if (activeMediaKey != null) {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_PLAYER_SETTINGS).setValue(mGson.toJson(this.mediaPlayerSettings));
        } else {
            mAppDataMap.get(NowPlayingApp.NOWPLAYING_PLAYER_SETTINGS).setValue("");
        }

        mChangesList.add(mAppDataMap.get(NowPlayingApp.NOWPLAYING_PLAYER_SETTINGS));
    }

    public List<AppData> getAll(String devId, String instanceId, Gson gson) {
        if (!mIsInitializedForComm) {
            prepareForServerComm(devId, instanceId, gson);
        }
        // Returns a new list of all eight entries in HashMap order and leaves the pending changes
        // untouched.
        return new ArrayList<>(mAppDataMap.values());
    }

    public List<AppData> getChanges(String devId, String instanceId, Gson gson) {
        if (!mIsInitializedForComm) {
            prepareForServerComm(devId, instanceId, gson);
        }
        // Returns the live internal list, not a copy, so a caller that keeps it will see it
        // emptied by clearChanges.
        return mChangesList;
    }

    public boolean changesAvailable() {
        return (mChangesList.size() > 0) ? true : false;
    }

    public void clearChanges() {
        mChangesList.clear();
    }

    /**
     * Each setter appends to the changes list, so a reset queues seven entries. The key is cleared
     * second, so the settings, metadata and language lists that follow are all written as empty
     * strings by the active-key gate.
     */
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
