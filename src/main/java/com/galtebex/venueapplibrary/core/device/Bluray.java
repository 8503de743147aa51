/*
 * Holds the Blu-ray device's ID, type name and attribute codes, and matches device names by prefix
 * through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Bluray {
    public static final String TYPE_NAME = "BLURAY";
    /**
     * CmsApp and Hdmi use the same ID "545", so any name starting "545" counts as related to all
     * three.
     */
    public static final String ID = "545";
    public static final String DEU_SOURCE = "8";
    public static final String NOW_PLAYING = "6";
    public static final String DISC_TYPE   = "7";
    public static final String PLAYER_STATUS = "13";
    public static final String PLAYER_COMMAND = "17";
    public static final String TOTAL_TITLE_TIME = "9";
    public static final String TOTAL_TITLE_TIME_ELAPSED = "10";

    private Bluray() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
