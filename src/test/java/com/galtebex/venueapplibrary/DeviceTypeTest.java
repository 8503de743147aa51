package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertEquals;

import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

/** L3: a display whose LRU IP (debug setting) is a DEU learns from the file DB (544 HD) that it is a LAM,
 *  and stays one once the localization has its display context. */
public class DeviceTypeTest extends VenueTestBase {

    @Test
    public void lamTypeComesThroughTheFileDb() throws Exception {
        VenueServerStub.start();
        // The 3rd octet 12 makes this a DEU by IP; the file DB then turns it into DEU_LAM.
        connect("10.241.12.2");
        waitFor("DEU_LAM", () -> venue.getSettings().getVenueDeviceType() == VenueDeviceType.DEU_LAM);
        waitFor("localization ready", () -> LocalizationManager.getInstance().isServiceReady());
        // A fixed 3 s after localization is ready lets later type changes land before the final
        // check.
        long settled = System.currentTimeMillis() + 3000;
        waitFor("the location's effects (3 s)", () -> System.currentTimeMillis() > settled);
        assertEquals(VenueDeviceType.DEU_LAM, venue.getSettings().getVenueDeviceType());
    }
}
