package com.velsatec.aviation.services.controller;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;

import android.content.Intent;

import com.dassault.falconskyview.R;
import com.galtebex.venueapplibrary.flightinfo.FlightInfoManager;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.AppTestBase;
import com.velsatec.aviation.display.ControllerInteractionFragment;

import org.junit.Test;

/** A6: the flight toolbar's info (destination city, time, progress) follows the flight data (venue device 514);
 *  tapping it opens the flight-info overlay. */
public class FlightInfoTest extends AppTestBase {

    @Test
    public void flightToolbarFollowsFlightData() throws Exception {
        MediaControllerActivity controller = next(startSplash("10.241.12.10", new Intent()), MediaControllerActivity.class);
        ControllerInteractionFragment ui = (ControllerInteractionFragment)
                controller.getSupportFragmentManager().findFragmentByTag("FRAGMENT_INTERACTION_TAG");
        // 514.1: time to destination 95, destination GVA, city names {"EN":"Geneva",...}, flight path 40 %
        waitFor("flight info", () -> "Geneva".equals(String.valueOf(ui.getDestinationCity()))
                && ui.getFlightPathPercent() == 40 && ui.getTimeToDestination() == 95);

        VenueServerStub.set("514", "1", "23", "55");
        waitFor("progress", () -> ui.getFlightPathPercent() == 55);
        VenueServerStub.set("514", "1", "1", "3000000000");
        waitFor("time to destination past the int range", () -> ui.getTimeToDestination() == 3000000000L);

        controller.findViewById(R.id.view_flight_info).performClick();
        waitFor("flight-info overlay", () -> FlightInfoManager.getInstance().isVisible());
    }
}
