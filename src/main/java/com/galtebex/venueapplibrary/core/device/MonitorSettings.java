/*
 * Defines the monitor device's ID "500", type name and codes for language, units, time format,
 * source switching and installed apps, with prefix name matching through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class MonitorSettings {
    public static final String TYPE_NAME        = "VN_MONITOR";
    public static final String ID               = "500";
    /**
     * LANGUAGE, UNITS_OF_MEASURE and TIME_FORMAT use the same codes as SeatSettings, so the class
     * ID is what tells them apart.
     */
    public static final String LANGUAGE         = "1";
    public static final String UNITS_OF_MEASURE = "2";
    public static final String TIME_FORMAT      = "3";
    public static final String SWITCH_SOURCE    = "12";
    public static final String INSTALLED_APP_SIZE = "15";
    public static final String GET_INSTALLED_APP_SIZE = "16";
    public static final String MONITOR_APP_LIST = "17";

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
