/*
 * Collects the codes for the monitor Bluetooth device: ID "570", type name and attribute codes for
 * naming, enabling, forgetting, disconnecting and connection state, with prefix name matching
 * through DeviceBase.
 */
package com.galtebex.venueapplibrary.core.device;

public final class MonitorBluetooth {
    public static final String TYPE_NAME                  = "VN_DEU_BLUETOOTH";
    public static final String ID                         = "570";
    /**
     * Codes run from "1" to "16" with gaps, and ENABLE_ANNOUNCEMENT "9" is declared last, out of
     * numeric order.
     */
    public static final String NAME                       = "1";
    public static final String ENABLE                     = "2";
    public static final String FORGET                     = "3";
    public static final String FORGET_ALL                 = "4";
    public static final String DISCONNECT                 = "8";
    public static final String DEVICE_LIST                = "11";
    public static final String IS_CONNECTED               = "12";
    public static final String CONNECTED_DEVICE_NAME      = "13";
    public static final String SYS_BLUETOOTH_FORGET_ALL_AUDIO_SOURCES = "14";
    public static final String SYS_DEU_BLUETOOTH_PAIRED_OR_CONNECTED = "15";
    public static final String DEU_BLUETOOTH_MAC_ADDRESS  = "16";
    public static final String ENABLE_ANNOUNCEMENT        = "9";

    private MonitorBluetooth() {
    }

    /**
     * Names starting "570" or "VN_DEU_BLUETOOTH" match, and "vn_deu_bluetooth" matches through the
     * lowercased form.
     */
    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
