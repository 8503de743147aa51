/*
 * Gives the seat position monitor's ID "546", type name and image and badge codes, and tests
 * device names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public class SeatPosition {
    public static final String TYPE_NAME = "VN_SEATPOSITIONMONITOR";
    public static final String ID = "546";
    public static final String SPM_SEAT_IMAGE                   = "1";
    public static final String SPM_CONSOLE_IMAGE                = "4";
    public static final String SPM_OVERALL_BADGE                = "7";

    private SeatPosition() {
    }

    /**
     * A null subDeviceName throws NullPointerException inside DeviceBase.
     */
    public static boolean isDeviceRelated(String subDeviceName) {
        return DeviceBase.isDeviceRelated(subDeviceName, ID, TYPE_NAME);
    }
}
