package com.galtebex.venueapplibrary.connectionmanager.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.AppHdr;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.eventbus.CommandEvent;
import com.galtebex.venueapplibrary.core.eventbus.EventBus;
import com.galtebex.venueapplibrary.filedb.FileDBStatusApi;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.RestAPIConnection;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

/**
 * Children implement three hooks. Status and client-info hooks run on a single worker thread;
 * onConnectionFailed runs on the caller's thread.
 */
public abstract class AbstractCmClient implements CM_InitCallback {
    public final static boolean STAT_TYPE_ERROR = true;

    private class ClientServerInfo {
        public ServerInfo serverInfo;  // Server Ip Addr
        public ClientInfo clientInfo;  // Context, Assigned on whoami
    }

    protected ServerInfo mServerInfo;  // Server Ip Addr
    protected ClientInfo mClientInfo;  // Context, Assigned on whoami
    protected boolean mUseSecureServer = true;
    protected final Gson mGson = new GsonBuilder().create();

    // Control Status API
    private ControlStatusApi mControlStatusApi;
    protected final String mClientName;
    protected long mClientId;
    protected boolean isConnectionActive = false;

    // Thread Pool for CM callbacks
    private ExecutorService threadPool;
    // Registered on the event bus: by the constructor, and again when registering after unregisterAsCmClient
    private boolean isOnEventBus = true;
    
    public AbstractCmClient(long clientId, String clientName, boolean useSecure){
    	mClientId = clientId;
        mClientName = clientName;
        mUseSecureServer = useSecure;
        // One worker thread, so status and client-info hooks run in the order they were queued,
        // off the connection manager's thread.
        threadPool = Executors.newSingleThreadExecutor();
        EventBus.register(this);
    }

    public AbstractCmClient(long clientId, String clientName){
        this(clientId, clientName, true);
    }

    /** Establishes connection with Connection Manager (CM) */
    public void registerAsCmClient(){
        Timber.i("%s: registerAsCmClient - registering with connection manager. (%d)", mClientName, mClientId);
        // The constructor already registered; this only re-registers after unregisterAsCmClient,
        // avoiding a double registration.
        if (!isOnEventBus) {
            EventBus.register(this);
            isOnEventBus = true;
        }
    	// No control-status callback is passed; requests go through the ControlStatusApi handed
    	// over in initComplete.
    	ConnectionManagerApi.initialize(this,null, mClientId, mUseSecureServer);
    }

    /** De-establishes connection with Connection Manager (CM) */
    public void unregisterAsCmClient(){
        ConnectionManagerApi.unregister(this, mClientId);
        EventBus.unregister(this);
        isOnEventBus = false;
    }

    /** Get abstract Gson object */
    public final Gson getGson(){
        return mGson;
    }

    /** Get Client Id */
    public long getClientId(){
        return mClientId;
    }

    /** Get Client Name */
    public String getClientName() {
        return mClientName;
    }

    /** Get connection status between client and CM */
    public boolean isConnectionActive(){
        return isConnectionActive;
    }

    /** Get Server Info */
    public ServerInfo getServerInfo(){
        return mServerInfo;
    }

    /** Get Client Info */
    public ClientInfo getClientInfo(){
        return mClientInfo;
    }

    // App is running in secure mode by default
    public void setUseSecureServer(boolean useSecureServer) {
        mUseSecureServer = useSecureServer;
    }

    /**
     * Generate **complete** context string which is a combination of location, role and cabin group
     * @return complete context string for this client
     */
    public String getClientContext() {
        String context = "";
        if(mClientInfo != null)
            context = mClientInfo.getLocation()  + "-" + mClientInfo.getRole() + "-" + mClientInfo.getCabinSeatingGroup();

        return context;
    }

    /** Generate Http server url with port (secure 1 higher port) */
    public String getServerUrl(long port) {
        String url = "";
        if (mServerInfo != null) {
            if(mUseSecureServer)
                url = "https://" + mServerInfo.ipAddr + ":" + (port+1) ;
            else
                url = "http://" + mServerInfo.ipAddr + ":" + port;
        }
        return url;
    }

    /** Generate Configuration server url defined by VACONFIG port */
    public String getConfigUrl() {

        return getServerUrl(ServerInfo.ServerPort.VACONFIG.getValue());
    }


    /** Creates a json string holding the server and client info of this client. */
    public String getClientServerInfo() {
        ClientServerInfo csInfo = new ClientServerInfo();
        csInfo.serverInfo = mServerInfo;
        csInfo.clientInfo = mClientInfo;
        // This Gson omits null fields, so before initComplete the result is "{}".
        return mGson.toJson(csInfo);
    }

    /** Generated context string which is a combination of location, role and cabin group if available */
    public String getContext() {
        // Needs client info to be set. A null or empty location gives "UNLOCALIZED"; an empty role
        // or group is skipped ("L1", "", "G2" gives "L1-G2"); a null one is appended as "null".
        String context = "";
        ClientInfo clientInfo = getClientInfo();
        String location = clientInfo.getLocation();
        String role = clientInfo.getRole();
        String group = clientInfo.getCabinSeatingGroup();
        if(location == null || "".equals(location))
            context = "UNLOCALIZED";
        else {
            context = location;
            if (!"".equals(role))
                context += "-" + role;
            if (!"".equals(group))
                context += "-" + group;
        }
        return context;
    }

    /** Performed before onConnectionStatusChange is called as well as any action required on the initComplete call back from the CM.
     * When the threadPool executes, it makes a call to onConnectionStatusChange(true) which is implemented in the child class */
    @Override
    public void initComplete(long clientId, ServerInfo serverInfo, ClientInfo clientInfo, ControlStatusApi controlStatusApi,
                             ClientConfigApi configApi, FileDBStatusApi fileDBStatusApi) {
        Timber.d("%s: initComplete - client id provided - %d", mClientName, clientId);
        // The connection manager may hand back a different id; every later AppHdr uses this one.
        mClientId = clientId;
        // Do Control Status Inits
        mControlStatusApi = controlStatusApi;
        mClientInfo = clientInfo;
        mServerInfo = serverInfo;
        isConnectionActive = true;

        // The task reads isConnectionActive when it runs, not when queued, so a disconnect in
        // between makes it pass false.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onConnectionStatusChange(isConnectionActive);
            }
        });
    }

    /** Performed before on ConnectionFailed is called as well as any action required on the initError call back from the CM.  */
    @Override
    public void initError(final int code, final String desc) {
        Timber.w("%s: initError - Code: %d Desc: %s", mClientName, code, desc);
        isConnectionActive = false;


        // Runs directly on the calling thread, not through the thread pool.
        onConnectionFailed();
    }

    /** Performed before onConnectionStatusChange is called as well as any action required on the disconnect call back from the CM.
     * When the threadPool executes, it makes a call to onConnectionStatusChange() */
    @Override
    public void disconnect(String desc) {
        Timber.w("%s: disconnect - Connection Manager Disconnected", mClientName);
        isConnectionActive = false;
        // The event is posted before the status task is queued.
        EventBus.post(new CommandEvent(CommandEvent.Command.HANDLE_CONNECTION_LOST));
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onConnectionStatusChange(isConnectionActive);
            }
        });

    }

    /** Callback when whoami is triggered from the CM.  Assigns clientInfo and then executes the specific implementation from the child */
    @Override
    public void whoami(ClientInfo clientInfo){
        // Assigned before queuing, so getters return the new info before the hook runs.
        mClientInfo = clientInfo;
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                onConnectionClientInfoChange(clientInfo);
            }
        });
    }

    /** Implement in child class */
    public abstract void onConnectionStatusChange(boolean isSetupComplete);

    /** Implement in child class */
    public abstract void onConnectionFailed();

    /** Implement in child class */
    public abstract void onConnectionClientInfoChange(ClientInfo clientInfo);


    // Control status wrapper API
    // Pass in array list
    public void subscribe(ArrayList<AppData> appDataList, ControlStatusCallback callback){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.SUBSCRIBE);
    	sendToCm(appHdr, appDataList, callback);
    }
    
    public void unsubscribe(ArrayList<AppData> appDataList, ControlStatusCallback callback ){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.UNSUBSCRIBE);
    	sendToCm(appHdr, appDataList, callback);
    }
    
    public void setDevStatus(ArrayList<AppData> appDataList, ControlStatusCallback callback){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.SET);
        sendToCm(appHdr, appDataList, callback);
    }
    
    public void getDevStatus(ArrayList<AppData> appDataList, ControlStatusCallback callback){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.GET);
        sendToCm(appHdr, appDataList, callback);
    }

    // Pass in individual
    public void subscribe(String fltapp, String property, ControlStatusCallback callback){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.SUBSCRIBE);
        // A single-item request carries an empty parameter name and value.
        sendToCm(appHdr, new AppData(fltapp, property, "",""),callback);
    }

    public void unsubscribe(String fltapp, String property, ControlStatusCallback callback ){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.UNSUBSCRIBE);
        sendToCm(appHdr, new AppData(fltapp, property, "",""), callback);
    }
    
    public void setDevStatus(String fltapp, String property, String paramName, String paramVal, ControlStatusCallback callback){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.SET);
        sendToCm(appHdr, new AppData(fltapp, property, paramName, paramVal), callback);
    }
    
    public void getDevStatus(String fltapp, String property, ControlStatusCallback callback){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.GET);
        sendToCm(appHdr,  new AppData(fltapp, property, "", ""), callback);
    }
    
    public void getDevStatus(String fltapp, String property, String paramName,
    		ControlStatusCallback callback){
    	AppHdr appHdr = new AppHdr(mClientId, mClientName, CmdType.GET);
        sendToCm(appHdr, new AppData(fltapp, property, paramName, ""), callback);
    }

    public void requestConfig(String tailUrl, ConnectionStatusListener listener) {
        // While inactive nothing is sent and the listener is never called.
        if(!isConnectionActive){
            Timber.e("%s: requested Config  %s ; Cannot  execute query when the connection is not active.",mClientName, tailUrl);
            return;
        }
        String fullTail = getConfigUrl() + tailUrl;

        Timber.d("%s: requestConfig  - %s",mClientName, fullTail);
        new RestAPIConnection(fullTail , "".getBytes(), listener, "GET");
    }

    /** Callback with AppHdr and AppData **/
    private void sendToCm(AppHdr appHdr, AppData appData, ControlStatusCallback callback ) {
        ControlStatus controlStatus = new ControlStatus();
        controlStatus.setAppHdr(appHdr);
        controlStatus.addAppData(appData);
        
        // Before initComplete there is no ControlStatusApi, so the request is dropped and the
        // callback never fires.
        if(mControlStatusApi != null)
            mControlStatusApi.exec(controlStatus, callback);
    }

    /** Callback with AppHdr and AppData List **/
    private void sendToCm(AppHdr appHdr, ArrayList<AppData> appDataList, ControlStatusCallback callback) {
        ControlStatus controlStatus = new ControlStatus();
        controlStatus.setAppHdr(appHdr);
        
        // The list must not be null; an empty list sends the header alone.
        for(AppData appData: appDataList)
        	controlStatus.addAppData(appData);
        
        if(mControlStatusApi != null)
            mControlStatusApi.exec(controlStatus, callback);
    }
}
