package com.galtebex.venueapplibrary.common;

import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;

/**
 * Told when the connection to the venue server is up, failed or lost.
 */
public interface ConnectionChangeListener {
    void onConnected(ServerInfo serverInfo);

    void onConnectFailed(int cause);

    /**
     * cause is an ErrorCode code: NO_ERROR for a disconnect asked for, BROKEN_CONNECTION for a
     * lost connection.
     */
    void onDisconnect(int cause);
}
