/*
 * Wraps a WebView that loads a hybrid page and links it to native code through a named JavaScript
 * interface. Callers run setupBridge first; it registers the JsMessenger and BaseMessenger and
 * stores the server port and launch path. loadLaunchUrl then loads the page and may schedule timed
 * reloads until the GUI is ready. When a page finishes, HybridWebViewClient calls onPageFinished,
 * which installs the bridge in the page, marks it connected and sends the on-load transition.
 * Three flags track server, bridge and GUI state, and listeners hear about page loads, GUI
 * readiness and visibility changes.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.hybridbridge.message.JsResponse;

import java.util.Arrays;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import timber.log.Timber;

public class HybridWebView extends WebView {

    /**
     * Created in setupBridge. It is null before then and after destroy, and the send methods check
     * for that.
     */
    private JsMessenger mJsMessenger;
    private BaseMessenger mBaseMessenger;
    private String mName;
    /**
     * Copy-on-write, so listeners can be added or removed while another thread iterates, as
     * notifyGuiReady does on a pool thread. Adding the same listener twice keeps one entry.
     */
    private CopyOnWriteArraySet<HybridWebViewEventListener> mListeners = new CopyOnWriteArraySet<>();
    private long mServerPort;
    /**
     * Cached pool that runs the GUI-ready notifications off the calling thread.
     */
    private ExecutorService mThreadPool;
    private String mLaunchFilePath;
    /**
     * These three flags change only through connectionStatusChanged; guiIsReady also stops the
     * launch retries.
     */
    private boolean serverIsConnected = false;
    private boolean bridgeIsConnected = false;
    private boolean guiIsReady = false;

    private final static int MAX_RETRY = 3;
    private Handler urlHandler = new Handler(Looper.getMainLooper());
    private long mRetryCount = 0;
    /**
     * 100*1000 ms, so a retry fires 100 seconds after a load.
     */
    private long DELAY_IN_MS = 100*1000;
    /**
     * Runs on the main thread after DELAY_IN_MS. If the GUI is still not ready, it reloads, and
     * loadLaunchUrl schedules it again. With mRetryCount starting at 0, this gives reloads at
     * counts 0, 1 and 2, then a final run that only logs. If the GUI became ready in the meantime,
     * it does nothing and the chain stops.
     */
    private Runnable loadURLRunnable= new Runnable() {
        public void run() {
            if(mRetryCount<MAX_RETRY) {
                if(!guiIsReady) {
                    String launchUrl = getLaunchUrl();
                    // Only for the log, so a missing URL prints as the text null.
                    launchUrl = (launchUrl != null)? launchUrl : "null";
                    Timber.w("%s - %s: LoadLaunchUrl Failed, Loading again for URL: %s",
                            VenueAppLibrary.getEventTag(), mName, launchUrl);
                    mRetryCount++;
                    loadLaunchUrl();
                }
            } else {
                String launchUrl = getLaunchUrl();
                launchUrl = (launchUrl != null)? launchUrl : "null";
                Timber.w("Max Retry reached to load URL: %s, %s", mName, launchUrl);
            }
        }
    };

    public HybridWebView(Context context) {
        this(context, null);
    }

    public HybridWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The constructors that take attributes end in init; the one-argument constructor reaches
        // it through the two-argument one.
        init();
    }

    public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        mThreadPool = Executors.newCachedThreadPool();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        updateWebViewSettings();
        updateWebViewParams();
        // Both clients keep a reference to this view. The chrome client uses it for dialogs and
        // console logs; the view client uses it to forward page-finished events and to load the
        // pinned certificate from this view's assets.
        setWebChromeClient(new HybridWebChromeClient(this));
        setWebViewClient(new HybridWebViewClient(this));
    }

    private void updateWebViewSettings() {
        WebSettings webSettings = getSettings();
        // Setup Javascript Enabled
        webSettings.setJavaScriptEnabled(true);
        Timber.i("User Agent String:%s", webSettings.getUserAgentString());
        // Sets whether the DOM storage API is enabled ( for local storage )
        webSettings.setDomStorageEnabled(true);
        // Allows Mixed Mode content
        if (Build.VERSION.SDK_INT >= 21) {
            // These two settings exist from API 21 on; older versions keep their defaults.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webSettings.setAllowFileAccess(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // No need to cache all the updated pages
        webSettings.setSupportMultipleWindows(true);
    }

    private void updateWebViewParams() {
        //Removing scroll bars
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
    }

    /**
     * Sets the name used in logs, registers the JavaScript interface and stores what getLaunchUrl
     * needs. Returns this for chaining.
     */
    public HybridWebView setupBridge(IVenueHybridClient client, BaseMessenger messenger){
        mName = client.getWebViewName();
        setJsBridgeWithName(client.getBridgeName(), messenger);
        setServerDetails(client.getServerPort(), client.getLaunchFilePath());
        return this;
    }

    private HybridWebView setJsBridgeWithName(String jsBridgeName, BaseMessenger messenger) {
        mJsMessenger = new JsMessenger(jsBridgeName, this);
        Timber.i("%s: Adding JS interface with name: %s", mName, jsBridgeName);
        // Page script sees the object only from the next page load on, which is why setupBridge
        // must come before loadLaunchUrl.
        addJavascriptInterface(mJsMessenger, jsBridgeName);
        // Setting management messenger
        mBaseMessenger = messenger;
        // The messenger gets a back-reference to this view and is registered with the JsMessenger
        // as a handler for messages from the page.
        mBaseMessenger.setHybridWebView(this);
        mJsMessenger.addMessageHandler(mBaseMessenger);
        return this;
    }

    protected void notifyUrlLoadedEvent(final WebView webView, final String url){
        Timber.d("%s: notifyUrlLoadedEvent : %s", mName, url);
        if(mListeners.size() > 0) {
            for (HybridWebViewEventListener hwe : mListeners) {
                hwe.onWebViewUrlLoaded(webView, mName, url);
            }
        }
    }

    /**
     * Releases listeners and messengers before the WebView itself. The messengers are nulled, so
     * sendToJs(JsResponse), sendTransition and addMessageHandler do nothing afterwards.
     */
    public void destroy() {
        if (mListeners != null)
            mListeners.clear();
        if(mBaseMessenger != null){
            mBaseMessenger.destroy();
            mBaseMessenger = null;
        }
        if(mJsMessenger != null){
            mJsMessenger.destroy();
            mJsMessenger = null;
        }
        clearHistory();
        removeAllViews();
        super.destroy();
    }

    public void addMessageHandler(BaseMessenger messageHandler) {
        if(mJsMessenger != null && messageHandler != null)
           mJsMessenger.addMessageHandler(messageHandler);
    }

    public void sendTransition(String appTransition, String transitionMessage){
        if(mJsMessenger != null) {
            mJsMessenger.sendTransition(appTransition, transitionMessage);
        }
    }

    public String getLaunchUrl() {
        if (mBaseMessenger == null)
            return null;

        String serverUrl = mBaseMessenger.getServerUrl(mServerPort);
        if (serverUrl == null || serverUrl.length() <= 0)
            return null;
        return serverUrl + mLaunchFilePath;
    }

    public String getLaunchFilePath() {
        return mLaunchFilePath;
    }

    /**
     * Unlike getLaunchUrl, this does not check for a messenger, so it needs setupBridge first and
     * must not be called after destroy; the same holds for getServerIp.
     */
    public String getBaseUrl(){
        return mBaseMessenger.getServerUrl(mServerPort);
    }

    public String getServerIp(){
        return mBaseMessenger.getServerInfo().ipAddr;
    }

    // Sets launch file, all data injection should follow this only and before GUI READY
    private HybridWebView setServerDetails(long serverPort, String launchFilePath) {
        mLaunchFilePath = launchFilePath;
        mServerPort = serverPort;
        return this;
    }

    public void loadLaunchUrl() {
        String launchUrl = getLaunchUrl();
        Timber.i("%s - %s: 1. Loading files. loadLaunchUrl: %s", VenueAppLibrary.getEventTag(),
                mName, launchUrl);
        if(mLaunchFilePath.startsWith("file://")){
            loadUrl(mLaunchFilePath);
        } else {
            if(URLUtil.isValidUrl(launchUrl)){
                loadUrl(launchUrl);
                if(!guiIsReady && (( (mBaseMessenger!=null && mBaseMessenger.getClientInfo().getUxpSystemVersion() > 0)
                        || (LruInfo.isRunningInLru()) )) ) {
                    // Each call posts the same runnable again, so two calls in a row leave two
                    // pending retries.
                    urlHandler.postDelayed(loadURLRunnable, DELAY_IN_MS);
                }
            }
        }
    }

    /**
     * HybridWebViewClient calls this for every finished page, so the bridge is set up and on-load
     * is sent again after each reload. Needs mJsMessenger, so setupBridge must have run.
     */
    protected void onPageFinished(WebView webView, String url) {
        Timber.d("%s: Finished loading files. onPageFinished: %s", mName, url);
        // setup bridge and send onLoadResponse
        final String jsIntf = mJsMessenger.getJsInterfaceName();
        // The page must define VENUE.Bridge.createBridge. It receives a function that passes each
        // request to the native interface's postMessage; for interface name Bridge the script ends
        // in return Bridge.postMessage(request).
        evaluateJavascript("VENUE.Bridge.createBridge(function(request) { return "
                + jsIntf + ".postMessage(request); });", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String evalResponse) {
                connectionStatusChanged(ConnectionStatus.BRIDGE_CONNECTED);
                Timber.i("%s - %s: 2. Finished loading. Javascript bridge connected - %s. value: %s",
                        VenueAppLibrary.getEventTag(), mName, jsIntf, evalResponse);
                String serverInfo = mBaseMessenger.getClientServerInfo();
                // Firing onLoad Response to bridge
                mJsMessenger.sendTransition(BaseMessenger.APP_TRANSITION_ON_LOAD, serverInfo);
                notifyUrlLoadedEvent(webView, url);
            }
        });
    }

    /**
     * Listeners run together on a pool thread, not on the caller's thread. This method does not
     * change guiIsReady; only connectionStatusChanged sets it.
     */
    protected void notifyGuiReady(){
        Timber.i("%s: %s 3. Webview Ready", VenueAppLibrary.getEventTag(), mName);
        if(mListeners.size() >0) {
        mThreadPool.execute(new Runnable() {
                @Override
            public void run() {
                    for (HybridWebViewEventListener hwe : mListeners) {
                        hwe.onGuiReady(HybridWebView.this, mName);
                }
            }
        });
    }
    }

    /**
     * Sends the same on-load transition as onPageFinished without reinstalling the bridge; both
     * messengers must be set.
     */
    protected void notifyJsReady() {
        String serverInfo = mBaseMessenger.getClientServerInfo();
        // Firing onLoad Response to bridge
        mJsMessenger.sendTransition(BaseMessenger.APP_TRANSITION_ON_LOAD, serverInfo);
    }

    public String getName() {
        return mName;
    }

    public void addListener(HybridWebViewEventListener hybridListener) {
        mListeners.add(hybridListener);
    }

    public void removeListener(HybridWebViewEventListener hybridListener) {
        mListeners.remove(hybridListener);
    }

    public void sendToJs(JsResponse response) {
        if(mJsMessenger !=null)
             mJsMessenger.sendResponse(response);
    }

    public interface HybridWebViewEventListener {
        void onGuiReady(WebView webView, String viewName);

        void onWebViewUrlLoaded(WebView webView, String viewName, String url);

        void onWebViewVisibilityChanged(WebView webView, String viewName, int newVisibility);
    }

    public void sendToJs(String jsMethod) {
        evaluateJavascript(jsMethod);
    }

    public void sendToJs(String jsMethod, Object[] args) {
        sendToJs(jsMethod, args, null);
    }

    /**
     * Builds fn.apply(null,[args]) with the arguments as a JSON array, and null args become [].
     * With a callback, the call is wrapped so its return value reaches the registered handler,
     * which needs mJsMessenger set. Example: method app.update, args {1, "a"}, callback id 7 and
     * interface Bridge give Bridge.jsToNativeCallback(7,app.update.apply(null,[1,"a"])).
     */
    public void sendToJs(String jsMethod, Object[] args, ProxyJsCallback callback) {
        if (args == null)
            args = new Object[]{};

        String jsString = String.format("%s.apply(null,%s)", jsMethod, new JSONArray(Arrays.asList(args)).toString());

        if (callback != null) {
            int cbId = mJsMessenger.addToHandlerMap(callback);
            // Wrap the call so that its result is routed back to the registered callback
            jsString = String.format("%s.jsToNativeCallback(%d,%s)", mJsMessenger.getJsInterfaceName(), cbId, jsString);
        }

        evaluateJavascript(jsString);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if(mListeners.size() > 0) {
            for (HybridWebViewEventListener hwe : mListeners) {
                hwe.onWebViewVisibilityChanged(this, mName, visibility);
            }
        }
    }

    /**
     * Each pair of enum values shares one flag, and the flag takes the value's boolean: VENUE_*
     * sets serverIsConnected, BRIDGE_* sets bridgeIsConnected, and GUI_* sets guiIsReady.
     */
    public void connectionStatusChanged(ConnectionStatus status){
        switch(status){
            case VENUE_CONNECTED:
            case VENUE_DISCONNECTED:
                serverIsConnected = status.status;
                return;
            case BRIDGE_CONNECTED:
            case BRIDGE_DISCONNECTED:
                bridgeIsConnected = status.status;
                return;
            case GUI_IS_READY:
            case GUI_NOT_READY:
                guiIsReady = status.status;
                return;
        }
    }

    /**
     * True once the bridge script has run and the GUI has been reported ready; server state plays
     * no part.
     */
    public boolean isBridgeSetup(){
        return (bridgeIsConnected && guiIsReady);
    }

    /**
     * True when the bridge is connected and the messenger reports the server connected. With no
     * messenger, the call throws NullPointerException, which is logged and counts as not
     * connected.
     */
    public boolean isBridgeComplete(){
        boolean serverConnected = false;
        try{
            serverConnected =  mBaseMessenger.isServerConnected();
        }
        catch (NullPointerException e){
            Timber.e(e, "%s: isBridgeComplete NPE", mName);
        }

        return bridgeIsConnected && serverConnected;
    }

    /**
     * Each value carries the boolean that connectionStatusChanged stores in the matching flag.
     */
    public enum ConnectionStatus {
        VENUE_DISCONNECTED(false),
        VENUE_CONNECTED(true),
        BRIDGE_DISCONNECTED(false),
        BRIDGE_CONNECTED(true),
        GUI_IS_READY(true),
        GUI_NOT_READY(false);

        private final boolean status;

        ConnectionStatus( boolean status) {
            this.status = status;
        }
    }

    // Runs the script on the main thread; the script's result is not returned
    @SuppressLint("NewApi")
    protected void evaluateJavascript(final String script) {
        // Comparing loopers tells whether the caller is on the main thread; from any other thread
        // the script is posted to this view's queue.
        if(Looper.getMainLooper() == Looper.myLooper()){
            sendToJsBridge(script);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    sendToJsBridge(script);
                }
            });
        }
    }

    private HybridWebView setupJsBridge() {
        final String jsIntf = mJsMessenger.getJsInterfaceName();
        evaluateJavascript("VENUE.Bridge.createBridge(function(request) { return "
                + jsIntf + ".postMessage(request); });", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String evalResponse) {
                Timber.i("%s - %s: setupJsBridge: Bridge: %s - onReceiveValue: %s - Bridge name setup.",
                        VenueAppLibrary.getEventTag(), mName, jsIntf, evalResponse);
            }
        });
        return this;
    }

    /**
     * API 19 and up use WebView.evaluateJavascript with no result callback; older versions run the
     * script as a javascript: URL.
     */
    private void sendToJsBridge(String script){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

}
