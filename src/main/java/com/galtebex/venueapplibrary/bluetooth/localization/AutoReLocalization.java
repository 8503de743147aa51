package com.galtebex.venueapplibrary.bluetooth.localization;

import android.app.Activity;

import com.galtebex.venueapplibrary.bluetooth.BluetoothLEScanner;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.LocalizationConfig;

/**
 * Background re-localization: the Bluetooth localization run while the device is already
 * localized, with its own minimum RSSI, moving the device to a new seat without the screen.
 */
public class AutoReLocalization extends BleLocalization {

    public AutoReLocalization(Activity activity, BluetoothLEScanner leScanner, LocalizationConfig configuration, int minimumRssi) {
        super(activity, leScanner, configuration);
        // Runs after the base constructor has taken the scanner and configuration, then switches
        // this instance to re-localization with its own minimum RSSI.
        setAutoRelocalization(minimumRssi);
    }
}
