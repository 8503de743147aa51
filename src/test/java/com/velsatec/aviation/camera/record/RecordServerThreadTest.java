package com.velsatec.aviation.camera.record;

import static org.junit.Assert.assertEquals;

import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A11: the record server reads the camera's TCP responses (two bytes each) on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordServerThreadTest {

    @Test
    public void readsRecordResponsesFromTheCamera() throws Exception {
        int port;
        try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
        List<RecordResponse> received = new CopyOnWriteArrayList<>();
        RecordServerThread server = new RecordServerThread(port, r -> { received.add(r); return Unit.INSTANCE; });
        server.execute();
        long end = System.currentTimeMillis() + 10_000;
        // the server keeps a client only when its whole answer is already there on accept: retry until it is
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            try (Socket camera = new Socket("127.0.0.1", port)) {
                OutputStream out = camera.getOutputStream();
                out.write(new byte[] {0x6D, '3', 0x4E, '2'});
                out.flush();
            } catch (java.io.IOException notYetListening) {
                // the server thread has not bound its port yet
            }
            Thread.sleep(200);
        }
        server.stop();
        assertEquals(2, received.size());
        assertEquals(RecordResponse.Command.RECORD, received.get(0).getCommand());
        assertEquals(RecordResponse.Status.COMPLETE, received.get(0).getStatus());
        assertEquals(3, received.get(0).getCameraId());
        assertEquals(RecordResponse.Command.STOP, received.get(1).getCommand());
        assertEquals(RecordResponse.Status.INCOMPLETE, received.get(1).getStatus());
        assertEquals(2, received.get(1).getCameraId());
    }
}
