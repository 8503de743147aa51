/*
 * Two notification codes whose names pair with DeviceId.CAMERA_INHIBIT and DeviceId.VHF2_INHIBIT.
 */
package com.galtebex.venueapplibrary.core.device;

public class ControlId {

    public static final String CAMERA_INHIBIT_NOTIFICATION = "6";
    public static final String VHF2_INHIBIT_NOTIFICATION = "10";

}
