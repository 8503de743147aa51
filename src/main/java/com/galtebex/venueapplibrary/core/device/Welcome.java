/*
 * Constants for the welcome device report: type name, ID, numbered message codes, the EXIT and
 * UNKNOWN words, and the multicast address and port for video player sync, plus a check that
 * matches a device string against this report.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Welcome
{
    public static final String TYPE_NAME                  = "WELCOME";
    public static final String ID                         = "536";
    public static final String WELCOME_VIDEO_PLAYER_CMD   = "1";
    public static final String WELCOME_PLAYER_CURR_STATUS = "2";
    public static final String WELCOME_INPROGRESS         = "3";
    public static final String EXIT                       = "exit";
    public static final String SHOW_WELCOME_IMAGE         = "4";
    public static final String UNKNOWN                    = "unknown";
    public static final String LOOP_SETTING               = "6";
    public static final String ENTERTAINMENT_PAUSE        = "7";
    public static final String WELCOME_STATUS             = "8";
    public static final String VIDEO_SYNC_SERVER          = "9";
    public static final String WELCOME_AUDIO_PLAYER_CMD   = "10";

    // Video Player Sync multicast group
    public static final String      VIDEO_SYNC_MULTICAST_ADDRESS = "239.1.1.33";
    /**
     * Used together with VIDEO_SYNC_MULTICAST_ADDRESS to reach the sync group.
     */
    public static final int         VIDEO_SYNC_MULTICAST_PORT    = 7232;

    private Welcome()
    {
    }

    /**
     * Passes ID and TYPE_NAME to DeviceBase for the match.
     */
    public static boolean isDeviceRelated(String deviceString)
    {
        return DeviceBase.isDeviceRelated(deviceString, ID, TYPE_NAME);
    }
}
