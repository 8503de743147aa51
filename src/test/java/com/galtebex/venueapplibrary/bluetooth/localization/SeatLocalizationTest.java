/*
 * Seat localization is driven end to end. The server is given a two-seat beacon list, the
 * Robolectric Bluetooth adapter is enabled, and the test connects as PED and opens the
 * localization screen from the intent LocalizationManager starts. Five rounds of scan results
 * favour SEAT.1 (-50 against -85 dBm), and the main looper is idled until the listener hears
 * SEAT.1. The test then checks the server's device report, the screen finishing, the seat
 * notification, and that the shared main web view survives the screen's destruction. Last, it
 * feeds a BleLocalization directly with equal signals for a tie, and checks that
 * LocalizationConfig reads numeric strings.
 */
package com.galtebex.venueapplibrary.bluetooth.localization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.bluetooth.BluetoothLEScanner;
import com.galtebex.venueapplibrary.bluetooth.localization.modal.LocalizationConfig;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.hybridbridge.JsMessenger;
import com.galtebex.venueserver.VenueServerStub;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** L8: the localization screen scans the seats' beacons; a clear winner becomes the seat, told to the server, the listeners and the user. */
public class SeatLocalizationTest extends VenueTestBase {

    /**
     * Returns the adapter's device for this address with its shadow name set, so a scan result
     * carries both the name and the address of one entry in the server's seat list.
     */
    private static BluetoothDevice beacon(BluetoothAdapter adapter, String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    @Test
    public void beaconsLocalizeTheSeat() throws Exception {
        VenueServerStub.start();
        // The seat list is set before connecting, so the localization service reads both beacons
        // when it becomes ready.
        VenueServerStub.set("556", "10", "28", "[{\"bluetoothName\":\"SEAT.1\",\"bluetoothAddress\":\"00:11:22:33:44:01\"},"
                + "{\"bluetoothName\":\"SEAT.2\",\"bluetoothAddress\":\"00:11:22:33:44:02\"}]");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An adapter that is off yields no LE scanner, so it is turned on before the screen asks
        // for a scan.
        shadowOf(adapter).setEnabled(true);
        connect("PED");
        LocalizationManager localization = LocalizationManager.getInstance();
        List<String> seats = new CopyOnWriteArrayList<>();
        // Every seat the listener reports is appended. Later checks read the last element and
        // compare sizes before and after a change.
        localization.addLocationContextListener((seat, role, group, hidType) -> seats.add(seat));
        waitFor("localization service ready", localization::isServiceReady);

        localization.showLocalizationScreen();
        // Robolectric records the started activity instead of launching it, so the screen is built
        // from that recorded intent.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocalizationActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LocalizationActivity> controller = Robolectric.buildActivity(LocalizationActivity.class, started).setup();
        LocalizationActivity screen = controller.get();
        ((JsMessenger) shadowOf(localization.getMainWebView()).getJavascriptInterface(VenueClient.LOCALIZATION.getBridgeName()))
                .postMessage("{\"action\":\"guiReady\"}");
        // The page's guiReady message should make the shared web view visible and register a scan
        // callback. Both are polled together.
        waitFor("page shown and beacon scan", () -> localization.getMainWebView().getVisibility() == View.VISIBLE
                && !shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // The first registered scan callback is the one the localization screen installed.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice seat1 = beacon(adapter, "00:11:22:33:44:01", "SEAT.1");
        BluetoothDevice seat2 = beacon(adapter, "00:11:22:33:44:02", "SEAT.2");
        // Five alternating results give each seat a run of samples. SEAT.1 at -50 dBm is 35 dB
        // stronger than SEAT.2 at -85 dBm.
        for (int i = 0; i < 5; i++) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(seat1, null, -50, 0));
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(seat2, null, -85, 0));
        }
        // The main looper is idled in 500 ms steps, up to 8 times (4 s of simulated time),
        // stopping as soon as SEAT.1 has been reported.
        for (int i = 0; i < 8 && !seats.contains("SEAT.1"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("SEAT.1", localization.getLocalizedSeatInstance());
        assertEquals("SEAT.1", seats.get(seats.size() - 1));

        AtomicReference<String> devices = new AtomicReference<>("");
        // Reads 556/1/5 once. The callback keeps the first AppData value, and the wait below polls
        // it for "deviceIP".
        bus.getDevStatus("556", "1", "5", new ControlStatusCallback() {
            public void statusUpdate(ControlStatus status) { devices.set(status.getAppDataArray().get(0).getValue()); }
            public void error(ControlStatus status) { }
        });
        waitFor("device reported on seat 1", () -> devices.get().contains("deviceIP"));
        waitFor("screen closed", screen::isFinishing);
        // the closed screen leaves the main web view to the next one, undestroyed
        controller.pause().stop().destroy();
        assertFalse(shadowOf(localization.getMainWebView()).wasDestroyCalled());
        // the cabin doesn't remember PED seats (551 ctl 27 OFF): only the first initialization after its restart
        // unlocalizes the PED, not 27 sent again (as on each client info change)
        int told = seats.size();
        VenueServerStub.set("551", "1", "27", "OFF");
        // The count was taken before the change, so only a seat report caused by the new 27 value
        // ends the wait.
        waitFor("27 sent again", () -> seats.size() > told);
        assertEquals("SEAT.1", seats.get(seats.size() - 1));
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Notification id 9 carries the seat text built from the localized seat.
        waitFor("seat notification", () -> shadowOf(notifications).getNotification(9) != null);
        assertEquals("You are seated in the forward zone on the left ",
                shadowOf(notifications).getNotification(9).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // two seats whose averaged signals are equal are both ranked: no clear winner
        BleLocalization tie = new BleLocalization(activity, new BluetoothLEScanner(), null);
        // Equal RSSI (-60) for both seats, five times each, fed straight into a fresh
        // BleLocalization without a scan.
        for (int i = 0; i < 5; i++) {
            tie.onScanResult(seat1, -60, "00:11:22:33:44:01");
            tie.onScanResult(seat2, -60, "00:11:22:33:44:02");
        }
        // Processing runs on the test thread, so the confidence history is filled before the
        // assertion reads its first entry.
        tie.processScanResult();
        assertEquals(BleLocalization.SeatConfidence.MEDIUM, tie.mConfidenceHistory.get(0));

        // the configuration's boolean proximity flag takes a number, as its other fields do
        LocalizationConfig config = new LocalizationConfig();
        // Both values arrive as strings. "1" is read as true for the flag, and "-80" is read as an
        // int.
        config.setLocalizationConfigData(new JSONArray("[{\"key\":\"proximityEnabled\",\"value\":\"1\"},"
                + "{\"key\":\"minRssi\",\"value\":\"-80\"}]"));
        assertTrue(config.isProximityEnabled());
        assertEquals(-80, config.getMinRssi());
    }
}
