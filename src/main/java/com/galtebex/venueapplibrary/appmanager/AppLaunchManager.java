/*
 * Lists and launches installed apps, and reacts to device updates by starting cabin apps or
 * passing media status on to media controller listeners. When a connection comes up or the client
 * context changes, two configuration requests run: a notification plan picks the preset and
 * moving-map views to subscribe to, and a destination list picks the monitor instances to watch.
 * Control-status updates for those subscriptions then arrive in statusUpdate, which caches
 * moving-map extras, counts preset replies before launching anything, and turns now-playing values
 * into receiver status. launchApp is the single path that builds and starts intents, including for
 * requests made by makeLaunchRequestFromSourceKey.
 */
package com.galtebex.venueapplibrary.appmanager;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.galtebex.venueapplibrary.common.guiplan.GuiPlan;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.device.Airshow;
import com.galtebex.venueapplibrary.core.device.CabinPreset;
import com.galtebex.venueapplibrary.core.device.Hdmi;
import com.galtebex.venueapplibrary.core.device.MonitorSettings;
import com.galtebex.venueapplibrary.core.device.NowPlayingApp;
import com.galtebex.venueapplibrary.core.device.Stage;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.NetworkStatus;
import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;
import com.galtebex.venueapplibrary.share.media.message.LaunchAppRequest;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverStatus;
import com.galtebex.venueapplibrary.venuehome.VenueHomeManager;

import java.net.HttpURLConnection;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import timber.log.Timber;

/**
 * LRU aware (since SRC component)
 * LAUNCHES APPS ON THE ANDROID MACHINE
 */
public class AppLaunchManager extends AbstractCmClient implements ControlStatusCallback {

    public static final int MAX_RETRY = 10;
    /**
     * Value is in milliseconds; the trailing comment gives the same amount in seconds.
     */
    public static final int STATUS_CHECK_TIMEOUT_MS = 2000; // 2 seconds
    public static final String ACT_NAME_FULLSCREEN_IMAGE = "FullscreenImageActivity";
    /**
     * Format string taking a host and then a port, producing a secure websocket address ending in
     * /launchdata.
     */
    public final static String LAUNCH_DATA_WS_FORMAT = "wss://%s:%s/launchdata";
    /**
     * Relative REST path ending in "context=", so the caller appends the current client context to
     * complete the query.
     */
    private static final String MONITOR_SPEAKER_SETTINGS_URL = "/api/RcGuiPlans/getDestinationList?context=";
    /**
     * Relative REST path for the notification plan; like the destination path, it expects the
     * context value appended directly.
     */
    private static final String NOTIFICATION_DATAMAP_URL = "/api/RcGuiPlans/getNotificationGuiPlan?context=";
    private static final boolean DEBUG_LRU = false;

    /**
     * comparator used to sort list of apps by their appname
     */
    private final static Comparator<AppInfo> ALPHA_COMPARATOR = new Comparator<AppInfo>() {
        // Collator.getInstance() uses the default locale, so names compare by locale rules rather
        // than by raw character codes.
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppInfo object1, AppInfo object2) {
            return sCollator.compare(object1.getAppname(), object2.getAppname());
        }
    };
    /**
     * SKIP SYSTEM APPS IN THE LIST
     */
    private final static boolean SKIP_SYS_APPS = true;
    /**
     * SKIP VENUENEXT AND OTHER SYSTEM APPS
     */
    private final static boolean SKIP_VENUE_APPS = true;


    /**
     * SKIP THIRD PARTY (NON-ROCKWELL, NON-BOC) APPS
     */
    private final static boolean SKIP_NON_VENUE_APPS = true;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppLaunchManager mInstance;
    /**
     * Notification views whose device id is in deviceIdToProcess; each one is subscribed while it
     * sits in this list, so the list must be unsubscribed before it is cleared.
     */
    private ArrayList<GuiPlan.RCGuiPlan.Screen.Panel.View> mNotificationViews = new ArrayList<>();
    /**
     * Monitor instance ids taken from the destination list; each one has a now-playing
     * subscription while listed.
     */
    private ArrayList<String> mMonitorInstances = new ArrayList<>();
    /**
     * Count of preset LAUNCH_AIRSHOW replies since the last register or unregister; compared with
     * presetCount to hold back launches.
     */
    private int presetDataReceivedCount = 0;
    /**
     * Number of notification views with the preset device id, counted in registerDevice.
     */
    private int presetCount = 0;
    /**
     * Defaults used until client info arrives; launchStageApp, launchFlightInfo and launchAirshow
     * decide from these two fields.
     */
    private LruType mLruType = LruType.DEU;
    private HidType mHidType = HidType.LAM_4K;

    /**
     * Moving-map extras cached from Airshow status updates and copied into moving-map launch
     * intents; both stay empty until the first update arrives.
     */
    private String logoPath = "";
    private String tickerPosition = "";

    /**
     * Context the last configuration requests used; onConnectionClientInfoChange skips a
     * re-request when the context is unchanged.
     */
    private String currentContext = "";

    /**
     * Whitelist of device ids: only notification views with one of these ids get kept and
     * subscribed.
     */
    private HashSet<String> deviceIdToProcess = new HashSet<>();

    private AppLaunchManager() {
        // Passes a fixed client number and the class's simple name to the connection-manager base
        // class.
        super(123, AppLaunchManager.class.getSimpleName());
        deviceIdToProcess.add(CabinPreset.ID);
        deviceIdToProcess.add(Airshow.ID);

    }

    public static AppLaunchManager getInstance() {
        if (mInstance == null) {
            // registerAsCmClient runs once, only for the instance that is newly created, so later
            // calls reuse the same registration.
            mInstance = new AppLaunchManager();

            mInstance.registerAsCmClient();
        }
        return mInstance;
    }

    private ArrayList<AppInfo> getPackages() {
        // With both flags true, system packages are dropped and only packages passing
        // isVenueNextApp are kept.
        ArrayList<AppInfo> apps = getInstalledApps(SKIP_SYS_APPS, SKIP_VENUE_APPS);
        int length = apps.size();
        for (int i = 0; i < length; i++) {
            AppInfo appinfo = apps.get(i);
            // Writes each entry to the log before the list is returned.
            appinfo.prettyPrint();
        }
        return apps;
    }

    public ArrayList<AppInfo> getInstalledApps() {

        // hides the VenueNext apps
        return getInstalledApps(false, false, true);
    }


    /**
     * only show venuenext /Rockwell apps
     */
    public ArrayList<AppInfo> getVenueNextRockwellApps() {
        return getInstalledApps(true, true);
    }

    /**
     * just get rockwell apps
     */
    public ArrayList<AppInfo> getRockwellApps() {
        return getInstalledApps(true, false);
    }

    /**
     * Filters run in order: system check, keep-only-own-prefix check, optional exclude-own-prefix
     * check, then launchability. Only the first varargs element is read and leaving it out
     * disables that exclusion. Passing true for both the second and the first varargs value
     * returns an empty list, because every package that survives the keep-only step is then
     * excluded.
     */
    public ArrayList<AppInfo> getInstalledApps(boolean skipSystemPackages, boolean skipNonRockwellApps, boolean... skipVenuenextApps) {
        PackageManager pm = VenueAppLibrary.getApp().getPackageManager();

        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // A null result is replaced by an empty list, so the method then returns an empty list
        // rather than failing.
        if (packages == null) {
            packages = new ArrayList<>();
        }
        ArrayList<AppInfo> appList = new ArrayList<>(packages.size());
        for (int i = 0; i < packages.size(); i++) {
            ApplicationInfo packageInfo = packages.get(i);

            // no system apps, by choice
            if (skipSystemPackages) {
                if (isSystemPackage(packageInfo)) {
                    continue;
                }
            }

            // no venue/third party apps by choice
            if (skipNonRockwellApps) {
                if (!isVenueNextApp(packageInfo)) {
                    continue;
                }
            }

            if (skipVenuenextApps.length>0) {
                if (skipVenuenextApps[0]) {
                    if (isVenueNextApp(packageInfo)) {
                        continue;
                    }
                }
            }

            // can't launch apps you can't launch
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) == null) {
                continue;
            }

            AppInfo info = new AppInfo();
            String appName = packageInfo.loadLabel(pm).toString();
            Drawable icon = packageInfo.loadIcon(pm);

            info.setAppName(appName);
            info.setAppId(packageInfo.packageName);
            info.setIcon(icon);
            // The flag is recomputed here because system packages stay in the list when
            // skipSystemPackages is false.
            info.setSystemPacakageFlag(isSystemPackage(packageInfo));

            appList.add(info);
        }
        // Sorting happens once after filtering, using the collator-based comparator on the loaded
        // labels.
        Collections.sort(appList, ALPHA_COMPARATOR);
        return appList;
    }

    public boolean isCMSInstalled() {
        // True only when the fixed cabin-app package is installed and has a launcher entry.
        return canLaunch("com.dassault.falconcabin");
    }


    /**
     * whether the package is a system app
     *
     * @param packageInfo
     * @return
     */
    private boolean isSystemPackage(ApplicationInfo packageInfo) {
        // Tests the FLAG_SYSTEM bit in the application flags; updated system apps still carry this
        // bit.
        return ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * whether the package is a Rockwell Collins app
     *
     * @param packageInfo
     * @return
     */
    private boolean isVenueNextApp(ApplicationInfo packageInfo) {
        // Plain case-sensitive prefix test on the package name, so any package whose name begins
        // with this text counts as a match.
        return packageInfo.packageName.startsWith("com.galtebex");
    }

    /**
     * @param packageName
     * @return
     */
    public boolean canLaunch(String packageName) {
        PackageManager pm = VenueAppLibrary.getApp().getPackageManager();
        // getLaunchIntentForPackage returns null for packages that are missing or have no launcher
        // activity, which covers both cases here.
        return pm.getLaunchIntentForPackage(packageName) != null;
    }

    public Intent launchApp(String from, LaunchAppRequest appRequest) {

        String airshowMediaType = "";

        Intent launchIntent = null;
        if (appRequest == null) {
            return null;
        }

        String packageName = appRequest.getAppId();
        // A request without an app id targets this app's own package, so an empty request opens
        // this app's launcher activity.
        if (packageName == null) {
            packageName = VenueAppLibrary.getApp().getPackageName();
        }

        // No activity name means the package's default launcher intent; otherwise an explicit
        // component is built without checking that it exists.
        if (StringTool.isEmpty(appRequest.getActivityName())) {
            launchIntent = VenueAppLibrary.getApp().getPackageManager().getLaunchIntentForPackage(packageName); // null if not found
        } else {
            launchIntent = new Intent();
            // If the named activity does not exist, startActivity throws below, and the catch
            // turns that into a null return.
            launchIntent.setClassName(packageName, appRequest.getActivityName());
        }

        // Only reached when there is no activity name and the package has no launch intent; the
        // user is then sent to the store details page for that package id.
        if (launchIntent == null) {
            // not installed: open the market page of the app
            launchIntent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.setData(Uri.parse("market://details?id=" + packageName));
        } else {
            Timber.d("Switch to app: %s", appRequest);
            Timber.d("Switch to activity: %s", appRequest.getActivityName());
            if (appRequest.getParams() != null) {
                for (Map.Entry<String, String> entry : appRequest.getParams().entrySet()) {
                    Timber.i("Switch with Params: %s %s", entry.getKey(), entry.getValue());
                    // Every parameter becomes a string extra; a "media_type" key is also
                    // remembered so the moving-map extras can be added below.
                    launchIntent.putExtra(entry.getKey(), entry.getValue());


                    if (entry.getKey().equalsIgnoreCase("media_type")) {
                        airshowMediaType = entry.getValue();
                    }
                }
            }

            if (!StringTool.isEmpty(appRequest.getRequestId())) {
                launchIntent.putExtra("request_id", appRequest.getRequestId());
            }
            if (!StringTool.isEmpty(appRequest.getMediaId())) {
                launchIntent.putExtra("media_id", appRequest.getMediaId());
            }

            // The request's own media type is put after the parameters, so it overwrites any
            // "media_type" parameter. Example: params {media_type: moving-map text} with no
            // request media type still gets ticker_position and logo_path through the else branch.
            if (! StringTool.isEmpty(appRequest.getMediaType())) {
                launchIntent.putExtra("media_type", appRequest.getMediaType());
                if (appRequest.getMediaType().equalsIgnoreCase(MediaType.AIRSHOW.getText())) {
                    // These values come from the latest Airshow status update and are empty
                    // strings if none has arrived yet.
                    launchIntent.putExtra("ticker_position", tickerPosition);
                    launchIntent.putExtra("logo_path", logoPath);
                }
            } else if (airshowMediaType.equalsIgnoreCase(MediaType.AIRSHOW.getText())) {
                launchIntent.putExtra("ticker_position", tickerPosition);
                launchIntent.putExtra("logo_path", logoPath);
            }
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // SINGLE_TOP avoids stacking a second copy when the target activity is already on top
            // of its task.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (launchIntent.getExtras() != null) {
                Timber.d("AppLaunchManager:launchApp()- intent.getExtras(): %s", launchIntent.getExtras().toString());
            }
        }

        // Returns the intent that was started, or null when starting it throws; callers can tell
        // success from failure only through this value.
        try {
            VenueAppLibrary.getApp().startActivity(launchIntent);

            return launchIntent;
        } catch (Exception e) {
            Timber.e(e, "handleRequest: Error handling: %s", appRequest.toString());
            return null;
        }
    }

    /**
     * Returns true unless this app's package is found in front; with no usage data at all it also
     * returns true.
     */
    private boolean isAppIsInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager m = (UsageStatsManager) context.getSystemService("usagestats");
            long now = System.currentTimeMillis();
            //get the app statistics of the last 1000 seconds.
            List<UsageStats> stats = m.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 1000 * 1000, now);
            if (stats == null || stats.size() <= 0) {
                return isInBackground;
            }
            SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
            for (UsageStats usageStats : stats) {
                // Keyed by last-used time, so the last key is the most recently used package;
                // entries with equal times overwrite each other and only the later one stays.
                mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
            }
            if (mySortedMap != null && !mySortedMap.isEmpty()) {
                UsageStats lastValue = mySortedMap.get(mySortedMap.lastKey());
                String currentTopPackage = lastValue.getPackageName();
                if (currentTopPackage.equalsIgnoreCase(context.getPackageName())) {
                    return false;
                }
            }
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                List<ActivityManager.RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();
                for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                    if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        for (String activeProcess : appProcess.pkgList) {
                            if (activeProcess.equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } else {
                // Takes the single top task and compares its top activity's package with this
                // app's package.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                ComponentName componentInfo = taskInfo.get(0).topActivity;
                if (componentInfo.getPackageName().equals(context.getPackageName())) {
                    isInBackground = false;
                }
            }
        }
        return isInBackground;
    }

    /**
     * Maps a source key to a request: HDMI gives the cabin app's camera activity with media id
     * "1", moving map and stage give their app packages, and NONE or "" gives the cabin app's main
     * activity. Any other key leaves app id and activity null, which launchApp resolves to this
     * app's own launcher intent.
     */
    public LaunchAppRequest makeLaunchRequestFromSourceKey(String deviceInstance) {
        LaunchAppRequest appRequest;
        String mediaType = null;
        String activityName = null;
        String mediaId = null;
        String appId = null;

        if (Hdmi.isDeviceRelated(deviceInstance)) {
            mediaType = MediaType.HDMI.getText();
            mediaId = "1";
            appId = "com.dassault.falconcabin";
            activityName = "com.galtebex.falconcabin.avplayer.deucamera.CameraActivity";
        } else if (Airshow.isDeviceRelated(deviceInstance)) {
            mediaType = MediaType.AIRSHOW.getText();
            appId = "com.dassault.falconmap";
        } else if (Stage.isDeviceRelated(deviceInstance)) {
            mediaType = MediaType.MOVIE.getText();
            appId = "com.dassault.falconmedia";
        } else {
            // The NONE text match ignores case, so both upper- and lower-case forms of the NONE
            // text select the cabin app.
            if (MediaType.NONE.getText().equalsIgnoreCase(deviceInstance) || "".equals(deviceInstance)) {
                mediaType = MediaType.NONE.getText();
                appId = "com.dassault.falconcabin";
                activityName = "com.galtebex.falconcabin.activity.CmsActivity";
            }
        }
        appRequest = new LaunchAppRequest(appId, activityName);    // activityName specifies an activity within appId
        // Media type and id are set only when a branch assigned them, so unmatched keys produce a
        // request with neither.
        if (mediaType != null) {
            appRequest.setMediaType(mediaType);
        }
        if (mediaId != null) {
            appRequest.setMediaId(mediaId);
        }
        return appRequest;
    }

    private void registerDevice() {
        // Both counters restart so that replies from the new subscriptions are counted from zero.
        presetCount = 0;
        presetDataReceivedCount = 0;
        for (GuiPlan.RCGuiPlan.Screen.Panel.View view : mNotificationViews) {
            if (view.getDeviceId().equals(CabinPreset.ID)) {
                // presetCount becomes the number of preset views, for example 2 when two
                // LaunchControls views use the preset id.
                presetCount++;
            }

            // Subscribes with this object as callback, so replies come back through statusUpdate.
            subscribe(view.getDeviceId(), view.getInstance(), this);
        }
    }

    private void unRegisterDevices() {
        presetCount = 0;
        presetDataReceivedCount = 0;
        for (GuiPlan.RCGuiPlan.Screen.Panel.View view : mNotificationViews) {
            unsubscribe(view.getDeviceId(), view.getInstance(), this);
        }
    }

    /**
     * On connect, client types are refreshed and both configuration requests are sent with the
     * current context; currentContext itself is not updated here.
     */
    @Override
    public void onConnectionStatusChange(boolean status) {
        if (status) {
            mLruType = getClientInfo().getLruType();
            mHidType = getClientInfo().getHidType();
            requestConfig(NOTIFICATION_DATAMAP_URL + getContext(), mNotificationConnectionListener);
            requestConfig(MONITOR_SPEAKER_SETTINGS_URL + getContext(), monitorDetailsQueryCallBack);
        }
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        // The argument is ignored; types are read again from getClientInfo().
        mLruType = getClientInfo().getLruType();
        mHidType = getClientInfo().getHidType();
        // Same context means the subscriptions already match it, so the two requests are skipped.
        if (currentContext.equals(getContext())) {
            return;
        }

        currentContext = getContext();
        requestConfig(NOTIFICATION_DATAMAP_URL + currentContext, mNotificationConnectionListener);
        requestConfig(MONITOR_SPEAKER_SETTINGS_URL + currentContext, monitorDetailsQueryCallBack);
    }

    private void registerMonitorInstances() {
        for (String instance : mMonitorInstances) {
            // Each monitor instance gets a now-playing subscription handled in statusUpdate.
            subscribe(NowPlayingApp.ID, instance, this);
        }
    }

    private void unregisterMonitorInstances() {
        for (String instance : mMonitorInstances) {
            unsubscribe(NowPlayingApp.ID, instance, this);
        }
    }

    @Override
    public void error(ControlStatus message) {
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void statusUpdate(ControlStatus message) {
        // Only GET replies are acted on; any other command type is ignored entirely.
        if (message.getAppHdr() != null && (message.getAppHdr().getCmd() == CmdType.GET)) {
            if (message.getAppDataArray().size() > 0) {
                for (AppData data : message.getAppDataArray()) {
                    if (data.getDevId().equals(CabinPreset.ID)) {
                        // Example with presetCount 2: the first two LAUNCH_AIRSHOW replies raise
                        // the count to 1 and 2 and never launch, and the third launches when its
                        // value parses as true. Flight info and stage launches are allowed once
                        // the count reaches 2. With presetCount 0, every true value launches.
                        switch (data.getControlId()) {
                            case CabinPreset.LAUNCH_FLIGHT_INFO: {
                                if (presetCount <= presetDataReceivedCount) {
                                    // Boolean.parseBoolean gives true only for "true" in any case,
                                    // so null or other text never launches.
                                    if (Boolean.parseBoolean(data.getValue())) {
                                        launchFlightInfo();
                                    }
                                }
                                break;
                            }
                            case CabinPreset.LAUNCH_STAGE_APP: {
                                if (presetCount <= presetDataReceivedCount) {
                                    if (Boolean.parseBoolean(data.getValue())) {
                                        launchStageApp();
                                    }
                                }

                                break;
                            }
                            case CabinPreset.LAUNCH_AIRSHOW: {
                                // Only this control advances the received count, so flight info
                                // and stage stay held back until enough moving-map replies have
                                // come in.
                                presetDataReceivedCount++;
                                if (presetCount < presetDataReceivedCount) {
                                    if (Boolean.parseBoolean(data.getValue())) {
                                        launchAirshow();
                                    }
                                }
                                break;
                            }
                        }
                    } else if (data.getDevId().equals(Airshow.ID)) {
                        // Cached here and read later by launchApp when it builds moving-map
                        // intents.
                        if (data.getControlId().equals(Airshow.TICKER_POSITION)) {
                            tickerPosition = data.getValue();
                        } else if (data.getControlId().equals(Airshow.LOGO_PATH)) {
                            logoPath = data.getValue();
                        }
                    } else if (data.getDevId().equals(NowPlayingApp.ID)) {
                        /* not processed on DEU-LAM */
                        if (mClientInfo.getVenueDeviceType() != VenueDeviceType.DEU_LAM) {
                            if (data.getControlId().equals(NowPlayingApp.NOWPLAYING_ACTIVE_MEDIA_KEY)) {
                                processLaunchAppReqData(data);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * PARSE LAUNCH APP DATA - SEND TO MEDIA CONTROLLER LISTENERS
     *
     * @param data
     */
    private void processLaunchAppReqData(AppData data) {
        try {
            String val = data.getValue();
            // Example: device instance "3" gives a receiver id of MonitorSettings.ID followed by
            // ".3".
            String receiverId = MonitorSettings.ID + "." + data.getDevInst();
            MediaReceiverStatus mediaReceiverStatus = new MediaReceiverStatus();
            // An empty value means nothing is playing and maps to NONE with media id "none".
            if(val.equals("")){
                mediaReceiverStatus.setMediaType(MediaType.NONE);
                mediaReceiverStatus.setMediaId("none");
            }else{
                // Expects an object such as {"mediaType":"MOVIE","mediaId":"42"}; missing keys
                // throw JSONException, which is logged and nothing is sent.
                JSONObject jObj = new JSONObject(val);
                String mediaType = jObj.getString("mediaType");
                String mediaId = jObj.getString("mediaId");
                // valueOf needs the exact enum constant name; an unknown name throws
                // IllegalArgumentException, which this catch does not handle.
                mediaReceiverStatus.setMediaType(MediaType.valueOf(mediaType));
                mediaReceiverStatus.setMediaId(mediaId);
            }
            mediaReceiverStatus.setReceiverId(receiverId);
            sendMediaDataToStage(mediaReceiverStatus);
        } catch (JSONException e) {
            Timber.e(e, "parseMediaContentPlayingOnLAM: JSONException ");
        }
    }

    private void sendMediaDataToStage(MediaReceiverStatus mediaReceiverStatus) {
        // Listeners are called in turn on the calling thread, each with the same status object.
        for(IMediaControllerManager.MediaControllerListener listener : MediaControllerManager.getInstance().getMediaControllerListener()){
            listener.onMediaReceiverStatusChange(mediaReceiverStatus);
        }
    }

    private void launchStageApp() {
        // Only the DEU plus GTS combination starts the stage app, and it goes through the home
        // manager as a JSON request instead of launchApp.
        if (mLruType == LruType.DEU && mHidType == HidType.GTS) {
            LaunchAppRequest request = new LaunchAppRequest("com.dassault.falconmedia");
            VenueHomeManager.getInstance().appLauncher(mGson.toJson(request));
        }
    }

    private void launchFlightInfo() {
        if (mLruType == LruType.SIB) {
            // Flight info is shown as a web overlay, not as an app launch, and only on SIB units.
            VenueContext.getInstance().showOverlay(VenueClient.FLIGHT_INFO.getWebViewName());
        }
    }

    private void launchAirshow() {
        // DEU units without GTS start the moving-map app directly; DEU with GTS starts the stage
        // app instead for its own preset control.
        if (mLruType == LruType.DEU) {
            if (mHidType != HidType.GTS) {
                LaunchAppRequest request = new LaunchAppRequest("com.dassault.falconmap");
                launchApp(AppLaunchManager.class.getSimpleName(), request);
            }
        }
    }

    private ConnectionStatusListener mNotificationConnectionListener = new ConnectionStatusListener() {


        @Override
        public void onNetworkStatus(NetworkStatus notificationCodeData) {
            // Any status other than 200 only logs, leaving the current views and subscriptions as
            // they were.
            if (notificationCodeData.getNetworkResponseCode() != HttpURLConnection.HTTP_OK) {
                Timber.w("Notification Response Code : %d", notificationCodeData.getNetworkResponseCode());
            } else {
                // Old subscriptions are removed before the list is cleared, since
                // unRegisterDevices walks this same list.
                unRegisterDevices();
                mNotificationViews.clear();
                GuiPlan notificationGuiPlanList = mGson.fromJson(notificationCodeData.getServerResponseData(), GuiPlan.class);
                Timber.d("Get Notification Response : %s", notificationCodeData.getServerResponseData());
                if (notificationGuiPlanList.getRcGuiPlan() != null) {
                    if (notificationGuiPlanList.getRcGuiPlan().getNotification() != null) {
                        for (GuiPlan.RCGuiPlan.Screen screen : notificationGuiPlanList.getRcGuiPlan().getNotification()) {
                            // Only screens with id "LaunchControls" are searched; null panel or
                            // view lists are skipped.
                            if (screen.getId().equals("LaunchControls")) {
                                ArrayList<GuiPlan.RCGuiPlan.Screen.Panel> panels = screen.getPanel();
                                if (panels == null) {
                                    continue;
                                }
                                for (GuiPlan.RCGuiPlan.Screen.Panel panel : panels) {
                                    ArrayList<GuiPlan.RCGuiPlan.Screen.Panel.View> views = panel.getView();
                                    if (views == null) {
                                        continue;
                                    }
                                    for (GuiPlan.RCGuiPlan.Screen.Panel.View view : views) {
                                        // Views for other devices are dropped, so only preset and
                                        // moving-map views get subscribed.
                                        if (deviceIdToProcess.contains(view.getDeviceId())) {
                                            Timber.d("Adding view : %s", view.getLabel());
                                            mNotificationViews.add(view);
                                        }
                                    }
                                }
                            }
                        }
                        // Runs only when the notification list exists; with no plan or no
                        // notification section, the old views stay cleared and nothing is
                        // subscribed.
                        registerDevice();
                    }
                }
            }
        }

    };

    private ConnectionStatusListener monitorDetailsQueryCallBack = new ConnectionStatusListener() {

        /**
         * CALLBACK ON COMPLETION OF HTTP REQUEST
         */
        @Override
        public void onNetworkStatus(NetworkStatus networkStatus) {
            // Non-200 responses keep the previous monitor subscriptions unchanged.
            if (networkStatus.getNetworkResponseCode() != HttpURLConnection.HTTP_OK) {
                Timber.d("Response Code : %d", networkStatus.getNetworkResponseCode());
            } else {
                // Unsubscribes the old instances before clearing, since unregisterMonitorInstances
                // reads this list.
                unregisterMonitorInstances();
                mMonitorInstances.clear();
                try {
                    // The response must be a JSON object holding a "results" array; each entry
                    // needs zones, deviceName and devInst strings.
                    JSONObject topObj = (JSONObject) new JSONTokener(networkStatus.getServerResponseData()).nextValue();
                    JSONArray result = topObj.getJSONArray("results");

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject jsonObject = result.getJSONObject(i);

                        String zones = jsonObject.getString("zones");
                        String deviceName = jsonObject.getString("deviceName");
                        String instanceId = jsonObject.getString("devInst");

                        // Device name must match exactly, while the zone comparison ignores case,
                        // so monitors in a zone spelled "Galley" are also left out.
                        if (deviceName.equals("VN_MONITOR") && !zones.equalsIgnoreCase("GALLEY")) {
                            mMonitorInstances.add(instanceId);
                        }
                    }
                    // Reached only after the whole array parses; on JSONException, instances
                    // already collected stay in the list without being subscribed.
                    registerMonitorInstances();
                } catch (JSONException e) {
                    Timber.w(e, "configQueryCallBack : JSONException ");
                }
            }
        }
    };

    private void onPlayerStatusChange(String deuInstance, String stat) {
        Timber.d("onPlayerStatusChange: %s", stat);
        // Only the exact lowercase "available" triggers a launch; any other status just logs.
        if ("available".equals(stat)) {
            LaunchAppRequest appRequest = new LaunchAppRequest("com.dassault.falconcabin");

            HashMap<String, String> params = new HashMap<>();
            // The instance goes into the JSON without quotes; for instance "2" the page value ends
            // in {"blurayInstance":2}.
            params.put("page", "aux.bluRayExpandView##" + "{" + "\"blurayInstance\":" + deuInstance + "}");
            appRequest.setParams(params);

            launchApp(AppLaunchManager.class.getSimpleName(), appRequest);
        }
    }

    /**
     * Brings the current application to the front
     *
     * @param context Application context
     */
    public static void bringCurrentAppToForeground(Context context) {
        // Requires this app to have a launcher activity; otherwise the intent is null and setFlags
        // throws.
        Intent i = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setFlags replaces any flags the launch intent had; REORDER_TO_FRONT brings an existing
        // instance of the launcher activity forward instead of creating a new one.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(i);
    }
}
