/*
 * One shared instance subscribes to the system and announcement devices each time the connection
 * comes up. It receives their updates in statusUpdate and maps each device and control pair to an
 * Event. It keeps the latest value per event and calls the listeners on the delivering thread.
 * Queries read only that stored map: they return booleans as the strings "true" or "false" and
 * missing values as "".
 */
package com.galtebex.venueapplibrary.common.system;

import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.device.Announcement;
import com.galtebex.venueapplibrary.core.device.System;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import timber.log.Timber;

/**
 * Keeps the cabin's system state (device 550) and announcement state (device 534): entertainment
 * pauses, load shed, camera inhibit, logo, announcement source and the ICS restart hash, and tells
 * its listeners of each change.
 */
public class SystemEvents extends AbstractCmClient implements ControlStatusCallback {
  /**
   * Created lazily by getInstance, with a handle of 0 passed to the superclass.
   */
  private static SystemEvents sSystemEvents;

  // control of device 550 holding the hash of the last ICS restart
  public final static String ICS_RESTART_HASH = "25";

  /**
   * The second id is the event's control on the announcement device; when it is null, the event
   * can come only from the system device.
   */
  public enum Event {
    LOADSHED_LH(System.LOADSHED_LH_DISCRETE, null),
    LOADSHED_RH(System.LOADSHED_RH_DISCRETE, null),
    ENTERTAINMENT_PAUSE(System.ENTERTAINMENT_PAUSE, Announcement.ENTERTAINMENT_PAUSE),
    ENTERTAINMENT_AUDIO_PAUSE(System.ENTERTAINMENT_AUDIO_PAUSE, Announcement.ENTERTAINMENT_AUDIO_PAUSE),
    ENTERTAINMENT_VIDEO_PAUSE(System.ENTERTAINMENT_VIDEO_PAUSE, Announcement.ENTERTAINMENT_VIDEO_PAUSE),
    PED_ENTERTAINMENT_PAUSE(System.PED_ENTERTAINMENT_PAUSE, Announcement.PED_ENTERTAINMENT_PAUSE),
    DISABLE_ENTERTAINMENT_GUI(System.DISABLE_ENTERTAINMENT_GUI, Announcement.DISABLE_ENTERTAINMENT_GUI),
    CAMERA_INHIBIT(System.CAMERA_INHIBIT, null),
    SELECTED_LOGO_FILE(System.SELECTED_LOGO_FILE, null),
    ANNOUNCEMENT_AUDIO_SRC_TYPE(System.ANNOUNCEMENT_AUDIO_SRC_TYPE, null),
    ICS_RESTART_HASH(SystemEvents.ICS_RESTART_HASH, null);

    private final String systemControlId;
    private final String announcementControlId;

    Event(String systemControlId, String announcementControlId) {
      this.systemControlId = systemControlId;
      this.announcementControlId = announcementControlId;
    }

    /**
     * A devId equal to System.ID is matched against system control ids, and any other device
     * against announcement ids. The first matching constant wins. Null ids never equal a string,
     * so a control with no mapped id yields null, and statusUpdate ignores it.
     */
    static Event fromControl(String devId, String controlId) {
      for (Event event : values()) {
        String id = System.ID.equals(devId) ? event.systemControlId : event.announcementControlId;
        if (controlId.equals(id)) {
          return event;
        }
      }
      return null;
    }
  }

  public interface SystemEventListener {
    void onSystemEvent(Event key, String newValue);
  }

  /**
   * Latest accepted value per event; a missing key reads as "" through getValue.
   */
  private final ConcurrentHashMap<Event, String> mValues = new ConcurrentHashMap<>();
  // last value of each control ("devId.controlId"): an event of two devices changes only when one of them changes
  private final ConcurrentHashMap<String, String> mControlValues = new ConcurrentHashMap<>();
  /**
   * Copy-on-write, so listeners can be added while statusUpdate iterates over the set.
   */
  private final CopyOnWriteArraySet<SystemEventListener> mListeners = new CopyOnWriteArraySet<>();

  private SystemEvents(long hdl, String clName) {
    super(hdl, clName);
  }

  public static synchronized SystemEvents getInstance() {
    if (sSystemEvents == null) {
      sSystemEvents = new SystemEvents(0, SystemEvents.class.getName());
    }
    return sSystemEvents;
  }

  public void subscribeSystemEvents(SystemEventListener listener) {
    mListeners.add(listener);
  }

  private String getValue(Event event) {
    String value = mValues.get(event);
    return value == null ? "" : value;
  }

  /**
   * Case-insensitive: "TRUE" gives "true", while "" or any other text gives "false".
   */
  private String isTrue(Event event) {
    return Boolean.toString(getValue(event).equalsIgnoreCase("true"));
  }

  public String getICSRestartHash() {
    return getValue(Event.ICS_RESTART_HASH);
  }

  /** "true" while a passenger announcement is the announcement audio source */
  public String isPA() {
    return Boolean.toString(getValue(Event.ANNOUNCEMENT_AUDIO_SRC_TYPE).contains("PA"));
  }

  /** "true" while the briefer is the announcement audio source */
  public String isBrieferActive() {
    return Boolean.toString(getValue(Event.ANNOUNCEMENT_AUDIO_SRC_TYPE).contains("Brief"));
  }

  public String isDisableEntGui() {
    return isTrue(Event.DISABLE_ENTERTAINMENT_GUI);
  }

  public String isEntertainmentPause() {
    return isTrue(Event.ENTERTAINMENT_PAUSE);
  }

  public String isEntertainmentAudioPause() {
    return isTrue(Event.ENTERTAINMENT_AUDIO_PAUSE);
  }

  public String isEntertainmentVideoPause() {
    return isTrue(Event.ENTERTAINMENT_VIDEO_PAUSE);
  }

  public String isPEDEntertainmentPause() {
    return isTrue(Event.PED_ENTERTAINMENT_PAUSE);
  }

  public String isLHLoadShedEnabled() {
    return isTrue(Event.LOADSHED_LH);
  }

  public String isRHLoadShedEnabled() {
    return isTrue(Event.LOADSHED_RH);
  }

  public String isLoadShedEnabled() {
    // True when either side sheds; for example, LH "false" and RH "TRUE" give "true".
    return Boolean.toString(Boolean.parseBoolean(isLHLoadShedEnabled()) || Boolean.parseBoolean(isRHLoadShedEnabled()));
  }

  public String getSelectedLogoFile() {
    return getValue(Event.SELECTED_LOGO_FILE);
  }

  @Override
  public void onConnectionStatusChange(boolean connect) {
    // Subscriptions are renewed on every connect; a disconnect clears nothing, so the stored
    // values stay as last seen.
    if (connect) {
      subscribe(System.ID, System.INSTANCE, this);
      subscribe(Announcement.ID, System.INSTANCE, this);
    }
  }

  @Override
  public void onConnectionFailed() {
  }

  @Override
  public void onConnectionClientInfoChange(ClientInfo clientInfo) {
  }

  @Override
  public void statusUpdate(ControlStatus cs) {
    // Only GET replies update state here; any other command, or a missing header, is dropped.
    if (cs.getAppHdr() == null || cs.getAppHdr().getCmd() != CmdType.GET) {
      return;
    }
    for (AppData data : cs.getAppDataArray()) {
      Event event = Event.fromControl(data.getDevId(), data.getControlId());
      // Null or unmapped data is skipped. put records each control's new value and returns the old
      // one, so a repeat from the same control stops here. A value the event already holds from
      // its other device is recorded but not announced. For example, when the system pause turns
      // "true" and the announcement pause then turns "true", only the first is broadcast.
      if (event == null || data.getValue() == null
          || data.getValue().equals(mControlValues.put(data.getDevId() + "." + data.getControlId(), data.getValue()))
          || data.getValue().equals(mValues.get(event))) {
        continue;
      }
      Timber.d("System event %s: %s", event, data.getValue());
      // Stored before notifying, so a listener that queries this object sees the new value.
      mValues.put(event, data.getValue());
      for (SystemEventListener listener : mListeners) {
        listener.onSystemEvent(event, data.getValue());
      }
    }
  }

  @Override
  public void error(ControlStatus errorStatus) {
    Timber.w("SystemEvents error: %s", errorStatus);
  }
}
