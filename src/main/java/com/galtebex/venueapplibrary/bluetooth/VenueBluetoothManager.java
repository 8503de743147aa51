/*
 * Lazily created singleton with two separate Bluetooth notions. One is a flag the server reports
 * through setSystemBluetoothStatus. The other is a live check of the device's own adapter.
 * registerPEDReceivers registers, once, a broadcast receiver for adapter state changes. On a
 * settled ON or OFF state it pushes the Bluetooth status to the page and then re-evaluates
 * localization and re-localization through LocalizationManager.
 */
package com.galtebex.venueapplibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;

import timber.log.Timber;

/**
 * Keeps the cabin system's Bluetooth status (sent by the server) and follows the state of the
 * device's own Bluetooth adapter, restarting or stopping seat localization as they change.
 */
public class VenueBluetoothManager {

    private static VenueBluetoothManager sInstance;

    /**
     * False until the server's status is set; it is independent of the local adapter check.
     */
    private boolean mSystemBluetoothStatus;
    /**
     * Makes registerPEDReceivers idempotent, so repeated calls register the receiver only once.
     */
    private boolean mReceiversRegistered;

    private final BroadcastReceiver mAdapterStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ERROR is the fallback when the extra is missing; it matches neither branch, so such
            // a broadcast is ignored.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            // Transitional TURNING_ON and TURNING_OFF states are skipped, so work runs only once
            // the adapter has settled.
            if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                Timber.d("Bluetooth adapter state changed: %d", state);
                // Status goes to the page before localization is re-evaluated.
                LocalizationManager.getInstance().sendBluetoothStatusToJS();
                LocalizationManager.getInstance().updateLocalizationAndRelocalizationStatus();
            }
        }
    };

    public static VenueBluetoothManager getInstance() {
        if (sInstance == null) {
            sInstance = new VenueBluetoothManager();
        }
        return sInstance;
    }

    public boolean getSystemBluetoothStatus() {
        return mSystemBluetoothStatus;
    }

    public void setSystemBluetoothStatus(boolean systemBluetoothStatus) {
        mSystemBluetoothStatus = systemBluetoothStatus;
    }

    /**
     * @return true when the device has a Bluetooth adapter and it is switched on
     */
    public boolean isBluetoothAvailable() {
        // Queried on each call rather than cached; getDefaultAdapter returns null on a device
        // without Bluetooth, which yields false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void registerPEDReceivers() {
        if (mReceiversRegistered) {
            return;
        }
        // The flag is set before registration, so a second call cannot register the receiver
        // again.
        mReceiversRegistered = true;
        VenueAppLibrary.getApp().registerReceiver(mAdapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }
}
