/*
 * Holds the aircraft sync device's ID "562", type name, instance and stage status and expiry
 * codes, and matches device names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public class Stage_Notification {
    public static final String TYPE_NAME                = "VN_AIRCRAFT_SYNC";
    public static final String ID                       = "562";
    public static final String INSTANCE                 = "1";
    public static final String STAGE_COMM_LOST_STATUS   = "7";
    public static final String STAGE_CONTENT_EXPIRY_STATUS  = "8";
    public static final String STAGE_CONTENT_EXPIRY_DATE = "10";

    private Stage_Notification() {
    }

    /**
     * Matches names starting "562", "VN_AIRCRAFT_SYNC" or "vn_aircraft_sync".
     */
    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
