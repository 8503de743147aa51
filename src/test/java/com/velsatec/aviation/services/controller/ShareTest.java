/*
 * Starts the controller and waits for the share page's WebView. It then plays the page's part by
 * posting a guiReady message to the bridge object the app registered on that WebView. Finally it
 * checks the JavaScript the app evaluates when the share button is touched with a camera playing.
 */
package com.velsatec.aviation.services.controller;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dassault.falconskyview.R;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.hybridbridge.JsMessenger;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;
import com.velsatec.aviation.AppTestBase;

import org.junit.Test;

/** A5: once sharing is allowed the share button shows; tapping it sends the playing camera to the share page. */
public class ShareTest extends AppTestBase {

    @Test
    public void shareButtonSendsTheCameraToTheSharePage() throws Exception {
        MediaControllerActivity controller = next(startSplash("10.241.12.10", new Intent()), MediaControllerActivity.class);
        View share = controller.findViewById(R.id.fragment_interaction_controller_share);
        // The main WebView is created asynchronously, so it is awaited before being read.
        waitFor("share page", () -> MediaControllerManager.getInstance().getMainWebView() != null);
        WebView page = MediaControllerManager.getInstance().getMainWebView();
        // the share page tells the bridge it is ready, as its script does
        ((JsMessenger) shadowOf(page).getJavascriptInterface(VenueClient.MEDIA_SHARE.getBridgeName()))
                .postMessage("{\"callbackId\":1,\"action\":\"guiReady\",\"arguments\":\"\"}");
        // The button is only checked after guiReady has been posted to the bridge.
        waitFor("share button", () -> share.getVisibility() == View.VISIBLE);

        // Forward is selected first, so it is the mediaId expected in the evaluated script.
        controller.onCameraViewClick("forward");
        // Only an ACTION_DOWN is dispatched, with times, coordinates and meta state all 0, and no
        // click follows. The share is expected to go out on that touch alone.
        share.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Only a prefix is compared, since the JSON goes on past mediaId.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith(
                "BRIDGE.MediaShare.setMediaToShare('{\"mediaType\":\"CAMERA\",\"mediaId\":\"forward\""));
    }
}
