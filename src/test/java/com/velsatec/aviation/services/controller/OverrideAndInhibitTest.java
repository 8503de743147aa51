/*
 * Starts the controller at a display address, then switches venue values through the stub: device
 * 534 for the override and device 550 for the pilot's inhibit. It reads the camera menu back with
 * CameraMenuTest.states as one letter per camera. The steps are ordered so the two holds overlap:
 * the override is set again before the inhibit ends. The last checks can then tell whether the
 * menu stays disabled for the override alone.
 */
package com.velsatec.aviation.services.controller;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static com.velsatec.aviation.services.controller.CameraMenuTest.states;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dassault.falconskyview.R;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.AppTestBase;

import org.junit.Test;

/** A7: the entertainment override disables the camera menu; the pilot's camera inhibit shows its message and drops the video; the menu
 * stays disabled while either holds it. */
public class OverrideAndInhibitTest extends AppTestBase {

    @Test
    public void overrideDisablesTheMenuAndInhibitDropsTheVideo() throws Exception {
        MediaControllerActivity controller = next(startSplash("10.241.12.10", new Intent()), MediaControllerActivity.class);
        RecyclerView list = controller.findViewById(R.id.interaction_ui_list_menu_camera_views);
        // These are the same starting states as in CameraMenuTest, where only the fourth camera is
        // inaccessible.
        waitFor("camera states", () -> "AAAIA".equals(states(list)));

        VenueServerStub.set("534", "1", "1", "true");
        // Under the override, all five items read I, including the four that were accessible.
        waitFor("override", () -> "IIIII".equals(states(list)));
        VenueServerStub.set("534", "1", "1", "false");
        waitFor("override ended", () -> "AAAIA".equals(states(list)));

        // Showing a camera first adds the receiver fragment, so the inhibit has a video to drop.
        controller.onCameraViewClick("forward");
        waitFor("video", () -> controller.getSupportFragmentManager().findFragmentByTag("FRAGMENT_RECEIVER_TAG") != null);
        VenueServerStub.set("550", "1", "15", "true");
        String inhibited = controller.getString(R.string.camera_disabled_by_pilot);
        TextView message = controller.findViewById(R.id.display_message_text);
        waitFor("inhibit message", () -> message.getVisibility() == View.VISIBLE && inhibited.contentEquals(message.getText()));
        // The fragment is checked right after the message shows, with no wait of its own.
        assertNull(controller.getSupportFragmentManager().findFragmentByTag("FRAGMENT_RECEIVER_TAG"));
        // The override goes on before the inhibit ends. When the message hides, the menu must
        // still be IIIII for the override alone; with these two lines swapped, the assertion below
        // would no longer test that.
        VenueServerStub.set("534", "1", "1", "true");
        VenueServerStub.set("550", "1", "15", "false");
        waitFor("inhibit ended", () -> message.getVisibility() != View.VISIBLE);
        assertEquals("the override still holds the menu", "IIIII", states(list));
        VenueServerStub.set("534", "1", "1", "false");
        waitFor("both ended", () -> "AAAIA".equals(states(list)));
    }
}
