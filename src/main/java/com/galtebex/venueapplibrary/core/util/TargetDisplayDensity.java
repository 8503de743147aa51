/*
 * Pairs the Android mdpi (160) and xhdpi (320) standard densities with the labels DeviceInfo
 * stores for the density bucket.
 */
package com.galtebex.venueapplibrary.core.util;

import android.util.DisplayMetrics;

public enum TargetDisplayDensity {

    MDPI(DisplayMetrics.DENSITY_DEFAULT, "mdpi"),
    XHDPI(DisplayMetrics.DENSITY_XHIGH, "xhdpi");

    public final int standardDpi;
    public final String postfix;

    TargetDisplayDensity(int dpi, String postfix ) {
        this.standardDpi = dpi;
        this.postfix = postfix;
    }

}
