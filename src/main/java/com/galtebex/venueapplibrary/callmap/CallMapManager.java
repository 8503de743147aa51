/*
 * Drives the call map overlay, a hybrid web view that initialize creates hidden and whose
 * visibility follows a seat control value from the connection manager. When the connection comes
 * up, or the client info of a PED or DEU changes, it fetches a call map instance id over REST. It
 * then subscribes to seat updates under that id and registers a broadcast receiver that hides the
 * overlay. A GET update with SHOW_CALLMAP_LOPA true opens the overlay on a tablet or DEU, gated by
 * a one-shot flag, and hide() writes the value back as false. mActivity and mMainWebView are set
 * only by initialize, so show and hide do nothing before it.
 */
package com.galtebex.venueapplibrary.callmap;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.avplayer.MediaManager;
import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayer;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.core.device.SeatInfo;
import com.galtebex.venueapplibrary.core.util.TargetDeviceKind;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.NetworkStatus;
import com.galtebex.venueapplibrary.welcome.WelcomeMediaManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import timber.log.Timber;

public class CallMapManager  extends AbstractCmClient implements HybridWebView.HybridWebViewEventListener, IHybridWebViewManager, ControlStatusCallback {
    public static final String UNLOCALIZED = "UNLOCALIZED";
    /**
     * Shared instance, created on the first getInstance call; initialize registers this instance
     * as the connection manager client.
     */
    private static CallMapManager mInstance;
    private Activity mActivity;
    private HybridWebView mMainWebView;
    /**
     * Relative path for requestConfig; downloadConfig appends getContext() as the value of the
     * context query parameter.
     */
    private static String CALL_MAP_URL = "/api/RcGuiPlans/getCallMapInstance?context=";
    /**
     * Instance id read from the config response; it is null until a response parses and again
     * after unregisterDevices, and the value "-1" makes registerDevices skip subscribing.
     */
    private String callMapInstance;
    //Whether the call map page may be shown on the next SHOW_CALLMAP_LOPA update.
    private boolean shouldShowCallLopaPage = true;
    /**
     * Role seen at the last PED or DEU client info change; it starts empty, so the first such
     * change counts as a role change unless the new role is also empty.
     */
    private String previousRole = "";
    /**
     * Broadcast action shared by sendCloseMapIntent and the filter of the hideCallMap receiver.
     */
    private String closeCallMap = "CALLMAP.CLOSE";
    private ConnectionStatusListener onConnectionStatus = new ConnectionStatusListener() {
        @Override
        public void onNetworkStatus(NetworkStatus networkStatus) {
            // A non-200 code is only logged and the body is still parsed; a body without
            // callMapInstance throws JSONException, which leaves callMapInstance as it was and
            // skips registerDevices.
            if (networkStatus.getNetworkResponseCode() != 200) {
                Timber.d(" Response Code : %d", networkStatus.getNetworkResponseCode());
            }
            try {
                JSONObject json = new JSONObject(networkStatus.getServerResponseData());
                callMapInstance = json.getString("callMapInstance");
                registerDevices();
            } catch (JSONException e) {
                Timber.e(e, "Error in getCallMapInstance");
            }
        }
    };

    /**
     * Lets any component close the overlay through sendCloseMapIntent; the hiding itself goes
     * through VenueContext by the CALL_MAP web view name.
     */
    private BroadcastReceiver hideCallMap = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(closeCallMap)) {
                VenueContext.getInstance().hideOverlay(VenueClient.CALL_MAP.getWebViewName());
            }
        }
    };

    public static CallMapManager getInstance() {
        if (mInstance == null) {
            mInstance = new CallMapManager();
        }
        return mInstance;
    }

    public void setshouldShowCallLopaPage(boolean shouldShow){
        shouldShowCallLopaPage = shouldShow;
    }
    public CallMapManager() {
        super(777L, CallMapManager.class.getSimpleName());
    }

    /**
     * Receives seat updates for the subscribed instance; only GET commands are handled, and each
     * SHOW_CALLMAP_LOPA item for SeatInfo.ID drives the overlay.
     */
    private ControlStatusCallback mControlStatusCallback = new ControlStatusCallback() {
        @Override
        public void statusUpdate(ControlStatus status) {
            if (status.getAppHdr() != null) {
                if (status.getAppHdr().getCmd() == CmdType.GET) {
                    Timber.d("ControlStatusCallback() - GET");
                    List<AppData> items = status.getAppDataArray();
                    for (AppData appData : items) {
                        if (appData.getDevId().equals(SeatInfo.ID) && appData.getControlId().equals(SeatInfo.SHOW_CALLMAP_LOPA)) {

                            Timber.d("ControlStatusCallback() - SHOW_CALLMAP_LOPA %s", appData.getValue());
                            if (Boolean.parseBoolean(appData.getValue())) {
                                // TABLET or DEU
                                if (VenueAppLibrary.getApp().getDeviceInfo().getDeviceKind() == TargetDeviceKind.TABLET
                                        || VenueContext.getInstance().getLruInfo().getLruType() == LruType.DEU) {

                                        // The flag is cleared after showing, so repeated true
                                        // values don't reopen the page unless the update holds at
                                        // most two items. Example: a GET with five items while the
                                        // flag is false is ignored, but one with two items shows
                                        // the overlay.
                                        if (shouldShowCallLopaPage || status.getAppDataArray().size() <= 2) {
                                            VenueContext.getInstance().showOverlay(VenueClient.CALL_MAP.getWebViewName());
                                            shouldShowCallLopaPage = false;
                                        }
                                }
                            } else {
                                // A false value re-arms the flag for the next true value.
                                shouldShowCallLopaPage = true;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void error(ControlStatus status) {

        }
    };

    /**
     * The CallMapMessenger bound to CALL_MAP serves the page's JS calls, and adding this manager
     * as listener routes visibility changes to onWebViewVisibilityChanged.
     */
    private void addViews(Activity activity) {
        // add the webview.
        CallMapMessenger messenger = new CallMapMessenger(VenueClient.CALL_MAP);
        mMainWebView = new HybridWebView(activity);
        mMainWebView.setId(View.generateViewId());
        mMainWebView.setupBridge(VenueClient.CALL_MAP, messenger);
        mMainWebView.addListener(this);
        mMainWebView.loadLaunchUrl();
    }

    private void makeWebViewVisible() {
        if (mActivity == null) {
            return;
        }

        // The GCB view is shown on the calling thread; only the web view changes are posted to the
        // UI thread.
        GlobalControl.getInstance().showGCBView(VenueClient.CALL_MAP.getBridgeName());

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    // The soft keyboard of whichever view holds focus is closed before the map
                    // appears.
                    if (mActivity.getCurrentFocus() != null) {
                        InputMethodManager imm =
                                (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(
                                mActivity.getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    mMainWebView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void downloadConfig() {
        requestConfig(CALL_MAP_URL + getContext(), onConnectionStatus);
    }

    private void registerDevices() {
        Timber.d("registerDevices()");

        // Without a valid id no seat updates arrive, but the close receiver below is still
        // registered.
        if (callMapInstance != null && !callMapInstance.equals("-1")) {
            subscribe(SeatInfo.ID, callMapInstance, mControlStatusCallback);
        }

        //Registers a receiver to intercept the close call map intent, once
        try {
            // Unregistering first keeps a single registration across repeated config downloads;
            // Context.unregisterReceiver throws IllegalArgumentException when the receiver isn't
            // registered, which is the expected case the first time.
            VenueAppLibrary.getInstance().unregisterReceiver(hideCallMap);
        } catch (IllegalArgumentException notRegistered) {
            // first registration
        }
        VenueAppLibrary.getInstance().registerReceiver(hideCallMap, new IntentFilter(closeCallMap));
    }

    private void unregisterDevices() {
        Timber.d("unregisterDevices()");
        if (callMapInstance != null) {
            unsubscribe(SeatInfo.ID, callMapInstance, mControlStatusCallback);
            // With the id cleared, hide skips setDevStatus until a new id is downloaded.
            callMapInstance = null;
        }
    }

    public void sendCloseMapIntent() {
        Intent intent = new Intent(closeCallMap);
        VenueAppLibrary.getInstance().sendBroadcast(intent);
    }

    /**
     * Creates the hidden call map web view, adds it to the scene as an overlay and registers
     * this manager as a connection manager client.
     *
     * @param activity The activity the web view resides on.
     */
    @Override
    public WebView initialize(Activity activity) {
        mActivity = activity;
        addViews(activity);
        // It starts invisible, so the overlay appears only through show or a SHOW_CALLMAP_LOPA
        // update.
        mMainWebView.setVisibility(View.INVISIBLE);
        VenueContext.getInstance().addOverlayToScene(mMainWebView);
        mInstance.registerAsCmClient();
        return mMainWebView;
    }

    @Override
    public void loadLaunchUrl() {
        mMainWebView.loadLaunchUrl();
    }

    @Override
    public void show() {
        makeWebViewVisible();
        MediaManager mediaManager = VenueContext.getInstance().getDisplayController().getMediaManager();
        // Welcome media is stopped when its status matches the playing or paused state message,
        // compared without regard to case.
        if (WelcomeMediaManager.getInstance().getWelcomeStatus().equalsIgnoreCase(IMediaPlayer.PlayerState.STATE_PLAYING.getMessage())
                || WelcomeMediaManager.getInstance().getWelcomeStatus().equalsIgnoreCase(IMediaPlayer.PlayerState.STATE_PAUSED.getMessage())) {
            mediaManager.stopWelcome();
        }
    }

    @Override
    public void hide() {
        if (mActivity == null) {
            return;
        }
        GlobalControl.getInstance().hideGCBView(VenueClient.CALL_MAP.getBridgeName());
        if (callMapInstance != null) {
            // SHOW_CALLMAP_LOPA is written back as false for the seat, with this manager as
            // callback so a failure reaches error below.
            setDevStatus(SeatInfo.ID, callMapInstance, SeatInfo.SHOW_CALLMAP_LOPA, Boolean.FALSE.toString(), this);
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMainWebView != null) {
                    mMainWebView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    public void destroy() {
        if (mMainWebView != null) {
            // After nulling, isVisible returns false and the UI-thread runnables and transition
            // senders skip the view.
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
    public void orientationChangeCall(String notching){
        if(mMainWebView!=null){
            // The GCB height is sent as a decimal string, then the notch position as received.
            mMainWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE, Integer.toString(VenueContext.getInstance().getGCBHeight()));
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, notching);
        }
    }

    @Override
    public void onConnectionStatusChange(boolean connected) {
        if (connected) {
            downloadConfig();
        }
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onGuiReady(WebView view, String viewName) {

    }

    @Override
    public void onWebViewVisibilityChanged(WebView view, String viewName, int visibility) {
        if (mMainWebView != null) {
            // Any value other than VISIBLE, such as INVISIBLE or GONE, sends the exit transition.
            if(visibility == View.VISIBLE)
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
            else
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_EXIT, "");
        }
    }

    @Override
    public void onWebViewUrlLoaded(WebView view, String viewName, String url) {

    }

    /**
     * Replies to the setDevStatus call made with this as callback are ignored here; seat updates
     * are handled by mControlStatusCallback.
     */
    @Override
    public void statusUpdate(ControlStatus status) {
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        String currentRole = clientInfo.getRole();
        LruType lruType = clientInfo.getLruType();

        // For other LRU types the subscription, the flag and previousRole stay unchanged.
        if (lruType.equals(LruType.PED) || lruType.equals(LruType.DEU)) {
            //A role change allows the call map page to be shown again; otherwise the current value is kept.
            shouldShowCallLopaPage = !currentRole.equals(previousRole)||shouldShowCallLopaPage;
            previousRole = currentRole;
            //When ever client info is changed we unregister devices and again re register devices.
            unregisterDevices();
            // The download ends in registerDevices through onConnectionStatus, which subscribes
            // again with the new id.
            downloadConfig();
        }
    }


    @Override
    public void error(ControlStatus status) {
        Timber.e("Call Map state setting error: %s", status.toString());
    }

}
