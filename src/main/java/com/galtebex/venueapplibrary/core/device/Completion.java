/*
 * Holds the completion device's ID "540", type name and the forward and aft speaker audio share
 * codes, and matches names through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Completion {
    public static final String TYPE_NAME = "VN_COMPLETION";
    public static final String ID = "540";
    public static final String FWD_SPKR_AUDIO_SHARE   = "7";
    public static final String AFT_SPKR_AUDIO_SHARE   = "8";

    private Completion() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
