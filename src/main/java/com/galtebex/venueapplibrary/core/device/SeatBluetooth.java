/*
 * Lists the seat Bluetooth device's ID "531", type name and attribute codes for naming, device
 * lists, headphone connection, pairing, calls and notifications. It has no isDeviceRelated helper,
 * so ID and TYPE_NAME are plain constants here.
 */
package com.galtebex.venueapplibrary.core.device;

public final class SeatBluetooth {
    public static final String TYPE_NAME                = "VN_BLUETOOTH";
    public static final String ID                       = "531";
    public static final String BLUETOOTH_NAME           = "2";
    public static final String BLUETOOTH_DEVICE_LIST    = "3";
    public static final String BLUETOOTH_CONNECTED_HEADPHONE    = "4";
    public static final String BLUETOOTH_SYS_CONNECTED_HEADPHONES = "5";
    public static final String BLUETOOTH_ENABLE = "6";
    public static final String BLUETOOTH_DISCONNECT_HEADPHONES = "7";
    public static final String BLUETOOTH_FORGET_ALL = "8";
    public static final String BLUETOOTH_CALLOUT = "10";
    public static final String BLUETOOTH_REQUEST_MODE = "12";
    public static final String BLUETOOTH_SHOW_NOTIFICATION = "13";
    public static final String BLUETOOTH_HEADSET_PAIRED_STATUS = "14";
    public static final String BLUETOOTH_FORGET = "15";
    /**
     * ADDRESS "18" precedes ON_OFF "17" and CALL_OUT_TEXT "11" comes last, so declaration order
     * does not follow code order.
     */
    public static final String BLUETOOTH_ADDRESS = "18";
    public static final String BLUETOOTH_ON_OFF = "17";
    // added for bluetooth call
    public static final String BLUETOOTH_CALL_OUT_TEXT = "11";

    //Seat System Device Status
    public static final String SYSTEM_BLUETOOTH_ON = "1";
    /**
     * Both this and SYSTEM_BLUETOOTH_ON are "1", a value that none of the BLUETOOTH_* codes use.
     */
    public static final String SYSTEM_DEV_INST = "1";

    private SeatBluetooth() {
    }
}
