/*
 * Holds the fields of a UDP announcement message so that Gson can read it from JSON and write it
 * back under the listed names, with accessors for most fields.
 */
package com.galtebex.venueapplibrary.connectionmanager;

import com.google.gson.annotations.SerializedName;

/**
 * This POJO models a UDP announcement message
 *
 */
public class UDPConnAnnouncement {
    @SerializedName("cfgVer")
    public String cfgVer;
    @SerializedName("debugEnabled")
    public boolean debugEnabled;
    @SerializedName("endpoint")
    public String endpoint;
    /**
     * Port numbers are kept as strings, exactly as the JSON carries them, so callers must parse
     * them before using them as numbers.
     */
    @SerializedName("port")
    public String port;
    @SerializedName("securePort")
    public String securePort;
    @SerializedName("lruInst")
    public String lruInst;
    @SerializedName("lruType")
    public String lruType;
    @SerializedName("cmd")
    public String cmd;
    @SerializedName("seq")
    public String seq;
    @SerializedName("ipAddr")
    public String ipAddr;
    /**
     * Gson sets fields directly by reflection, so fields without a getter or setter, such as ver,
     * are still filled from the JSON.
     */
    @SerializedName("ver")
    public String ver;
    @SerializedName("timestamp")
    public String timestamp;

    public String getCfgVer() { return cfgVer; }

    public void setCfgVer(String ptr) { this.cfgVer = ptr; }

    public boolean getDebugEnabled() {
        return debugEnabled;
    }

    public void setDebugEnabled(boolean ptr) {
        this.debugEnabled = ptr;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint( String ptr) { this.endpoint = ptr; }

    public String getPort() {
        return port;
    }

    /**
     * securePort has no setter; it can be set only through Gson or by writing the public field
     * directly.
     */
    public String getSecurePort() {
        return securePort;
    }

    public void setPort( String ptr) { this.port = ptr; }

    public String getLruInst() {
        return lruInst;
    }

    public void setLruInst( String lruInst) { this.lruInst = lruInst; }

    public String getLruType() {
        return lruType;
    }

    public void setLruType( String ptr) { this.lruType = ptr; }

    public String getCmd() {
        return cmd;
    }

    public void setCmd( String ptr) { this.cmd = ptr; }

    public String getSeq() {
        return seq;
    }

    public void setSeq( String ptr) { this.seq = ptr; }

    public String getIpAddr() {
        return ipAddr;
    }

    public void setIpAddr( String ptr) { this.ipAddr = ptr; }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp( String ptr) { this.timestamp = ptr; }
}
