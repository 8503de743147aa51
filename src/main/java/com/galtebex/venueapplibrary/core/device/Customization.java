/*
 * Lists the system customization device's ID "551", type name and setting codes, and matches
 * device names by prefix through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class  Customization{
    public static final String TYPE_NAME = "VN_SYSTEM_CUSTOMIZATION";
    public static final String ID = "551";
    /**
     * The codes are not declared in numeric order ("39" sits before "24", and "4" comes last), so
     * look values up by name, not by position.
     */
    public static final String DefaultCabinLanguage           = "10";
    public static final String MeasurementUnitsType           = "11";
    public static final String DefaultTimeFormat              = "12";
    public static final String LocalSettingsResetNotification = "39";

    public static final String TPScreensaverT1Time            = "24";
    public static final String TPScreensaverT2Time            = "25";
    public static final String ENABLE_BTH_PAIRING_REMEMBRANCE = "26";
    public static final String ENABLE_PED_LOCALIZE_REMEMBER   = "27";

    public static final String ENABLE_TP_PROXIMITY_SENSOR   = "4";

    private Customization() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
