/*
 * Checks the connection lifecycle against VenueServerStub. A listener records the connected,
 * failed and disconnected events and the server it was given. Stopping the stub has to produce a
 * disconnect. A stop-and-start loop then shows that reconnection still works after several losses.
 */
package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.venueapplibrary.common.ConnectionChangeListener;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** L1: the announcement leads to a connection and the listeners are told; losing the server disconnects, and a PED
 * reconnects whenever the server comes back. */
public class ConnectionTest extends VenueTestBase {

    @Test
    public void announcementConnectsAndServerLossDisconnects() throws Exception {
        VenueServerStub.start();
        // waitFor reads these lists while the listener adds to them, so they are lists that allow
        // concurrent writes.
        List<String> events = new CopyOnWriteArrayList<>();
        List<ServerInfo> servers = new CopyOnWriteArrayList<>();
        connect("PED");
        // The listener is registered after connect, so it sees the connected event only because
        // that event comes later, while waitFor runs the looper.
        bus.addConnectionChangeListener(new ConnectionChangeListener() {
            public void onConnected(ServerInfo serverInfo) { servers.add(serverInfo); events.add("connected"); }
            public void onConnectFailed(int cause) { events.add("failed"); }
            public void onDisconnect(int cause) { events.add("disconnected"); }
        });

        waitFor("connected", () -> events.contains("connected"));
        // The first server reported must be the stub on loopback, with user experience port 50003.
        assertEquals("127.0.0.1", servers.get(0).ipAddr);
        assertEquals(50003, servers.get(0).uxPort);
        assertTrue(bus.isConnectionActive());
        assertTrue(venue.isLoaded(VenueModule.FOUND_SERVER) && venue.isLoaded(VenueModule.CONNECTED)
                && venue.isLoaded(VenueModule.VENUE_MESSAGE_BUS));
        // The now-playing URL is built from the connected server's IP, with https and port 50303.
        assertEquals("https://127.0.0.1:50303", bus.getServerUrl(ServerInfo.ServerPort.NOWPLAYING.getValue()));

        VenueServerStub.stop();
        waitFor("disconnected", () -> events.contains("disconnected"));
        assertTrue(!bus.isConnectionActive());

        // a PED whose server comes back reconnects each time, not only for its first three losses
        for (int loss = 2; loss <= 4; loss++) {
            VenueServerStub.start();
            waitFor("reconnected", () -> bus.isConnectionActive());
            VenueServerStub.stop();
            waitFor("disconnected " + loss, () -> !bus.isConnectionActive());
        }
        VenueServerStub.start();
        waitFor("reconnected after the 4th loss", () -> bus.isConnectionActive());
    }
}
