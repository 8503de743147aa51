/*
 * Names the announcement device by ID "534" and type name, lists its attribute codes "1" to "7",
 * and hands name matching to DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Announcement {
    public static final String TYPE_NAME = "VN_ANNOUNCEMENT";
    public static final String ID = "534";
    /**
     * The same pause and GUI names appear in System with codes "9" to "13", so always qualify them
     * with the class.
     */
    public static final String ENTERTAINMENT_PAUSE             = "1";
    public static final String ENTERTAINMENT_AUDIO_PAUSE       = "2";
    public static final String ENTERTAINMENT_VIDEO_PAUSE       = "3";
    public static final String PED_ENTERTAINMENT_PAUSE         = "4";
    public static final String DISABLE_ENTERTAINMENT_GUI       = "5";
    public static final String SHOW_NOTIFICATION               = "6";
    public static final String SHOW_NOTIFICATION_PED           = "7";

    private Announcement() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
