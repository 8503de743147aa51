/*
 * Decides whether video and audio media sharing are currently offered, and hosts the media-share
 * web overlay. Three inputs lead to a destination-list refresh through queryForDestinationList: an
 * app-list status fills the installed-app list, the GUI-ready event fetches the SSM zone map, and
 * aft zone-plan setting changes update per-position SSM flags. The refresh either turns sharing
 * off for ineligible clients or fetches destinations, from which processDestinationList sets the
 * share flags. notifyMediaShareListener then reports only changes in the combined flag-and-GUI
 * state to listeners.
 */
package com.galtebex.venueapplibrary.share.media.controller;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.MediaShareListener;
import com.galtebex.venueapplibrary.common.MediaShareListenerForAudio;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.common.system.Completion;
import com.galtebex.venueapplibrary.common.system.SystemEvents;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.IHybridWebViewManager;
import com.galtebex.venueapplibrary.core.device.AppList;
import com.galtebex.venueapplibrary.core.device.Headset;
import com.galtebex.venueapplibrary.core.network.NetworkClient;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.filedb.Const;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.HybridWebView;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.DestinationService;
import com.galtebex.venueapplibrary.restapi.NetworkStatus;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverStatus;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Singleton connection-manager client for the MEDIA_SHARE client id; it also manages its own
 * hybrid web view and receives that view's events.
 */
public class MediaControllerManager extends AbstractCmClient implements IHybridWebViewManager,
        HybridWebView.HybridWebViewEventListener,
        IMediaControllerManager {

    /**
     * Set by initialize; hide returns early while it is null, and visibility changes are posted to
     * its UI thread.
     */
    private Activity mActivity;

    private MediaControllerMessenger mMainMessenger;

    private HybridWebView mMainWebView;

    /**
     * Requested through requestConfig once the GUI is ready; the reply is handled by
     * mSSMDeuMapReceived.
     */
    private static final String SSM_ZONE_DEU_MAP_URL = "/api/RcDataMap/SSMZoneDeuMap";
    /**
     * Position key to the monitor suffix it drives, rebuilt from each SSMZoneDeuMap reply;
     * isValidMonitor matches monitor ids against the values with endsWith.
     */
    private Map<String, String> mSSMMonitorsHashMap = new HashMap<>();
    /**
     * True when the zone-plan setting for a position equals "SSM" ignoring case; only the two aft
     * positions are ever put here.
     */
    private Map<String, Boolean> mZonePlanSSMStatus = new HashMap<>();

    //Put these string in Const?
    private ArrayList<String> ssmZones = new ArrayList<>();
    /**
     * Positions whose zone, the text after the first dot, may be added to ssmZones; starts with
     * the two aft positions and gains every key seen in the SSM map.
     */
    private ArrayList<String> possibleSSMPositions = new ArrayList<>(Arrays.asList(Const.MonitorPositions.LH_AFT.getValue(),
            Const.MonitorPositions.RH_AFT.getValue()
    ));

    /**
     * Reloaded from getServerInfo at the start of every destination query; getServerUrl returns an
     * empty string while it is null.
     */
    private ServerInfo mServerInfo = null;

    private boolean isVideoShareAllowed = false;

    private boolean isAudioShareAllowed = false;

    /**
     * Becomes true once any destination outcome has been computed; nothing in this class sets it
     * back to false.
     */
    private boolean isMediaShareInfoValid = false;

    /**
     * Set by onGuiReady; both share states are reported as unavailable until then.
     */
    private boolean isMediaShareGui = false;

    /**
     * Last combined video state sent to listeners; starting at true means the first notification
     * fires only when the combined state is false.
     */
    private boolean previousVideoShare = true;

    private boolean previousAudioShare = true;

    private final Gson mGson = new GsonBuilder().create();

    /**
     * Copy-on-write sets let listeners add or remove themselves while a notification loop is
     * iterating, and ignore duplicate registrations.
     */
    private final CopyOnWriteArraySet<MediaControllerListener> listeners =
            new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<DestinationInfoListener> destinationInfoListeners =
            new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<MediaShareListener> mediaShareListeners =
            new CopyOnWriteArraySet<>();

    private final CopyOnWriteArraySet<MediaShareListenerForAudio> mediaShareForAudioListeners =
            new CopyOnWriteArraySet<>();

    /**
     * When true, getServerUrl builds an https address on the port after the one passed in.
     */
    protected boolean mUseSecureServer = true;
    public boolean isDestinationInfoReady() {
        return mDestinationInfoReady;
    }
    /**
     * Set after the first successful destination reply and never cleared afterwards.
     */
    private boolean mDestinationInfoReady = false;

    public String getHeadsetInstance() {
        return mHeadsetInstance;
    }
    /**
     * devInst of the last destination entry whose devId equals Headset.ID; null until such an
     * entry arrives.
     */
    private String mHeadsetInstance = null;

    /**
     * Guards the share flags while processDestinationList raises them and while
     * notifyMediaShareListener compares and reports them.
     */
    private final Object lock = new Object();

    /**
     * Subscribed to both aft zone-plan settings by registerCompletion; one listener tells them
     * apart by setting id.
     */
    private Completion.SettingsChangedListener completionSettingsChanged = new
            Completion.SettingsChangedListener() {
                @Override
                public void onSettingsChanged(String settingId, String settingValue) {
                    boolean requestUpdatedDestinationList = false;
                    if (settingId != null && settingValue != null) {
                        if (settingId.equalsIgnoreCase(Completion.ZonePlanInfoAftLH)){
                            // Refresh when the position had no flag yet or its SSM state changed;
                            // stored false followed by "ssm" gives true != false and refreshes,
                            // while a repeated "SSM" does not.
                            if (mZonePlanSSMStatus.get(Const.MonitorPositions.LH_AFT.getValue()) == null || mZonePlanSSMStatus.get(Const.MonitorPositions.LH_AFT.getValue()) != settingValue.equalsIgnoreCase("SSM"))
                                requestUpdatedDestinationList = true;
                            mZonePlanSSMStatus.put(Const.MonitorPositions.LH_AFT.getValue(), settingValue.equalsIgnoreCase("SSM"));
                        } else if (settingId.equalsIgnoreCase(Completion.ZonePlanInfoAftRH)) {
                            if (mZonePlanSSMStatus.get(Const.MonitorPositions.RH_AFT.getValue()) == null || mZonePlanSSMStatus.get(Const.MonitorPositions.RH_AFT.getValue()) != settingValue.equalsIgnoreCase("SSM"))
                                requestUpdatedDestinationList = true;
                            mZonePlanSSMStatus.put(Const.MonitorPositions.RH_AFT.getValue(), settingValue.equalsIgnoreCase("SSM"));
                        }

                        // Each position now flagged SSM adds its zone to ssmZones once; this loop
                        // only adds, so a zone stays listed after its position leaves SSM mode.
                        for (String position : possibleSSMPositions) {
                            // Index 1 requires every position string to contain at least one dot.
                            String zone = position.split("\\.")[1];
                            if (mZonePlanSSMStatus.get(position) != null &&
                                    mZonePlanSSMStatus.get(position) &&
                                    !ssmZones.contains(zone)) {
                                ssmZones.add(zone);
                            }
                        }

                        if (requestUpdatedDestinationList) {
                            queryForDestinationList(new AsyncMethodCallback() {
                                @Override
                                public void onSuccess() {
                                        Timber.d("Succesfully refreshed destination list after Completion settings updates.");
                                }

                                @Override
                                public void onFailure(int errCode) {
                                    Timber.e("Failed to Query destination list after Completion settings updates.");
                                }
                            });
                        }
                    }
                }
            };

    /**
     * ******************* Network Callbacks
     */
    private ConnectionStatusListener mSSMDeuMapReceived = new ConnectionStatusListener() {
        @Override
        public void onNetworkStatus(NetworkStatus status) {
            // Any non-200 reply leaves the map untouched and skips the destination refresh.
            if (status.getNetworkResponseCode() != 200) {
                Timber.w("mSSMDeuMapReceived Response Code : %d", status.getNetworkResponseCode());
                return;
            }

            try {
                // Cleared before parsing, so a malformed body leaves the map empty or holding only
                // the items read before the failure.
                mSSMMonitorsHashMap.clear();
                // Expects a body shaped like {"item":[{"key":"...","value":"..."}]}.
                JSONArray jsonArray = new JSONObject(status.getServerResponseData()).getJSONArray("item");
                for (int i = 0; i < jsonArray.length(); i++) {
                    String key = jsonArray.getJSONObject(i).getString("key");
                    String value = jsonArray.getJSONObject(i).getString("value");
                    mSSMMonitorsHashMap.put(key, value);

                    // Keys also become possible positions so the settings listener can derive SSM
                    // zones from them.
                    if (!possibleSSMPositions.contains(key))
                        possibleSSMPositions.add(key);
                }
            } catch (JSONException e) {
                Timber.e(e, "mSSMDeuMapReceived onNetworkStatus: JSONException ");
            } finally {
                // In finally, so every 200 reply refreshes destinations, even one that failed to
                // parse.
                queryForDestinationList(new AsyncMethodCallback() {
                    @Override
                    public void onSuccess() {
                        Timber.d("Succesfully refreshed destination list after receiving SSMZoneDeuMap.");
                    }

                    @Override
                    public void onFailure(int errCode) {
                        Timber.e("Failed to Query destination list after receiving SSMZoneDeuMap.");
                    }
                });
            }
        }
    };

    /**
     * ControlManager Callbacks
     **/

    private ControlStatusCallback mControlStatusCallback = new ControlStatusCallback() {

        @Override
        public void statusUpdate(ControlStatus controlStatus) {
            // Only GET replies carrying at least one item get through; a status without a header
            // is processed as it stands.
            if ((controlStatus.getAppHdr() != null) &&
                    (controlStatus.getAppHdr().getCmd() != CmdType.GET || controlStatus.getAppDataArray().size() == 0)) {
                return;
            }
            VenueAppLibrary.getApp().getPackageName();
            for (AppData appData : controlStatus.getAppDataArray()) {

                String devId = appData.getDevId();
                String controlId = appData.getControlId();
                Timber.d("MediaControllerManager , devId: %s",devId);
                Timber.d("MediaControllerManager , controlId: %s",controlId);
                // Only the APP_LIST control of the AppList device rebuilds the installed-app list;
                // other items are skipped.
                if (devId.equals(AppList.ID)
                        && controlId.equals(AppList.APP_LIST)) {
                    // Cleared first, so an empty value leaves no installed apps and isAppInstalled
                    // reports false, which disables sharing on the next query.
                    mAppInfoList.clear();

                    try {
                        String apps = appData.getValue();
                        if (apps != null && !apps.equals(""))
                        {
                            // The value is a JSON object whose members each carry an app_id;
                            // member names are used only to reach each member.
                            JSONObject data = new JSONObject(apps);
                            JSONArray jsonArray = data.names();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject o;
                                o = data.getJSONObject(jsonArray.getString(i));

                                mAppInfoList.add(o.get("app_id").toString());
                            }
                        }

                        // Refreshes even for an empty list so share state follows the new app
                        // list; both outcomes are ignored.
                        queryForDestinationList(new AsyncMethodCallback() {
                            @Override
                            public void onSuccess() {
                                //Do Nothing
                            }

                            @Override
                            public void onFailure(int errCode) {
                                //Do Nothing
                            }
                        });

                    } catch (Exception e) {
                        Timber.e(e, "mAppInfoList, getAppInfoList JSONException: ");
                    }
                }
            }
        }

        @Override
        public void error(ControlStatus controlStatus) {
            Timber.e(" Error Response: %s", controlStatus.toString());
        }
    };

    private ArrayList<String> mAppInfoList = new ArrayList<>();

    //Main constructor
    private MediaControllerManager() {
        // Instantiate the singleton
        super(VenueClient.MEDIA_SHARE.getClientId(), VenueClient.MEDIA_SHARE.getClientName());
    }

    private static MediaControllerManager sShareManager = null;

    /**
     * First call creates the instance and registers it as a connection-manager client; later calls
     * return the same object.
     */
    public static MediaControllerManager getInstance() {
        if (sShareManager == null) {
            sShareManager = new MediaControllerManager();
            sShareManager.registerAsCmClient();
        }

        return sShareManager;
    }

    /**
     * ********************** interface method *************************
     */
    @Override
    public WebView initialize(Activity activity) {
        // Each call builds a new web view bound to the shared MEDIA_SHARE messenger, with this as
        // its event listener.
        mActivity = activity;

        mMainMessenger = MediaControllerMessenger.getInstance(VenueClient.MEDIA_SHARE);

        mMainWebView = new HybridWebView(activity);

        int viewId = View.generateViewId();
        mMainWebView.setId(viewId);
        mMainWebView.setupBridge(VenueClient.MEDIA_SHARE, mMainMessenger);
        mMainWebView.addListener(this);
        mMainWebView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.TransparentBlack));
        mMainWebView.loadLaunchUrl();

        // Starts hidden; show or onResumeWebView makes it visible after the launch page loads.
        mMainWebView.setVisibility(View.INVISIBLE);

        VenueContext.getInstance().addOverlayToScene(mMainWebView);

        // Zone-plan changes are tracked only after initialize has run.
        registerCompletion();

        return mMainWebView;
    }

    @Override
    public void loadLaunchUrl(){
        mMainWebView.loadLaunchUrl();
    }

    @Override
    public void show() {
        // Posted to the UI thread because web view visibility must be changed there.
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
        if (mActivity == null) {
            return;
        }

        // Hides the NOW_PLAYING global control view right away, before the posted visibility
        // change runs.
        GlobalControl.getInstance().hideGCBView(VenueClient.NOW_PLAYING.getBridgeName());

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
        // Stops app-list updates; nulling the view makes later show, hide and send calls skip it,
        // while the Completion subscriptions stay in place.
        unsubscribe(AppList.ID, AppList.INSTANCE, mControlStatusCallback);

        if (mMainWebView != null) {
            mMainWebView.setVisibility(View.GONE);
            mMainWebView.destroy();
            mMainWebView = null;
        }
    }

    @Override
    public boolean isVisible() {
        // Requires initialize to have created the web view.
        return mMainWebView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void orientationChangeCall(String message) {
        if (mMainWebView != null) {
            // The notch height goes out first as the orientation payload, then the caller's
            // message as the notch-position change.
            int notchHeight = VenueContext.getInstance().getGCBHeight();
            mMainWebView.sendTransition(BaseMessenger.ORIENTATION_CHANGE, Integer.toString(notchHeight));
            mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_NOTCH_POSITION_CHANGE, message);
        }
    }

    @Override
    public boolean isMediaShareAllowed() {
        // Logs a warning with the current stack trace but still answers; before any destination
        // info the video flag is false, so the result is false.
        if(!isMediaShareInfoValid) {
            Timber.w("isMediaShareAllowed called before the media share data exists: %s", Log.getStackTraceString(new Exception()));
        }

        // Needs both a ready GUI and a usable video destination; audio availability plays no part
        // here.
        return isMediaShareGui && isVideoShareAllowed;
    }

    private void registerCompletion() { // TODO: clean these up
        Completion.getInstance().subscribeSettings(Completion.ZonePlanInfoAftLH, completionSettingsChanged);
        Completion.getInstance().subscribeSettings(Completion.ZonePlanInfoAftRH, completionSettingsChanged);
    }

    private void getMonitorsSSM() {
        requestConfig(SSM_ZONE_DEU_MAP_URL, mSSMDeuMapReceived);
    }

    @Override
    public boolean isPA() {
        // SystemEvents supplies a string; only "true", in any case, counts as PA.
        return SystemEvents.getInstance().isPA().equalsIgnoreCase("true");
    }

    @Override
    public void gotoPage(String deepLink) {
        Timber.i("shareMedia: %s", deepLink);

        if (mMainWebView != null) {
            // Gson turns the deep link into a quoted, escaped JSON string, so it reaches
            // JavaScript as one string argument, for example a"b becomes "a\"b".
            mMainWebView.sendToJs("BRIDGE.MediaShare.gotoPage" + "(" + mGson.toJson(deepLink) + ");");
        }
    }

    @Override
    public void shareMedia(ShareRequest shareRequest) {
        Timber.i("shareMedia: %s, %s", shareRequest.getMediaType(), shareRequest.getMediaId());
        Timber.i("shareMedia: %s", mGson.toJson(shareRequest));

        if (mMainWebView != null) {
            // Navigates to the launch page first, then passes the request's JSON wrapped in single
            // quotes, so the page receives the JSON as text.
            VenueContext.getInstance().getMediaControllerManager().gotoPage(VenueClient.MEDIA_SHARE.getLaunchFilePath());
            mMainWebView.sendToJs("BRIDGE.MediaShare.setMediaToShare" + "('" + mGson.toJson(shareRequest) + "');");
        }
    }

    @Override
    public void setUseSecureServer(boolean useSecureServer) {
        this.mUseSecureServer = useSecureServer;
    }

    @Override
    public String getServerUrl(long port) {
        if (mServerInfo != null) {
            if (mUseSecureServer)
                return "https://" + mServerInfo.ipAddr + ":" + (port + 1);
            else
                return "http://" + mServerInfo.ipAddr + ":" + port;
        } else
            return "";
    }


    @Override
    public void onConnectionStatusChange(boolean isConnected) {
        // A connect subscribes to the app list, whose reply later triggers a destination query; a
        // disconnect does nothing here.
        if (isConnected)
            subscribeForAppList();
    }

    /**
     * onFailure receives the HTTP status of an unsuccessful reply, or 0 for I/O and transport
     * failures.
     */
    public interface AsyncMethodCallback {
        public void onSuccess();
        public void onFailure(int errCode);
    }

    public void queryForDestinationList(final AsyncMethodCallback callback) {
        mServerInfo = getServerInfo();

        ClientInfo clientInfo = getClientInfo();

        // Ineligible clients skip the network: both flags go false, info is marked valid so
        // isMediaShareAllowed stops warning, listeners hear the change and the callback succeeds
        // synchronously.
        if (clientInfo == null ||
                clientInfo.getRole() == null ||
                clientInfo.getLocation().equalsIgnoreCase("UNLOCALIZED") ||
                clientInfo.getRole().equalsIgnoreCase("CREWREST") ||
                clientInfo.getRole().equalsIgnoreCase("Standard") || !isAppInstalled()) {
            isVideoShareAllowed = false;
            isAudioShareAllowed = false;

            isMediaShareInfoValid = true;

            notifyMediaShareListener();
            callback.onSuccess();
            return;
        }

        // Without server info nothing is requested and the callback receives neither result.
        if (mServerInfo != null) {

            // VACONFIG port; getServerUrl adds one when the secure server is used.
            long port = ServerInfo.ServerPort.VACONFIG.getValue();
            getServerUrl(port);
            Timber.d("processDestinationList: create the call service for context: %s", getContext());
            final Call<ResponseBody> destinationListCall = NetworkClient.getSecureApiService(DestinationService.class, getServerUrl(port)).getDestinationList(getContext());

            Call<ResponseBody> call;

            // A Retrofit call can run only once, so an executed or cancelled call is replaced by a
            // fresh clone.
            if (destinationListCall.isCanceled() || destinationListCall.isExecuted()) {
                call = destinationListCall.clone();
            } else {
                call = destinationListCall;
            }

            try {
                // Run the request and process the response.
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            Timber.d("processDestinationList, response isSuccessful:  %s", response.isSuccessful());
                            // A non-2xx reply reports its status code and leaves flags, listeners
                            // and the ready flag untouched.
                            if (!response.isSuccessful()) {
                                callback.onFailure(response.code());
                                return;
                            }
                            // Order matters: flags, share listeners, caller success, ready flag,
                            // destination listeners; on the first success the caller's onSuccess
                            // still sees isDestinationInfoReady false.
                            processDestinationList(response.body().string(), callback);
                            notifyMediaShareListener();
                            callback.onSuccess();
                            mDestinationInfoReady = true;
                            for(DestinationInfoListener l : destinationInfoListeners)
                                l.onDestinationInfoUpdatedEvent();
                        } catch (IOException e) {
                            // A failure reading the body reports 0 and does not mark destination
                            // info as ready.
                            Timber.e(e);
                            callback.onFailure(0);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        Timber.d("processDestinationList, call failed against the url:  %s", call.request().url());
                        Timber.e("processDestinationList, Call onFailure: %s", throwable.getMessage());
                        callback.onFailure(0);
                    }
                });
            } catch(Exception e) {
                // An exception thrown while enqueuing is only logged; the callback is not invoked.
                Timber.e(e, "processDestinationList, DestinationListCall Exception: ");
            }
        }
    }

    /**
     * Recomputes both share flags from scratch; a reply with no qualifying monitor or audio entry
     * leaves sharing off.
     */
    private void processDestinationList(String response, AsyncMethodCallback callback) {

        isVideoShareAllowed = false;
        isAudioShareAllowed = false;

        Timber.d("processDestinationList, response.body(): %s", response);
        try {
            JSONObject jsonObject = new JSONObject(response);

            // JSONObject.NULL equals null, so a JSON null "results" stops here with both flags
            // already false; a missing key throws and is caught below.
            if (jsonObject.get("results").equals(null)) {
                Timber.d("processDestinationList // Invalid response. Do not process.");
                return;
            }

            JSONArray resultArray = jsonObject.getJSONArray("results");

            for (int i = 0; i < resultArray.length(); i++) {

                JSONObject devObj = resultArray.getJSONObject(i);

                String id = devObj.optString("id");
                String deviceName = devObj.optString("deviceName");

                // When several headset entries arrive, the last one's instance wins.
                if(devObj.optString("devId").equals(Headset.ID)){
                    // for Headset
                    mHeadsetInstance = devObj.optString("devInst");
                }

                // The monitor name must match exactly, while VN_AUDIO is matched ignoring case.
                if(deviceName.equals("VN_MONITOR")) {
                    String completionId = "";
                    // Maps a monitor id to its Completion type setting, for example
                    // "Monitor.DEU.3" reads LAM3Type; only the eight ids 1 to 8 are mapped.
                    switch (id) {
                        case "Monitor.DEU.1":
                            completionId = Completion.LAM1Type;
                            break;
                        case "Monitor.DEU.2":
                            completionId = Completion.LAM2Type;
                            break;
                        case "Monitor.DEU.3":
                            completionId = Completion.LAM3Type;
                            break;
                        case "Monitor.DEU.4":
                            completionId = Completion.LAM4Type;
                            break;
                        case "Monitor.DEU.5":
                            completionId = Completion.LAM5Type;
                            break;
                        case "Monitor.DEU.6":
                            completionId = Completion.LAM6Type;
                            break;
                        case "Monitor.DEU.7":
                            completionId = Completion.LAM7Type;
                            break;
                        case "Monitor.DEU.8":
                            completionId = Completion.LAM8Type;
                            break;
                    }


                    // One monitor whose setting is not "0" and which passes isValidMonitor is
                    // enough to allow video sharing.
                    if ((!Completion.getInstance().getParameter(completionId).equals("0")) && isAppInstalled()) {
                        if (isValidMonitor(devObj)) {
                            synchronized (lock) {
                                isVideoShareAllowed = true;
                                isMediaShareInfoValid = true;
                            }
                        }
                    }
                }
                else if (deviceName.equalsIgnoreCase("VN_AUDIO")) {
                    // Any audio entry allows audio sharing for VIP, CREW and GALLEY roles.
                    if (isAppInstalled() && isRoleAllowedToShare()) {
                        synchronized (lock) {
                            isAudioShareAllowed = true;
                            isMediaShareInfoValid = true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A failure partway through the array keeps whatever flags earlier entries already
            // raised.
            Timber.e(e, "processDestinationList: JSONException");
        }
    }

    /**
     * Requires client info with a non-null role.
     */
    private boolean isRoleAllowedToShare()
    {
        return (getClientInfo().getRole().equalsIgnoreCase(Const.Roles.VIP.getValue()) ||
                getClientInfo().getRole().equalsIgnoreCase(Const.Roles.CREW.getValue()) ||
                getClientInfo().getRole().equalsIgnoreCase(Const.Roles.GALLEY.getValue()));
    }

    /**
     * Returns false only for a VIP client outside the SSM seating group whose monitor sits in an
     * SSM zone and is mapped to an aft position in SSM mode.
     */
    private boolean isValidMonitor(JSONObject monitor) {
        try {
            String zone = monitor.getString("zones"),
                    deuModule = monitor.getString("id");

            // Check if Completion is in SSM mode
            if (getClientInfo().getRole().equalsIgnoreCase(Const.Roles.VIP.getValue()) &&
                    !getClientInfo().getCabinSeatingGroup().equalsIgnoreCase("SSM") && ssmZones.contains(zone.toUpperCase())) {

                // SSM not set on either aft position
                if (!Boolean.TRUE.equals(mZonePlanSSMStatus.get(Const.MonitorPositions.LH_AFT.getValue())) && !Boolean.TRUE.equals(mZonePlanSSMStatus.get(Const.MonitorPositions.RH_AFT.getValue())))
                    return true;

                // Query SSM hash map
                String[] SSMKeys = mSSMMonitorsHashMap.keySet().toArray(new String[mSSMMonitorsHashMap.size()]);

                // Example: key with zone segment AFT mapped to "3", monitor zone "aft" and id
                // "Monitor.DEU.3" is rejected when that key's SSM flag is true; only the two aft
                // keys can hold such a flag.
                for (String key : SSMKeys) {
                    if (zone.equalsIgnoreCase(key.split("\\.")[1]) && deuModule.endsWith(mSSMMonitorsHashMap.get(key))
                            && Boolean.TRUE.equals(mZonePlanSSMStatus.get(key))) {
                        return false;
                    }
                }
            }
        } catch (JSONException e) {
            Timber.e(e, "isValidMonitor: JSONException");
            // A monitor lacking "zones" or "id" is treated as unusable.
            return false;
        }

        return true;
    }

    // Hides the share view when the system closes it
    public void closeMediaShareBySystem() {
        // Acts only while visible: hides the global control view named after this web view, hides
        // the view and tells listeners the system cancelled with no devices.
        if(isVisible()) {
            GlobalControl.getInstance().hideGCBView(mMainWebView.getName());
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (mMainWebView != null) {
                        mMainWebView.setVisibility(View.GONE);
                    }
                }
            });
            for (MediaControllerListener listener : listeners) {
                listener.onMediaShareClosed(MediaControllerListener.CAUSE_SYSTEM_CANCEL, null);
            }
        }
    }

    public void applyMediaShare(String shareDevices) {
        // An empty selection is reported as a user cancel with no devices.
        if (StringTool.isEmpty(shareDevices)) {
            for (MediaControllerListener listener : listeners) {
                listener.onMediaShareClosed(MediaControllerListener.CAUSE_USER_CANCEL, null);
            }
        } else {
            Type strArray = new TypeToken<String[]>(){}.getType();
            // Expects a JSON array of strings, for example ["dev1","dev2"].
            String[] sharingArray = mGson.fromJson(shareDevices, strArray);

            for(String s : sharingArray) {
                Timber.i("Setting %s", s);
            }

            for (MediaControllerListener listener : listeners) {
                listener.onMediaShareClosed(MediaControllerListener.CAUSE_USER_APPLY, sharingArray);
            }

            // After applying, the NOW_PLAYING view that hide removed is shown again.
            GlobalControl.getInstance().showGCBView(VenueClient.NOW_PLAYING.getBridgeName());
        }
    }

    private boolean isAppInstalled() {
        String appName = VenueAppLibrary.getAppPackageName();
        Timber.d("isAppInstalled appName= %s", appName);
        Timber.d("isAppInstalled mAppInfoList : " + mAppInfoList);
        // Matches this app's package name against the app ids from the last app-list status; false
        // until one arrives.
        return mAppInfoList.contains(appName);
    }

    public void subscribeForAppList() {
        // The same callback is passed to unsubscribe in destroy.
        subscribe(AppList.ID,
                AppList.INSTANCE, mControlStatusCallback);
    }

    @Override
    public void addMediaControllerListener(MediaControllerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeMediaControllerListener(MediaControllerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addMediaShareListener(MediaShareListener listener) {
        mediaShareListeners.add(listener);
        // Called at once so a new listener can read the current state without waiting for a
        // change.
        listener.isMediaShareAvailable();
    }

    @Override
    public void removeMediaShareListener(MediaShareListener listener) {
        mediaShareListeners.remove(listener);
    }

    @Override
    public void addMediaShareForAudioListener(MediaShareListenerForAudio listener) {
        mediaShareForAudioListeners.add(listener);
        // A new audio listener gets the current audio flag immediately.
        listener.isMediaShareForAudioAvailable(isAudioShareAllowed);
    }

    @Override
    public void removeMediaShareForAudioListener(MediaShareListenerForAudio listener) {
        mediaShareForAudioListeners.remove(listener);
    }

    /**
     * Notified after each successful destination reply.
     */
    public void addDestinationInfoListener(DestinationInfoListener listener){
        this.destinationInfoListeners.add(listener);
    }

    public void removeDestinationInfoListener(DestinationInfoListener listener){
        this.destinationInfoListeners.remove(listener);
    }

    public BaseMessenger getMainMessenger() {
        return mMainMessenger;
    }

    public void setMainMessenger(MediaControllerMessenger messenger) {
        mMainMessenger = messenger;
    }

    /********************* HybridWebViewEventListener *********************/
    @Override
    public void onWebViewUrlLoaded(WebView webView, String viewName, String url) {
        Timber.d("%s: onWebViewUrlLoaded for %s ", url, viewName);
    }

    @Override
    public void onGuiReady(WebView webView, String viewName) {
        // GUI readiness may change the combined share state, so listeners are notified before the
        // SSM map is requested; that map's reply then refreshes destinations.
        isMediaShareGui = true;
        notifyMediaShareListener();

        getMonitorsSSM();

        Timber.d("%s: onGuiReady", viewName);
    }

    @Override
    public void onWebViewVisibilityChanged(WebView webView, String viewName, int visible) {
        Timber.d("%s: onWebViewVisibilityChanged", viewName);

        if (mMainWebView != null) {
            // VISIBLE sends the enter transition; INVISIBLE and GONE both send the exit
            // transition.
            if (visible == View.VISIBLE) {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_ENTER, "");
            } else {
                mMainWebView.sendTransition(BaseMessenger.APP_TRANSITION_ON_EXIT, "");
            }
        }
    }

    public void onResumeWebView() {
        if (mMainWebView != null) {
            // Set directly rather than posted to the UI thread as show and hide do.
            mMainWebView.setVisibility(View.VISIBLE);
        }
    }

    public void onPauseWebView() {
        if (mMainWebView != null) {
            mMainWebView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
    }

    @Override
    public List<MediaReceiverStatus> getMediaReceiverStatus() {
        // No receiver status is tracked here; callers get null.
        return null;
    }

    @Override
    public boolean isReceiverAvailableForMedia(MediaType mediaType, String mediaId) {
        // Reports every receiver as available for every media type and id.
        return true;
    }

    public WebView getMainWebView() {
        return mMainWebView;
    }

    public CopyOnWriteArraySet<MediaControllerListener> getMediaControllerListener() {
        // Returns the live listener set rather than a copy.
        return listeners;
    }

    /**
     * Reports changes only: each combined state is compared with the last value sent, and
     * listeners run only when it differs.
     */
    public void notifyMediaShareListener() {

        synchronized (lock) {
            // Example: video allowed true, GUI false, previous true gives combined false, so
            // previous becomes false and listeners run; an identical next call runs none.
            if((isVideoShareAllowed && isMediaShareGui) != previousVideoShare) {
                previousVideoShare = (isVideoShareAllowed && isMediaShareGui);
                for(MediaShareListener l : mediaShareListeners) {
                    l.isMediaShareAvailable();
                }
            }

            if((isAudioShareAllowed && isMediaShareGui) != previousAudioShare) {
                previousAudioShare = (isAudioShareAllowed && isMediaShareGui);
                for(MediaShareListenerForAudio l : mediaShareForAudioListeners) {
                    // Audio listeners receive the combined value, while video listeners are only
                    // prompted to re-query.
                    l.isMediaShareForAudioAvailable(isAudioShareAllowed && isMediaShareGui);
                }
            }
        }
    }
}
