package com.velsatec.aviation.services.controller;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dassault.falconskyview.R;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.AppTestBase;
import com.velsatec.aviation.display.adapters.MenuCamerasAdapter;
import com.velsatec.aviation.services.venue.VenueManager;
import com.velsatec.aviation.services.venue.VenueManagerControlStatusCallback;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A3: the controller's camera menu follows the cameras' states (venue device 507), and so does the shown camera's
 *  "connection lost" message. */
public class CameraMenuTest extends AppTestBase {

    @Test
    public void menuFollowsTheCameraStates() throws Exception {
        MediaControllerActivity controller = next(startSplash("10.241.12.10", new Intent()), MediaControllerActivity.class);
        RecyclerView list = controller.findViewById(R.id.interaction_ui_list_menu_camera_views);
        // menu items in BuildConfig.CAMERAS order: tail, forward, righthand, aft, lefthand; 507.1 holds true,true,true,false,true
        waitFor("camera states", () -> "AAAIA".equals(states(list)));

        // Field 2 false makes forward inaccessible, field 4 true makes aft accessible, and "off"
        // on field 5 hides lefthand: AAAIA becomes AIAAD.
        VenueServerStub.set("507", "1", "2", "false");
        VenueServerStub.set("507", "1", "4", "true");
        VenueServerStub.set("507", "1", "5", "off");
        waitFor("new camera states", () -> "AIAAD".equals(states(list)));
        assertEquals("AIAAD", states(list));

        // the camera shown is reported lost twice, then back: its message goes
        VenueServerStub.set("507", "1", "2", "true");
        waitFor("forward back", () -> "AAAAD".equals(states(list)));
        controller.onCameraViewClick("forward");
        TextView message = controller.findViewById(R.id.display_message_text);
        // The same loss arrives twice; one true afterwards must still clear the message, so a
        // repeated loss must not need a second recovery.
        VenueServerStub.set("507", "1", "2", "false");
        VenueServerStub.set("507", "1", "2", "false");
        waitFor("connection lost", () -> message.getVisibility() == View.VISIBLE);
        VenueServerStub.set("507", "1", "2", "true");
        waitFor("forward back, message gone", () -> "AAAAD".equals(states(list)) && message.getVisibility() != View.VISIBLE);
    }

    /** A camera status update with no application header and no data changes nothing. */
    @Test
    @Config(application = android.app.Application.class)
    public void emptyUpdateWithoutHeaderIsIgnored() {
        // A null header with an empty data list must not throw; the test passes simply by
        // returning. The plain Application keeps the app's own application class from starting.
        new VenueManagerControlStatusCallback(new VenueManager()).statusUpdate(new ControlStatus(null, new ArrayList<>()));
    }

    /** A accessible, I inaccessible, D deactivated, as the adapter shows them. */
    static String states(RecyclerView list) {
        // Empty while the list or its adapter is not there yet, so waitFor keeps polling instead
        // of failing on a cast or null.
        if (list == null || list.getAdapter() == null) {
            return "";
        }
        Menu menu = ((MenuCamerasAdapter) list.getAdapter()).getMenuCameras();
        StringBuilder states = new StringBuilder();
        // Reads exactly five items, one per camera in the order listed in
        // menuFollowsTheCameraStates.
        for (int i = 0; i < 5; i++) {
            MenuItem item = menu.getItem(i);
            // Hidden takes precedence over disabled: an item both hidden and disabled reads D.
            states.append(!item.isVisible() ? 'D' : item.isEnabled() ? 'A' : 'I');
        }
        return states.toString();
    }
}
