/*
 * Callback that receives the filled NetworkStatus once a RestAPIConnection request has finished.
 */
package com.galtebex.venueapplibrary.restapi;

public interface ConnectionStatusListener {
  public void onNetworkStatus(NetworkStatus networkStatus);
}
