package com.galtebex.venueapplibrary.connectionmanager;

/**
 * Callback Interface that allows initialization of WebSockets
 *
 * */
public interface WS_InitCallback {

  /**
   * Connection lifecycle callbacks. Errors arrive as an int code with message text.
   */
  public void connect();

  public void disconnect(String reason);

  public void onReceived(String message);

  public void error(int errorCode, String message);

}
