/*
 * Stand-in for the cabin's venue server (test classpath only): the server side of the protocol that the
 * library's connection manager speaks, on loopback only.
 * - announces itself by a UDP JSON datagram (data/announcement.json) to 127.0.0.1:50002 every second;
 * - WebSocket (Java-WebSocket) on the announced port and endpoint: answers CONNECT, keeps control values per
 *   devId.devInst and controlId (loaded from data/controls.json), acknowledges SUBSCRIBE and pushes the current
 *   values as GET, answers GET, stores SET, replies to the caller and pushes the change to the key's subscribers;
 * - HTTPS on every port that has a folder in data/www (the service ports + 1), serving that folder's files
 *   (a folder serves its index.html or index.json, or with a query the file named after it), with the key in
 *   data/server.p12.
 * Standalone: main(); in-process: start() / stop(), set() to change a value as the cabin would.
 */
package com.galtebex.venueserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VenueServerStub {

    public static final String HOST = "127.0.0.1";
    public static final int ANNOUNCE_PORT = 50002;
    public static final String PASSWORD = "KEYSTORE_PASSWORD";

    private static final Gson GSON = new Gson();
    private static final Object ANNOUNCE_LOCK = new Object();
    private static File dataDir;
    private static JsonObject announcement;
    /** "devId.devInst" -> (controlId -> value) */
    private static final Map<String, Map<String, String>> controls = new ConcurrentHashMap<>();
    /** connection -> subscribed "devId.devInst" ("devId." for every instance) */
    private static final Map<WebSocket, Set<String>> subscriptions = new ConcurrentHashMap<>();
    private static Socket socket;
    private static final List<HttpsServer> httpsServers = new ArrayList<>();
    private static ScheduledExecutorService announcer;
    private static DatagramSocket udp;

    private VenueServerStub() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Venue server stand-in on " + HOST + ", WebSocket port " + announcement.get("port").getAsString()
                + ", HTTPS ports " + String.join(" ", new File(dataDir, "www").list()) + "; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    /** Loads the data folder (system property VENUE_SERVER_DATA, default stubs/venue-server/data) and starts
     * every part; returns once the WebSocket listens. */
    public static synchronized void start() throws Exception {
        if (socket != null) {
            return;
        }
        dataDir = new File(System.getProperty("VENUE_SERVER_DATA", "stubs/venue-server/data"));
        announcement = JsonParser.parseString(read(new File(dataDir, "announcement.json"))).getAsJsonObject();
        announcement.addProperty("ipAddr", HOST);
        controls.clear();
        for (Map.Entry<String, JsonElement> dev : JsonParser.parseString(read(new File(dataDir, "controls.json")))
                .getAsJsonObject().entrySet()) {
            Map<String, String> values = new ConcurrentHashMap<>();
            for (Map.Entry<String, JsonElement> ctl : dev.getValue().getAsJsonObject().entrySet()) {
                values.put(ctl.getKey(), ctl.getValue().getAsString());
            }
            controls.put(dev.getKey(), values);
        }

        socket = new Socket(Integer.parseInt(announcement.get("port").getAsString()));
        socket.setReuseAddr(true);
        socket.setDaemon(true);
        socket.start();
        if (!socket.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("WebSocket did not start");
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dataDir, "server.p12"))) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLSv1.2");
        ssl.init(kmf.getKeyManagers(), null, null);
        for (File portDir : new File(dataDir, "www").listFiles(File::isDirectory)) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(HOST, Integer.parseInt(portDir.getName())), 16);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> serveFile(portDir, exchange));
            server.setExecutor(Executors.newCachedThreadPool(VenueServerStub::daemon));
            server.start();
            httpsServers.add(server);
        }

        udp = new DatagramSocket();
        announcer = Executors.newSingleThreadScheduledExecutor(VenueServerStub::daemon);
        announcer.scheduleAtFixedRate(VenueServerStub::announce, 0, 1, TimeUnit.SECONDS);
    }

    /** Stops every part and forgets the subscriptions. */
    public static synchronized void stop() throws InterruptedException {
        if (socket == null) {
            return;
        }
        announcer.shutdownNow();
        announcer.awaitTermination(1, TimeUnit.SECONDS);
        udp.close();
        for (HttpsServer server : httpsServers) {
            server.stop(0);
        }
        httpsServers.clear();
        socket.stop(1000);
        socket = null;
        subscriptions.clear();
    }

    /** Changes a control value as the cabin would, and pushes it to the key's subscribers. */
    public static void set(String devId, String devInst, String controlId, String value) {
        store(devId, devInst, controlId, value);
        push(appData(devId, devInst, controlId, value));
    }

    /** The control values that the server holds for a key "devId.devInst", as clients set them. */
    public static Map<String, String> values(String key) {
        return controls.getOrDefault(key, Map.of());
    }

    /** Changes a field of the announcement (e.g. cfgVer) for the following datagrams. */
    public static void announce(String field, String value) {
        synchronized (ANNOUNCE_LOCK) {
            announcement.addProperty(field, value);
        }
    }

    private static void announce() {
        synchronized (ANNOUNCE_LOCK) {
            announcement.addProperty("seq", String.valueOf(Integer.parseInt(announcement.get("seq").getAsString()) + 1));
            announcement.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
            byte[] bytes = announcement.toString().getBytes(StandardCharsets.UTF_8);
            try {
                udp.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(HOST), ANNOUNCE_PORT));
            } catch (Exception e) {
                System.err.println("VenueServerStub: announcement not sent: " + e);
            }
        }
    }

    private static void store(String devId, String devInst, String controlId, String value) {
        controls.computeIfAbsent(devId + "." + devInst, k -> new ConcurrentHashMap<>()).put(controlId, value);
    }

    private static JsonObject appData(String devId, String devInst, String controlId, String value) {
        JsonObject error = new JsonObject();
        error.addProperty("code", 0);
        error.addProperty("desc", "");
        JsonObject data = new JsonObject();
        data.addProperty("devId", devId);
        data.addProperty("devInst", devInst);
        data.addProperty("controlId", controlId);
        data.addProperty("value", value);
        data.add("error", error);
        return data;
    }

    private static String message(long clientId, String clientName, String cmd, List<JsonObject> appData) {
        JsonObject appHdr = new JsonObject();
        appHdr.addProperty("clientId", clientId);
        appHdr.addProperty("clientName", clientName);
        appHdr.addProperty("cmd", cmd);
        JsonArray array = new JsonArray();
        appData.forEach(array::add);
        JsonObject message = new JsonObject();
        message.add("appHdr", appHdr);
        message.add("appData", array);
        return GSON.toJson(message);
    }

    /** The current values of a key, or of every instance of devId when devInst is empty. */
    private static List<JsonObject> values(String devId, String devInst) {
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, String>> dev : controls.entrySet()) {
            String[] key = dev.getKey().split("\\.", 2);
            if (key[0].equals(devId) && (devInst.isEmpty() || key[1].equals(devInst))) {
                dev.getValue().forEach((ctl, value) -> list.add(appData(key[0], key[1], ctl, value)));
            }
        }
        return list;
    }

    /** Sends a value as GET (clientId 0) to the connections subscribed to its devId.devInst or to its devId. */
    private static void push(JsonObject data) {
        String devId = data.get("devId").getAsString();
        String key = devId + "." + data.get("devInst").getAsString();
        for (Map.Entry<WebSocket, Set<String>> subscriber : subscriptions.entrySet()) {
            if ((subscriber.getValue().contains(key) || subscriber.getValue().contains(devId + "."))
                    && subscriber.getKey().isOpen()) {
                subscriber.getKey().send(message(0, "", "GET", List.of(data)));
            }
        }
    }

    private static void serveFile(File root, HttpExchange exchange) {
        try {
            File file = new File(root, exchange.getRequestURI().getPath());
            String query = exchange.getRequestURI().getQuery();
            if (query != null && file.isDirectory()) {
                file = new File(file, query); // what the cabin holds for that query, e.g. ipAddress=10.240.12.2
            } else if (file.isDirectory()) {
                file = new File(file, new File(file, "index.html").exists() ? "index.html" : "index.json");
            }
            if (!file.getCanonicalPath().startsWith(root.getCanonicalPath()) || !file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            String name = file.getName();
            String type = name.endsWith(".html") ? "text/html" : name.endsWith(".xml") ? "application/xml"
                    : name.endsWith(".js") ? "application/javascript" : name.endsWith(".css") ? "text/css"
                    : name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/json";
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            System.err.println("VenueServerStub: " + exchange.getRequestURI() + ": " + e);
        } finally {
            exchange.close();
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, "venue-server-stub");
        thread.setDaemon(true);
        return thread;
    }

    /** The WebSocket side: one client connection per socket, JSON text frames both ways. */
    private static final class Socket extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Socket(int port) {
            super(new InetSocketAddress(HOST, port));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            if (!handshake.getResourceDescriptor().equals("/" + announcement.get("endpoint").getAsString())) {
                conn.close(1008, "unknown endpoint " + handshake.getResourceDescriptor());
                return;
            }
            subscriptions.put(conn, ConcurrentHashMap.newKeySet());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            subscriptions.remove(conn);
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.err.println("VenueServerStub: " + ex);
        }

        @Override
        public void onMessage(WebSocket conn, String text) {
            JsonObject request = JsonParser.parseString(text).getAsJsonObject();
            JsonObject appHdr = request.getAsJsonObject("appHdr");
            long clientId = appHdr.get("clientId").getAsLong();
            String clientName = appHdr.has("clientName") ? appHdr.get("clientName").getAsString() : "";
            String cmd = appHdr.get("cmd").getAsString();
            List<JsonObject> reply = new ArrayList<>();
            List<String[]> subscribed = new ArrayList<>();
            for (JsonElement element : request.getAsJsonArray("appData")) {
                JsonObject data = element.getAsJsonObject();
                String devId = data.get("devId").getAsString();
                String devInst = data.get("devInst").getAsString();
                String controlId = data.get("controlId").getAsString();
                String value = data.get("value").getAsString();
                switch (cmd) {
                    case "CONNECT":
                    case "UNSUBSCRIBE":
                    case "SUBSCRIBE":
                        if (cmd.equals("SUBSCRIBE")) {
                            subscriptions.get(conn).add(devId + "." + devInst);
                            subscribed.add(new String[]{devId, devInst});
                        } else if (cmd.equals("UNSUBSCRIBE")) {
                            subscriptions.get(conn).remove(devId + "." + devInst);
                        }
                        reply.add(appData(devId, devInst, controlId, value));
                        break;
                    case "GET":
                        if (controlId.isEmpty()) {
                            reply.addAll(values(devId, devInst));
                        } else {
                            Map<String, String> values = controls.getOrDefault(devId + "." + devInst, Map.of());
                            reply.add(appData(devId, devInst, controlId, values.getOrDefault(controlId, "")));
                        }
                        break;
                    case "SET":
                        store(devId, devInst, controlId, value);
                        reply.add(appData(devId, devInst, controlId, value));
                        break;
                    default:
                        break;
                }
            }
            if (!reply.isEmpty()) {
                conn.send(message(clientId, clientName, cmd, reply));
            }
            if (cmd.equals("SET")) {
                reply.forEach(VenueServerStub::push);
            }
            for (String[] key : subscribed) {
                Map<String, List<JsonObject>> byKey = new LinkedHashMap<>();
                for (JsonObject data : values(key[0], key[1])) {
                    byKey.computeIfAbsent(data.get("devInst").getAsString(), k -> new ArrayList<>()).add(data);
                }
                byKey.values().forEach(list -> conn.send(message(0, "", "GET", list)));
            }
        }
    }
}
