/*
 * Holds the system status overview device's ID "523" and type name, and tests device names by
 * prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public class SystemStatusOverview {
    public static final String TYPE_NAME        = "VN_SYSTEM_STATUS_OVERVIEW";
    public static final String ID               = "523";

    private SystemStatusOverview() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
