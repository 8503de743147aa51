/*
 * Mirrors one remote parameter set in memory. The shared object from getInstance subscribes itself
 * whenever onConnectionStatusChange reports a connection. statusUpdate stores each value from a
 * non-empty GET reply in mControlValueMap and then calls that parameter's listeners, and
 * getParameter reads the cache, giving the empty string for ids not yet received.
 * subscribeParameter adds a listener and replays the current value at once, so it works before or
 * after the first reply.
 */
package com.galtebex.venueapplibrary.common.system;

import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Customization extends AbstractCmClient implements ControlStatusCallback {
  private static Customization sCustomization;

  /**
   * Public, unlike INSTANCE; registerDevice passes it to subscribe on each connect.
   */
  public final static String DEVICE_ID = "551";
  private final static String INSTANCE = "1";

  public interface SettingsChangedListener {
    public void onSettingsChanged(String parameter, String value);
  }

  private ConcurrentHashMap<String, String> mControlValueMap =
      new ConcurrentHashMap<String, String>();
  private ConcurrentHashMap<String, Set<SettingsChangedListener>> mSettingsListeners =
      new ConcurrentHashMap<String, Set<SettingsChangedListener>>();

  private Customization(long hdl, String clName) {
    super(hdl, clName);
  }

  public static synchronized Customization getInstance() {
    if (sCustomization == null) {
      sCustomization = new Customization(0, Customization.class.getName());
    }

    return sCustomization;
  }

  private void registerDevice() {
    subscribe(DEVICE_ID, INSTANCE, this);
  }

  public String getParameter(String parameter) {
    String sValue = mControlValueMap.get(parameter);
    return (sValue == null ? "" : sValue);
  }

  /**
   * If two threads both pass containsKey, putIfAbsent keeps the first set, so both listeners end
   * up in one set. The replay call then runs on the caller's thread.
   */
  public void subscribeParameter(String parameter, SettingsChangedListener listener) {
    if (!mSettingsListeners.containsKey(parameter)) {
      Set<SettingsChangedListener> set =
          Collections.newSetFromMap(new ConcurrentHashMap<SettingsChangedListener, Boolean>());
      mSettingsListeners.putIfAbsent(parameter, set);
    }
    mSettingsListeners.get(parameter).add(listener);

    listener.onSettingsChanged(parameter, getParameter(parameter));
  }

  /**
   * Leaves the emptied set in the map; an unknown id is ignored.
   */
  public void unSubscribeParameter(String parameter, SettingsChangedListener listener) {
    if (mSettingsListeners.containsKey(parameter)) {
      mSettingsListeners.get(parameter).remove(listener);
    }
  }

  @Override
  public void onConnectionFailed() {

  }

  @Override
  public void onConnectionClientInfoChange(ClientInfo clientInfo) {

  }

  @Override
  public void onConnectionStatusChange(boolean connect) {
    if (connect) {
      registerDevice();
    }
  }

  @Override
  public void statusUpdate(ControlStatus cs) {
    // Entries are applied in array order, cache first and listeners second, so a callback that
    // calls getParameter sees its own value. Replies that are not GET, or that are empty, are
    // dropped.
    if (cs.getAppHdr() != null && cs.getAppHdr().getCmd() == CmdType.GET
        && cs.getAppDataArray().size() > 0) {
      for (AppData data : cs.getAppDataArray()) {
        String parameter = data.getControlId();
        String value = data.getValue();

        mControlValueMap.put(parameter, value);

        notifyListeners(parameter, value);
      }
    }
  }

  @Override
  public void error(ControlStatus errorStatus) {

  }

  private void notifyListeners(String parameter, String value) {
    if (mSettingsListeners.containsKey(parameter)) {
      Set<SettingsChangedListener> listeners = mSettingsListeners.get(parameter);
      for (SettingsChangedListener listener : listeners) {
        listener.onSettingsChanged(parameter, value);
      }
    }
  }
}
