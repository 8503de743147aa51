/*
 * Exercises the connection manager's subscribe, set and get calls against VenueServerStub. Each
 * recorder callback writes lines of the form "name CMD key:control=value" into received, and
 * waitFor polls that list for the expected replies. The second half registers Client instances
 * with chosen and generated ids. It then posts a CommandEvent to show that only registered clients
 * receive it.
 */
package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.core.eventbus.CommandEvent;
import com.galtebex.venueapplibrary.core.eventbus.EventBus;
import com.galtebex.venueserver.VenueServerStub;
import com.squareup.otto.Subscribe;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** L2: subscribe, get and set through the message bus; clients get distinct ids and leave the event bus when they
 * unregister. */
public class ControlStatusTest extends VenueTestBase {

    /**
     * Shared by all recorders, so one waitFor can require replies that reach different callbacks.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();

    private ControlStatusCallback recorder(String name) {
        return new ControlStatusCallback() {
            public void statusUpdate(ControlStatus message) {
                // One line per AppData entry; for example, control 4 of 507.1 with value false
                // gives "sub GET 507.1:4=false".
                for (AppData data : message.getAppDataArray()) {
                    received.add(name + " " + message.getAppHdr().getCmd() + " " + data.getKey() + ":"
                            + data.getControlId() + "=" + data.getValue());
                }
            }
            public void error(ControlStatus message) {
                received.add(name + " error");
            }
        };
    }

    @Test
    public void subscribeGetSetRoundTrip() throws Exception {
        VenueServerStub.start();
        connect("PED");
        waitFor("connected", () -> bus.isConnectionActive());

        bus.subscribe("507", "1", recorder("sub"));
        // The subscription's first reply carries the current value, false.
        waitFor("subscribed values", () -> received.contains("sub GET 507.1:4=false"));

        bus.setDevStatus("507", "1", "4", "true", recorder("set"));
        // One set must both answer the setter and push the new value to the earlier subscriber, so
        // both lines are required.
        waitFor("set reply and push", () -> received.contains("set SET 507.1:4=true")
                && received.contains("sub GET 507.1:4=true"));

        bus.getDevStatus("507", "1", "4", recorder("get"));
        waitFor("get reply", () -> received.contains("get GET 507.1:4=true"));

        // an id outside the venue clients' range, taken twice, and a generated one after it
        long id = client(0).getClientId() + 1;
        Client first = client(id), second = client(id), generated = client(0);
        assertEquals(id, first.getClientId());
        // The second request for an id that is already taken gets a different id.
        assertNotEquals(id, second.getClientId());
        assertNotEquals(id, generated.getClientId());
        assertNotEquals(second.getClientId(), generated.getClientId());

        first.unregisterAsCmClient();
        // The assertions right after the post expect delivery to happen during the post call
        // itself.
        EventBus.post(new CommandEvent(CommandEvent.Command.HANDLE_CONNECTION_LOST));
        // The unregistered client gets nothing, while the still-registered second client gets
        // exactly one command.
        assertEquals(0, first.commands.size());
        assertEquals(1, second.commands.size());
    }

    /**
     * Builds and registers a client; as the assertions on generated show, passing 0 makes the
     * manager generate the id.
     */
    private static Client client(long id) {
        Client client = new Client(id);
        client.registerAsCmClient();
        return client;
    }

    /** A client of the connection manager that records the event bus's commands. */
    public static class Client extends AbstractCmClient {
        /**
         * Holds every CommandEvent delivered to this client while it is registered.
         */
        final List<CommandEvent> commands = new CopyOnWriteArrayList<>();

        Client(long id) {
            super(id, "Client " + id);
        }

        @Subscribe
        public void onCommand(CommandEvent event) {
            commands.add(event);
        }

        public void onConnectionStatusChange(boolean isSetupComplete) {}
        public void onConnectionFailed() {}
        public void onConnectionClientInfoChange(ClientInfo clientInfo) {}
    }
}
