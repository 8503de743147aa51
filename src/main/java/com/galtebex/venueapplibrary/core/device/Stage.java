/*
 * Gives the stage device's ID "555", type name and app names, and tests device names by prefix
 * through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Stage {
    public static final String TYPE_NAME = "STAGE";
    public static final String ID        = "555";
    public static final String APP_TYPE_NAME = "stageapp";
    public static final String APP_ID = "com.dassault.falconmedia";

    private Stage() {
    }

    /**
     * For example, "stage2" matches through the lowercase form of "STAGE".
     */
    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
