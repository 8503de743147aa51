/*
 * Defines the role seat device's ID "532", type name, a crew instance name and attribute codes,
 * and matches device names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class RoleSeat {
    public static final String TYPE_NAME = "VN_ROLE_SEAT";
    public static final String ID = "532";

    public static final String CREW_AUTHORIZATION_REQUEST       = "1";
    /**
     * The only non-numeric value here: a dotted instance name rather than a code.
     */
    public static final String CREW_INSTANCE_ID                 = "RoleSeatManagement.System";
    public static final String GRANT_REQUEST                    = "3";
    public static final String ROLE                             = "18";
    public static final String SEAT_TP_DIRECTION                = "20";

    public static final String SEAT_TP_ORIENTATION              = "29";
    public static final String SEAT_INFO_GROUP_STATUS           = "28";

    private RoleSeat(){
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
