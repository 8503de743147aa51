/*
 * Defines the seat settings device's ID "560", type name and codes for language, units, time,
 * backlight, proximity and waking, with prefix name matching through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public class SeatSettings {
    public static final String TYPE_NAME = "VN_SEAT_SETTINGS";
    public static final String ID = "560";
    /**
     * The first three codes match MonitorSettings, so only the class ID distinguishes them.
     */
    public static final String LANGUAGE             = "1";
    public static final String UNITS_OF_MEASURE      = "2";
    public static final String TIME_FORMAT          = "3";
    public static final String SS_BACKLIGHT         = "6";
    public static final String PROXIMITY_TRIGGERED = "10";

    public static final String WAKE_TP = "11";

    private SeatSettings() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
