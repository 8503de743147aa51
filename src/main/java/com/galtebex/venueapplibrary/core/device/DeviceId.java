/*
 * Two device IDs: "507" equals Skyview.ID and "543" equals Headset.ID.
 */
package com.galtebex.venueapplibrary.core.device;

public class DeviceId {
    public static final String CAMERA_INHIBIT = "507";
    public static final String VHF2_INHIBIT   = "543";
}
