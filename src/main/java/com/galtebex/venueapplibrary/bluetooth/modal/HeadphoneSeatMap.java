/*
 * Pairs a seat instance string with a MAC address string in a mutable holder; both stay null until
 * set, and neither value's format is checked.
 */
package com.galtebex.venueapplibrary.bluetooth.modal;

/**
 * Headset object contains seat and device mac address
 */

public class HeadphoneSeatMap {
    private String seatInstance;
    private String macAddress;

    public String getSeatInstance() {
        return seatInstance;
    }

    public void setSeatInstance(String seatInstance) {
        this.seatInstance = seatInstance;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
}
