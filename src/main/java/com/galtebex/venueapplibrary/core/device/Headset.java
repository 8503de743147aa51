/*
 * Holds the headset audio device's ID, type name and attribute codes, and matches device names by
 * prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Headset {
    public static final String TYPE_NAME = "VN_HEADSET_AUDIO";
    public static final String ID = "543";
    public static final String AUDIO_SOURCE = "1";
    public static final String VOLUME       = "3";
    public static final String MUTE         = "9";
    public static final String WIRED_AVAILABLE = "20";
    public static final String HIDDEN = "901";

    /**
     * Not used by isDeviceRelated, which checks only ID "543", the value DeviceId.VHF2_INHIBIT
     * also holds.
     */
    public static final String VN_AUDIO = "541";

    private Headset() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
