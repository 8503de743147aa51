/*
 * Tracks which seat this device is placed at and publishes that seat, its role, seat group and HID
 * orientation to registered listeners. One shared instance downloads localization data and a data
 * map over REST, builds seat-to-instance maps from the seat selection panel of the home GUI plan,
 * and then subscribes to seat, role-seat, customization and system status. GET updates for those
 * subscriptions arrive in mControlStatusCallback, which fills lookup maps and readiness flags.
 * checkInitAndNotifyListener uses those flags to pick the starting seat from the file DB, and
 * setServiceReady then pushes the state to every listener. setLocalizedSeatInstance is the main
 * path for changing seat: it updates the device lists published for the old and new seat, stores
 * the location and notifies listeners. BLE localization and automatic re-localization are started
 * and stopped here from Bluetooth state, app lifecycle, role and a completion setting, while a
 * hybrid web view drives the seat selection screen.
 */
package com.galtebex.venueapplibrary.bluetooth.localization;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.appmanager.AppLifeCycleMonitor;
import com.galtebex.venueapplibrary.bluetooth.BluetoothLEScanner;
import com.galtebex.venueapplibrary.bluetooth.VenueBluetoothManager;
import com.galtebex.venueapplibrary.bluetooth.localization.api.ISeatSelectionManager;
import com.galtebex.venueapplibrary.bluetooth.localization.api.LocalizationServiceReadyListener;
import com.galtebex.venueapplibrary.bluetooth.localization.api.LocationChangeListener;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.Area;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.LocalizationConfig;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.Lopa;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.LopaConfigManager;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.SIBBluetoothInfo;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.guiplan.GuiPlan;
import com.galtebex.venueapplibrary.common.guiplan.RcContext;
import com.galtebex.venueapplibrary.common.system.Completion;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.device.Customization;
import com.galtebex.venueapplibrary.core.device.RoleSeat;
import com.galtebex.venueapplibrary.core.device.SeatInfo;
import com.galtebex.venueapplibrary.core.device.SeatSettings;
import com.galtebex.venueapplibrary.core.device.System;
import com.galtebex.venueapplibrary.core.util.NetUtils;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.debug.SharedPreferenceManager;
import com.galtebex.venueapplibrary.filedb.Const;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;
import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Registers with the connection manager through AbstractCmClient, listens to its own hybrid web
 * view, and receives the re-localization completion setting. Most state is plain fields and maps
 * without locking, so callers are expected to drive it from the callback and UI flows shown here.
 */
public class LocalizationManager extends AbstractCmClient implements HybridWebView.HybridWebViewEventListener, ISeatSelectionManager, Completion.SettingsChangedListener {

    private static final String LOPA_MAP_URL = "/api/RcLopaMaps";
    private static final String DATAMAP_URL = "/api/RcDataMap";
    /**
     * Requested after the context and LOPA responses. Its seat selection panel is what
     * generateInstanceMap turns into the seat and role instance maps.
     */
    private static final String ICS_HOME_GUIPLAN_URL = "/api/RcGuiPlans/getVenueHomeGuiPlan?context=UNLOCALIZED";
    /**
     * Returns contexts, LOPA, localization data map and home GUI plan in one response, handled by
     * mLocalizationDataCallBack.
     */
    private static final String LOCALIZATION_DATA_URL = "/api/RcGuiPlans/getLocalizationData";
    /**
     * Ends with a query parameter, so downloadWhenConnected appends the formatted LRU id directly
     * to it.
     */
    private static final String CONTEXT_IP_URL = "/api/RcContexts/getContext?ipAddress=";
    /**
     * Sentinel seat value meaning no seat is chosen. isAlreadyLocalized compares it exactly, while
     * notifyLocationContextListeners upper-cases the seat first, so "unlocalized" also counts
     * there.
     */
    public static final String UNLOCALIZED = "UNLOCALIZED";

    /**
     * Created lazily by getInstance and returned by every later call.
     */
    private static LocalizationManager sLocalizationManager;

    /**
     * Read once in the constructor. In LRU mode the location is stored unconditionally, device
     * lists are never published, and Bluetooth and proximity updates are ignored.
     */
    private boolean isRunningInLRU;
    /**
     * Built on the first startLocalization and reused afterwards. isLocalizationActive only
     * reports whether it exists, not whether it is scanning.
     */
    protected BleLocalization mLocalization;

    /**
     * Only initializeReLocalization creates it, so startReLocalization and stopReLocalization do
     * nothing until that has been called.
     */
    private AutoReLocalization mReLocalization;

    /**
     * Mirrors the EnablePEDReLocalizeMonitoring completion setting. When false,
     * updateReLocalizationStatus stops re-localization and returns.
     */
    private boolean mIsPEDReLocalizationEnabled;
    /**
     * Set from the customization control. When it is off on the first launch after a restart, the
     * current seat is reset to UNLOCALIZED.
     */
    private boolean enablePEDLocalizeRemembrance;

    private boolean isProximitySensorEnabled;
    /**
     * Set by setLocalizedSeatInstance when the new seat differs from the stored DB location.
     * notifyLocationContextListeners shows a localization notification only while it is true.
     */
    private boolean hasLocationChanged = false;
    /**
     * Seat id to proximity-triggered flag. It is handed to BleLocalization on each start and is
     * replaced by that object's own map once a trigger arrives after localization exists.
     */
    private Map<String, Boolean> seatProximityMap = new ArrayMap<>();

    private FileDBManager mDbManager;
    private VenueBluetoothManager mBluetoothManager;
    private HybridWebView mMainWebView;
    private SeatSelectionMessenger mMainMessenger;

    /**
     * Rebuilt on every localization data download. BleLocalization and AutoReLocalization receive
     * the reference current at their construction, so a later reassignment of this field does not
     * reach instances that already exist.
     */
    private LocalizationConfig localizationConfig;

    /**
     * The raw JSON for each LOPA is kept next to the parsed Lopa below, and both are filled from
     * the same LopaConfigManager keys.
     */
    private String seatLopaJson;
    private String zoneLopaJson;
    private String GTSLopaJson;

    private Lopa seatLopa;
    private Lopa zoneLopa;
    private Lopa GTSLopa;
    /**
     * Raw crew authorization value. A crew context is kept only while it is non-empty, and at
     * start-up it must also parse as an object holding a "granted" array.
     */
    private String mCrewAuthorisedList;

    /**
     * Supplied by addViews. Until then sendBluetoothStatusToJS and closeLocalizationScreen do
     * nothing, while setToImmersiveMode and onGuiReady dereference it directly.
     */
    private Activity mActivity;

    /**
     * Current seat key, for example "SEAT.12". The initial "" means no seat has been set yet, and
     * the device-list publishing and DB write are skipped for it.
     */
    private String mLocalizedSeatInstance = "";

    private String mUserSelectedSeatInstance = "";
    /**
     * Overwritten from the DB location or from the context id returned by the IP lookup before it
     * is used.
     */
    private String mInitialLocalizedSeatInstance = UNLOCALIZED;
    /**
     * Set only for a DISPLAY context. When present it overrides the role lookup and makes the seat
     * group "".
     */
    private String mDisplayRole;
    private String mDeviceName;
    /**
     * Holds this device's IP. It is the value matched against "deviceIP" entries when the device
     * is added to or removed from a seat's device list.
     */
    private String mSecureID;
    /**
     * Id of one data map whose key/value items are copied into mdataReferenceHashMap.
     * generateInstanceMap can replace it with the data map reference found on the system seat
     * view.
     */
    private String mSeatDescDataMapId = "SEAT_DESCRIPTION";

    /**
     * Readiness flags set by mControlStatusCallback. checkInitAndNotifyListener needs role and
     * seat info in LRU mode, and crew, location, role and seat info otherwise. The HID type flag
     * is not among the flags it checks.
     */
    private boolean mRoleDataReady;
    private boolean mCrewDataReady;
    private boolean mHidTypeDataReady;
    private boolean mSeatInfoDataReady;
    private boolean mLocationDataReady;

    /**
     * Only setServiceReady assigns it, and only to true. Before that, listeners, localization
     * start and the localization screen all stay idle.
     */
    private boolean mServiceReady;
    /**
     * Set from outside while the localization screen is active. It gates JS messages, screen
     * closing and starting localization, and it blocks re-localization.
     */
    private boolean isCurrentlyLocalizing;
    /**
     * While true, updateLocalizationStatus does not start scanning. It is cleared whenever
     * setLocalizedSeatInstance actually changes the seat.
     */
    private boolean isManualSeatSelection;
    /**
     * Guarded by lock. It records that downloadSettings ran while disconnected so
     * onConnectionStatusChange can retry on reconnect.
     */
    private boolean failedToSendDownloadReq = false;


    /**
     * Plain lists iterated directly during notification, so a listener must not add or remove
     * itself from inside a callback; that would throw ConcurrentModificationException. Adding the
     * same listener twice gives it two callbacks.
     */
    private ArrayList<LocationChangeListener> mLocationChangeListeners = new ArrayList<>();
    private ArrayList<LocationContextListener> mLocationContextListeners = new ArrayList<>();

    //Used for adding the RSSI Threshold,Signal Strength and Scan Sample listener
    private ArrayList<RssiChangeListener> mRssiChangeListeners = new ArrayList<>();
    /**
     * Copy-on-write so a listener can remove itself while being notified, as the one-shot listener
     * in showLocalizationScreen does.
     */
    private CopyOnWriteArrayList<LocalizationServiceReadyListener> mLocalizationServiceReadyListener = new CopyOnWriteArrayList<>();

    // Key = Seat instance  Value = Seat Role
    private Map<String, String> mRoleMap = new HashMap<>();

    //Key = Seat Instance Value = SeatGroup
    private Map<String, String> mSeatGroupMap = new HashMap<>();

    // Key = Seat Number/Seat ID, Value = Seat Instance
    private Map<String, String> mSeatInstanceMap = new HashMap<>();

    //Key = Seat Number/Seat ID, Value = Role Seat Instance
    private Map<String, String> mRoleInstanceMap = new HashMap<>();

    //Key= SeatInst Value=HidType
    private Map<String, String> mHidTypeMap = new HashMap<>();

    // Key = data map item key, Value = data map item value
    private Map<String, String> mdataReferenceHashMap = new HashMap<>();

    // Key = Bluetooth SIB Name, Value = Bluetooth MAC address
    private Map<String, String> mSIBBluetoothInfoMap = new HashMap<>();

    // Key = Seat Instance, Value = RcContext
    private Map<String, RcContext.RcContextObj> mRcContextMap = new HashMap<>();

    // Key = Seat ID, Value = List of local devices connected to that seat
    private Map<String, List<JSONObject>> mSeatLocalizedDeviceMap = new HashMap<>();

    /**
     * Serializes the check of isConnectionActive and failedToSendDownloadReq against the retry on
     * reconnect.
     */
    private final Object lock = new Object();

    // Localization scan parameters, updated from the localization service status
    private int DEFAULT_MINIMUM_RSSI;
    /**
     * Each of these changes only when a non-empty value arriving from seat info differs from the
     * stored one; only then are RSSI listeners told.
     */
    private int DEFAULT_RSSI_THRESHOLD;
    private long DEFAULT_SCAN_INTERVAL;
    private int DEFAULT_SCAN_SAMPLE;
    private int DEFAULT_RELOCALIZATION_MINIMUM_RSSI;

    public void setCurrentlyLocalizing(boolean currentlyLocalizing) {
        isCurrentlyLocalizing = currentlyLocalizing;
    }

    /**
     * Reset to false by setLocalizedSeatInstance after every real seat change, so a manual
     * selection blocks scanning only until the next seat change.
     */
    public void setManualSeatSelection(boolean manualSeatSelection) {
        isManualSeatSelection = manualSeatSelection;
    }


    /**
     * Returns the live map, so callers see later additions. The setter replaces the map reference.
     */
    public Map<String, String> getSIBBluetoothInfoMap() {
        return mSIBBluetoothInfoMap;
    }

    public void setSIBBluetoothInfoMap(Map<String, String> SIBBluetoothInfoMap) {
        mSIBBluetoothInfoMap = SIBBluetoothInfoMap;
    }

    /**
     * These accessors expose the scan parameters. Unlike the control-status path, the setters do
     * not notify RSSI listeners.
     */
    public int getDEFAULT_MINIMUM_RSSI() {
        return DEFAULT_MINIMUM_RSSI;
    }

    public void setDEFAULT_MINIMUM_RSSI(int DEFAULT_MINIMUM_RSSI) {
        this.DEFAULT_MINIMUM_RSSI = DEFAULT_MINIMUM_RSSI;
    }

    public int getDEFAULT_RSSI_THRESHOLD() {
        return DEFAULT_RSSI_THRESHOLD;
    }

    public void setDEFAULT_RSSI_THRESHOLD(int DEFAULT_RSSI_THRESHOLD) {
        this.DEFAULT_RSSI_THRESHOLD = DEFAULT_RSSI_THRESHOLD;
    }

    public long getDEFAULT_SCAN_INTERVAL() {
        return DEFAULT_SCAN_INTERVAL;
    }

    public void setDEFAULT_SCAN_INTERVAL(long DEFAULT_SCAN_INTERVAL) {
        this.DEFAULT_SCAN_INTERVAL = DEFAULT_SCAN_INTERVAL;
    }

    public int getDEFAULT_SCAN_SAMPLE() {
        return DEFAULT_SCAN_SAMPLE;
    }

    public void setDEFAULT_SCAN_SAMPLE(int DEFAULT_SCAN_SAMPLE) {
        this.DEFAULT_SCAN_SAMPLE = DEFAULT_SCAN_SAMPLE;
    }

    public int getDEFAULT_RELOCALIZATION_MINIMUM_RSSI() {
        return DEFAULT_RELOCALIZATION_MINIMUM_RSSI;
    }

    public void setDEFAULT_RELOCALIZATION_MINIMUM_RSSI(int DEFAULT_RELOCALIZATION_MINIMUM_RSSI) {
        this.DEFAULT_RELOCALIZATION_MINIMUM_RSSI = DEFAULT_RELOCALIZATION_MINIMUM_RSSI;
    }

    /**
     * First call creates the instance and registers it once as a connection-manager client. Later
     * calls return the same object.
     */
    public static LocalizationManager getInstance() {
        if (sLocalizationManager == null) {
            sLocalizationManager = new LocalizationManager();
            sLocalizationManager.registerAsCmClient();
        }
        return sLocalizationManager;
    }

    /**
     * On reconnect, re-adds this device to the current seat's device list when the DB location
     * still matches, then retries any download that was skipped while offline. On disconnect it
     * closes the localization screen if it is showing.
     */
    @Override
    public void onConnectionStatusChange(boolean status) {
        Timber.d("onConnectionStatusChange " + status);

        if (status) {
            if (mDbManager != null && mDbManager.getLocation().equalsIgnoreCase(mLocalizedSeatInstance))
                addLocalizedDeviceToState();
            // Holds the lock so downloadSettings cannot flip failedToSendDownloadReq between this
            // check and the retry.
            synchronized (lock) {
                if(failedToSendDownloadReq) {
                    downloadWhenConnected();
                }
            }

        } else { // closing open for disconnections
            closeLocalizationScreen();
        }
    }

    @Override
    public void addLocationChangeListener(LocationChangeListener locationListener) {
        mLocationChangeListeners.add(locationListener);
    }

    @Override
    public void removeLocationChangeListener(LocationChangeListener locationListener) {
        mLocationChangeListeners.remove(locationListener);
    }

    public void addLocationContextListener(LocationContextListener locationListener) {
        mLocationContextListeners.add(locationListener);
    }

    public void addRssiChangeListener(RssiChangeListener rssiChangeListener) {
        mRssiChangeListeners.add(rssiChangeListener);
    }

    public void removeLocationContextListener(LocationContextListener locationListener) {
        mLocationContextListeners.remove(locationListener);
    }

    @Override
    public void addLocationReadyStateChangedListener(LocalizationServiceReadyListener localizationServiceReadyListener) {
        mLocalizationServiceReadyListener.add(localizationServiceReadyListener);
    }

    @Override
    public void removeLocationReadyStateChangedListener(LocalizationServiceReadyListener localizationServiceReadyListener) {
        mLocalizationServiceReadyListener.remove(localizationServiceReadyListener);
    }

    /**
     * Reads the client's role before the listeners run. A localized role that differs from it
     * re-evaluates re-localization, for example old role "CREW" and new localized role "" triggers
     * updateReLocalizationStatus. A null old role skips that check.
     */
    private void notifyLocationContextListeners() {
        String oldRole = "";
        if (getClientInfo() != null) {
            oldRole = getClientInfo().getRole();
        }
        for (LocationContextListener locationListener : mLocationContextListeners) {
            locationListener.onLocationContextChanged(getLocalizedSeatInstance(), getLocalizedSeatRole(), getSeatInfoGroup(), getHidType());
        }
        if (oldRole != null && !oldRole.equals(getLocalizedSeatRole())) {
            updateReLocalizationStatus();
        }
        // Shows the seat notification only when a seat is set, the app is not in LRU mode,
        // VenueContext reports an ICS hash, and the last seat change moved away from the stored
        // location.
        if (!getLocalizedSeatInstance().toUpperCase().equals(UNLOCALIZED) && !isRunningInLRU && VenueContext.getInstance().getIsIcsHashAvailable() && hasLocationChanged) {
            processLocalizationNotificationText(false);
        }
    }

    /**
     * Sends all five current scan parameters every time, even when only one of them changed.
     */
    private void notifyRssiChangeListeners() {
        for (RssiChangeListener rssiListener : mRssiChangeListeners) {
            rssiListener.onRssiChange(DEFAULT_MINIMUM_RSSI, DEFAULT_RSSI_THRESHOLD, DEFAULT_RELOCALIZATION_MINIMUM_RSSI, DEFAULT_SCAN_INTERVAL, DEFAULT_SCAN_SAMPLE);
        }
    }

    /**
     * Passes the current mServiceReady, which is only ever true once it has been set.
     */
    private void notifyReadyStateChangedListeners() {
        for (LocalizationServiceReadyListener readyListener : mLocalizationServiceReadyListener) {
            readyListener.onReadyStateChanged(mServiceReady);
        }
    }

    /**
     * Does nothing in LRU mode or before the service is ready. Otherwise it records in shared
     * preferences whether this is the first localization, deferring that write through a one-shot
     * ready listener when VenueContext's seat selection manager is not ready yet, and then
     * launches LocalizationActivity.
     */
    @Override
    public void showLocalizationScreen() {

        // At debug level or lower, logs the full call stack to show which caller opened the
        // screen.
        if (VenueAppLibrary.getInstance().getLogLevel() <= Log.DEBUG) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                Timber.d("showLocalizationScreen stack" + stackTraceElement);
            }
        }

        if (LruInfo.isRunningInLru()) return;
        if (!isServiceReady()) return;

        ISeatSelectionManager mSeatSelectionManager = VenueContext.getInstance().getSeatSelectionManager();
        SharedPreferenceManager mSharedPreference = VenueAppLibrary.getSharedPrefManager();

        if (mSeatSelectionManager.isServiceReady()) {
            // The flag is true when no seat is set yet, for example when the current seat is "" or
            // UNLOCALIZED outside LRU mode.
            boolean isFirstTimeLocalized = !mSeatSelectionManager.isAlreadyLocalized();
            mSharedPreference.putBoolean(Const.KEY_FIRST_TIME_LOCALISED, isFirstTimeLocalized);
        } else {
            mSeatSelectionManager.addLocationReadyStateChangedListener(new LocalizationServiceReadyListener() {
                @Override
                public void onReadyStateChanged(boolean isReady) {
                    boolean isFirstTimeLocalized = !mSeatSelectionManager.isAlreadyLocalized();
                    mSharedPreference.putBoolean(Const.KEY_FIRST_TIME_LOCALISED, isFirstTimeLocalized);
                    // Removes itself after the first notification; the copy-on-write list allows
                    // this during iteration.
                    mSeatSelectionManager.removeLocationReadyStateChangedListener(this);
                }
            });
        }

        Context context = VenueAppLibrary.getApp();
        Intent intent = new Intent(context, LocalizationActivity.class);
        // The application context is not an Activity, so Android requires FLAG_ACTIVITY_NEW_TASK
        // to start an activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean isServiceReady() {
        return mServiceReady;
    }

    /**
     * Marks the service ready and notifies in order: ready listeners first, then each location
     * listener with seat, role and seat group, and then context listeners. It can run more than
     * once, and each call repeats every notification.
     */
    private void setServiceReady() {
        mServiceReady = true;
        notifyReadyStateChangedListeners();

        for (LocationChangeListener locationListener : mLocationChangeListeners) {
            locationListener.onLocationChanged(mLocalizedSeatInstance);
            locationListener.onRoleChanged(getLocalizedSeatRole());
            locationListener.onSeatInfoGroupChanged(getSeatInfoGroup());
        }
        //Notify all screens and system seats
        notifyLocationContextListeners();
    }

    /**
     * Subscribes to each role-seat instance collected by generateInstanceMap, so it must run after
     * that map is built. It also subscribes to customization instance "1".
     */
    private void registerDevices() {
        //Register for all connected devices to this system
        for (String roleSeatInstance : mRoleInstanceMap.values()) {
            subscribe(RoleSeat.ID, roleSeatInstance, mControlStatusCallback);
        }
        subscribe(Customization.ID, "1", mControlStatusCallback);
    }

    private void registerSystem() {
        subscribe(System.ID, System.INSTANCE, mControlStatusCallback);
    }

    /**
     * Subscribes to settings and seat info for every seat instance, including the system entry
     * that generateInstanceMap keys by the GTS context name.
     */
    private void registerLocalization() {
        //Register for Localization service for all seats
        for (String localizationInstance : mSeatInstanceMap.values()) {
            subscribe(SeatSettings.ID, localizationInstance, mControlStatusCallback);
        }

        for (String localizationInstance : mSeatInstanceMap.values()) {
            subscribe(SeatInfo.ID, localizationInstance, mControlStatusCallback);
        }
    }

    /**
     * Defers the request when the connection is down, and onConnectionStatusChange replays it once
     * status becomes true.
     */
    public void downloadSettings() {
        synchronized (lock) {
            if (!isConnectionActive) {
                Timber.w("downloadSettings(): connection is not active skipping download settings ");
                failedToSendDownloadReq = true;
            } else {
                failedToSendDownloadReq = false;
                downloadWhenConnected();
            }
        }
    }

    private void downloadWhenConnected(){
        mInitialLocalizedSeatInstance = mDbManager.getLocation();
        String runningLruId = null;
        if (isRunningInLRU) {
            LruInfo lruInfo = VenueContext.getInstance().getLruInfo();
            if (lruInfo != null) {
                runningLruId = String.format(Locale.ENGLISH, "%s.%d.%s", "10.240", mClientInfo.getLruType().getTypeId(), mClientInfo.getLruInst());
            }
        }
        if (runningLruId != null) {
            requestConfig(CONTEXT_IP_URL + runningLruId, mContextIpConnectionListener);
        } else {
            requestConfig(LOCALIZATION_DATA_URL, mLocalizationDataCallBack);
        }
        requestConfig(DATAMAP_URL, onDataMapReceived);
    }

    //Listener to get localization Data

    private ConnectionStatusListener mLocalizationDataCallBack = networkStatus -> {

        if (networkStatus.getNetworkResponseCode() != 200) {
            Timber.w("LocalizationData Response Code : %d", networkStatus.getNetworkResponseCode());
            return;
        }
        try {
            JSONObject listData = new JSONObject(networkStatus.getServerResponseData()).getJSONObject("localizationData");
            JSONArray rcContexts = listData.getJSONArray("rcContexts");
            JSONArray lopaMap = listData.getJSONArray("lopaMap");
            JSONObject guiPlanMap = listData.getJSONObject("venueHomeGuiPlan");
            JSONObject rcData = listData.getJSONObject("localizationDataMap");

            populateContextList(rcContexts.toString());
            populateLopaMap(lopaMap.toString());
            populateLocalizationDataMap(rcData.toString());
            populateVenueHomeGuiPlan(guiPlanMap.toString());

            // A stored seat that is no longer in the contexts or the seat LOPA is reset to
            // UNLOCALIZED here.
            if (!mDbManager.getLocation().equals(UNLOCALIZED)) {
                checkSeatLocation(mDbManager.getLocation());
            }
        } catch (JSONException je) {
            Timber.e(je, "mLocalizationDataCallBack onNetworkStatus: JSONException ");
        }
    };

    /**
     * Rebuilds mdataReferenceHashMap from the time format, units, language and seat description
     * lists. Keys repeated across lists keep the last value, and a JSON error partway through
     * leaves the entries added before it.
     */
    private ConnectionStatusListener onDataMapReceived = networkStatus -> {

        if (networkStatus.getNetworkResponseCode() != 200) {
            Timber.d(" Response Code: %d", networkStatus.getNetworkResponseCode());
            return;
        }
        try {
            JSONArray dataMapArray = new JSONArray(networkStatus.getServerResponseData());
            mdataReferenceHashMap.clear();
            for (int i = 0; i < dataMapArray.length(); i++) {
                JSONObject dataMapObj = dataMapArray.getJSONObject(i);
                String mId = dataMapObj.optString("id");
                if (mId.equalsIgnoreCase("TimeFormatList") || mId.equalsIgnoreCase("UnitsOfMeasureList") || mId.equalsIgnoreCase("LanguageList") || mId.equalsIgnoreCase(mSeatDescDataMapId)) {
                    JSONArray mItemArray = dataMapObj.getJSONArray("item");
                    for (int j = 0; j < mItemArray.length(); j++) {
                        String mKey = mItemArray.getJSONObject(j).getString("key");
                        String mvalue = mItemArray.getJSONObject(j).getString("value");
                        mdataReferenceHashMap.put(mKey, mvalue);
                    }
                }
            }
        } catch (JSONException je) {
            Timber.e(je, "onDataMapReceived onNetworkStatus: JSONException");
        }
    };

    /**
     * Handles only GET responses that carry app data, dispatching on device id and then control
     * id. Every other response is ignored.
     */
    private ControlStatusCallback mControlStatusCallback = new ControlStatusCallback() {

        @Override
        public void statusUpdate(ControlStatus controlStatus) {

            if (controlStatus.getAppHdr() != null && (controlStatus.getAppHdr()).getCmd() == CmdType.GET && controlStatus.getAppDataArray().size() > 0) {

                for (AppData appData : controlStatus.getAppDataArray()) {
                    String devInst = appData.getDevInst();
                    String seatId;
                    switch (appData.getDevId()) {

                        case RoleSeat.ID:
                            // Maps the role instance back to its seat key, or "" for an instance
                            // not in mRoleInstanceMap.
                            seatId = getRoleSeatIdFromInstance(appData.getDevInst());

                            switch (appData.getControlId()) {
                                // Getting Role Data
                                case RoleSeat.ROLE:
                                    // Removes every space from the role, so "First Class" is
                                    // stored as "FirstClass".
                                    mRoleMap.put(seatId, appData.getValue().replace(" ", ""));
                                    //Notifying role change
                                    if (seatId.equals(mLocalizedSeatInstance)) {
                                        if (isServiceReady()) {
                                            //Notifying listeners
                                            notifyLocationContextListeners();
                                        }
                                    }

                                    //Validating count for Role
                                    if (mRoleInstanceMap.size() == mRoleMap.size()) {
                                        mRoleDataReady = true;
                                        checkInitAndNotifyListener();
                                    }
                                    break;
                                //Getting Group Data for Seat Group
                                case RoleSeat.SEAT_INFO_GROUP_STATUS:
                                    String group = appData.getValue().replaceAll(" ", "");
                                    mSeatGroupMap.put(seatId, group);
                                    //Notifying Seat Group change
                                    if (seatId.equals(mLocalizedSeatInstance)) {
                                        if (isServiceReady()) {
                                            //Notifying listeners
                                            notifyLocationContextListeners();
                                        }
                                    }

                                    //Validating count for SeatGroup
                                    if (mRoleInstanceMap.size() - 1 == mSeatGroupMap.size()) {
                                        mSeatInfoDataReady = true;
                                        checkInitAndNotifyListener();
                                    }
                                    break;
                                //Getting Hid type for Role
                                case RoleSeat.SEAT_TP_ORIENTATION:
                                    // Unlike role and group, this notifies context listeners
                                    // without checking readiness. It marks HID data ready only for
                                    // the current seat.
                                    mHidTypeMap.put(seatId, appData.getValue());
                                    //Notifying hidtype change
                                    if (seatId.equals(mLocalizedSeatInstance)) {
                                        //Notifying listeners
                                        notifyLocationContextListeners();
                                        //Ready for HidType
                                        mHidTypeDataReady = true;
                                        checkInitAndNotifyListener();
                                    }
                                    break;
                            }
                            break;

                        case Customization.ID:
                            switch (appData.getControlId()) {
                                case Customization.ENABLE_TP_PROXIMITY_SENSOR:
                                    // Comparison is case-insensitive, so "on" and "ON" both enable
                                    // the sensor.
                                    isProximitySensorEnabled = appData.getValue().toUpperCase().equals("ON");
                                    break;
                                case Customization.ENABLE_PED_LOCALIZE_REMEMBER:
                                    enablePEDLocalizeRemembrance = appData.getValue().toUpperCase().equals("ON");
                                    // VenueContext refreshes the first-launch status before
                                    // getIsFirstLaunchAfterRestart reads it below.
                                    VenueContext.getInstance().updateFirstLaunchAfterRestartStatus();
                                    String location = mLocalizedSeatInstance;
                                    if (!"".equals(mLocalizedSeatInstance) && !isRunningInLRU) {
                                        //if first initialization after re-start and enablePEDLocalizeRemembrance is disabled,localizedSeat is set to Unlocalized
                                        if ( !enablePEDLocalizeRemembrance && getIsFirstLaunchAfterRestart())  {
                                            location = UNLOCALIZED;
                                        }
                                        // When the location is unchanged, setLocalizedSeatInstance
                                        // only re-adds this device to the seat's device list and
                                        // returns.
                                        setLocalizedSeatInstance(location, false);
                                        if (isServiceReady()) {
                                            notifyLocationContextListeners();
                                        }
                                    }
                                    break;
                            }
                            break;

                        case SeatInfo.ID:
                            // Uses the seat info instance map, not the role map, to find the seat
                            // key; an unknown instance gives "".
                            seatId = getSeatIdFromInstance(devInst);
                            switch (appData.getControlId()) {
                                // Devices localized to the seat
                                case SeatInfo.LOCALIZED_DEVICE:
                                case SeatInfo.SYS_LOCALIZED_DEVICE:
                                    if (!"".equals(seatId)) {
                                        mSeatLocalizedDeviceMap.put(seatId, getListFromJSON(appData.getValue()));
                                    }

                                    // Runs even when the seat was unknown. It becomes ready only
                                    // once every seat instance has a device list, for example 10
                                    // of 10.
                                    if (mSeatInstanceMap.size() == mSeatLocalizedDeviceMap.size()) {
                                        mLocationDataReady = true;
                                        checkInitAndNotifyListener();
                                    }
                                    break;
                                // Crew authorised list
                                case SeatInfo.CREW_AUTHORIZATION_LIST:
                                    mCrewAuthorisedList = appData.getValue();
                                    // Crew data counts as ready even for an empty list;
                                    // checkInitAndNotifyListener decides later whether a crew
                                    // context may be kept.
                                    mCrewDataReady = true;
                                    checkInitAndNotifyListener();
                                    break;
                                // Passes this seat's value straight to
                                // VenueContext.setTpDirection.
                                case "20":
                                    VenueContext.getInstance().setTpDirection(seatId, appData.getValue());
                                    break;
                                case SeatInfo.SYS_LOCALIZATION_MIN_RSSI:
                                    if (!appData.getValue().isEmpty()) {
                                        // Empty values are skipped, but a non-numeric value makes
                                        // parseInt throw out of the callback. Listeners hear only
                                        // real changes, so -80 arriving twice notifies once.
                                        int minimumRssi = Integer.parseInt(appData.getValue());
                                        if (minimumRssi != DEFAULT_MINIMUM_RSSI) {
                                            DEFAULT_MINIMUM_RSSI = minimumRssi;
                                            notifyRssiChangeListeners();
                                        }
                                    }
                                    break;
                                case SeatInfo.SYS_LOCALIZATION_DELTA_RSSI:
                                    if (!appData.getValue().isEmpty()) {
                                        int rssiThreshold = Integer.parseInt(appData.getValue());
                                        if (rssiThreshold != DEFAULT_RSSI_THRESHOLD) {
                                            DEFAULT_RSSI_THRESHOLD = rssiThreshold;
                                            notifyRssiChangeListeners();
                                        }
                                    }
                                    break;
                                case SeatInfo.SYS_LOCALIZATION_SCAN_INTERVAL:
                                    if (!appData.getValue().isEmpty()) {
                                        long scanInterval = Long.parseLong(appData.getValue());
                                        if (scanInterval != DEFAULT_SCAN_INTERVAL) {
                                            DEFAULT_SCAN_INTERVAL = scanInterval;
                                            notifyRssiChangeListeners();
                                        }
                                    }
                                    break;
                                case SeatInfo.SYS_LOCALIZATION_SAMPLE_COUNT:
                                    if (!appData.getValue().isEmpty()) {
                                        int scanSample = Integer.parseInt(appData.getValue());
                                        if (scanSample != DEFAULT_SCAN_SAMPLE) {
                                            DEFAULT_SCAN_SAMPLE = scanSample;
                                            notifyRssiChangeListeners();
                                        }
                                    }
                                    break;
                                case SeatInfo.SYS_RELOCALIZATION_MIN_RSSI:
                                    if (!appData.getValue().isEmpty()) {
                                        int reLocalizationRssi = Integer.parseInt(appData.getValue());
                                        if (reLocalizationRssi != DEFAULT_RELOCALIZATION_MINIMUM_RSSI) {
                                            DEFAULT_RELOCALIZATION_MINIMUM_RSSI = reLocalizationRssi;
                                            notifyRssiChangeListeners();
                                        }
                                    }
                                    break;
                                // SIB bluetooth names and addresses
                                case SeatInfo.SYS_LOCALIZATION_SIB_BLUETOOTH_INFO:
                                    if (!appData.getValue().isEmpty()) {
                                        Type sibListType = new TypeToken<ArrayList<SIBBluetoothInfo>>() {}.getType();
                                        // Keeps the first address seen for each Bluetooth name.
                                        // Entries with an empty address are skipped, and an
                                        // existing name is not overwritten here.
                                        ArrayList<SIBBluetoothInfo> sibInfoList = mGson.fromJson(appData.getValue(), sibListType);
                                        for (SIBBluetoothInfo info : sibInfoList) {
                                            if (!mSIBBluetoothInfoMap.containsKey(info.getBluetoothName()) && !info.getBluetoothAddress().isEmpty()) {
                                                mSIBBluetoothInfoMap.put(info.getBluetoothName(), info.getBluetoothAddress());
                                            }
                                        }
                                    }
                                    break;
                            }
                            break;

                        case System.ID:
                            switch (appData.getControlId()) {
                                case System.SYS_BLUETOOTH:
                                    // In LRU mode the system Bluetooth state is ignored. Otherwise
                                    // the JS status update and the localization restart or stop
                                    // run only when the state actually changes.
                                    if(isRunningInLRU) break;
                                    if(VenueBluetoothManager.getInstance().getSystemBluetoothStatus() != Boolean.parseBoolean(appData.getValue())){
                                        Timber.d("The system bluetooth status is : %s", appData.getValue());
                                        VenueBluetoothManager.getInstance().setSystemBluetoothStatus(Boolean.parseBoolean(appData.getValue()));
                                        sendBluetoothStatusToJS();
                                        updateLocalizationAndRelocalizationStatus();
                                    }
                                    break;
                            }
                            break;
                        case SeatSettings.ID:
                            // The value is a data map key, and it is translated through
                            // mdataReferenceHashMap before being applied to the file DB.
                            String tempValue = appData.getValue();
                            String localizedSeat = getRoleSeatIdFromInstance(devInst);
                            // Locale, units and clock format are applied only in LRU mode and only
                            // for the current seat, which is found through the role instance map.
                            if (localizedSeat.equals(mLocalizedSeatInstance) && isRunningInLRU) {
                                switch (appData.getControlId()) {
                                    case SeatSettings.LANGUAGE:
                                        if (mdataReferenceHashMap.size() > 0 && mdataReferenceHashMap.containsKey(tempValue)) {
                                            String lang = mdataReferenceHashMap.get(tempValue);
                                            FileDBManager.getInstance().setLocale(lang);
                                        }
                                        break;
                                    case SeatSettings.UNITS_OF_MEASURE:
                                        if (mdataReferenceHashMap.size() > 0 && mdataReferenceHashMap.containsKey(tempValue)) {
                                            String unit = mdataReferenceHashMap.get(tempValue);
                                            FileDBManager.getInstance().setSystemOfUnit(unit);
                                        }
                                        break;
                                    case SeatSettings.TIME_FORMAT:
                                        if (mdataReferenceHashMap.size() > 0 && mdataReferenceHashMap.containsKey(tempValue)) {
                                            // The data map value for the time format key is parsed
                                            // as the clock format integer.
                                            int clockFormat = Integer.parseInt(mdataReferenceHashMap.get(tempValue));
                                            FileDBManager.getInstance().setClockFormat(clockFormat);
                                        }
                                        break;
                                }
                            }
                            // Proximity sensor trigger for a seat
                            if (!isRunningInLRU && appData.getControlId().equals(SeatSettings.PROXIMITY_TRIGGERED) && isProximitySensorEnabled()) {
                                String proximitySeatId = "";
                                for (Map.Entry<String, String> entry : mSeatInstanceMap.entrySet()) {
                                    if (entry.getValue().equals(devInst)) {
                                        proximitySeatId = entry.getKey();
                                        break;
                                    }
                                }
                                // Recorded in the local map even for "". Triggers that arrive
                                // before BleLocalization exists are handed over by
                                // startLocalization.
                                seatProximityMap.put(proximitySeatId, appData.getValue().equalsIgnoreCase("true"));
                                if (proximitySeatId != null && !proximitySeatId.isEmpty() && mLocalization != null) {
                                    // Once localization exists, its own map becomes the shared
                                    // one, so the trigger is stored there and pushed back.
                                    seatProximityMap = mLocalization.getSeatProximityTriggerMap();
                                    seatProximityMap.put(proximitySeatId, appData.getValue().equalsIgnoreCase("true"));
                                    mLocalization.setSeatProximityTriggerMap(seatProximityMap);
                                }
                            }

                            break;
                    }
                }
            }
        }

        @Override
        public void error(ControlStatus controlStatus) {

        }
    };

    /**
     * Handles the context-by-IP reply in LRU mode. A missing context is ignored, and the context
     * id becomes the initial seat.
     */
    private ConnectionStatusListener mContextIpConnectionListener = networkStatus -> {

        if (networkStatus.getNetworkResponseCode() != 200) {
            Timber.w("ICS GuiPlan Response Code : %d", networkStatus.getNetworkResponseCode());
            return;
        }
        RcContext rcContext = mGson.fromJson(networkStatus.getServerResponseData(), RcContext.class);
        Timber.d("Get Context Response : %s", networkStatus.getServerResponseData());

        RcContext.RcContextObj context = rcContext.getRcContext();
        if (context == null) {
            return;
        }

        mInitialLocalizedSeatInstance = context.getId();

        // A DISPLAY context with at least one GUI context takes its role from the first one and
        // becomes ready immediately, skipping the readiness counts.
        if (context.getDevType().equals("DISPLAY") && context.getRcGuiContext().size() > 0) {
            mDisplayRole = context.getRcGuiContext().get(0).getRole();
            setLocalizedSeatInstance(mInitialLocalizedSeatInstance, false);
            setServiceReady();
            return;
        } else {
            // Any other context counts as having location data, so it no longer waits on seat
            // device lists.
            mLocationDataReady = true;
        }

        if (isRunningInLRU) {
            setLocalizedSeatInstance(mInitialLocalizedSeatInstance, false);
            // In LRU mode the seat is stored and the home GUI plan is fetched to build the
            // instance maps and subscribe.
            requestConfig(ICS_HOME_GUIPLAN_URL, this.mIcsGuiPlanConnectionListener);
        }


    };

    //Listener to Lopa
    private ConnectionStatusListener mLopaConnectionListener = networkStatus -> {

        // Parses all three LOPAs from one response and then requests the home GUI plan. A parse
        // error stops that chain, and LOPAs set before the failing key stay replaced.
        if (networkStatus.getNetworkResponseCode() != 200) {
            Timber.w("LopaConnectionListener Response Code : %d", networkStatus.getNetworkResponseCode());
            return;
        }

        LopaConfigManager lopaManager = new LopaConfigManager();
        try {
            Timber.d(networkStatus.getServerResponseData());
            lopaManager.setLopaConfig(new JSONArray(networkStatus.getServerResponseData()));

            setZoneLopa(lopaManager.getLopa("ZoneLOPA"));
            setGTSLopa(lopaManager.getLopa("GTSLOPA"));
            setSeatLopa(lopaManager.getLopa("SeatLOPA"));

            setZoneLopaJson(lopaManager.getLopaJson("ZoneLOPA"));
            setGTSLopaJson(lopaManager.getLopaJson("GTSLOPA"));
            setSeatLopaJson(lopaManager.getLopaJson("SeatLOPA"));
        } catch (JSONException je) {
            Timber.e(je, "mLopaConnectionListener onNetworkStatus: JSONException");
            return;
        }


        requestConfig(ICS_HOME_GUIPLAN_URL, this.mIcsGuiPlanConnectionListener);
    };

    /**
     * Replaces the localization config with the "item" array of the response. On success it
     * requests LOPA_MAP_URL, handled by mLopaConnectionListener; on a non-200 status or JSON error
     * the chain stops.
     */
    private ConnectionStatusListener mLocalizationDataMapConnectionListener = networkStatus -> {
        if (networkStatus.getNetworkResponseCode() != 200) {
            Timber.w("LocalizationDataMap Response Code : %d", networkStatus.getNetworkResponseCode());
            return;
        }

        localizationConfig = new LocalizationConfig();
        try {
            JSONArray mItemArray = new JSONObject(networkStatus.getServerResponseData()).getJSONArray("item");
            localizationConfig.setLocalizationConfigData(mItemArray);

        } catch (JSONException je) {
            Timber.e(je, "mLocalizationDataMapConnectionListener onNetworkStatus: JSONException");
            return;
        }
        Timber.d("BleLocalization Config initialized");

        requestConfig(LOPA_MAP_URL, mLopaConnectionListener);
    };

    /**
     * Builds the instance maps from the seatSelectionPanel of the first ICS home node and only
     * then subscribes, because each register method iterates those maps.
     */
    private ConnectionStatusListener mIcsGuiPlanConnectionListener = networkStatus -> {

        if (networkStatus.getNetworkResponseCode() != 200) {
            Timber.d("ICS GuiPlan Response Code : %d", networkStatus.getNetworkResponseCode());
            return;
        }
        GuiPlan guiPlan = mGson.fromJson(networkStatus.getServerResponseData(), GuiPlan.class);
        Timber.d("ICS GuiPlan Response : %s", networkStatus.getServerResponseData());

        if (guiPlan.getRcGuiPlan() == null) {
            return;
        }
        for (GuiPlan.RCGuiPlan.Screen.Panel panel : guiPlan.getRcGuiPlan().getIcsHomeNode().get(0).getPanel()) {
            if (panel.getId().equals("seatSelectionPanel")) {
                generateInstanceMap(panel.getView());
            }
        }

        Timber.i("%s - LocalizationManager Config Ready", VenueAppLibrary.getEventTag());
        registerLocalization();
        registerDevices();
        registerSystem();
    };

    /**
     * Private, so getInstance is the way to obtain it. It subscribes to the re-localization
     * setting, caches the device's Bluetooth name and IP for device-list entries, registers PED
     * Bluetooth receivers outside LRU mode, and adds a lifecycle listener.
     */
    private LocalizationManager() {
        super(0, LocalizationManager.class.getSimpleName());
        isRunningInLRU = LruInfo.isRunningInLru();

        Completion.getInstance().subscribeSettings(Completion.EnablePEDReLocalizeMonitoring, this); //To start and stop re-localization

        mDbManager = FileDBManager.getInstance();
        mDeviceName = VenueAppLibrary.getInstance().getDeviceInfo().getBluetoothName();
        mSecureID = NetUtils.getIPAddress(true);
        if (!isRunningInLRU) {
            VenueBluetoothManager.getInstance().registerPEDReceivers();
        }
        //AppLifeCycle listener is added for stopping re-localization when the application is brought to the background
        VenueAppLibrary.getApp().getAppLifeCycleMonitor().addAppLifeCycleChangeListener(mAppLiveCycleChangeListener);
    }


    public boolean isProximitySensorEnabled() {
        return isProximitySensorEnabled;
    }


    /**
     * @return true if this is the first launch after a restart
     **/
    private boolean getIsFirstLaunchAfterRestart() {
      return VenueContext.getInstance().getFirstLaunchAfterRestart();
    }

    // Stops re-localization when the app is stopped
    private AppLifeCycleMonitor.AppLifeCycleChangeListener mAppLiveCycleChangeListener = new AppLifeCycleMonitor.AppLifeCycleChangeListener() {
        @Override
        public void onAppLifeCycleChange(int lifeCycle, String activitySimpleName, String activityName) {
            // Only the background transition is handled. Returning to the foreground does not
            // restart re-localization here.
            if (lifeCycle == AppLifeCycleMonitor.APP_BACKGROUND) {
                Timber.d("LocalizationManager - AppLifeCycleChangeListener: Stopping Re-localization.");
                getInstance().stopReLocalization();
            }
        }
    };


    /**
     * A context flagged isGTS "true" is kept as is. Otherwise a seat missing from the context map
     * or the seat LOPA becomes UNLOCALIZED and the service is marked ready at once. A valid seat
     * changes nothing and is left to checkInitAndNotifyListener.
     */
    private void checkSeatLocation(String localizedSeatInstance) {
        if (mRcContextMap.get(localizedSeatInstance) != null && mRcContextMap.get(localizedSeatInstance).getIsGTS().equalsIgnoreCase("true")) {
            Timber.i("checkSeatLocation() : Seat localized to Crew ");
        } else if (!mRcContextMap.containsKey(localizedSeatInstance) || !getSeatLopa().hasArea(localizedSeatInstance)) {
            Timber.i("Seat %s is not currently found in context map or LOPA. Setting current seat to UNLOCALIZED", localizedSeatInstance);
            setLocalizedSeatInstance(UNLOCALIZED, false);
            setServiceReady();
        }
    }

    /**
     * Entries are keyed by context id and are never cleared, so contexts from earlier downloads
     * stay and a repeated id replaces the older object.
     */
    private void populateContextList(String data) {
        ArrayList<RcContext.RcContextObj> rcContexts = mGson.fromJson(data, new TypeToken<ArrayList<RcContext.RcContextObj>>() {
        }.getType());
        Timber.d("Get Context Response : %s", data);
        for (RcContext.RcContextObj contextObj : rcContexts) {
            mRcContextMap.put(contextObj.getId(), contextObj);
        }
    }

    /**
     * Same parsing as mLopaConnectionListener but without chaining a GUI plan request.
     */
    private void populateLopaMap(String mLopaData) {
        LopaConfigManager lopaManager = new LopaConfigManager();
        try {
            lopaManager.setLopaConfig(new JSONArray(mLopaData));
            setZoneLopa(lopaManager.getLopa("ZoneLOPA"));
            setGTSLopa(lopaManager.getLopa("GTSLOPA"));
            setSeatLopa(lopaManager.getLopa("SeatLOPA"));
            setZoneLopaJson(lopaManager.getLopaJson("ZoneLOPA"));
            setGTSLopaJson(lopaManager.getLopaJson("GTSLOPA"));
            setSeatLopaJson(lopaManager.getLopaJson("SeatLOPA"));
        } catch (JSONException je) {
            Timber.e(je, "populateLopaMap: JSONException");
        }
    }

    /**
     * A JSON error leaves a new, unconfigured LocalizationConfig in place, because the field is
     * replaced before parsing.
     */
    private void populateLocalizationDataMap(String mLocalizationData) {
        localizationConfig = new LocalizationConfig();
        try {
            JSONArray mItemArray = new JSONObject(mLocalizationData).getJSONArray("item");
            localizationConfig.setLocalizationConfigData(mItemArray);

        } catch (JSONException je) {
            Timber.e(je, "populateLocalizationDataMap: JSONException");
            return;
        }
        Timber.d("BleLocalization Config initialized");
    }

    /**
     * Same panel handling as mIcsGuiPlanConnectionListener, called inline from the combined
     * localization data response.
     */
    private void populateVenueHomeGuiPlan(String mVenueHomeGuiData) {
        GuiPlan mGuiPlan = mGson.fromJson(mVenueHomeGuiData, GuiPlan.class);
        Timber.d("ICS GuiPlan Response : %s", mVenueHomeGuiData);
        if (mGuiPlan.getRcGuiPlan() == null) {
            return;
        }
        for (GuiPlan.RCGuiPlan.Screen.Panel panel : mGuiPlan.getRcGuiPlan().getIcsHomeNode().get(0).getPanel()) {
            if (panel.getId().equals("seatSelectionPanel")) {
                generateInstanceMap(panel.getView());
            }
        }

        registerLocalization();
        registerDevices();
        registerSystem();
    }

    /**
     * Runs after each piece of seat data arrives. Once ready, it only drops a crew (GTS) seat back
     * to UNLOCALIZED when the crew list is empty. Before that, it waits for the needed flags,
     * starts from the DB location, and sets the seat and readiness together. If the flags are
     * incomplete it returns, and the next data update calls it again.
     */
    private void checkInitAndNotifyListener() {
        if (isServiceReady()) {
            // Seat Data has changed
            if (isContextGTS(getLocalizedSeatInstance())) {
                if (mCrewAuthorisedList == null || mCrewAuthorisedList.equals("")) {
                    setLocalizedSeatInstance(UNLOCALIZED, false);
                }
            }
            return;
        }

        String localizedSeatInstance;
        boolean canNotifyValidGuiPage = false;
        String location = mDbManager.getLocation();
        localizedSeatInstance = location;
        mInitialLocalizedSeatInstance = location;

        if (isRunningInLRU) {
            if (mRoleDataReady && mSeatInfoDataReady) {
                canNotifyValidGuiPage = true;
            }
        } else {

            if ((mCrewDataReady && mLocationDataReady) && (mRoleDataReady && mSeatInfoDataReady)) {
                canNotifyValidGuiPage = true;
                // A stored crew seat survives only if the crew list parses as an object with a
                // "granted" array. "{\"granted\":[]}" keeps it, while "" or "[]" gives
                // UNLOCALIZED.
                if (isContextGTS(location)) {
                    // A crew context is only kept when a valid authorised crew list is available
                    localizedSeatInstance = UNLOCALIZED;
                    if (mCrewAuthorisedList != null && !mCrewAuthorisedList.equals("")) {
                        try {
                            JSONObject localizationObj = new JSONObject(mCrewAuthorisedList);
                            localizationObj.getJSONArray("granted");
                            localizedSeatInstance = location;
                        } catch (JSONException je) {
                            Timber.e(je, "checkInitAndNotifyListener: JSONException ");
                        }
                    }
                }
            }
        }
        if (canNotifyValidGuiPage) {
            setLocalizedSeatInstance(localizedSeatInstance, false);
            setServiceReady();
        }
    }

    //Get the client instance
    private String getClientInst() {
        return getClientInfo().getLruInst();
    }

    /**
     * @return true or false based on already localized or not
     */
    @Override
    public boolean isAlreadyLocalized() {
        if(!isRunningInLRU){
            if(mLocalizedSeatInstance == null || mLocalizedSeatInstance.equals("") || mLocalizedSeatInstance.equals(UNLOCALIZED))
               return false;
        }
        return true;
    }

    public boolean isLocalizedToGTS() {
        if (isRunningInLRU) return false;
        return isContextGTS(mLocalizedSeatInstance);
    }

    /**
     * True only when the GTS LOPA exists and has an area whose id equals the seat exactly.
     */
    private boolean isContextGTS(String seatInstance) {
        Lopa gtsLopa = getGTSLopa();
        if (gtsLopa != null) {
            for (Area seat : gtsLopa.getArea()) {
                if (seat.getId().equals(seatInstance)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gives the first GTS area id, or null when there is none; generateInstanceMap then keys the
     * system seat instance by null.
     */
    private String getGtsContextName() {
        Lopa gtsLopa = getGTSLopa();
        if (gtsLopa != null && gtsLopa.getArea().size() > 0) {
            return gtsLopa.getArea().get(0).getId();
        }
        return null;
    }

    public String getLocalizedSeatInstance() {
        return mLocalizedSeatInstance;
    }

    /**
     * Priority is the display role, then the role map entry, then the role of the first GUI
     * context in the context map, and otherwise "". A seat absent from all three gives "".
     */
    public String getLocalizedSeatRole() {
        if (mDisplayRole != null) {
            return mDisplayRole;
        }
        if (!mRoleMap.containsKey(mLocalizedSeatInstance)) {
            String role = "";
            if (mRcContextMap.containsKey(mLocalizedSeatInstance)) {
                RcContext.RcContextObj obj = mRcContextMap.get(mLocalizedSeatInstance);
                if (obj.getRcGuiContext() != null && obj.getRcGuiContext().size() > 0) {
                    role = obj.getRcGuiContext().get(0).getRole();
                }
            }
            return role;
        }
        return mRoleMap.get(mLocalizedSeatInstance);
    }

    public boolean isSeatRoleCrew() {
        String localizedSeatRole = getLocalizedSeatRole();
        // Case-insensitive match on either "CREW" or "GALLEY"; an empty or null role gives false.
        return !StringTool.isEmpty(localizedSeatRole) && (localizedSeatRole.equalsIgnoreCase("CREW") || localizedSeatRole.equalsIgnoreCase("GALLEY"));
    }

    /**
     * A display context, or a seat with no group entry, gives "".
     */
    private String getSeatInfoGroup() {

        if (mDisplayRole != null) {
            return "";
        }
        if (!mSeatGroupMap.containsKey(mLocalizedSeatInstance)) {
            return "";
        }
        return mSeatGroupMap.get(mLocalizedSeatInstance);
    }

    /**
     * Starts from the client's HID type. A PED, or a seat without an orientation, keeps it. The
     * four known orientation strings map case-insensitively, and each match reports the
     * orientation to VenueContext on every call. Any other string keeps the default without
     * reporting.
     */
    public HidType getHidType() {
        HidType type = mClientInfo.getHidType();
        if (mClientInfo.getLruType() == LruType.PED)
            return type;

        if (!mHidTypeMap.containsKey(mLocalizedSeatInstance)) {
            return type;
        }
        boolean semaphore = false;
        String hidValue = mHidTypeMap.get(mLocalizedSeatInstance);

        if (hidValue.equalsIgnoreCase("Landscape-Left")) {
            type = HidType.TP_LANDSCAPE_LEFT;
            semaphore = true;
        } else if (hidValue.equalsIgnoreCase("Landscape-Right")) {
            type = HidType.TP_LANDSCAPE_RIGHT;
            semaphore = true;
        } else if (hidValue.equalsIgnoreCase("Portrait-Up")) {
            type = HidType.TP_PORTRAIT_UP;
            semaphore = true;
        } else if (hidValue.equalsIgnoreCase("Portrait-Down")) {
            type = HidType.TP_PORTRAIT_DOWN;
            semaphore = true;
        }

        if (semaphore) {
            VenueContext.getInstance().tpOrientationChanged(type);
        }

        return type;
    }

    /**
     * Outside LRU mode, with a seat set and present in both the device and seat instance maps,
     * drops entries whose "deviceIP" equals this device's IP and publishes the list to the seat's
     * seat info instance. The in-memory list is edited in place.
     */
    private void removeDeviceFromOldSeat() {
        if (!"".equals(mLocalizedSeatInstance) && !isRunningInLRU) {
            Timber.d("Removing Device from seat %s : Current Seat Localized Device Map: %s", mLocalizedSeatInstance, mSeatLocalizedDeviceMap.toString());
            Timber.d("Removing Device from seat %s : Current Seat Instance Map: %s", mLocalizedSeatInstance, mSeatInstanceMap.toString());

                if (mSeatLocalizedDeviceMap.containsKey(mLocalizedSeatInstance) && mSeatInstanceMap.containsKey(mLocalizedSeatInstance)) {
                    List<JSONObject> deviceList = mSeatLocalizedDeviceMap.get(mLocalizedSeatInstance);
                    for (int index = 0; index < deviceList.size(); index++) {
                        try {
                            if (deviceList.get(index).get("deviceIP").equals(mSecureID)) {
                                deviceList.remove(index);
                            }
                        } catch (JSONException je) {
                            Timber.e(je, "removeDeviceFromOldSeat: JSONException ");
                        }
                    }
                    setDevStatus(SeatInfo.ID, mSeatInstanceMap.get(mLocalizedSeatInstance), SeatInfo.LOCALIZED_DEVICE, deviceList.toString(), mControlStatusCallback);
                }
        }
    }

    /**
     * Publishes only when this IP is not already in the seat's list, so repeated calls for the
     * same seat send nothing. The entry is appended to the in-memory list before publishing, and a
     * later seat info update replaces that list.
     */
    private void addLocalizedDeviceToState() {
        if (!"".equals(mLocalizedSeatInstance) && !isRunningInLRU) {
            Timber.d("Adding Device to seat %s : Current Seat Localized Device Map: %s", mLocalizedSeatInstance, mSeatLocalizedDeviceMap.toString());
            Timber.d("Adding Device to seat %s : Current Seat Instance Map: %s", mLocalizedSeatInstance, mSeatInstanceMap.toString());

                if (mSeatLocalizedDeviceMap.containsKey(mLocalizedSeatInstance) && mSeatInstanceMap.containsKey(mLocalizedSeatInstance)) {
                    List<JSONObject> deviceList = mSeatLocalizedDeviceMap.get(mLocalizedSeatInstance);
                    boolean isPresentInList = false;
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("deviceIP", mSecureID);
                        obj.put("deviceName", mDeviceName);
                    } catch (JSONException je) {
                        Timber.e(je, "setLocalizedSeatInstance: JSONException");
                    }

                    if (deviceList.size() != 0) {
                        for (int index = 0; index < deviceList.size(); index++) {
                            try {
                                if (deviceList.get(index).get("deviceIP").equals(mSecureID)) {
                                    isPresentInList = true;
                                    break;
                                }
                            } catch (JSONException je) {
                                Timber.e(je, "mSeatLocalizedDeviceList: JSONException");
                            }
                        }
                    }

                    if (!isPresentInList) {
                        deviceList.add(obj);
                        setDevStatus(SeatInfo.ID, mSeatInstanceMap.get(mLocalizedSeatInstance), SeatInfo.LOCALIZED_DEVICE, deviceList.toString(), mControlStatusCallback);
                    }
                }
        }
    }

    /**
     * The same seat only re-adds this device, and with forceNotification it also closes the
     * screen, re-shows the notification and calls showGcb. A new seat leaves the old seat's device
     * list, switches, stores the location, joins the new list, and notifies if ready.
     */
    public void setLocalizedSeatInstance(String seatInstance, boolean forceNotification) {
        Timber.i("%s - LocalizationManager Ready. Seat changed from %s to %s; forceNotification: %s", VenueAppLibrary.getEventTag(), mLocalizedSeatInstance, seatInstance, forceNotification);

        // At debug level or lower, logs the caller stack for each seat change.
        if (VenueAppLibrary.getInstance().getLogLevel() <= Log.DEBUG) {
            StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
            for (StackTraceElement stackTraceElement : stackTraceElements) {
                Timber.d(" setLocalizedSeatInstance " + stackTraceElement);
            }
        }

        if (seatInstance.equals(mLocalizedSeatInstance)) {
            addLocalizedDeviceToState();
            if (forceNotification) {
                closeLocalizationScreen();
                processLocalizationNotificationText(forceNotification);
                VenueContext.getInstance().showGcb();
            }
            return;
        }

        // Must run before the field changes, since it works on the seat currently held.
        removeDeviceFromOldSeat();

        mLocalizedSeatInstance = seatInstance;

        // Compared before the DB is written below. Stored "SEAT.3" with new "SEAT.5" gives true;
        // the same seat after a restart gives false, so no notification is shown.
        if(mDbManager.getLocation() == null || !mDbManager.getLocation().equalsIgnoreCase(seatInstance)){
            hasLocationChanged = true;
        }else{
            hasLocationChanged = false;
        }
        if (isRunningInLRU) {
            mDbManager.setLocation(mLocalizedSeatInstance);
        }

        addLocalizedDeviceToState();

        // Outside LRU mode "" is not written, which keeps the previous stored location.
        if (!"".equals(mLocalizedSeatInstance) && !isRunningInLRU) {
            mDbManager.setLocation(mLocalizedSeatInstance);
        }

        if (isServiceReady()) {
            notifyLocationContextListeners();
        }

        setManualSeatSelection(false);
    }


    // Picks up a seat location stored in the file DB that differs from the current one
    public void checkOnLocalizedSeatInstance(){
        String currentSeat = FileDBManager.getInstance().getLocation();
        if(!(mLocalizedSeatInstance.equalsIgnoreCase(currentSeat))){
            //update new seat Location
            mLocalizedSeatInstance = currentSeat;
            if (isServiceReady()) {
                notifyLocationContextListeners();
            }
        }
    }


    /**
     * Does nothing before readiness. It builds the scanner once with the current activity and
     * config, and passes the proximity map again on every start.
     */
    private void startLocalization() {
        if (!isServiceReady()) {
            return;
        }
        if (mLocalization == null) {
            mLocalization = new BleLocalization(mActivity, new BluetoothLEScanner(), localizationConfig);
            Timber.d("BLE Localization instance created. Current SYS_SIB_BLUETOOTH_INFO: %s", mSIBBluetoothInfoMap.toString());
        }

        mLocalization.setSeatProximityTriggerMap(seatProximityMap);
        mLocalization.start();
        Timber.d("BleLocalization Started. Current SYS_SIB_BLUETOOTH_INFO: %s ", mSIBBluetoothInfoMap.toString());

    }

    public void stopLocalization() {
        if (mLocalization != null) {
            mLocalization.stop();
            Timber.d("BleLocalization Stopped");
        }
    }

    public boolean isLocalizationActive() {
        return mLocalization != null;
    }

    /**
     * Requires readiness, and does nothing until initializeReLocalization has created the
     * instance.
     */
    public void startReLocalization() {
        if(!isServiceReady()){
            return;
        }
        if (mReLocalization != null) {
            mReLocalization.start();
            Timber.d("ReLocalization Started. Current SYS_SIB_BLUETOOTH_INFO:  %s ", mSIBBluetoothInfoMap.toString());
        }
    }

    public void stopReLocalization() {
        if (mReLocalization != null) {
            mReLocalization.stop();
        }
        Timber.d("ReLocalization Stopped");
    }

    public Lopa getSeatLopa() {
        return seatLopa;
    }

    public void setSeatLopa(Lopa seatLopa) {
        this.seatLopa = seatLopa;
    }

    public Lopa getZoneLopa() {
        return zoneLopa;
    }

    public void setZoneLopa(Lopa zoneLopa) {
        this.zoneLopa = zoneLopa;
    }

    public Lopa getGTSLopa() {
        return GTSLopa;
    }

    public void setGTSLopa(Lopa GTSLopa) {
        this.GTSLopa = GTSLopa;
    }

    public String getSeatLopaJson() {
        return seatLopaJson;
    }

    public void setSeatLopaJson(String seatLopaJson) {
        this.seatLopaJson = seatLopaJson;
    }

    public String getZoneLopaJson() {
        return zoneLopaJson;
    }

    public void setZoneLopaJson(String zoneLopaJson) {
        this.zoneLopaJson = zoneLopaJson;
    }

    public String getGTSLopaJson() {
        return GTSLopaJson;
    }

    public void setGTSLopaJson(String GTSLopaJson) {
        this.GTSLopaJson = GTSLopaJson;
    }

    /**
     * Each call builds a separate messenger with the given id; it is not stored as the main
     * messenger.
     */
    public SeatSelectionMessenger getNewMessenger(String messengerId) {
        return new SeatSelectionMessenger(this, 0L, messengerId);
    }

    /**
     * Must run before onGuiReady, sendBluetoothStatusToJS or setToImmersiveMode, since they use
     * the stored activity. Calling it again replaces the web view and messenger.
     */
    public void addViews(Activity context) {
        mActivity = context;
        mMainMessenger = new SeatSelectionMessenger(this, VenueClient.LOCALIZATION);

        mMainWebView = new HybridWebView(context);
        mMainWebView.setId(View.generateViewId());
        mMainWebView.setupBridge(VenueClient.LOCALIZATION, mMainMessenger);
        mMainWebView.addListener(this);
        mMainWebView.loadLaunchUrl();
    }

    public HybridWebView getMainWebView() {
        return mMainWebView;
    }

    public BaseMessenger getMainMessenger() { return mMainMessenger;}

    @Override
    public void onWebViewUrlLoaded(WebView webView, String clientID, String url) {
        Timber.d("%s: onWebViewUrlLoaded for %s ", clientID, url);
    }

    /**
     * Sends the enter transition when the view becomes visible and the exit transition for any
     * other visibility.
     */
    @Override
    public void onWebViewVisibilityChanged(WebView webView, String clientID, int visibility) {
        if (mMainWebView != null) {
            if (visibility == View.VISIBLE) {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
            } else {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_EXIT, "");
            }
        }
    }


    /**
     * A blank value gives an empty list. A parse error keeps the objects read before it, and a
     * value that is not a JSON array gives an empty list.
     */
    private List<JSONObject> getListFromJSON(String data) {
        List<JSONObject> mList = new ArrayList<>();
        if (StringTool.isBlank(data)) {
            return mList;
        }
        try {
            JSONArray arr = new JSONArray(data);
            for (int i = 0; i < arr.length(); i++) {
                mList.add(arr.getJSONObject(i));
            }
        } catch (Exception e) {
            Timber.e(e, "getListFromJSON");
        }

        return mList;
    }


    /**
     * Reverse lookup from instance to seat key by scanning the map. The first match wins, and ""
     * is returned for no match or a concurrent modification.
     */
    private String getSeatIdFromInstance(String seatInst) {
        try {
            for (String seatId : mSeatInstanceMap.keySet()) {
                if (seatInst.equals(mSeatInstanceMap.get(seatId))) {
                    return seatId;
                }
            }
        } catch (ConcurrentModificationException ex) {
            Timber.e("Concurrent access of mSeatInstanceMap error: %s",ex.getMessage());
        }
        return "";
    }

    /**
     * Same reverse lookup over the role instance map, without the concurrent modification guard.
     */
    private String getRoleSeatIdFromInstance(String seatInst) {
        for (String seatId : mRoleInstanceMap.keySet()) {
            if (seatInst.equals(mRoleInstanceMap.get(seatId))) {
                return seatId;
            }
        }
        return "";
    }

    /**
     * Clears both maps and rebuilds them from the panel views. The last dot segment of a view id
     * supplies the digits, so "X.Seat12A" gives key "SEAT.12". A digit-free seat info segment
     * containing "system" is keyed by the GTS context name; other digit-free views are skipped.
     */
    private void generateInstanceMap(List<GuiPlan.RCGuiPlan.Screen.Panel.View> views) {
        mSeatInstanceMap.clear();
        mRoleInstanceMap.clear();
        for (GuiPlan.RCGuiPlan.Screen.Panel.View view : views) {
            if (view.getDeviceName().equals("VN_SEAT_INFO")) {    //Getting SeatInfo instance
                String[] splitId = view.getId().split("\\.");
                if (splitId.length == 0) {
                    continue;
                }
                String seatId = splitId[splitId.length - 1];
                String seatNumber = extractInt(seatId);
                if ("".equals(seatNumber)) {
                    if (seatId.toLowerCase().contains("system")) {
                        mSeatInstanceMap.put(getGtsContextName(), view.getInstance());
                        // Data map that holds the seat descriptions
                        for (GuiPlan.RCGuiPlan.Screen.Panel.View.Control control : view.getControl()) {
                            // The system seat view's control "11" supplies the data map id that
                            // onDataMapReceived copies.
                            if (control.getId() != null && control.getId().equalsIgnoreCase("11")) {
                                mSeatDescDataMapId = control.getDataMapRef();
                                break;
                            }
                        }
                    }
                    continue;
                }
                String seatKey = "SEAT." + seatNumber;
                mSeatInstanceMap.put(seatKey, view.getInstance());
            } else if (view.getDeviceName().equals("VN_ROLESEATMANAGEMENT")) {    //Getting Role instance
                String[] splitId = view.getId().split("\\.");
                if (splitId.length == 0) {
                    continue;
                }
                String seatId = splitId[splitId.length - 1];
                String seatNumber = extractInt(seatId);
                if ("".equals(seatNumber)) {
                    continue;
                }
                String seatKey = "SEAT." + seatNumber;
                mRoleInstanceMap.put(seatKey, view.getInstance());
            }
        }
    }

    /**
     * Keeps every digit in order and drops the rest, so "A1B2" gives "12" and "Row" gives "".
     */
    private String extractInt(String str) {
        StringBuilder num = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isDigit(c)) {
                num.append(c);
            }
        }
        return num.toString();
    }


    /**
     * Switches to the UI thread, sends the Bluetooth state first, then shows the view and starts
     * localization.
     */
    @Override
    public void onGuiReady(WebView webView, String clientID) {
        Timber.d("%s: onGuiReady", clientID);
        final WebView view = webView;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                sendBluetoothStatusToJS();
                view.setVisibility(View.VISIBLE);
                startLocalization();
            }
        });
    }

    /**
     * Does nothing without an activity, or once the localization screen is not active. It sends
     * both the system Bluetooth state and the availability flag to "showScanDevice".
     */
    public void sendBluetoothStatusToJS(){
        if(mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentlyLocalizing) return;
                    SeatSelectionMessenger mainMessenger = (SeatSelectionMessenger) getMainMessenger();
                    boolean isSystemBluetoothEnabled = VenueBluetoothManager.getInstance().getSystemBluetoothStatus();
                    boolean hasBluetoothEnableRequest = VenueBluetoothManager.getInstance().isBluetoothAvailable();
                    if (mainMessenger != null) {
                        mainMessenger.sendToJs("showScanDevice", isSystemBluetoothEnabled, hasBluetoothEnableRequest);
                    }
                }
            });
        }
    }

    /**
     * Checked on the UI thread, so a screen closed in the meantime is left alone.
     */
    public void closeLocalizationScreen(){
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentlyLocalizing) {
                        ((SeatSelectionMessenger)getMainMessenger()).closeLocalizationScreen(null);
                    }
                }
            });
        }
    }

    /**
     * Both localization and re-localization are re-evaluated only when system Bluetooth is on and
     * available; otherwise both are stopped.
     */
    public void updateLocalizationAndRelocalizationStatus(){
        boolean isBluetoothEnabled = VenueBluetoothManager.getInstance().getSystemBluetoothStatus();
        boolean hasBluetoothRequest = VenueBluetoothManager.getInstance().isBluetoothAvailable();
        if(isBluetoothEnabled && hasBluetoothRequest){
            updateLocalizationStatus();
            updateReLocalizationStatus();
        }else{
            stopReLocalization();
            stopLocalization();

        }

    }

    public void updateLocalizationStatus() {
        // Starts scanning only while the screen is active and no manual selection is in progress.
        if (!isManualSeatSelection && isCurrentlyLocalizing) {
                startLocalization();
        }
    }
    
    /**
     * Does nothing before readiness, and stops when the setting is off. LRU mode or no seat leaves
     * the current state. A crew (GTS) seat, a "CREW" client role or an open localization screen
     * stops it, and any other case starts it.
     */
    public void updateReLocalizationStatus() {
        if (!isServiceReady()) {
            return;
        }
        if (!mIsPEDReLocalizationEnabled) {
            stopReLocalization();
            return;
        }

        String role = "";
        if (getClientInfo().getRole() != null) {
            role = getClientInfo().getRole();
        }

        if (isRunningInLRU || !isAlreadyLocalized()) {
            // Not ready to relocalize
        } else if (isLocalizedToGTS() || role.equalsIgnoreCase("CREW") || isCurrentlyLocalizing) {
            stopReLocalization();
        } else {
            startReLocalization();
        }
    }

    /**
     * Builds the instance once, with the re-localization minimum RSSI at that moment. The int is
     * copied, so later updates to that value do not reach this instance.
     */
    public void initializeReLocalization(){
        if(mReLocalization == null) {
            mReLocalization = new AutoReLocalization(this.mActivity, new BluetoothLEScanner(), localizationConfig, DEFAULT_RELOCALIZATION_MINIMUM_RSSI);
            Timber.d("AutoRelocalization instance created. Current SYS_SIB_BLUETOOTH_INFO: %s ", mSIBBluetoothInfoMap.toString());
        }
    }

    /**
     * Reacts only to EnablePEDReLocalizeMonitoring. "enable" in any case turns it on, and the
     * status is re-evaluated only while the app is in the foreground.
     */
    @Override
    public void onSettingsChanged(final String key, String value) {

        if (!Completion.EnablePEDReLocalizeMonitoring.equals(key)) {
            return;
        }
        mIsPEDReLocalizationEnabled = "ENABLE".equals(value.toUpperCase());
        if (VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()) {
            updateReLocalizationStatus();
        }
    }

    /**
     * Holder serialized by Gson in getLopaJson. Its field names become the JSON keys seatLopa,
     * zoneLopa and gtsLopa.
     */
    private class LopaJson {
        Lopa seatLopa;
        Lopa zoneLopa;
        Lopa gtsLopa;
    }

    public String getLopaJson() {
        LopaJson lopaJson = new LopaJson();
        lopaJson.seatLopa = seatLopa;
        lopaJson.zoneLopa = zoneLopa;
        lopaJson.gtsLopa = GTSLopa;
        Gson gson = getGson();
        return gson.toJson(lopaJson);
    }

    /**
     * Android R and later hide both bars through WindowInsetsController, shown temporarily by
     * swipe. Older versions use the sticky immersive flags.
     */
    public void setToImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Adjust layout so that view is below system UI
            mActivity.getWindow().setDecorFitsSystemWindows(false);
            WindowInsetsController controller = mActivity.getWindow().getInsetsController();
            if (controller != null) {
                // Hide both the status bar and the navigation bar
                controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                // Configure the behavior of the hidden system bars
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            mActivity.getWindow().getDecorView().setSystemUiVisibility(
                    // Do not let system change the layout
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            // Hide navigation bar
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            // Hide status bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Keep the bars hidden in sticky immersive mode
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    public void setSelectedSeatInstance(String userSelectedSeatInstance) {
        mUserSelectedSeatInstance = userSelectedSeatInstance;
    }

    public String getSelectedSeatInstance() {
        return mUserSelectedSeatInstance;
    }

    /**
     * Returns the live data map used for settings lookups and notification text.
     */
    public Map<String, String> getRcDataMap() {
        return mdataReferenceHashMap;
    }

    // Shows the localization notification for the current seat
    public void processLocalizationNotificationText(boolean forceNotification) {

        // Needs the seat LOPA and the client's location, role and seating group to be non-null. A
        // crew (GTS) seat uses the zone "Galley" with empty side and crew rest, and any other seat
        // needs a zone from the seat LOPA.
        Lopa seatLopa = getSeatLopa();
        ClientInfo clientInfo = this.mClientInfo;
        if (seatLopa == null || clientInfo.getLocation() == null || clientInfo.getRole() == null || clientInfo.getCabinSeatingGroup() == null) {
            return;
        }

        String zoneName = null;
        if (isLocalizedToGTS()) {
            zoneName = "Galley";
        } else {
            zoneName = getSeatLopa().getZone(clientInfo.getLocation());
        }


        if (zoneName == null) {
            Timber.i("Localization Notification not sent as Zone was not found for seat : %s", mClientInfo.getLocation());
            return;
        }

        if (isLocalizedToGTS()) {
            AppNotificationManager.getInstance().showLocalizationNotification(zoneName , "" ,"",forceNotification);
            return;
        }

        // The key is the location plus "_" plus the seating group, the role when the group is "",
        // or "Divan" when the group contains DIVAN. For example "SEAT.14" with group "Business"
        // gives "SEAT.14_Business".
        String userRole = mClientInfo.getCabinSeatingGroup().equalsIgnoreCase("") ? mClientInfo.getRole() : mClientInfo.getCabinSeatingGroup();
        if (mClientInfo.getCabinSeatingGroup().toUpperCase().contains("DIVAN")) {
            userRole = "Divan";
        }
        userRole = mClientInfo.getLocation() + "_" + userRole;

        String crewRest = mdataReferenceHashMap.get(userRole);
        String crewRestSide = "";

        if (crewRest != null && crewRest.toUpperCase().contains("CREWREST")) {
            crewRestSide = Completion.getInstance().getParameter(Completion.CrewRestGroup);
        } else {
            // Expects a location of the form "SEAT.<number>". An even number gives "RH" and an odd
            // one "LH", so "SEAT.14" gives "RH".
            crewRestSide = (Integer.parseInt(mClientInfo.getLocation().replace("SEAT.", "")) % 2) == 0 ? "RH" : "LH";
        }

        AppNotificationManager.getInstance().showLocalizationNotification(zoneName, crewRestSide, crewRest,forceNotification);
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
    }


    @Override
    public void onConnectionFailed() {
    }


    private void showToast(String msg) {
    }

    /**
     * Receives seat, role, seat group and HID type together on every context change and when the
     * service becomes ready.
     */
    public interface LocationContextListener {
        void onLocationContextChanged(String seatInstance, String role, String seatGroup, HidType hidType);
    }

    /**
     * Receives all five scan parameters whenever any one of them changes.
     */
    public interface RssiChangeListener {
        void onRssiChange(int minimumRssi, int rssiThreshold, int relocalizationMinimumRssi, long scanInterval, int scanSample);
    }
}
