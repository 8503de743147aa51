/*
 * Keeps one shared description of this client: its LRU and HID type, network and seat details,
 * language, clock and unit preferences, and the LCP and UXP system versions. getInstance creates
 * the object lazily with defaults, and setters fill it in afterwards. setLcpUxpSystemVersions
 * parses the version pair, marks the version info ready and notifies every listener registered
 * through addConfigVersionListener, while a listener added after that point is called at once.
 * isAppUpdateRequired compares the stored versions with the supported maximums, and toJson and
 * fromJson convert the object with Gson.
 */
package com.galtebex.venueapplibrary.common.clientinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.core.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ClientInfo {
    /**
     * Highest LCP and UXP versions this code accepts; isAppUpdateRequired returns true once either
     * stored version exceeds its limit.
     */
    public static final int LCP_MAX_SUPPORTED_VERSION = 1;
    public static final int UXP_MAX_SUPPORTED_VERSION = 1;
    private static ClientInfo mClientInfoInstance;
    private int lcpSystemVersion;
    private int uxpSystemVersion;
    /**
     * Set by setLcpUxpSystemVersions; until it is true, isAppUpdateRequired returns false and
     * listeners are not called on registration.
     */
    private boolean configVersionInfoReady;

    // Listeners notified once the config version info is ready.
    private transient List<ConfigVersionListener> mConfigVersionListeners;

    public interface ConfigVersionListener {
        void onConfigVersionReady();
    }

    private void notifyConfigVersionListeners() {
        for (ConfigVersionListener listener : mConfigVersionListeners) {
            listener.onConfigVersionReady();
        }
    }

    public int getLcpSystemVersion() {
        return lcpSystemVersion;
    }

    private void setLcpSystemVersion(int lcpSystemVersion) {
        this.lcpSystemVersion = lcpSystemVersion;
    }

    public int getUxpSystemVersion() {
        return uxpSystemVersion;
    }

    private void setUxpSystemVersion(int uxpSystemVersion) {
        this.uxpSystemVersion = uxpSystemVersion;
    }

    public boolean isConfigVersionInfoReady() {
        return configVersionInfoReady;
    }

    private LruType lruType;
    private String lruInst;
    private String ipAddr;
    private HidType hidType;
    private String location;
    private String role;
    private String cabinSeatingGroup;
    private String language;
    private ClockFormat clockFormat;
    private SystemOfUnits systemOfUnits;
    private String uuid;

    private ClientInfo() {
        lruType = LruType.PED;
        lruInst = "";
        ipAddr = "";
        // On an emulator the version info counts as ready from the start, so listeners added there
        // fire immediately and both versions stay 0 unless set.
        configVersionInfoReady = DeviceInfo.isEmulator();
        hidType = HidType.UNK;
        location = "";
        role = "";
        cabinSeatingGroup = "";
        language = "en";
        clockFormat = ClockFormat.TWELVE_HOUR;
        systemOfUnits = SystemOfUnits.IMPERIAL;
        uuid = "";

        // Gson skips this transient field, so listeners never appear in toJson output.
        mConfigVersionListeners = new ArrayList<>();
    }

    /**
     * Returns our singleton instance.
     */
    public static ClientInfo getInstance() {
        // Created on the first call only; later calls return the same object.
        if (mClientInfoInstance == null) {
            mClientInfoInstance = new ClientInfo();
        }
        return mClientInfoInstance;
    }

    /**
     * Converts ClientInfo to json.
     */
    public static String toJson(ClientInfo clientInfo) {
        // serializeNulls keeps null fields as explicit null entries, and pretty printing spreads
        // the output over several lines.
        Gson gson = new GsonBuilder()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
        return gson.toJson(clientInfo);

    }

    /**
     * Converts this Object to json.
     */
    @Override
    public String toString() {
        return ClientInfo.toJson(this);
    }

    /**
     * Converts incoming json to a Java Object.
     */
    public static ClientInfo fromJson(String json) {
        Gson gson = new Gson();
        // Builds a new object rather than updating the singleton returned by getInstance.
        return gson.fromJson(json, ClientInfo.class);
    }

    /**
     * Returns the value of lruType.
     */
    public LruType getLruType() {
        return lruType;
    }

    /**
     * Sets the value of lruType.
     */
    public void setLruType(LruType value) {
        this.lruType = value;
    }

    /**
     * Returns the value of lruInst.
     */
    public String getLruInst() {
        return lruInst;
    }

    /**
     * Sets the value of lruInst.
     */
    public void setLruInst(String value) {
        this.lruInst = value;
    }

    /**
     * Returns the value of ipAddr.
     */
    public String getIpAddr() {
        return ipAddr;
    }

    /**
     * Sets the value of ipAddr.
     */
    public void setIpAddr(String value) {
        this.ipAddr = value;
    }

    /**
     * Returns the value of hidType.
     */
    public HidType getHidType() {
        return hidType;
    }

    /**
     * Sets the value of hidType.
     */
    public void setHidType(HidType value) {
        this.hidType = value;
    }

    /**
     * Returns the value of location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * Sets the value of location.
     */
    public void setLocation(String value) {
        this.location = value;
    }

    /**
     * Returns the value of role.
     */
    public String getRole() {
        return role;
    }

    /**
     * Sets the value of role.
     */
    public void setRole(String value) {
        this.role = value;
    }

    /**
     * Returns the value of cabinSeatingGroup.
     */
    public String getCabinSeatingGroup() {
        return cabinSeatingGroup;
    }

    /**
     * Sets the value of cabinSeatingGroup.
     */
    public void setCabinSeatingGroup(String value) {
        this.cabinSeatingGroup = value;
    }

    /**
     * Returns the value of language.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Sets the value of language.
     */
    public void setLanguage(String value) {
        this.language = value;
    }

    /**
     * Returns the value of clockFormat.
     */
    public ClockFormat getClockFormat() {
        return clockFormat;
    }

    /**
     * Sets the value of clockFormat.
     */
    public void setClockFormat(ClockFormat value) {
        this.clockFormat = value;
    }

    /**
     * Returns the value of systemOfUnits.
     */
    public SystemOfUnits getSystemOfUnits() {
        return systemOfUnits;
    }

    /**
     * Sets the value of systemOfUnits.
     */
    public void setSystemOfUnits(SystemOfUnits value) {
        this.systemOfUnits = value;
    }

    public void addConfigVersionListener(ConfigVersionListener configVersionListener) {
        // A listener already in the list is not added again, but it is still called below if the
        // info is ready.
        if (mConfigVersionListeners != null && !mConfigVersionListeners.contains(configVersionListener)) {
            mConfigVersionListeners.add(configVersionListener);
        }

        // Covers listeners that register after setLcpUxpSystemVersions has run, which would
        // otherwise miss the notification.
        if (isConfigVersionInfoReady()) {
            configVersionListener.onConfigVersionReady();
        }
    }

    public VenueDeviceType getVenueDeviceType() {
        // UNKNOWN is returned for combinations not listed, for example DEU with HID type VMD, or
        // LRU type ECU or MSU.
        VenueDeviceType venueDeviceType = VenueDeviceType.UNKNOWN;

        if (this.lruType == LruType.DEU) {
            // A DEU is split by its HID: GTS gives DEU_GTS, and LAM_HD or LAM_4K give DEU_LAM.
            if (this.hidType == HidType.GTS) {
                venueDeviceType = VenueDeviceType.DEU_GTS;
            } else if (this.hidType == HidType.LAM_HD ||
                    this.hidType == HidType.LAM_4K) {
                venueDeviceType = VenueDeviceType.DEU_LAM;
            }
        } else if (this.lruType == LruType.SIB) {
            venueDeviceType = VenueDeviceType.SIB_TP;
        } else if (this.lruType == LruType.PED) {
            venueDeviceType = VenueDeviceType.PED;
        }

        return venueDeviceType;
    }


    public String getDeviceUUID() {
        return uuid;
    }

    public void setDeviceUUID(String deviceUUID) {
        this.uuid = deviceUUID;
    }

    public void setLcpUxpSystemVersions(String systemVersions) {
        // Null or empty input returns early, leaving the ready flag and listeners untouched.
        if (systemVersions == null || systemVersions.length() == 0) {
            return;
        }

        // Expects two integers separated by "::", LCP first: "2::1" gives LCP 2 and UXP 1.
        String[] parts = systemVersions.split("::");
        // If the UXP part is missing, as in "3", LCP is still set to 3 before parts[1] throws; the
        // exception is only logged and the old UXP value stays.
        try {
            setLcpSystemVersion(Integer.parseInt(parts[0]));
            setUxpSystemVersion(Integer.parseInt(parts[1]));
        } catch (Exception e) {
            Timber.w("Failed to fetch system LCP and UXP versions from the discovery packet. \n %s",
                    e.toString());
        }

        // Set even when parsing failed, so listeners are notified and isAppUpdateRequired uses
        // whatever values are stored.
        configVersionInfoReady = true;

        Timber.d("Config Version Info ready: LCP: " + lcpSystemVersion + " || UXP: " + uxpSystemVersion);
        notifyConfigVersionListeners();
    }

    /**
     * Returns true if the system's LCP or UXP version is newer than this app supports.
     */
    public boolean isAppUpdateRequired() {
        // With "2::1" parsed this is true, since LCP 2 exceeds the maximum of 1; before version
        // info is ready it is false.
        return configVersionInfoReady
                && (getLcpSystemVersion() > LCP_MAX_SUPPORTED_VERSION || getUxpSystemVersion() > UXP_MAX_SUPPORTED_VERSION);
    }
}
