/*
 * Manages one hybrid web view overlay. initialize builds the view, bridges it through a messenger
 * under the airshow view name, starts loading its launch URL and adds it hidden to the venue
 * scene. Later calls show or hide it on the UI thread, forward orientation and notch changes to
 * the page as transitions, and tear it down. One lazily created instance holds the view and
 * activity, so initialize must run before show or loadLaunchUrl.
 */
package com.galtebex.venueapplibrary.airshow;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;

/** This class is responsible for managing the Airshow hybrid web view overlay. */

public class AirshowManager
        implements IHybridWebViewManager, HybridWebView.HybridWebViewEventListener {

    private static AirshowManager airshowManager;
    private HybridWebView mMainWebView;
    private Activity mActivity;

    private AirshowManager() {}

    /**
     * Creates the instance on the first call and returns that same instance on every later call.
     */
    public static AirshowManager getInstance() {
        if (airshowManager == null) {
            airshowManager = new AirshowManager();
        }
        return airshowManager;
    }

    @Override
    public WebView initialize(Activity activity) {
        mActivity = activity;
        BaseMessenger messenger = new BaseMessenger(VenueClient.AIRSHOW_VIEW);
        mMainWebView = new HybridWebView(activity);
        mMainWebView.setupBridge(VenueClient.AIRSHOW_VIEW, messenger);
        mMainWebView.setBackgroundColor(Color.TRANSPARENT);
        mMainWebView.addListener(this);
        mMainWebView.loadLaunchUrl();
        // The page keeps loading while invisible, so nothing appears until show is called.
        mMainWebView.setVisibility(View.INVISIBLE);
        VenueContext.getInstance().addOverlayToScene(mMainWebView);
        return mMainWebView;
    }

    @Override
    public void loadLaunchUrl() {
        mMainWebView.loadLaunchUrl();
    }

    @Override
    public void show() {
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The view may be destroyed before this runnable runs on the UI thread,
                        // hence the check.
                        if (mMainWebView != null) {
                            mMainWebView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void hide() {
        if (mActivity == null) return;
        mActivity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (mMainWebView != null) {
                            // Unlike the INVISIBLE start state, GONE also frees the view's layout
                            // space.
                            mMainWebView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    public void destroy() {
        if (mMainWebView != null) {
            mMainWebView.setVisibility(View.GONE);
            mMainWebView.destroy();
            // Once nulled, isVisible returns false and the null-guarded methods do nothing until
            // initialize runs again.
            mMainWebView = null;
        }
    }

    @Override
    public boolean isVisible() {
        return (mMainWebView != null) && (mMainWebView.getVisibility() == View.VISIBLE);
    }

    @Override
    public void orientationChangeCall(String notchPosition) {
        if (mMainWebView != null) {
            // The height goes as a decimal string, so 48 is sent as "48", and it is sent before
            // the notch position.
            mMainWebView.sendTransition(
                    BaseMessenger.ORIENTATION_CHANGE,
                    Integer.toString(VenueContext.getInstance().getGCBHeight()));
            mMainWebView.sendTransition(
                    BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, notchPosition);
        }
    }

    @Override
    public void onGuiReady(WebView webView, String name) {
        if (mMainWebView != null) {
            // When the page reports its GUI ready, it is sent an enter transition named airshow.
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "airshow");
        }
    }

    /**
     * Load and visibility callbacks from the listener are ignored.
     */
    @Override
    public void onWebViewUrlLoaded(WebView webView, String viewName, String url) {}

    @Override
    public void onWebViewVisibilityChanged(WebView webView, String viewName, int visibility) {}
}
