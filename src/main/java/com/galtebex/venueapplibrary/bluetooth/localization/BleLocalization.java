/*
 * Turns Bluetooth LE scan callbacks into a localized seat. Each result whose device name is a key
 * of the SIB Bluetooth info map, and whose address matches the registered one, is smoothed by a
 * per-seat Kalman filter and then averaged over its last five filtered values. A main-looper timer
 * re-ranks the averaged seats every scan interval and records a LOW, MEDIUM or HIGH verdict. Once
 * the last mScanSamples verdicts are all HIGH for one seat, that seat goes to LocalizationManager.
 * The constructor registers for threshold updates, start() resets the histories and arms the
 * timer, and stop() cancels both.
 */
package com.galtebex.venueapplibrary.bluetooth.localization;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import com.galtebex.venueapplibrary.bluetooth.BluetoothLEScanner;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.LocalizationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * This class is responsible for sampling and decode Bluetooth signal from each seat, and post
 * the localized seat to the LocalizationManager.
 */

class BleLocalization implements BluetoothLEScanner.ScanListener {

    // if the scan result was 6 seconds old, then remove the result from the rssi-address map
    private static final int MAX_RSSI_CACHING_TIME = 6000;

    // the approximate size of processed rssi values
    private static final int MAX_RSSI_HISTORY = 5;

    /**
     * Kalman tuning: PROCESS_NOISE is added to the error estimate before each update, and
     * SENSOR_NOISE sets the gain. On a seat's first sample the error is 0.75 + 0.0625 = 0.8125,
     * the gain is 0.8125 / 2.8125 ≈ 0.289, and the stored error drops to about 0.578.
     */
    private static final double PROCESS_NOISE = 0.0625;
    private static final double SENSOR_NOISE = 2.0;


    // high confidence means that exactly one seat has RSSI value in range & no Other seat violates
    // the delRSSI with it.
    private int mHighConfidenceCount = 0;

    // medium confidence means that either one or two seat(s) have RSSI value in range and other Seat
    // Violates the delta RSSI
    int mMediumConfidenceCount = 0;

    // low confidence means :
    // 1. no seat has RSSI value in range
    // 2. More than 2 or 2 seats have RSSI value in range
    private int mLowConfidenceCount = 0;

    // Handler
    private Handler mHandler = new Handler(Looper.getMainLooper());

    // Reference to scanner
    private BluetoothLEScanner mLeScanner;

    // interval between two evaluations of the scan results
    private long mScanInterval;

    // a map to keep track of processed rssi values. Less subjective to fluctuations
    private ArrayMap<String, List<Integer>> mDeviceRSSIHistory;

    // a map of each seat's averaged rssi value, ranked by rssi when evaluated. For easy access of optimum two values
    private ArrayMap<String, Integer> mRssiAddressMap;

    // scan interval runnable
    private Runnable scanIntervalRunnable = new Runnable() {
        @Override
        public void run() {
            // The isRunning check means a run that fires after stop() does not re-arm itself.
            if (isRunning) {
                processScanResult();
                // The run reschedules itself with the current mScanInterval, so an interval
                // changed by onRssiChange takes effect from the next cycle.
                mHandler.postDelayed(scanIntervalRunnable, mScanInterval);
            }
        }
    };

    // convenience
    protected final LocalizationManager mLocalizationManager;
    private boolean isRunning;
    private Runnable completeScanningRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };
    /**
     * The last BluetoothDevice seen for each device name. processScanResult uses it to turn ranked
     * seat names back into devices.
     */
    private ArrayMap<String, BluetoothDevice> mDiscoveredDevices;
    /**
     * Last-seen time in milliseconds per device name, read by cleanInvalidSeats. start() does not
     * clear it.
     */
    private ArrayMap<String, Long> mDiscoveredDevicesTimeout;
    protected int mMinimumRssiValue;
    private int mRssiThreshold;
    private int mScanSamples;
    /**
     * Gets one entry per timer evaluation, in order.
     */
    protected List<SeatConfidence> mConfidenceHistory;
    /**
     * Gets a seat name only on HIGH evaluations, so its indices do not line up with
     * mConfidenceHistory.
     */
    private List<String> mHighConfidenceSeatHistory;
    List<List<BluetoothDevice>> mMediumConfidenceSeatsHistory;

    // boolean flag to represents the postResult for Auto Post ReLocalization case.
    private boolean isAutoRelocalization = false;

    /**
     * Per-device Kalman state: the error estimate and the last filtered value. start() clears
     * both, so each run restarts the filter.
     */
    private HashMap<String, Double> estimatedErrorMap;
    private HashMap<String, Double> initialValueMap;
    /**
     * Seat name to proximity-trigger flag. It is consulted only by isHighConfidence during initial
     * localization.
     */
    private Map<String, Boolean> mSeatProximityTriggerMap;

    /**
     * Create an instance of bluetooth localization.
     * @param context context of activity.
     * @param leScanner The instance of BluetoothLEScanner.
     * @param configuration a configuration file
     */
    BleLocalization(Context context,
                           final BluetoothLEScanner leScanner,
                           final LocalizationConfig configuration) {
        mLeScanner = leScanner;
        mLocalizationManager = LocalizationManager.getInstance();
        mDiscoveredDevices = new ArrayMap<>();
        mDiscoveredDevicesTimeout = new ArrayMap<>();
        mRssiAddressMap = new ArrayMap<>();
        mConfidenceHistory = new ArrayList<>();
        mHighConfidenceSeatHistory = new ArrayList<>();
        mMediumConfidenceSeatsHistory = new ArrayList<>();
        mDeviceRSSIHistory = new ArrayMap<>();
        estimatedErrorMap = new HashMap<String, Double>();
        initialValueMap = new HashMap<String, Double>();
        mSeatProximityTriggerMap = new ArrayMap<>();
        // These defaults can later be overwritten by onRssiChange.
        mMinimumRssiValue = mLocalizationManager.getDEFAULT_MINIMUM_RSSI();
        mRssiThreshold = mLocalizationManager.getDEFAULT_RSSI_THRESHOLD();
        mScanInterval = mLocalizationManager.getDEFAULT_SCAN_INTERVAL();
        // isAutoRelocalization is still false inside the constructor, so initial localization
        // evaluates twice as often. For example, a 2000 ms default gives 1000 ms.
        // setAutoRelocalization restores the full default.
        if (!isAutoRelocalization) {
            mScanInterval = mScanInterval / 2;
        }
        mScanSamples = mLocalizationManager.getDEFAULT_SCAN_SAMPLE();
        // The listener is registered once per instance. Its updates overwrite the thresholds and
        // the interval, including the halved interval.
        registerRssiChangeListener();
    }

    /******* SeatProximityMap *******/
    public Map<String, Boolean> getSeatProximityTriggerMap() {
        return mSeatProximityTriggerMap;
    }

    /**
     * isHighConfidence reads whichever map reference is current at evaluation time.
     */
    public void setSeatProximityTriggerMap(Map<String, Boolean> mSeatProximityTriggerMap) {
        this.mSeatProximityTriggerMap = mSeatProximityTriggerMap;
    }
    /*********************************/


    public void setAutoRelocalization(int minimumRssi) {
        // Call this before start(). start passes the flag to startLeScan, and the halved interval
        // must be replaced before the timer is armed. Later threshold updates then apply
        // ReLocalizationMinRssi.
        isAutoRelocalization = true;
        mMinimumRssiValue = minimumRssi;
        mScanInterval = mLocalizationManager.getDEFAULT_SCAN_INTERVAL();
    }

    /**
     * Start the timer and the Bluetooth LE Scan.
     */
    public void start() {
        // Returning here leaves isRunning false, so a later stop() does nothing.
        if (!mLeScanner.isBluetoothAvailable()) {
            Timber.d("Bluetooth Localization aborted as bluetooth is unavailable.");
            return;
        }
        // Clearing the histories means a new run needs a fresh streak of mScanSamples HIGH
        // verdicts before it can post.
        mConfidenceHistory.clear();
        mMediumConfidenceSeatsHistory.clear();
        mHighConfidenceSeatHistory.clear();
        mRssiAddressMap.clear();
        mDeviceRSSIHistory.clear();
        estimatedErrorMap.clear();
        initialValueMap.clear();
        // The listener is set before scanning starts, so the first results reach onScanResult.
        mLeScanner.setScanListener(this);
        // getAllowedSeats returns null when no seats are configured.
        mLeScanner.startLeScan(isAutoRelocalization, getAllowedSeats());

        // Pending runs are removed first so that calling start() twice does not leave two timer
        // chains running.
        mHandler.removeCallbacks(scanIntervalRunnable);
        mHandler.removeCallbacks(completeScanningRunnable);
        mHandler.postDelayed(scanIntervalRunnable, mScanInterval);
        isRunning = true;
    }

    void stop() {
        // The guard makes stop() idempotent and avoids stopping a scan that never started.
        if (!isRunning) return;
        isRunning = false;
        mLeScanner.stopLeScan();
        mHandler.removeCallbacks(scanIntervalRunnable);
        mHandler.removeCallbacks(completeScanningRunnable);
    }

    private void registerRssiChangeListener() {
        mLocalizationManager.addRssiChangeListener(new LocalizationManager.RssiChangeListener() {
            @Override
            public void onRssiChange(int localizationMinRssi, int rssiDeltaThreshold, int ReLocalizationMinRssi, long localizationScanInterval, int LocalizationScanSample) {
                Timber.d("onRssiChange :: localizationMinRssi: %d || rssiDeltaThreshold: %d || ReLocalizationMinRssi: %d || localizationScanInterval: %d || localizationScanSample: %d",
                        localizationMinRssi, rssiDeltaThreshold, ReLocalizationMinRssi,
                        localizationScanInterval, LocalizationScanSample);
                // The minimum RSSI that applies depends on the mode: localizationMinRssi during
                // initial localization, ReLocalizationMinRssi during auto relocalization.
                if (!isAutoRelocalization) {
                    if (mMinimumRssiValue != localizationMinRssi) {
                        mMinimumRssiValue = localizationMinRssi;
                    }
                } else if (isAutoRelocalization) {
                    if (mMinimumRssiValue != ReLocalizationMinRssi) {
                        mMinimumRssiValue = ReLocalizationMinRssi;
                    }
                }

                if (mRssiThreshold != rssiDeltaThreshold) {
                    mRssiThreshold = rssiDeltaThreshold;
                }

                // This replaces the interval in both modes, including the halved
                // initial-localization interval.
                if (mScanInterval != localizationScanInterval) {
                    mScanInterval = localizationScanInterval;
                }

                if (mScanSamples != LocalizationScanSample) {
                    mScanSamples = LocalizationScanSample;
                }
            }
        });
    }

    /**
     * Returns the keys of the SIB Bluetooth info map as an array, or null when the map is null or
     * empty.
     */
    private String[] getAllowedSeats() {
        String[] allowedSeats = null;
        if ((LocalizationManager.getInstance().getSIBBluetoothInfoMap() != null) && (!LocalizationManager.getInstance().getSIBBluetoothInfoMap().isEmpty())) {
            Set<String> seatSet = LocalizationManager.getInstance().getSIBBluetoothInfoMap().keySet();
            allowedSeats = seatSet.toArray(new String[seatSet.size()]);
        } else {
            Timber.e("Bluetooth Localization : No seat was found in the SIBBluetoothInfo.");
        }
        return allowedSeats;
    }

    /**
     * Calculate confidence based on the relative position of RSSI value.
     */
    protected void processScanResult() {
        // Stale seats are dropped before ranking, so a seat not heard for over 6 s cannot win. Its
        // RSSI history is kept, so one new result puts it back in the ranking.
        cleanInvalidSeats();
        int sizeRssiAddressMap = mRssiAddressMap.size();
        // With no seat ranked, the verdict is LOW, which breaks any HIGH streak.
        if (sizeRssiAddressMap == 0) {
            if (!isAutoRelocalization) {
                Timber.d("No device found");
            }
            mConfidenceHistory.add(SeatConfidence.LOW);
        } else if (sizeRssiAddressMap == 1) {
            Collection<String> seatList = mRssiAddressMap.keySet();
            Collection<Integer> rssiList = mRssiAddressMap.values();
            String[] seats = new String[seatList.size()];
            Integer[] rssi = new Integer[rssiList.size()];
            seatList.toArray(seats);
            rssiList.toArray(rssi);
            // With a single seat only the minimum applies, because there is no runner-up to
            // compare against.
            if (rssi[0] >= mMinimumRssiValue) {
                mHighConfidenceSeatHistory.add(seats[0]);
                mConfidenceHistory.add(SeatConfidence.HIGH);
                Timber.d("One Device - High Confidence %s", seats[0]);
                // Posts only when this HIGH completes a streak of mScanSamples HIGH verdicts for
                // the same seat.
                if (isPreviousSampleSatisfies()) {
                    postResult(mDiscoveredDevices.get(seats[0]), SeatConfidence.HIGH);
                }
            } else {
                Timber.d("One Device - LOW Confidence ");
                mConfidenceHistory.add(SeatConfidence.LOW);
            }
        } else {
            // get all discovered devices, the strongest rssi first
            List<String> seatList = new ArrayList<>(mRssiAddressMap.keySet());
            // Sorts by averaged RSSI, strongest first. For a = -60 and b = -70 the comparator
            // returns -70 - (-60) = -10, so a comes first.
            Collections.sort(seatList, (a, b) -> mRssiAddressMap.get(b) - mRssiAddressMap.get(a));
            String[] seats = new String[seatList.size()];
            Integer[] rssi = new Integer[seatList.size()];
            seatList.toArray(seats);
            for (int i = 0; i < seats.length; i++) rssi[i] = mRssiAddressMap.get(seats[i]);
            // Only the top two seats are compared; any third seat does not affect the verdict.
            if (isHighConfidence(rssi[0], rssi[1], seats[0])) {
                mHighConfidenceSeatHistory.add(seats[0]);
                mConfidenceHistory.add(SeatConfidence.HIGH);
                Timber.d("High Confidence " + seats[0] + ":" + rssi[0] + ">=" + mMinimumRssiValue
                        + "&& (" + seats[0] + ":" + rssi[0]
                        + "-" + seats[1] + ":" + rssi[1] + ")>= delRSSI :"
                        + (rssi[0] - rssi[1]));
                if (isPreviousSampleSatisfies()) {
                    postResult(mDiscoveredDevices.get(seats[0]), SeatConfidence.HIGH);
                }
            } else if (isMediumConfidence(rssi[0], rssi[1])) {
                Timber.d("MEDIUM confidence" + seats[0] + ":" + rssi[0] + ">=" + mMinimumRssiValue
                        + "&& (" + seats[0] + ":" + rssi[0]
                        + "-" + seats[1] + ":" + rssi[1] + ")< delRSSI :"
                        + (rssi[0] - rssi[1]));
                List<BluetoothDevice> devices = new ArrayList<>(2);
                devices.add(mDiscoveredDevices.get(seats[0]));
                devices.add(mDiscoveredDevices.get(seats[1]));
                mMediumConfidenceSeatsHistory.add(devices);
                mConfidenceHistory.add(SeatConfidence.MEDIUM);
            } else if (isLowConfidence(rssi[0], rssi[1])) {
                Timber.d("LOW confidence" + seats[0] + ":" + rssi[0] + "<" + mMinimumRssiValue
                        + "&& (" + seats[0] + ":" + rssi[0]
                        + "-" + seats[1] + ":" + rssi[1] + ")< delRSSI :"
                        + (rssi[0] - rssi[1]));
                mConfidenceHistory.add(SeatConfidence.LOW);
            } else {
                mConfidenceHistory.add(SeatConfidence.LOW);
                Timber.d("LOW confidence" + seats[0] + ":" + rssi[0]
                        + " " + seats[1] + ":" + rssi[1] + " delRSSI :" + (rssi[0] - rssi[1]));
            }
        }
    }

    /**
     * @param rssi          rssi value of high confidence seat.
     * @param rssi_next_max rssi value of possible candidate
     * @param seatName      seatName of high confidence seat
     * @return if isAutoRelocalization is false
     * && mLocalizationManager.isProximitySensorEnabled() is true:
     * true if rssi >= minimum rssi
     * && (rssi - rssi_next_max >= rssi threshold
     * || trigger status for the seat in mSeatProximityTriggerMap is true), otherwise false.
     * <p>
     * else return true if rssi >= minimum rssi && rssi - rssi_next_max >= rssi threshold.
     */
    protected boolean isHighConfidence(int rssi, int rssi_next_max, String seatName) {
        // The proximity-trigger rule applies only during initial localization with the proximity
        // sensor enabled.
        if (!isAutoRelocalization && mLocalizationManager.isProximitySensorEnabled()) {
            // && binds tighter than ||, so this reads as: rssi below the minimum, or (gap below
            // the threshold and no true trigger). A set trigger can make up for a small gap but
            // never for a weak signal.
            if (rssi < mMinimumRssiValue || rssi - rssi_next_max < mRssiThreshold
                    && (!mSeatProximityTriggerMap.containsKey(seatName)
                    || !mSeatProximityTriggerMap.get(seatName))) {
                return false;
            } else {
                return true;
            }
        } else {
            if (rssi < mMinimumRssiValue || (rssi - rssi_next_max) < mRssiThreshold) {
                return false;
            }
            return true;
        }
    }

    /**
     * Uses >=, so an RSSI equal to the minimum counts as in range.
     */
    protected boolean isMediumConfidence(int rssi, int rssi_next_max) {
        if (rssi >= mMinimumRssiValue && rssi - rssi_next_max < mRssiThreshold)
            return true;
        return false;
    }

    protected boolean isLowConfidence(int rssi, int rssi_next_max) {
        if (rssi <= mMinimumRssiValue && rssi - rssi_next_max < mRssiThreshold)
            return true;
        return false;

    }

    /**
     * Both histories must hold at least mScanSamples entries. The last mScanSamples verdicts must
     * all be HIGH, and the last mScanSamples HIGH seats must all equal the newest one. With
     * mScanSamples = 3, verdicts ...HIGH,HIGH,HIGH for seats A,A,A pass, but A,B,A fails. A value
     * of 0 lets every HIGH verdict pass.
     */
    private boolean isPreviousSampleSatisfies() {
        if ((mConfidenceHistory.size() >= mScanSamples) && (mHighConfidenceSeatHistory.size() >= mScanSamples)) {
            int lastConfidence = mConfidenceHistory.size() - 1;
            for (int i = lastConfidence; i > lastConfidence - mScanSamples; i--) {
                if (mConfidenceHistory.get(i) != SeatConfidence.HIGH) {
                    return false;
                }
            }

            int lastHighConfidenceSeat = mHighConfidenceSeatHistory.size() - 1;
            String lastSeat = mHighConfidenceSeatHistory.get(lastHighConfidenceSeat);
            for (int i = lastHighConfidenceSeat; i > lastHighConfidenceSeat - mScanSamples; i--) {
                if (!lastSeat.equals(mHighConfidenceSeatHistory.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The seat comes from the history, not from the device argument. It is upper-cased, and the
     * second argument is true only during initial localization.
     */
    void postResult(BluetoothDevice device, SeatConfidence confidence) {
        // Post the result
        if (mConfidenceHistory.size() > 0) {
            SeatConfidence smc = mConfidenceHistory.get(mConfidenceHistory.size() - 1);
            // The HIGH-seat history is non-empty here because callers post only right after
            // appending a HIGH seat.
            String lastCapturedSeat = mHighConfidenceSeatHistory.get(mHighConfidenceSeatHistory.size() - 1);
            if (smc == SeatConfidence.HIGH) {
                Timber.d("postResult - High Confidence - " + lastCapturedSeat);
                mLocalizationManager.setLocalizedSeatInstance(lastCapturedSeat.toUpperCase(), !isAutoRelocalization);
            } else {
                Timber.d("postResult - Low Confidence");
            }
        }
    }

    /**
     * Removes expired seats from the ranking map only; the filter state and RSSI history stay.
     */
    private void cleanInvalidSeats() {
        long currentTime = System.currentTimeMillis();
        for (String seat : mDiscoveredDevicesTimeout.keySet()) {
            // For example, a seat last heard at t and evaluated at t + 6001 ms is removed.
            if (currentTime - mDiscoveredDevicesTimeout.get(seat) > MAX_RSSI_CACHING_TIME) {
                if (mRssiAddressMap.remove(seat) != null) {
                    Timber.d("Removing %s", seat);
                }
            }
        }
    }


    // Callback for a new scanned device
    @Override
    public void onScanResult(BluetoothDevice device, int rssi, String advertisedAddress) {
        // The device name is the seat key for every map in this class.
        String deviceAddress = device.getAddress();
        String deviceName = device.getName();

        if(!isAutoRelocalization){
            Timber.v("Scan Result - Name :"+ deviceName +" Address : "+deviceAddress+" Seat:  "+device.getName());
        }


        // this is mandatory :
        // we are only interested in receiving results from seat available in SIBBluetoothInfoMap.
        // As mRssiAddressMap ranks every seat it holds, a single unrelated device can ruin the whole experience !!!
        if ((mLocalizationManager.getSIBBluetoothInfoMap() != null) && (mLocalizationManager.getSIBBluetoothInfoMap().containsKey(deviceName))) {
            // When the map holds an address for this name, a result advertising any other address
            // is ignored. A null mapped address accepts any address.
            if ((mLocalizationManager.getSIBBluetoothInfoMap().get(deviceName) != null) && (!mLocalizationManager.getSIBBluetoothInfoMap().get(deviceName).equals(advertisedAddress))) {
                return;
            }

            mDiscoveredDevices.put(device.getName(), device);
            mDiscoveredDevicesTimeout.put(device.getName(), System.currentTimeMillis());

            // Raw RSSI is filtered first, then appended to the moving history.
            int filteredRSSI = getKalmanFilteredvalue(rssi, deviceName);
            // The seat's old average is removed, so a seat with fewer than five samples is not
            // ranked at all.
            List<Integer> rssiList = updateDeviceRSSIHistory(device.getName(), filteredRSSI);
            // If the seat is there, delete it so that we can insert the new value
            mRssiAddressMap.remove(device.getName());

            // we wait for a specific amount of rssi values to be able to "average out
            // the values from the respective seatName".
            if (rssiList.size() < MAX_RSSI_HISTORY)
                return;

            // The seat is ranked by the mean of its last five filtered values.
            mRssiAddressMap.put(deviceName, getAverageRSSI(rssiList));
        }
    }

    /**
     * On a device's first sample the last value equals rssi, so the filter returns rssi. Later,
     * with a stored -70, a new -60 and a prior error of 0.578 + 0.0625 = 0.640, the gain is about
     * 0.2425, giving -67.575, which returns -67.
     */
    private int getKalmanFilteredvalue(int rssi, String deviceName) {
        // Apply Kalman filter the rssi value
        double x_estimate = rssi;
        double K_kalman;
        double error_estimate = estimatedErrorMap.containsKey(deviceName) ?
                estimatedErrorMap.get(deviceName) : 0.75;
        double x_last = initialValueMap.containsKey(deviceName) ?
                initialValueMap.get(deviceName) : x_estimate;
        // Prediction step: uncertainty grows by the process noise before the measurement is
        // blended in.
        error_estimate = error_estimate + PROCESS_NOISE;
        K_kalman = error_estimate / (error_estimate + SENSOR_NOISE);
        x_estimate = x_last + K_kalman * (x_estimate - x_last);
        // The error shrinks after each update, so later samples move the estimate less.
        error_estimate = (1 - K_kalman) * error_estimate;
        estimatedErrorMap.put(deviceName, error_estimate);
        initialValueMap.put(deviceName, x_estimate);

        // The cast truncates toward zero, so -67.575 becomes -67, not -68.
        return (int) x_estimate;
    }


    /**
     * A device's list is created on its first value and afterwards mutated in place. The oldest
     * value is dropped once the list holds MAX_RSSI_HISTORY values, so it never exceeds five.
     */
    private List<Integer> updateDeviceRSSIHistory(String deviceName, int rssi) {
        List<Integer> rssiList = new LinkedList<>();
        if (!mDeviceRSSIHistory.containsKey(deviceName)) {
            rssiList.add(rssi);
            mDeviceRSSIHistory.put(deviceName, rssiList);
        } else {
            rssiList = mDeviceRSSIHistory.get(deviceName);
            // the one with index 0 is the least recent (AKA: the least helpful for averaging out)
            if (rssiList.size() >= MAX_RSSI_HISTORY)
                rssiList.remove(0);
            rssiList.add(rssi);
            mDeviceRSSIHistory.put(deviceName, rssiList);
        }
        return rssiList;
    }


    /**
     * Only called with a full five-value list, so it never divides by zero. Integer division
     * truncates: [-60,-61,-62,-63,-65] sums to -311, which gives -62.
     */
    private int getAverageRSSI(List<Integer> rssiList) {
        int average = 0;
        for (int val : rssiList)
            average += val;
        return average / rssiList.size();
    }


    private void incrementHighConfidence(String seatName) {
        mHighConfidenceCount++;

        mMediumConfidenceCount = 0;

        mLowConfidenceCount = 0;

        mHighConfidenceSeatHistory.add(seatName);

        mMediumConfidenceSeatsHistory.clear();
    }


    private void incrementMediumConfidence(List<BluetoothDevice> seats) {
        mHighConfidenceCount = 0;

        mMediumConfidenceCount++;

        mLowConfidenceCount = 0;

        mMediumConfidenceSeatsHistory.add(seats);

        mHighConfidenceSeatHistory.clear();
    }


    private void incrementLowConfidence() {
        mHighConfidenceCount = 0;

        mMediumConfidenceCount = 0;

        mLowConfidenceCount++;

        mHighConfidenceSeatHistory.clear();

        mMediumConfidenceSeatsHistory.clear();
    }


    /**
     * processScanResult appends LOW, MEDIUM and HIGH to mConfidenceHistory; only HIGH can lead to
     * a post.
     */
    public enum SeatConfidence {
        LOW,
        MEDIUM,
        HIGH,
        MEDIUM_RE_LOCALIZE
    }
}
