/*
 * Keeps a single process-wide connection to the venue server and routes control-status requests
 * and responses through it. Requests go to exec(), which queues a SendRequest on the RequestThread
 * handler; that registers the caller's callback in the map for its command and then sends the
 * JSON. Incoming messages are parsed on a single-thread executor and matched back to those maps by
 * handleVenueResponse. A CONNECT "alive" message goes out every two seconds, and its first answer
 * after establishConnection completes initialization for every registered client. Disconnects,
 * init errors and lost Wi-Fi run NotifyClients on the TaskThread, which informs the clients and
 * then reconnects.
 */
package com.galtebex.venueapplibrary.connectionmanager;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.VenueModule;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;
import com.galtebex.venueapplibrary.common.clientinfo.LruInfo;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.api.CM_InitCallback;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusApi;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.api.SysControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.AppHdr;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.util.NetUtils;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.filedb.FileDBListener;
import com.galtebex.venueapplibrary.filedb.FileDBManager;
import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerManager;
import com.galtebex.venueapplibrary.share.media.controller.MediaControllerMessenger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Singleton reached through getInstance(); it also listens to the file DB (updateClientInfo) and
 * to Wi-Fi status (onWifiStatusChanged).
 */
public class ConnectionManager implements ControlStatusApi, FileDBListener,
        WiFiReceiver.WiFiStatusListener {

    /**
     * Period in milliseconds between CONNECT messages sent by sendAliveMessage.
     */
    private static final int ALIVE_MESSAGE_INTERVAL = 2 * 1000;
    /**
     * If no alive response arrives within this many milliseconds, serverLost breaks the
     * connection; at a 2000 ms alive interval that is about ten unanswered messages.
     */
    private static final int SERVER_TIMEOUT = 20 * 1000;

    /**
     * Guarded by the synchronized accessors below; nothing else in this class reads or writes it.
     */
    private boolean initializationInProgress = false;

    /**
     * Client ID returned by ClientConfiguration.checkClientId for each init callback; it is passed
     * back in initComplete. Re-adding the same callback overwrites its ID.
     */
    private ConcurrentHashMap<CM_InitCallback, Long> mInitCbClientIdMap = new ConcurrentHashMap<>();
    /**
     * One-shot GET callbacks keyed by BuildCbId; the entry is removed when its response is
     * handled. mSetStatusCbMap and mUnsubscribeStatusCbMap work the same way for SET and
     * UNSUBSCRIBE.
     */
    private ConcurrentHashMap<String, ControlStatusCallback> mGetStatusCbMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ControlStatusCallback> mSetStatusCbMap = new ConcurrentHashMap<>();
    /**
     * AppData key, then client ID, then callback, so each client has at most one subscription
     * callback per key; a key ending in "." (devId + ".") also receives GET updates for that
     * device.
     */
    private ConcurrentHashMap<String, ConcurrentHashMap<Long, ControlStatusCallback>> mSubscribeStatusCbMap = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, ControlStatusCallback> mUnsubscribeStatusCbMap = new ConcurrentHashMap<>();
    /**
     * Callback for CONNECT responses, set by SendRequest; it is the alive callback whenever
     * sendAliveMessage is running, and establishConnection clears it.
     */
    private ControlStatusCallback mServerConnectCallback = null;

    private ClientConfiguration mClientConfig;

    /**
     * Created lazily under the class lock in getInstance().
     */
    private static ConnectionManager mCMObject;
    /**
     * Static, so it is shared by every caller; establishConnection sets it false and the first
     * alive response sets it true.
     */
    private static boolean initialized = false;
    private static boolean isLocalizationRegister = false;

    //Tells if we are connected to a different server after WS change.
    private boolean connectedToDifferentServer;

    /**
     * Set true by NotifyClients and false by every alive response.
     */
    private boolean networkLost;

    //need to hold a local value for current state of connection.  will use to know if we are
    //connected to Valkyrie.  Used to determine if we should show the no connection to server icon
    private boolean valConnected;

    //To try Valkyrie Reconnect
    private static final int MAX_PED_RETRIES = 3;
    /**
     * Counts reconnects made by NotifyClients outside an LRU; reset on successful initialization
     * and on a Wi-Fi network change.
     */
    private int retryCounter = 0;

    /**
     * Set by each initConnectionManager call; in this class it only chooses the scheme and port in
     * getServerUrl.
     */
    private boolean mUseSecureServer = true;

    //Variables for resetting Connection when no response from server received
    private long lastAppResponseTs = 0;
    /**
     * Handler on "AliveThread"; both the alive loop and the server-lost timer run here, so they
     * never overlap each other.
     */
    private Handler aliveHandler;

    /**
     * Serves as the callback for every CONNECT message, so it runs on the response executor for
     * each alive answer.
     */
    private ControlStatusCallback aliveCallback = new ControlStatusCallback() {
        @Override
        public void statusUpdate(ControlStatus cs) {
            // Only the first answer after establishConnection (which clears the flag) does the
            // initialization work; later answers just re-arm the timeout.
            if (!isInitialized()) {
                VenueContext.getInstance().didLoad(VenueModule.CONNECTED);

                setInitialized(true);
                resetRetryCount();

                // Server info captured by the endpoint for the current connection; it is compared
                // with the previous mServerInfo before replacing it.
                ServerInfo newServerInfo = mEndpoint.getServerInfo();

                String currentNetworkName = WiFiReceiver.networkName;
                Timber.i("Connection status changed. New Network: %s, Current Network: %s, ServerIP: %s, Current ServerIP: %s",
                        (networkName == null ? "null" : networkName),
                        currentNetworkName,
                        mServerInfo.ipAddr, newServerInfo.ipAddr);

                // True on the very first connection (networkName still null), when the Wi-Fi name
                // changed, or when the server IP changed; e.g. same network but IP going from one
                // address to another sets it true.
                if (networkName == null ||
                        !networkName.equals(currentNetworkName) ||
                        !mServerInfo.ipAddr.equals(newServerInfo.ipAddr)) {
                        connectedToDifferentServer = true;
                    } else {
                        connectedToDifferentServer = false;
                    }

                // Stored only after the comparison so that the next reconnect compares against
                // this connection.
                networkName = currentNetworkName;
                mServerInfo = newServerInfo;

                // Refreshes location, IP and LRU fields on the shared ClientInfo before it is
                // handed to the callbacks.
                getClientInfo();

                // always log the entire clientinfo object if client Info has changed.
                Timber.i("ClientInfo: %s", mClientInfo);

                // Each registered client gets initComplete with its own ID; the try/catch keeps
                // one failing client from stopping the others.
                for (CM_InitCallback initCB : mInitCbSet) {

                    try {
                        initCB.initComplete(mInitCbClientIdMap.get(initCB), mServerInfo, mClientInfo, getInstance(),
                                mClientConfig, mDeviceLocalStates);
                    } catch (Exception e) {
                        Timber.e(e, "initComplete call failure");
                    }
                }
            }

            // Runs on every alive answer, initializing or not: any answer shows the server is
            // alive.
            networkLost = false;
            resetServerLostTimeout();
        }

        @Override
        public void error(ControlStatus cs) {
        }
    };

    /**
     * Self-rescheduling loop: sends one CONNECT now, then posts itself again after
     * ALIVE_MESSAGE_INTERVAL until stopAliveMessage removes it.
     */
    private Runnable sendAliveMessage = new Runnable() {
        public void run() {
            exec(mConnectMessage, aliveCallback);
            // Rescheduled on the alive thread even if the send fails, because exec only queues the
            // request.
            aliveHandler.postDelayed(this, ALIVE_MESSAGE_INTERVAL);
        }
    };

    /**
     * Fires only when the SERVER_TIMEOUT timer was not re-armed in time by an alive answer.
     */
    private Runnable serverLost = new Runnable() {
        public void run() {
            Timber.d("Lost server... Triggering reconnect");
            mEndpoint.breakConnection();
        }
    };

    /**
     * Handler on "TaskThread"; NotifyClients runs here, which also means reconnects started by it
     * run on this thread.
     */
    private Handler taskHandler;
    /**
     * Single thread, so incoming messages are handled one at a time in arrival order.
     */
    private ExecutorService threadPool;

    /**
     * JSON of the last ClientInfo sent to whoami listeners; used to skip notifications when
     * nothing changed.
     */
    private String oldClientInfoAsString = "";
    private int clientInfoChangedCount = 0;

    /**
     * Replaced with the endpoint's server info on each initialization; getServerUrl builds URLs
     * from its ipAddr.
     */
    private ServerInfo mServerInfo = new ServerInfo();
    private ClientInfo mClientInfo;

    /**
     * Built once in the constructor and reused for every alive send.
     */
    private ControlStatus mConnectMessage;

    // Hashset that will contain the callback objects for each
    // client that is connecting with the connection manager
    private Set<CM_InitCallback> mInitCbSet;

    /**
     * WebSocket endpoint; establishConnection shuts it down and initializes it again on each
     * reconnect.
     */
    private CMWSEndpoint mEndpoint = new CMWSEndpoint();

    private FileDBManager mDeviceLocalStates = FileDBManager.getInstance();

    /**
     * Wi-Fi name at the last initialization; null until the first one.
     */
    private String networkName;

    /**
     * The handlers and executor must exist before establishConnection at the end, since it uses
     * mSendHandler and aliveHandler and the endpoint callbacks use taskHandler and threadPool.
     */
    private ConnectionManager() {
        // register to listener for changes in the local device states
        mDeviceLocalStates.subscribeFileDBListener(this);

        // Starts unlocalized; the localization listener and getClientInfo fill in the real
        // location later.
        mClientInfo = ClientInfo.getInstance();
        mClientInfo.setLocation("UNLOCALIZED");
        setLocalDeviceStates();

        // CONNECT message with an empty AppData used as the alive message.
        AppHdr appHdr = new AppHdr(100, "Connection Manager", CmdType.CONNECT);
        AppData appData = new AppData();
        mConnectMessage = new ControlStatus();

        mConnectMessage.setAppHdr(appHdr);
        mConnectMessage.addAppData(appData);

        // Three separate handler threads: tasks (client notifications and reconnects), the alive
        // timer, and outgoing requests.
        HandlerThread handlerThread = new HandlerThread("TaskThread");
        handlerThread.start();

        Looper looper = handlerThread.getLooper();
        taskHandler = new Handler(looper);

        HandlerThread aliveHandlerThread = new HandlerThread("AliveThread");
        aliveHandlerThread.start();

        Looper aliveLooper = aliveHandlerThread.getLooper();
        aliveHandler = new Handler(aliveLooper);

        HandlerThread sendHandlerThread = new HandlerThread("RequestThread");
        sendHandlerThread.start();

        Looper sendLooper = sendHandlerThread.getLooper();
        mSendHandler = new Handler(sendLooper);

        threadPool = Executors.newSingleThreadExecutor();

        // Concurrent set, so init callbacks can be added while NotifyClients or the alive callback
        // iterates it.
        mInitCbSet = Collections.newSetFromMap(new ConcurrentHashMap<CM_InitCallback, Boolean>());

        Timber.d("ConnectionManager.init -> establishConnection");
        // start connection process
        VenueAppLibrary.getInstance().addWifiStatusListener(this);
        // Registered before the first connection so Wi-Fi changes during startup also trigger
        // reconnects.
        establishConnection();
    }

    /**
     * @return return the singleton instance of ConnectionManager
     */
    public static synchronized ConnectionManager getInstance() {
        // Runs the whole constructor, including the first connection attempt, while holding the
        // class lock.
        if (mCMObject == null) {
            mCMObject = new ConnectionManager();
        }

        return mCMObject;
    }

    /**
     * Writes the static flag, but the lock is the instance's monitor.
     */
    public synchronized void setInitialized(boolean val) {
        initialized = val;
    }

    public synchronized boolean isInitialized() {
        return initialized;
    }

    public synchronized boolean isInitializationInProgress() {
        return initializationInProgress;
    }

    public synchronized void setInitializationInProgress(boolean ongoing) {
        this.initializationInProgress = ongoing;
    }

    public FileDBManager getDeviceLocalStatesManager() {
        return mDeviceLocalStates;
    }

    /**
     * Sign on to the connection manager. Must be called prior to calling
     * subscribe or get
     *
     * @param cbObj       callback function object to be called when initialization
     *                    is successful
     * @param serverCbObj server status callback
     * @param mClientId   identifier of the client signing on
     * @param secure      Boolean whether to connect to the secure server or not.
     */
    public synchronized void initConnectionManager(CM_InitCallback cbObj,
                                      ControlStatusCallback serverCbObj,
                                      long mClientId,
                                      boolean secure) {
        // Last caller wins: a later call with a different value changes the URL scheme for
        // everyone.
        mUseSecureServer = secure;
        mClientConfig = ClientConfiguration.getInstance();
        // The ID returned here, not mClientId, is what the callback receives.
        long clientId = mClientConfig.checkClientId(mClientId);

        //Only needed to register for localization change listener
        //  once, but is intended to be a single homed listener  for all
        //  core apps.  if multiple client apps call this method, we only
        //  need to register the localization listener for the first
        //  client that calls it
        if (!isLocalizationRegister) {
            // Static flag, so only one localization listener is registered per process however
            // many clients sign on.
            isLocalizationRegister = true;
            registerLocalizationChangeListener();
        }
        // Registered before the initialized check so a client that signs on during a connection
        // still gets initComplete from the alive callback.
        AddInitCb(cbObj, clientId);

        Timber.d("ConnectionManager.initConnectionManager, client: %d, size: %d", mClientId, mInitCbSet.size());

        // Already connected: initComplete runs right away on the caller's thread instead of
        // waiting for the next initialization.
        if (isInitialized()) {  // if already initialized, then initComplete immediately
            cbObj.initComplete(clientId, mServerInfo, mClientInfo, getInstance(), mClientConfig,
                    mDeviceLocalStates);
        }
    }


    /**
     * Adds the callback to both the set that is notified and the map that supplies its client ID;
     * both are needed by the alive callback and NotifyClients.
     */
    public void AddInitCb(CM_InitCallback cbObj, long clientId) {
        mInitCbSet.add(cbObj);
        mInitCbClientIdMap.put(cbObj, clientId);
    }  // AddInitCb


    // TODO: Check if this method is really necessary and remove if not
    public void RemoveInitCb(CM_InitCallback cbObj, long clientId) {
        mInitCbSet.remove(cbObj);
    }  // RemoveInitCb


    /*
     * Method that sends a control status message to the venue servers.
     *
     * @see com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusApi#exec(com.galtebex
     * .venueapplibrary.connectionmanager.api.ControlStatus,
     * com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback)
     */
    @Override
    public void exec(ControlStatus cs, ControlStatusCallback cb) {

        // The structure is posted to the handler as a runnable
        mSendHandler.post(new SendRequest(cs, cb));

    }  // sendControlStatus

    /**
     * Refreshes the shared ClientInfo on each call and returns the same instance, so callers see
     * later changes too.
     */
    public ClientInfo getClientInfo() {
        if (mClientInfo != null) {

            // Location comes from the localization manager's current seat, overwriting the value
            // set by the location listener.
            mClientInfo.setLocation(LocalizationManager.getInstance().getLocalizedSeatInstance());
            mClientInfo.setIpAddr(NetUtils.getIPAddress(true));
            setClientLruInfo();

        }

        return mClientInfo;
    }

    public boolean isConnectedToDifferentServer() {
        return connectedToDifferentServer;
    }

    public boolean isNetworkLost() {
        return networkLost;
    }

    /**
     * Synchronized, but NotifyClients reads and increments retryCounter without the lock.
     */
    public synchronized void resetRetryCount(){
        retryCounter = 0;
    }

    /**
     * Tears down the current connection and starts a new one; called by the constructor, Wi-Fi
     * changes and NotifyClients.
     */
    public void establishConnection() {


        Timber.d("establishConnection...");
        // Cleared first so the next alive answer runs the initComplete path again.
        setInitialized(false);

        // Drops queued requests and all pending callbacks so responses from the old connection
        // cannot reach stale callbacks; subscribers must subscribe again.
        mSendHandler.removeCallbacksAndMessages(null);
        mGetStatusCbMap.clear();
        mSetStatusCbMap.clear();
        mSubscribeStatusCbMap.clear();
        mUnsubscribeStatusCbMap.clear();
        mServerConnectCallback = null;

        // Shutdown and timer stops come before initialize so the old alive loop and timeout cannot
        // break the new connection.
        mEndpoint.wsShutdown();
        stopAliveMessage();
        stopServerLostTimeout();

        try {

            // Endpoint callbacks; error and disconnect both go to the TaskThread, where
            // NotifyClients may reconnect.
            WS_InitCallback endpointCallback = new WS_InitCallback() {

                @Override
                public void error(int status, final String reason) {
                    Timber.d("VENUE SERVER FAILED");
                    // Init failure: clients get initError with this status, then the retry logic
                    // runs.
                    taskHandler.post(new NotifyClients(false, reason, status));
                }

                @Override
                public void connect() {
                    Timber.d("VENUE SERVER (CONNECT)");
                    // Alive messages start only once the socket is connected; initialization
                    // completes on the first reply to one of them.
                    valConnected = true;

                    AppNotificationManager.getInstance().cancelConnectionLossNotification();
                    startAliveMessage();
                    resetServerLostTimeout();
                }

                @Override
                public void disconnect(final String reason) {
                    // The status-bar notice is shown only outside-of-PED style installs (running
                    // in an LRU) and only if the connection had been up.
                    if (valConnected && LruInfo.isRunningInLru()) {
                        //Post a notification in the status bar
                        AppNotificationManager.getInstance().showConnectionLossNotification();
                        Timber.w("VENUE SERVER (DISCONNECT): %s", reason);
                    } else {
                        Timber.d("VENUE SERVER (DISCONNECT): %s", reason);
                    }
                    // Reset so a second disconnect without a reconnect does not show the notice
                    // again.
                    valConnected = false;

                    // give all client handlers the opportunity to do their own disconnect cleanup
                    taskHandler.post(new NotifyClients(true, reason, 0));
                }

                // Parsing is moved off the socket thread onto threadPool so message handling does
                // not block receiving.
                @Override
                public void onReceived(final String message) {
                    // Move processing to another thread.
                    threadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            handleVenueResponse(message);
                        }
                    });
                }
            };

            // Exceptions from initialize are only logged; no retry is scheduled from here.
            mEndpoint.initialize(endpointCallback);

        } catch (Exception e) {
            Timber.e(e, "establishConnection: Exception ");
        }
    }

    /**
     * Removing before posting keeps a single pending timer, so each alive answer pushes the
     * deadline SERVER_TIMEOUT into the future.
     */
    private void resetServerLostTimeout() {
        aliveHandler.removeCallbacks(serverLost);
        aliveHandler.postDelayed(serverLost, SERVER_TIMEOUT);
    }

    private void stopServerLostTimeout() {
        aliveHandler.removeCallbacks(serverLost);
    }

    private void startAliveMessage() {
        Timber.d("Starting alive message...");
        // Zero delay sends the first alive message at once; the runnable then repeats on its own.
        aliveHandler.postDelayed(sendAliveMessage, 0);
    }

    private void stopAliveMessage() {
        if (aliveHandler != null) {
            Timber.d("Stopping alive message...");
            aliveHandler.removeCallbacks(sendAliveMessage);
        }
    }

    private void setClientLruInfo() {
        if (!mClientInfo.getIpAddr().isEmpty()) {
            int ipVals[] = new int[4];
            // Split on a literal dot; empty parts are left as 0 in ipVals.
            String ipAddress[] = mClientInfo.getIpAddr().split("\\.");

            // Get IP Address set by simulations and testing
            String testIpAddr = VenueAppLibrary.getSharedPrefManager().getLruIpTest();

            // A non-empty test address from shared preferences replaces the split octets,
            // including the one used as the LRU instance, but not the stored IP.
            if (!StringTool.isEmpty(testIpAddr)) {
                ipAddress = testIpAddr.split("\\.");
            }

            for (int i = 0; i < 4; ++i) {
                if (!ipAddress[i].equalsIgnoreCase("")) {
                    ipVals[i] = Integer.parseInt(ipAddress[i]);
                }
            }

            // the third octet selects the LRU type, the last one is the LRU instance
            switch (ipVals[2]) {
                case 12:
                    mClientInfo.setLruType(LruType.DEU);
                    if (ipVals[3] == 10) {
                        mClientInfo.setHidType(HidType.GTS);
                    }
                    break;
                case 13:
                    mClientInfo.setLruType(LruType.SIB);
                    break;
                default:
                    mClientInfo.setLruType(LruType.PED);
                    mClientInfo.setHidType(HidType.NA);
                    break;
            }

            mClientInfo.setLruInst(ipAddress[3]);
        }
    }

    /**
     * Copies locale, clock format, units and device UUID from the file DB into ClientInfo; with no
     * file DB nothing is copied. It runs in the constructor before any IP-based LRU type has been
     * set.
     */
    private void setLocalDeviceStates() {
        //get client info.  Here are the local device properties that we need to check
        //Get Locale, clock format, system of unit
        if (mClientInfo.getLruType() == LruType.PED) {
            if (mDeviceLocalStates != null) {
                mClientInfo.setLanguage(mDeviceLocalStates.getLocale());
                mClientInfo.setClockFormat(mDeviceLocalStates.getClockFormat());
                mClientInfo.setSystemOfUnits(mDeviceLocalStates.getSystemOfUnit());
                mClientInfo.setDeviceUUID(mDeviceLocalStates.getDeviceUUID());
            }
        } else {
            if (mDeviceLocalStates != null) {
                mClientInfo.setLanguage(mDeviceLocalStates.getLocale());
                mClientInfo.setDeviceUUID(mDeviceLocalStates.getDeviceUUID());
                mClientInfo.setClockFormat(mDeviceLocalStates.getClockFormat());
                mClientInfo.setSystemOfUnits(mDeviceLocalStates.getSystemOfUnit());
            }
        }
    }

    /**
     * File DB callback for a changed local setting; the named value is copied into ClientInfo and
     * listeners are told.
     */
    @Override
    public void updateClientInfo(String key) {

        if (mClientInfo != null) {

            // Keys other than the four handled here still trigger a notification, which is skipped
            // if the JSON did not change.
            boolean updateRequired = true;

            // The first three keys match case-insensitively; "location" and "hidType" must match
            // exactly.
            if (key.equalsIgnoreCase("locale")) {
                mClientInfo.setLanguage(mDeviceLocalStates.getLocale());
            } else if (key.equalsIgnoreCase("clock_format")) {
                mClientInfo.setClockFormat(mDeviceLocalStates.getClockFormat());
            } else if (key.equalsIgnoreCase("system_unit")) {
                mClientInfo.setSystemOfUnits(mDeviceLocalStates.getSystemOfUnit());
            } else if (key.equals("location")) {
                // Location changes reach listeners through the localization listener instead, so
                // nothing is sent here.
                updateRequired = false;
            } else if (key.equals("hidType")) {
                mClientInfo.setHidType(mDeviceLocalStates.getHidType());
            }

            if (updateRequired) {
                notifyWhoAmIChangedListeners();
            }
        }
    }

    /**
     * Run the ClientInfoListener handler method overide for each registered client handler
     */
    private synchronized void notifyWhoAmIChangedListeners() {
        // Synchronized so the compare-and-store of the JSON string cannot interleave between
        // threads.
        String newClientInfo = ClientInfo.toJson(mClientInfo);

        // Identical JSON means listeners already have this state; e.g. a locale update to the same
        // value sends nothing.
        if (oldClientInfoAsString.equals(newClientInfo)) {
            return;
        }

        oldClientInfoAsString = newClientInfo;
        clientInfoChangedCount++;
        Timber.i("%s - ClientInfo changed. Count: %d - %s", VenueAppLibrary.getEventTag(), clientInfoChangedCount, newClientInfo);

        for (CM_InitCallback cb : mInitCbSet) {
            cb.whoami(mClientInfo);
        }
    }

    /**
     * Updates ClientInfo from localization events and notifies whoami listeners once the media
     * destination list has been re-queried.
     */
    private void registerLocalizationChangeListener() {
        LocalizationManager.getInstance().addLocationContextListener(new LocalizationManager.LocationContextListener() {
            @Override
            public void onLocationContextChanged(String location, String role, String cabinSeatingGroup, HidType hidType) {
                // All four values unchanged: no update, no query, no notification.
                if (mClientInfo.getLocation().equals(location) && mClientInfo.getRole().equals(role)
                        && mClientInfo.getCabinSeatingGroup().equals(cabinSeatingGroup)
                        && mClientInfo.getHidType() == hidType) {
                    return;
                }
                mClientInfo.setLocation(location);
                mClientInfo.setRole(role);
                mClientInfo.setCabinSeatingGroup(cabinSeatingGroup);
                mClientInfo.setHidType(hidType);

                // Ensures a main messenger exists before querying destinations.
                if (MediaControllerManager.getInstance().getMainMessenger() == null) {
                    MediaControllerManager.getInstance().setMainMessenger(MediaControllerMessenger.getInstance(VenueClient
                            .MEDIA_SHARE));
                }
                // Listeners are notified on both success and failure, so a failed query does not
                // suppress the ClientInfo change.
                MediaControllerManager.getInstance().queryForDestinationList(new MediaControllerManager
                        .AsyncMethodCallback() {
                    @Override
                    public void onSuccess() {
                        notifyWhoAmIChangedListeners();
                    }

                    @Override
                    public void onFailure(int status) {
                        notifyWhoAmIChangedListeners();
                    }
                });
            }
        });
    }

    public String getServerUrl(long port) {

        //Check for the Server info
        //If Server Info is not null, build the Server URL
        //And return the Server URL
        if (mServerInfo != null) {

            //The secure port is the client port plus one
            if (mUseSecureServer) {
                return "https://" + mServerInfo.ipAddr + ":" + (port + 1L);
            } else {
                return "http://" + mServerInfo.ipAddr + ":" + port;
            }
        }

        // Only reached when mServerInfo is null.
        return "";
    }

    // handles server response path
    private void handleVenueResponse(final String message) {
        // Runs on threadPool; unparseable messages are ignored.
        SysControlStatus scs = SysControlStatus.fromJson(message);
        if (scs == null) {
            return;
        }

        final List<AppData> appDataArray = scs.getAppDataArray();
        int cntAppDatas = appDataArray.size();
        if (cntAppDatas <= 0) {
            Timber.e("Received ControlStatus has no AppData!!!! %s", ControlStatus.toJson(scs));
            return;
        }

        // Client ID and command come from the header and are shared by every AppData in the
        // message.
        final Long clientId = scs.getAppHdr().getClientId();
        final CmdType messageType = scs.getAppHdr().getCmd();
        // Groups AppData by key so each key gets its own ControlStatus and its callbacks run once
        // per key; order among keys follows the HashMap.
        Map<String, List<AppData>> appDataKeyMap = new HashMap<String, List<AppData>>();
        for (AppData appData : appDataArray) {
            String key = appData.getKey();
            List<AppData> appDataList = appDataKeyMap.get(key);
            if (!appDataKeyMap.containsKey(key)) {
                appDataList = new ArrayList<>();
                appDataKeyMap.put(key, appDataList);
            }
            appDataList.add(appData);
        }

        // For each key, only the first AppData supplies devId, devInst and the error code.
        for (String key : appDataKeyMap.keySet()) {
            List<AppData> clientAppDataList = appDataKeyMap.get(key);
            // Example: client 100, devId "d1", devInst 2 gives cbId "100.d1.2", the same ID
            // SendRequest stored for the request.
            AppData clientAppData = clientAppDataList.get(0);
            String devId = clientAppData.getDevId();
            String cbId = BuildCbId(clientId, clientAppData);
            // On error, callbacks get statusUpdate and then error with the same message.
            boolean isError = clientAppData.getErrorCode() != 0;  // !=0 means we have an error

            // keyControlStatus is a control status message that contains only the app datas for this key
            ControlStatus keyControlStatus = new ControlStatus(scs.getAppHdr(), clientAppDataList);
            // GET, SET and UNSUBSCRIBE answers go to the one-shot callback for cbId; SUBSCRIBE
            // goes to every client subscribed to the key; CONNECT goes to the server connect
            // callback.
            switch (messageType) {
                // A GET with no pending request is treated as a pushed update and fanned out to
                // subscribers.
                case GET: {
                    ControlStatusCallback cb = mGetStatusCbMap.get(cbId);
                    if (cb != null) {
                        // we are expecting only one GET REsponse so remove callback now that we got one
                        cb.statusUpdate(keyControlStatus);
                        mGetStatusCbMap.remove(cbId);
                        if (isError) {
                            cb.error(keyControlStatus);
                        }

                    } else if (mSubscribeStatusCbMap.size() > 0) {
                        // Subscribers to the exact key come first, then device-wide subscribers
                        // registered under devId + ".".
                        Map<Long, ControlStatusCallback> cbListClientId = mSubscribeStatusCbMap.get(key);
                        if (cbListClientId != null) {
                            for (ControlStatusCallback cbClient : cbListClientId.values()) {
                                cbClient.statusUpdate(keyControlStatus);
                                if (isError) {
                                    cbClient.error(keyControlStatus);
                                }
                            }
                        }
                        Map<Long, ControlStatusCallback> cbListClientIdOnly = mSubscribeStatusCbMap.get(devId + ".");
                        if (cbListClientIdOnly != null) {
                            for (ControlStatusCallback cbClient : cbListClientIdOnly.values()) {
                                cbClient.statusUpdate(keyControlStatus);
                                if (isError) {
                                    cbClient.error(keyControlStatus);
                                }
                            }
                        }
                    }
                }
                break;
                // Unmatched SET answers are dropped.
                case SET: {
                    Timber.d("Set Control Status Message received");
                    ControlStatusCallback cb = mSetStatusCbMap.get(cbId);
                    if (cb != null) {
                        // we are expecting only one SET Response so remove callback now that we got one
                        cb.statusUpdate(keyControlStatus);
                        if (isError) {
                            cb.error(keyControlStatus);
                        }
                        mSetStatusCbMap.remove(cbId);
                    }
                }
                break;
                // Pushes to every client subscribed to this key, once per client ID.
                case SUBSCRIBE: {
                    if (mSubscribeStatusCbMap.size() > 0) {
                        ConcurrentHashMap<Long, ControlStatusCallback> cbList = mSubscribeStatusCbMap.get(key);
                        if (cbList != null) {
                            for (ControlStatusCallback cb : cbList.values()) {
                                cb.statusUpdate(keyControlStatus);
                                if (isError) {
                                    cb.error(keyControlStatus);
                                }
                            }
                        }
                    } else {
                        Timber.d("No client for SUBSCRIBE");
                    }
                }
                break;
                // Unmatched UNSUBSCRIBE answers are dropped.
                case UNSUBSCRIBE: {
                    ControlStatusCallback cb = mUnsubscribeStatusCbMap.get(cbId);
                    if (cb != null) {
                        // we are expecting only one UNSUBSCRIBE Response so remove callback now that we got one
                        cb.statusUpdate(keyControlStatus);
                        if (isError) {
                            cb.error(keyControlStatus);
                        }
                        mUnsubscribeStatusCbMap.remove(cbId);
                    }
                }
                break;
                // While the alive loop runs this is aliveCallback, which completes initialization
                // and re-arms the timeout.
                case CONNECT: {
                    if (mServerConnectCallback != null) {
                        mServerConnectCallback.statusUpdate(keyControlStatus);
                    }
                    break;
                }
                default:
                    break;
            }  // switch messageType

        }  // foreach appDataKey
    } // Handle Asynch message processing

    /**
     * Reconnects when the WiFi network changed, notifies the clients of a
     * disconnect when WiFi is lost.
     *
     * @param connected
     */
    @Override
    public void onWifiStatusChanged(boolean connected, String reason) {
        Timber.d("onWifiStatusChanged, from: %s, to: %s", (WiFiReceiver.previousNetworkName != null ? WiFiReceiver.previousNetworkName : "NULL"), WiFiReceiver.networkName);

        // Reconnects only when the network name changed or was unknown; reconnecting to the same
        // network does nothing here.
        if (connected) {
            if (WiFiReceiver.previousNetworkName == null || !WiFiReceiver.previousNetworkName.equals(WiFiReceiver.networkName)) {
                Timber.d("WiFi changed --> establishConnection");

                //reset Retry counter when wifi connected to a different server
                resetRetryCount();

                establishConnection();
            }
        } else {
            // Wi-Fi loss goes through NotifyClients as a disconnect, which also runs the reconnect
            // logic.
            taskHandler.post(new NotifyClients(true, reason, 0));
        }
    }

    // cbId is used to hold a unique callback ID for use in storing get & set responses.
    // the get or set response is matched with the get or set msg using the cbId value
    private String BuildCbId(Long clientId, AppData appData) {
        // Two requests with the same client, device and instance produce the same ID, so the later
        // callback replaces the earlier one.
        return clientId.toString() + "." + appData.getDevId() + "."
                + appData.getDevInst();
    }

    /**
     * Handler on "RequestThread"; requests run in the order exec posted them.
     */
    private Handler mSendHandler;

    // Registers the callbacks for a request and sends it to the server.
    public class SendRequest implements Runnable {

        private ControlStatus controlStatus;
        private ControlStatusCallback callback;

        /**
         * Holds the message and its callback until run() executes on the request thread.
         */
        SendRequest(ControlStatus cs, ControlStatusCallback cb) {
            this.controlStatus = cs;
            this.callback = cb;
        }

        // Implementation of the runnable for the structure.
        @Override
        public void run() {
            // Without both a message and a callback nothing is registered or sent.
            if (this.controlStatus != null && this.callback != null) {
                AppData appData;

                List<AppData> appDataArray = controlStatus.getAppDataArray();
                Long clientId = controlStatus.getAppHdr().getClientId();
                CmdType messageType = controlStatus.getAppHdr().getCmd();

                // An explicit iterator is used so UNSUBSCRIBE entries can be removed while
                // looping.
                Iterator<AppData> appDataIterator = appDataArray.iterator();
                while (appDataIterator.hasNext()) {
                    appData = appDataIterator.next();
                    switch (messageType) {
                        case GET:
                            // Registered before sending so the response thread always finds the
                            // callback.
                            mGetStatusCbMap.put(BuildCbId(clientId, appData), callback);
                            break;
                        case SET:
                            Timber.d("Set Control Status Message received");
                            mSetStatusCbMap.put(BuildCbId(clientId, appData), callback);
                            break;
                        // Creates the per-key client map on first use, then stores this client's
                        // callback, replacing any earlier one.
                        case SUBSCRIBE:
                            String appDataKey = appData.getKey();
                            ConcurrentHashMap<Long, ControlStatusCallback> cbList =
                                    mSubscribeStatusCbMap.get(appDataKey);
                            if (cbList == null) {
                                cbList = new ConcurrentHashMap<>();
                                mSubscribeStatusCbMap.put(appDataKey, cbList);
                            }
                            cbList.put(clientId, callback);
                            break;
                        case UNSUBSCRIBE:
                            // This client leaves the key's subscriber map whether or not the
                            // server is told.
                            String key = appData.getKey();
                            Map<Long, ControlStatusCallback> subscribers = mSubscribeStatusCbMap
                                    .get(key);
                            if (subscribers != null) {  // handle the case where we asked for unsubscribe w/o first subscribing
                                                        // This is allowed by callback idiom
                                subscribers.remove(clientId);
                            }
                            mUnsubscribeStatusCbMap.put(BuildCbId(clientId, appData), callback);

                            // drop the unsubscribe msg while other subscribers remain for this key,
                            // so it only goes out when there are no other subscribers
                            if (subscribers != null && subscribers.size() > 0) {
                                // Other clients still subscribe, so this entry and its pending
                                // callback are dropped and the server keeps the subscription; e.g.
                                // clients 1 and 2 on key "k": client 1 unsubscribing sends
                                // nothing, client 2 afterwards sends the unsubscribe.
                                appDataIterator.remove();
                                mUnsubscribeStatusCbMap.remove(BuildCbId(clientId, appData));
                            }
                            break;
                        // Any CONNECT request, including each alive message, becomes the handler
                        // for CONNECT answers.
                        case CONNECT: {
                            mServerConnectCallback = callback;
                            break;
                        }
                        default:
                            break;
                    }  // switch messageType
                }  // foreach AppData obj.

                // send msg only if there are appdatas left
                if (appDataArray.size() > 0) {
                    // Wrap the message with our system header.
                    SysControlStatus rootJson = new SysControlStatus(mEndpoint.appendSysHdr(), this.controlStatus.getAppHdr(), this
                            .controlStatus.getAppDataArray());

                    // Convert it to a Json string.
                    String jsonString = SysControlStatus.toJson(rootJson);
                    // Only reached when at least one AppData remains after UNSUBSCRIBE filtering.
                    mEndpoint.send(jsonString);
                }
            }
        }

    }

    // Notifies the registered clients of a disconnect or init failure, then retries the connection.
    class NotifyClients implements Runnable {

        /**
         * True for disconnects and Wi-Fi loss, false for init errors from the endpoint.
         */
        private boolean isDisconnect;

        private String reason;
        private int errorCode;

        /**
         * errorCode is 0 for disconnects; for init errors it is the endpoint's status.
         */
        NotifyClients(boolean isDisconnect, String reason, int errorCode) {
            this.isDisconnect = isDisconnect;
            this.reason = reason;
            this.errorCode = errorCode;
        }

        @Override
        public void run() {
            // Iterates a copy so clients added or removed during the callbacks do not affect this
            // pass.
            Set<CM_InitCallback> callbacks = new HashSet<>(mInitCbSet);

            Timber.i("%s Callbacks: %d", (isDisconnect ? "Disconnect" : "Failure"), callbacks.size());
            Iterator<CM_InitCallback> i = callbacks.iterator();
            // Clears the load status that the alive callback set with didLoad(CONNECTED).
            VenueContext.getInstance().resetLoadStatus();

            networkLost = true;

            // Disconnect calls disconnect(reason) on each client; init failure calls
            // initError(errorCode, reason).
            if (isDisconnect) {
                while (i.hasNext()) {
                    CM_InitCallback cb = i.next();
                    try {
                        //Tell the client that we have lost connection to the server
                        cb.disconnect(reason);
                    } catch (Exception e) {
                        Timber.e(e, "initComplete call failure");
                    }
                }
            } else {
                while (i.hasNext()) {
                    CM_InitCallback cb = i.next();
                    try {
                        long clientId = mInitCbClientIdMap.get(cb);
                        cb.initError(errorCode, reason);
                       } catch (Exception e) {
                        Timber.e(e, "initComplete call failure");
                    }
                }

            }

            Timber.d("Sent out all disconnect...");

            // Second round of retry check - Valkyrie specific
            if (LruInfo.isRunningInLru()) {
                // In an LRU, reconnects are unlimited.
                establishConnection();
            } else {
                //Limited # of retry for the PED
                if (retryCounter < MAX_PED_RETRIES) {
                    // Outside an LRU, up to MAX_PED_RETRIES (3) reconnects follow in a row; the
                    // fourth failure shows the connection-loss notice and stops until the count is
                    // reset.
                    ++retryCounter;
                    establishConnection();
                }else{
                    //Post a notification in the status bar if maximum retries reached
                    AppNotificationManager.getInstance().showConnectionLossNotification();
                }
            }
        }
    }
}
