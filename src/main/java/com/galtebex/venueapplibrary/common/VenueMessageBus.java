/*
 * A connection-manager client that fans its events out to four listener sets. Once the connection
 * is set up, it reports the module loaded. On a wired display it also subscribes to the three
 * display devices of this display's instance, and it then tells connection listeners. statusUpdate
 * takes only GET replies. A now-playing control-app request is parsed from JSON and passed to the
 * message listeners; any other non-empty value goes to the display listeners. Entertainment-pause
 * and camera-inhibit events from SystemEvents are relayed as system messages, and a
 * MediaReceiverManager is built on first use.
 */
package com.galtebex.venueapplibrary.common;

import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.VenueModule;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.system.SystemEvents;
import com.galtebex.venueapplibrary.connectionmanager.ErrorCode;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.device.Briefing;
import com.galtebex.venueapplibrary.core.device.NowPlayingApp;
import com.galtebex.venueapplibrary.core.device.Welcome;
import com.galtebex.venueapplibrary.share.media.message.ControlAppRequest;
import com.galtebex.venueapplibrary.share.media.receiver.MediaReceiverManager;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * The app's connection to the venue: a connection manager client that tells its listeners when the
 * connection is up or lost, when the client settings change and of system messages; on a wired
 * display it follows this display's devices (now playing app, briefing, welcome), hands their values
 * to the display listeners and the control requests to the message listeners.
 */
public class VenueMessageBus extends AbstractCmClient implements ControlStatusCallback {

    /**
     * Subscribed to, each with this display's instance, when the connection setup completes on a
     * wired display.
     */
    private static final String[] DISPLAY_DEVICES = {NowPlayingApp.ID, Briefing.ID, Welcome.ID};

    /**
     * Each listener set is copy-on-write, so dispatch loops see a snapshot and tolerate listeners
     * adding or removing themselves.
     */
    private final CopyOnWriteArraySet<ConnectionChangeListener> mConnectionListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<SystemEventListener> mSystemEventListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<MessageListener> mMessageListeners = new CopyOnWriteArraySet<>();
    private final CopyOnWriteArraySet<AppDataMessageListener> mDisplayListeners = new CopyOnWriteArraySet<>();
    /**
     * Built by getMediaReceiver, which reads the display instance once, at creation.
     */
    private MediaReceiverManager mMediaReceiver;

    public VenueMessageBus(long clientId, String clientName) {
        super(clientId, clientName);
        // Only these two events are mapped, to the ids "ent_override" and "camera_inhibit"; every
        // other event is ignored.
        SystemEvents.getInstance().subscribeSystemEvents(new SystemEvents.SystemEventListener() {
            @Override
            public void onSystemEvent(SystemEvents.Event key, String newValue) {
                if (key == SystemEvents.Event.ENTERTAINMENT_PAUSE) {
                    notifySystemMessage("ent_override", newValue);
                } else if (key == SystemEvents.Event.CAMERA_INHIBIT) {
                    notifySystemMessage("camera_inhibit", newValue);
                }
            }
        });
    }

    public void connect() {
        registerAsCmClient();
    }

    public void disconnect() {
        unregisterAsCmClient();
        // Listeners get NO_ERROR for a requested disconnect, unlike the BROKEN_CONNECTION sent
        // when the connection drops.
        isConnectionActive = false;
        for (ConnectionChangeListener listener : mConnectionListeners) {
            listener.onDisconnect(ErrorCode.NO_ERROR.getCode());
        }
    }

    public void addConnectionChangeListener(ConnectionChangeListener listener) {
        mConnectionListeners.add(listener);
    }

    public void removeConnectionChangeListener(ConnectionChangeListener listener) {
        mConnectionListeners.remove(listener);
    }

    public void addSystemEventListener(SystemEventListener listener) {
        mSystemEventListeners.add(listener);
    }

    public void removeSystemEventListener(SystemEventListener listener) {
        mSystemEventListeners.remove(listener);
    }

    public void addMessageListener(MessageListener listener) {
        mMessageListeners.add(listener);
    }

    public void removeMessageListener(MessageListener listener) {
        mMessageListeners.remove(listener);
    }

    public void addDisplayMessageListener(AppDataMessageListener listener) {
        mDisplayListeners.add(listener);
    }

    /** Server url of a service port (secure port one higher). */
    public String getServerUrl(int port) {
        // Widens the port to long to reach the base-class overload.
        return getServerUrl((long) port);
    }

    private String getDisplayInstance() {
        // The display's LRU instance, or an empty string while client info is not yet known.
        return mClientInfo != null ? mClientInfo.getLruInst() : "";
    }

    /** Key "devId.devInst" of this display's device of the given type. */
    public String getDeviceKeyForType(String devId) {
        // Example: devId "A" with instance "7" gives "A.7"; before client info arrives it gives
        // "A.".
        return devId + "." + getDisplayInstance();
    }

    /** Device type (devId) of a device key. */
    public String getDeviceTypeForKey(String key) {
        // Returns null for a null key or a key without a dot.
        if (key == null || !key.contains(".")) {
            return null;
        }
        // Splits at the first dot: "A.7.1" gives type "A", and getDeviceInstanceForKey gives
        // "7.1".
        return key.substring(0, key.indexOf('.'));
    }

    /** Device instance (devInst) of a device key. */
    public String getDeviceInstanceForKey(String key) {
        if (key == null || !key.contains(".")) {
            return null;
        }
        return key.substring(key.indexOf('.') + 1);
    }

    /**
     * synchronized so concurrent first calls share one receiver.
     */
    public synchronized MediaReceiverManager getMediaReceiver() {
        if (mMediaReceiver == null) {
            mMediaReceiver = new MediaReceiverManager(this, getDisplayInstance());
        }
        return mMediaReceiver;
    }

    public void setDevStatus(List<AppData> appDataList, ControlStatusCallback callback) {
        // Copying hands the base call an ArrayList of its own, so later changes to the caller's
        // list do not reach it.
        setDevStatus(new ArrayList<>(appDataList), callback);
    }

    public void sendMessageToListeners(ControlAppRequest request) {
        for (MessageListener listener : mMessageListeners) {
            // The request's control becomes the message id and its param becomes the value.
            listener.onMessage(request.control, request.param);
        }
    }

    /** The played media ended: the receiver goes back to idle and publishes it. */
    public void handleMediaEnd() {
        MediaReceiverManager receiver = getMediaReceiver();
        // Reset before publishing, so what gets published is the idle defaults.
        receiver.setDefaults();
        receiver.publishAll();
    }

    private void notifySystemMessage(String msgId, String value) {
        for (SystemEventListener listener : mSystemEventListeners) {
            listener.onSystemMessage(msgId, value);
        }
    }

    @Override
    public void onConnectionStatusChange(boolean isSetupComplete) {
        if (isSetupComplete) {
            // The module is reported loaded before any subscription or listener call.
            VenueContext.getInstance().didLoad(VenueModule.VENUE_MESSAGE_BUS);
            // Only wired displays follow display devices; other clients just get the connected
            // notice.
            if (mClientInfo != null && mClientInfo.getLruType().isWired()) {
                for (String devId : DISPLAY_DEVICES) {
                    // Passing this as the callback routes the replies to statusUpdate and error.
                    subscribe(devId, getDisplayInstance(), this);
                }
            }
            for (ConnectionChangeListener listener : mConnectionListeners) {
                listener.onConnected(mServerInfo);
            }
        } else {
            for (ConnectionChangeListener listener : mConnectionListeners) {
                // Loss of the set-up connection reaches listeners as a disconnect, not as a
                // connect failure.
                listener.onDisconnect(ErrorCode.BROKEN_CONNECTION.getCode());
            }
        }
    }

    @Override
    public void onConnectionFailed() {
        for (ConnectionChangeListener listener : mConnectionListeners) {
            // The cause is always UNKNOWN_ERROR, since no detail is available here.
            listener.onConnectFailed(ErrorCode.UNKNOWN_ERROR.getCode());
        }
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        for (SystemEventListener listener : mSystemEventListeners) {
            // Delivered as a setting named "clientInfo", with the JSON form as the value and the
            // object alongside.
            listener.onSettingsChanged("clientInfo", ClientInfo.toJson(clientInfo), clientInfo);
        }
    }

    @Override
    public void statusUpdate(ControlStatus message) {
        // Skips replies with no header and any command other than GET.
        if (message.getAppHdr() == null || message.getAppHdr().getCmd() != CmdType.GET) {
            return;
        }
        for (AppData data : message.getAppDataArray()) {
            // A request needs both the now-playing device id and the control-app-request control
            // id; other now-playing controls take the display branch.
            if (NowPlayingApp.ID.equals(data.getDevId()) && NowPlayingApp.CONTROL_APP_REQUEST.equals(data.getControlId())) {
                try {
                    ControlAppRequest request = mGson.fromJson(data.getValue(), ControlAppRequest.class);
                    // fromJson yields null for empty input, and the JSON may lack a control; both
                    // cases are dropped silently.
                    if (request != null && request.control != null) {
                        sendMessageToListeners(request);
                    }
                } catch (JsonSyntaxException e) {
                    // A malformed value is logged and skipped, and the remaining entries of the
                    // same message are still processed.
                    Timber.w("Control request is not a json: %s", data.getValue());
                }
            } else if (data.getValue() != null && !data.getValue().isEmpty()) {
                for (AppDataMessageListener listener : mDisplayListeners) {
                    listener.onMessage(data);
                }
            }
        }
    }

    @Override
    public void error(ControlStatus message) {
        // Error replies are only logged; no listener is told.
        Timber.w("%s: error %s", mClientName, message);
    }
}
