/*
 * Drives the venue stub end to end for a media receiver. A value set on a stub control reaches the
 * library as a launch request, and the library turns it into an activity start whose intent extras
 * carry the request's fields. The test then subscribes to the same control group on the bus,
 * copies every pushed control value into a map, fills the receiver manager's now-playing status
 * and data, and publishes them. The assertions compare exact JSON strings per control, so key
 * names and field order in the library's serialisation matter.
 */
package com.galtebex.venueapplibrary.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.share.media.message.MediaKey;
import com.galtebex.venueapplibrary.share.media.message.MediaMetadata;
import com.galtebex.venueapplibrary.share.media.message.MediaPlayerState;
import com.galtebex.venueapplibrary.share.media.message.MediaReceiverState;
import com.galtebex.venueapplibrary.share.media.message.MediaType;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingAppStatus;
import com.galtebex.venueapplibrary.share.media.message.NowPlayingMediaData;
import com.galtebex.venueapplibrary.share.media.message.PlaylistMetadata;
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** L10: a shared media's launch request (501 ctrl 1) starts the app's receiver with its extras; the receiver's
 *  now-playing values reach the server. */
public class MediaReceiverTest extends VenueTestBase {

    /**
     * Fully qualified activity name sent in the launch request; the started intent's component
     * must match it exactly, and it comes back inside the published status JSON.
     */
    private static final String RECEIVER = "com.velsatec.aviation.services.receiver.MediaReceiverActivity";
    /**
     * A field rather than a local, because the wait lambda assigns it and a lambda cannot assign a
     * local variable.
     */
    private Intent next;

    @Test
    public void launchRequestStartsReceiverAndNowPlayingIsPublished() throws Exception {
        VenueServerStub.start();
        connect("10.241.12.2");
        waitFor("connected", () -> bus.isConnectionActive());

        VenueServerStub.set("501", "2", "1", "{\"appId\":\"com.dassault.falconskyview\",\"activityName\":\"" + RECEIVER
                + "\",\"requestId\":\"r7\",\"mediaType\":\"CAMERA\",\"mediaId\":\"3\",\"params\":{\"position\":\"0\"}}");
        // getNextStartedActivity takes the intent off the shadow's queue. The extras checked next
        // come from the JSON fields requestId, mediaType, mediaId and the nested params entry.
        waitFor("receiver started", () -> (next = shadowOf(VenueAppLibrary.getApp()).getNextStartedActivity()) != null);
        assertEquals(RECEIVER, next.getComponent().getClassName());
        assertEquals("r7", next.getStringExtra("request_id"));
        assertEquals("CAMERA", next.getStringExtra("media_type"));
        assertEquals("3", next.getStringExtra("media_id"));
        assertEquals("0", next.getStringExtra("position"));

        // Concurrent map because updates may arrive on another thread while waitFor reads it on
        // the test thread; each update overwrites the stored value per control id.
        Map<String, String> server = new ConcurrentHashMap<>();
        bus.subscribe("501", "2", new ControlStatusCallback() {
            public void statusUpdate(ControlStatus message) {
                for (AppData data : message.getAppDataArray()) {
                    server.put(data.getControlId(), data.getValue());
                }
            }
            public void error(ControlStatus message) { }
        });
        MediaReceiverManager receiver = bus.getMediaReceiver();
        NowPlayingAppStatus status = new NowPlayingAppStatus("r7", "com.dassault.falconskyview", RECEIVER, MediaReceiverState.READY);
        status.setResult("CAMERA", "3");
        receiver.setNowPlayingAppStatus(status);
        NowPlayingMediaData data = receiver.getNowPlayingData();
        data.setActiveMediaKey(new MediaKey(MediaType.CAMERA, "3"));
        MediaMetadata metadata = new MediaMetadata(MediaType.CAMERA);
        PlaylistMetadata camera = new PlaylistMetadata("3");
        camera.setTitle("Tail camera");
        metadata.setPlaylist(new PlaylistMetadata[] {camera});
        data.setMediaMetadata(metadata);
        data.setMediaPlayerState(MediaPlayerState.PLAYING);
        // Status and data are published together, but the wait needs both control 35 present and
        // control 5 at CAMERA before the other controls are read.
        receiver.publishAll();

        waitFor("now playing on the server", () -> server.containsKey("35") && "CAMERA".equals(server.get("5")));
        assertEquals("playing", server.get("10"));
        // mediaMetadataIndex 0 matches the only entry, mediaId 3, in the one-element playlist set
        // above.
        assertEquals("{\"mediaType\":\"CAMERA\",\"mediaId\":\"3\",\"mediaMetadataIndex\":0}", server.get("11"));
        assertEquals("{\"mediaType\":\"CAMERA\",\"playlist\":[{\"mediaId\":\"3\",\"title\":\"Tail camera\"}]}", server.get("20"));
        assertEquals("{\"requestId\":\"r7\",\"appId\":\"com.dassault.falconskyview\",\"activityName\":\"" + RECEIVER
                + "\",\"state\":\"ready\",\"mediaType\":\"CAMERA\",\"mediaId\":\"3\"}", server.get("2"));

        // a reset's values are what is published next
        data.setPosition(42);
        // reset must replace the position 42 set just before; the wait only succeeds if control 11
        // is emptied and control 31 reads 0 in the next publish.
        data.reset();
        receiver.publishAll();
        waitFor("reset published", () -> "".equals(server.get("11")) && "0".equals(server.get("31")));
    }
}
