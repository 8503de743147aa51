package com.galtebex.venueapplibrary.common;

/**
 * Identity of a client of the venue framework: its connection manager client id and name,
 * and optionally the uuid of the venue client it stands for.
 */
public class ClientOptions {
    /**
     * -1 means no client id; the only constructor always replaces it.
     */
    private long mClientId = -1;
    private String mClientName;
    private String mAppUuid;

    public ClientOptions(long clientId, String clientName) {
        mClientId = clientId;
        mClientName = clientName;
    }

    public long getClientId() {
        return mClientId;
    }

    public String getClientName() {
        return mClientName;
    }

    public String getAppUuid() {
        return mAppUuid;
    }
}
