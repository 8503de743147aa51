/*
 * Defines the flight info device's ID "514", type name and codes for times, distances, cities and
 * progress, with prefix name matching through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class FlightInfo {
    public static final String TYPE_NAME = "VN_FLIGHTINFO";
    public static final String ID = "514";
    public static final String ESTIMATED_TIME = "1";
    public static final String COVERED_TIME = "2";
    public static final String ESTIMATED_DISTANCE = "3";
    public static final String COVERED_DISTANCE = "4";
    public static final String DEPARTURE_CITY = "5";
    public static final String DESTINATION_CITY = "6";
    public static final String AIRPLANE_ICON = "7";
    public static final String DESTINATION_CITY_CODE = "9";
    public static final String DISTANCE_TRAVELED_PERCENT = "23";

    private FlightInfo() {
    }

    /**
     * For example, "vn_flightinfo" matches through the lowercased type name and "514x" matches
     * through the ID.
     */
    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
