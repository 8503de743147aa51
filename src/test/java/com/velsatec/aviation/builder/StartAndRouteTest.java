package com.velsatec.aviation.builder;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.dassault.falconskyview.R;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.SystemOfUnits;
import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.galtebex.venueserver.VenueServerStub;
import com.velsatec.aviation.AppTestBase;
import com.velsatec.aviation.services.controller.MediaControllerActivity;

import org.junit.Test;

/** A1: on a GTS display the splash connects to the venue and opens the controller and stays a GTS once the file
 * DB has answered (A2 and A8 show the other routes). */
public class StartAndRouteTest extends AppTestBase {

    @Test
    public void gtsDisplayOpensTheController() throws Exception {
        SplashScreenActivity splash = startSplash("10.241.12.10", new Intent());
        // This checks that the controller was started and takes its intent off the queue. The
        // splash finishes once it has routed.
        started(splash, MediaControllerActivity.class);
        assertEquals(splash.getString(R.string.framework_initialized, VenueDeviceType.DEU_GTS),
                ((TextView) splash.findViewById(R.id.connection_state_server_text)).getText().toString());
        assertTrue(splash.isFinishing());

        // strapped as a GTS, the file DB follows the GTS's seat settings (560.10), and the type stays
        VenueServerStub.set("560", "10", "2", "METRIC");
        ClientInfo client = VenueContext.getInstance().getSettings();
        waitFor("the GTS's units", () -> client.getSystemOfUnits() == SystemOfUnits.METRIC);
        // The device type read from the LRU IP is still DEU_GTS after the file DB has answered.
        assertEquals(VenueDeviceType.DEU_GTS, client.getVenueDeviceType());
    }
}
