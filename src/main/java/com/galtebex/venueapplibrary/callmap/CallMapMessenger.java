/*
 * Answers the call map page's request for the LOPA JSON through the hybrid bridge, replying to the
 * request's callback id with the JSON or a failure.
 */
package com.galtebex.venueapplibrary.callmap;

import android.webkit.JavascriptInterface;

import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.hybridbridge.BaseMessenger;
import com.galtebex.venueapplibrary.hybridbridge.GenericCallbackHandler;
import com.galtebex.venueapplibrary.hybridbridge.IVenueHybridClient;
import com.galtebex.venueapplibrary.hybridbridge.message.JsRequest;

public class CallMapMessenger extends BaseMessenger {

    public CallMapMessenger(long id, String viewName) {
        super(id, viewName);
    }


    public CallMapMessenger(IVenueHybridClient webview) {
        super(webview);
    }

    @JavascriptInterface
    public void getLopaJson(final JsRequest request) {
        // The handler sends its reply to request.callbackId on this messenger's web view.
        GenericCallbackHandler callbackHandler = new GenericCallbackHandler(request.callbackId, false, mHybridWebView);
        String lopaJson = LocalizationManager.getInstance().getLopaJson();
        // An empty LOPA string is reported as a failure with no payload rather than as an empty
        // success.
        if (StringTool.isEmpty(lopaJson)) {
            callbackHandler.onFailure(null);
        } else {
            callbackHandler.onSuccess(lopaJson);
        }
    }
}
