/*
 * Routes display messages from the message bus by device id: briefing image overlays go to
 * MediaManager, and launch requests are parsed and handed to AppLaunchManager. A launch value of
 * "dynamic" starts a two-step fetch, first the launcher config over HTTP and then launch data over
 * a WebSocket. The LauncherAppState held in mLauncherState drives that fetch, and only the move
 * into READY launches an app. Failed steps are retried by posting mCheckStatusThread to a private
 * HandlerThread, which reads the current state to decide which step to repeat. Diagnostic player
 * commands arriving as Otto events are forwarded to MediaManager.
 */
package com.galtebex.venueapplibrary.core;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.galtebex.venue.launcher.model.HandlerConfig;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.appmanager.AppLaunchManager;
import com.galtebex.venueapplibrary.avplayer.MediaManager;
import com.galtebex.venueapplibrary.avplayer.message.DiagPlayerCommand;
import com.galtebex.venueapplibrary.common.AppDataMessageListener;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.device.Briefing;
import com.galtebex.venueapplibrary.core.device.NowPlayingApp;
import com.galtebex.venueapplibrary.core.eventbus.DiagMessageEvent;
import com.galtebex.venueapplibrary.core.network.LaunchDataWebSocket;
import com.galtebex.venueapplibrary.core.network.LcpService;
import com.galtebex.venueapplibrary.core.network.NetworkClient;
import com.galtebex.venueapplibrary.core.util.JsonTool;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.model.LauncherAppConfig;
import com.galtebex.venueapplibrary.share.media.message.ControlAppRequest;
import com.galtebex.venueapplibrary.share.media.message.LaunchAppRequest;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * This class handles the Display message sent from Core. It launches the app requested by the Core.
 * <p>
 * Handles two different scenarios:
 * 1. LaunchApp - App launch request was received from Core
 * 2. LaunchAppRequest (Dynamic) - app will try to get Launcher App config from UX server,
 * then try to get Launch App request from UX server. This path is driven by
 * {@link DisplayController#getLauncherApp()} method.
 */
public class DisplayController {

    /**
     * Taken from the message bus in the constructor, so launch requests and diagnostic commands
     * are parsed with the same Gson setup the bus uses.
     */
    protected Gson gson;

    /**
     * Static, so the retry budget counts attempts across every DisplayController instance rather
     * than per instance.
     */
    private static long mRetryCount = 0;

    // Network Call Objects
    private Call<HandlerConfig> mGetLauncherAppLcpCall = null;

    /**
     * Stays null until a config response succeeds; processDisplayRequest treats null as "config
     * not loaded yet" and fetches it before launching an AIRSHOW request.
     */
    private LauncherAppConfig mLauncherAppConfig = null;
    /**
     * Read and written only through the synchronized getLauncherStatus and setLauncherState, so
     * the retry runnable and network callbacks see one consistent state.
     */
    private LauncherAppState  mLauncherState     = LauncherAppState.INITIALIZING;
    /**
     * Replaced with a new socket object on every getLaunchData call.
     */
    private LaunchDataWebSocket mLaunchDataWebSocket = null;
    // We'll send this request ( which should be json string of LaunchAppRequest) to AppLaunchManager for LaunchApp
    private String mLaunchAppDataStr = null;
    /**
     * Refreshed from the venue context before each fetch.
     */
    private String mLinuxIp = null;

    /**
     * Despite its name, this handler is bound to the looper of the worker HandlerThread created in
     * the constructor, not to the UI thread.
     */
    private Handler mainThreadHandler = null;

    /**
     * The bus this controller listens on and sends control requests through.
     */
    private VenueMessageBus mMessageBus;

    private final MediaManager mMediaManager;
    private final AppLaunchManager mAppLaunchManager;

    /**
     * The listener is registered before the managers are built; it reads mMediaManager and the
     * other fields only when a message arrives.
     */
    public DisplayController(VenueMessageBus messageBus) {

        mMessageBus = messageBus;
        gson = messageBus.getGson();

        // Add Message Listener
        mMessageBus.addDisplayMessageListener(new AppDataMessageListener() {
            @Override
            public void onMessage(AppData message) {
                // Logs every display message before dispatch, including the ones the switch below
                // ignores.
                Timber.i("onMessage: DevId: %s DevInst: %s ControlId: %s Value: %s",
                        message.getDevId(),
                        message.getDevInst(),
                        message.getControlId(),
                        message.getValue());

                // Only Briefing and NowPlayingApp device ids are handled; messages for any other
                // device are dropped.
                switch (message.getDevId()) {
                    case Briefing.ID: {
                        processBriefingRequest(message);
                        break;
                    }
                    case NowPlayingApp.ID: {
                        // if welcome is in progress, then we should make sure it is stopped
                        if (mMediaManager.isWelcomeInProgress()) {
                            Timber.d("Stop welcome message before processing launch app request");
                            mMediaManager.stopWelcome();
                        }
                        // Runs after any welcome playback has been stopped, so the launched app
                        // does not compete with it.
                        processDisplayRequest(message);
                        break;
                    }
                    default:
                        break;
                }
            }

        });

        // Construct objects
        mMediaManager     = new MediaManager(mMessageBus);

        // A shared singleton, so launches from here and from other callers go through the same
        // manager.
        mAppLaunchManager = AppLaunchManager.getInstance();

        // Retries and delayed refetches are queued on this thread, so they run off the UI thread
        // and one at a time.
        HandlerThread worker = new HandlerThread("DisplayControllerThread");
        worker.start();
        mainThreadHandler = new Handler(worker.getLooper());
    }

    public final VenueAppLibrary getApp() {
        return VenueAppLibrary.getApp();
    }

    public MediaManager getMediaManager(){
        return mMediaManager;
    }

    /**
     * Only SHOW_IMAGE_OVERLAY is acted on, and a value of "unknown" (any case) or an empty value
     * is ignored. Other values are passed as the image to show, with the device key for the
     * message's device id and the briefing base path from getServerBriefingPath("").
     */
    public void processBriefingRequest(AppData messageReceived){
        if (messageReceived.getControlId().equals(Briefing.SHOW_IMAGE_OVERLAY)) {
            String value = messageReceived.getValue();
            if (!(value.equalsIgnoreCase("unknown")) && !(value.equalsIgnoreCase("")))
                mMediaManager.handleImageCommand(mMessageBus.getDeviceKeyForType(messageReceived.getDevId()), value, mMediaManager.getServerBriefingPath(""),false);
        }

    }


    /* *****************************************************************************************
     * ONLY for Launcher App Manager (i.e. LauncherApp.xml)
     *****************************************************************************************/

    private synchronized LauncherAppState getLauncherStatus() {
        // Synchronized with setLauncherState so a check never reads the state while a transition
        // is in progress.
        return mLauncherState;
    }

    /**
     * Entry point of the dynamic flow. It sets WAIT_FOR_CONFIG first, so a later retry of
     * mCheckStatusThread knows to call this method again. It then requests the handler config from
     * the content-port server.
     */
    private void getLauncherApp() {

        setLauncherState(LauncherAppState.WAIT_FOR_CONFIG, "");
        mLinuxIp = VenueContext.getInstance().getLruInfo().getLinuxIpAddress();

        mGetLauncherAppLcpCall = NetworkClient
                .getApiService(LcpService.class, mAppLaunchManager.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue()))
                .getHandlerXml();

        // A call that was already used can't be enqueued again, so clone it.
        if (mGetLauncherAppLcpCall.isCanceled() || mGetLauncherAppLcpCall.isExecuted()) {
            mGetLauncherAppLcpCall = mGetLauncherAppLcpCall.clone();
        }

        try {
            // Asynchronous; the outcome arrives in onResponse or onFailure, and either can lead to
            // the next step or to a retry.
            mGetLauncherAppLcpCall.enqueue(new Callback<HandlerConfig>() {
                @Override
                public void onResponse(Call<HandlerConfig> call, Response<HandlerConfig> response) {
                    if (response.isSuccessful()) {
                        // The parsed config is stored in a field because later steps read it: the
                        // WebSocket port, startup app id, per-app params and the go-static value.
                        mLauncherAppConfig = new LauncherAppConfig(response.body());
                        Timber.i("onResponse: %s", mLauncherAppConfig.toString());

                        String mode = mLauncherAppConfig.getMode();
                        // Matched without regard to case, so "Dynamic" or "DYNAMIC" also take this
                        // path. Moving to WAIT_FOR_LAUNCH_DATA launches nothing yet; the launch
                        // waits for the WebSocket message.
                        if (!StringTool.isEmpty(mode) && mode.equalsIgnoreCase("dynamic")){
                            setLauncherState(LauncherAppState.WAIT_FOR_LAUNCH_DATA, "");

                            Timber.i("Launcher App mode is dynamic");

                            // Go and get Launch App Request from UX server
                            getLaunchData();

                        } else if(!StringTool.isEmpty(mode) && mode.equals(" ")) {
                            Timber.i("inside launcher app");

                        } else {
                            // Mode is not dynamic, we receive the static content
                            setLauncherState(LauncherAppState.READY, "Static config received.");
                            // The READY transition above launched the startup app from the config.
                            // The state is then moved back to WAIT_FOR_LAUNCH_DATA, so launch data
                            // that arrives later triggers another launch through the same READY
                            // transition.
                            Timber.i("static config received.");
                            // Go and get Launch App Request from UX server
                            setLauncherState(LauncherAppState.WAIT_FOR_LAUNCH_DATA, "");
                            getLaunchData();

                        }

                    } else {
                        // Try one more time.
                        mGetLauncherAppLcpCall = mGetLauncherAppLcpCall.clone();
                        // The state is still WAIT_FOR_CONFIG, so the scheduled check calls
                        // getLauncherApp again in 2 seconds, and each retry uses up one of the
                        // shared retry count.
                        scheduleRetry(2000);
                        Timber.i("schedule retry. launcher app");
                    }
                }

                @Override
                public void onFailure(Call<HandlerConfig> call, Throwable t) {
                    Timber.i("getLauncherAppXml::onFailure: %s", t.getMessage());
                    // Retry after some time
                    mGetLauncherAppLcpCall = mGetLauncherAppLcpCall.clone();
                    // Network or parse failures take the same 2-second retry path as an
                    // unsuccessful HTTP status.
                    scheduleRetry(2000);
                }
            });
        } catch (Exception ex) {
            // Covers exceptions thrown by enqueue itself, which would otherwise escape without any
            // retry.
            Timber.e(ex, "Exception in getLauncherAppXml. Will retry later.");
            scheduleRetry(2000);
        }

    }

    /**
     * Get Launch App Request (which we'll use to launch app) from UX server over WebSockets
     */
    private void getLaunchData() {

        //Make web socket connection to get Launch data
        mLinuxIp = VenueContext.getInstance().getLruInfo().getLinuxIpAddress();

        String url = String.format("wss://%s:%s/launchdata", mLinuxIp, mLauncherAppConfig.getUxSecureServerPort());

        mLaunchDataWebSocket = new LaunchDataWebSocket(url);
        if (!mLaunchDataWebSocket.isConnected()) {

            // All results of the socket arrive in this listener; only onMessage moves the state
            // toward a launch.
            mLaunchDataWebSocket.connect(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, okhttp3.Response response) {
                    if (null != response.body()) {
                        Timber.d("onOpen: %s", response.body().toString());
                    }
                    // On open, the socket is marked connected and the literal text "launchdata" is
                    // sent as the request; a send that is refused marks it disconnected again.
                    mLaunchDataWebSocket.setIsConnected(true);
                    boolean result = mLaunchDataWebSocket.send("launchdata");
                    if (!result) {
                        mLaunchDataWebSocket.setIsConnected(false);
                    }
                }

                @Override
                public void onMessage(WebSocket webSocket, String response) {

                    Timber.d("onMessage: %s", response);
                    // Each message overwrites the stored request. Only the first message after
                    // WAIT_FOR_LAUNCH_DATA launches an app, because setLauncherState launches only
                    // on a move into READY.
                    mLaunchAppDataStr = response;
                    setLauncherState(LauncherAppState.READY, "Dynamic config received.");

                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    Timber.d("onClosed: %s", reason);
                    // Closes from this side with the normal status and then schedules a check. If
                    // the state is already READY, that check does nothing.
                    webSocket.close(LaunchDataWebSocket.NORMAL_CLOSURE_STATUS, null);
                    mLaunchDataWebSocket.setIsConnected(false);
                    scheduleRetry(2000);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, okhttp3.Response response) {
                    Timber.d("getLaunchData::onFailure : %s", t.getMessage());
                    Timber.w(t);
                    mLaunchDataWebSocket.setIsConnected(false);
                    // Unlike onClosed, the failure path does not close the socket itself; it only
                    // marks it disconnected and schedules a check.
                    scheduleRetry(2000);
                }
            });

        } else {
            mLaunchDataWebSocket.setIsConnected(true);
            boolean result = mLaunchDataWebSocket.send("launchdata");
            if (!result) {
                mLaunchDataWebSocket.setIsConnected(false);
                scheduleRetry(2000);

            }
        }

    }

    private final Runnable mCheckStatusThread = new Runnable() {
        @Override
        public void run() {
            // Decides the retry from the current state: WAIT_FOR_CONFIG refetches the config,
            // WAIT_FOR_LAUNCH_DATA reopens the socket, and READY does nothing.
            LauncherAppState status = getLauncherStatus();
            if (status != LauncherAppState.READY) {
                // Attempts run while the count is 0 through 10, which is eleven retries. The run
                // after that, with the count at 11, sets ERROR instead.
                if (mRetryCount <= 10) {
                    Timber.i("mCheckStatusThread: %d/%d", mRetryCount, 10);
                    mRetryCount++;
                    if (status == LauncherAppState.WAIT_FOR_CONFIG) {
                        getLauncherApp();
                    } else if (status == LauncherAppState.WAIT_FOR_LAUNCH_DATA) {
                        getLaunchData();
                    }
                } else {

                    setLauncherState(LauncherAppState.ERROR, "Max Retry reached. Showing Fallback UI.");
                }
            }
        }
    };

    /**
     * Removing pending callbacks first keeps at most one check queued. For example, two failures
     * within 2 seconds lead to a single check, not two.
     */
    private void scheduleRetry(long mills) {
        mainThreadHandler.removeCallbacks(mCheckStatusThread);
        mainThreadHandler.postDelayed(mCheckStatusThread, mills);
    }

    /**
     * Called each time the state of the LauncherApp changes.  The app maintains a state machine
     * which dictates how the Launcher App handles AppLaunch events.
     *
     * @param state - {@link LauncherAppState newState}
     * @param message - String debugging message to explain the new state.
     */
    private synchronized void setLauncherState(LauncherAppState state, String message) {
        // The previous state is saved before the assignment because the actions below depend on
        // the pair of states, not on the new state alone.
        LauncherAppState prevState = mLauncherState;
        mLauncherState = state;

        Timber.i("setLauncherState: Prev: %d, New: %d", prevState.getCode(), state.getCode());

        // Handle change in state
        LaunchAppRequest launchRequest = null;
        String appIdToLaunch = null;
        try {
            // Leaving WAIT_FOR_CONFIG for READY means a static config; the startup app id from the
            // config becomes the launch request.
            if (prevState == LauncherAppState.WAIT_FOR_CONFIG ) {

                if (state == LauncherAppState.READY) {
                    // We successfully downloaded the LauncherApp.xml.
                    Timber.i("setLauncherState: prev state is WAIT_FOR_CONFIG");
                    appIdToLaunch = mLauncherAppConfig.getStartupAppId();
                    launchRequest = new LaunchAppRequest(appIdToLaunch);
                }

            } else if (prevState == LauncherAppState.WAIT_FOR_LAUNCH_DATA) {

                if (state == LauncherAppState.READY) {
                    // We successfully received the launch data.
                    Timber.i("setLauncherState: prev state is WAIT_FOR_LAUNCH_DATA");
                    // Kept only for the log line below; the request itself comes from parsing the
                    // same string.
                    appIdToLaunch = mLaunchAppDataStr;
                    launchRequest = JsonTool.newGson().fromJson(mLaunchAppDataStr, LaunchAppRequest.class);
                    Timber.i("setLauncherState: received attributes from LauncherApp.xml");

                    // Config params for the app are merged with the request's params, and the
                    // request's own values win. For example, config {display_type:a, platform:x}
                    // and request {platform:y} give {display_type:a, platform:y}.
                    HashMap<String, String> params = launchRequest.getParams();
                    Map<String,String> paramsToAdd = mLauncherAppConfig.getAppParams(launchRequest.getAppId());
                    paramsToAdd.putAll(params);
                    launchRequest.setParams((HashMap)paramsToAdd);

                    //Change to static mode when dynamic app id was from UX server
                    if (launchRequest.getAppId().equalsIgnoreCase(mLauncherAppConfig.getDynamicValueToGoStatic())){
                        Timber.i("is this static??");
                        appIdToLaunch = mLauncherAppConfig.getStartupAppId();
                        launchRequest= new LaunchAppRequest(appIdToLaunch);
                        launchRequest.setParams((HashMap)mLauncherAppConfig.getStartupAppParams());
                    }

                }
            } else if(prevState == LauncherAppState.READY){
                //Do not know what to do now
            }
        } catch (Exception ex) {
            // A failure is only logged; the launch below still runs with whatever launchRequest
            // holds, possibly null.
            Timber.e(ex, "Exception while processing setLauncherState: %s %s %s",
                     prevState.getMessage(), state.getMessage(), mLaunchAppDataStr);
        }

        // The launch happens only on a move into READY, so setting READY again from READY launches
        // nothing.
        if (prevState != LauncherAppState.READY && mLauncherState == LauncherAppState.READY) {
            Timber.i("Going to launch app: %s", appIdToLaunch);

            if (launchRequest != null) {
                Timber.i("setLauncherState, launchRequest: %s", launchRequest.toJson());
            }
            // The source key "Launcher" marks launches made by this state machine.
            mAppLaunchManager.launchApp("Launcher", launchRequest);
        }

    }

    /**
     * Used for AIRSHOW requests when no config is loaded. It fetches the config, fills
     * display_type and platform, and launches with an empty source key. Its retries post this
     * method again every 2 seconds, with no retry count and no change to the launcher state.
     */
    private void getLauncherApp(LaunchAppRequest launchRequestObj) {

        mGetLauncherAppLcpCall = NetworkClient
                .getApiService(LcpService.class,mAppLaunchManager.getServerUrl(ServerInfo.ServerPort.CONTENT.getValue()))
                .getHandlerXml();

        // A call that was already used can't be enqueued again, so clone it.
        if (mGetLauncherAppLcpCall.isCanceled() || mGetLauncherAppLcpCall.isExecuted()) {
            mGetLauncherAppLcpCall = mGetLauncherAppLcpCall.clone();
        }

        try {
            mGetLauncherAppLcpCall.enqueue(new Callback<HandlerConfig>() {
                @Override
                public void onResponse(Call<HandlerConfig> call, Response<HandlerConfig> response) {
                    if (response.isSuccessful()) {
                        mLauncherAppConfig = new LauncherAppConfig(response.body());
                        Timber.i("launchAppXml onResponse: %s", mLauncherAppConfig.toString());
                        if (mLauncherAppConfig != null)
                            prepareParams(launchRequestObj);
                        Timber.i("launchAppRequest with display_type and platform %s",gson.toJson(launchRequestObj));
                        mAppLaunchManager.launchApp("", launchRequestObj);
                    } else {
                        Timber.i("getLauncherAppXml response message" + response.message());
                        // Try one more time.
                        mGetLauncherAppLcpCall = mGetLauncherAppLcpCall.clone();

                        mainThreadHandler.postDelayed(() -> getLauncherApp(launchRequestObj), 2000);
                        Timber.i("schedule retry. launcher app");
                    }
                }

                @Override
                public void onFailure(Call<HandlerConfig> call, Throwable t) {
                    Timber.i("getLauncherAppXml::onFailure: %s", t.getMessage());
                    // Retry after some time
                    mGetLauncherAppLcpCall = mGetLauncherAppLcpCall.clone();

                    mainThreadHandler.postDelayed(() -> getLauncherApp(launchRequestObj), 2000);
                }
            });
        } catch (Exception ex) {
            Timber.e(ex, "Exception in getLauncherAppXml. Will retry later.");
            mainThreadHandler.postDelayed(() -> getLauncherApp(launchRequestObj), 2000);
        }

    }

    /**
     * Fills only the display_type and platform keys, and only when the request lacks them and the
     * config has them, lowercasing the value. For example, config display_type "HD" gives "hd".
     */
    private void prepareParams(LaunchAppRequest launchRequestObj) {
        Map<String, String> staticParamsFromConfig = null;
        staticParamsFromConfig = mLauncherAppConfig.getAppParams(launchRequestObj.getAppId());

        if(staticParamsFromConfig != null) {
            if (!launchRequestObj.getParams().containsKey("display_type")
                && staticParamsFromConfig.containsKey("display_type"))
                launchRequestObj.getParams().put("display_type", staticParamsFromConfig.get("display_type").toLowerCase());

            if (!launchRequestObj.getParams().containsKey("platform")
                && staticParamsFromConfig.containsKey("platform"))
                launchRequestObj.getParams().put("platform", staticParamsFromConfig.get("platform").toLowerCase());

        }

        Timber.i("launchAppRequest with display_type and platform %s",gson.toJson(launchRequestObj));
    }

    /**
     * Processes app launch requests made from Core
     * @param messageReceived -- actual controlid/value of from {@link AppData the External App}
     */
    public void processDisplayRequest(AppData messageReceived) {
        // Only LAUNCH_APP_REQUEST is handled. The value can be a LaunchAppRequest JSON object, the
        // word "dynamic", or a plain string that is treated as a source key.
        if (messageReceived.getControlId().equals(NowPlayingApp.LAUNCH_APP_REQUEST)) {

            LaunchAppRequest launchRequestObj = null;
            boolean isNotJson = false;
            // A non-JSON value such as "dynamic" makes Gson throw JsonSyntaxException, which
            // selects the string path below. An empty value parses to null and nothing is
            // launched.
            try {
                // try to get json from messageReceived.getValue();
                launchRequestObj =  gson.fromJson(messageReceived.getValue(), LaunchAppRequest.class);
                // Special handling required for launching external apps. We need to get the params from
                // LauncherApp.xml. In such cases, we should add params.
                if (launchRequestObj != null && MediaType.AIRSHOW.getText().equalsIgnoreCase(launchRequestObj.getMediaType())) {
                    // Without a config, the launch is deferred to the async fetch, and this method
                    // returns without launching.
                    if(mLauncherAppConfig == null) {
                        getLauncherApp(launchRequestObj);
                        return;
                    } else {
                        prepareParams(launchRequestObj);
                    }
                }
            } catch (JsonSyntaxException ex) {
                // Means value is not a json string, so we need to parse string ourselves
                isNotJson = true;

            }

            if (isNotJson) {
                // Compared without regard to case; this starts the config and launch-data state
                // machine instead of launching directly.
                if("dynamic".equalsIgnoreCase(messageReceived.getValue())) {
                    Timber.i("LaunchAppRequest is dynamic");
                    getLauncherApp();
                    return;
                } else {
                    // Any other plain string is turned into a request by AppLaunchManager.
                    launchRequestObj = mAppLaunchManager.makeLaunchRequestFromSourceKey(messageReceived.getValue());
                }

            }

            if (launchRequestObj != null) {
                Timber.i("Sending Launch App Request: %s", gson.toJson(launchRequestObj));
                // The activity in the foreground decides below whether the request is dropped,
                // redirected or launched.
                String activeActivity = getApp().getAppLifeCycleMonitor().getActiveActivity();

                // An HDMI request is dropped while the camera activity is already in the
                // foreground.
                if ("com.galtebex.falconcabin.avplayer.deucamera.CameraActivity".equalsIgnoreCase(activeActivity) &&
                        MediaType.HDMI.getText().equalsIgnoreCase(launchRequestObj.getMediaType())) {
                    Timber.i("Already HDMI Activity is being displayed. Ignoring request to show HDMI.");
                    return;
                }
                // For this app id while the media receiver activity is shown, the bus is sent a
                // "jump_init_play" control carrying the media id instead of a new launch.
                if (activeActivity.equalsIgnoreCase("com.velsatec.aviation.services.receiver.MediaReceiverActivity") && launchRequestObj.getAppId().equalsIgnoreCase("com.dassault.falconskyview"))
                {
                    ControlAppRequest request = new ControlAppRequest();
                    request.control = "jump_init_play";
                    request.param = launchRequestObj.getMediaId();

                    mMessageBus.sendMessageToListeners(request);
                } else {
                    // The source key passed on is the bus's device key for the message's device
                    // id.
                    mAppLaunchManager.launchApp(mMessageBus.getDeviceKeyForType(messageReceived.getDevId()), launchRequestObj);
                }

            }
        }
    }

    /**
     * Receives DiagMessageEvent posts from the Otto bus this object is registered with.
     */
    @Subscribe
    public void handleDiagMessageEvent(DiagMessageEvent event){
        Timber.d("handleDiagMessageEvent: %s", event.getValue());
        // Only events named "PlayerCmd" (any case) are handled; the value is parsed as a
        // DiagPlayerCommand JSON object and passed to MediaManager.
        if (event.getName().equalsIgnoreCase("PlayerCmd")){
            Timber.d("calling handle");
            DiagPlayerCommand typedValue = gson.fromJson(event.getValue(),DiagPlayerCommand.class);

            mMediaManager.handlePlayerCommand(typedValue);
        }

    }

}
