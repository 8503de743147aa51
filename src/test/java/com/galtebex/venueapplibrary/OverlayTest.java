/*
 * Lays out the venue views and overlays on the test activity, then shows and hides the flight info
 * overlay while recording the overlay listener's status values. It then sends guiReady from the
 * GCB and Venue Home web views through their JavaScript bridges. Finally it waits for the
 * VENUE_COMPLETE module notification.
 */
package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galtebex.venueapplibrary.GlobalControl.GlobalControl;
import com.galtebex.venueapplibrary.common.OverlayStatusChange.VALOverlayValues;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.hybridbridge.JsMessenger;
import com.galtebex.venueapplibrary.venuehome.VenueHomeManager;
import com.galtebex.venueserver.VenueServerStub;

import android.webkit.WebView;
import android.widget.FrameLayout;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** L5: overlays shown and hidden tell the overlay listeners; the GCB and Venue Home pages being ready completes loading. */
public class OverlayTest extends VenueTestBase {

    /**
     * Takes the object registered on the WebView under the bridge name and posts the message a
     * ready page would send; the cast fails if that object is not a JsMessenger.
     */
    private static void pageReady(WebView view, String bridge) {
        ((JsMessenger) shadowOf(view).getJavascriptInterface(bridge)).postMessage("{\"action\":\"guiReady\"}");
    }

    @Test
    public void overlaysAndGcbLoading() throws Exception {
        VenueServerStub.start();
        List<Integer> statuses = new CopyOnWriteArrayList<>();
        List<Object> loaded = new CopyOnWriteArrayList<>();
        connect("10.241.14.20");
        // Records every module that the venue context notifies its observers about from here on.
        venue.addObserver((o, module) -> loaded.add(module));
        activity.setContentView(R.layout.venue);
        venue.initializeLayout(activity);
        venue.addAppView(new FrameLayout(activity)); // the app's own view comes first, overlays go above it
        venue.prepareOverlays(activity);
        venue.addOverlayChangeListener(statuses::add);
        waitFor("connected", () -> bus.isConnectionActive());

        String flightInfo = VenueClient.FLIGHT_INFO.getWebViewName();
        venue.showOverlay(flightInfo);
        // Showing flight info reports a status equal to its overlay mask.
        waitFor("flight info shown", () -> statuses.contains(VALOverlayValues.FLIGHT_INFO.overlayMask));
        venue.hideOverlay(flightInfo);
        // The latest status must drop to 0; the list is not empty here because the wait before it
        // found the mask.
        waitFor("flight info hidden", () -> statuses.get(statuses.size() - 1) == 0);

        assertTrue(GlobalControl.getInstance().isVisible());
        // Both pages have to report ready before VENUE_COMPLETE is expected.
        pageReady(GlobalControl.getInstance().getGcbWebView(), VenueClient.GCB.getBridgeName());
        pageReady(VenueHomeManager.getInstance().getMainWebView(), VenueClient.VENUE_HOME.getBridgeName());
        waitFor("venue complete", () -> loaded.contains(VenueModule.VENUE_COMPLETE));
        assertTrue(venue.isLoaded(VenueModule.GCB));
    }
}
