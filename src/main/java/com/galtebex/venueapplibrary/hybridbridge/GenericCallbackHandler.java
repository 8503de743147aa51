/*
 * Holds one JS callback id and its reuse flag so native code can answer the page later with a
 * success or failure JsResponse through the given HybridWebView. With a null web view, both
 * methods do nothing, so the response is dropped.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import com.galtebex.venueapplibrary.hybridbridge.message.JsResponse;

public class GenericCallbackHandler {

    private final HybridWebView mHybridWebView;
    private final String mCallbackId;
    private final boolean mReuse;

    public GenericCallbackHandler(String callbackId, boolean reuse, HybridWebView hybridWebView) {
        this.mHybridWebView = hybridWebView;
        this.mCallbackId = callbackId;
        this.mReuse = reuse;
    }

    public void onSuccess(String msg) {
        if (mHybridWebView != null) {
            JsResponse jsResponse = new JsResponse();
            jsResponse.callbackId = this.mCallbackId;
            // reuse true keeps the page's callback registered for further answers; false makes
            // this a one-shot reply.
            jsResponse.reuse = this.mReuse;
            jsResponse.status = JsResponse.ResponseStatus.success;
            jsResponse.data = msg;
            mHybridWebView.sendToJs(jsResponse);
        }
    }

    public void onFailure(String msg) {
        if (mHybridWebView != null) {
            JsResponse jsResponse = new JsResponse();
            jsResponse.callbackId = this.mCallbackId;
            jsResponse.reuse = this.mReuse;
            jsResponse.status = JsResponse.ResponseStatus.failure;
            jsResponse.data = msg;
            mHybridWebView.sendToJs(jsResponse);
        }
    }
}
