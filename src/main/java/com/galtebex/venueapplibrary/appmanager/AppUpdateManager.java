package com.galtebex.venueapplibrary.appmanager;

/**
 * Keys of the app-update prompt texts in the UI-string file.
 */
public class AppUpdateManager {
    /**
     * Each value must equal the key as written in the UI-string file.
     */
    public static final String APP_UPDATE_TITLE = "APP_UPDATE_TITLE";
    public static final String APP_UPDATE_MESSAGE = "APP_UPDATE_MESSAGE";
    public static final String APP_UPDATE_BUTTON_TEXT = "APP_UPDATE_BUTTON_TEXT";
    public static final String APP_UPDATE_OK_TEXT = "APP_UPDATE_OK_TEXT";
}
