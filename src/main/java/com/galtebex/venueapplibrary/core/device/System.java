/*
 * Defines the system device's ID "550", type name and instance, plus attribute codes for
 * readiness, load shedding, entertainment pauses, status, camera inhibit, logos, maintenance,
 * Bluetooth and announcement audio, with prefix name matching through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

/**
 * Inside this package the simple name System refers to this class rather than java.lang.System, so
 * code here must write java.lang.System to reach the standard one.
 */
public final class System {
    public static final String TYPE_NAME        = "VN_SYSTEM";
    public static final String ID               = "550";
    public static final String INSTANCE         = "1";
    /**
     * INSTANCE and SYSTEM_READY share "1", while the TITLE and DESC values below are text, not
     * codes.
     */
    public static final String SYSTEM_READY     = "1";
    public static final String DISABLED_LIST    = "7";

    public static final String SYSTEM_READY_TITLE = "SYSTEM_INITIALIZATION";
    public static final String SYSTEM_READY_DESC  = "SYSTEM_INITIALIZATION_DESC";

    public static final String LOADSHED_LH_DISCRETE = "4";
    public static final String LOADSHED_RH_DISCRETE = "5";
    /**
     * These are the same names as in Announcement, but here they carry codes "9" to "13".
     */
    public static final String ENTERTAINMENT_PAUSE = "9";
    public static final String ENTERTAINMENT_AUDIO_PAUSE = "10";
    public static final String ENTERTAINMENT_VIDEO_PAUSE = "11";
    public static final String PED_ENTERTAINMENT_PAUSE = "12";
    public static final String DISABLE_ENTERTAINMENT_GUI = "13";
    public static final String LRU_BIT_STATUS = "14";

    public static final String CAMERA_INHIBIT = "15";
    public static final String ENABLE_GUTTERS = "16";
    public static final String SELECTED_LOGO_FILE = "17";
    public static final String MAINTENANCE_MODE = "19";
    public static final String SYS_BLUETOOTH = "18";

    public static final String ANNOUNCEMENT_AUDIO_SRC_TYPE  = "20";
    public static final String ENABLE_CLIENT_DEBUG = "21";
    public static final String ANDROID_FILE_DB_MANAGER = "24";
    public static final String ANNOUNCEMENT_AUDIO_SRC = "26";


    private System() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
