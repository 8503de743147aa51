/*
 * Single-method interface supplying a URL string through getGCBUrl.
 */
package com.galtebex.venueapplibrary.connectionmanager.api;

public interface ClientConfigApi {
    public String getGCBUrl();
}
