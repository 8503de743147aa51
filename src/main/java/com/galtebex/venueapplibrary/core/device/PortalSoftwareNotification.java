/*
 * Holds the software sync device's ID "571", type name, instance and notification codes, and
 * matches device names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public class PortalSoftwareNotification {
    public static final String TYPE_NAME            = "VN_SW_SYNC";
    public static final String ID                   = "571";
    public static final String INSTANCE             = "1";
    /**
     * The title and description values are their own names as text, unlike the numeric codes.
     */
    public static final String SHOW_SW_AVAILABLE_TITLE = "SHOW_SW_AVAILABLE_TITLE";
    public static final String SHOW_SW_AVAILABLE_DESC  = "SHOW_SW_AVAILABLE_DESC";
    public static final String SHOW_SW_AVAILABLE_NOTIFICATION = "3";

    private PortalSoftwareNotification() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
