/*
 * Exposes @JavascriptInterface methods that let a page in a HybridWebView call native services,
 * and pushes connection events back to that page. Each call arrives as a JsRequest. The method
 * reads its arguments, calls a singleton manager or the inherited connection-manager client API,
 * and answers with a JsResponse keyed by the request's callbackId. The answer goes out at once
 * through GenericCallbackHandler, or later through ControlStatusCallbackHandler. Connection events
 * travel the other way as VENUE.Bridge.handleTransition calls evaluated in the page. The shared
 * mHybridWebView field is the only route back to the page, so setHybridWebView must be called
 * before the page calls in, and destroy() ends both registration and delivery.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.appmanager.AppLaunchManager;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.callmap.CallMapManager;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.system.Completion;
import com.galtebex.venueapplibrary.common.system.SystemEvents;
import com.galtebex.venueapplibrary.connectionmanager.ConnectionManager;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.debug.SharedPreferenceManager;
import com.galtebex.venueapplibrary.hybridbridge.message.JsRequest;
import com.galtebex.venueapplibrary.hybridbridge.message.JsResponse;
import com.galtebex.venueapplibrary.language.LocaleManager;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.NetworkStatus;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;
import com.galtebex.venueapplibrary.share.media.controller.ShareRequest;
import com.galtebex.venueapplibrary.venuehome.VenueHomeManager;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;

import timber.log.Timber;

/**
 * mGson, mClientName, isConnectionActive and getClientServerInfo are used here but not declared,
 * so they come from AbstractCmClient or its ancestors.
 */
public class BaseMessenger extends AbstractCmClient {


    // Whether a JS callback stays registered for repeated responses
    private final boolean REUSE_CB = true;
    /**
     * Event names the page receives as the first argument of VENUE.Bridge.handleTransition; of
     * these, onLoad, onDisconnect, onConnectFailed and onClientInfoChange are sent from this
     * class.
     */
    public static String APP_TRANSITION_ON_ENTER = "onEnter";
    public static String APP_TRANSITION_DID_OPEN_VIEW = "didOpenView";
    public static String APP_TRANSITION_DID_CLOSE_VIEW = "didCloseView";
    public static String APP_TRANSITION_LOAD_STATE = "loadState";
    public static String APP_TRANSITION_ON_DISCONNECT = "onDisconnect";
    public static String APP_TRANSITION_ON_CONNECT_FAILED = "onConnectFailed";
    public static String APP_TRANSITION_ON_CLIENT_INFO_CHANGE = "onClientInfoChange";
    public static String APP_TRANSITION_ON_LOAD = "onLoad";
    public static String ORIENTATION_CHANGE = "onOrientationChange";
    public static String APP_TRANSITION_ON_NOTCH_POSITION_CHANGE = "onNotchPositionChanged";
    public static String CLIENT_ORIENTATION_CHANGE = "onClientOrientationChange";
    public static String APP_TRANSITION_ON_EXIT = "onExit";
    /**
     * Mirrors the last value passed to onConnectionStatusChange and stays false until the first
     * callback arrives.
     */
    private boolean hasConnection = false;
    /**
     * Set by setHybridWebView and cleared by destroy; while null, transitions and callback
     * responses are skipped instead of being sent.
     */
    protected HybridWebView mHybridWebView = null;



    /**
     * Registration happens at once, so connection callbacks can arrive before setHybridWebView;
     * the null checks on mHybridWebView cover that window.
     */
    public BaseMessenger(IVenueHybridClient venueAppClient) {
        super(venueAppClient.getClientId(), venueAppClient.getClientName());
        registerAsCmClient();
    }

    public BaseMessenger(long clientId, String clientName) {
        super(clientId, clientName);
        registerAsCmClient();
    }


    /**
     * Unregisters first, then drops the web view, so any handler still held by a manager finds a
     * null view and sends nothing.
     */
    public void destroy() {
        unregisterAsCmClient();
        mHybridWebView = null;
    }

    public void setHybridWebView(HybridWebView hybridWebView) {
        mHybridWebView = hybridWebView;
    }

    public boolean isServerConnected() {
        return hasConnection;
    }


    /**
     * Decides between a light refresh and a full reload of the page each time the connection comes
     * up, and tells a set-up page when it goes down.
     */
    @Override
    public void onConnectionStatusChange(boolean hasConnection) {
        Timber.d("%s: onConnectionStatusChange - Connected: %s", mClientName, hasConnection);
        // Stored before the web view check so isServerConnected is correct even when no page is
        // attached.
        this.hasConnection = hasConnection;

        if (mHybridWebView != null) {
            if (hasConnection) {
                boolean isDifferentServer = ConnectionManager.getInstance().isConnectedToDifferentServer();
                boolean isBridgeSetup = this.mHybridWebView.isBridgeSetup();
                Timber.d("%s: onConnectionStatusChange - differentServer: %s, bridgeSetup: %s, isNetworkLost %s",mClientName, isDifferentServer?"yes":"no",isBridgeSetup?"yes":"no",ConnectionManager.getInstance().isNetworkLost()?"yes":"no" );
                // Same server and a set-up bridge means the loaded page is still valid, so it only
                // gets onLoad with the client/server info; a different server or an unset bridge
                // forces a reload.
                if (!isDifferentServer && isBridgeSetup) {
                    Timber.d("%s: onConnectionStatusChange - sending onLoad..." , mClientName);
                    String clientServerInfo = getClientServerInfo();
                    sendTransition(APP_TRANSITION_ON_LOAD, clientServerInfo);

                } else {

                    // Resets the view to BRIDGE_DISCONNECTED and then GUI_NOT_READY before loading
                    // the launch URL, so the status starts over until the page calls guiReady
                    // again.
                    final Runnable loadWebview = new Runnable() {
                        @Override
                        public void run() {
                            Timber.i("%s Loading Overlay Webviews", mClientName);
                            mHybridWebView.connectionStatusChanged(HybridWebView.ConnectionStatus.BRIDGE_DISCONNECTED);
                            mHybridWebView.connectionStatusChanged(HybridWebView.ConnectionStatus.GUI_NOT_READY);
                            mHybridWebView.loadLaunchUrl();
                        }
                    };

                    //If the webview was initialized without a connection this might be null.
                    if (mHybridWebView.getHandler() != null) {
                        // Posted rather than run inline because a WebView must be used on its UI
                        // thread, and this callback's thread is not fixed here.
                        mHybridWebView.getHandler().post(loadWebview);
                    } else {
                        Timber.w("%s Webview was initialized before Connection was established and the Handler wasn't ready", mClientName);
                        // On Android a view that is not attached to a window has no handler, so
                        // the runnable goes to the main looper instead.
                        new Handler(Looper.getMainLooper()).post(loadWebview);
                    }
                }

            } else {
                // Checks isBridgeSetup and evaluates the call directly, with an empty value,
                // instead of going through sendTransition, which also requires isBridgeComplete.
                if(mHybridWebView.isBridgeSetup()) {
                    Timber.d("%s, onConnectionStatusChange, sending onDisconnect", mClientName);
                    String callBackField = String.format("VENUE.Bridge.handleTransition(\"%s\", \"\");", APP_TRANSITION_ON_DISCONNECT);
                    mHybridWebView.evaluateJavascript(callBackField);
                }
            }
        }
        Timber.d("%s: onConnectionStatusChange, hasConnection: %s", mClientName,VenueContext.getInstance().hasConnection() ? "yes" : "no");
    }

    @Override
    public void onConnectionFailed() {
        // Goes through sendTransition, so the event is dropped when no page is attached or the
        // bridge is not complete.
        sendTransition(APP_TRANSITION_ON_CONNECT_FAILED, "");
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        // ClientInfo is serialized with the inherited Gson, then URL-encoded by sendTransition
        // before it reaches the page.
        String data = mGson.toJson(clientInfo);
        sendTransition(APP_TRANSITION_ON_CLIENT_INFO_CHANGE, data);
    }

    // ============= Messaging ====================

    // ---------- Registration  ----------

    @JavascriptInterface
    public void isInitialized(JsRequest jsRequest) {
        // One-shot answer of "true" or "false" taken from the inherited isConnectionActive flag.
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(Boolean.toString(isConnectionActive));
    }

    // ---------- Connection Manager Interface ----------

    @JavascriptInterface
    public void subscribe(final JsRequest jsRequest) {
        // A TypeToken is needed because a plain ArrayList class would lose the AppData element
        // type to erasure; the arguments must be a JSON array of AppData objects.
        Type type = new TypeToken<ArrayList<AppData>>() {
        }.getType();

        ArrayList<AppData> requestedData = mGson.fromJson(jsRequest.arguments, type);
        // Only subscriptions keep the JS callback reusable, so every later status update reaches
        // the same callback; the other connection-manager calls are one-shot.
        ControlStatusCallbackHandler controlStatusCallbackHandler = new ControlStatusCallbackHandler(jsRequest.callbackId, REUSE_CB, this.mClientName, this.mGson);
        super.subscribe(requestedData, controlStatusCallbackHandler);
    }

    @JavascriptInterface
    public void unsubscribe(final JsRequest jsRequest) {
        Type type = new TypeToken<ArrayList<AppData>>() {
        }.getType();
        ArrayList<AppData> unSubscribeRequest = mGson.fromJson(jsRequest.arguments, type);
        ControlStatusCallbackHandler controlStatusCallbackHandler = new ControlStatusCallbackHandler(jsRequest.callbackId, !REUSE_CB, this.mClientName, this.mGson);
        super.unsubscribe(unSubscribeRequest, controlStatusCallbackHandler);
    }

    @JavascriptInterface
    public void getDevStatus(JsRequest jsRequest) {
        Type type = new TypeToken<ArrayList<AppData>>() {
        }.getType();
        ArrayList<AppData> deviceStatusData = mGson.fromJson(jsRequest.arguments, type);

        ControlStatusCallbackHandler controlStatusCallbackHandler = new ControlStatusCallbackHandler(jsRequest.callbackId, !REUSE_CB, this.mClientName, this.mGson);
        super.getDevStatus(deviceStatusData, controlStatusCallbackHandler);

    }


    @JavascriptInterface
    public void setDevStatus(JsRequest jsRequest) {
        Type type = new TypeToken<ArrayList<AppData>>() {
        }.getType();
        ArrayList<AppData> dataToSet = mGson.fromJson(jsRequest.arguments, type);

        ControlStatusCallbackHandler controlStatusCallbackHandler = new ControlStatusCallbackHandler(jsRequest.callbackId, !REUSE_CB, this.mClientName, this.mGson);
        super.setDevStatus(dataToSet, controlStatusCallbackHandler);
    }

    @JavascriptInterface
    public void configRequest(JsRequest jsRequest) {
        ControlStatusCallbackHandler controlStatusCallbackHandler = new ControlStatusCallbackHandler(jsRequest.callbackId, !REUSE_CB, this.mClientName, this.mGson);
        // The arguments string is passed to requestConfig unparsed.
        super.requestConfig(jsRequest.arguments, controlStatusCallbackHandler);
    }

    // ============= United interface handling ====================

    // ---------- MPM ----------

    @JavascriptInterface
    public void showOverlay(JsRequest jsRequest) {
        // The raw arguments string is passed where other methods pass a VenueClient web view name.
        VenueContext.getInstance().showOverlay(jsRequest.arguments);
    }

    @JavascriptInterface
    public void hideOverlay(JsRequest jsRequest) {
        VenueContext.getInstance().hideOverlay(jsRequest.arguments);
    }

    @JavascriptInterface
    public void hideAllOverlays(JsRequest jsRequest) {
        VenueContext.getInstance().hideAllOverlays(jsRequest.arguments);
    }

    @JavascriptInterface
    public void guiReady(JsRequest jsRequest) {
        // Requires a web view to have been set. The status changes to GUI_IS_READY before
        // listeners are notified.
        mHybridWebView.connectionStatusChanged(HybridWebView.ConnectionStatus.GUI_IS_READY);
        mHybridWebView.notifyGuiReady();
    }

    @JavascriptInterface
    public void jsReady(JsRequest jsRequest) {
        mHybridWebView.notifyJsReady();
    }

    @JavascriptInterface
    public void getNavBarHeight(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(Integer.toString(VenueContext.getInstance().getGCBHeight()));
    }

    @JavascriptInterface
    public void isAppForeGround(JsRequest jsRequest) {
        // One-shot "true" or "false" from the app lifecycle monitor.
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, !REUSE_CB, mHybridWebView);
        genericCallbackHandler.onSuccess(Boolean.toString(VenueAppLibrary.getApp().getAppLifeCycleMonitor().isAppInForeground()));
    }

    @JavascriptInterface
    public void unlocalizedPopupClosed(JsRequest jsRequest) {
        SharedPreferenceManager sharedPrefManager = VenueAppLibrary.getSharedPrefManager();
        // Hides VENUE_HOME only when the stored first-time flag is true and the running package
        // differs from one fixed package name, compared ignoring case.
        if (sharedPrefManager.getBoolean("KEY_FIRST_TIME_LOCALISED", false) && VenueAppLibrary.getApp().getPackageName().equalsIgnoreCase("com.dassault.falconcabin") == false) {
            VenueContext.getInstance().hideOverlay(VenueClient.VENUE_HOME.getWebViewName());
        }
        // Cleared on every call, so the hide above happens at most once for each time the flag is
        // stored as true.
        sharedPrefManager.putBoolean("KEY_FIRST_TIME_LOCALISED", false);
    }

    // ---------- Localization Interface ----------

    @JavascriptInterface
    public void getLocale(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        String currentLocale = LocaleManager.getInstance().getLocale();
        genericCallbackHandler.onSuccess(currentLocale);
    }

    @JavascriptInterface
    public void registerLocaleChange(JsRequest jsRequest) {
        // Each call registers another listener object that holds a reusable callback, so every
        // locale change is pushed with the new locale string.
        final GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, REUSE_CB, mHybridWebView);
        LocaleManager.getInstance().addLocaleChangeListener(new LocaleManager.LocaleChangeListener() {
            @Override
            public void onLocaleChanged(String currentLocale) {
                genericCallbackHandler.onSuccess(currentLocale);
            }
        });

    }

    // ---------- VenueContext interface ----------


    @JavascriptInterface
    public void isPA(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        // These SystemEvents queries each answer once with the string the getter returns.
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isPA());
    }

    @JavascriptInterface
    public void isBrieferActive(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isBrieferActive());
    }

    @JavascriptInterface
    public void isDisableEntGui(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isDisableEntGui());
    }

    @JavascriptInterface
    public void isEntertainmentPause(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isEntertainmentPause());
    }

    @JavascriptInterface
    public void isEntertainmentAudioPause(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isEntertainmentAudioPause());
    }

    @JavascriptInterface
    public void isEntertainmentVideoPause(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isEntertainmentVideoPause());
    }

    @JavascriptInterface
    public void isPEDEntertainmentPause(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isPEDEntertainmentPause());
    }

    @JavascriptInterface
    public void isLHLoadShedEnabled(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isLHLoadShedEnabled());
    }

    @JavascriptInterface
    public void isRHLoadShedEnabled(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isRHLoadShedEnabled());
    }

    @JavascriptInterface
    public void isLoadShedEnabled(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().isLoadShedEnabled());
    }

    @JavascriptInterface
    public void getSelectedLogoFile(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        genericCallbackHandler.onSuccess(SystemEvents.getInstance().getSelectedLogoFile());
    }

    @JavascriptInterface
    public void subscribeSystemEvents(JsRequest jsRequest) {
        // The reusable callback receives every later system event as key, a comma, then the value;
        // for a key printing as K and value 1, the page gets "K,1".
        final GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, REUSE_CB, mHybridWebView);
        SystemEvents.getInstance().subscribeSystemEvents(
                new SystemEvents.SystemEventListener() {
                    @Override
                    public void onSystemEvent(SystemEvents.Event key, String newValue) {
                        genericCallbackHandler.onSuccess(key.toString() + "," + newValue);
                    }
                });
    }

    @JavascriptInterface
    public void showGCB(JsRequest jsRequest) {
        VenueContext.getInstance().showGcb();
    }

    @JavascriptInterface
    public void hideGCB(JsRequest jsRequest) {
        VenueContext.getInstance().hideGcb();
    }

    @JavascriptInterface
    public void showCallMap(JsRequest jsRequest) {
        // Showing and hiding are not symmetric: the map is shown as an overlay but closed through
        // CallMapManager's close intent.
        VenueContext.getInstance().showOverlay(VenueClient.CALL_MAP.getWebViewName());
    }

    @JavascriptInterface
    public void hideCallMap(JsRequest jsRequest) {
        CallMapManager.getInstance().sendCloseMapIntent();
    }

    @JavascriptInterface
    public void showFlightInfo(JsRequest jsRequest) {
        VenueContext.getInstance().showOverlay(VenueClient.FLIGHT_INFO.getWebViewName());
    }

    @JavascriptInterface
    public void hideFlightInfo(JsRequest jsRequest) {
        // Closed through an intent, not through hideOverlay.
        VenueContext.getInstance().sendCloseFlightInfoIntent();
    }

    @JavascriptInterface
    public void showSkyView(JsRequest jsRequest) {
        VenueContext.getInstance().showOverlay(VenueClient.SKY_VIEW.getWebViewName());
    }
    @JavascriptInterface
    public void showAirshow(JsRequest jsRequest) {
        VenueContext.getInstance().showOverlay(VenueClient.AIRSHOW_VIEW.getWebViewName());
    }

    @JavascriptInterface
    public void launchApps(JsRequest jsRequest) {
        VenueHomeManager.getInstance().appLauncher(jsRequest.arguments);
    }

    @JavascriptInterface
    public void showNowPlaying(JsRequest jsRequest) {
        // Navigates the media controller to the now-playing route; hideNowPlaying hides the
        // MEDIA_SHARE overlay instead.
        VenueContext.getInstance().getMediaControllerManager().gotoPage("/nowPlaying");
    }

    @JavascriptInterface
    public void hideNowPlaying(JsRequest jsRequest) {
        VenueContext.getInstance().hideOverlay(VenueClient.MEDIA_SHARE.getWebViewName());
    }

    @JavascriptInterface
    public void showVenueHome(JsRequest jsRequest) {
        VenueContext.getInstance().showOverlay(VenueClient.VENUE_HOME.getWebViewName());
        // After showing the home overlay, closes the overlays that handleOverlays rules out for
        // this seat or device.
        handleOverlays();
    }

    @JavascriptInterface
    public void hideVenueHome(JsRequest jsRequest) {
        VenueContext.getInstance().hideOverlay(VenueClient.VENUE_HOME.getWebViewName());
    }

    @JavascriptInterface
    public void isMediaShareAvailable(JsRequest jsRequest) {
        boolean isMediaShareAllowed = MediaControllerManager.getInstance().isMediaShareAllowed();
        JsResponse jsResponse = new JsResponse();
        jsResponse.callbackId = jsRequest.callbackId;
        jsResponse.reuse = false;
        jsResponse.status = JsResponse.ResponseStatus.success;
        // Unlike the GenericCallbackHandler answers, data here is a JSON object, for example
        // {"result": true}.
        jsResponse.data = String.format("{\"result\": %b}", isMediaShareAllowed);
        mHybridWebView.sendToJs(jsResponse);
    }

    @JavascriptInterface
    public void showMediaShare(JsRequest jsRequest) {
        // The arguments must be JSON matching ShareRequest.
        ShareRequest shareRequest = mGson.fromJson(jsRequest.arguments, ShareRequest.class);
        MediaControllerManager.getInstance().shareMedia(shareRequest);
    }

    @JavascriptInterface
    public void getCompletionParameter(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView);
        // The arguments string is the parameter key, and the value is sent back as returned.
        String value = Completion.getInstance().getParameter(jsRequest.arguments);
        genericCallbackHandler.onSuccess(value);
    }

    @JavascriptInterface
    public void subscribeCompletionSettings(JsRequest jsRequest) {
        final GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, REUSE_CB, mHybridWebView);
        Completion.getInstance().subscribeSettings(jsRequest.arguments, new Completion.SettingsChangedListener() {
            @Override
            public void onSettingsChanged(String key, String value) {
                // Each change reaches the reusable callback as key, then "##", then value; key a
                // with value 1 gives "a##1".
                genericCallbackHandler.onSuccess(key + "##" + value);
            }
        });
    }

    @JavascriptInterface
    public void isCMSInstalled(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, !REUSE_CB, mHybridWebView);
        genericCallbackHandler.onSuccess(String.valueOf(AppLaunchManager.getInstance().isCMSInstalled()));
    }

    @JavascriptInterface
    public void getInstalledNonRockwellApps(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, !REUSE_CB, mHybridWebView);
        genericCallbackHandler.onSuccess(mGson.toJson(AppLaunchManager.getInstance().getRockwellApps()));
    }

    @JavascriptInterface
    public void getInstalledRockwellApps(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, !REUSE_CB, mHybridWebView);
        genericCallbackHandler.onSuccess(mGson.toJson(AppLaunchManager.getInstance().getVenueNextRockwellApps()));
    }

    @JavascriptInterface
    public void getTPDirection(JsRequest jsRequest) {
        GenericCallbackHandler genericCallbackHandler = new GenericCallbackHandler(jsRequest.callbackId, !REUSE_CB, mHybridWebView);
        String tpDirection = VenueContext.getInstance().getTpDirection();
        genericCallbackHandler.onSuccess(tpDirection);
    }

    /**
     * Sends one transition event into the page. The event name and value are URL-encoded so they
     * can sit inside double-quoted JS literals.
     */
    public void sendTransition(String appEvent, String value) {
        String encodedEvent = "", encodedValue = "";
        // Needs a complete bridge, not just a set-up one; otherwise the event is dropped, not
        // queued.
        if (mHybridWebView == null || mHybridWebView.isBridgeComplete() == false) {
            return;
        }
        final String callBackField;

        try {
            // URLEncoder writes spaces as '+', which decodeURIComponent does not turn back into
            // spaces, so '+' becomes %20. For example, "a b+c" encodes to "a+b%2Bc", becomes
            // "a%20b%2Bc", and decodes in the page back to "a b+c". A real plus is already %2B, so
            // only spaces are affected.
            encodedEvent = URLEncoder.encode(appEvent, "UTF-8").replaceAll("\\+", "%20");
            // A null or empty value leaves encodedValue at its initial value, so the page decodes
            // an empty argument.
            if (!StringTool.isEmpty(value)) {
                encodedValue = URLEncoder.encode(value, "UTF-8").replaceAll("\\+", "%20");
            }
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "sendTransition: UnsupportedEncodingException ");
        }
        // Only the value is wrapped in decodeURIComponent; the event name reaches the page in
        // encoded form, which for names made only of letters is the name itself.
        callBackField = String.format("VENUE.Bridge.handleTransition(\"%s\", (decodeURIComponent(\"%s\")));", encodedEvent, encodedValue);
        mHybridWebView.evaluateJavascript(callBackField);
    }

    /**
     * Always logs the text, and shows it in a page alert only when asked and a web view is
     * attached.
     */
    protected void handleError(String appName, boolean showAlert) {
        Timber.e(appName);
        if (showAlert && mHybridWebView != null) {
            // Escape the message so it stays inside the JS string literal
            String escapedName = appName == null ? null : appName.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            final String statusCbErr = String.format("alert('ERROR! %s')", escapedName);
            mHybridWebView.evaluateJavascript(statusCbErr);
        }
    }

    /**
     * Inner class, so it reads the outer mHybridWebView when each response is sent, not when it is
     * built; a later setHybridWebView redirects answers, and destroy() silences them.
     */
    protected class ControlStatusCallbackHandler implements ControlStatusCallback, ConnectionStatusListener {
        private final String callbackId;
        private final boolean reuse;
        private final String bridgeName;
        private final Gson gson;

        public ControlStatusCallbackHandler(String callbackId, final boolean reuse, final String name, Gson gson) {
            this.callbackId = callbackId;
            this.reuse = reuse;
            this.bridgeName = name;
            this.gson = gson;
        }

        @Override
        public void statusUpdate(ControlStatus controlStatus) {
            if (controlStatus.getAppHdr() != null) {
                // Only GET, SUBSCRIBE and UNSUBSCRIBE statuses produce a success response; any
                // other command type, or a missing header, sends nothing here.
                if (controlStatus.getAppHdr().getCmd() == CmdType.GET ||
                        controlStatus.getAppHdr().getCmd() == CmdType.SUBSCRIBE ||
                        controlStatus.getAppHdr().getCmd() == CmdType.UNSUBSCRIBE) {
                    JsResponse jsResponse = new JsResponse();
                    jsResponse.callbackId = this.callbackId;
                    jsResponse.reuse = this.reuse;
                    jsResponse.status = JsResponse.ResponseStatus.success;
                    jsResponse.data = gson.toJson(controlStatus.getAppDataArray());
                    if (mHybridWebView != null) {
                        mHybridWebView.sendToJs(jsResponse);
                    }
                }
            }
        }

        @Override
        public void error(ControlStatus controlStatus) {
            Timber.d("%s: error!!!: Callback: %s", bridgeName, callbackId);
            JsResponse jsResponse = new JsResponse();
            jsResponse.callbackId = this.callbackId;
            jsResponse.reuse = this.reuse;
            jsResponse.status = JsResponse.ResponseStatus.failure;
            jsResponse.data = gson.toJson(controlStatus.getAppDataArray());
            if (mHybridWebView != null) {
                mHybridWebView.sendToJs(jsResponse);
            }

        }

        // see: ConnectionStatusListener.onNetworkStatus
        @Override
        public void onNetworkStatus(NetworkStatus networkStatus) {
            JsResponse jsResponse = new JsResponse();
            jsResponse.callbackId = this.callbackId;
            jsResponse.reuse = this.reuse;

            Timber.d("%s: onNetworkStatus - Callback: %s Code: %d", bridgeName, callbackId, networkStatus.getNetworkResponseCode());

            // Only code 200 counts as success, and then the server's response data is passed
            // through unchanged. Any other code, such as 404, sends the whole NetworkStatus
            // serialized as JSON with failure status.
            if (networkStatus.getNetworkResponseCode() == 200) {
                jsResponse.status = JsResponse.ResponseStatus.success;
                jsResponse.data = networkStatus.getServerResponseData();
            } else {
                jsResponse.status = JsResponse.ResponseStatus.failure;
                jsResponse.data = gson.toJson(networkStatus);
            }

            if (mHybridWebView != null) {
                mHybridWebView.sendToJs(jsResponse);
            }

        }
    }

    /**
     * Closes the call map when the seat role is crew, and closes flight info when the client's LRU
     * type is SIB. Both checks run independently, so both can apply.
     */
    public void handleOverlays () {
        if (LocalizationManager.getInstance().isSeatRoleCrew()) {
            CallMapManager.getInstance().sendCloseMapIntent();
        }
        if (ConnectionManager.getInstance().getClientInfo().getLruType() == LruType.SIB) {
            VenueContext.getInstance().sendCloseFlightInfoIntent();
        }
    }
}
