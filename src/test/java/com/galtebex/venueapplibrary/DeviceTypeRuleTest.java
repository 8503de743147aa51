package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertEquals;

import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.galtebex.venueapplibrary.debug.SharedPreferenceManager;

import org.junit.Test;

/** L3 rules: the LRU IP set on the debug screen gives the type (3rd octet 12 = DEU, 4th 10 = GTS, else PED). */
public class DeviceTypeRuleTest extends VenueTestBase {

    @Test
    public void lruIpSettingGivesTheDeviceType() {
        connect("PED"); // the debug screen's default: not an IP, the own IP is used
        VenueContext.getInstance().getSettings();
        SharedPreferenceManager prefs = VenueAppLibrary.getSharedPrefManager();
        prefs.putString("KEY_CLIENT_LRU_IP", "10.241.14.20");
        assertEquals(VenueDeviceType.PED, VenueContext.getInstance().getSettings().getVenueDeviceType());
        prefs.putString("KEY_CLIENT_LRU_IP", "10.241.12.10");
        assertEquals(VenueDeviceType.DEU_GTS, VenueContext.getInstance().getSettings().getVenueDeviceType());
    }
}
