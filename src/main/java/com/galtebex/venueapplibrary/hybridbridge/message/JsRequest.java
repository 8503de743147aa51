package com.galtebex.venueapplibrary.hybridbridge.message;

/**
 * This class defines requests from JavaScript to Java
 */
public class JsRequest {

    /**
     * A unique identifier for the specific dynamically generated
     * callback that is passed back to the UI for when the native handler notifies
     * the UI of completion or failure of the request.  If no callback is used
     * (i.e. it is a 'send-and-forget' call), then this value will be null.
     */
    public String callbackId;

    /**
     * The action to perform and is equivalent to the JavaScript function name.
     */
    public String action;

    /**
     * Arguments passed from the hybrid UI javascript function. If none, then
     * this value will be null.
     */
    public String arguments;

    /**
     * Gson may build instances without this constructor, so fields missing from the JSON stay
     * null. action must match a handler method name exactly, case included.
     */
    public JsRequest(String callbackId, String action, String arguments) {
        this.callbackId = callbackId;
        this.action = action;
        this.arguments = arguments;
    }
}
