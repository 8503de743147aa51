/*
 * MediaManager is driven with an anonymous player and view, and the test checks what reaches the
 * server and what reaches the view. One callback records every AppData pushed for 535/2 and 536/2
 * into a map, so each wait can poll the server's latest value per control. The player's
 * SessionInfo is one shared object that the test changes between phases: its requestContext moves
 * from "535.2" to "536.2" before the welcome state is reported. The view records its calls in
 * order, so the pause and stop phase can assert the exact sequence.
 */
package com.galtebex.venueapplibrary.avplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayer;
import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayerView;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.welcome.WelcomeMediaManager;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** L15: the player that the player program hands in reports its briefing and welcome states to the server through
 *  MediaManager, and MediaManager's pause / stop reach the player's view. */
public class MediaPlayerControlTest extends VenueTestBase {

    /**
     * Holds the view's method names in call order. It is a thread-safe list, so the test thread
     * can read it whatever thread the view calls arrive on.
     */
    private final List<String> viewCalls = new CopyOnWriteArrayList<>();

    @Test
    public void playerStatesReachTheServerAndStopExitsTheView() throws Exception {
        VenueServerStub.start();
        connect("10.241.12.2");
        waitFor("connected", () -> bus.isConnectionActive());
        // Keyed as key + ":" + controlId. For example, an AppData with key "535.2" and control id
        // "3" is stored under "535.2:3", and a later push for that control overwrites it, so waits
        // always see the newest value.
        Map<String, String> server = new ConcurrentHashMap<>();
        ControlStatusCallback recorder = new ControlStatusCallback() {
            public void statusUpdate(ControlStatus message) {
                for (AppData data : message.getAppDataArray()) {
                    server.put(data.getKey() + ":" + data.getControlId(), data.getValue());
                }
            }
            public void error(ControlStatus message) { }
        };
        // The same recorder is subscribed to both contexts, so briefing and welcome updates share
        // one map.
        bus.subscribe("535", "2", recorder);
        bus.subscribe("536", "2", recorder);

        MediaManager media = venue.getDisplayController().getMediaManager();
        IMediaPlayer.SessionInfo session = new IMediaPlayer.SessionInfo();
        // This matches the context passed with the playing state below. The welcome phase
        // reassigns it on the same object, which getSessionInfo keeps returning.
        session.requestContext = "535.2";
        media.setPlayer(new IMediaPlayer() {
            public SessionInfo getSessionInfo() { return session; }
            public void saveSession() { }
            public void restoreSession() { }
            public boolean hasSavedSession() { return false; }
            public void clearSavedSession() { }
            public void releasePlayer() { }
            public void setPlayWhenReady(boolean play) { }
            public void clearResumePosition() { }
        });
        media.setView(new IMediaPlayerView() {
            public void play() { viewCalls.add("play"); }
            public void pause() { viewCalls.add("pause"); }
            public void stop() { viewCalls.add("stop"); }
            public void exit() { viewCalls.add("exit"); }
            public String getPlayerId() { return "MediaPlayerActivity"; }
        });

        // Reporting STATE_PLAYING for "535.2" should set control 3 of that context to "true" and
        // put a JSON value with "playMode":"playing" in control 2.
        media.onPlaybackStateChanged("MediaPlayerActivity", IMediaPlayer.PlayerState.STATE_PLAYING, "535.2");
        waitFor("briefing in progress", () -> "true".equals(server.get("535.2:3")));
        assertTrue(server.get("535.2:2").contains("\"playMode\":\"playing\""));

        media.pause("535.2");
        media.stop("535.2");
        // Stop reaches the view as exit, not stop, so the recorded sequence is exactly pause then
        // exit.
        assertEquals("[pause, exit]", viewCalls.toString());
        // After stop, the same control 3 flag returns to "false".
        waitFor("briefing stopped", () -> "false".equals(server.get("535.2:3")));

        session.requestContext = "536.2";
        media.onPlaybackStateChanged("MediaPlayerActivity", IMediaPlayer.PlayerState.STATE_PAUSED, "536.2");
        // A paused state under "536.2" shows up as "paused" in control 8. The same word is then
        // read from the WelcomeMediaManager singleton.
        waitFor("welcome state", () -> "paused".equals(server.get("536.2:8")));
        assertEquals("paused", WelcomeMediaManager.getInstance().getWelcomeStatus());
    }
}
