package com.galtebex.venueapplibrary.callmap;

import static org.robolectric.Shadows.shadowOf;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.hybridbridge.JsMessenger;
import com.galtebex.venueapplibrary.venuehome.VenueHomeManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

/** L13: the call map instance of this context shows the call map overlay while its SHOW_CALLMAP_LOPA is true;
 *  a page's hideCallMap closes it. */
public class CallMapTest extends VenueTestBase {

    @Test
    public void showsOnServerFlagAndPageClosesIt() throws Exception {
        VenueServerStub.start();
        connect("10.241.12.2");
        waitFor("connected", () -> bus.isConnectionActive());
        venue.prepareOverlays(activity);
        CallMapManager callMap = CallMapManager.getInstance();
        // An array, so the lambda can count its polls.
        long[] polls = {0};
        waitFor("call map shown", () -> {
            // Every 40th poll, the first one included, sets the flag again, because a set made
            // before the subscription exists would not reach the client.
            if (polls[0]++ % 40 == 0) {
                VenueServerStub.set("556", "20", "11", "true"); // the cabin raises the flag (again, until subscribed)
            }
            return callMap.isVisible();
        });
        long settled = System.currentTimeMillis() + 3000; // the client info's re-subscription pushes the flag again
        // Waits on wall-clock time, not on a condition, so the pushed flag has come in before the
        // page hides the overlay.
        waitFor("subscriptions settled", () -> System.currentTimeMillis() > settled);

        JsMessenger page = (JsMessenger) shadowOf(VenueHomeManager.getInstance().getMainWebView())
                .getJavascriptInterface(VenueClient.VENUE_HOME.getBridgeName());
        // The page sends a numeric callbackId and an empty arguments string.
        page.postMessage("{\"callbackId\":1,\"action\":\"hideCallMap\",\"arguments\":\"\"}");
        waitFor("call map hidden", () -> !callMap.isVisible());
    }
}
