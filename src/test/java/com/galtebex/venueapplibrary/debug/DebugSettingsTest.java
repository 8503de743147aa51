/*
 * The debug settings screen is driven directly on a connected PED. Each click of apply is checked
 * against SharedPreferenceManager: a custom IP with an octet above 255 leaves automatic mode on,
 * while a valid address with an LRU chosen turns it off and stores both. The clear button is
 * checked through FileDBManager's device UUID and location, and gutterSetings through the next
 * activity the screen starts.
 */
package com.galtebex.venueapplibrary.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;
import org.robolectric.Robolectric;

/** L16: the debug screen stores the custom server IP and the LRU identity the library reads, refuses a bad IP,
 *  clears the file settings and opens the grid settings. */
public class DebugSettingsTest extends VenueTestBase {

    @Test
    public void appliesCustomIpAndLruIpThenClears() throws Exception {
        VenueServerStub.start();
        connect("PED");
        waitFor("connected", () -> bus.isConnectionActive());
        VALDebugSettingsActivity screen = Robolectric.buildActivity(VALDebugSettingsActivity.class).setup().get();
        SharedPreferenceManager prefs = VenueAppLibrary.getSharedPrefManager();
        EditText ip = screen.findViewById(R.id.custom_ip);

        ((RadioButton) screen.findViewById(R.id.custom_ip_radio)).setChecked(true);
        // 300 exceeds the 0–255 octet range. The custom radio is already checked, so apply
        // validates this text.
        ip.setText("300.1.1.1");
        screen.findViewById(R.id.apply).performClick();
        // Automatic mode still on shows the rejected IP changed nothing.
        assertEquals("bad IP not stored", true, prefs.isCmModeAutomatic());

        ip.setText("127.0.0.1");
        Spinner lrus = screen.findViewById(R.id.spinner_lru_list);
        lrus.setSelection(1);
        // The selection listener is called directly with position 1, so the screen's own selection
        // handling runs before apply reads it.
        lrus.getOnItemSelectedListener().onItemSelected(lrus, null, 1, 1);
        screen.findViewById(R.id.apply).performClick();
        assertFalse(prefs.isCmModeAutomatic());
        assertEquals("127.0.0.1", prefs.getCustomCMIp());
        // The stored LRU identity is whatever item sits at position 1 of the spinner's adapter.
        assertEquals(lrus.getItemAtPosition(1), prefs.getLruIpTest());

        // The UUID is captured before clearing, so the new identity can be told apart from the old
        // one.
        String uuid = FileDBManager.getInstance().getDeviceUUID();
        screen.findViewById(R.id.clear).performClick();
        assertNotEquals("a new device identity", uuid, FileDBManager.getInstance().getDeviceUUID());
        assertEquals("UNLOCALIZED", FileDBManager.getInstance().getLocation());

        // Called with a null view, as the method takes it. The started activity is read from the
        // screen's shadow.
        screen.gutterSetings(null);
        assertEquals(UIGridSettingsActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
