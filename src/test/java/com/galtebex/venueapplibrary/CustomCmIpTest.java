package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** L1 branch: with the debug screen's custom CM IP the server is taken as found, without an announcement. */
public class CustomCmIpTest extends VenueTestBase {

    @Test
    public void customCmIpSkipsDiscovery() throws Exception {
        VenueAppLibrary.getSharedPrefManager().putString("KEY_CM_MODE", "CM_MODE_CUSTOM");
        VenueAppLibrary.getSharedPrefManager().putString("KEY_CM_IP", "127.0.0.1");
        connect("PED");
        waitFor("found server", () -> venue.isLoaded(VenueModule.FOUND_SERVER));
        // No stub server is started, so the server is found but never connected.
        assertTrue(!venue.isLoaded(VenueModule.CONNECTED));
    }
}
