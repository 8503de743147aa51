/*
 * Declares the now playing app's ID "501", type name and message codes, grouped by direction and
 * purpose. Unlike most device classes here, it offers no isDeviceRelated helper, so nothing in
 * this class reads ID or TYPE_NAME.
 */
package com.galtebex.venueapplibrary.core.device;

public final class NowPlayingApp {
    public static final String TYPE_NAME = "NOW_PLAYING_APP";
    public static final String ID = "501";

    //Device to Application
    public static final String LAUNCH_APP_REQUEST                = "1";
    public static final String CONTROL_APP_REQUEST               = "3";

    // Application to Device
    public static final String NOW_PLAYING_APP_STATUS            = "2";
    public static final String CONTROL_APP_STATUS                = "4";
    public static final String NOWPLAYING_MEDIA_TYPE             = "5";

    // Deu For Media Management
    public static final String NOWPLAYING_PLAYER_STATE           = "10";
    public static final String NOWPLAYING_ACTIVE_MEDIA_KEY       = "11";
    public static final String NOWPLAYING_MEDIA_METADATA_LIST    = "20";
    public static final String NOWPLAYING_AVAIL_CC_LANG_LIST     = "21";
    public static final String NOWPLAYING_AVAIL_AUDIO_LANG_LIST  = "22";

    /**
     * A separate code from NOWPLAYING_MEDIA_TYPE "5", though both names refer to a media type.
     */
    public static final String DEU_NOWPLAYING_MEDIATYPE          = "35";

    // AvPlayer Controls
    public static final String NOWPLAYING_PLAYER_SETTINGS        = "30";
    public static final String NOWPLAYING_POSITION               = "31";
    public static final String NOWPLAYING_SUPPORTED_COMMANDS     = "32";

    /**
     * The private constructor means the class holds constants only and is never instantiated.
     */
    private NowPlayingApp() {
    }
}
