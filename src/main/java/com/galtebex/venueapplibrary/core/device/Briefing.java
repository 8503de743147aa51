/*
 * Defines the briefings device's ID "535", type name and player and briefing attribute codes "1"
 * to "5", with prefix name matching through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class Briefing {
    public static final String TYPE_NAME = "VN_BRIEFINGS";
    /**
     * A plain text value rather than a numeric code like the others; nothing in this class reads
     * it.
     */
    public static final String UNKNOWN = "unknown";
    public static final String ID = "535";
    public static final String PLAYER_CMD                   = "1";
    public static final String PLAYER_CURR_STATUS           = "2";
    public static final String AV_BRIEFING_INPROGRESS       = "3";
    public static final String SHOW_IMAGE_OVERLAY           = "4";
    public static final String IMAGE_BRIEFING_INPROGRESS    = "5";

    private Briefing() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
