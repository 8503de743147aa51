/*
 * Connects to the venue stub as a display and builds the overlays. It then plays the Venue Home
 * page by posting bridge messages to its web view, and after each message it waits for the
 * matching manager to report its overlay visible.
 */
package com.galtebex.venueapplibrary.skyview;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.airshow.AirshowManager;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.hybridbridge.JsMessenger;
import com.galtebex.venueapplibrary.venuehome.VenueHomeManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

/** L14: on a SIB the SkyView and Airshow overlays exist; Venue Home's showSkyView / showAirshow show one at a time. */
public class SkyViewAirshowTest extends VenueTestBase {

    @Test
    public void venueHomeShowsSkyViewThenAirshow() throws Exception {
        VenueServerStub.start();
        connect("10.241.13.10");
        waitFor("connected", () -> bus.isConnectionActive());
        venue.prepareOverlays(activity);
        // The Venue Home bridge is looked up on that manager's web view under its registered name;
        // messages posted to it run as if sent by the page.
        JsMessenger venueHome = (JsMessenger) shadowOf(VenueHomeManager.getInstance().getMainWebView())
                .getJavascriptInterface(VenueClient.VENUE_HOME.getBridgeName());

        venueHome.postMessage("{\"callbackId\":1,\"action\":\"showSkyView\",\"arguments\":\"\"}");
        waitFor("SkyView shown", () -> SkyViewManager.getInstance().isVisible());

        venueHome.postMessage("{\"callbackId\":2,\"action\":\"showAirshow\",\"arguments\":\"\"}");
        waitFor("Airshow shown", () -> AirshowManager.getInstance().isVisible());
        // Checked once Airshow is visible, so showing Airshow must already have hidden SkyView.
        assertFalse(SkyViewManager.getInstance().isVisible());
    }
}
