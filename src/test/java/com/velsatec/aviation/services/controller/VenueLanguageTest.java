package com.velsatec.aviation.services.controller;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.dassault.falconskyview.R;
import com.velsatec.aviation.AppTestBase;

import org.junit.Test;

/** A9: the venue's translation file for the display's language (en) is downloaded and applied to the menu's texts. */
public class VenueLanguageTest extends AppTestBase {

    @Test
    public void translationFileAppliedToTheMenu() throws Exception {
        MediaControllerActivity controller = next(startSplash("10.241.12.10", new Intent()), MediaControllerActivity.class);
        TextView title = controller.findViewById(R.id.camera_view_nav_header_title);
        // the app's own texts are "Cameras" and "Choose a view"
        waitFor("translation file", () -> "Camera views".contentEquals(title.getText()));
        // Checked once the title is translated, on the expectation that both texts are applied
        // together.
        assertEquals("Choose a camera", ((TextView) controller.findViewById(R.id.camera_view_nav_header_subtitle)).getText().toString());
    }
}
