/*
 * Constants only: the app list ID "516", with INSTANCE and APP_LIST both equal to "1".
 */
package com.galtebex.venueapplibrary.core.device;

public abstract class AppList {
    public static final String ID = "516";
    public static final String INSTANCE = "1";
    public static final String APP_LIST = "1";
}
