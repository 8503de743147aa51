package com.galtebex.venueapplibrary.common;

/**
 * Told of the control requests (play, exit, jump ...) sent to this app.
 */
public interface MessageListener {
    /**
     * msgId is the request's control and value its param, both parsed from JSON.
     */
    void onMessage(String msgId, String value);
}
