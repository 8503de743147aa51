/*
 * Holds the monitor parameters device's ID "544", type name and two attribute codes, and tests
 * device names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class MonitorInfo {
    public static final String TYPE_NAME = "VN_DEUPARAMETERS";
    public static final String ID = "544";
    public static final String BT_WIFI_ANTENNA_ON = "1";
    public static final String LAM_TYPE = "2";

    private MonitorInfo() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
