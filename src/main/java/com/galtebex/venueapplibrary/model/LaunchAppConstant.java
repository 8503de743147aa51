/*
 * String keys that name the parameters passed when an app is launched. They cover which media to
 * play and from what position, looping, shuffle and play-when-ready flags, the playlist, the
 * caption, audio and GUI languages, the ticker position, a request id and a logo path. Only the
 * key names are defined here; each reader decides how to interpret the values.
 */
package com.galtebex.venueapplibrary.model;

/**
 * Static keys used for app launch parameters
 */
public class LaunchAppConstant {

    public static final String KEY_MEDIA_TYPE = "media_type";
    public static final String KEY_MEDIA_ID = "media_id";
    public static final String KEY_POSITION = "position";
    public static final String KEY_LOOP = "loop";
    public static final String KEY_REQUEST_ID= "request_id";
    public static final String KEY_TICKER_POSITION = "ticker_position";
    public static final String KEY_PLAYLIST = "playlist";
    public static final String KEY_CC_LANGUAGE = "cc_language";
    public static final String KEY_AUDIO_LANGUAGE = "audio_language";
    public static final String KEY_GUI_LANGUAGE = "gui_language";
    public static final String KEY_SHUFFLE = "shuffle";
    public static final String KEY_PLAY_WHEN_READY = "play_when_ready";
    public static final String KEY_LOGO_PATH = "logo_path";
}
