/*
 * Manages one transparent hybrid web view used as a sky view overlay, reached through a singleton
 * that is created on first use. initialize must run first: it stores the activity, builds the web
 * view with a bridge messenger for the SKY_VIEW client, starts the launch page loading while
 * hidden, and adds the view to the scene. Later calls switch its visibility on the UI thread, pass
 * orientation changes to the page, or destroy it. The manager also listens to its own web view and
 * sends an enter transition when the page reports its GUI ready.
 */
package com.galtebex.venueapplibrary.skyview;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;

public class SkyViewManager implements IHybridWebViewManager, HybridWebView.HybridWebViewEventListener{

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static SkyViewManager skyViewManager;
    /**
     * Both fields are set only by initialize, and destroy clears mMainWebView again; the null
     * checks in the methods below depend on this.
     */
    private Activity mActivity;
    private HybridWebView mMainWebView;

    private SkyViewManager() {
    }

    public static SkyViewManager getInstance() {
        if (skyViewManager == null) {
            skyViewManager = new SkyViewManager();
        }
        return skyViewManager;
    }

    @Override
    public WebView initialize(Activity activity) {
        mActivity = activity;
        BaseMessenger mMainMessenger = new BaseMessenger(VenueClient.SKY_VIEW);
        mMainWebView = new HybridWebView(activity);
        mMainWebView.setupBridge(VenueClient.SKY_VIEW, mMainMessenger);
        mMainWebView.setBackgroundColor(Color.TRANSPARENT);
        mMainWebView.addListener(this);
        mMainWebView.loadLaunchUrl();
        // INVISIBLE rather than GONE keeps the view in layout while the launch page loads; show
        // later makes it VISIBLE.
        mMainWebView.setVisibility(View.INVISIBLE);

        VenueContext.getInstance().addOverlayToScene(mMainWebView);

        return mMainWebView;
    }

    @Override
    public void loadLaunchUrl() {
        mMainWebView.loadLaunchUrl();
    }

    @Override
    public void orientationChangeCall(String centerSide) {
        if (mMainWebView != null) {
            // Two transitions are sent in this order. The first carries the GCB height as a
            // decimal string, so 48 becomes "48". The second carries the side string passed in by
            // the caller.
            mMainWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE, Integer.toString(VenueContext.getInstance().getGCBHeight()));
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, centerSide);
        }
    }

    @Override
    public void show() {
        // The visibility change is posted so it is applied on the UI thread whichever thread calls
        // show. The null check inside covers a destroy that runs before the runnable does.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void hide() {
        // Returns without doing anything when initialize has not run, because there is no activity
        // to post to.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Hides, destroys and drops the web view. After this, isVisible returns false and the show
        // and hide runnables do nothing until initialize builds a new view.
        if(mMainWebView != null){
            mMainWebView.setVisibility(View.GONE);
            mMainWebView.destroy();
            mMainWebView = null;
        }
    }

    @Override
    public boolean isVisible() {
        return mMainWebView != null && mMainWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onGuiReady(WebView view, String webviewname) {
        // send skyview message
        if (mMainWebView != null) {
            // Tells the page to play its enter transition, with skyview as the name.
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "skyview");
        }
    }

    @Override
    public void onWebViewVisibilityChanged(WebView view, String webviewname, int visibility) {

    }

    @Override
    public void onWebViewUrlLoaded(WebView view, String webviewname, String url) {

    }
}
