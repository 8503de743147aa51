package com.galtebex.venueapplibrary.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Wraps the platform Bluetooth LE scanner and reports each advertisement of the seats' beacons
 * to its {@link ScanListener}.
 */
public class BluetoothLEScanner {

    private final BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mScanner;
    private ScanListener mScanListener;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            report(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batch results arrive only when a report delay is set; each one is reported
            // separately.
            for (ScanResult result : results) {
                report(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan is only logged; the listener is not told and nothing is retried.
            Timber.e("Bluetooth LE scan failed: %d", errorCode);
        }
    };

    public BluetoothLEScanner() {
        // getDefaultAdapter returns null on devices without Bluetooth; every use goes through
        // isBluetoothAvailable, which checks that.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBluetoothAvailable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    public void setScanListener(ScanListener scanListener) {
        mScanListener = scanListener;
    }

    /**
     * Starts scanning for the beacons named in allowedBtNames (every beacon when null).
     * @param relocalization true for the background re-localization scan, which saves power
     */
    public void startLeScan(boolean relocalization, String[] allowedBtNames) {
        if (!isBluetoothAvailable()) {
            return;
        }
        // Any running scan is stopped first. Starting a second scan with the same callback makes
        // the platform fail it as already started.
        stopLeScan();
        mScanner = mBluetoothAdapter.getBluetoothLeScanner();
        // The platform returns null here when the adapter is off, for example when it was switched
        // off after the check above.
        if (mScanner == null) {
            return;
        }
        List<ScanFilter> filters = null;
        // A null filter list reports every advertisement. Otherwise each name becomes a
        // device-name filter, and a device matching any one of them is reported.
        if (allowedBtNames != null) {
            filters = new ArrayList<>();
            for (String name : allowedBtNames) {
                filters.add(new ScanFilter.Builder().setDeviceName(name).build());
            }
        }
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(relocalization ? ScanSettings.SCAN_MODE_LOW_POWER : ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        mScanner.startScan(filters, settings, mScanCallback);
    }

    public void stopLeScan() {
        if (mScanner != null) {
            // stopScan is skipped while the adapter is off, but the scanner is dropped anyway, so
            // the next start fetches a new one.
            if (isBluetoothAvailable()) {
                mScanner.stopScan(mScanCallback);
            }
            mScanner = null;
        }
    }

    private void report(ScanResult result) {
        BluetoothDevice device = result.getDevice();
        // Without a listener, results are dropped.
        if (mScanListener != null) {
            mScanListener.onScanResult(device, result.getRssi(), device.getAddress());
        }
    }

    public interface ScanListener {
        /**
         * @param device         the beacon; its name is the seat's Bluetooth name
         * @param rssi           signal strength of the advertisement
         * @param advertisedAddress the address the advertisement came from, matched against the seat's
         *                       registered SIB Bluetooth address
         */
        void onScanResult(BluetoothDevice device, int rssi, String advertisedAddress);
    }
}
