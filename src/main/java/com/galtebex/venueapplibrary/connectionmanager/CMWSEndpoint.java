package com.galtebex.venueapplibrary.connectionmanager;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.VenueModule;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.SysControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.message.SysHdr;
import com.galtebex.venueapplibrary.core.util.DeviceInfo;
import com.galtebex.venueapplibrary.core.util.JsonTool;
import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;
import com.galtebex.venueapplibrary.restapi.CustomTrustManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import timber.log.Timber;

/**
 * CMWSEndpoint - Connection Manager Web Socket Endpoint class
 *
 */
public class CMWSEndpoint {

    public enum ConnectionStatus {
        FINDING_SERVER,
        FOUND_SERVER,
        CONNECTING,
        CONNECTED,
        DISCONNECTED,
        RECONNECT
    }

    private UDPConnAnnouncement mUDPConnAnnouncement;
    private WS_InitCallback mWSCallback;
    private boolean wShutDown = false;
    private static final int UDP_BROADCAST_PORT = 50002;
    private static final int BUFFER_LENGTH = 15 * 1000;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 12000;
    private static final int CONNECT_TO_SERVER_TIMEOUT = 2000;
    private DatagramSocket mDatagramSocket;
    private WebSocket mWebSocket = null;
    private String mWebSocketUrl;
    private String mMobileID = "";
    private String mobileName;
    private int seq = 1;
    private String srcIP;
    private static final String NON_SECURE_SERVER = "ws://";
    private static final String SECURE_SERVER = "wss://";
    private static final String UX_SERVER_PORT = "50003";
    private ServerInfo mServerInfo;
    private Handler mConnectionHandler;
    private boolean mIsWebSocketSecured = false;
    private boolean mIsConnected = false;
    private boolean needsToFindServer = true;
    private boolean isLru = false;

    /*
        How many times to retry on a connection failure
     */
    private static final int TRY_COUNT_MAX = 3;
    private int retryCount = 0;

    /*
        Used to determine client connection status
     */
    private ConnectionStatus mConnectionStatus = ConnectionStatus.DISCONNECTED;

    /**
     * Client used to open the Web Socket connection
     */
    private OkHttpClient mOkHttpClient = null;

    /**
     * Handles UDP broadcast looking for servers
     */
    private Runnable findServers = new Runnable() {
        @Override
        public void run() {
            // The count goes up before any check, so the first run sees 1. Runs 1 to 3 listen for
            // an announcement. Run 4 shows the connection-loss notification instead and posts
            // nothing more. Each run blocks this handler thread for up to CONNECT_TIMEOUT_MS (10
            // s) when nothing arrives, so giving up takes about 30 s of silence.
            retryCount++;
            if (!VenueContext.getInstance().hasConnection()) {
                // Without a network the count is reset and nothing is reposted, so discovery stays
                // stopped until initialize posts findServers again.
                retryCount = 0;
                Timber.d("findServers task: no connection");
            } else if (retryCount > TRY_COUNT_MAX) {
                Timber.d("findServers task: max retries");
                AppNotificationManager.getInstance().showConnectionLossNotification();
            } else {
                setConnectionStatus(ConnectionStatus.FINDING_SERVER);
                if (listenForAnnouncementMessage()) {
                    // Server found
                    setConnectionStatus(ConnectionStatus.FOUND_SERVER);
                    VenueContext.getInstance().didLoad(VenueModule.FOUND_SERVER);

                    // connectToServer is posted to the same single-threaded handler, so it runs
                    // only after this run returns and the removeCallbacks below has cleared any
                    // queued discovery.
                    mConnectionHandler.post(connectToServer);

                    //I found what I was looking for, time to quit looking
                    mConnectionHandler.removeCallbacks(findServers);

                } else {
                    Timber.d("Failed to find server, retrying...");
                    // In this branch the count is already at most TRY_COUNT_MAX, so a failed run
                    // always reposts. After the third failure the next run takes the notification
                    // branch above.
                    if (retryCount <= TRY_COUNT_MAX){
                        mConnectionHandler.post(findServers);
                    }
                }
            }
        }
    };
    /*
        If listenForAnnouncementMessage finds sig data, set up web socket and connect
     */
    private Runnable connectToServer = new Runnable() {
        @Override
        public void run() {
            createWebSocket();
        }
    };

    /**
     * Listener for the Web Socket connection events
     */
    private WebSocketListener mWebSocketListener = new WebSocketListener() {

        /**
         * Called when the Web Socket Connection is established.
         *
         * @param webSocket Globally unique object on a client device
         * @param response HttpResponese message from the server
         */
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            Timber.i("Connected to Server");
            super.onOpen(webSocket, response);
            //useful for writing messages to the Web Socket server;
            mWebSocket = webSocket;
            //reset retry ct
            retryCount = 0;
            setConnectionStatus(ConnectionStatus.CONNECTED);
            //we are connected disable inital runnables
            mConnectionHandler.removeCallbacks(findServers);
            // Clears any queued discovery or delayed LRU connect so it does not run once the link
            // is up.
            mConnectionHandler.removeCallbacks(connectToServer);
            //notify the callback that the connection is up
            mWSCallback.connect();
        }

        /**
         * Passes text messages from the CMWS to the callback
         *
         * @param webSocket Globally unique object on a client device
         * @param text      Message from Web Socket Server
         */
        @Override
        public void onMessage(WebSocket webSocket, String text) {
            super.onMessage(webSocket, text);
            mWSCallback.onReceived(text);
        }

        /**
         * Binary messages from the CMWS are ignored
         *
         * @param webSocket Globally unique object on a client device
         * @param bytes     Bytes Object that holds the byte messages from the CMWS
         */
        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            super.onMessage(webSocket, bytes);
        }

        /**
         * Called when the Web Socket Server that the mobile is connected to sends the mobile a
         * goind away message
         *
         * @param webSocket Globally unique object on a client device
         * @param code      Code of reason of why websocket closed
         * @param reason    Description message why Web Socket closed
         */
        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            super.onClosing(webSocket, code, reason);
            Timber.d("onClosing: %s", reason);
        }

        /**
         * Called when the Web Socket connection has been closed
         *
         * @param webSocket Globally unique object on a client device
         * @param code      Code of reason of why websocket closed
         * @param reason    Description message why Web Socket closed
         */
        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            super.onClosed(webSocket, code, reason);
            Timber.d("onClosed: %s", reason);
        }

        /**
         * Called by OkHttp whenever a Web Socket connection error happens
         *
         * @param webSocket Globally unique object on a client device
         * @param throwable Exception of the failure
         * @param response Message from the CMWS
         */
        @Override
        public void onFailure(WebSocket webSocket, Throwable throwable, Response response) {
            super.onFailure(webSocket, throwable, response);
            String message;

            if (response != null) {
                // Remote error message, e.g. HTTP 500
                message = response.message();
            } else {
                // Local Error message, e.g. an UnknownHostException
                message = throwable.getMessage();
            }

            Timber.w("onFailure: %s %s", message, throwable.getMessage());
            Timber.w(throwable);

            // Now we are disconnected, do some cleanup.
            setConnectionStatus(ConnectionStatus.DISCONNECTED);
            // Status is set to DISCONNECTED first, so a createWebSocket call made from the
            // callback passes the switch and reconnects.
            mWSCallback.disconnect(message);
        }
    };

    /**
     * Default Constructor, starts the connection handler thread and, on the emulator or a real LRU,
     * sets up the server information without discovery
     */
    CMWSEndpoint() {
        // kick off thread to manage connection between client and server
        HandlerThread connectionThread = new HandlerThread("EndpointConnectionHandler", android.os.Process.THREAD_PRIORITY_DEFAULT);
        connectionThread.start();
        // Every connection runnable runs serially on this one thread, so a blocking UDP receive
        // delays any later connect.
        mConnectionHandler = new Handler(connectionThread.getLooper());

        if (DeviceInfo.isEmulator()) {
            mUDPConnAnnouncement = getConnAnnouncementMsg("deu", "10.0.2.2");
            mServerInfo = discoverServer();
            needsToFindServer = false;
        } else if (LruInfo.isRunningInRealLru()) {
            LruInfo lruInfo = VenueContext.getInstance().getLruInfo();
            mUDPConnAnnouncement = getConnAnnouncementMsg(
                    lruInfo.getLruType().toString(), lruInfo.getLinuxIpAddress()
            );
            mServerInfo = discoverServer();
            isLru = true;
            needsToFindServer = false;
        } else if (!VenueAppLibrary.getSharedPrefManager().isCmModeAutomatic()) {
            // connection manager IP set on the debug screen
            mUDPConnAnnouncement = getConnAnnouncementMsg("ecu", VenueAppLibrary.getSharedPrefManager().getCustomCMIp());
            mServerInfo = discoverServer();
            needsToFindServer = false;
        }

        if (mServerInfo != null) {
            Timber.i("ServerInfo: %s", mServerInfo.toString());
        }

        /*
            Enables debug logging when the announcement asks for it
         */
        if (mUDPConnAnnouncement != null) {
            if (mUDPConnAnnouncement.debugEnabled) {
                VenueAppLibrary.getApp().setLogLevel(Log.DEBUG);
            }
        }
    }

    /**
     * Stores the callback, gets the Host IP Address used as Mobile ID and starts looking for
     * or connecting to the server
     *
     * @param wsCallback Callback that listens for connections to the Client
     */
    public void initialize(WS_InitCallback wsCallback) {
        //Stored for use in onOpen
        mWSCallback = wsCallback;

        UUID.randomUUID();
        // Mobile ID and source IP are both the first non-loopback IPv4 address, or "" if there is
        // none or the lookup fails.
        String hostNameStr = getHostIpAddress(true);
        mMobileID = hostNameStr;
        srcIP = hostNameStr;
        mobileName = Build.MODEL;
        retryCount = 0;

        /*
            Sets all special server info
         */
        if (needsToFindServer) {
            // mWSCallback is stored above, before any runnable is posted, because onOpen and
            // onFailure call it.
            mConnectionHandler.post(findServers);
        }
        else {
            setConnectionStatus(ConnectionStatus.FOUND_SERVER);
            VenueContext.getInstance().didLoad(VenueModule.FOUND_SERVER);

            if (isLru) {
                // On an LRU the first connect waits CONNECT_TO_SERVER_TIMEOUT (2000 ms). Other
                // modes connect as soon as the handler thread is free.
                mConnectionHandler.postDelayed(connectToServer, CONNECT_TO_SERVER_TIMEOUT);
            } else {
                mConnectionHandler.post(connectToServer);
            }
        }

    }

    /**
     * returns the connection status for WS
     *
     * @return is current websocket connection status
     */
    private synchronized ConnectionStatus getConnectionStatus() {
        return mConnectionStatus;
    }

    /**
     * Returns current connection status
     *
     * @return true if connected, false if not
     */
    public synchronized boolean isConnected() {
        return mConnectionStatus == ConnectionStatus.CONNECTED;
    }

    /**
     * Sets the connection status for this manager
     * @param status ConnectionStatus value to set
     */
    private synchronized void setConnectionStatus(final ConnectionStatus status){
        mConnectionStatus = status;
    }

    /**
     * Write message to the WebSocket
     * @param message
     */
    public void send(String message) {
        // Messages sent before onOpen has stored the socket are dropped without notice.
        if(mWebSocket != null) {
            mWebSocket.send(message);
        }
    }

    /**
     * Cancels the current Web Socket connection
     */
    public void breakConnection() {
        if(mWebSocket != null) {
            // cancel drops the connection at once with no close handshake; OkHttp then reports it
            // through onFailure.
            mWebSocket.cancel();
        }
    }

    /**
     * Called to reconnect if connection lost with CMWS
     */
    private synchronized void createWebSocket() {
        Timber.d("createWebSocket %s", VenueContext.getInstance().hasConnection());

        if(!VenueContext.getInstance().hasConnection()) {
            // No reconnect is scheduled from here; the status only records that there is no
            // network.
            setConnectionStatus(ConnectionStatus.DISCONNECTED);
        } else {
            // FOUND_SERVER, DISCONNECTED and RECONNECT all reach the default branch and start a
            // connection. A second call while CONNECTING or CONNECTED does nothing.
            switch (getConnectionStatus()) {
                case FINDING_SERVER:
                    Timber.d("createWebSocket: still finding server...");
                    break;
                case CONNECTING:
                case CONNECTED:
                    Timber.d("createWebSocket: already connecting/connected: %s", getConnectionStatus());
                    break;
                default:
                    Timber.i("Connecting to WebSocket Server");
                    setConnectionStatus(ConnectionStatus.CONNECTING);
                    connectWebSocket();
                    break;
            }
        }
    }

    /**
     * Create a web socket connection, removing all pending connections before allowing a new
     * connection
     */
    private void connectWebSocket() {
        // This must run first because it sets mIsWebSocketSecured and mWebSocketUrl, which the
        // client and the request below read.
        getWebSocketRequest();
        /*
            Does not attempts to create client if already exists
         */
        if (mOkHttpClient == null) {
            // The client is built once, using the security setting of the first announcement seen,
            // and later reconnects reuse it. wsShutdown clears it, so the next connect builds a
            // new one from the current announcement.
            mOkHttpClient = createOkHttpClient(mIsWebSocketSecured);
        } else {
            Timber.d("Already got OkHttpClient");
        }

        Request request = new Request.Builder()
                .url(mWebSocketUrl)
                .build();

        // Cancel all pending calls before opening the new web socket
        mOkHttpClient.dispatcher().cancelAll();

        // This comes after cancelAll, so an earlier handshake still queued or running on this
        // client cannot open a second socket alongside this one.
        mOkHttpClient.newWebSocket(request, mWebSocketListener);
    }

    /**
     * Listens for a UDP Announcement from the server
     * <p>
     * When one is received, mUDPConnAnnouncement and mServerInfo are updated from it
     *
     * @return true if an announcement was received, false otherwise
     */
    private boolean listenForAnnouncementMessage() {
        Timber.d("listening for announcement...");
        byte[] lMsg = new byte[BUFFER_LENGTH];
        boolean messageReceived = false;
        WifiManager.MulticastLock multicast_lock = null;

        // Closes any socket left from an earlier run so the bind to UDP_BROADCAST_PORT does not
        // fail with the address in use.
        if (mDatagramSocket != null) {
            mDatagramSocket.close();
            mDatagramSocket = null;
        }

        try {
            WifiManager wifi = (WifiManager) VenueAppLibrary.getApp().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Android Wi-Fi drops broadcast and multicast packets unless a MulticastLock is held.
            // The lock is reference counted, so every acquire is matched by the release in
            // finally.
            multicast_lock = wifi.createMulticastLock("multicastLock");
            multicast_lock.setReferenceCounted(true);
            multicast_lock.acquire();

            DatagramPacket dp = new DatagramPacket(lMsg, lMsg.length);

            // The socket is created unbound so that setReuseAddress takes effect; Java only
            // honours it when it is set before bind.
            mDatagramSocket = new MulticastSocket(null);
            mDatagramSocket.setBroadcast(true);
            mDatagramSocket.setReuseAddress(true);
            mDatagramSocket.bind(new InetSocketAddress(UDP_BROADCAST_PORT));
            // Each receive throws SocketTimeoutException after 10 s without a packet, which ends
            // this attempt with false.
            mDatagramSocket.setSoTimeout(CONNECT_TIMEOUT_MS);

            // receive until a non-empty packet arrives
            while (!messageReceived) {
                // Datagrams longer than BUFFER_LENGTH (15000 bytes) are truncated to fit.
                // Zero-length packets are skipped, and the wait starts over with a fresh timeout.
                mDatagramSocket.receive(dp);

                if (dp.getLength() > 0) {
                    /*
                     * Message has data
                     */
                    final String sigData = new String(lMsg, 0, dp.getLength());
                    Timber.i("Broadcast message received: %s", sigData);
                    // Malformed JSON throws here and ends the attempt with false through the
                    // general catch.
                    mUDPConnAnnouncement = JsonTool.newGson().fromJson(sigData, UDPConnAnnouncement.class);
                    // This must follow the assignment above, because discoverServer reads
                    // mUDPConnAnnouncement.
                    mServerInfo = discoverServer();

                    // Each announcement sets the log level both ways: DEBUG when debugEnabled,
                    // otherwise INFO.
                    int level = (mUDPConnAnnouncement.debugEnabled) ? Log.DEBUG : Log.INFO;
                    VenueAppLibrary.getApp().setLogLevel(level);
                    ClientInfo.getInstance().setLcpUxpSystemVersions(mUDPConnAnnouncement.cfgVer);
                    messageReceived = true;
                }
            }

            return true;
        }
        catch (SocketTimeoutException e) {
            Timber.w("SocketTimeoutException!!! Connection Timed Out !!!!");
            Timber.w(e);
        }
        catch (Exception e) {

        } finally {
            if (multicast_lock != null && multicast_lock.isHeld()) {
                multicast_lock.release();
            }
            if (mDatagramSocket != null) {
                mDatagramSocket.close();
                mDatagramSocket = null;
            }
        }

        return false;
    }

    /**
     * Builds an announcement message for a known LRU instead of discovering one
     *
     * @param lruType    Type of LRU
     * @param lruAddress LRU TCP Address
     * @return announcement built from the given LRU information
     */
    private UDPConnAnnouncement getConnAnnouncementMsg(String lruType, String lruAddress) {
        String sigData = "{\"endpoint\":\"venuenext\",\"ver\":1,\"cfgVer\":\"0::0\",\"debugEnabled\":true,\"port\":50003,\"securePort\":8443,\"lruInst\":\"1\",\"lruType\":\""
                + lruType + "\"" +
                ",\"ipAddr\":\"" + lruAddress + "\",\"cmd\":\"available for connection\"}";
        return JsonTool.newGson().fromJson(sigData, UDPConnAnnouncement.class);
    }

    /**
     * Method for displaying a toast message on the phone
     * @param message Message that will be displayed in the toast
     */
    private void showToast(final String message) {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VenueAppLibrary.getApp(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Return server connection info
     *
     * @return server information
     */
    public ServerInfo getServerInfo() {
        return mServerInfo;
    }

    /**
     * Build serverInfo based on the System Announcement Message
     * @return server information, empty if there is no announcement
     */
    private ServerInfo discoverServer() {

        ServerInfo serverInfo = new ServerInfo();

        if (mUDPConnAnnouncement != null) {

            serverInfo.lruType = getServerLruType(mUDPConnAnnouncement.getLruType());
            serverInfo.lruInst = mUDPConnAnnouncement.getLruInst();
            serverInfo.ipAddr = mUDPConnAnnouncement.getIpAddr();
            // parseInt throws NumberFormatException when the announcement has no port or a
            // non-numeric one, and nothing here catches it.
            serverInfo.uxPort = Integer.parseInt(mUDPConnAnnouncement.getPort());

        }

        return serverInfo;
    }

    /**
     * Get server LRU Type
     *
     * @param lruStr value based on the mUDPConnAnnouncement.getLruType()
     * @return LruType enumeration value
     */
    private LruType getServerLruType(String lruStr) {
        LruType type = null;

        // Matching is case-insensitive against enum names. The result is null when the type is
        // missing or matches no constant.
        if (mUDPConnAnnouncement.getLruType() != null) {

            for (LruType lruType : LruType.values()) {
                if (lruStr.equalsIgnoreCase(lruType.name())) {
                    type = lruType;
                    break;
                }
            }

        }

        return type;
    }

    /**
     * Ensures LRU and Mobile on on same protocol
     *
     * @return Connection Request URL
     */
    private String getWebSocketRequest() {
        String port;
        String ipAddress = mUDPConnAnnouncement.getIpAddr();
        String protocol = NON_SECURE_SERVER;

        if (mUDPConnAnnouncement.getSecurePort() != null && !mUDPConnAnnouncement.getSecurePort().equals("0")) {
            mIsWebSocketSecured = true;
            port = mUDPConnAnnouncement.getSecurePort();
            protocol = SECURE_SERVER;
        } else {
            mIsWebSocketSecured = false;
            port = mUDPConnAnnouncement.getPort();
        }

        mWebSocketUrl = new StringBuilder(protocol)
                .append(ipAddress)
                .append(":")
                .append(port)
                .append("/")
                .append(mUDPConnAnnouncement.endpoint)
                .toString();
        return mWebSocketUrl;
    }

    /**
     * Sends an SysControlStatus object to the Web Socket as JSON
     *
     * @param ctlReq Configuration object
     */
    public void processChangeRequest(ControlStatus ctlReq) {
        // sent a json string by converting the SysControlStatus instance.
        if (ctlReq != null) {
            SysControlStatus mReq = new SysControlStatus(appendSysHdr(),
                    ctlReq.getAppHdr(), ctlReq.getAppDataArray());
            String reqToJson = SysControlStatus.toJson(mReq);
            send(reqToJson);
        }
    }

    /**
     * Adds the name id of device
     *
     * @return SysHdr using Moble Name, Mobile ID, IP Address, and SRC
     */
    public SysHdr appendSysHdr() {
        // sequence number is always 1
        int seqNum = 1;
        String dateTime;
        SysHdr cmSysHdr;
        // A new SimpleDateFormat is made on each call because instances are not thread-safe. The
        // format gives dot-separated fields from year to second on a 24-hour clock in the default
        // time zone.
        DateFormat df = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
        Date currentDate = new Date();
        dateTime = df.format(currentDate);
        cmSysHdr = new SysHdr(dateTime,
                mMobileID, mobileName, srcIP, seqNum);
        return cmSysHdr;
    }

    /**
     * Method retrieves the device IP Address
     *
     * @param useIPv4 Boolean on whether the app should retrieve IPV4 of IPV6
     * @return the hosts IP address, if available
     */
    private String getHostIpAddress(boolean useIPv4) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface interface1 : interfaces) {
                List<InetAddress> addrs = Collections.list(interface1.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // Addresses with no ':' count as IPv4. The first match in interface order
                        // wins.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                // For example, fe80::1%wlan0 becomes FE80::1.
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Timber.e(ex, "Exception while retrieving host IP address");
        }
        return "";
    }

    /**
     * Method runs a task on a new single thread executor
     *
     * @param task
     */
    private void startTask(AbstractTask task) {
        if (task == null) {
            Timber.e("Unable to initialize CommWriter Task");
        }

        try {
            ExecutorService executorService = Executors.newSingleThreadExecutor();
            executorService.execute(task);
        } catch (Exception e) {
            Timber.e(e, "Getting exception while start Task");
        }
    }

    /**
     * Called by VenuApp to close the socket
     */
    public void wsShutdown() {
        // Closing the socket from another thread makes a blocked receive throw, ending that
        // discovery attempt. Only pending discovery runs are removed; an open web socket stays
        // until breakConnection.
        wShutDown = true;

        if (mDatagramSocket != null) {
            mDatagramSocket.close();
            mDatagramSocket = null;
        }
        mOkHttpClient = null;

        mConnectionHandler.removeCallbacks(findServers);
    }

    /**
     * Clears the shutdown flag
     */
    public void resetShutdown() {
        wShutDown = false;
    }

    /**
     * OkHttpClient must be prepared to connect!
     *
     * @param isSecure is a boolean, if TRUE then and only then does the mobile communicate via TLSv1.2
     * @return OkHttpClient with connection parameters
     */
    public static OkHttpClient createOkHttpClient(boolean isSecure) {

        try {
            //Connection specification for the secure connection
            ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA,
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_RC4_128_SHA,
                            CipherSuite.TLS_ECDHE_RSA_WITH_RC4_128_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_DHE_DSS_WITH_AES_128_CBC_SHA,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_256_CBC_SHA)
                    .build();

            AssetManager am = VenueAppLibrary.getApp().getApplicationContext().getAssets();
            // Both keystores are loaded even for a non-secure client, so a missing asset makes
            // this return null in either mode.
            InputStream trustStoreStream = am.open("clienttruststore.bks");
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(trustStoreStream, "KEYSTORE_PASSWORD".toCharArray());
            trustStoreStream.close();

            InputStream clientStoreStream = am.open("client.bks");
            KeyStore clientStore = KeyStore.getInstance(KeyStore.getDefaultType());
            clientStore.load(clientStoreStream, "KEYSTORE_PASSWORD".toCharArray());

            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(clientStore, "KEYSTORE_PASSWORD".toCharArray());
            clientStoreStream.close();
            KeyManager[] keyManagers = factory.getKeyManagers();

            TrustManager[] customtrustManagers = CustomTrustManager.getTrustManagers(trustStore);

            final SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(keyManagers, customtrustManagers, new SecureRandom());

            OkHttpClient.Builder mOkBuilder = new OkHttpClient.Builder();
            if (isSecure) {
                // The cast requires the first trust manager to be an X509TrustManager. Only TLS
                // 1.2 with the listed suites is offered.
                mOkBuilder.connectionSpecs(Collections.singletonList(spec))
                        .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) customtrustManagers[0])
                        .retryOnConnectionFailure(false)
                        .protocols(Arrays.asList(Protocol.HTTP_1_1));
            } else {
                // Retries are off so that a failed connect reaches onFailure instead of being
                // retried silently inside OkHttp.
                mOkBuilder.retryOnConnectionFailure(false)
                        .protocols(Arrays.asList(Protocol.HTTP_1_1));
            }

            return mOkBuilder.connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .build();
        } catch (NoSuchAlgorithmException | CertificateException | KeyStoreException | KeyManagementException | IOException e) {
            Timber.e(e, "SSL Exception");
        } catch (UnrecoverableKeyException e) {
            Timber.e(e, "UnrecoverKeyException");
        }

        return null;
    }

    private static OkHttpClient okHttpClient;

    /**
     * Returns a shared secure OkHttpClient, creating it on first use
     *
     * @return OkHttpClient single instance
     */
    public synchronized static OkHttpClient getOkHttpClient() {
        // This shared secure client is separate from the per-endpoint mOkHttpClient. If creation
        // fails it stays null and is tried again on the next call.
        if (okHttpClient == null) {
            okHttpClient = CMWSEndpoint.createOkHttpClient(true);
        }
        return okHttpClient;
    }
}
