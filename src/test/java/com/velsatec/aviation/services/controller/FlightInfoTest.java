package com.velsatec.aviation.services.controller;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.dassault.falconskyview.R;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.flightinfo.FlightInfoManager;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.AppTestBase;
import com.velsatec.aviation.display.ControllerInteractionFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A6: the flight toolbar's info (destination city, time, progress) follows the flight data (venue device 514);
 *  tapping it opens the flight-info overlay, which a controller that the user has left no longer hears. */
public class FlightInfoTest extends AppTestBase {

    @Test
    public void flightToolbarFollowsFlightData() throws Exception {
        // The controller is built by hand instead of through next, so the test keeps its
        // ActivityController and can destroy it later.
        Intent intent = started(startSplash("10.241.12.10", new Intent()), MediaControllerActivity.class);
        ActivityController<MediaControllerActivity> left = Robolectric.buildActivity(MediaControllerActivity.class, intent).setup();
        MediaControllerActivity controller = left.get();
        ControllerInteractionFragment ui = (ControllerInteractionFragment)
                controller.getSupportFragmentManager().findFragmentByTag("FRAGMENT_INTERACTION_TAG");
        // 514.1: time to destination 95, destination GVA, city names {"EN":"Geneva",...}, flight path 40 %
        waitFor("flight info", () -> "Geneva".equals(String.valueOf(ui.getDestinationCity()))
                && ui.getFlightPathPercent() == 40 && ui.getTimeToDestination() == 95);

        VenueServerStub.set("514", "1", "23", "55");
        waitFor("progress", () -> ui.getFlightPathPercent() == 55);
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so the time to destination must be
        // carried as a long all the way to the toolbar.
        VenueServerStub.set("514", "1", "1", "3000000000");
        waitFor("time to destination past the int range", () -> ui.getTimeToDestination() == 3000000000L);

        controller.findViewById(R.id.view_flight_info).performClick();
        waitFor("flight-info overlay", () -> FlightInfoManager.getInstance().isVisible() && controller.isOverlayVisible());

        // the user leaves the controller, then comes back to a new one: only the new one hears the overlays
        String flightInfo = VenueClient.FLIGHT_INFO.getWebViewName();
        // The overlay is hidden first, so the final check on the old controller reflects whether
        // it still listens, not a leftover visible state.
        VenueContext.getInstance().hideOverlay(flightInfo);
        waitFor("overlay closed", () -> !controller.isOverlayVisible());
        // The left controller is destroyed before the new one is set up.
        left.pause().stop().destroy();
        MediaControllerActivity again = Robolectric.buildActivity(MediaControllerActivity.class, intent).setup().get();
        // showOverlay is repeated on each poll, because the new controller may start listening
        // only some time after setup.
        waitFor("overlay heard again", () -> { VenueContext.getInstance().showOverlay(flightInfo); return again.isOverlayVisible(); });
        // The destroyed controller must not react to any of the showOverlay calls above.
        assertFalse(controller.isOverlayVisible());
    }
}
