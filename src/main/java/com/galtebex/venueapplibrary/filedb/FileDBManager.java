/*
 * Keeps one process-wide device state (location, locale, clock format, system of units, HID type,
 * ICS restart hash, UUID, orientation) and keeps it in step with the connection manager. When the
 * connection comes up, wired LRUs look up their seat-settings instance over REST and subscribe to
 * it. Other devices subscribe to a shared JSON array holding one entry per device, keyed by SSAID.
 * Incoming GET statuses copy values into the in-memory DeviceStateType and notify each subscribed
 * FileDBListener with the key of the field that changed. Setters either rewrite this device's
 * entry and push the whole array back, or send one control value to the wired seat settings, while
 * getters read only the local state, which starts from writeDefaultValue.
 */
package com.galtebex.venueapplibrary.filedb;

import android.util.Log;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.VenueContext;
import com.galtebex.venueapplibrary.bluetooth.localization.LocalizationManager;
import com.galtebex.venueapplibrary.common.clientinfo.ClientInfo;
import com.galtebex.venueapplibrary.common.clientinfo.ClockFormat;
import com.galtebex.venueapplibrary.common.clientinfo.HidType;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;
import com.galtebex.venueapplibrary.common.clientinfo.SystemOfUnits;
import com.galtebex.venueapplibrary.connectionmanager.api.AbstractCmClient;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatus;
import com.galtebex.venueapplibrary.connectionmanager.api.ControlStatusCallback;
import com.galtebex.venueapplibrary.connectionmanager.message.AppData;
import com.galtebex.venueapplibrary.connectionmanager.message.CmdType;
import com.galtebex.venueapplibrary.core.device.MonitorInfo;
import com.galtebex.venueapplibrary.core.device.MonitorSettings;
import com.galtebex.venueapplibrary.core.device.SeatSettings;
import com.galtebex.venueapplibrary.notificationmanager.AppNotificationManager;
import com.galtebex.venueapplibrary.restapi.ConnectionStatusListener;
import com.galtebex.venueapplibrary.restapi.NetworkStatus;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The FileDBManager provides access to FileDB data and UI language.
 */
public class FileDBManager extends AbstractCmClient implements FileDBStatusApi {

    /**
     * Lazily created singleton, handed out by getInstance.
     */
    private static volatile FileDBManager mManager;

    /**
     * Starts from VenueContext LRU info and is replaced by the client info's type in
     * initFileDbState; while it is null, every setter guarded by isLruInfoNull returns without
     * doing anything.
     */
    private LruType lruType = null;
    private VenueContext mVenueContext;
    /**
     * A HashSet, so a listener added twice is notified once, and notification order is
     * unspecified.
     */
    private Set<FileDBListener> mFileDBUpdateCallback;
    /**
     * Array of {ssaid, fileDBData} objects for every PED, read from device 550 control 24 and
     * always written back as a whole; null until the first matching GET status arrives.
     */
    private JSONArray allPedsFileDBJsonArray;

    private static final String GET_DEVICE_INSTANCE_ID = "/api/RcDevices/getDeviceByDeviceId?deviceId=";
    private static final String FRAMEWORK_CONFIG = "getFrameworkConfig?ipAddress=";
    /**
     * Compared with the LRU strap id to decide gtsStrapped.
     */
    private static final String GTS_STRAP_ID = "10";
    /**
     * Seat-settings instance found in the getDeviceByDeviceId response; used both for the
     * subscription and for every wired setDevStatus call, and null until that response arrives.
     */
    private String instanceIdWiredDevices;
    /**
     * Created by writeDefaultValue during construction, so getters can read it before any status
     * has been received.
     */
    private DeviceStateType mDeviceStateType;
    private boolean gtsStrapped;
    /**
     * Makes initSetUpNotification run only once, after the first GET status handled by
     * controlStatusCallback.
     */
    private boolean isDownloadLangFileInitiated = false;
    /**
     * While false, every getter and setter logs a warning with a stack trace; the GET handler sets
     * it to true for each PED-array or seat-settings item.
     */
    private boolean noDebugForInvalidSetGet = true;
    /**
     * gtsStrapped and lruType must be set before writeDefaultValue runs, because that method
     * chooses HidType.GTS from both of them.
     */
    private FileDBManager() {
        super(0L, FileDBManager.class.getSimpleName());
        mVenueContext = VenueContext.getInstance();
        if (mVenueContext.getLruInfo() != null) {
            lruType = mVenueContext.getLruInfo().getLruType();
        }
        gtsStrapped = mVenueContext.getLruInfo() != null && mVenueContext.getLruInfo().getLruStrapId().equals(GTS_STRAP_ID);
        mFileDBUpdateCallback = new HashSet<>();
        writeDefaultValue();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized FileDBManager getInstance() {
        if (mManager == null)
            mManager = new FileDBManager();
        return mManager;
    }

    @Override
    public void onConnectionStatusChange(boolean connectionStatus) {
        // Only a true status starts initialisation; a lost connection leaves the current state as
        // it is.
        if (connectionStatus) {
            initFileDbState();
        }
    }

    /**
     * Wired LRUs request their seat-settings instance, and a DEU that is not GTS-strapped also
     * requests its framework config to find its monitor instances. Other devices subscribe
     * straight to the PED array. Localization settings are downloaded in every case.
     */
    private void initFileDbState() {
        lruType = mClientInfo.getLruType();
        if (lruType.isWired()) {
            requestConfig(GET_DEVICE_INSTANCE_ID + SeatSettings.ID, onDataMapReceived);
            if (lruType == LruType.DEU && !gtsStrapped) {
                // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is; the
                // string is built from the LRU type id and the LRU instance.
                String clientipAddress = String.format(Locale.ENGLISH, "10.240.%d.%s", mClientInfo.getLruType().getTypeId(), mClientInfo.getLruInst());
                // On Android File.separator is "/", so this yields a plain URL path.
                requestConfig("/api/RcGuiPlans" + File.separator + FRAMEWORK_CONFIG + clientipAddress, getHidTypeResponse);
            }
        } else {
            subscribe("550", "1", controlStatusCallback);
        }
        LocalizationManager.getInstance().downloadSettings();
    }

    private void updateFileDBStateForPeds() {
        // Sends the complete array, including other devices' entries, so a change to this device's
        // entry is published together with the whole list.
        setDevStatus("550", "1", "24", String.valueOf(allPedsFileDBJsonArray), controlStatusCallback);
    }

    private void updateWiredLruStates(String controlId, String controlStatus) {
        // Local state is not changed here; it only changes when controlStatusCallback receives a
        // GET status for that seat-settings control.
        setDevStatus(SeatSettings.ID, instanceIdWiredDevices, controlId, controlStatus, controlStatusCallback);
    }

    /**
     * Shared by the PED-array subscription and the wired seat-settings subscription; statuses
     * without a header or with a command other than GET are ignored.
     */
    private ControlStatusCallback controlStatusCallback = new ControlStatusCallback() {
        @Override
        public void statusUpdate(ControlStatus controlStatus) {
            if (controlStatus.getAppHdr() != null) {
                CmdType cmdType = controlStatus.getAppHdr().getCmd();
                if (cmdType == CmdType.GET) {
                    for (AppData deviceListElem : controlStatus.getAppDataArray()) {
                        if (deviceListElem.getDevId().equals("550")
                                && (deviceListElem.getControlId().equals("24"))) {
                            String fileDBStateListPeds = deviceListElem.getValue();
                            // Both an empty value and unparsable JSON leave an empty array, so the
                            // steps below never see a null array.
                            if (fileDBStateListPeds.isEmpty()) {
                                allPedsFileDBJsonArray = new JSONArray();
                            } else {
                                try {
                                    allPedsFileDBJsonArray = new JSONArray(fileDBStateListPeds);
                                } catch (JSONException e) {
                                    Timber.w(e,"FileDbManagerStateData : JSONException ");
                                    allPedsFileDBJsonArray = new JSONArray();
                                }
                            }
                            noDebugForInvalidSetGet = true;
                            // If the list is empty or has no entry for this SSAID, old entries are
                            // trimmed, a default entry is appended and the array is pushed back.
                            // Otherwise the stored entry is copied into local state. For example,
                            // a device's first connection finds no entry, so a default entry
                            // stamped with the current time is added and published.
                            if(fileDBStateListPeds.isEmpty() || findSSAID() == null){
                                checkPEDCount();
                                setDefaultValuesToState();
                                updateFileDBStateForPeds();
                            }
                            else{
                                modifyAndUpdateFileDbForPeds("", "update_all");
                            }
                        } else if (deviceListElem.getDevId().equals(SeatSettings.ID)) {
                            noDebugForInvalidSetGet = true;
                            switch (deviceListElem.getControlId()) {
                                case SeatSettings.LANGUAGE:
                                    String langcode = deviceListElem.getValue();
                                    // The value may be a language name or a code; getLanguageCode
                                    // maps either one to the code, and if nothing in the supported
                                    // list matches, the code passed on is null.
                                    langcode = getLanguageCode(langcode).getLangCode();
                                    updateLanguage(langcode);
                                    break;
                                case SeatSettings.UNITS_OF_MEASURE:
                                    String unit = deviceListElem.getValue();
                                    updateSystemOfUnits(unit);
                                    break;
                                case SeatSettings.TIME_FORMAT:
                                    // "12 Hour" in any case maps to TWELVE_HOUR; any other text
                                    // maps to TWENTY_FOUR_HOUR.
                                    int index = (deviceListElem.getValue().equalsIgnoreCase("12 Hour")
                                            ? ClockFormat.TWELVE_HOUR : ClockFormat.TWENTY_FOUR_HOUR).ordinal();
                                    updateTimeFormat(index);
                                    break;
                            }
                        }
                    }
                    // Runs after the first GET status whatever its content, even if no item
                    // matched.
                    if (!isDownloadLangFileInitiated) {
                        isDownloadLangFileInitiated = true;
                        AppNotificationManager.getInstance().initSetUpNotification();

                    }
                }
            }
        }

        @Override
        public void error(ControlStatus controlStatus) {
            Timber.e("error in filedbManager: %s", controlStatus.toString());
        }
    };


    // Once the PED list reaches the limit, the entries with the oldest timestamps are removed.
    private void checkPEDCount() {
        // Applies only at 100 or more entries. Timestamps are mapped to SSAIDs in a TreeMap, which
        // orders keys as strings; millisecond values of equal length sort the same as numbers.
        // Entries missing ssaid or timestamp are skipped and so never chosen. For example, 100
        // entries drop to 95, and the default entry appended afterwards makes 96.
        if (null != allPedsFileDBJsonArray) {
            TreeMap<String, String> timeStampSSAIDMap = new TreeMap<>();
            String ssaid;
            int count = allPedsFileDBJsonArray.length();
            final int maxPEDCount = 100;
            final int deleteCount = 5;
            if (count >= maxPEDCount) {
                for (int init = 0; init < count; init++) {
                    try {
                        ssaid = allPedsFileDBJsonArray.getJSONObject(init).getString("ssaid");
                        timeStampSSAIDMap.put(allPedsFileDBJsonArray.getJSONObject(init)
                                .getJSONObject("fileDBData").getString("timestamp"), ssaid);
                    } catch (JSONException e) {
                        Timber.e("JSONException caught while checking PED count");
                    }
                }
                // Each pass takes the oldest remaining timestamp and removes the first entry whose
                // ssaid matches it; Integer.MAX_VALUE marks "not found".
                for (int init = 0; init < deleteCount; init++) {
                    int pedIndex = Integer.MAX_VALUE;
                    // Read again because the previous pass may have removed an element.
                    count = allPedsFileDBJsonArray.length();
                    // pollFirstEntry removes the key, so the next pass takes the next-oldest
                    // timestamp.
                    ssaid = timeStampSSAIDMap.pollFirstEntry().getValue();
                    for (int j = 0; j < count; j++) {
                        try {
                            if (ssaid.equals(allPedsFileDBJsonArray.getJSONObject(j).getString("ssaid"))) {
                                pedIndex = j;
                                break;
                            }
                        } catch (JSONException e) {
                            Timber.e("Error while getting JSONObject");
                        }
                    }
                    if (pedIndex != Integer.MAX_VALUE) {
                        Timber.i("Removing PED with SSAID: " + ssaid);
                        allPedsFileDBJsonArray.remove(pedIndex);
                    }
                }
            }

        }
    }

    /**
     * Used by the status callbacks to write the locale straight into local state and notify
     * "locale"; nothing is sent to the server, unlike setLocale.
     */
    public void updateLanguage(String langcode) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", langcode, Log.getStackTraceString(new Exception()));
        }
        mDeviceStateType.setLocale(langcode);
        notifyFileDBListeners("locale");
    }

    /**
     * Local-only counterpart of setClockFormat; the value is stored as given and read back by
     * getClockFormat.
     */
    public void updateTimeFormat(int clockFormat) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%d) before initialized %s", clockFormat, Log.getStackTraceString(new Exception()));
        }
        mDeviceStateType.setClock_format(clockFormat);
        notifyFileDBListeners("clock_format");
    }

    /**
     * Local-only counterpart of setSystemOfUnit; unknown text is stored as is and read back as
     * IMPERIAL by getSystemOfUnit.
     */
    public void updateSystemOfUnits(String systemOfUnits) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", systemOfUnits, Log.getStackTraceString(new Exception()));
        }
        mDeviceStateType.setSystem_unit(systemOfUnits);
        notifyFileDBListeners("system_unit");
    }

    /**
     * Appends a default entry for this SSAID, using the same defaults as writeDefaultValue plus
     * the current time as its timestamp, then resets local state. The array must be non-null, and
     * the caller has to push it afterwards with updateFileDBStateForPeds.
     */
    private void setDefaultValuesToState() {

        JSONObject oldJsonUserInfo = new JSONObject();
        JSONObject fileDBData = new JSONObject();

        try {

            oldJsonUserInfo.put("ssaid", VenueContext.androidSSAIDValue);
            fileDBData.put("location", "UNLOCALIZED");
            fileDBData.put("locale", "en");
            // Stored as an int here, while the setters store text; update_all still works because
            // org.json getString turns numbers into their text.
            fileDBData.put("clock_format", ClockFormat.TWELVE_HOUR.ordinal());
            fileDBData.put("system_unit", "IMPERIAL");
            fileDBData.put("hidType", HidType.UNK);

            fileDBData.put("is_locale_device_default", false);
            fileDBData.put("ics_restart_hash", "0");
            fileDBData.put("timestamp", System.currentTimeMillis());
            oldJsonUserInfo.put("fileDBData", fileDBData);

            allPedsFileDBJsonArray.put(oldJsonUserInfo);

            writeDefaultValue();
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }

    }


    /**
     * Returns the fileDBData object of the first entry whose ssaid matches this device, not the
     * outer entry. It is the object held inside the array, so changes to it change the array.
     * Malformed entries are logged and skipped; a null array or no match gives null.
     */
    private JSONObject findSSAID() {
        JSONObject fileDBData;
        if (null != allPedsFileDBJsonArray) {
            int allPedsFileDBArrayLength = allPedsFileDBJsonArray.length();
            for (int i = 0; i < allPedsFileDBArrayLength; i++) {
                try {
                    JSONObject androidUserJsonObject = allPedsFileDBJsonArray.getJSONObject(i);
                    String androidUserSSAID = androidUserJsonObject.getString("ssaid");
                    if (androidUserSSAID.equals(VenueContext.androidSSAIDValue)) {
                        fileDBData = androidUserJsonObject.getJSONObject("fileDBData");
                        return fileDBData;
                    }
                } catch (JSONException e) {
                    Timber.w(e);
                }
            }
        }
        return null;
    }


    /**
     * Each change refreshes this device's timestamp before the push, which keeps active devices
     * from being pruned first by checkPEDCount.
     */
    private void updateAccessTimestamp(JSONObject fileDBData) {
        try {
            fileDBData.put("timestamp", System.currentTimeMillis());
            updateFileDBStateForPeds();
        } catch (JSONException e) {
            Timber.w(e);
        }
    }

    /**
     * The key names the field to write. Single-field keys update this device's entry, refresh its
     * timestamp and push the array, but leave local state alone (except location). "update_all"
     * works the other way, copying the stored entry into local state and notifying each field that
     * differs.
     */
    private void modifyAndUpdateFileDbForPeds(String argumentValue, String key) {
        JSONObject androidUserJsonObject;
        try {
            androidUserJsonObject = findSSAID();
            switch (key) {
                case "locale":
                    if (androidUserJsonObject != null) {
                        androidUserJsonObject.put("locale", argumentValue);
                        updateAccessTimestamp(androidUserJsonObject);
                    }
                    break;
                case "clock_format":
                    if (androidUserJsonObject != null) {
                        androidUserJsonObject.put("clock_format", argumentValue);
                        updateAccessTimestamp(androidUserJsonObject);
                    }
                    break;
                case "system_unit":
                    if (androidUserJsonObject != null) {
                        androidUserJsonObject.put("system_unit", argumentValue);
                        updateAccessTimestamp(androidUserJsonObject);
                    }
                    break;
                case "location":
                    // Local location changes even when this device has no entry, so getLocation
                    // reflects it at once.
                    mDeviceStateType.setLocation(argumentValue);
                    if (androidUserJsonObject != null) {
                        androidUserJsonObject.put("location", argumentValue);
                        updateAccessTimestamp(androidUserJsonObject);
                    }
                    break;
                case "hidType":
                    if (androidUserJsonObject != null) {
                        androidUserJsonObject.put("hidType", argumentValue);
                        updateAccessTimestamp(androidUserJsonObject);
                    }
                    break;
                case "ics_restart_hash":
                    if (androidUserJsonObject != null) {
                        androidUserJsonObject.put("ics_restart_hash", argumentValue);
                        updateAccessTimestamp(androidUserJsonObject);
                    }
                    break;
                case "update_all":
                    // Callers use "update_all" only after findSSAID found an entry. Any missing
                    // field throws JSONException, which sends control to the catch block that
                    // rebuilds this device's entry.
                    String location = androidUserJsonObject.getString("location");
                    String selectedLocale = androidUserJsonObject.getString("locale");
                    String clockFormat = androidUserJsonObject.getString("clock_format");
                    String systemUnitString = androidUserJsonObject.getString("system_unit");
                    String hidTypeString = androidUserJsonObject.getString("hidType");
                    String icsRestartHash = androidUserJsonObject.getString("ics_restart_hash");
                    // The ICS hash is copied locally and the entry is re-stamped and pushed, but
                    // no listener is notified for it.
                    if (!(getICSHashValue().equals(icsRestartHash))) {
                        mDeviceStateType.setIcsRestartHash(icsRestartHash);
                        updateAccessTimestamp(androidUserJsonObject);
                    }
                    if (!getLocation().equalsIgnoreCase(location)) {
                        mDeviceStateType.setLocation(location);
                        notifyFileDBListeners("location");
                    }
                    if (!getLocale().equalsIgnoreCase(selectedLocale)) {
                        mDeviceStateType.setLocale(selectedLocale);
                        notifyFileDBListeners("locale");

                    }
                    // The stored value must be numeric text; a NumberFormatException from parseInt
                    // is not caught in this method.
                    if(getClockFormat().ordinal() != Integer.parseInt(clockFormat)){
                        mDeviceStateType.setClock_format(Integer.parseInt(clockFormat));
                        notifyFileDBListeners("clock_format");
                    }
                    if(!getSystemOfUnit().name().equalsIgnoreCase(systemUnitString)){
                        mDeviceStateType.setSystem_unit(systemUnitString);
                        notifyFileDBListeners("system_unit");
                    }
                    // valueOf needs the stored text to match a HidType constant name exactly, case
                    // included, or it throws IllegalArgumentException.
                    if (!getHidType().equals(HidType.valueOf(hidTypeString))) {
                        mDeviceStateType.setHidType(HidType.valueOf(hidTypeString));
                        notifyFileDBListeners("hidType");
                    }
                    break;
                default:
                    break;
            }

        } catch (JSONException jsonException) {
            Timber.w(jsonException, "FileDbManagerStateData : JSONException ");
            // only this device's entry is replaced by a default one; the other devices' entries stay
            for (int i = allPedsFileDBJsonArray.length() - 1; i >= 0; i--) {
                JSONObject entry = allPedsFileDBJsonArray.optJSONObject(i);
                if (entry != null && entry.optString("ssaid").equals(VenueContext.androidSSAIDValue)) {
                    allPedsFileDBJsonArray.remove(i);
                }
            }
            // The default entry has to be appended before the push so that the published array
            // contains this device again.
            setDefaultValuesToState();
            updateFileDBStateForPeds();
        }
    }

    @Override
    public void onConnectionClientInfoChange(ClientInfo clientInfo) {
        // nothing to do
    }

    @Override
    public void onConnectionFailed() {
        // nothing to do
    }

    public void subscribeFileDBListener(FileDBListener fileDBListener) {
        // Not synchronized. Adding or removing a listener from inside updateClientInfo would
        // modify the set during notifyFileDBListeners' iteration and throw
        // ConcurrentModificationException.
        mFileDBUpdateCallback.add(fileDBListener);
    }

    public void unSubscribeFileDBListener(FileDBListener fileDBListener) {
        mFileDBUpdateCallback.remove(fileDBListener);
    }

    /**
     * Keys sent are "locale", "clock_format", "system_unit", "location", "hidType" and
     * "tp_orientation"; listeners read the new value back through the getters.
     */
    private void notifyFileDBListeners(String key) {
        for (FileDBListener listener : mFileDBUpdateCallback) {
            listener.updateClientInfo(key);
        }
    }

    /**
     * Non-200 responses are logged and ignored. The handler picks the first rcDevice whose id
     * matches this LRU: "SeatSettings.GTS" for a GTS-strapped DEU, or "SeatSettings.Seat" plus the
     * instance for a SIB, so SIB instance "3" matches "SeatSettings.Seat3". Other LRU types never
     * match and so never subscribe.
     */
    private ConnectionStatusListener onDataMapReceived = new ConnectionStatusListener() {

        @Override
        public void onNetworkStatus(NetworkStatus status) {
            if (status.getNetworkResponseCode() != 200) {
                Timber.w("FileDbManager: DataMap Response Code : %d", status.getNetworkResponseCode());
                return;
            }
            try {
                JSONObject mDataMapData = new JSONObject(status.getServerResponseData());
                JSONArray rcDevice = mDataMapData.getJSONArray("rcDevice");
                for (int i = 0; i < rcDevice.length(); i++) {
                    JSONObject lruDevice = rcDevice.getJSONObject(i);
                    String lruProperty = lruDevice.getString("id");

                    String ClientInstance = mClientInfo.getLruInst();
                    if ((lruType == LruType.DEU && gtsStrapped && lruProperty.equals("SeatSettings.GTS"))
                            || (lruType == LruType.SIB && lruProperty.equals("SeatSettings.Seat" + ClientInstance))) {
                        // Stored before subscribing, because later wired setters send to this
                        // instance.
                        instanceIdWiredDevices = lruDevice.getString("instance");
                        subscribe(SeatSettings.ID, instanceIdWiredDevices, controlStatusCallback);
                        return;
                    }
                }
            } catch (JSONException e) {
                Timber.w(e, "JSONException: ");
            }
        }
    };

    /**
     * Creates the state object on first use, then overwrites every field. A fresh random UUID is
     * generated on each call, so a reset also changes the device UUID. Called from the constructor
     * and from setDefaultValuesToState.
     */
    public void writeDefaultValue() {
        if (mDeviceStateType == null){
            mDeviceStateType = new DeviceStateType();
        }
        mDeviceStateType.setLocation("UNLOCALIZED");
        mDeviceStateType.setLocale("en");
        mDeviceStateType.setClock_format(ClockFormat.TWELVE_HOUR.ordinal());
        mDeviceStateType.setSystem_unit("IMPERIAL");
        mDeviceStateType.setUuid(UUID.randomUUID().toString());
        mDeviceStateType.setTpOrientation("Portrait-Up");
        // GTS is chosen only when the device is both strapped and a DEU.
        if (gtsStrapped && lruType == LruType.DEU) {
            mDeviceStateType.setHidType(HidType.GTS);
        } else {
            mDeviceStateType.setHidType(HidType.UNK);
        }
        mDeviceStateType.setIcsRestartHash("0");
    }

    public boolean isLocaleDeviceDefault() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data before initialized %s", Log.getStackTraceString(new Exception()));
        }
        return mDeviceStateType.isLocaleDeviceDefault();
    }

    @Override
    public void setLocale(String locale) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", locale, Log.getStackTraceString(new Exception()));
        }
        if (isLruInfoNull()) {
            return;
        }
        if(locale.equals("")){
            return;
        }
        if (!lruType.isWired()) {
            if(!getLocale().equalsIgnoreCase(locale)) {
                modifyAndUpdateFileDbForPeds(locale, "locale");
            }
        } else {
            LangaugeGetterSetter langaugeGetterSetter = getLanguageCode(locale);
            updateWiredLruStates(SeatSettings.LANGUAGE, langaugeGetterSetter.getLanguageName());
        }
    }

    /**
     * Scans the name-to-code map and matches either the name or the code, ignoring case; the loop
     * does not stop, so the last match wins. With "english"→"en" and input "EN", the result is
     * code "en" and name "English". With no match, both fields stay null.
     */
    private LangaugeGetterSetter getLanguageCode(String langCode) {
        HashMap<String, String> icsLanguageCodes = VenueContext.getInstance().getIcsSupportedLanguageList();
        Iterator iterator = icsLanguageCodes.entrySet().iterator();
        LangaugeGetterSetter langaugeGetterSetter = new LangaugeGetterSetter();
        while (iterator.hasNext()) {
            Map.Entry element = (Map.Entry) iterator.next();
            String languageName = element.getKey().toString();
            String languageCode = element.getValue().toString();
            if (languageName.equalsIgnoreCase(langCode) || languageCode.equalsIgnoreCase(langCode)) {
                langaugeGetterSetter.setLangCode(languageCode);
                langaugeGetterSetter.setLanguageName(Character.toUpperCase(languageName.charAt(0)) + languageName.substring(1));
            }
        }
        return langaugeGetterSetter;
    }

    @Override
    public void setClockFormat(int clockFormat) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data before initialized %s", Log.getStackTraceString(new Exception()));
        }
        if (isLruInfoNull()) {
            return;
        }
        if (!lruType.isWired()) {
            if(getClockFormat().ordinal() != clockFormat)
            modifyAndUpdateFileDbForPeds(String.valueOf(clockFormat), "clock_format");
        } else {
            String clockFormatContent = clockFormat == 0 ? "12 Hour" : "24 Hour";
            if (getClockFormat().ordinal() != clockFormat) {
                updateWiredLruStates(SeatSettings.TIME_FORMAT, clockFormatContent);
            }
        }
    }

    @Override
    public void setTPOrientation(String orientation) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", orientation, Log.getStackTraceString(new Exception()));
        }
        if (isLruInfoNull()) {
            return;
        }
        if (lruType.isWired()) {
            VenueAppLibrary.getSharedPrefManager().putString("tp_orientation", orientation);
            mDeviceStateType.setTpOrientation(orientation);
            notifyFileDBListeners("tp_orientation");
        }
    }


    @Override
    public void setSystemOfUnit(String units) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data before initialized %s", Log.getStackTraceString(new Exception()));
        }
        if (isLruInfoNull()) {
            return;
        }
        if (!lruType.isWired()) {
            if(!getSystemOfUnit().name().equalsIgnoreCase(units)) {
                modifyAndUpdateFileDbForPeds(units, "system_unit");
            }

        } else {
            updateWiredLruStates(SeatSettings.UNITS_OF_MEASURE, units);
        }
    }

    @Override
    public void setLocation(String location) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", location, Log.getStackTraceString(new Exception()));
        }
        if (isLruInfoNull()) {
            return;
        }
        if (!lruType.isWired()) {
            if(!getLocation().equalsIgnoreCase(location)) {
                modifyAndUpdateFileDbForPeds(location, "location");
            }
        } else {
            mDeviceStateType.setLocation(location);
            notifyFileDBListeners("location");
        }
    }

    @Override
    public void setICSHashValue(String icsHashValue) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", icsHashValue, Log.getStackTraceString(new Exception()));
        }
        if (isLruInfoNull()) {
            return;
        }
        if (!lruType.isWired()) {
            if(!(getICSHashValue().equals(icsHashValue))) {
                modifyAndUpdateFileDbForPeds(icsHashValue, "ics_restart_hash");
            }
        }
    }

    @Override
    public String getLocation() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data (%s) before initialized %s", mDeviceStateType.getLocation(), Log.getStackTraceString(new Exception()));
        }
        return mDeviceStateType.getLocation();
    }

    @Override
    public String getLocale() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data (%s) before initialized %s", mDeviceStateType.getLocale(), Log.getStackTraceString(new Exception()));
        }
        return mDeviceStateType.getLocale();
    }

    @Override
    public String getTPOrientation() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data (%s) before initialized %s", mDeviceStateType.getTpOrientation(), Log.getStackTraceString(new Exception()));
        }
        return mDeviceStateType.getTpOrientation();
    }

    @Override
    public void setDeviceUUID(String uuid) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", uuid, Log.getStackTraceString(new Exception()));
        }
        mDeviceStateType.setUuid(uuid);
    }

    @Override
    public String getDeviceUUID() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data (%s) before initialized %s", mDeviceStateType.getUuid(), Log.getStackTraceString(new Exception()));
        }
        return mDeviceStateType.getUuid();
    }

    @Override
    public String getICSHashValue() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data (%s) before initialized %s", mDeviceStateType.getIcsRestartHash(), Log.getStackTraceString(new Exception()));
        }
        return mDeviceStateType.getIcsRestartHash();
    }

    @Override
    public ClockFormat getClockFormat() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data before initialized %s", Log.getStackTraceString(new Exception()));
        }
        // Any stored value other than the TWELVE_HOUR ordinal reads back as TWENTY_FOUR_HOUR.
        return mDeviceStateType.getClock_format() == ClockFormat.TWELVE_HOUR.ordinal() ?
                ClockFormat.TWELVE_HOUR : ClockFormat.TWENTY_FOUR_HOUR;
    }

    @Override
    public SystemOfUnits getSystemOfUnit() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data before initialized %s", Log.getStackTraceString(new Exception()));
        }
        // Matches enum names ignoring case; null or unknown text falls back to IMPERIAL.
        if (mDeviceStateType != null && mDeviceStateType.getSystem_unit() != null) {
            for (SystemOfUnits sysUnit : SystemOfUnits.values()) {
                if (mDeviceStateType.getSystem_unit().equalsIgnoreCase(sysUnit.name())) {
                    return sysUnit;
                }
            }
        }
        return SystemOfUnits.IMPERIAL;
    }

    /**
     * Retrieves the HID type of this device.
     *
     * @return HID type held in the device state.
     */
    public HidType getHidType() {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Getting data (%s) before initialized %s.", mDeviceStateType.getHidType().toString(), Log.getStackTraceString(new Exception()));
        }
        return mDeviceStateType.getHidType();
    }

    /**
     * setter for HID type
     *
     * @param hidType HID type
     */
    public void setHidType(HidType hidType) {
        if (!noDebugForInvalidSetGet) {
            Timber.w("Setting data (%s) before initialized %s", hidType.toString(), Log.getStackTraceString(new Exception()));
        }
        if (isLruInfoNull()) {
            return;
        }
        // Non-wired devices write the value into their entry without comparing it first, and local
        // state catches up only through update_all. Wired LRUs set it locally and notify.
        if (!lruType.isWired()) {
            modifyAndUpdateFileDbForPeds(String.valueOf(hidType), "hidType");
        } else {
            mDeviceStateType.setHidType(hidType);
            notifyFileDBListeners("hidType");
        }
    }

    /**
     * Logs a stack trace so that a call made before the LRU type is known can be traced.
     */
    private boolean  isLruInfoNull(){
        if (lruType == null) {
            Timber.w("LruType is unable to be determined %s", Log.getStackTraceString(new Exception()));
            return true;
        }
        return false;
    }


    /**
     * Instance of the last MonitorInfo or MonitorSettings result; mControlStatusCallback drops
     * items from any other instance.
     */
    private String  mDEUParameterInsId = "";
    /**
     * Non-200 responses are logged and ignored. Every result whose devId is MonitorInfo or
     * MonitorSettings is subscribed. If the two have different instances, only items from the
     * instance stored last get through mControlStatusCallback.
     */
    private ConnectionStatusListener getHidTypeResponse = new ConnectionStatusListener() {
        @Override
        public void onNetworkStatus(NetworkStatus status) {
            if (status.getNetworkResponseCode() != 200) {
                Timber.d("Response Code: %d", status.getNetworkResponseCode());
                return;
            }
            try {
                JSONObject serverResponse = new JSONObject(status.getServerResponseData());
                JSONArray results = serverResponse.getJSONArray("results");
                for (int i = 0; i < results.length(); i++) {
                    JSONObject result = results.getJSONObject(i);
                    String devId = result.optString("devId");
                    String devIns = result.optString("devInst");
                    if (devId.equalsIgnoreCase(MonitorInfo.ID) || devId.equalsIgnoreCase(MonitorSettings.ID)) {
                        mDEUParameterInsId = devIns;
                        subscribe(devId, mDEUParameterInsId, mControlStatusCallback);
                    }
                }
            } catch (JSONException e) {
                Timber.e(e, "getHidTypeResponse: onNetworkStatus JSONException");
            }

        }
    };


    /**
     * Implementation of ControlStatusCallback
     */
    private ControlStatusCallback mControlStatusCallback = new ControlStatusCallback() {

        // This callback is only subscribed from the DEU path, so setHidType takes its wired branch
        // here and updates local state directly. Lam type text maps case-insensitively: "HD" to
        // LAM_HD, "4K" to LAM_4K, "VMD" to VMD, and anything else to NA.
        @Override
        public void statusUpdate(ControlStatus controlStatus) {
            if (controlStatus.getAppHdr() != null) {
                CmdType cmdType = controlStatus.getAppHdr().getCmd();
                if (cmdType == CmdType.GET) {
                    for (AppData deviceListElem : controlStatus.getAppDataArray()) {
                        if (deviceListElem.getDevId().equals(MonitorInfo.ID) && deviceListElem.getDevInst().equals(mDEUParameterInsId)) {
                            switch (deviceListElem.getControlId()) {
                                case MonitorInfo.LAM_TYPE:
                                    Timber.d("Hid Type response: %s", deviceListElem.getValue());
                                    String hidTypeResponse = deviceListElem.getValue();
                                    if (hidTypeResponse.equalsIgnoreCase("HD")) {
                                        setHidType(HidType.LAM_HD);
                                    } else if (hidTypeResponse.equalsIgnoreCase("4K")) {
                                        setHidType(HidType.LAM_4K);
                                    } else if (hidTypeResponse.equalsIgnoreCase("VMD")) {
                                        setHidType(HidType.VMD);
                                    } else {
                                        setHidType(HidType.NA);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else if (deviceListElem.getDevId().equals(MonitorSettings.ID) && deviceListElem.getDevInst().equals(mDEUParameterInsId)) {
                            String response = deviceListElem.getValue();
                            switch (deviceListElem.getControlId()) {
                                case MonitorSettings.UNITS_OF_MEASURE:
                                    updateSystemOfUnits(response);
                                    Timber.d("Monitor Settings changed to units of measure :%s", response);
                                    break;
                                case MonitorSettings.LANGUAGE:
                                    // The response is lowercased and looked up as a language name;
                                    // names not in the supported list leave the locale unchanged.
                                    HashMap<String, String> langHashMap = VenueContext.getInstance().getIcsSupportedLanguageList();
                                    if (langHashMap.containsKey(response.toLowerCase())) {
                                        String languageCode = langHashMap.get(response.toLowerCase());
                                        updateLanguage(languageCode);
                                    }
                                    break;
                                case MonitorSettings.TIME_FORMAT:
                                    // A numeric ordinal is expected here, unlike the "12 Hour"
                                    // text used by seat settings; non-numeric text is logged and
                                    // leaves the clock format unchanged.
                                    try {
                                        updateTimeFormat(Integer.parseInt(response));
                                    } catch (NumberFormatException ignored) {
                                        Timber.w(ignored);
                                    }
                                    Timber.d("Monitor Settings changed to time format :%s", response);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void error(ControlStatus controlStatus) {
            Timber.e("getting error: %s", controlStatus.toString());
        }
    };

    /**
     * Holds the result of getLanguageCode; both fields stay null unless a map entry matched.
     */
    private class LangaugeGetterSetter {
        public String getLangCode() {
            return langCode;
        }

        public void setLangCode(String langCode) {
            this.langCode = langCode;
        }

        public String getLanguageName() {
            return languageName;
        }

        public void setLanguageName(String languageName) {
            this.languageName = languageName;
        }

        public String langCode;
        public String languageName;
    }
}
