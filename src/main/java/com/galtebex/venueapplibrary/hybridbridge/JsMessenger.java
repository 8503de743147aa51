package com.galtebex.venueapplibrary.hybridbridge;

import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.hybridbridge.message.JsRequest;
import com.galtebex.venueapplibrary.hybridbridge.message.JsResponse;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * JavaScriptInterface for use in apps that leverage hybrid web elements
 */
public class JsMessenger {

    /**
     * Set to null by destroy; every later send checks for null and then does nothing.
     */
    protected HybridWebView mHybridWebView;
    protected final String mHybridWebViewName;
    protected final String mJsInterfaceName;
    protected final Gson mGson = new GsonBuilder().create();
    /**
     * Copy-on-write so postMessage, which runs on the WebView's JavaScript thread, can iterate
     * while handlers are added. Adding the same object twice has no effect.
     */
    private final CopyOnWriteArraySet<Object> mMessageHandlers = new CopyOnWriteArraySet<>();
    private int mCallId = 0;
    /**
     * Concurrent because jsToNativeCallback arrives on the JavaScript thread while ids are added
     * from other threads.
     */
    private Map<Integer, ProxyJsCallback> mHandlerMap = new ConcurrentHashMap<>();
    private final boolean REUSE_CB = true;

    /**
     * Creates a messenger bound to a {@link HybridWebView}.
     *
     * @param jsInterfaceName   Name of the JsBridge Interface
     * @param hybridWebView the WebView instance that uses the interface
     */
    public JsMessenger(String jsInterfaceName, HybridWebView hybridWebView) {
        this.mJsInterfaceName = jsInterfaceName;
        this.mHybridWebView = hybridWebView;
        this.mHybridWebViewName = hybridWebView.getName();
    }

    /**
     * After this, pending callback ids no longer resolve, and responses and transitions are
     * dropped.
     */
    public void destroy(){
        mHybridWebView = null;
        mMessageHandlers.clear();
        mHandlerMap.clear();
    }

    /**
     * Adds a message handler to be used with annotated request actions
     *
     * @param messageHandlerObject the object that would handle a request with the
     *                             matching action
     */
    public void addMessageHandler(Object messageHandlerObject) {
        mMessageHandlers.add(messageHandlerObject);
    }

    public String getJsInterfaceName() {
        return mJsInterfaceName;
    }

    /**
     * Called from JavaScript to dispatch a request to the message handler exposing its action.
     *
     * @param data representation of a request in JSON
     * @return a response String, if any
     */
    @JavascriptInterface
    public String postMessage(String data) {
        Timber.v("%s: postMessage - request as is %s", mHybridWebViewName, data);
        JsRequest jsRequest = null;
        try {
            // A null or empty data string makes Gson return null. The next line then throws
            // NullPointerException, which is handled below while jsRequest is still null.
            jsRequest = mGson.fromJson(data, JsRequest.class);
            String action = jsRequest.action;

            // First, we look through all registered message handlers to find if
            // any of them declare the action we seek (and that the method for
            // that action is also allowed to be accessed via @JavascriptInterface)
            Method method = null;
            Object messageHandlerObject = null;

            // Handlers are tried in insertion order and the first match wins. getMethod finds only
            // public methods, inherited ones included, whose name equals the action exactly and
            // which take one JsRequest.
            for (Object messageHandler : mMessageHandlers) {
                try {
                    method = messageHandler.getClass().getMethod(action, JsRequest.class);
                    JavascriptInterface methodAnnotation = method.getAnnotation(JavascriptInterface.class);
                    // A public method without @JavascriptInterface counts as absent, so the search
                    // goes on to the next handler.
                    method = methodAnnotation != null ? method : null;

                    if (method != null) {
                        // we found the method/action - grab the message handler that has it
                        // and break out of the loop
                        messageHandlerObject = messageHandler;
                        break;
                    }
                } catch (NoSuchMethodException nsme) {
                    // this handler doesn't declare the action - try the next one
                    continue;
                }
            }

            // ...then, we check two scenarios. 1) See if we have a handler and method, or...
            if (method != null && messageHandlerObject != null) {
                method.setAccessible(true);
                // An exception thrown by the handler arrives wrapped in InvocationTargetException,
                // so it reaches the generic catch, not the null-pointer one.
                Object result = method.invoke(messageHandlerObject, jsRequest);

                if (result != null) {
                    return result.toString();
                } else {
                    return "";
                }
            } else {
                // 2) we have an action that isn't exposed (or is missing @JavascriptInterface)
                String message = String.format("postMessage: Action: %s is not exposed in Message Handlers (or) missing @JavascriptInterface", action);
                // The JavaScript side learns of the failure through the request's callbackId.
                handleError(null, message, jsRequest);
            }
        } catch (NullPointerException e) {
            handleError(e, "postMessage: Null pointer exception. \n Data: " + data + " \n Message: " + e.getMessage(), jsRequest);
        } catch (Exception e) {
            handleError(e, "postMessage: Unknown Exception. \n Data: " + data + " \n Message: " + e.getMessage(), jsRequest);
        }
        // Every failure path returns an empty string to JavaScript.
        return "";
    }

    /**
     * Invokes the callback registered under the given id. The callback stays registered
     * when the response asks for reuse, otherwise it is removed.
     *
     * @param callbackId id returned by {@link #addToHandlerMap(ProxyJsCallback)}
     * @param data       the response in JSON
     */
    @JavascriptInterface
    public void jsToNativeCallback(int callbackId, String data) {
        // Ids that are unknown or already removed are ignored.
        ProxyJsCallback proxyJsCallback = mHandlerMap.get(callbackId);
        if (proxyJsCallback != null) {

            // Null or empty data gives a null response. The callback still runs with null, and its
            // entry is then removed.
            JsResponse response = mGson.fromJson(data, JsResponse.class);

            proxyJsCallback.invokeCallback(response);
            // remove the callback handler from the map unless the response asks to reuse it
            boolean reuseCallback = response != null && response.reuse;
            if (!reuseCallback) {
                mHandlerMap.remove(callbackId);
            }

        }
    }

    /**
     * Synchronized so two callers never get the same id. Ids start at 0 and rise by one. A null
     * callback gets the next id without using it up, so the next registration is handed the same
     * id.
     */
    public synchronized int addToHandlerMap(ProxyJsCallback proxyJsCallback) {
        int callbackId = mCallId;
        if (proxyJsCallback != null) {
            mHandlerMap.put(mCallId++, proxyJsCallback);
        }
        return callbackId;
    }

    /**
     * Used to fire back a response to a {@link JsRequest} via JavaScript to the UI.
     *
     * @param response a {@link JsResponse} object with the response data
     */
    public void sendResponse(JsResponse response) {
        if (response == null) response = new JsResponse();

        String callbackId = response.callbackId;
        String responseData = response.data;
        try {
            // URLEncoder writes a space as "+", which decodeURIComponent leaves unchanged, so it
            // becomes %20: "a b" -> "a+b" -> "a%20b". Percent-encoding also keeps quotes and
            // backslashes out of the string literal below.
            callbackId = callbackId != null ? URLEncoder.encode(callbackId, "UTF-8").replaceAll("\\+", "%20") : "";
            responseData = responseData != null ? URLEncoder.encode(responseData, "UTF-8").replaceAll("\\+", "%20") : "";
        } catch (UnsupportedEncodingException e) {
            Timber.e(e, "sendResponse: UnsupportedEncodingException ");
        }
        // Any status other than success, null included, becomes -1.
        final int status = response.status == JsResponse.ResponseStatus.success ? 0 : -1;
        int reuse = response.reuse ? 1 : 0;

        String javascriptFormat = String.format("VENUE.Bridge.handleResponse(\"%s\", %d, %d, (decodeURIComponent(\"%s\")));", callbackId, status, reuse, responseData);
        Timber.v("%s: sendResponse: %s %s", mHybridWebViewName, callbackId, response.data);

        if (mHybridWebView != null)
            mHybridWebView.evaluateJavascript(javascriptFormat);
    }

    /**
     * Used to fire back a transition string to the UI.
     *
     * @param transition the transition string
     * @param data       any data that may be associated with the transition
     */
    public void sendTransition(String transition, String data) {
        // Transitions sent before the bridge is complete or after destroy are dropped, not queued.
        if(mHybridWebView != null && mHybridWebView.isBridgeComplete()) {
            String encodedTransition = "";
            String encodedData = "";

            try {
                // transition must be non-null, since URLEncoder.encode throws on null.
                encodedTransition = URLEncoder.encode(transition, "UTF-8").replaceAll("\\+", "%20");
                // Data that StringTool.isEmpty rejects is sent as an empty string.
                if (!StringTool.isEmpty(data))
                    encodedData = URLEncoder.encode(data, "UTF-8").replaceAll("\\+", "%20");
            } catch (UnsupportedEncodingException e) {
                Timber.e(e,"sendTransition: UnsupportedEncodingException: ");
            }

            String javascriptFormat = String.format("VENUE.Bridge.handleTransition(\"%s\", (decodeURIComponent(\"%s\")));", encodedTransition, encodedData);
            mHybridWebView.evaluateJavascript(javascriptFormat);
        }
    }

    protected void handleError(Exception ex, String message, JsRequest jsRequest) {
        if (ex != null) {
            ex.printStackTrace();
        }

        Timber.e(message);

        // When jsRequest is null (the data could not be parsed), this line throws, so the alert
        // below is shown instead.
        try {
            // send back an error response
            new GenericCallbackHandler(jsRequest.callbackId, false, mHybridWebView).onFailure(message);
        } catch (Exception anotherException) {

            if (mHybridWebView != null) {
                message = String.format("ERROR! %s", message);
                // quote the message as a JavaScript string literal
                mHybridWebView.evaluateJavascript("alert(" + mGson.toJson(message) + ")");
            }
        }
    }
}
