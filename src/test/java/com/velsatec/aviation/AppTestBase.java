package com.velsatec.aviation;

import static org.junit.Assert.assertEquals;
import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.builder.SplashScreenActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;


/** Starts the app as its users do (launcher -> splash) against the venue server stand-in, all on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CameraApp.class)
public abstract class AppTestBase {

    @BeforeClass
    public static void loopbackHosts() {
        System.setProperty("PING_INTERNET_URL", "http://127.0.0.1/");
        System.setProperty("PING_PC_RACK_IP", "127.0.0.1");
    }

    @After
    public void stopServer() throws Exception {
        // The stub is static. Stopping it after each test lets the next test start one afresh.
        VenueServerStub.stop();
    }

    /** The splash on a display of the given LRU IP (the debug screen's setting), location granted, network up. */
    protected static SplashScreenActivity startSplash(String lruIp, Intent intent) throws Exception {
        VenueServerStub.start();
        Application app = RuntimeEnvironment.getApplication();
        // A fixed ANDROID_ID gives the device the same id on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d684");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        VenueAppLibrary.getSharedPrefManager().putString("KEY_CLIENT_LRU_IP", lruIp);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        // Called after setup(), because the network callbacks are registered while the splash is
        // set up. Before that, no callback would hear onAvailable.
        network(true);
        return splash;
    }

    /** The device's Wi-Fi network comes up or goes, as Android tells the registered callbacks. */
    protected static void network(boolean available) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The active network gets Wi-Fi capabilities before the callbacks run, so a callback that
        // reads them sees Wi-Fi.
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (available) cb.onAvailable(cm.getActiveNetwork()); else cb.onLost(cm.getActiveNetwork());
        }
    }

    /** Waits for `from` to start an activity, and checks its type. */
    protected static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        // peek leaves the intent queued; getNextStartedActivity then takes it off.
        waitFor("a screen started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for `from` to start an activity of the given type, then starts it as Android would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // The activity is built with the intent it was started with, so it gets that intent's
        // extras.
        return Robolectric.buildActivity(type, started(from, type)).setup().get();
    }
}
