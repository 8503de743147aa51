/*
 * Holds the string codes for the AIRSHOW device and its app, and tests device names against them
 * through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Airshow {
    public static final String TYPE_NAME = "AIRSHOW";
    public static final String ID = "503";
    public static final String APP_TYPE_NAME = "airshowapp";
    public static final String APP_ID = "com.dassault.falconmap";
    public static final String TICKER_POSITION = "2";
    public static final String LOGO_PATH = "3";

    private Airshow() {
    }

    /**
     * Prefix test: "airshow_1" matches through the lowercased type name, while "Airshow" matches
     * nothing.
     */
    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
