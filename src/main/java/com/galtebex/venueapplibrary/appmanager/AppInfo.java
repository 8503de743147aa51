/*
 * Mutable holder for one app's name, id, system-package flag and icon, filled through setters;
 * toString yields only the id, and prettyPrint logs name, id and flag at debug level.
 */
package com.galtebex.venueapplibrary.appmanager;

import android.graphics.drawable.Drawable;

import timber.log.Timber;

// An installed, launchable app: listed to the web apps (as JSON) and in the SystemApps dialog.
public class AppInfo {
    private String appName;
    private String appId;
    private boolean isSystemPackage;
    private transient Drawable icon; // not serialised by Gson

    public String getAppname() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setSystemPacakageFlag(boolean isSystemPackage) {
        this.isSystemPackage = isSystemPackage;
    }

    public void prettyPrint() {
        Timber.d("%s\t%s\tsystem: %b", appName, appId, isSystemPackage);
    }

    @Override
    public String toString() {
        // Only the id, so anything that turns this object into text shows the package id rather
        // than the name.
        return appId;
    }
}
