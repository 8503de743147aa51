/*
 * Holds the camera device's ID "507", type name, app names and a player class name, and matches
 * device names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Skyview {
    public static final String TYPE_NAME = "VN_CAMERA";
    public static final String ID = "507";
    public static final String APP_TYPE_NAME = "otonomycamera";
    public static final String APP_ID = "com.dassault.falconskyview";
    /**
     * Lies in a different package from APP_ID.
     */
    public static final String ACTIVITY_SKYVIEW_PLAYER = "com.velsatec.aviation.services.receiver.MediaReceiverActivity";

    private Skyview() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
