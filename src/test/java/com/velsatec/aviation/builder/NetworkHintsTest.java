package com.velsatec.aviation.builder;

import static com.galtebex.venueapplibrary.VenueTestBase.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dassault.falconskyview.R;
import com.galtebex.venueapplibrary.common.clientinfo.VenueDeviceType;
import com.velsatec.aviation.AppTestBase;

import org.junit.BeforeClass;
import org.junit.Test;

/** A2: the splash shows which hosts it cannot reach, disconnects when the network goes and reconnects when it comes back. */
public class NetworkHintsTest extends AppTestBase {

    /**
     * JUnit runs this after AppTestBase.loopbackHosts, so this value replaces the loopback one.
     */
    @BeforeClass
    public static void unreachableCabinLan() {
        System.setProperty("PING_PC_RACK_IP", "fe80::1%nonexistent0"); // a host that cannot be reached, without any traffic
    }

    @Test
    public void reachabilityTextsAndReconnect() throws Exception {
        // a SIB display: the splash stays, with its warning
        SplashScreenActivity splash = startSplash("10.241.13.5", new Intent());
        TextView server = splash.findViewById(R.id.connection_server_text);
        String connected = splash.getString(R.string.connected_to, "127.0.0.1");
        // contentEquals is used because getText returns a CharSequence, not necessarily a String.
        waitFor("connected", () -> connected.contentEquals(server.getText()));
        // Loopback stands for the internet and is reachable, so its hint is hidden; the cabin LAN
        // host is not, so its hint shows.
        waitFor("reachability", () -> splash.findViewById(R.id.connection_internet_text).getVisibility() == View.GONE
                && splash.findViewById(R.id.connection_vlan_text).getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.framework_initialized, VenueDeviceType.SIB_TP) + "\n"
                        + splash.getString(R.string.device_type_not_recognized),
                ((TextView) splash.findViewById(R.id.connection_state_server_text)).getText().toString());

        // onLost reaches every registered callback; the server text then reads not-connected until
        // onAvailable brings the connection back.
        network(false);
        waitFor("disconnected", () -> splash.getString(R.string.server_not_connected).contentEquals(server.getText()));
        network(true);
        waitFor("reconnected", () -> connected.contentEquals(server.getText()));
    }
}
