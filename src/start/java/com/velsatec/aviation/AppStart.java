/*
 * Runs the whole app under Robolectric against VenueServerStub for a set number of seconds. It
 * first prepares the emulated device: a fixed ANDROID_ID, location permission with GPS on, and the
 * LRU IP preference for the chosen device. It then launches either the app's launcher activity or,
 * for LAM, the share receiver with camera extras. A loop advances the main looper in 100 ms steps,
 * prints screen text when it changes, brings up activities the app starts and taps the first
 * camera once. The fields controller, screen, shown and tapped carry state from one pass to the
 * next.
 */
package com.velsatec.aviation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dassault.falconskyview.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.connectionmanager.ConnectionManager;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.model.CameraMediaMetadata;
import com.velsatec.aviation.services.MediaTransceiverActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

/**
 * The start: the app as Android would run it, in its host here (Robolectric), against the venue server stand-in.
 * The host's part only: the device's ANDROID_ID, the splash's ping hosts on loopback, a Wi-Fi network up, the
 * location permission granted with GPS on, each activity that the app starts brought up, the main looper run; the
 * user's part: a tap on the first camera of the controller's menu.
 * It prints what the screens show and ends by itself.
 * Run: mvn -B test -Dtest=AppStart -Ddevice=PED|GTS|LAM [-Dseconds=60]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /** The LRU IP that the library's debug screen stores for each device type. */
    private static final Map<String, String> LRU_IP = Map.of("PED", "PED", "GTS", "10.241.12.10", "LAM", "10.241.12.2");

    /**
     * Set at the start of run; bringUp and the loop read it afterwards.
     */
    private Application app;
    /**
     * Drives the activity in front; null until the first bringUp, then replaced by each later one.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The activity that print and tapFirstCamera inspect, so bringUp has to run once before the
     * loop starts.
     */
    private Activity screen;
    /**
     * Last text printed, so that print writes a line only when the screen's text changes.
     */
    private String shown = "";
    /**
     * Set by the first tap, so the camera is tapped at most once in a run.
     */
    private boolean tapped;

    @Test
    public void run() throws Exception {
        // The -Ddevice property, PED by default, chooses the LRU IP, the launch intent for LAM,
        // and which server values are printed at the end.
        String device = System.getProperty("device", "PED");
        AppTestBase.loopbackHosts();
        VenueServerStub.start();
        app = RuntimeEnvironment.getApplication();
        // Written before the first activity is brought up, so code that reads ANDROID_ID at launch
        // already sees this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e7b21d684");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Map.get returns null for a device name that is not in LRU_IP, so an unknown -Ddevice
        // stores null here.
        VenueAppLibrary.getSharedPrefManager().putString("KEY_CLIENT_LRU_IP", LRU_IP.get(device));
        // The launcher intent of the app's own package, used for every device except LAM.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if ("LAM".equals(device)) {
            // a camera shared from a controller arrives at the app's share entry with the request's extras
            intent = new Intent().setClassName(app, "group.com.dassault.venue.Receiver")
                    .putExtra("request_id", "1").putExtra("media_type", "CAMERA").putExtra("media_id", "tail");
        }
        // setClassName gives the LAM intent a component, so getComponent is not null for either
        // intent.
        System.out.println("== " + device + ": " + intent.getComponent().getClassName());
        bringUp(intent);
        // Integer.getInteger falls back to 60 when -Dseconds is missing or not a number; for
        // example, 60 gives an end 60000 ms from now.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 60);
        while (System.currentTimeMillis() < end) {
            // idleFor moves the looper's clock 100 ms ahead and runs the tasks that fall due; the
            // sleep lets the same 100 ms pass in real time, so the looper's clock roughly follows
            // the real clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
            print();
            // Each pass takes at most one recorded activity start; an intent without a component
            // is skipped.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                bringUp(next);
            }
            // Tried on every pass, because the camera list may show up on a later screen or fill
            // in later.
            tapFirstCamera();
        }
        System.out.println("== device type at the end: " + VenueContext.getInstance().getSettings().getVenueDeviceType()
                + " (" + ConnectionManager.getInstance().getClientInfo().getHidType() + ")");
        if ("LAM".equals(device)) {
            // For LAM, prints the values VenueServerStub holds under 501.2 after the run.
            System.out.println("== now playing, as published: " + VenueServerStub.values("501.2"));
        }
        if ("PED".equals(device)) {
            // For PED, prints control 24 of 550.1, where the file DB entries of the PEDs are
            // published.
            System.out.println("== file DB of the PEDs, as published: " + VenueServerStub.values("550.1").get("24"));
        }
        // Stopping the server lets the test end.
        VenueServerStub.stop();
    }

    /**
     * Makes the intent's activity the front screen. A singleTop activity that is already in front
     * gets the intent through newIntent; otherwise the previous screen is paused and stopped, and
     * a new activity is built and set up.
     */
    private void bringUp(Intent intent) throws ClassNotFoundException {
        // Flags 0 resolves the intent the same way for the launcher and share intents; the result
        // may be an activity-alias.
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        // An alias has no class of its own to load, so its targetActivity names the class that
        // Class.forName must load.
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        if (screen != null && screen.getClass().getName().equals(name) && info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP) {
            controller.newIntent(intent); // a singleTop screen on top gets the request itself
            return;
        }
        System.out.println("== screen: " + name);
        if (controller != null) {
            // The previous screen is only destroyed when it is finishing; otherwise it stays
            // stopped, like an activity lower in the back stack.
            controller.pause().stop();
            if (screen.isFinishing()) {
                controller.destroy();
            }
        }
        // setup takes the new activity through create, start and resume. asSubclass throws if the
        // resolved class is not an Activity.
        controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
        screen = controller.get();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Callbacks that the new screen registered during setup are told the active network is
        // available, so its connection code behaves as if Wi-Fi were up.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /**
     * Builds one line from the visible texts of the screen, adds the camera being played when
     * there is one, and prints the line only if it differs from the last one.
     */
    private void print() {
        StringBuilder text = new StringBuilder();
        texts(screen.getWindow().getDecorView(), text);
        // Only MediaTransceiverActivity exposes camera metadata; other screens contribute text
        // only.
        CameraMediaMetadata camera = screen instanceof MediaTransceiverActivity
                ? ((MediaTransceiverActivity) screen).getCameraMediaMetadata() : null;
        if (camera != null) {
            text.append(" | playing: ").append(camera.getCameraId()).append(' ').append(camera.getVideoUrl());
        }
        if (!text.toString().equals(shown)) {
            shown = text.toString();
            System.out.println("   " + shown);
        }
    }

    /**
     * Walks the view tree depth-first and joins non-empty texts with " | "; for example, visible
     * TextViews "A", "" and "B" give "A | B". A view that is INVISIBLE or GONE hides its whole
     * subtree.
     */
    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void tapFirstCamera() {
        // findViewById returns null on screens without this list, and the list has no children
        // until its adapter has laid items out.
        RecyclerView menu = screen.findViewById(R.id.interaction_ui_list_menu_camera_views);
        if (!tapped && menu != null && menu.getChildCount() > 0) {
            // The flag is set before the click, so a click that starts another screen cannot cause
            // a second tap.
            tapped = true;
            System.out.println("== tap: first camera of the menu");
            menu.getChildAt(0).performClick();
        }
    }
}
