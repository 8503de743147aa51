package com.galtebex.venueapplibrary;

import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Bus rule: on a display, a control request on its now playing device (501 control 3) reaches the message listeners. */
public class DisplayRequestTest extends VenueTestBase {

    @Test
    public void controlRequestReachesMessageListeners() throws Exception {
        VenueServerStub.start();
        List<String> messages = new CopyOnWriteArrayList<>();
        // The 3rd octet 12 makes this a display.
        connect("10.241.12.2");
        bus.addMessageListener((msgId, value) -> messages.add(msgId + " " + value));
        waitFor("connected", () -> bus.isConnectionActive());

        // The request's control and param arrive as msgId and value: "jump CAM2".
        VenueServerStub.set("501", "2", "3", "{\"control\":\"jump\",\"param\":\"CAM2\"}");
        waitFor("control request", () -> messages.contains("jump CAM2"));
    }
}
