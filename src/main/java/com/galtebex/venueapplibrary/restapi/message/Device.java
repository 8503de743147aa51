/*
 * Describes one device as public fields, and builds its id from the device id and instance.
 */
package com.galtebex.venueapplibrary.restapi.message;

public class Device {
    public String devId;
    public String devInst;
    public String id;
    public String zones;
    public String layoutRef;
    public String deviceName;
    public String label;

    public Device(String devId, String devInst) {
        this.devId = devId;
        this.devInst = devInst;
        // Example: devId "12" and devInst "3" give id "12.3".
        this.id = devId + "." + devInst;
    }
}
