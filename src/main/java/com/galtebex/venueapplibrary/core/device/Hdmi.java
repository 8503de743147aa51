/*
 * Gives the HDMI device's type name and the ID "545" it shares with Bluray and CmsApp, plus prefix
 * name matching.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Hdmi {
    public static final String TYPE_NAME = "HDMI";
    public static final String ID = "545";

    private Hdmi() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
