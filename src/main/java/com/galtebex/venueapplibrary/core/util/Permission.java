/*
 * Groups the Android permission strings to request together with a request code and a rationale
 * message. Each message is resolved from the string resource named "permission_message_" plus the
 * code, e.g. CAMERA looks up "permission_message_2".
 */
package com.galtebex.venueapplibrary.core.util;

import com.galtebex.venueapplibrary.VenueAppLibrary;

public enum Permission {
    STORAGE(1, "android.permission.WRITE_EXTERNAL_STORAGE" ),
    CAMERA(2, "android.permission.CAMERA" ),

    ALL(3, "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.ACCESS_FINE_LOCATION" ),

    LOCATION(4, "android.permission.ACCESS_FINE_LOCATION" );

    private final static String PERMISSION_MESSAGE_PREFIX = "permission_message_";

    final String[] mPermissions;
    final int mRequestCode;
    final String mMessage;  // Rationale to be shown when some permission is denied

    Permission(int reqCode, String... perms) {
        mPermissions = perms;
        mRequestCode = reqCode;

        String permissionResourceString = PERMISSION_MESSAGE_PREFIX + String.valueOf(reqCode);

        // This runs once, when the enum class is first used, so the application returned by getApp
        // must already be available by then.
        mMessage = AndroidUtil.getStringResourceByName(VenueAppLibrary.getApp(), permissionResourceString);
    }

    public String[]
    getPermissions() {
        return mPermissions;
    }

    public int
    getRequestCode() {
        return mRequestCode;
    }

    public String
    getMessage() {
        return mMessage;
    }
}
