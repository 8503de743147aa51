/*
 * Holds the process-wide state of the venue client as a lazily created singleton reached through
 * getInstance. An Activity drives it in steps. initialize sets up the message bus, display
 * controller and connection manager clients once, initializeLayout captures the activity and its
 * layout containers, and prepareOverlays builds and initializes the overlay managers. Overlay
 * visibility is kept in one int: the low 16 bits are overlay flags and the high 16 bits carry the
 * expanded GCB height, and every change is pushed to listeners on one background thread. Module
 * loading is tracked as a bit set that java.util.Observable observers follow, and a connection
 * starts a bounded-retry download of the supported language list.
 */
package com.galtebex.venueapplibrary;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.os.ConfigurationCompat;

import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.airshow.AirshowManager;
import com.galtebex.venueapplibrary.appmanager.AppLaunchManager;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.bluetooth.localization.api.ISeatSelectionManager;
import com.galtebex.venueapplibrary.callmap.CallMapManager;
import com.galtebex.venueapplibrary.common.ClientOptions;
import com.galtebex.venueapplibrary.common.ConnectionChangeListener;
import com.galtebex.venueapplibrary.common.OverlayStatusChange;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.common.system.Completion;
import com.galtebex.venueapplibrary.common.system.Customization;
import com.galtebex.venueapplibrary.common.system.SystemEvents;
import com.galtebex.venueapplibrary.connectionmanager.ConnectionManager;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.WiFiReceiver;
import com.galtebex.venueapplibrary.core.DisplayController;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.core.network.NetworkClient;
import com.galtebex.venueapplibrary.core.util.AndroidUtil;
import com.galtebex.venueapplibrary.core.util.NetUtils;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueapplibrary.flightinfo.FlightInfoManager;
import com.galtebex.venueapplibrary.flightinfo.api.IFlightInfoManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;
import com.galtebex.venueapplibrary.language.LanguageListService;
import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;
import com.galtebex.venueapplibrary.notificationmanager.NotificationConstants;
import com.galtebex.venueapplibrary.notificationmanager.TaskKillMonitorService;
import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;
import com.galtebex.venueapplibrary.skyview.SkyViewManager;
import com.galtebex.venueapplibrary.venuehome.VenueHomeManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class VenueContext extends Observable {

    /**
     * Looks up the direction stored for the seat the localization manager currently reports; a
     * seat with no entry set through setTpDirection yields "LH".
     */
    public String getTpDirection() {
        String localizedSeat = LocalizationManager.getInstance().getLocalizedSeatInstance();
        return mTpDirectionsMap.containsKey(localizedSeat) ? mTpDirectionsMap.get(localizedSeat) : "LH";
    }

    /**
     * Stores the direction for one seat key; a later call with the same key replaces the earlier
     * value.
     */
    public void setTpDirection(String localizedSeat, String tpDirection) {
        this.mTpDirectionsMap.put(localizedSeat, tpDirection);
    }

    public int getCurrentOrientation() {
        return currentOrientation;
    }

    public void setCurrentOrientation(int currentOrientation) {
        this.currentOrientation = currentOrientation;
    }

    public enum GCBState {
        HIDE,
        SHOW
    }

    public HybridWebView getCmsWebView() {
        return cmsWebView;
    }

    public void setCmsWebView(HybridWebView cmsWebView) {
        this.cmsWebView = cmsWebView;
    }

    public HybridWebView getIcsWebView() {
        return icsWebView;
    }

    public void setIcsWebView(HybridWebView icsWebView) {
        this.icsWebView = icsWebView;
    }

    /**
     * Created on the first getInstance call and reused by every later one.
     */
    private static VenueContext sInstance;

    public String getSplashScreenText() {
        return VenueAppLibrary.getApp().getResources().getString(R.string.title_splash_activity);
    }

    /**
     * Picks the LRU description for this instance: on real hardware it is read from system
     * properties, otherwise it is built from the device IP address. initialize may later replace
     * it with a simulated value through setSimulationMode.
     */
    protected VenueContext() {
        if (LruInfo.isRunningInRealLru()) {
            mLruInfo = LruInfo.makeFromSystemProperties();
        } else {
            if (mLruInfo == null) {
                mLruInfo = new LruInfo(NetUtils.getIPAddress(true));
            }
        }
        if (mLruInfo!=null) {
            Timber.i("LRU Info: %s", mLruInfo.toString());
        }
    }

    private HybridWebView cmsWebView;
    private HybridWebView icsWebView;
    /**
     * These two flags are volatile and their accessors synchronized, so a value set on one thread
     * is seen by reads on another.
     */
    private volatile boolean isFirstLaunchAfterRestart = false;
    private volatile boolean isIcsHashAvailable = false;
    /**
     * Set when loading finishes, either from finishedLoading or from the PED branch of didLoad.
     * addGcbToScene refreshes the cutout metrics only once it is true.
     */
    private boolean isLoadingFinished = false;
    public synchronized boolean getFirstLaunchAfterRestart(){
        return this.isFirstLaunchAfterRestart;
    }

    public synchronized void setFirstLaunchAfterRestart(boolean isFirstAfterRestart){
        this.isFirstLaunchAfterRestart = isFirstAfterRestart;
    }

    public synchronized boolean getIsIcsHashAvailable(){
        return this.isIcsHashAvailable;
    }

    public synchronized void setIsIcsHashAvailable(boolean isIcsHashAvailable){
        this.isIcsHashAvailable = isIcsHashAvailable;
    }


    /**
     * Starts the task-kill monitor service, hands the activity to the notification manager and
     * registers for WiFi state changes on every call; the rest runs only on the first call. A
     * simulated LRU saved in shared preferences replaces the one chosen by the constructor.
     * mSystemEventsController is assigned before waitForServer because that method calls into it.
     * The connection listener is attached first, so a connection made afterwards triggers the
     * language download.
     */
    public void initialize(Activity activity, ClientOptions opt) {
        Intent intent = new Intent(activity, TaskKillMonitorService.class);
        VenueAppLibrary.getApp().startService(intent);
        AppNotificationManager.getInstance().setActivity(activity);
        VenueAppLibrary.getApp().registerWiFiStateChange();

        if (!this.isInitialized) {
            LruInfo simulated = LruInfo.setupSimulation(VenueAppLibrary.getSharedPrefManager());
            if (simulated != null) {
                setSimulationMode(simulated);
            }
            AppNotificationManager.getInstance().initNotificationManager(activity);
            mClientMessageBus = new VenueMessageBus(opt.getClientId(), opt.getClientName());
            mDisplayController = new DisplayController(mClientMessageBus);
            mSystemEventsController = SystemEvents.getInstance();
            mClientMessageBus.addConnectionChangeListener(mConnectionChangeListener);
            waitForServer();
            this.isInitialized = true;
        }
    }

    /**
     * Lazily creates the single instance on first use; later calls return the same object.
     */
    public static VenueContext getInstance() {
        if (sInstance == null) {
            sInstance = new VenueContext();
        }
        return sInstance;
    }

    public boolean isInitialized() {
        return this.isInitialized;
    }


    public LruInfo getLruInfo() {
        return mLruInfo;
    }

    /**
     * Simulate different LRUs
     * @param lru             LruInfo for Android emulator to mimic
     */
    public void setSimulationMode (final LruInfo lru) {
        this.mLruInfo = lru;
    }

    /**
     * Reads the client info from the connection manager rather than from mLruInfo, so it reflects
     * whatever that manager currently holds.
     */
    public ClientInfo getSettings() {
        return ConnectionManager.getInstance().getClientInfo();
    }

    /**
     * Returns null while the message bus has no active connection; otherwise asks the bus for the
     * URL of the content port. mClientMessageBus is only created by initialize, which must run
     * first.
     */
    public String getContentServerPath() {
        if (mClientMessageBus.isConnectionActive()) {
            return mClientMessageBus
                    .getServerUrl(ServerInfo.ServerPort.CONTENT.getValue());

        } else {
            return null;
        }
    }

    public VenueMessageBus getVenueMessageBus() {
        return mClientMessageBus;
    }

    public DisplayController getDisplayController() {
        return mDisplayController;
    }

    public IMediaControllerManager getMediaControllerManager() { return MediaControllerManager.getInstance(); }

    public IFlightInfoManager getFlightInfoManager() { return FlightInfoManager.getInstance(); }

    public ISeatSelectionManager getSeatSelectionManager() { return LocalizationManager.getInstance(); }

    /**
     * Registers the system-events, completion and customization singletons as connection manager
     * clients. It then calls getInstance on three more managers only so that they are constructed
     * now rather than on first use elsewhere.
     */
    public void waitForServer() {
        Timber.d("Registering Connection Manager Clients");
        mSystemEventsController.registerAsCmClient();
        Completion.getInstance().registerAsCmClient();
        Customization.getInstance().registerAsCmClient();
        AppLaunchManager.getInstance();  // Initialize singleton
        LocalizationManager.getInstance(); // Initialize singleton
        MediaControllerManager.getInstance(); // Initialize singleton
    }

    /**
     * Needs mLruInfo, because the overlay set depends on the LRU type. Calling it again does not
     * rebuild existing overlays, but the notification manager is re-initialized with the given
     * activity each time.
     */
    public void prepareOverlays(Activity activity) {
        Timber.i("%s - Setting up Overlay Webviews", VenueAppLibrary.getEventTag());

        addOverlayWebViews(activity);
        // Initialize NotificationManager
        AppNotificationManager.getInstance().initNotificationManager(activity);
    }

    /**
     * Returns at once when overlays already exist, so only the first call, or the first after
     * destroyOverlays, builds them. Insertion order into the LinkedHashMap decides the order in
     * which managers are initialized and which visible overlay getVisibleOverlay reports first. On
     * SIB the call map is left out and sky view and airshow are added; on other types it is the
     * reverse. Each name is also mapped to its flag bit, which the show and hide methods use to
     * update the status word.
     */
    private void addOverlayWebViews(Activity activity) {
        if (mOverlayViewMap.size() > 0) {
            return;
        }

        mOverlayViewMap.clear();

        if (mLruInfo.getLruType() != LruType.SIB) {
            mOverlayViewMap.put(VenueClient.CALL_MAP.getWebViewName(), CallMapManager.getInstance());
        }

        // The call-map flag is recorded even on SIB, where no call-map manager exists. On SIB
        // showOverlay and hideOverlay find no manager for that name and return without using the
        // flag.
        mOverlayViewMapNameToConst.put(VenueClient.CALL_MAP.getWebViewName(), OverlayStatusChange.VALOverlayValues.CALL_MAP.overlayMask);

        mOverlayViewMap.put(VenueClient.FLIGHT_INFO.getWebViewName(), FlightInfoManager.getInstance());
        mOverlayViewMapNameToConst.put(VenueClient.FLIGHT_INFO.getWebViewName(), OverlayStatusChange.VALOverlayValues.FLIGHT_INFO.overlayMask);

        mOverlayViewMap.put(VenueClient.MEDIA_SHARE.getWebViewName(), MediaControllerManager.getInstance());
        mOverlayViewMapNameToConst.put(VenueClient.MEDIA_SHARE.getWebViewName(), OverlayStatusChange.VALOverlayValues.MEDIA_SHARE.overlayMask);

        if (mLruInfo.getLruType() == LruType.SIB) {
            mOverlayViewMap.put(VenueClient.SKY_VIEW.getWebViewName(), SkyViewManager.getInstance());
            mOverlayViewMapNameToConst.put(VenueClient.SKY_VIEW.getWebViewName(), OverlayStatusChange.VALOverlayValues.SKY_VIEW.overlayMask);

            mOverlayViewMap.put(VenueClient.AIRSHOW_VIEW.getWebViewName(), AirshowManager.getInstance());
            mOverlayViewMapNameToConst.put(VenueClient.AIRSHOW_VIEW.getWebViewName(), OverlayStatusChange.VALOverlayValues.AIRSHOW.overlayMask);
        }


        mOverlayViewMap.put(VenueClient.VENUE_HOME.getWebViewName(), VenueHomeManager.getInstance());
        mOverlayViewMapNameToConst.put(VenueClient.VENUE_HOME.getWebViewName(), OverlayStatusChange.VALOverlayValues.VENUE_HOME.overlayMask);

        mOverlayViewMap.put(VenueClient.GCB.getWebViewName(), GlobalControl.getInstance());
        mOverlayViewMapNameToConst.put(VenueClient.GCB.getWebViewName(), OverlayStatusChange.VALOverlayValues.GCB.overlayMask);

        // Managers are initialized only after every entry is in place, in map order.
        for (IHybridWebViewManager mgr : mOverlayViewMap.values()) {
            mgr.initialize(activity);
        }
    }

    /**
     * Shows the named overlay after hiding the others that conflict with it, then ORs its bit into
     * the status word. Names without a manager are ignored.
     */
    public void showOverlay(String overlayName) {

        IHybridWebViewManager overlayView = mOverlayViewMap.get(overlayName);
        if (overlayView == null)
            return;

        for (String otherOverlay : mOverlayViewMap.keySet()) {

            // Overlays left untouched: the target itself, VENUE_HOME and GCB, every overlay when
            // FLIGHT_INFO is being shown, and SKY_VIEW or AIRSHOW_VIEW when MEDIA_SHARE is being
            // shown. Any other visible overlay is hidden through hideOverlay, so its bit is
            // cleared and listeners are told.
            if (overlayName.equals(otherOverlay) ||
                    otherOverlay.equals(VenueClient.VENUE_HOME.getWebViewName()) ||
                    otherOverlay.equals(VenueClient.GCB.getWebViewName()) ||
                    overlayName.equals(VenueClient.FLIGHT_INFO.getWebViewName()) ||
                    (overlayName.equals(VenueClient.MEDIA_SHARE.getWebViewName()) &&
                            (otherOverlay.equals(VenueClient.SKY_VIEW.getWebViewName()) ||
                            otherOverlay.equals(VenueClient.AIRSHOW_VIEW.getWebViewName()))))
                continue;

            IHybridWebViewManager otherOverlayView = mOverlayViewMap.get(otherOverlay);

            if (otherOverlayView.isVisible()) {
                hideOverlay(otherOverlay);
            }
        }

        // The target bit is added to the status left after the hides above. For example, if that
        // status is 0x0012 and the target flag is 0x0004, the result is 0x0016.
        int overlayMask = mOverlayViewStatus | mOverlayViewMapNameToConst.get(overlayName);
        notifyOverlayUpdate(overlayMask);
        Timber.i("Showing overlay %s", overlayName);
        overlayView.show();
    }

    /**
     * Flight Info Overlay, for SIB overflow applies
     */
    private BroadcastReceiver hideFlightInfoReceiver = new BroadcastReceiver() {

        // Registered only for SIB in initializeLayout. On the close action it hides flight info
        // through hideOverlay, so the flight info bit is cleared as well.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(CLOSE_FLIGHT_INFO)) {
                hideOverlay(VenueClient.FLIGHT_INFO.getWebViewName());
            }
        }
    };
    /**
     * Action string shared by the receiver's filter and the close broadcast.
     */
    private static final String CLOSE_FLIGHT_INFO = "FLIGHTINFO.CLOSE";

    /**
     * On SIB the close goes out as a broadcast, so the framework and hideFlightInfoReceiver,
     * registered for the same action, both receive it; elsewhere the overlay is hidden directly.
     * mActivity comes from initializeLayout, which must run first on SIB.
     */
    public void sendCloseFlightInfoIntent() {
        if (mLruInfo.getLruType() == LruType.SIB) {
            // SIB Send out broadcast to framework
            mActivity.sendBroadcast(new Intent(CLOSE_FLIGHT_INFO));
        } else {
            hideOverlay(VenueClient.FLIGHT_INFO.getWebViewName());
        }
    }

    /**
     * Only when the new status differs from the current one, it stores it, queues a listener pass
     * and tells a visible venue home webview about the transition. Passes run one at a time on the
     * single-thread executor, in the order the updates were made.
     */
    private void notifyOverlayUpdate(int overlayStatusChange) {

        if (mOverlayViewStatus == overlayStatusChange) {
            return;
        }
        mOverlayViewStatus = overlayStatusChange;

        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Each pass reads mOverlayViewStatus when it runs, not the value passed in. If
                // another update lands before a queued task starts, listeners see the newer status
                // in both passes.
                for (OverlayStatusChange overlayStatusListener : mOverlayStatusListeners) {
                    overlayStatusListener.onOverlayStatusChangeEvent(mOverlayViewStatus);
                }
            }
        });

        // Send transition if VENUE_HOME is visible on show/hide of any overlay.
        if (VenueHomeManager.getInstance().isVisible()) {
            // Sending Transition or event to VENUE_HOME
            HybridWebView tWebView = VenueHomeManager.getInstance().getMainWebView();
            if (tWebView != null) {
                // A status of zero or less, or exactly 1, counts as venue home coming back into
                // view; any other value counts as leaving it. The word is a signed int, so any
                // value with bit 31 set is negative and takes the enter branch.
                if (overlayStatusChange <= 0 || overlayStatusChange == 1) {
                    tWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
                } else {
                    tWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_EXIT, "");
                }
            }
        }
    }

    /**
     * Hides the manager and clears only its own bit, leaving other overlay bits and the GCB height
     * in the high half untouched. For example, 0x012C0016 with flag 0x0004 becomes 0x012C0012.
     * Names with no manager change nothing.
     */
    public void hideOverlay(String overlayName) {
        IHybridWebViewManager overlayView = mOverlayViewMap.get(overlayName);

        if ((overlayView != null)) {
            Timber.i("hideOverlay: %s, isVisible %s, overlayView %s",overlayName, Boolean.toString(overlayView.isVisible()), overlayView.toString()  );
            overlayView.hide();

            int overlayMask = mOverlayViewStatus;
            overlayMask = overlayMask & ~mOverlayViewMapNameToConst.get(overlayName);
            notifyOverlayUpdate(overlayMask);
        }
    }

    /**
     * True as soon as any built manager, GCB and venue home included, reports itself visible;
     * false when no managers are built.
     */
    public boolean isAnyOverlayVisible() {
        for (IHybridWebViewManager handle : mOverlayViewMap.values()) {
            if (handle.isVisible()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first visible name in insertion order, or null when none is visible. When
     * several are visible, only the earliest added is reported.
     */
    public String getVisibleOverlay() {
        for (String key: mOverlayViewMap.keySet()) {
            IHybridWebViewManager handle = mOverlayViewMap.get(key);
            if (handle.isVisible()) {
                return key;
            }
        }
        return null;
    }

    public int getOverlayStatus() {
        return mOverlayViewStatus;
    }

    /**
     * Hides every manager, GCB and venue home included, and clears all low overlay bits while
     * keeping the GCB height held in the high half.
     */
    public void hideAllOverlays(String overlayName) {
        for (IHybridWebViewManager otherOverlayView : mOverlayViewMap.values()) {
            Timber.i("GcbOverlayCheck hideAllOverlays: %s"," otherOverlayView "+ otherOverlayView);
            otherOverlayView.hide();
        }
        int overlayMask = mOverlayViewStatus & GCB_OVERLAY_MASK;
        notifyOverlayUpdate(overlayMask);
    }

    /**
     * Destroys every manager and empties the map, so the next prepareOverlays builds fresh ones.
     * The name-to-flag map is kept, and a rebuild overwrites its entries.
     */
    public void destroyOverlays() {
        for (IHybridWebViewManager overlayView : mOverlayViewMap.values()) {
            overlayView.destroy();
        }
        mOverlayViewMap.clear();
    }

    /**
     * Adding an already registered listener has no effect, so each listener gets one callback per
     * pass.
     */
    public void addOverlayChangeListener (OverlayStatusChange listener) {
        if (!mOverlayStatusListeners.contains(listener))
            mOverlayStatusListeners.add(listener);
    }

    /**
     * Iterators of the set are snapshots, so a pass that began before the removal can still call
     * the removed listener once.
     */
    public void removOverlayChangeListener (OverlayStatusChange listener) {
        mOverlayStatusListeners.remove(listener);
    }

    /**
     * Must run before the methods that use mActivity or the layout fields, such as the GCB, cutout
     * and flight info helpers. Stores the device's Settings.Secure.ANDROID_ID in the static
     * androidSSAIDValue. The initial GCB guideline offset is the guideEnd of gcbGuide from the
     * layout; on SIB and DEU it is then replaced by a fixed 60dp.
     */
    public void initializeLayout(Activity activity) {
        constraintLayout = activity.findViewById(R.id.venue);
        mActivity = activity;
        String androidId = Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        androidSSAIDValue = androidId;
        Timber.i("AndroidId Check: %s", androidId);
        if (mLruInfo.getLruType() == LruType.SIB) {
            mActivity.registerReceiver(hideFlightInfoReceiver, new IntentFilter(CLOSE_FLIGHT_INFO));
        }
        // The child containers are only looked up when the venue layout exists. Otherwise
        // containingApp, loadingView and gcbLayout stay null, and the helpers that check them do
        // nothing.
        if (constraintLayout != null) {
            Guideline gcbGuide = activity.findViewById(R.id.gcbGuide);
            this.containingApp = activity.findViewById(R.id.containingApp);
            this.loadingView = activity.findViewById(R.id.loadingView);
            this.gcbLayout = activity.findViewById(R.id.gcb);
            ConstraintLayout.LayoutParams gcbLayoutParams = (ConstraintLayout.LayoutParams) gcbGuide.getLayoutParams();
            this.guidelinePosition = gcbLayoutParams.guideEnd;
        }

        if (mLruInfo.getLruType() == LruType.SIB || mLruInfo.getLruType() == LruType.DEU) {
            // Fixed GCB guideline of 60dp
            float density = mActivity.getApplicationContext().getResources().getDisplayMetrics().density;
            // Converts 60dp to pixels and truncates; for example, a density of 2.625 gives 157.5,
            // stored as 157.
            guidelinePosition = (int) (60 * density);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.setGuidelineEnd(R.id.gcbGuide, guidelinePosition);
            constraintSet.applyTo(constraintLayout);
        }

        // On Android P and later, content may extend into the short-edge display cutout;
        // fetchDisplayCutOutMetrices later reports the cutout bounds to the webviews.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            mActivity.getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
    }

    /**
     * Re-resolves the venue layout from the given activity and removes every child from it; the
     * cached container fields are not updated.
     */
    public void clearLayout(Activity activity) {
        constraintLayout = activity.findViewById(R.id.venue);
        constraintLayout.removeAllViews();
    }

    /**
     * Inflates without a parent, so the root's own layout_ attributes are ignored and
     * containingApp gives the view default params. Unlike addAppView it does not check
     * containingApp, which must have been found by initializeLayout.
     */
    public View addLayout(int layoutId, Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View inflatedView = inflater.inflate(layoutId, null);
        containingApp.addView(inflatedView);
        return inflatedView;
    }

    public void addAppView(View view) {
        if (containingApp != null)
            containingApp.addView(view);
    }

    public void addLoadingView(View view) {
        if (loadingView!=null) {
            loadingView.addView(view);
        }
    }

    /**
     * Inserts at index 1, so the view sits above the first child of containingApp and below any
     * later ones. containingApp needs at least one child already, or ViewGroup rejects the index.
     */
    public void addOverlayToScene(View view) {
        if (containingApp != null)
            containingApp.addView(view, 1);
    }

    /**
     * On PED, once loading has finished, each added GCB view also triggers a cutout refresh. The
     * view is pinned to the bottom, left and right of gcbLayout, so it must carry an id for the
     * ConstraintSet to refer to.
     */
    public void addGcbToScene(View view, FrameLayout.LayoutParams params) {
        if (ConnectionManager.getInstance().getClientInfo().getLruType() == LruType.PED && isLoadingFinished) {
            fetchDisplayCutOutMetrices();
        }
        if (gcbLayout != null) {
            if (view != null) {
                gcbLayout.addView(view, params);
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(gcbLayout);
                constraintSet.connect(view.getId(), ConstraintSet.BOTTOM, gcbLayout.getId(), ConstraintSet.BOTTOM);
                constraintSet.connect(view.getId(), ConstraintSet.LEFT, gcbLayout.getId(), ConstraintSet.LEFT);
                constraintSet.connect(view.getId(), ConstraintSet.RIGHT, gcbLayout.getId(), ConstraintSet.RIGHT);
                constraintSet.applyTo(gcbLayout);
            }
        }
    }
    /**
     * Posts to the main looper with a 200 ms delay, then reads the cutout bounds from the device
     * info and sends them to every overlay manager. The localization main webview receives them
     * too, along with the GCB height in dp from getGCBHeight. mActivity must be set by
     * initializeLayout before the delayed task runs.
     */
    private void fetchDisplayCutOutMetrices() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {

                String displayMetrices = VenueAppLibrary.getApp().getDeviceInfo().getDisplayCutOutBounds(mActivity);

                for (IHybridWebViewManager overlayView : mOverlayViewMap.values()) {
                    overlayView.orientationChangeCall(displayMetrices);
                }

                HybridWebView cmsWebView = LocalizationManager.getInstance().getMainWebView();
                 if (cmsWebView != null) {
                    cmsWebView.sendTransition(
                            BaseMessenger.ORIENTATION_CHANGE,
                            Integer.toString(VenueContext.getInstance().getGCBHeight()));
                    cmsWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, displayMetrices);
                 }
            }
        }, 200);
    }
    private FrameLayout loadingView;
    /**
     * Shows the loading container; does nothing when initializeLayout did not find it.
     */
    public void startedLoading() {
        if (loadingView!=null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only when the loading container exists: refreshes the cutout metrics, marks loading as
     * finished and hides the container.
     */
    public void finishedLoading() {
        if (this.loadingView != null) {
            fetchDisplayCutOutMetrices();
            isLoadingFinished = true;
            this.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the touch flag that toggleGcb passes on when it hides the GCB, then hides it.
     */
    public void hideGcb(boolean touch) {
        setTouch = touch;
        hideGcb();
    }

    /**
     * Toggles on the UI thread only when the GCB is currently shown, so a repeated call does not
     * flip it back. Without an activity from initializeLayout nothing happens.
     */
    public void hideGcb() {
        if (!isGcbHidden) {
            if (mActivity != null) {
                mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                toggleGcb();
                            }

                        }
                );
            }
        }
    }

    /**
     * Mirrors hideGcb: toggles only when the GCB is hidden.
     */
    public void showGcb() {
        if (isGcbHidden) {
            if (mActivity != null) {
                mActivity.runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                toggleGcb();
                            }

                        }
                );
            }
        }
    }

    /**
     * Shows flight info without hiding the other overlays. It sets the status to the GCB height
     * half plus the flight info bit, dropping every other overlay bit; for example, 0x012C0016
     * with flag 0x0004 gives 0x012C0004.
     */
    public void showFlightInfo()
    {
        FlightInfoManager.getInstance().show();
        int overlayMask = (mOverlayViewStatus & GCB_OVERLAY_MASK) | mOverlayViewMapNameToConst.get(VenueClient.FLIGHT_INFO.getWebViewName());
        notifyOverlayUpdate(overlayMask);
    }

    /**
     * Clears only the flight info bit; the rest of the status word is unchanged.
     */
    public void hideFlightInfo()
    {
        FlightInfoManager.getInstance().hide();
        int overlayMask = mOverlayViewStatus;
        overlayMask = overlayMask & ~mOverlayViewMapNameToConst.get(VenueClient.FLIGHT_INFO.getWebViewName());
        notifyOverlayUpdate(overlayMask);
    }

    /**
     * Flips the hidden flag and applies it. When the GCB webview exists, hiding passes along the
     * touch flag last set by hideGcb(boolean). Without that webview, the default webview's
     * visibility is set to the opposite of the hidden flag.
     */
    public void toggleGcb() {
        isGcbHidden = !isGcbHidden;
        Timber.i("GcbStatus toggleGcb: %s"," isGcbHidden "+isGcbHidden);

        /* If we're using GCB, let it do the visibility restoring. */
        if (GlobalControl.getInstance().getGcbWebView() != null) {
            if (isGcbHidden) {
                GlobalControl.getInstance().hide(setTouch);
            } else {
                GlobalControl.getInstance().show();
            }
        } else {
            GlobalControl.getInstance().setDefaultWebviewVisibility(!isGcbHidden);
        }
    }

    /**
     * Moves the GCB guideline end to the full measured height of the layout, then replaces the
     * high half of the status word with the given height. For example, status 0x0016 and height
     * 300 give 0x0016 | (300 << 16) = 0x012C0016. Only heights below 65536 fit; higher bits are
     * shifted out of the int.
     */
    public void expandGcb(int height) {
        ConstraintSet constraintSet = new ConstraintSet();

        constraintSet.clone(constraintLayout);
        int measuredHeight = constraintLayout.getMeasuredHeight();
        Timber.d("expandGcb measuredHeight: %d", measuredHeight);
        constraintSet.setGuidelineEnd(R.id.gcbGuide, measuredHeight);

        constraintSet.applyTo(constraintLayout);

        int overlayMask = (mOverlayViewStatus & VAL_NATIVE_OVERLAYS_MASK) | (height << 16);
        notifyOverlayUpdate(overlayMask);
        isGcbExpanded = true;
    }

    /**
     * Acts only while expanded. It uses the larger of the measured width and height, so the
     * guideline still covers the layout after the orientation changes.
     */
    public void refreshGcbLayout(){
        if(isGcbExpanded){
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            int measuredHeight = constraintLayout.getMeasuredHeight();
            int measuredWidth = constraintLayout.getMeasuredWidth();
            int maxGcpHeight = Math.max(measuredHeight, measuredWidth);
            constraintSet.setGuidelineEnd(R.id.gcbGuide, maxGcpHeight);

            constraintSet.applyTo(constraintLayout);
        }
    }

    /**
     * Clears the GCB height from the status word even when the GCB is hidden, keeping only the low
     * overlay bits, so listeners still learn of the collapse. In the hidden case isGcbExpanded
     * stays true.
     */
    public void collapseGcb() {
        Timber.i("GcbStatus collapseGcb: %s"," isGcbHidden "+isGcbHidden);

        // Only move the guideline back while the GCB is shown.
        if (!isGcbHidden) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);
            constraintSet.setGuidelineEnd(R.id.gcbGuide, guidelinePosition);
            constraintSet.applyTo(constraintLayout);
            isGcbExpanded = false;
        }
        int overlayMask = (mOverlayViewStatus & VAL_NATIVE_OVERLAYS_MASK);
        notifyOverlayUpdate(overlayMask);
    }

    /**
     * Converts the stored pixel offset back to dp and rounds; for example, 157 px at density 2.625
     * is 59.8, reported as 60. Needs mActivity.
     */
    public int getGCBHeight() {
        float density = mActivity.getApplicationContext().getResources().getDisplayMetrics().density;
        Integer value = Math.round(guidelinePosition / density);
        Timber.i("GCB Height: %s",value);
        return value;
    }

    /**
     * Reports the GCB hidden flag, so the app counts as expanded exactly while the GCB is hidden.
     */
    public Boolean isAppExpanded() {
        return isGcbHidden;
    }

    /**
     * Applies only a changed value, through collapseGcb, which moves the guideline when the GCB is
     * shown and always sends the collapsed status.
     */
    public void setGcbGuideline(int newPosition) {
        if (guidelinePosition != newPosition) {
            guidelinePosition = newPosition;
            collapseGcb();
        }
    }

    /**
     * Acts only on SIB with an activity. It maps each of the four TP orientations to a requested
     * screen orientation and a text label, and writes the label to the file DB only when it
     * differs, ignoring case. Any other HidType leaves the requested orientation and the previous
     * label as they were.
     */
    public void tpOrientationChanged(HidType orientation) {
        LruType lruType = ConnectionManager.getInstance().getClientInfo().getLruType();

        if (mActivity != null && lruType == LruType.SIB) {
            switch (orientation) {
                case TP_LANDSCAPE_LEFT:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    tpOrientation = "Landscape-Left";
                    break;
                case TP_LANDSCAPE_RIGHT:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    tpOrientation = "Landscape-Right";
                    break;
                case TP_PORTRAIT_DOWN:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    tpOrientation = "Portrait-Down";
                    break;
                case TP_PORTRAIT_UP:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    tpOrientation = "Portrait-Up";
                    break;
                default:
                    break;
            }
            if (!FileDBManager.getInstance().getTPOrientation().equalsIgnoreCase(tpOrientation))
                FileDBManager.getInstance().setTPOrientation(tpOrientation);
        }
    }

    public void refreshLocalizedSeat() {
        LocalizationManager.getInstance().checkOnLocalizedSeatInstance();
    }

    /**
     * Clears all module bits at once; resetFrameworkStatus does the same for the separate
     * FrameworkStatus record.
     */
    public void resetLoadStatus() {
        loadStatus = 0;
    }

    public void resetFrameworkStatus() {
        frameworkStatus.resetAllStatus();
    }

    /**
     * Clears only the bits of one module; for example, 0b0111 with code 0b0010 becomes 0b0101, so
     * didLoad for that module will notify again.
     */
    public void resetLoad(VenueModule mod) {
        Timber.i("resetLoad: %s", mod.toString());
        loadStatus = (loadStatus & (~mod.code));
    }

    /**
     * Records a framework module as loaded once; later calls, including ones carrying an error,
     * are ignored while its status is set.
     */
    public void didLoad(FrameworkStatus.Module module, String error) {
        Timber.i("FrameworkStatus didLoad: %s", module.toString());
        // Do not fire this multiple times
        if (frameworkStatus.getStatus(module)) {
            return;
        }

        Timber.i("FrameworkStatus didLoad: %s notifying", module.toString());
        frameworkStatus.setStatus(module, true, error);
    }

    /**
     * Marks a module as loaded, notifies observers with it, and mirrors it into FrameworkStatus
     * when a matching module exists. Once all module bits are set, it runs the PED startup steps
     * and then notifies observers with VENUE_COMPLETE.
     */
    public void didLoad(VenueModule mod) {
        Timber.i("%s - didLoad: %s", VenueAppLibrary.getEventTag(), mod.toString());
        // Do not fire this multiple times
        if ((loadStatus & mod.code) == mod.code) {
            return;
        }

        Timber.d("didLoad: %s notifying", mod.toString());
        loadStatus = (loadStatus | mod.code);

        // java.util.Observable only calls observers after setChanged, so each notifyObservers is
        // preceded by one.
        setChanged();
        notifyObservers(mod);

        FrameworkStatus.Module fs_mod = FrameworkStatus.Module.fromVenueModule(mod);
        if (fs_mod != null)
            frameworkStatus.setStatus(fs_mod, true, null);

        if (isLoadStatusComplete()) {
            // On PED the first-launch check runs before the language lookup. The lookup can store
            // the current ICS hash in the file DB, after which the stored and current hashes would
            // match.
            if(ConnectionManager.getInstance().getClientInfo().getLruType() == LruType.PED){

                // check for first launch:
                updateFirstLaunchAfterRestartStatus();

                // Resolve the startup language and store it as the locale
                findAppStartupLanguage();
                isLoadingFinished = true;
                fetchDisplayCutOutMetrices();
            }

            setChanged();
            notifyObservers(VenueModule.VENUE_COMPLETE);
        }
    }

    /**
     * Sets WebView debugging on the UI thread; nothing happens before initializeLayout provides
     * the activity.
     */
    public void enableDebug (final boolean enable) {
        if (mActivity !=null) {
            mActivity.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            WebView.setWebContentsDebuggingEnabled(enable);
                        }
                    }
            );
        }
    }


    public FrameworkStatus getFrameworkStatus() {
        return frameworkStatus;
    }

    public int getLoadStatus() {
        return loadStatus;
    }


    public boolean isFrameworkReady() {
        return frameworkStatus.getStatus(FrameworkStatus.ModuleType.ALL);
    }

    /**
     * Complete means loadStatus equals VENUE_COMPLETE.code minus one exactly. For example, a code
     * of 32 would require value 31, bits 0 to 4, and any extra bit also prevents completion.
     */
    public boolean isLoadStatusComplete() {
        return (loadStatus == (VenueModule.VENUE_COMPLETE.code - 1));
    }

    /**
     * True when any bit of the module's code is set. This differs from the all-bits test in
     * didLoad only for codes with more than one bit.
     */
    public boolean isLoaded(VenueModule module) {
        return ((loadStatus & module.code) != 0);
    }


    public void onPause(){

    }

    /**
     * On Lollipop and later it uses the static flag kept by WiFiReceiver. On older releases it
     * asks ConnectivityManager for the active network, and reports false when there is no
     * activity.
     */
    public boolean hasConnection() {
        boolean connected;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            connected = WiFiReceiver.isConnected;
        } else {
            if (mActivity != null) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
                connected = (nInfo != null && nInfo.isConnected());

            } else {
                connected = false;
            }

        }
        return connected;
    }

    /**
     * When the stored ICS hash is present, not "0" and equal to the current restart hash (ignoring
     * case), the locale saved in the file DB is returned. Otherwise the OS language is used if it
     * appears among the values of the supported map, else the default. That choice and the current
     * hash are saved and the first-launch flag is set. For example, with a stored hash of "0", an
     * OS language found in the map is stored and returned.
     */
    public String findAppStartupLanguage(){
        // Read os language
        String systemLanguage;
        systemLanguage = (ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0)).getLanguage();
        String defaultSystemLanguage = NotificationConstants.DEFAULT_SYSTEM_LANGUAGE;

        FileDBManager fileDbManager = FileDBManager.getInstance();
        String icsRestartedStateHashValue = SystemEvents.getInstance().getICSRestartHash();
        String fileDbIcsHashValue = fileDbManager.getICSHashValue();
        Timber.d("fileDbIcsHashValue %s icsRestartedStateHashValue %s",fileDbIcsHashValue,icsRestartedStateHashValue );

        if(fileDbIcsHashValue != null && !fileDbIcsHashValue.equals("0") && fileDbIcsHashValue.equalsIgnoreCase(icsRestartedStateHashValue)){
            systemLanguage = fileDbManager.getLocale();
        } else{
            // use the OS language if supported, otherwise the default
            if(getIcsSupportedLanguageList().values().contains(systemLanguage)){
                fileDbManager.setLocale(systemLanguage);
            } else{
                systemLanguage = defaultSystemLanguage;
                fileDbManager.setLocale(systemLanguage);
            }
            setFirstLaunchAfterRestart(true);
            fileDbManager.setICSHashValue(icsRestartedStateHashValue);
        }
        return systemLanguage;
    }
    /**
     * Sets the hash-available flag only when both hashes are non-null and non-empty. It marks a
     * first launch when no hash is stored, the stored hash is "0", or fileDbIcsValueChanged
     * reports a change. The stored hash is then remembered for the next call to compare against.
     */
    public void updateFirstLaunchAfterRestartStatus(){
        FileDBManager fileDbManager = FileDBManager.getInstance();
        String icsRestartedStateHashValue = SystemEvents.getInstance().getICSRestartHash();
        String fileDbIcsHashValue = fileDbManager.getICSHashValue();
        Timber.d("fileDbIcsHashValue %s icsRestartedStateHashValue %s",fileDbIcsHashValue,icsRestartedStateHashValue );

        if(fileDbIcsHashValue != null && icsRestartedStateHashValue != null && !fileDbIcsHashValue.isEmpty() && !icsRestartedStateHashValue.isEmpty()){
            setIsIcsHashAvailable(true);
        }
        if(fileDbIcsHashValue == null || fileDbIcsHashValue.equals("0") || fileDbIcsValueChanged(fileDbIcsHashValue,icsRestartedStateHashValue)){
            setFirstLaunchAfterRestart(true);
        } else {
            setFirstLaunchAfterRestart(false);
        }
        previousFileICSHashValue = fileDbIcsHashValue;
    }

    /**
     * Stored hash remembered from the last updateFirstLaunchAfterRestartStatus call; empty until
     * then.
     */
    private String previousFileICSHashValue = "";

    /**
     * Since && binds tighter than ||, this is true when a remembered hash exists and differs from
     * the stored one, or when hashes are available and the stored one differs from the restart
     * hash, ignoring case. On the first call the remembered value is empty, so only the second
     * test counts; for example, stored "ab12" and restart "cd34" with the flag set gives true.
     */
    public boolean fileDbIcsValueChanged(String fileDbIcsHashValue,String icsRestartedStateHashValue){
        return !previousFileICSHashValue.isEmpty() && !fileDbIcsHashValue.equalsIgnoreCase(previousFileICSHashValue) || (getIsIcsHashAvailable() && !fileDbIcsHashValue.equalsIgnoreCase(icsRestartedStateHashValue));
    }

    public HashMap<String, String> getIcsSupportedLanguageList() {
        return icsSupportedLanguageList;
    }

    /**
     * On PED the cutout metrics are refreshed. On every type the localized seat is re-checked and
     * the re-localization status updated.
     */
    public void onRestart() {
        LruType lruType = ConnectionManager.getInstance().getClientInfo().getLruType();
        if(lruType == LruType.PED){
            fetchDisplayCutOutMetrices();
        }
        refreshLocalizedSeat();
        LocalizationManager.getInstance().updateReLocalizationStatus();
    }

    /**
     * Builds the supported-language map once; later calls return before adding anything. The list
     * is trimmed, lowercased and split on commas, but only the whole string is trimmed, so an
     * entry written as " fr" keeps its space and matches no code. Each lowercased JSON key in the
     * list is stored with its lowercased value; for example, "en,fr" with
     * {"EN":"English","DE":"Deutsch"} yields {"en":"english"}. A bad entry is logged and skipped,
     * and a non-empty result registers the file DB manager as a connection manager client.
     */
    private void constructIcsSupportedLanguageMap(String supportedLanguageList, JSONObject supportedLangJSON){
        String cleanStr = supportedLanguageList.trim();
        cleanStr = cleanStr.toLowerCase();
        String[] supportedLanguages = cleanStr.split(",");
        List<String> suportedLanguageList = Arrays.asList(supportedLanguages);

        if(!icsSupportedLanguageList.isEmpty()){
            // ignore new request if language updated already.
            return;
        }
        for (int count = 0; count < supportedLangJSON.names().length(); count++) {
            try {
                String supportedLangcode = supportedLangJSON.names().getString(count);

                String supportedLanguage = supportedLangJSON.getString(supportedLangcode).toLowerCase();
                supportedLangcode = supportedLangcode.toLowerCase();

                if (suportedLanguageList.contains(supportedLangcode)) {
                    icsSupportedLanguageList.put(supportedLangcode, supportedLanguage);
                }
            } catch (JSONException e) {
                Timber.e(e,"JSONException: ");
            }
        }
        if(!icsSupportedLanguageList.isEmpty()){
            FileDBManager fileDBManager = FileDBManager.getInstance();
            fileDBManager.registerAsCmClient();
        }
    }

    /**
     * Downloads the supported-language list from the now-playing server. It does nothing when the
     * map is already filled, and only logs when the server URL is empty or the connection is down.
     * Bodies go to processLanguageList; an unsuccessful response, a failed call, an unreadable
     * body or an exception while enqueuing each lead to retry.
     */
    public void fetchLanguageFile() {
        if(!icsSupportedLanguageList.isEmpty()){
            // ignore new request if language updated already.
            Timber.i("Supported Language  downloaded already ; ignore new request");
            return;
        }
        Timber.i("fetchLanguageFile");
        long nowPlayingNetworkId = ServerInfo.ServerPort.NOWPLAYING.getValue();
        if ((!"".equals(mClientMessageBus.getServerUrl(nowPlayingNetworkId)))
                && (mClientMessageBus.isConnectionActive())) {
            mGetLanguageList = NetworkClient.getApiService(
                    LanguageListService.class,
                    mClientMessageBus.getServerUrl(nowPlayingNetworkId)).getSupportLanguageListJson();
            // A Retrofit Call runs only once, so an executed or cancelled call is replaced by a
            // clone; the enqueue below also uses a fresh clone.
            if (mGetLanguageList.isCanceled() || mGetLanguageList.isExecuted()) {
                mGetLanguageList = mGetLanguageList.clone();
            }

            try {
                mGetLanguageList.clone().enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                processLanguageList(response.body().string());
                            } catch (IOException e) {
                                Timber.e("getLanguageList, FileDbManager won't launch!  IOException: %s",e.getMessage());
                                retry();
                            }
                        } else {
                            Timber.e("Language Download Unsuccessful.  FileDbManager won't launch!");
                            retry();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Timber.w("getLanguageList, call failed against the url:  %s", call.request().url());
                        Timber.w("getLanguageList, Call onFailure: %s",t.getMessage());
                        retry();
                    }
                });
            } catch (Exception e) {
                Timber.e(e,"getLanguageList, Call Exception:retry again");
                retry();
            }

        }
        else {
            Timber.w("Failed to fetchLanguageFile, mClientMessageBus.isConnectionActive() = %s ",Boolean.toString(mClientMessageBus.isConnectionActive()));
        }
    }

    /**
     * Only PED sends the update, and only when the ICS webview has been set.
     */
    public void sendOrientationUpdate(int orientation){
        LruType lruType = ConnectionManager.getInstance().getClientInfo().getLruType();
        if(lruType == LruType.PED){
            if(getIcsWebView()!=null){
                // Landscape (2) is sent as 0, any other orientation as 1
                getIcsWebView().sendTransition(BaseMessenger.CLIENT_ORIENTATION_CHANGE, String.valueOf(orientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : 1));
            }
        }
    }

    /**
     * Holds the Settings.Secure.ANDROID_ID value read in initializeLayout; empty before that.
     */
    public static String androidSSAIDValue = "";

    /**
     * With counts 0, 1 and 2 it fetches again; at 3 it parses the bundled
     * DefaultSupportedLanguageList.json asset instead. The counter rises after the asynchronous
     * fetch has only been started. Any error from the asset path is dropped.
     */
    private void retry() {
        if (mLanguageRequestRetryCount < LANGUAGE_REQUEST_MAX_RETRY_COUNT) {
            Timber.i("retry fetchLanguageList request: %d/%d", mLanguageRequestRetryCount,LANGUAGE_REQUEST_MAX_RETRY_COUNT);
            fetchLanguageFile();
            mLanguageRequestRetryCount++;
        } else {
            Timber.d("retry fetchLanguageList request Max retry count: %d , proceeding with default supported language",mLanguageRequestRetryCount);
            try{
                processLanguageList(AndroidUtil.loadAssetTextAsString(VenueAppLibrary.getApp().getApplicationContext(), "DefaultSupportedLanguageList.json"));
            } catch(Exception e){}
        }
    }

    /**
     * Expects a JSON object whose supportedLangJson member holds code-to-name pairs. A missing key
     * or malformed JSON is logged as a JSONException. When the default cabin language list
     * parameter is still empty, map building waits for a settings callback with that key;
     * otherwise it runs at once.
     */
    private void processLanguageList(String body) throws IOException {
        Timber.i("processLanguageList, response.body(): %s",body);

        JSONObject languageJsonAndVersion;
        try{
            languageJsonAndVersion = new JSONObject(body);
            // JSONObject.NULL equals null, so an explicit JSON null is rejected with an
            // IOException; in the network callback that becomes a retry.
            if (languageJsonAndVersion.get("supportedLangJson").equals(null)) {
                Timber.d("processLanguageList // Invalid response. Do not process.");
                throw new IOException("processLanguageList Invalid response. Do not process.");
            }
            final JSONObject supportedLangJSON = languageJsonAndVersion.getJSONObject("supportedLangJson");
            String supportedLanguageList = Completion.getInstance().getParameter(Completion.CCPPDefaultCabinLanguageList);
            if(supportedLanguageList.equals("")){
                Timber.i("onLanguageJSONObjectReceived: Completion State SYS/CCPH/DefaultCabinLanguageList Value is Empty");
                // The listener keeps the JSON from this response and builds the map with the list
                // value once that setting arrives.
                Completion.getInstance().subscribeSettings(Completion.CCPPDefaultCabinLanguageList,
                        new Completion.SettingsChangedListener() {
                            @Override
                            public void onSettingsChanged(String key, String value) {
                                if (!Completion.CCPPDefaultCabinLanguageList.equals(key)) {
                                    return;
                                }
                                constructIcsSupportedLanguageMap(value, supportedLangJSON);
                            }
                        }
                );
            } else {
                constructIcsSupportedLanguageMap(supportedLanguageList, supportedLangJSON);
            }
        } catch (JSONException e) {
            Timber.e(e, "processLanguageList onNetworkStatus: JSONException");
        }
    }

    private VenueMessageBus mClientMessageBus;
    private SystemEvents mSystemEventsController;
    private DisplayController mDisplayController;
    /**
     * Chosen by the constructor and possibly replaced by a simulated value in initialize. The
     * overlay set, receiver registration and GCB guideline all branch on its type.
     */
    private LruInfo mLruInfo;
    private boolean isInitialized = false;
    private FrameworkStatus frameworkStatus = new FrameworkStatus();
    /**
     * Bit set of loaded modules, holding the bits of each VenueModule code passed to didLoad.
     */
    private int loadStatus = 0;
    private boolean setTouch = false;
    private FrameLayout containingApp;
    private ConstraintLayout constraintLayout;
    private ConstraintLayout gcbLayout;
    private Activity mActivity;
    private String tpOrientation;
    private int currentOrientation = 0;
    /**
     * GCB guideline end offset in pixels; collapseGcb restores it and getGCBHeight converts it to
     * dp.
     */
    private int guidelinePosition;
    private Map<String, String> mTpDirectionsMap = new HashMap<>();
    /**
     * Name-to-manager map; a LinkedHashMap, so iteration follows insertion order.
     */
    private Map<String, IHybridWebViewManager> mOverlayViewMap = new LinkedHashMap<>();
    private Map<String, Integer> mOverlayViewMapNameToConst = new HashMap<>();
    /**
     * Current overlay status word: the low 16 bits are overlay flags, the high 16 bits the height
     * given to expandGcb.
     */
    private int mOverlayViewStatus = 0;
    /**
     * Iterators of this set are snapshots, so the executor can walk it while other threads add or
     * remove listeners.
     */
    private final CopyOnWriteArraySet<OverlayStatusChange> mOverlayStatusListeners = new CopyOnWriteArraySet<>();
    private Boolean isGcbHidden = false;
    private Boolean isGcbExpanded = false;
    /**
     * One worker thread, so listener passes never overlap and run in submission order.
     */
    private ExecutorService threadPool = Executors.newSingleThreadExecutor();

    public static final int LANGUAGE_REQUEST_MAX_RETRY_COUNT = 3;
    /**
     * Static, so the retry budget is shared by every fetch in the process.
     */
    private static long mLanguageRequestRetryCount = 0;
    /**
     * Language code to lowercased name, filled once by constructIcsSupportedLanguageMap.
     */
    private HashMap<String, String> icsSupportedLanguageList = new HashMap<>();

    public static final String LANGUAGE_LIST_DATAMAP_URL = "/api/RcDataMap/LanguageList";
    /**
     * Retrofit call for the language list, replaced by a clone once executed or cancelled.
     */
    Call<ResponseBody> mGetLanguageList;
    /**
     * Added to the message bus in initialize. Each connection calls fetchLanguageFile, which
     * returns at once if the map is already filled; connect failures and disconnects do nothing.
     */
    private ConnectionChangeListener mConnectionChangeListener = new ConnectionChangeListener() {

        @Override
        public void onConnected(ServerInfo connectedServer) {

            fetchLanguageFile();
        }

        @Override
        public void onConnectFailed(int reason) {
        }

        @Override
        public void onDisconnect(int reason) {
        }
    };

    /**
     * Selects the high half of the status word, where expandGcb stores the GCB height.
     */
    public static final int GCB_OVERLAY_MASK = 0xFFFF0000;
    /**
     * Selects the low half, which holds the per-overlay flags.
     */
    public static final int VAL_NATIVE_OVERLAYS_MASK = 0x0000FFFF;

}
