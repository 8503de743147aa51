/*
 * Interface for receiving the parsed response JavaScript sends back for a registered native call.
 */
package com.galtebex.venueapplibrary.hybridbridge;

import com.galtebex.venueapplibrary.hybridbridge.message.JsResponse;

public interface ProxyJsCallback {

    void invokeCallback(JsResponse response);
}
