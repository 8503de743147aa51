/*
 * Keeps a local cache of the control values received for the DEVICE_ID and INSTANCE pair, and
 * passes each change on to per-parameter listeners. The one shared object from getInstance
 * subscribes itself as the ControlStatusCallback whenever onConnectionStatusChange reports a
 * connection. After that, statusUpdate writes every value from a GET reply into mControlValueMap
 * and then calls the listeners registered for that parameter. Callers read a cached value with
 * getParameter or register through subscribeSettings, which replays the current value at once, so
 * a listener gets a value whether it subscribes before or after the reply arrives. The long list
 * of public strings can be passed as the parameter argument of these methods.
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

public class Completion extends AbstractCmClient implements ControlStatusCallback {
  /**
   * Created lazily by getInstance and assigned nowhere else, so every caller in the process shares
   * one cache and one set of listeners.
   */
  private static Completion sCompletion;

  /**
   * DEVICE_ID and INSTANCE are passed to subscribe by registerDevice on every connect; changing
   * them changes what subscribe is asked for.
   */
  private final static String DEVICE_ID = "552";
  private final static String INSTANCE = "1";

  /**
   * These are control-id strings for the parameter argument of getParameter, subscribeSettings and
   * unSubscribeSettings. They match only when they equal the id that AppData.getControlId returns,
   * because statusUpdate keys the cache by that exact string. The match is on text, not number, so
   * "01" would not match "1".
   */
  public final static String GTSPosition = "1";
  public final static String CrewRestGroup = "16";
  public final static String OthersInputAudioGain = "288";
  public final static String FwdSpeakersAudioSharingSource = "224";
  public final static String AftSpeakersAudioSharingSource = "225";
  public final static String BluRay1SDI1InputAudioGain = "280";
  public final static String BluRay1SDI2InputAudioGain = "281";
  public final static String BluRay2SDI1InputAudioGain = "282";
  public final static String BluRay2SDI2InputAudioGain = "283";
  public final static String BluRay3SDI1InputAudioGain = "284";
  public final static String BluRay3SDI2InputAudioGain = "285";
  public final static String BluRay4SDI1InputAudioGain = "286";
  public final static String BluRay4SDI2InputAudioGain = "287";
  public final static String HDMIDEU1InputAudioGain = "274";
  public final static String HDMIDEU2InputAudioGain = "275";
  public final static String HDMIDEU3InputAudioGain = "276";
  public final static String HDMIDEU4InputAudioGain = "277";
  public final static String HDMIDEU5InputAudioGain = "278";
  public final static String HDMIDEU6InputAudioGain = "279";
  public final static String VHF2RadioInputGain = "271";
  public final static String AircraftDNNumber = "256";
  public final static String LightsLunuleLight = "175";
  public final static String LightsSideldegesAccentLight = "176";
  public final static String LightsMidMidRunAccentLight = "177";
  public final static String LightsAftMidRunAccentLight = "178";
  public final static String GenerealPurposeGroup = "242";
  public final static String GenerealPurposeEquipment1 = "243";
  public final static String GenerealPurposeEquipment1Name = "244";
  /**
   * Declaration order does not follow the values, here or elsewhere in the list: Equipment3 at 247
   * comes before Equipment2 at 245. Look up an entry by its name, not by its neighbours.
   */
  public final static String GenerealPurposeEquipment3 = "247";
  public final static String GenerealPurposeEquipment2 = "245";
  public final static String GenerealPurposeEquipment2Name = "246";
  public final static String GenerealPurposeEquipment3Name = "248";
  public final static String GenerealPurposeLight1 = "249";
  public final static String GenerealPurposeLight1Name = "250";
  public final static String GenerealPurposeLight2 = "251";
  public final static String GenerealPurposeLight2Name = "252";
  public final static String GenerealPurposeLight3 = "253";
  public final static String GenerealPurposeLight3Name = "254";
  public final static String WindowsShadesATGType = "185";
  public final static String WindowsShadesVSType = "186";
  public final static String CameraTailCamera = "228";
  public final static String CameraDownCamera = "229";
  public final static String CameraQuadCamera = "230";
  public final static String SatcomKuBand = "231";
  public final static String SatcomCellularNetwork = "233";
  public final static String SatcomAircellAxessII = "234";
  public final static String FwdLHWaterHeater = "198";
  public final static String Shower = "195";
  public final static String ShowerSpeakersPAVolume = "265";
  public final static String FwdLavSpeakersPAVolume = "264";
  public final static String VanityLightRemote = "196";
  public final static String FwdRHWaterHeater = "197";
  public final static String Chiller = "183";
  public final static String EnablePEDReLocalizeMonitoring = "261";
  public final static String PAAudioInputGain = "262";
  public final static String AftLavSpeakersPAVolume = "263";
  public final static String CrewRestSpeakersPAVolume = "266";
  public final static String FwdCabinSpeakersVolume = "267";
  public final static String AftCabinSpeakersVolume = "268";
  public final static String SIBVolume = "269";
  public final static String SIBPAVolume = "270";
  public final static String CockpitSidetoneVolume = "272";
  public final static String CockpitChimeVolume = "273";
  public final static String AircraftModel = "255";
  public final static String EnableBELightingOptions = "259";
  public final static String AircraftSerialNumber = "257";
  public final static String EnableSmartRouter = "260";
  public final static String CCPPDefaultCabinLanguageList = "313";
  public final static String CrewRestAreaMute = "17";
  public final static String ZonePlanInfoAftLH = "326";
  public final static String ZonePlanInfoAftRH = "329";
  public final static String CabinRouterSDR = "240";
  public final static String SatcomHoneywellSwift = "236";
  public final static String DoNotDisturbIndicatorLight = "181";
  public final static String EntryWayLHDisplayLighting = "6";
  public final static String EntryWayLHGalleyLighting = "5";
  public final static String EntryWayLHWellLighting = "4";
  public final static String EntryWayRHWellLighting = "10";
  public final static String EntryWayRHGalleyLighting = "11";
  public final static String EntryWayRHDisplayLighting = "12";
  public final static String EntryWayLHLunuleLighting = "7";
  public final static String EntryWayRHLunuleLighting = "13";
  public final static String EntryWayRHValanceLighting = "14";
  public final static String EntryWayLHValanceLighting = "8";
  public final static String EntryWayLHCountertopLighting = "3";
  public final static String EntryWayCabinetLength = "2";
  public final static String SmartSky = "237";
  public final static String FwdVacuumToilet = "193";
  public final static String SatcomAircellHighspeed = "235";
  public final static String AftVacuumToilet = "194";
  public final static String EnableEntryWayTempZone = "258";
  public final static String AttendantCallBuzzer = "180";
  public final static String HotLiquid = "182";
  public final static String CabinRouterSDRVoIPWiFi = "241";
  public final static String EntryWayRHCountertopLighting = "9";
  public final static String CabinRouterASCSFalconConnect = "239";
  public final static String WindowsShadesFwd = "189";
  public final static String WindowsShadesCrewRest = "188";
  public final static String WindowsShadesBulkheads = "192";
  public final static String WindowsShadesMid = "190";
  public final static String WindowsShadesAft = "191";
  public final static String WindowsShadesEntryway = "187";
  /**
   * The seat and LAM constants from here on are mixed in no numeric or seat order. Seat1's ids,
   * for example, run from 19 to 25: TPOrientation 19, TPDirection 20, PluginUSB 21, PluginUSBArm
   * 22, SmartSeat 23, QABGUI 24, QABHardButton 25.
   */
  public final static String Seat1QABGUI = "24";
  public final static String Seat1PluginUSB = "21";
  /**
   * For LAM1 to LAM8, Type is 200 + 3*(n-1), BTWiFiAntenna is one more and HDMI is two more; LAM5,
   * for instance, is 212, 213 and 214.
   */
  public final static String LAM1HDMI = "202";
  public final static String LAM2HDMI = "205";
  public final static String LAM1BTWiFiAntenna = "201";
  public final static String Seat2TPOrientation = "26";
  public final static String LAM7HDMI = "220";
  public final static String Seat2QABGUI = "31";
  public final static String Seat2PluginUSB = "28";
  public final static String Seat3TPDirection = "34";
  public final static String LAM6BTWiFiAntenna = "216";
  public final static String Seat1TPOrientation = "19";
  public final static String LAM4BTWiFiAntenna = "210";
  public final static String Seat9TPDirection = "89";
  public final static String LAM3BTWiFiAntenna = "207";
  public final static String LAM4HDMI = "211";
  public final static String LAM2Type = "203";
  public final static String Seat11QABGUI = "111";
  public final static String LAM2BTWiFiAntenna = "204";
  public final static String Seat10SmartSeat = "101";
  public final static String LAM1Type = "200";
  public final static String Seat3PluginUSB = "35";
  public final static String Seat17SmartSeat = "157";
  public final static String Seat13QABGUI = "130";
  public final static String Seat1QABHardButton = "25";
  public final static String Seat12TPOrientation = "114";
  public final static String Seat7SmartSeat = "77";
  public final static String Seat17TPOrientation = "152";
  public final static String LAM3Type = "206";
  public final static String Seat4SmartSeat = "48";
  public final static String Seat16TPDirection = "143";
  public final static String Seat7TPOrientation = "72";
  public final static String Seat1PluginUSBArm = "22";
  public final static String LAM5Type = "212";
  public final static String Seat9TPOrientation = "88";
  public final static String Seat19QABHardButton = "163";
  public final static String Seat16QABHardButton = "149";
  public final static String Seat12TPDirection = "115";
  public final static String Seat1SmartSeat = "23";
  public final static String Seat14ReadingLightHardButton = "134";
  public final static String Seat8QABHardButton = "86";
  public final static String Seat10PluginUSB = "98";
  public final static String Seat4TPDirection = "44";
  public final static String Seat11PluginUSB = "109";
  public final static String Seat12PluginUSB = "116";
  public final static String Seat8TPOrientation = "80";
  public final static String Seat6SeatMonitoring = "69";
  public final static String Seat11TPOrientation = "107";
  public final static String Seat20TPOrientation = "164";
  public final static String Seat18QABHardButton = "162";
  public final static String LAM8Type = "221";
  public final static String LAM5BTWiFiAntenna = "213";
  public final static String LAM5HDMI = "214";
  public final static String LAM8HDMI = "223";
  public final static String Seat1TPDirection = "20";
  public final static String Seat20PluginUSB = "166";
  public final static String Seat16SmartSeat = "147";
  public final static String Seat5TPOrientation = "53";
  public final static String Seat4PluginUSB = "45";
  public final static String Seat12SmartSeat = "119";
  public final static String Seat17PluginUSB = "154";
  public final static String Seat15TPDirection = "136";
  public final static String Seat13PluginUSB = "126";
  public final static String Seat3TPOrientation = "33";
  public final static String Seat16PluginUSB = "144";
  public final static String Seat15SmartSeat = "138";
  public final static String Seat5SmartSeat = "58";
  public final static String Seat6TPOrientation = "61";
  public final static String Seat7PluginUSB = "74";
  public final static String Seat2TPDirection = "27";
  public final static String LAM3HDMI = "208";
  public final static String Seat2SmartSeat = "30";
  public final static String Seat9PluginUSB = "90";
  public final static String Seat11TPDirection = "108";
  public final static String Seat13TPDirection = "125";
  public final static String Seat3SmartSeat = "38";
  public final static String Seat10TPDirection = "97";
  public final static String Seat6SmartSeat = "66";
  public final static String LAM4Type = "209";
  public final static String Seat3QABGUI = "39";
  public final static String Seat5TPDirection = "54";
  public final static String Seat11SmartSeat = "110";
  public final static String Seat4TPOrientation = "43";
  public final static String Seat6PluginUSBArm = "64";
  public final static String Seat7TPDirection = "73";
  public final static String Seat5PluginUSB = "55";
  public final static String Seat8QABGUI = "85";
  public final static String Seat2QABHardButton = "32";
  public final static String Seat3QABHardButton = "40";
  public final static String Seat13QABHardButton = "131";
  public final static String Seat6PluginUSB = "63";
  public final static String Seat10PluginUSBArm = "99";
  public final static String Seat5QABHardButton = "60";
  public final static String Seat15TPOrientation = "135";
  public final static String Seat17TPDirection = "153";
  public final static String Seat12PluginUSBArm = "117";
  public final static String Seat16PluginUSBArm = "145";
  public final static String Seat16QABGUI = "148";
  public final static String Seat4QABHardButton = "50";
  public final static String Seat7QABHardButton = "79";
  public final static String Seat10QABGUI = "102";
  public final static String Seat7QABGUI = "78";
  public final static String Seat17QABHardButton = "159";
  public final static String Seat16TPOrientation = "142";
  public final static String Seat15PluginUSB = "137";
  public final static String Seat17QABGUI = "158";
  public final static String Seat12QABHardButton = "121";
  public final static String Seat20TPDirection = "165";
  public final static String Seat6TPDirection = "62";
  public final static String Seat17PluginUSBArm = "155";
  public final static String Seat20SmartSeat = "169";
  public final static String Seat9SmartSeat = "93";
  public final static String Seat12QABGUI = "120";
  public final static String Seat8PluginUSBArm = "83";
  public final static String LAM7Type = "218";
  public final static String Seat5QABGUI = "59";
  public final static String Seat8PluginUSB = "82";
  public final static String Seat20QABGUI = "170";
  public final static String Seat10TPOrientation = "96";
  public final static String Seat9PluginUSBArm = "91";
  public final static String Seat13PluginUSBArm = "127";
  public final static String Seat6QABGUI = "67";
  public final static String Seat15QABHardButton = "140";
  public final static String Seat20QABHardButton = "171";
  public final static String Seat15QABGUI = "139";
  public final static String LAM6Type = "215";
  public final static String Seat8TPDirection = "81";
  public final static String Seat12ElectricDivanGUI = "122";
  public final static String Seat2PluginUSBArm = "29";
  public final static String Seat20PluginUSBArm = "167";
  public final static String Seat22TPDirection = "174";
  public final static String SmokeDetector = "15";
  public final static String Seat16ElectricDivanHardButton = "151";
  public final static String Seat17ElectricDivanHardButton = "161";
  public final static String Seat8MidRunTableLighting = "87";
  public final static String Seat13ElectricDivanGUI = "132";
  public final static String Seat17ElectricDivanGUI = "160";
  public final static String Seat6ReadingLightHardButton = "71";
  public final static String Seat16ElectricDivanGUI = "150";
  public final static String Seat22TPOrientation = "173";
  public final static String Seat4QABGUI = "49";
  public final static String Seat10QABHardButton = "103";
  public final static String Seat13SmartSeat = "129";
  public final static String Seat12PluginEthernet = "118";
  public final static String Seat3ElectricDivanGUI = "41";
  public final static String Seat11QABHardButton = "112";
  public final static String Seat9QABGUI = "94";
  public final static String Seat13TPOrientation = "124";
  public final static String Seat9QABHardButton = "95";
  public final static String LAM8BTWiFiAntenna = "222";
  public final static String BDP1Source = "226";
  public final static String BDP2Source = "227";
  public final static String EntertainementSourcesSuroundS = "199";
  public final static String LAM6HDMI = "217";
  public final static String LAM7BTWiFiAntenna = "219";
  public final static String Seat10PluginEthernet = "100";
  public final static String Seat10ReadingLightHardButton = "106";
  public final static String Seat10SeatMonitoring = "104";
  public final static String Seat10TableMonitoring = "105";
  public final static String Seat11ReadingLightHardButton = "113";
  public final static String Seat12ElectricDivanHardButton = "123";
  public final static String Seat13ElectricDivanHardButton = "133";
  public final static String Seat13PluginEthernet = "128";
  public final static String Seat16PluginEthernet = "146";
  public final static String Seat17PluginEthernet = "156";
  public final static String Seat20PluginEthernet = "168";
  public final static String Seat22TPAvailable = "172";
  public final static String Seat3ElectricDivanHardButton = "42";
  public final static String Seat3PluginEthernet = "37";
  public final static String Seat3PluginUSBArm = "36";
  public final static String Seat4ElectricDivanGUI = "51";
  public final static String Seat4ElectricDivanHardButton = "52";
  public final static String Seat4PluginEthernet = "47";
  public final static String Seat4PluginUSBArm = "46";
  public final static String Seat5PluginEthernet = "57";
  public final static String Seat5PluginUSBArm = "56";
  public final static String Seat6PluginEthernet = "65";
  public final static String Seat6QABHardButton = "68";
  public final static String Seat6TableMonitoring = "70";
  public final static String Seat7PluginEthernet = "76";
  public final static String Seat7PluginUSBArm = "75";
  public final static String Seat8SmartSeat = "84";
  public final static String Seat9PluginEthernet = "92";

  /**
   * Called on the caller's thread by subscribeSettings for the first value, and on whatever thread
   * runs statusUpdate for later ones. A listener gets the empty string when no value has arrived
   * yet.
   */
  public interface SettingsChangedListener {
    public void onSettingsChanged(String parameter, String value);
  }

  /**
   * Holds the last value received for each control id. Entries are only added or overwritten,
   * never removed, so a value stays cached after a disconnect. ConcurrentHashMap rejects null keys
   * and values, so a null id or value from AppData makes put throw NullPointerException.
   */
  private ConcurrentHashMap<String, String> mControlValueMap =
      new ConcurrentHashMap<String, String>();
  /**
   * Holds one listener set per control id, created on the first subscribe and kept after it
   * becomes empty, so unsubscribing never removes a key. Each set is backed by a
   * ConcurrentHashMap, so adds, removes and iteration can overlap without
   * ConcurrentModificationException.
   */
  private ConcurrentHashMap<String, Set<SettingsChangedListener>> mSettingsListeners =
      new ConcurrentHashMap<String, Set<SettingsChangedListener>>();


  /**
   * Private, so instances come only from getInstance; the handle 0 and the class name go straight
   * to AbstractCmClient.
   */
  private Completion(long hdl, String clName) {
    super(hdl, clName);
  }

  /**
   * Synchronized so that two threads making the first call at the same time cannot each create an
   * instance; later calls return the stored one.
   */
  public static synchronized Completion getInstance() {
    if (sCompletion == null) {
      sCompletion = new Completion(0, Completion.class.getName());
    }

    return sCompletion;
  }

  private void registerDevice() {
    subscribe(DEVICE_ID, INSTANCE, this);
  }

  /**
   * Reads the cache without asking the server. For an id whose GET reply has not arrived, or that
   * is never sent, the result is the empty string, not null. A null parameter throws
   * NullPointerException from ConcurrentHashMap.get.
   */
  public String getParameter(String parameter) {
    String sValue = mControlValueMap.get(parameter);
    return (sValue == null ? "" : sValue);
  }

  /**
   * Registers a listener for one control id and replays the current value to it at once, so a
   * listener that subscribes late does not wait for the next update.
   */
  public void subscribeSettings(String parameter, SettingsChangedListener listener) {
    // containsKey is only a shortcut. If two threads both find the key missing, putIfAbsent keeps
    // whichever set was stored first and drops the other. Keys are never removed, so the get below
    // always returns that one shared set.
    if (!mSettingsListeners.containsKey(parameter)) {
      Set<SettingsChangedListener> set =
          Collections.newSetFromMap(new ConcurrentHashMap<SettingsChangedListener, Boolean>());
      mSettingsListeners.putIfAbsent(parameter, set);
    }
    // Adding a listener that is already in the set keeps a single entry, so it is notified once
    // per update, but the replay below still calls it again.
    mSettingsListeners.get(parameter).add(listener);

    // Runs on the caller's thread before this method returns and passes the cached value, or the
    // empty string if none has arrived.
    listener.onSettingsChanged(parameter, getParameter(parameter));
  }

  /**
   * Removes the listener only from a set that already exists. An unknown id, or a listener never
   * added, is ignored, and the emptied set stays in the map.
   */
  public void unSubscribeSettings(String parameter, SettingsChangedListener listener) {
    if (mSettingsListeners.containsKey(parameter)) {
      mSettingsListeners.get(parameter).remove(listener);
    }
  }

  /**
   * Left empty, so a failed connection or a client-info change leaves the cache and the listeners
   * as they are.
   */
  @Override
  public void onConnectionFailed() {

  }

  @Override
  public void onConnectionClientInfoChange(ClientInfo clientInfo) {

  }

  /**
   * Calls registerDevice on every true report, so a reconnect subscribes again. A false report
   * changes nothing, so cached values and listeners stay as they were.
   */
  @Override
  public void onConnectionStatusChange(boolean connect) {
    if (connect) {
      registerDevice();
    }
  }

  /**
   * Applies only GET replies that have a header and at least one AppData entry. Any other reply,
   * including other command types, is dropped without touching the cache.
   */
  @Override
  public void statusUpdate(ControlStatus cs) {
    if (cs.getAppHdr() != null && cs.getAppHdr().getCmd() == CmdType.GET
        && cs.getAppDataArray().size() > 0) {
      // Entries are applied in array order. If one reply holds the same id twice, the later value
      // ends up in the cache, and listeners hear both values, first one then the other.
      for (AppData data : cs.getAppDataArray()) {
        String parameter = data.getControlId();
        String value = data.getValue();

        // The cache is written before listeners are notified, so a listener that calls
        // getParameter from its callback already sees the new value.
        mControlValueMap.put(parameter, value);

        // Listeners are notified even when the value equals the one already cached; nothing checks
        // whether it changed.
        notifyListeners(parameter, value);
      }
    }
  }

  /**
   * Error statuses are ignored, and the cache keeps its previous values.
   */
  @Override
  public void error(ControlStatus errorStatus) {

  }

  /**
   * Called for each applied entry; an id with no subscribers is skipped after it has been cached.
   */
  private void notifyListeners(String parameter, String value) {
    if (mSettingsListeners.containsKey(parameter)) {
      Set<SettingsChangedListener> listeners = mSettingsListeners.get(parameter);
      // Iterates the live concurrent set, so a listener may unsubscribe itself or others from
      // inside its callback, and a listener added during the loop may or may not be called this
      // time. If a listener throws, the loop stops and the exception leaves statusUpdate, so the
      // remaining entries in that reply are not applied.
      for (SettingsChangedListener listener : listeners) {
        listener.onSettingsChanged(parameter, value);
      }
    }
  }

}
