/*
 * Moves Control Status traffic between client callbacks and the Venue Webservice endpoint through
 * two bounded queues, each drained by its own thread started in initialize. Outgoing messages from
 * sendToServer first have their callback registered, once per AppData entry, in the map for their
 * command, and are then handed to the endpoint. Incoming messages from sendToClients are grouped
 * by AppData key and matched back to those callbacks. Get, set and unsubscribe callbacks fire once
 * and are removed, while subscribe callbacks stay until an unsubscribe or removeClient. The
 * queueMutex semaphore serialises map access between the two threads and removeClient, and
 * shutdown stops both threads at their next poll.
 */
package com.galtebex.venueapplibrary.connectionmanager;

import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

/**
 * This class handles the communication between the Venue Webservice and a client application.
 *
 * It maintains a collection of interested clients and a threads in which all system and application
 * data requests are processed
 *
 * Callbacks are is registered in the Get/Set/Unsubscribe Maps by a String build in the following format:
 * clientID.DevID.InstanceID
 * clientID is the applicationHeader clientID
 * DevID is the application DevID
 * InstanceID is the application instanceID
 * Subscribe callbacks are registered per AppData key and client ID.
 *
 * When a message is sent to the Venue Webservice its callback is registered in the map for its command
 * When a message is received from the Venue Webservice its AppData messages are correlated to the
 * mGetStatusCbMap, mSetStatusCbMap, mSubscribeStatusCbMap and mUnsubscribeStatusCbMap
 *
 *
 */
class CmEventMonitor {

  /**
   * Pairs an outgoing message with its callback, so the send thread can register the callback
   * before it forwards the message.
   */
  private class CmEventServerMsg {

    CmEventServerMsg(ControlStatus aCs, ControlStatusCallback aCsCb) {
      cs = aCs;
      csCb = aCsCb;
    }

    public ControlStatus cs;
    public ControlStatusCallback csCb;
  }

  /**
   * One permit, so only one of the send thread, the receive thread and removeClient touches the
   * callback maps at a time. It is static, so every instance shares it.
   */
  static Semaphore queueMutex = new Semaphore(1);

  private static CMWSEndpoint mCMWSEndpoint = null;

  /**
   * Both queues hold at most 1024 messages; put blocks the caller while a queue is full.
   */
  private BlockingQueue<CmEventServerMsg> mSendEventQueue = new ArrayBlockingQueue<CmEventServerMsg>(1024);
  private BlockingQueue<ControlStatus> mRecieveEventQueue = new ArrayBlockingQueue<ControlStatus>(1024);
  private Map<String, ControlStatusCallback> mGetStatusCbMap = new HashMap<String, ControlStatusCallback>();
  private Map<String, ControlStatusCallback> mSetStatusCbMap = new HashMap<String, ControlStatusCallback>();
  /**
   * The outer key is the AppData key, not a BuildCbId string, and the inner key is the client ID.
   * A second subscribe from the same client for the same key replaces the earlier callback.
   */
  private Map<String, Map<Long, ControlStatusCallback>> mSubscribeStatusCbMap = new HashMap<String, Map<Long, ControlStatusCallback>>();
  private Map<String, ControlStatusCallback> mUnsubscribeStatusCbMap = new HashMap<String, ControlStatusCallback>();
  private boolean bShutdown = false;


  /**
   * Example: client 1002 with devId "dev1" and devInst 2 gives "1002.dev1.2". Two pending requests
   * of the same command with the same client, device and instance share one key, so the later
   * callback overwrites the earlier one.
   */
  private String BuildCbId(Long aClientID, AppData aAppData) {
    String callbackID = aClientID.toString() + "." +
        aAppData.getDevId() + "." + aAppData.getDevInst();

    return callbackID;
  }

  /**
   * Signals the processing threads to stop and clears all registered callbacks
   */
  void shutdown() {
    // The threads see the flag only after their current poll returns, so they stop within about
    // one second. Messages still waiting in the queues are not delivered.
    bShutdown = true;

    mGetStatusCbMap.clear();
    mSetStatusCbMap.clear();
    mSubscribeStatusCbMap.clear();
    mUnsubscribeStatusCbMap.clear();
  }

  /**
   * Removes a client ID from the Maps
   * This will subsequently make unclaimed callbacks to be freed
   * @param aClientId  Client to remove.
   */
  void removeClient(long aClientId) {
    // Collects the callbacks taken out of the one-shot maps, so that any subscription using the
    // same callback object is also dropped below.
    List<ControlStatusCallback> callbacksToRemove = new ArrayList<ControlStatusCallback>();
    try {
      queueMutex.acquire();

      Iterator<Map.Entry<String, ControlStatusCallback>> iter = mUnsubscribeStatusCbMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, ControlStatusCallback> entry = iter.next();
        // The trailing dot keeps client 1 from matching keys of client 10, because "10.dev1.2"
        // does not start with "1.".
        if (entry.getKey().startsWith(aClientId + ".")) {
          callbacksToRemove.add(mUnsubscribeStatusCbMap.get(entry.getKey()));
          iter.remove();
        }
      }
      iter = mSetStatusCbMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, ControlStatusCallback> entry = iter.next();
        if (entry.getKey().startsWith(aClientId + ".")) {
          callbacksToRemove.add(mSetStatusCbMap.get(entry.getKey()));
          iter.remove();
        }
      }
      iter = mGetStatusCbMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry<String, ControlStatusCallback> entry = iter.next();
        if (entry.getKey().startsWith(aClientId + ".")) {
          callbacksToRemove.add(mGetStatusCbMap.get(entry.getKey()));
          iter.remove();
        }
      }


      // Drops a subscription if its callback was removed above or if it belongs to this client. A
      // key whose inner map becomes empty is removed as well, so later lookups by that key return
      // null instead of an empty map.
      Iterator<Map.Entry<String, Map<Long, ControlStatusCallback>>> i = mSubscribeStatusCbMap.entrySet().iterator();
      while (i.hasNext()) {
        Map.Entry<String, Map<Long, ControlStatusCallback>> entry = i.next();
        Set set = entry.getValue().entrySet();
        for (Iterator itr = set.iterator(); itr.hasNext(); ) {
          Map.Entry<Long, ControlStatusCallback> entry2 = (Map.Entry) itr.next();
          ControlStatusCallback cb = entry2.getValue();

          if (callbacksToRemove.contains(cb) || entry2.getKey() == aClientId) {
            Map<Long, ControlStatusCallback> temp = mSubscribeStatusCbMap.get(entry.getKey());
            if (temp != null) {
              itr.remove();
              if (temp.size() == 0) {
                i.remove();
              }
            }
          }
        }
      }
      Timber.d("removeClient: clientId: %d completed.", aClientId);
    } catch (Exception e) {
      // Errors are only logged, and finally still returns the permit so the worker threads are not
      // blocked.
      Timber.e(e, "Exception while cleaning up Client ID: %s", aClientId);
    } finally {
      queueMutex.release();
    }
    callbacksToRemove.clear();
  }

  /**
   * Start processing data send and receiving
   *
   * @param aCMWSEndpoint the Venue Webservice to send data to
   */
  public void initialize(CMWSEndpoint aCMWSEndpoint) {
    // Cleared so that a monitor that was shut down can be started again by a new initialize call.
    bShutdown = false;
    mCMWSEndpoint = aCMWSEndpoint;

    // Start Thread to handle to monitor the send Queue
    Thread cmEventMonitorSendThread = new Thread(new Runnable() {
      @Override
      public void run() {
        CmEventServerMsg serverMsg;
        try {
          while (true) {
            // The one-second timeout lets the loop check bShutdown even when nothing is queued. A
            // message taken in the same pass that sees the flag is dropped.
            serverMsg = mSendEventQueue.poll(1000, TimeUnit.MILLISECONDS);
            if (bShutdown) {
              return;
            }
            if (serverMsg != null) {
              // The permit is held while the callback is registered and the message is forwarded.
              // The receive thread needs the same permit, so it cannot look up a reply before that
              // reply's callback is in the map.
              queueMutex.acquire();
              Timber.d("mSendEventQueue dequeue event.");
              List<AppData> appDataArray = serverMsg.cs.getAppDataArray();
              Long clientID = serverMsg.cs.getAppHdr().getClientId();
              CmdType cmd = serverMsg.cs.getAppHdr().getCmd();

              // Every AppData entry gets its own registration with the same callback. For example,
              // a GET naming two devices puts two keys in mGetStatusCbMap that both point to one
              // callback.
              for (int ii = 0; ii < appDataArray.size(); ii++) {
                AppData appData = appDataArray.get(ii);
                switch (cmd) {
                  case GET:
                    mGetStatusCbMap.put(BuildCbId(clientID, appData), serverMsg.csCb);
                    break;

                  case SET:
                    Timber.d("Set Control Status Message received");
                    mSetStatusCbMap.put(BuildCbId(clientID, appData), serverMsg.csCb);
                    break;

                  // Keyed by the AppData key, so any later update carrying that key reaches every
                  // client subscribed to it.
                  case SUBSCRIBE:
                    Timber.d("Subscribe Control Status Message received");

                    String keyString = appData.getKey();
                    Map<Long, ControlStatusCallback> cbMap = mSubscribeStatusCbMap.get(keyString);
                    if (cbMap == null) {
                      cbMap = new HashMap<Long, ControlStatusCallback>();
                      mSubscribeStatusCbMap.put(keyString, cbMap);
                    }
                    cbMap.put(clientID, serverMsg.csCb);
                    break;

                  // The client's subscription is dropped at once, before the server answers, and a
                  // one-shot callback is kept for the server's confirmation.
                  case UNSUBSCRIBE:
                    Timber.d("Subscribe Control Status Message received");
                    String key = appData.getKey();
                    Map<Long, ControlStatusCallback> cMap = mSubscribeStatusCbMap.get(key);
                    if (cMap != null) {
                      cMap.remove(clientID);
                    }
                    mUnsubscribeStatusCbMap.put(BuildCbId(clientID, appData), serverMsg.csCb);
                    break;
                }
              }
              // If the endpoint fails, the error is logged, the callbacks already registered stay
              // in place, and the permit is still released so the loop keeps running.
              try {
                aCMWSEndpoint.processChangeRequest(serverMsg.cs);
              } catch (Exception e) {
                Timber.e(e, "CmEventMonitorSend: Exception ");
              }
              queueMutex.release();
            }
          }
        } catch (InterruptedException ie) {
          Timber.e(ie, "CmEventMonitorSend: InterruptedException ");
          queueMutex.release();

        } catch (Exception e) {
          Timber.e(e, "CmEventMonitorSend: Exception ");
          queueMutex.release();
        }
        Timber.w("CmEventMonitorSend EXITING");
      }
    }, "CmEventMonitorSend Thread");
    cmEventMonitorSendThread.start();

    // Start Thread to handle to monitor the receive Queue
    Thread cmEventMonitorRecieveThread = new Thread(new Runnable() {
      @Override
      public void run() {
        ControlStatus csMsg;
        try {
          while (true) {
            // Same one-second polling as the send thread, so shutdown is noticed while idle.
            csMsg = mRecieveEventQueue.poll(1000, TimeUnit.MILLISECONDS);
            if (bShutdown) {
              return;
            }
            if (csMsg != null) {
              queueMutex.acquire();
              Timber.d("mRecieveEventQueue dequeue event.");
              List<AppData> appDataArray = csMsg.getAppDataArray();
              // An empty message is logged and skipped. The permit is released here because the
              // continue jumps past the release at the end of the block.
              if (appDataArray.size() <= 0) {
                Timber.e("Received ControlStatus has no AppData!!!! %s", ControlStatus.toJson(csMsg));
                queueMutex.release();
                continue;
              }
              Long clientID = csMsg.getAppHdr().getClientId();
              CmdType cmd = csMsg.getAppHdr().getCmd();
              // Groups entries by AppData key so that each callback gets one ControlStatus per
              // key. Entries with keys k1, k2, k1 become two messages: one with both k1 entries
              // and one with the k2 entry. The first entry of each group supplies the device and
              // instance used for the callback ID.
              Map<String, List<AppData>> temp = new HashMap<String, List<AppData>>();
              for (AppData data : appDataArray) {
                if (!temp.containsKey(data.getKey())) {
                  temp.put(data.getKey(), new ArrayList<AppData>());
                }
                temp.get(data.getKey()).add(data);
              }
              for (String key : temp.keySet()) {
                List<AppData> list = temp.get(key);
                AppData ad = list.get(0);
                String deviceId = ad.getDevId();
                String uniqueNetworkKey = ad.getKey();
                String generationCreateCallbackID = BuildCbId(clientID, ad);
                ControlStatus controlStatus = new ControlStatus(csMsg.getAppHdr(), list);

                try {
                  switch (cmd) {
                    case GET:
                      // One-shot: the callback fires and is then removed, so a second reply with
                      // the same ID finds nothing here.
                      ControlStatusCallback cb = mGetStatusCbMap.get(generationCreateCallbackID);
                      if (cb != null) {
                        cb.statusUpdate(controlStatus);
                        mGetStatusCbMap.remove(generationCreateCallbackID);
                      } else {
                        // A GET reply with no pending request goes to the subscribers of its
                        // AppData key and then to those registered under the device ID plus a dot.
                        // For example, devId "dev1" is looked up under "dev1.".
                        if (mSubscribeStatusCbMap.size() > 0) {
                          Map<Long, ControlStatusCallback> tempcbmap = mSubscribeStatusCbMap.get(uniqueNetworkKey);
                          if (tempcbmap != null) {
                            Collection<ControlStatusCallback> collect = tempcbmap.values();
                            for (ControlStatusCallback callback : collect) {
                              callback.statusUpdate(controlStatus);
                            }
                          }
                          tempcbmap = mSubscribeStatusCbMap.get(deviceId + ".");
                          if (tempcbmap != null) {
                            Collection<ControlStatusCallback> collect = tempcbmap.values();
                            for (ControlStatusCallback callback : collect) {
                              callback.statusUpdate(controlStatus);
                            }
                          }
                        }
                      }
                      break;

                    case SET:
                      Timber.d("Set Control Status Message received");
                      cb = mSetStatusCbMap.get(generationCreateCallbackID);
                      if (cb != null) {
                        cb.statusUpdate(controlStatus);
                        mSetStatusCbMap.remove(generationCreateCallbackID);
                      }
                      break;

                    // Subscribe callbacks are not removed after firing; each later update with
                    // this key reaches them again.
                    case SUBSCRIBE:

                      Timber.d("Subscribe Control Status Message received");
                      if (mSubscribeStatusCbMap.size() > 0) {
                        Map<Long, ControlStatusCallback> tempcbmap = mSubscribeStatusCbMap.get(uniqueNetworkKey);
                        if (tempcbmap != null) {
                          Collection<ControlStatusCallback> collect = tempcbmap.values();
                          for (ControlStatusCallback callback : collect) {
                            callback.statusUpdate(controlStatus);
                          }
                        }
                      }

                      break;

                    case UNSUBSCRIBE:
                      Timber.d("Subscribe Control Status Message received");
                      cb = mUnsubscribeStatusCbMap.get(generationCreateCallbackID);
                      if (cb != null) {
                        cb.statusUpdate(controlStatus);
                        mUnsubscribeStatusCbMap.remove(generationCreateCallbackID);
                      }

                      break;
                  }
                } catch (RuntimeException e) {
                  Timber.e(e, "CmEventMonitorRecieve: Exception in a client callback");
                }
              }
              queueMutex.release();
            }
          }

        } catch (InterruptedException ie) {
          Timber.e(ie, "CmEventMonitorRecieve :InterruptedException ");
          Timber.w("CmEventMonitorRecieve EXITING");
        }
      }
    }, "CmEventMonitorRecieve Thread");
    cmEventMonitorRecieveThread.start();
  }

  /**
   * Allows an applications to submit a Control Status message if it needs to queued
   *
   * @param aCs the Control Status to send
   * @param aCsCb the resulting Control Status callback from the request
   */
  public void sendToServer(ControlStatus aCs, ControlStatusCallback aCsCb) {
    // Blocks while 1024 messages are waiting. If the wait is interrupted, the message is not
    // queued and only a log entry remains.
    try {
      mSendEventQueue.put(new CmEventServerMsg(aCs, aCsCb));
    } catch (InterruptedException e) {
      Timber.e(e, "sendToServer: InterruptedException ");
    }
  }

  /**
   * Queues a received Control Status message for delivery to the registered client callbacks
   *
   * @param aCs the Control Status to deliver
   */
  public void sendToClients(ControlStatus aCs) {
    // A null message is ignored rather than queued.
    if (aCs != null) {
      try {
        mRecieveEventQueue.put(aCs);
      } catch (InterruptedException e) {
        Timber.e(e, "sendToClients: InterruptedException ");
      }
    }
  }

  /**
   * Returns the queue of messages waiting to be sent to the server
   *
   * @return the send queue
   */
  public BlockingQueue getSendQueue() {
    // Returns the queue itself, so items added or taken through it change what the send thread
    // sees.
    return mSendEventQueue;
  }


}
