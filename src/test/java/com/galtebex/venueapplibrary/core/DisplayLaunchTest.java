package com.galtebex.venueapplibrary.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

/** L12: the server's display requests to this DEU: a source key launches its player app, an image request shows
 *  the briefing image in full screen. */
public class DisplayLaunchTest extends VenueTestBase {

    private Intent next;

    @Test
    public void sourceKeyAndBriefingImage() throws Exception {
        VenueServerStub.start();
        connect("10.241.12.2");
        waitFor("connected", () -> bus.isConnectionActive());
        ShadowApplication app = shadowOf(VenueAppLibrary.getApp());

        VenueServerStub.set("501", "2", "1", "545.1");
        waitFor("HDMI player started", () -> (next = app.getNextStartedActivity()) != null);
        assertEquals("com.galtebex.falconcabin.avplayer.deucamera.CameraActivity", next.getComponent().getClassName());
        assertEquals("HDMI", next.getStringExtra("media_type"));
        assertEquals("1", next.getStringExtra("media_id"));

        VenueServerStub.set("535", "2", "4", "/briefing/seatbelts.png");
        waitFor("image shown", () -> (next = app.getNextStartedActivity()) != null);
        assertEquals("com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity", next.getComponent().getClassName());
        assertEquals("https://127.0.0.1:54001/briefing/seatbelts.png", next.getDataString());
        assertEquals("535.2", next.getStringExtra("request_context"));
    }
}
