/*
 * Shared string keys and values for the file DB's stored device state, plus numeric ids,
 * numeric-string type codes and two enums that pair each constant with a stored string.
 * DeviceStateType uses several of these keys as its Gson field names, so renaming a key string
 * changes the stored JSON format.
 */
package com.galtebex.venueapplibrary.filedb;

/**
 * Key constants and values used by the file DB.
 */

public class Const {

    /**
     * Each name constant is paired with a numeric id just below it.
     */
    public final static String RC_GUI_PLAN = "RcGuiPlans";
    public final static int RC_GUI_PLAN_ID = 1;

    public final static String RC_CONTEXT = "RcContexts";
    public final static int RC_CONTEXT_ID = 2;

    public final static String TIMESTAMP = "timestamp";
    public final static String UPDATE_ALL = "update_all";

    public final static String LOCATION = "location";
    public final static String DEVICE_UUID = "uuid";

    public final static String FILE_DB_DATA = "fileDBData";

    public final static int PSW = 10;
    public final static int DEU = 12;
    public final static int SIB = 13;
    public final static int ECU = 14;
    public final static int MSU = 16;
    public final static int GTS = 17;
    public static final String SSM = "SSM";

    /**
     * Numeric codes are kept as strings, so comparisons against them must use string equality.
     */
    public final static String completionLAM1Type = "200";
    public final static String completionLAM2Type = "203";
    public final static String completionLAM3Type = "206";
    public final static String completionLAM4Type = "209";
    public final static String completionLAM5Type = "212";
    public final static String completionLAM6Type = "215";
    public final static String completionLAM7Type = "218";
    public final static String completionLAM8Type = "221";

    public final static String SSAID = "ssaid";

    public final static String SYSTEM_UNIT = "system_unit";
    public final static String LOCALE = "locale";

    public final static String IS_LOCALE_DEVICE_DEFAULT = "is_locale_device_default";

    public final static String CLOCK_FORMAT = "clock_format";
    /**
     * Display strings for the two clock formats; DeviceStateType stores the format itself as an
     * int.
     */
    public static final String CLOCK_12_HOUR = "12 Hour";
    public static final String CLOCK_24_HOUR = "24 Hour";

    public final static String HID_TYPE = "hidType";
    public final static String PAIRED_HEADSET = "paired_headset";

    public final static String TP_ORIENTATION = "tp_orientation";
    /**
     * Orientation values. DeviceStateType returns PORTRAIT_UP when no orientation has been stored.
     */
    public final static String PORTRAIT_UP = "Portrait-Up";
    public final static String PORTRAIT_DOWN = "Portrait-Down";
    public final static String LANDSCAPE_LEFT= "Landscape-Left";
    public final static String LANDSCAPE_RIGHT = "Landscape-Right";

    /**
     * There are two separate restart-hash keys. DeviceStateType serialises its hash under this
     * camel-case one, not under ICS_RESTART_HASH.
     */
    public final static String VENUE_ICS_RESTART_HASH = "icsRestartHash";
    public static final String ICS_RESTART_HASH = "ics_restart_hash";

    public static final String KEY_FIRST_TIME_LOCALISED = "KEY_FIRST_TIME_LOCALISED";

    public enum MonitorPositions {
        /**
         * getValue differs from name() here. For example, LH_AFT.getValue() is "LH.AFT", while
         * name() is "LH_AFT".
         */
        LH_AFT("LH.AFT"),
        RH_AFT("RH.AFT");

        private String value;

        public String getValue() {
            return value;
        }

        MonitorPositions(String value) {
            this.value = value;
        }
    }

    public enum Roles {
        /**
         * Unlike MonitorPositions, each value string equals the constant's name.
         */
        VIP("VIP"),
        STANDARD("STANDARD"),
        CREW("CREW"),
        GALLEY("GALLEY"),
        CREWREST("CREWREST");

        private String value;

        public String getValue() {
            return value;
        }

        Roles(String value) {
            this.value = value;
        }
    }
}
