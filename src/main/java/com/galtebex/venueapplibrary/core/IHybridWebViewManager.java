package com.galtebex.venueapplibrary.core;

import android.app.Activity;
import android.webkit.WebView;

/**
 * This interface is used to handle the Web Views that are used by Addons.
 */
public interface IHybridWebViewManager {
    /**
     * Initialize the web view with the given activity.
     *
     * @param activity activity that is used for the web view.
     * @return WebView that is created.
     */
    WebView initialize(Activity activity);

    /**
     * Check if the web view is visible
     *
     * @return true if web view is visible
     */
    boolean isVisible();

    /**
     * hide the web view
     */
    void hide();

    /**
     * Used to load the url to the web view.
     */
    void loadLaunchUrl();

    /**
     * Called when the orientation changes.
     *
     * @param orientation this is the text that describes the orientation
     */
    void orientationChangeCall(String orientation);

    /**
     * show the web view
     */
    void show();

    /**
     * Destroy the web view
     */
    void destroy();
}
