/*
 * Gives the cabin preset device's ID "548", type name and three launch codes, and tests device
 * names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class CabinPreset {
    public static final String TYPE_NAME = "VN_CABIN_PRESET";
    public static final String ID = "548";
    public static final String LAUNCH_FLIGHT_INFO          = "2";
    public static final String LAUNCH_STAGE_APP            = "3";
    public static final String LAUNCH_AIRSHOW              = "4";

    private CabinPreset() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
