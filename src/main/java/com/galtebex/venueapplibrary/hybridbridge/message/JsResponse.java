package com.galtebex.venueapplibrary.hybridbridge.message;

/**
 * This class defines responses exchanged over the JavaScript bridge
 */
public class JsResponse {

    public enum ResponseStatus {
        success,
        failure
    }

    /**
     * A unique identifier that conveys which callback function is being looked for.
     */
    public String callbackId;

    /**
     * JsMessenger.sendResponse sends 0 for success and -1 for anything else, null included.
     */
    public ResponseStatus status;

    /**
     * When set, the callback handler is kept for further invocations.
     */
    public boolean reuse;

    /**
     * JSON string data.
     */
    public String data;
}
