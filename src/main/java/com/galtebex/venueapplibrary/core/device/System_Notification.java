/*
 * Constants for the system notification device report: its type name, ID, instance and the codes
 * that select which notification to show, with a check that matches a device string against this
 * report.
 */
package com.galtebex.venueapplibrary.core.device;

/**
 * Defines device-related constants for the SYSTEM_NOTIFICATION device report
 */
public final class System_Notification
{
    public static final String TYPE_NAME                    = "VN_SYSTEM_NOTIFICATION";
    public static final String ID                           = "525";
    public static final String INSTANCE                     = "1";
    public static final String SHOW_NOTIFICATION_TP         = "1";
    public static final String SHOW_NOTIFICATION_LAMP       = "2";
    public static final String SHOW_NOTIFICATION_GTS        = "3";
    public static final String SHOW_NOTIFICATION_PED        = "4";

    // Private Ctor
    private System_Notification()
    {
    }

    /**
     * Passes this report's ID and TYPE_NAME to DeviceBase for the match.
     */
    public static boolean isDeviceRelated(String deviceString)
    {
        return DeviceBase.isDeviceRelated(deviceString, ID, TYPE_NAME);
    }
}
