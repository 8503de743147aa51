/*
 * Two orientation values, portrait and landscape, for a view.
 */
package com.galtebex.venueapplibrary.core.util;

public enum ViewOrientation {

    PORTRAIT,
    LANDSCAPE;

}
