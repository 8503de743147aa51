/*
 * Holds the seat info device's ID "556", type name and codes for localization, crew authorization
 * and the call map, with prefix name matching through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class SeatInfo {
    public static final String TYPE_NAME = "VN_SEAT_INFO";
    public static final String ID = "556";
    public static final String LOCALIZED_DEVICE = "5";
    public static final String CLEAR_CREW_AUTHORIZATION = "17";
    public static final String CREW_AUTHORIZATION_LIST = "18";
    public static final String SYS_LOCALIZED_DEVICE = "16";

    // Seat Localization - Dynamic Rssi Threshold Mechanism
    public static final String SYS_LOCALIZATION_MIN_RSSI = "23";
    /**
     * The localization codes run consecutively from "23" to "27", and "28" follows for the
     * Bluetooth info just below.
     */
    public static final String SYS_LOCALIZATION_DELTA_RSSI = "24";
    public static final String SYS_LOCALIZATION_SCAN_INTERVAL = "25";
    public static final String SYS_LOCALIZATION_SAMPLE_COUNT = "26";
    public static final String SYS_RELOCALIZATION_MIN_RSSI = "27";

    public static final String SYS_LOCALIZATION_SIB_BLUETOOTH_INFO = "28";

    /**
     * Declared last, but numerically lower than the localization codes above.
     */
    public static final String SHOW_CALLMAP_LOPA = "11";

    private SeatInfo() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
