package com.galtebex.venueapplibrary.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Predicate;

/** L12: the server's display requests to this DEU: a source key launches its player app, an image request shows
 *  the briefing image in full screen; a launch request without media type launches its app; an airshow request
 *  and the dynamic launcher wait for the launcher config, retrying its fetch until the server has it. */
public class DisplayLaunchTest extends VenueTestBase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Intent next;

    @Test
    public void sourceKeyAndBriefingImage() throws Exception {
        // Works on a copy of the server data, so deleting and rewriting LauncherApp.xml changes
        // only this test's files.
        Path config = serverDataCopy(tmp.getRoot().toPath()).resolve("www/54001/LauncherApp.xml");
        // Kept so the config can be written back once a fetch has been seen to fail.
        String dynamic = new String(Files.readAllBytes(config), "UTF-8");
        Files.delete(config);
        VenueAppLibrary.getSharedPrefManager().setLinuxIpTest("127.0.0.1"); // the launch data socket: loopback
        VenueServerStub.start();
        connect("10.241.12.2");
        waitFor("connected", () -> bus.isConnectionActive());
        ShadowApplication app = shadowOf(VenueAppLibrary.getApp());

        VenueServerStub.set("501", "2", "1", "545.1");
        // Assigns next, so the asserts below read the intent that ended the wait.
        waitFor("HDMI player started", () -> (next = app.getNextStartedActivity()) != null);
        assertEquals("com.galtebex.falconcabin.avplayer.deucamera.CameraActivity", next.getComponent().getClassName());
        assertEquals("HDMI", next.getStringExtra("media_type"));
        assertEquals("1", next.getStringExtra("media_id"));

        VenueServerStub.set("535", "2", "4", "/briefing/seatbelts.png");
        waitFor("image shown", () -> launched(app, i -> "com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity"
                .equals(i.getComponent().getClassName())));
        // Built from the loopback IP set above and port 54001.
        assertEquals("https://127.0.0.1:54001/briefing/seatbelts.png", next.getDataString());
        assertEquals("535.2", next.getStringExtra("request_context"));

        // a (re)subscription delivers the current request again: each step looks for its own launch, and the
        // config steps wait until the display's context has settled and each delivery's config fetch has failed
        VenueServerStub.set("501", "2", "1", "{\"appId\":\"com.dassault.falconskyview\",\"mediaId\":\"2\"}");
        waitFor("app launched without media type", () -> launched(app, i -> "2".equals(i.getStringExtra("media_id"))));

        waitFor("localization ready", () -> LocalizationManager.getInstance().isServiceReady());
        // Wall-clock deadline for the wait below, 3 s from now.
        long settled = System.currentTimeMillis() + 3000;
        waitFor("the location's effects (3 s)", () -> System.currentTimeMillis() > settled);
        VenueServerStub.set("501", "2", "1", "{\"appId\":\"com.dassault.falconskyview\",\"mediaType\":\"AIRSHOW\"}");
        waitFor("launcher config missing", () -> fetchFailed("AIRSHOW"));
        // Restoring the file lets the scheduled retry succeed.
        Files.write(config, dynamic.getBytes("UTF-8"));
        waitFor("airshow launched", () -> launched(app, i -> "deu".equals(i.getStringExtra("display_type"))));

        Files.delete(config);
        // Cleared so fetchFailed counts only the "dynamic" deliveries and retries, not those
        // logged for AIRSHOW.
        ShadowLog.clear();
        VenueServerStub.set("501", "2", "1", "dynamic");
        waitFor("launcher config missing", () -> fetchFailed("dynamic"));
        // "static" in place of "dynamic" makes the startup app launch, and the wait expects an
        // intent with no extras.
        Files.write(config, dynamic.replace("\"dynamic\"", "\"static\"").getBytes("UTF-8"));
        waitFor("startup app launched", () -> launched(app, i -> i.getExtras() == null));
        assertEquals("com.dassault.falconskyview", next.getComponent().getPackageName());
    }

    /** Whether each delivery of the request so far has had its config fetch fail. */
    private static boolean fetchFailed(String request) {
        // Deliveries are counted from their log lines, and only those naming this request.
        long deliveries = ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("onMessage: DevId: 501")
                && log.msg.contains(request)).count();
        // False with no delivery yet, and true only once there are at least as many retry lines as
        // deliveries.
        return deliveries > 0 && ShadowLog.getLogs().stream().filter(log -> log.msg.startsWith("schedule retry")).count()
                >= deliveries;
    }

    private boolean launched(ShadowApplication app, Predicate<Intent> which) {
        // Drains the started activities until one matches. Activities that don't match are
        // consumed, and next ends as the match or null.
        while ((next = app.getNextStartedActivity()) != null) {
            if (which.test(next)) {
                return true;
            }
        }
        return false;
    }
}
