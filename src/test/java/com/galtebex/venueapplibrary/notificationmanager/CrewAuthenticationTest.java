/*
 * On the galley display address, a control request from client PED.7 is put on 532/10/1. The test
 * waits for the grant view to appear in the activity and clicks it. It then reads 532/10/3 once
 * and polls until the stored answer names both that client and GRANTED.
 */
package com.galtebex.venueapplibrary.notificationmanager;

import com.galtebex.venueapplibrary.R;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

/** L7 on the galley display: a PED's control request shows the crew overlay; Grant answers the server. */
public class CrewAuthenticationTest extends VenueTestBase {

    @Test
    public void grantAnswersTheRequest() throws Exception {
        VenueServerStub.start();
        connect("10.241.12.10");
        // The request's clientId is the value the answer must carry back.
        VenueServerStub.set("532", "10", "1", "{\"show\":true,\"clientId\":\"PED.7\",\"clientName\":\"Seat 7\"}");
        // The crew overlay counts as shown once a view with the grant id exists in the activity.
        waitFor("crew overlay", () -> activity.findViewById(R.id.grant) != null);

        activity.findViewById(R.id.grant).performClick();
        AtomicReference<String> answer = new AtomicReference<>("");
        // The read is asynchronous. The callback stores the first AppData value, and because the
        // reference starts as "", both contains checks fail until the answer arrives.
        bus.getDevStatus("532", "10", "3", new ControlStatusCallback() {
            public void statusUpdate(ControlStatus status) { answer.set(status.getAppDataArray().get(0).getValue()); }
            public void error(ControlStatus status) { }
        });
        waitFor("granted on the server", () -> answer.get().contains("\"clientId\":\"PED.7\"")
                && answer.get().contains("\"result\":\"GRANTED\""));
    }
}
