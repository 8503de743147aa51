package com.galtebex.venueapplibrary.ptp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galtebex.venueapplibrary.VenueTestBase;
import com.galtebex.venueapplibrary.R;
import com.galtebex.venueserver.VenueServerStub;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/** L17: the ptp screen lists the LAM monitors from the server, sends the message to the pointed LAM and shows its reply. */
public class PeerToPeerTest extends VenueTestBase {
    static {
        // Set in a static block so it is in place before the test runs. With it, a DEU's address
        // lies on 127.0.0., where the test's LAM socket listens.
        System.setProperty("DEU_IP_ADDRESS_PREFIX", "127.0.0.");
    }

    @Test
    public void sendsToTheSelectedLamAndShowsTheReply() throws Exception {
        VenueServerStub.start();
        VenueServerStub.set("544", "1", "2", "HD");
        // "0" on monitor 2 means no LAM, so the list holds only monitor 1.
        VenueServerStub.set("544", "2", "2", "0"); // no LAM on monitor 2
        connect("PED");
        waitFor("connected", () -> bus.isConnectionActive());

        // The test's socket stands as the LAM on port 50550 and is closed after all steps, the
        // no-LAM one included.
        try (DatagramSocket lam = new DatagramSocket(50550, InetAddress.getByName("127.0.0.1"))) {
            // A 10 s timeout makes receive fail instead of blocking the test forever.
            lam.setSoTimeout(10000);
            ClientActivity screen = Robolectric.buildActivity(ClientActivity.class).setup().get();
            Spinner lams = screen.findViewById(R.id.spinner_monitor_list);
            waitFor("LAM list", () -> lams.getAdapter() != null && lams.getAdapter().getCount() == 1);
            assertTrue(lams.getAdapter().getItem(0).toString().endsWith("Monitor.DEU.1"));
            // The listener is called directly so the screen points at the only LAM.
            lams.getOnItemSelectedListener().onItemSelected(lams, new TextView(screen), 0, 0);

            ((EditText) screen.findViewById(R.id.message)).setText("ping");
            screen.sendMessageOnClick(null);
            // 64 bytes is enough for "ping", and getLength trims the buffer.
            DatagramPacket packet = new DatagramPacket(new byte[64], 64);
            lam.receive(packet);
            assertTrue(new String(packet.getData(), 0, packet.getLength()).equals("ping"));
            // Replies to the sender's own address, which is where the screen listens for the
            // answer.
            lam.send(new DatagramPacket("pong".getBytes(), 4, packet.getSocketAddress()));

            TextView console = screen.findViewById(R.id.console);
            waitFor("reply on the console", () -> console.getText().toString().contains("pong"));

            // a server and a client on one instance keep their own sockets: the server answers after the exchange
            int port;
            // An ephemeral port taken and freed at once, so the ptp server can bind it.
            try (DatagramSocket free = new DatagramSocket()) {
                port = free.getLocalPort();
            }
            PeerToPeerCommunication ptp = new PeerToPeerCommunication(screen, console);
            ptp.setServerPort(port);
            ptp.setClientServerCommunication("Server");
            // The server must answer before any client use.
            assertTrue(answers(port));
            ptp.setServerIPAddress("127.0.0.1");
            // Sends to its own server, then switches to Client. The answer must still reach the
            // console.
            ptp.sendMessage("hello"); // to its own server
            ptp.setClientServerCommunication("Client");
            waitFor("the server's answer on the console", () -> console.getText().toString().contains("ACK received"));
            // The server keeps answering after the client exchange, so the two sockets are
            // separate.
            assertTrue(answers(port));

            // no LAM left on the cabin: a message can't be sent, the screen asks for a monitor
            VenueServerStub.set("544", "1", "2", "0");
            ClientActivity noLam = Robolectric.buildActivity(ClientActivity.class).setup().get();
            Spinner none = noLam.findViewById(R.id.spinner_monitor_list);
            waitFor("empty LAM list", () -> none.getAdapter() != null);
            ((EditText) noLam.findViewById(R.id.message)).setText("ping");
            noLam.sendMessageOnClick(null);
            // With nothing selected the screen refuses to send and asks for a monitor.
            assertEquals("Select a monitor", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Whether a ptp server on the port answers a datagram from a new peer (asked up to 10 times, 300 ms each). */
    private static boolean answers(int port) throws Exception {
        // Ten 300 ms tries, so the check gives up after about 3 s.
        try (DatagramSocket peer = new DatagramSocket()) {
            peer.setSoTimeout(300);
            for (int i = 0; i < 10; i++) {
                peer.send(new DatagramPacket("hi".getBytes(), 2, InetAddress.getByName("127.0.0.1"), port));
                try {
                    // Any reply counts, whatever its content.
                    peer.receive(new DatagramPacket(new byte[64], 64));
                    return true;
                } catch (SocketTimeoutException notYet) {
                    // not listening yet
                }
            }
            return false;
        }
    }
}
