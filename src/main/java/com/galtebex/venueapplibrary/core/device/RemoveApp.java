/*
 * Gives the remove app device's ID "559", type name and codes, with prefix name matching through
 * DeviceBase; INSTANCE and SYS_ANDROIDAPP_INFO both equal "1".
 */
package com.galtebex.venueapplibrary.core.device;

public class RemoveApp {
    public static final String TYPE_NAME = "VN_REMOVE_APP";
    public static final String ID = "559";
    public static final String INSTANCE = "1";
    public static final String SYS_ANDROIDAPP_INFO = "1";

    private RemoveApp() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
