/*
 * Wraps an array of devices under a results field.
 */
package com.galtebex.venueapplibrary.restapi.message;

public class DeviceList {
    public Device[] results;
}
