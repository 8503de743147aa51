/*
 * Holds the numeric IDs of the notifications and the string constants used for notification
 * titles, descriptions, buttons, sources and zone positions. The int IDs 0 to 20 each appear
 * exactly once, and MAX_NUMBER_OF_NOTIFICATIONS sits one above the highest ID. Receivers in this
 * package pass these IDs to AppNotificationManager.cancelNotification, so each notification must
 * be posted and cancelled with the same ID. Each string's value equals its field name, except
 * REPAIR and the four constants at the end.
 */
package com.galtebex.venueapplibrary.notificationmanager;

/**
 * {@code NotificationConstants} is a constants container for notifications
 */
public class NotificationConstants {

    /**
     * Zero is reserved as NONE, so real notification IDs start at 1.
     */
    public static final int NONE = 0;
    public static final int PA_NOTIFICATION = 1;
    public static final int BRIEFING_NOTIFICATION = 2;
    public static final int FSB_NOTIFICATION = 3;
    public static final int NS_NOTIFICATION = 4;
    public static final int LOCALIZATION_NOTIFICATION = 5;
    public static final int STAGE_CONTENT_NOTIFICATION = 6;
    public static final int VT_AFT_NOTIFICATION = 7;
    public static final int VT_FWD_NOTIFICATION = 8;
    public static final int LOCALIZED_NOTIFICATION = 9;
    public static final int CAMERA_INHIBIT_NOTIFICATION = 10;
    public static final int VHF2_INHIBIT_NOTIFICATION = 11;
    public static final int BT_PAIRING_NOTIFICATION = 12;
    /**
     * CONNECTION_LOST_ID is the ID that ConnectionLostBroadcastReceiver cancels after a retry.
     */
    public static final int CONNECTION_LOST_ID = 13;
    public static final int WIFI_NOT_ENABLED_ID = 14;
    public static final int SYSTEM_READY_ID_NOTIFICATION = 15;
    /**
     * The value 21 is one more than the highest ID, 20 (SHOW_SW_AVAILABLE_STATUS). A new ID must
     * avoid 0 to 20, and this value must be raised to stay above it.
     */
    public static final int MAX_NUMBER_OF_NOTIFICATIONS = 21;
    /**
     * IDs 16 to 20 are declared out of numeric order. Check the whole block, not only the last
     * line, before choosing a new number.
     */
    public static final int SHOW_SW_AVAILABLE_STATUS = 20;
    /**
     * LocalSettingsResetNotificationReceiver cancels this ID for every action it receives.
     */
    public static final int LOCAL_SETTINGS_RESET_NOTIFICATION_ID = 19;
    /**
     * STAGE_AMBER_STATUS, STAGE_LOCKED_STATUS and STAGE_REPAIR_STATUS are the IDs that
     * StageNotificationReceiver cancels for its alert and dismiss actions.
     */
    public static final int STAGE_AMBER_STATUS = 16;
    public static final int STAGE_LOCKED_STATUS = 17;
    public static final int STAGE_REPAIR_STATUS = 18;

    /**
     * These four short strings are final, unlike every string constant declared after them.
     */
    public static final String PA = "PA";
    public static final String BRIEFING = "Briefing";
    public static final String NS = "NS";
    public static final String FSB = "FSB";

    /**
     * From here on the strings are static but not final, so any code can reassign them at runtime,
     * and a later read sees the new value.
     */
    public static String BRIEFING_TITLE = "BRIEFING_TITLE";
    public static String BRIEFING_DESC = "BRIEFING_DESC";

    public static String PA_TITLE = "PA_TITLE";
    public static String PA_DESC = "PA_DESC";

    public static String NS_DESC = "NS_DESC";
    public static String NS_TITLE = "NS_TITLE";

    public static String FSB_TITLE = "FSB_TITLE";
    public static String FSB_DESC = "FSB_DESC";

    public static String AFT_VT_NOTIFICATION_TITLE = "AFT_VT_NOTIFICATION_TITLE";
    public static String AFT_VT_NOTIFICATION_DESC = "AFT_VT_NOTIFICATION_DESC";

    public static String FWD_VT_NOTIFICATION_TITLE = "FWD_VT_NOTIFICATION_TITLE";
    public static String FWD_VT_NOTIFICATION_DESC = "FWD_VT_NOTIFICATION_DESC";

    /**
     * POPUP_TITLE has no paired description constant, unlike most of the title entries around it.
     */
    public static String POPUP_TITLE = "POPUP_TITLE";

    //Settings Reset Notification
    public static String LOCAL_SETTINGS_RESET_TITLE = "LOCAL_SETTINGS_RESET_TITLE";
    public static String LOCAL_SETTINGS_RESET_DESC = "LOCAL_SETTINGS_RESET_DESC";

    public static String CAMERA_INHIBIT_TITLE = "CAMERA_INHIBIT_TITLE";
    public static String CAMERA_INHIBIT_DESC = "CAMERA_INHIBIT_DESC";

    public static String VHF2_INHIBIT_TITLE = "VHF2_INHIBIT_TITLE";
    public static String VHF2_INHIBIT_DESC = "VHF2_INHIBIT_DESC";

    public static String BT_PAIRING_TITLE = "BT_PAIRING_TITLE";
    public static String BT_PAIRING_DESC = "BT_PAIRING_DESC";

    /**
     * CANCEL, GRANT and DENY are grouped with the pairing entries above.
     */
    public static String CANCEL = "CANCEL";
    public static String GRANT = "GRANT";
    public static String DENY = "DENY";

    public static String LOCALIZATION_TITLE = "LOCALIZATION_TITLE";
    public static String LOCALIZATION_DESC = "LOCALIZATION_DESC";
    public static String INITIALIZING_LOCALIZATION = "INITIALIZING_LOCALIZATION";
    public static String IGNORE = "IGNORE";
    public static String LOCALIZE = "LOCALIZE";

    public static String CONNECTIVITY_TITLE = "CONNECTIVITY_TITLE";
    public static String CONNECTIVITY_DESC = "CONNECTIVITY_DESC";

    public static String WIFI_TITLE = "WIFI_TITLE";
    public static String WIFI_DESC = "WIFI_DESC";

    // Default language to be used.
    public static String DEFAULT_SYSTEM_LANGUAGE = "en";

    /**
     * The three values SYSTEM_APPS, GOOGLE_PLAYSTORE and LOCAL_SERVER are kept together, next to
     * the language default.
     */
    public static String SYSTEM_APPS = "SYSTEM_APPS";
    public static String GOOGLE_PLAYSTORE = "GOOGLE_PLAYSTORE";
    public static String LOCAL_SERVER = "LOCAL_SERVER";

    // Cabin Zone positions
    public static String LH_POSITION = "LH_POSITION";
    /**
     * The position and zone values continue the list begun by LH_POSITION.
     */
    public static String RH_POSITION = "RH_POSITION";
    public static String FWD_ZONE = "FWD_ZONE";
    public static String MID_ZONE = "MID_ZONE";
    public static String AFT_ZONE = "AFT_ZONE";
    public static String AFT_DESC = "AFT_DESC";
    public static String FWD_DESC = "FWD_DESC";
    public static String MID_DESC = "MID_DESC";
    public static String GALLEY_ZONE = "GALLEY_ZONE";
    public static String WINDOW_FWD_DESC = "WINDOW_FWD_DESC";
    public static String WINDOW_AFT_DESC = "WINDOW_AFT_DESC";
    public static String DIVAN_FWD_DESC = "DIVAN_FWD_DESC";
    public static String DIVAN_CENTER_DESC = "DIVAN_CENTER_DESC";
    public static String DIVAN_AFT_DESC = "DIVAN_AFT_DESC";
    public static String AFT_HD_DESC = "AFT_HD_DESC";
    public static String CREWREST_DESC = "CREWREST_DESC";
    /**
     * The stage and crew entries come in title and description pairs, except STAGE_SYNC_DESC,
     * which has only a description.
     */
    public static String STAGE_AUTH_TITLE = "STAGE_AUTH_TITLE";
    public static String STAGE_AUTH_DESC = "STAGE_AUTH_DESC";
    public static String STAGE_REPAIR_TITLE = "STAGE_REPAIR_TITLE";
    public static String STAGE_REPAIR_DESC = "STAGE_REPAIR_DESC";
    public static String STAGE_SYNC_DESC = "STAGE_SYNC_DESC";
    public static String STAGE_CONTENT_TITLE = "STAGE_CONTENT_TITLE";
    public static String STAGE_CONTENT_DESC = "STAGE_CONTENT_DESC";
    public static String CREW_AUTH_TITLE = "CREW_AUTH_TITLE";
    public static String CREW_AUTH_DESC = "CREW_AUTH_DESC";

    // Notification Message buttons
    public static String ACCEPT = "ACCEPT";
    /**
     * These button labels continue the list that starts with ACCEPT.
     */
    public static String REJECT = "REJECT";
    public static String PROCEED = "PROCEED";
    public static String DISMISS = "DISMISS";
    public static String RETRY = "RETRY";
    public static String SYNC = "SYNC";
    /**
     * REPAIR is the one button whose value, "REPAIR_BUTTON_TEXT", differs from its field name.
     */
    public static String REPAIR = "REPAIR_BUTTON_TEXT";

    /**
     * These four values start with an underscore, unlike every other string in this class.
     */
    public static String NOTIFICATION_TITLE = "_NOTIFICATION_TITLE";
    public static String NOTIFICATION_DESC = "_NOTIFICATION_DESC";
    public static String NOTIFICATION_DISMISS_BTN = "_NOTIFICATION_DISMISS_BTN";
    public static String NOTIFICATION_ACCEPT_BTN = "_NOTIFICATION_ACCEPT_BTN";
}
