package com.galtebex.venueapplibrary.bluetooth.localization.modal;

/**
 * Bluetooth name and address of a seat's SIB beacon (seat info device 556, control 28).
 */
public class SIBBluetoothInfo {

    private String bluetoothName;
    /**
     * There are no setters. The scanner's advertised address is matched against this address.
     */
    private String bluetoothAddress;

    public String getBluetoothName() {
        return bluetoothName;
    }

    public String getBluetoothAddress() {
        return bluetoothAddress;
    }
}
