package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.galtebex.venueapplibrary.debug.SharedPreferenceManager;
import com.galtebex.venueapplibrary.filedb.DeviceDB;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

/** L3 rules: the LRU IP set on the debug screen gives the type (3rd octet 12 = DEU, 4th 10 = GTS, else PED).
 *  The file DB on a PED: a setting made before the PEDs' list arrives is not stored; an entry of this PED that
 *  lacks a key is replaced alone, the other PEDs' entries stay. Deleting a pairing record tells its observers. */
public class DeviceTypeRuleTest extends VenueTestBase {

    @Test
    public void lruIpSettingGivesTheDeviceType() throws Exception {
        VenueServerStub.start();
        connect("PED"); // the debug screen's default: not an IP, the own IP is used
        FileDBManager.getInstance().setLocale("fr"); // not connected yet
        assertEquals("en", FileDBManager.getInstance().getLocale());
        // This PED's entry in 550.1 control 24 is keyed by its SSAID; own is that entry's opening.
        String own = "{\"ssaid\":\"" + VenueContext.androidSSAIDValue + "\",\"fileDBData\":{";
        waitFor("own entry published", () -> VenueServerStub.values("550.1").getOrDefault("24", "").contains(own));
        // The list holds another PED's entry and an own entry without hidType. The library must
        // publish a full own entry and keep the other.
        VenueServerStub.set("550", "1", "24", "[{\"ssaid\":\"0a1b2c3d4e5f6789\",\"fileDBData\":{\"location\":\"SEAT.3\"}},"
                + own + "\"location\":\"UNLOCALIZED\",\"locale\":\"en\"}}]");
        waitFor("own entry replaced, the other kept", () -> VenueServerStub.values("550.1").get("24").contains("0a1b2c3d4e5f6789")
                && VenueServerStub.values("550.1").get("24").contains("hidType"));

        // Registers DeviceDB under this authority so the resolver reaches it.
        Robolectric.setupContentProvider(DeviceDB.class, "com.galtebex.venueapplibrary.Common");
        ContentResolver resolver = VenueAppLibrary.getApp().getContentResolver();
        ContentValues pairing = new ContentValues();
        pairing.put(DeviceDB.LOCATION, "SEAT.3");
        pairing.put(DeviceDB.SMARTDEVICE, "PED.7");
        Uri record = resolver.insert(DeviceDB.CONTENT_URI, pairing);
        // Counted after the insert, so only the delete's notification is measured.
        int notified = shadowOf(resolver).getNotifiedUris().size();
        resolver.delete(record, null, null);
        assertEquals(notified + 1, shadowOf(resolver).getNotifiedUris().size());

        VenueContext.getInstance().getSettings();
        SharedPreferenceManager prefs = VenueAppLibrary.getSharedPrefManager();
        // The 3rd octet is 14 and the 4th is 20, so neither rule applies: PED.
        prefs.putString("KEY_CLIENT_LRU_IP", "10.241.14.20");
        assertEquals(VenueDeviceType.PED, VenueContext.getInstance().getSettings().getVenueDeviceType());
        // The 3rd octet is 12 (DEU) and the 4th is 10 (GTS): DEU_GTS.
        prefs.putString("KEY_CLIENT_LRU_IP", "10.241.12.10");
        assertEquals(VenueDeviceType.DEU_GTS, VenueContext.getInstance().getSettings().getVenueDeviceType());
    }
}
