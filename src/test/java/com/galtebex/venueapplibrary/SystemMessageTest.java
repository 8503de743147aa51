/*
 * Sets values through VenueServerStub for 550.1 control 15 and 534.1 control 1. It checks that the
 * bus's system event listener receives them as camera_inhibit=true and ent_override=true, and that
 * SystemEvents then reports the entertainment pause.
 */
package com.galtebex.venueapplibrary;

import static org.junit.Assert.assertEquals;

import com.galtebex.venueapplibrary.common.SystemEventListener;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.system.SystemEvents;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** L2 rule: the cabin's system (550) and announcement (534) values reach the bus's system event listeners. */
public class SystemMessageTest extends VenueTestBase {

    @Test
    public void systemValuesReachSystemEventListeners() throws Exception {
        VenueServerStub.start();
        List<String> messages = new CopyOnWriteArrayList<>();
        connect("PED");
        bus.addSystemEventListener(new SystemEventListener() {
            public void onSettingsChanged(String name, String value, ClientInfo clientInfo) { }
            public void onSystemMessage(String msgId, String value) { messages.add(msgId + "=" + value); }
        });
        waitFor("connected", () -> bus.isConnectionActive());

        // For example, 550.1 control 15 set to true should arrive as the message camera_inhibit
        // with value true.
        VenueServerStub.set("550", "1", "15", "true");
        VenueServerStub.set("534", "1", "1", "true");
        waitFor("system messages", () -> messages.contains("camera_inhibit=true") && messages.contains("ent_override=true"));
        // The pause is reported as the string "true", so it is compared with a string.
        assertEquals("true", SystemEvents.getInstance().isEntertainmentPause());
    }
}
