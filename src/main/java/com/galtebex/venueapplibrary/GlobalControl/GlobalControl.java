/*
 * Owns one process-wide control-bar web view and relays between it and the rest of the library.
 * initialize must run first. It builds the view, wires its bridge, and installs a touch listener
 * that fans press and release out to the registered GCBTouchEvents. It then applies the stored
 * default visibility, adds the view to the scene through VenueContext and loads the launch URL.
 * Later calls for visibility, view transitions and orientation act only while the view exists.
 * destroy drops the view, after which they do nothing until initialize runs again; onGuiReady
 * reports the module loaded to VenueContext.
 */
package com.galtebex.venueapplibrary.GlobalControl;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.VenueModule;
import com.galtebex.venueapplibrary.common.GCBTouchEvents;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;

import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * The global control bar (GCB): a hybrid web view at the bottom of the scene. It tells the
 * framework when its page is ready, tells its touch listeners when it is touched and released,
 * and tells its page which overlay views open and close.
 */
public class GlobalControl implements IHybridWebViewManager, HybridWebView.HybridWebViewEventListener {

    /**
     * Created lazily by getInstance and never cleared, so destroy and initialize reuse the same
     * object.
     */
    private static GlobalControl sGlobalControl;
    /**
     * Set only by initialize and used only to post visibility changes to the UI thread; while it
     * is null, show and hide do nothing.
     */
    private Activity mActivity;
    private HybridWebView mGcbWebView;
    /**
     * Read only inside initialize, so changing it later does not alter a view that already exists.
     */
    private boolean mDefaultVisible = true;
    /**
     * Iteration in the touch listener works on a snapshot, so listeners may add or remove
     * themselves during a dispatch; adding the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<GCBTouchEvents> mTouchListeners = new CopyOnWriteArraySet<>();

    private GlobalControl() {
    }

    /**
     * synchronized so two threads racing on the first call still get a single instance.
     */
    public static synchronized GlobalControl getInstance() {
        if (sGlobalControl == null) {
            sGlobalControl = new GlobalControl();
        }
        return sGlobalControl;
    }

    public HybridWebView getGcbWebView() {
        return mGcbWebView;
    }

    public void addGCBTouchListener(GCBTouchEvents listener) {
        mTouchListeners.add(listener);
    }

    public void removeGCBTouchListener(GCBTouchEvents listener) {
        mTouchListeners.remove(listener);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public WebView initialize(Activity activity) {
        mActivity = activity;
        // Each call creates a fresh view; generateViewId gives it an id that does not clash with
        // generated ids of other views.
        mGcbWebView = new HybridWebView(activity);
        mGcbWebView.setId(View.generateViewId());
        // The bridge and its messenger are both keyed by the GCB client, which ties page messages
        // to this bar.
        mGcbWebView.setupBridge(VenueClient.GCB, new BaseMessenger(VenueClient.GCB));
        // Transparent, so the scene behind shows wherever the page paints nothing.
        mGcbWebView.setBackgroundColor(Color.TRANSPARENT);
        // Registers this object for the page callbacks below; onGuiReady is the one that does
        // work.
        mGcbWebView.addListener(this);
        mGcbWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The masked action turns secondary-finger presses into ACTION_POINTER_DOWN, which
                // falls to default, so listeners hear only the first finger down and the last
                // finger up.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        for (GCBTouchEvents listener : mTouchListeners) {
                            listener.onGcbTouchEvent();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture counts as a release, so every press dispatch is followed
                    // by a release dispatch.
                    case MotionEvent.ACTION_CANCEL:
                        for (GCBTouchEvents listener : mTouchListeners) {
                            listener.onGcbReleaseEvent();
                        }
                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed, so the web view still handles the
                // touch and the page receives it.
                return false;
            }
        });
        // Example: after setDefaultWebviewVisibility(false) the new view starts GONE and stays
        // hidden until show is called.
        mGcbWebView.setVisibility(mDefaultVisible ? View.VISIBLE : View.GONE);
        // Full-size layout parameters; where the bar actually sits is left to VenueContext.
        VenueContext.getInstance().addGcbToScene(mGcbWebView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The page is loaded only after the view is in the scene.
        mGcbWebView.loadLaunchUrl();
        return mGcbWebView;
    }

    @Override
    public void loadLaunchUrl() {
        // Does nothing before initialize or after destroy.
        if (mGcbWebView != null) {
            mGcbWebView.loadLaunchUrl();
        }
    }

    /**
     * Can be called from any thread. The view is checked again inside the runnable because destroy
     * may null it before the posted work runs.
     */
    private void setVisibility(final int visibility) {
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mGcbWebView != null) {
                    mGcbWebView.setVisibility(visibility);
                }
            }
        });
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * Hides the GCB.
     * @param touch true when the GCB is hidden by a touch of the user
     */
    public void hide(boolean touch) {
        // The touch flag is only logged; both overloads hide the bar the same way.
        Timber.d("GCB hide, touch: %s", touch);
        hide();
    }

    /** Visibility of the GCB while it has no web view (it is applied when the web view is made). */
    public void setDefaultWebviewVisibility(boolean visible) {
        mDefaultVisible = visible;
    }

    /** Tells the GCB page that the view of the given bridge opened. */
    public void showGCBView(String bridgeName) {
        if (mGcbWebView != null) {
            mGcbWebView.sendTransition(BaseMessenger.APP_TRANSITION_DID_OPEN_VIEW, bridgeName);
        }
    }

    /** Tells the GCB page that the view of the given bridge closed. */
    public void hideGCBView(String bridgeName) {
        if (mGcbWebView != null) {
            mGcbWebView.sendTransition(BaseMessenger.APP_TRANSITION_DID_CLOSE_VIEW, bridgeName);
        }
    }

    public void updateOrientation() {
        if (mGcbWebView != null) {
            // Sends the current bar height as a decimal string, e.g. a height of 120 goes out as
            // "120".
            mGcbWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE, Integer.toString(VenueContext.getInstance().getGCBHeight()));
        }
    }

    @Override
    public void orientationChangeCall(String notching) {
        if (mGcbWebView != null) {
            mGcbWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE, Integer.toString(VenueContext.getInstance().getGCBHeight()));
            // The height transition goes out before the notch transition, so the page has the new
            // height when it handles the notch.
            mGcbWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, notching);
        }
    }

    @Override
    public void destroy() {
        if (mGcbWebView != null) {
            // The view is hidden before it is destroyed. Nulling the reference makes every later
            // call a no-op and makes isVisible return false.
            mGcbWebView.setVisibility(View.GONE);
            mGcbWebView.destroy();
            mGcbWebView = null;
        }
    }

    @Override
    public boolean isVisible() {
        // INVISIBLE and GONE both count as not visible.
        return mGcbWebView != null && mGcbWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onGuiReady(WebView webView, String viewName) {
        Timber.i("GCB page ready");
        // Tells VenueContext that the GCB module has finished loading.
        VenueContext.getInstance().didLoad(VenueModule.GCB);
    }

    @Override
    public void onWebViewUrlLoaded(WebView webView, String viewName, String url) {
    }

    @Override
    public void onWebViewVisibilityChanged(WebView webView, String viewName, int newVisibility) {
    }
}
