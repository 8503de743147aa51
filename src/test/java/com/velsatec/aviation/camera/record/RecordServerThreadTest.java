package com.velsatec.aviation.camera.record;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velsatec.aviation.camera.VideoViewerFragment.VIDEO;
import com.velsatec.aviation.camera.utils.CameraTCPClient;
import com.velsatec.aviation.camera.utils.CameraTCPServer;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import kotlin.Unit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A11: record requests go to the camera, and the record server reads the camera's TCP responses (two bytes each) on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecordServerThreadTest {

    @Test
    public void readsRecordResponsesFromTheCamera() throws Exception {
        // Two responses of two bytes each. As asserted, 0x6D with '3' reads as RECORD, COMPLETE,
        // camera 3, and 0x4E with '2' as STOP, INCOMPLETE, camera 2.
        List<RecordResponse> received = answer(new byte[] {0x6D, '3', 0x4E, '2'});
        assertEquals(2, received.size());
        assertEquals(RecordResponse.Command.RECORD, received.get(0).getCommand());
        assertEquals(RecordResponse.Status.COMPLETE, received.get(0).getStatus());
        assertEquals(3, received.get(0).getCameraId());
        assertEquals(RecordResponse.Command.STOP, received.get(1).getCommand());
        assertEquals(RecordResponse.Status.INCOMPLETE, received.get(1).getStatus());
        assertEquals(2, received.get(1).getCameraId());
    }

    /** A data byte 0xFF is no end of stream: the response after it is read too. */
    @Test
    public void readsTheResponsesAfterAByte0xFF() throws Exception {
        // As a signed byte, 0xFF is -1, the value InputStream.read uses for end of stream. The
        // reader must not stop there, so 0x6E with '3' is read as STOP for camera 3.
        List<RecordResponse> received = answer(new byte[] {0x6D, (byte) 0xFF, 0x6E, '3'});
        assertEquals(2, received.size());
        assertEquals(RecordResponse.Command.STOP, received.get(1).getCommand());
        assertEquals(3, received.get(1).getCameraId());
    }

    /** The camera answers on the record server's port; the responses that the server reads. */
    private static List<RecordResponse> answer(byte[] answer) throws Exception {
        int port = freePort();
        List<RecordResponse> received = new CopyOnWriteArrayList<>();
        // The callback collects each response the server reads.
        RecordServerThread server = new RecordServerThread(port, r -> { received.add(r); return Unit.INSTANCE; });
        server.execute();
        // Retries stop after 10 s. An empty result then fails the size assertion.
        long end = System.currentTimeMillis() + 10_000;
        // the server keeps a client only when its whole answer is already there on accept: retry until it is
        while (received.isEmpty() && System.currentTimeMillis() < end) {
            // Each try opens a new connection and writes the whole answer before closing it.
            try (Socket camera = new Socket("127.0.0.1", port)) {
                OutputStream out = camera.getOutputStream();
                out.write(answer);
                out.flush();
            } catch (java.io.IOException notYetListening) {
                // the server thread has not bound its port yet
            }
            Thread.sleep(200);
        }
        // Stopped even when nothing arrived, so the server thread does not outlive the test.
        server.stop();
        return received;
    }

    /** Started without an expected length, the server keeps the camera that answers as soon as it connects. */
    @Test
    public void serverWithoutALengthKeepsACameraThatAnswersOnConnect() throws Exception {
        int port = freePort();
        CameraTCPServer server = new CameraTCPServer(port, () -> Unit.INSTANCE);
        // start blocks on accept, so it runs on its own thread. null means no expected length.
        Thread accepting = new Thread(() -> server.start(null));
        accepting.start();
        // Up to 50 tries, 100 ms apart. Trying stops as soon as the accepting thread has ended.
        for (int attempt = 0; attempt < 50 && accepting.isAlive(); attempt++) {
            try (Socket camera = new Socket("127.0.0.1", port)) {
                camera.getOutputStream().write(new byte[] {0x6D, '3'});
                break;
            } catch (java.io.IOException notYetListening) {
                Thread.sleep(100);
            }
        }
        // The wait is bounded to 10 s, so a missed connection cannot hang the test.
        accepting.join(10_000);
        List<RecordResponse> received = new ArrayList<>();
        // Read on the test thread from the connection that start kept.
        server.readCameraRecordResponse(r -> { received.add(r); return Unit.INSTANCE; });
        server.stop();
        assertEquals(1, received.size());
        assertEquals(3, received.get(0).getCameraId());
    }

    /** After stop (the record client's send-then-close), reconnect opens a new connection to the camera. */
    @Test
    public void clientReconnectsAfterStop() throws Exception {
        // Port 0 lets the system choose a free port; the 10 s timeout bounds every accept below.
        try (ServerSocket camera = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            camera.setSoTimeout(10_000);
            CameraTCPClient client = new CameraTCPClient("127.0.0.1", camera.getLocalPort());
            // Stopped first, so reconnect has to open a new connection.
            client.stop();
            assertTrue(client.reconnect());
            client.sendCameraRecordRequest(new RecordRequest(RecordRequest.Command.RECORD_START, 3));
            camera.accept().close(); // the first connection, closed by stop
            // A request is four bytes: command, camera digit, then CR LF.
            assertArrayEquals(new byte[] {0x4D, '3', 0x0D, 0x0A}, readRequest(camera));
            client.stop();
        }
    }

    /** The job: start then stop a recording of camera 3 shown in video A, the camera answering on the client port. */
    @Test
    public void recordHandlerStartsAndStopsARecordingWithTheCamera() throws Exception {
        int clientPort = freePort();
        // Events come from the handler's threads; polling with a timeout keeps each wait bounded.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        TCPRecordListener listener = new TCPRecordListener() {
            @Override public void onTCPRecordStarted(VIDEO video) { events.add("started " + video); }
            @Override public void onTCPRecordStopped(VIDEO video) { events.add("stopped " + video); }
            @Override public void onTCPRecordClientConnected() { events.add("connected"); }
            @Override public void onTCPRecordClientError() { events.add("error"); }
            @Override public void onTCPRecordResponseIncomplete(VIDEO video) { events.add("incomplete " + video); }
        };
        // Declared outside the try, so the finally block can close it.
        Socket answers = null;
        try (ServerSocket camera = new ServerSocket(0, 5, java.net.InetAddress.getLoopbackAddress())) {
            camera.setSoTimeout(10_000);
            TCPRecordHandler.INSTANCE.startClientAndServer(new WeakReference<>(listener), "127.0.0.1", camera.getLocalPort(), clientPort);
            // The client's connection is the first event, before any request.
            assertEquals("connected", events.poll(10, TimeUnit.SECONDS));

            TCPRecordHandler.INSTANCE.requestStartRecording(3, VIDEO.VIDEO_A);
            assertArrayEquals(new byte[] {0x4D, '3', 0x0D, 0x0A}, readRequest(camera));
            // the server keeps the camera's connection only when its first answer is all there on accept: retry until it is
            String event = null;
            for (int attempt = 0; attempt < 50 && event == null; attempt++) {
                // The previous attempt's socket is closed, so only the latest connection stays
                // open.
                if (answers != null) answers.close();
                try {
                    answers = new Socket("127.0.0.1", clientPort);
                    answers.getOutputStream().write(new byte[] {0x6D, '3', 0x0D, 0x0A});
                } catch (java.io.IOException notYetListening) {
                    // the server thread has not bound its port yet
                }
                // This 200 ms poll is also the pause between tries; 50 tries come to about 10 s.
                event = events.poll(200, TimeUnit.MILLISECONDS);
            }
            assertEquals("started VIDEO_A", event);

            TCPRecordHandler.INSTANCE.requestStopRecording(3, VIDEO.VIDEO_A);
            assertArrayEquals(new byte[] {0x4E, '3', 0x0D, 0x0A}, readRequest(camera));
            // The stop answer goes on the connection the server kept, as two bytes without CR LF.
            answers.getOutputStream().write(new byte[] {0x6E, '3'});
            assertEquals("stopped VIDEO_A", events.poll(10, TimeUnit.SECONDS));
        } finally {
            if (answers != null) answers.close();
            TCPRecordHandler.INSTANCE.stopClientAndServer();
        }
        // No further event, such as error or incomplete, was reported.
        assertTrue(events.isEmpty());
    }

    private static int freePort() throws Exception {
        // The port comes from the system and is released when the probe closes, for the caller to
        // bind.
        try (ServerSocket probe = new ServerSocket(0)) { return probe.getLocalPort(); }
    }

    /**
     * readFully blocks until all four bytes have come; the 10 s timeout bounds that wait.
     */
    private static byte[] readRequest(ServerSocket camera) throws Exception {
        try (Socket client = camera.accept()) {
            client.setSoTimeout(10_000);
            byte[] request = new byte[4];
            new DataInputStream(client.getInputStream()).readFully(request);
            return request;
        }
    }
}
