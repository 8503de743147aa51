/*
 * Checks the controller side of media sharing against the venue stub and a copy of the server's
 * data folder. The share web page's JavaScript bridge is driven by posting JSON messages as the
 * page's script would: guiReady lets sharing become allowed and notifies share listeners, and
 * applyMediaShare closes a share request and names its receivers. Listener callbacks are recorded
 * as strings and matched by exact text, so toString formats matter. The last steps delete a served
 * file and change the client role to check the failure and refusal paths of the destination list
 * query.
 */
package com.galtebex.venueapplibrary.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.common.MediaShareListener;
import com.galtebex.venueapplibrary.connectionmanager.VenueClient;
import com.galtebex.venueapplibrary.hybridbridge.JsMessenger;
import com.galtebex.venueapplibrary.share.media.controller.IMediaControllerManager;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;
import com.galtebex.venueapplibrary.share.media.controller.ShareRequest;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverStatus;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/** L9: on a controller, sharing becomes available once the share page is ready, this app is in the server's app
 *  list and a monitor may show it; a share request goes to the page; the monitors' media reach the listeners. */
public class MediaShareControllerTest extends VenueTestBase {

    /**
     * Copy-on-write list because callbacks may be added from another thread while waitFor reads it
     * on the test thread.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Gives each run its own folder for the server data copy, so the file deleted later is removed
     * only from this copy.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void availabilityShareRequestAndReceiverStatus() throws Exception {
        // The returned path is kept so a served file can be removed later to provoke an error
        // answer.
        Path data = serverDataCopy(tmp.getRoot().toPath());
        VenueServerStub.start();
        VenueServerStub.set("501", "1", "11", "{\"mediaType\":\"CAMERA\",\"mediaId\":\"2\"}"); // monitor 1 plays camera 2
        connect("10.241.12.10");
        waitFor("connected", () -> bus.isConnectionActive());
        venue.prepareOverlays(activity);
        IMediaControllerManager share = venue.getMediaControllerManager();
        share.addMediaControllerListener(new IMediaControllerManager.MediaControllerListener() {
            public void onMediaShareClosed(int cause, String[] receivers) {
                events.add("closed " + cause + " " + String.join(",", receivers));
            }
            public void onMediaReceiverStatusChange(MediaReceiverStatus status) {
                events.add(status.toString());
            }
        });
        List<Boolean> told = new CopyOnWriteArrayList<>();
        share.addMediaShareListener(new MediaShareListener() {
            // Records the allowed flag at each notification, so the later wait proves that a
            // listener was told while sharing was already allowed.
            public void isMediaShareAvailable() { told.add(share.isMediaShareAllowed()); }
        });
        WebView page = MediaControllerManager.getInstance().getMainWebView();
        // The bridge is the object registered on the share web view under the media-share bridge
        // name; calling postMessage on it acts as the page's script.
        JsMessenger bridge = (JsMessenger) shadowOf(page).getJavascriptInterface(VenueClient.MEDIA_SHARE.getBridgeName());
        // Each message carries a callbackId, an action name and a string of arguments; guiReady
        // takes none.
        bridge.postMessage("{\"callbackId\":1,\"action\":\"guiReady\",\"arguments\":\"\"}");
        waitFor("share available", share::isMediaShareAllowed);
        waitFor("share listeners told", () -> told.contains(true));

        ShareRequest request = new ShareRequest(MediaType.CAMERA, "2");
        request.setAppId("com.dassault.falconskyview");
        share.shareMedia(request);
        // shareMedia answers by evaluating JavaScript on the page. Only the prefix is checked,
        // because the JSON goes on past the media id.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith(
                "BRIDGE.MediaShare.setMediaToShare('{\"mediaType\":\"CAMERA\",\"mediaId\":\"2\""));
        // arguments is itself a JSON string that holds an array of receiver ids, hence the double
        // escaping; the close callback gets cause 1 and the ids joined by commas.
        bridge.postMessage("{\"callbackId\":2,\"action\":\"applyMediaShare\",\"arguments\":\"[\\\"500.1\\\"]\"}");
        // Checked without waiting, so the close callback must run before postMessage returns.
        assertTrue(events.contains("closed 1 500.1"));

        // 500.1 is expected with the camera set on the stub at start; 500.2, which has no value
        // set, is expected with type NONE and mediaId none.
        waitFor("the monitors' media", () -> events.contains("MediaReceiverStatus{mediaType=CAMERA, mediaId=2, receiverId=500.1}")
                && events.contains("MediaReceiverStatus{mediaType=NONE, mediaId=none, receiverId=500.2}"));

        // the cabin answers the destination list with an error: the caller hears of it
        Files.delete(data.resolve("www/50319/api/RcGuiPlans/getDestinationList"));
        AtomicInteger failure = new AtomicInteger();
        MediaControllerManager.getInstance().queryForDestinationList(new MediaControllerManager.AsyncMethodCallback() {
            public void onSuccess() { }
            public void onFailure(int errCode) { failure.set(errCode); }
        });
        // The wait expects 404 to be handed to onFailure unchanged once the deleted file is
        // requested.
        waitFor("destination list error answered", () -> failure.get() == 404);

        // a role that may not share: sharing goes off, whatever the cabin's destination list holds
        MediaControllerManager.getInstance().getClientInfo().setRole("Standard");
        AtomicBoolean answered = new AtomicBoolean();
        MediaControllerManager.getInstance().queryForDestinationList(new MediaControllerManager.AsyncMethodCallback() {
            public void onSuccess() { answered.set(true); }
            public void onFailure(int errCode) { answered.set(true); }
        });
        waitFor("destination list query answered", answered::get);
        // Checked only after either callback has run, so the role change has already been applied
        // to the allowed flag, whichever way the query ended.
        assertFalse(share.isMediaShareAllowed());
    }
}
