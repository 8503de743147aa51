/*
 * Shared setup for the library tests. connect stores the LRU IP preference and builds a plain
 * activity with a fixed ANDROID_ID. It then initializes VenueContext, connects its message bus and
 * reports the active network to every registered network callback. waitFor polls a condition while
 * advancing the main looper, and the @After method stops VenueServerStub and clears the data
 * folder property after each test.
 */
package com.galtebex.venueapplibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.galtebex.venueapplibrary.common.ClientOptions;
import com.galtebex.venueapplibrary.common.VenueMessageBus;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/** Starts the library as the app does (VenueManager: initialize, connect, network up) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VenueAppLibrary.class)
public abstract class VenueTestBase {
    /**
     * Set by connect; these stay null in a test that has not called it.
     */
    protected Activity activity;
    protected VenueContext venue;
    protected VenueMessageBus bus;

    @After
    public void stopServer() throws Exception {
        // Runs after every test, so a test that fails does not leave the server running for the
        // next one.
        VenueServerStub.stop();
        // Clears the property set by serverDataCopy, so the next test is served the default data
        // folder.
        System.clearProperty("VENUE_SERVER_DATA");
    }

    /** Has the stand-in serve a copy of its data folder, made in `to`, which the test may then change. */
    protected static Path serverDataCopy(Path to) throws IOException {
        // A relative path, resolved against the working directory of the test run.
        Path data = Paths.get("stubs/venue-server/data");
        try (Stream<Path> files = Files.walk(data)) {
            // Files.walk visits a folder before its contents, and copying a folder creates an
            // empty one, so each folder exists before its files are copied into it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, to.resolve(data.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Set only after the copy is complete.
        System.setProperty("VENUE_SERVER_DATA", to.toString());
        return to;
    }

    protected void connect(String lruIp) {
        VenueAppLibrary.getSharedPrefManager().putString("KEY_CLIENT_LRU_IP", lruIp);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d684");
        venue = VenueContext.getInstance();
        venue.initialize(activity, new ClientOptions(520L, "Camera_Dassault_App"));
        bus = venue.getVenueMessageBus();
        // The bus is connected before the network callbacks fire below.
        bus.connect();
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // Only callbacks registered by this point are told that the network is available.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            cb.onAvailable(cm.getActiveNetwork());
        }
    }

    /** Runs the main looper, its clock following the real one (handler delays), until done, at most 40 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 40000;
        // The condition is checked before each step, so a condition that is already true returns
        // without running the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advances the looper's clock 50 ms and runs the tasks that fall due, while the sleep
            // lets the same time pass for real threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }
}
