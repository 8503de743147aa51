/*
 * Two-step request contract: register the target, status holder and body, then run the call.
 */
package com.galtebex.venueapplibrary.restapi;

interface Connection {
    void registerConnection(String url, NetworkStatus networkStatus, byte[] dataToWrite);

    void createConnection(String requestMethod);
}
