/*
 * Holds the system header of a message: a timestamp, the mobile device's id and name, the source
 * IP and a version number. The text fields are plain strings, and their setters accept any value
 * without checking its format. The copy constructor lets a header be duplicated before it is
 * altered.
 */
package com.galtebex.venueapplibrary.connectionmanager.message;

public class SysHdr {

    private String      timestamp;
    private String      mobileId;
    private String      mobileName;
    private String      srcIp;
    private int         ver;

    /**
     * The text fields start empty and the version starts at 1.
     */
    public SysHdr() {
        this.timestamp = "";
        this.mobileId = "";
        this.mobileName = "";
        this.srcIp = "";
        this.ver = 1;
    }

    /**
     * The fields are Strings and an int, so the copy is fully independent of its source.
     */
    public SysHdr(final SysHdr sysHdr) {
        this.timestamp = sysHdr.timestamp;
        this.mobileId = sysHdr.mobileId;
        this.mobileName = sysHdr.mobileName;
        this.srcIp = sysHdr.srcIp;
        this.ver = sysHdr.ver;
    }

    public SysHdr(final String timestamp, final String mobileId, final String mobileName, final String srcIp, final int ver) {
        this.timestamp = timestamp;
        this.mobileId = mobileId;
        this.mobileName = mobileName;
        this.srcIp = srcIp;
        this.ver = ver;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final String timestamp) {
        this.timestamp = timestamp;
    }

    public String getMobileId() {
        return mobileId;
    }

    public void setMobileId(final String mobileId) {
        this.mobileId = mobileId;
    }

    public String getMobileName() {
        return mobileName;
    }

    public void setMobileName(final String mobileName) {
        this.mobileName = mobileName;
    }

    public String getSrcIp() {
        return srcIp;
    }

    public void setSrcIp(final String srcIp) {
        this.srcIp = srcIp;
    }

    public int getVer() {
        return ver;
    }

    public void setVer(final int ver) {
        this.ver = ver;
    }
}
