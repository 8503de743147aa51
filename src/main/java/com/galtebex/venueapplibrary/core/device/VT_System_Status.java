/*
 * Constants for the VT system status device: type name, ID, the forward and aft toilet status keys
 * and two message codes, plus a check that matches a device string against this ID and type name.
 */
package com.galtebex.venueapplibrary.core.device;

public final class VT_System_Status
{
    public static final String TYPE_NAME            = "VN_VTSYSTEM";
    public static final String ID                   = "547";
    public static final String AFT_KEY              = "AFT_TOILET_STATUS";
    public static final String FWD_KEY              = "FWD_TOILET_STATUS";
    public static final String VT_UI_STATUS         = "1";
    public static final String VT_POPUP_ALERT       = "3";

    private VT_System_Status()
    {
    }

    public static boolean isDeviceRelated(String deviceString)
    {
        return DeviceBase.isDeviceRelated(deviceString, ID, TYPE_NAME);
    }
}
