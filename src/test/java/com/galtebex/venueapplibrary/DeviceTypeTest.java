package com.galtebex.venueapplibrary;

import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

/** L3: a display whose LRU IP (debug setting) is a DEU learns from the file DB (544 HD) that it is a LAM. */
public class DeviceTypeTest extends VenueTestBase {

    @Test
    public void lamTypeComesThroughTheFileDb() throws Exception {
        VenueServerStub.start();
        connect("10.241.12.2");
        waitFor("DEU_LAM", () -> venue.getSettings().getVenueDeviceType() == VenueDeviceType.DEU_LAM);
    }
}
