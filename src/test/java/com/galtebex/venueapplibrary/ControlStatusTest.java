package com.galtebex.venueapplibrary;

import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueserver.VenueServerStub;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** L2: subscribe, get and set through the message bus. */
public class ControlStatusTest extends VenueTestBase {

    private final List<String> received = new CopyOnWriteArrayList<>();

    private ControlStatusCallback recorder(String name) {
        return new ControlStatusCallback() {
            public void statusUpdate(ControlStatus message) {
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
        waitFor("subscribed values", () -> received.contains("sub GET 507.1:4=false"));

        bus.setDevStatus("507", "1", "4", "true", recorder("set"));
        waitFor("set reply and push", () -> received.contains("set SET 507.1:4=true")
                && received.contains("sub GET 507.1:4=true"));

        bus.getDevStatus("507", "1", "4", recorder("get"));
        waitFor("get reply", () -> received.contains("get GET 507.1:4=true"));
    }
}
