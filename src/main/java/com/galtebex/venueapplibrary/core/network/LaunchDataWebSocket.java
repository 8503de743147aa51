/*
 * Holds one OkHttp WebSocket to a fixed endpoint. The constructor builds the client and request
 * once. connect opens a new socket with the given listener, cancelling any earlier one. The
 * connected flag is set by send from its result and by callers through setIsConnected.
 */
package com.galtebex.venueapplibrary.core.network;

import com.galtebex.venueapplibrary.connectionmanager.CMWSEndpoint;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class LaunchDataWebSocket
{
    private OkHttpClient sHttpClient                = null;
    private String mWsEndPoint                      = "";
    /**
     * Standard WebSocket close code for a normal closure.
     */
    public static final int NORMAL_CLOSURE_STATUS   = 1000;
    private WebSocket mWebSocket                    = null;
    private Request mRequest                        = null;
    private boolean mIsConnected                    = false;
    private WebSocketListener mWsListener           = null;

    public LaunchDataWebSocket(final String wsEndPoint_)
    {
        mWsEndPoint = wsEndPoint_;
        sHttpClient = CMWSEndpoint.createOkHttpClient(true);
        mRequest = new Request.Builder().url(wsEndPoint_).build();
    }

    public void connect(WebSocketListener wsListener_)
    {
        mWsListener = wsListener_;
        if(mWebSocket != null)
        {
            // Cancels the old socket first so two sockets to the endpoint are not left open at
            // once.
            mWebSocket.cancel();
        }

        mWebSocket = sHttpClient.newWebSocket(mRequest, mWsListener);
    }

    public void shutdown()
    {

    }

    /**
     * connect must have run first, since mWebSocket is only set there. OkHttp's send returns false
     * once the socket is closing or closed, so the flag then turns false.
     */
    public boolean send(final String message_)
    {
        mIsConnected = mWebSocket.send(message_);
        return mIsConnected;
    }

    public String getWsEndPoint()
    {
        return mWsEndPoint;
    }

    public WebSocketListener getWsListener()
    {
        return mWsListener;
    }

    public synchronized boolean isConnected()
    {
        return mIsConnected;
    }

    public synchronized void setIsConnected(boolean isConnected_)
    {
        mIsConnected = isConnected_;
    }
}
