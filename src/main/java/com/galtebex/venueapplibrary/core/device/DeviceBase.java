/*
 * Prefix test that the device classes share for matching device names.
 */
package com.galtebex.venueapplibrary.core.device;

public class DeviceBase {
    /**
     * Case-sensitive apart from the lowercase variant, so "BLURAY1" and "bluray1" match Bluray but
     * "Bluray1" does not; a null deviceName throws NullPointerException.
     */
    public static boolean isDeviceRelated(String deviceName, String id, String typeName) {
        return deviceName.startsWith(id) ||
                deviceName.startsWith(typeName) ||
                deviceName.startsWith(typeName.toLowerCase());
    }
}
