package com.galtebex.venueapplibrary.common.clientinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venueapplibrary.core.util.AndroidUtil;
import com.galtebex.venueapplibrary.core.util.StringTool;
import com.galtebex.venueapplibrary.filedb.SimulationDataApi;

import java.util.Locale;

import timber.log.Timber;

/**
 * LruInfo contains basic information about this Android app's LRU, including Linux and Android IP addresses, type of LRU, etc.
 */
public class LruInfo {

    private static final String SYSTEM_PROP_PRODUCT_NAME = "ro.product.name";
    private static final String SYSTEM_PROP_LINUX_IP_NAME = "persist.net.linuxipaddr";
    private static final String SYSTEM_PROP_ANDROID_IP_NAME = "persist.net.ipaddr";
    private static final String SYSTEM_PROP_STRAP_ID = "sys.venuenext.strap";

    /**
     * This field is static, so each constructor call overwrites it for every instance and for
     * isRunningInLru. Gson skips static fields, so JSON neither carries nor restores it.
     */
    private static LruType mLruType = LruType.PED;

    private String mAndroidIpAddress = "";
    private String mLinuxIpAddress = "";
    private boolean mIsSimulated = false;
    private String mLruStrapId = "";

    public LruInfo(String androidIp) {
        mAndroidIpAddress = androidIp;

        if (!androidIp.isEmpty()) {
            int[] octets = new int[4];
            String[] strAddrParts = mAndroidIpAddress.split("\\.");
            for (int i = 0; i < 4; i++) {
                // An empty part between dots is treated as 0.
                if (!(strAddrParts[i].equalsIgnoreCase(""))) {
                    octets[i] = Integer.parseInt(strAddrParts[i]);
                }
            }

            // The Linux address is the Android address with the second octet lowered by one.
            mLinuxIpAddress = String.format(Locale.ENGLISH, "%d.%d.%d.%d", octets[0], (octets[1] - 1), octets[2], octets[3]);
            // The third octet picks the LRU type; an unknown value gives PED.
            mLruType = LruType.fromTypeId(octets[2]);

            // An address that points to an ECU/MSU is treated as a PED
            if ((mLruType == LruType.MSU) || (mLruType == LruType.ECU)) {
                mLruType = LruType.PED;

                Timber.w("Assuming the Android App is running in PED, even if its IP Address (%s) says it is on ECU/MSU", mLinuxIpAddress);
            }

            // The raw text of the last part is kept, so "045" stays "045".
            mLruStrapId = strAddrParts[3];
        }
    }

    /**
     * Only the derived Linux address is replaced. The type and strap id still come from the
     * Android address.
     */
    public LruInfo(String androidIp, String linuxIp) {
        this(androidIp);
        mLinuxIpAddress = linuxIp;
    }

    /**
     * If run with simulation, LruInfo will be provided the simulated IP address, and the isSimulated
     * value on LruInfo must be set
     *
     * @param isSim whether or not LruInfo is simulated.
     */
    public void setIsSimulated(boolean isSim) {
        mIsSimulated = isSim;
    }

    /**
     * Gets whether or not LruInfo is simulated.
     *
     * @return whether or not LruInfo is simulated
     */
    public boolean getIsSimulated() {
        return mIsSimulated;
    }

    /**
     * Converts LruInfo to a json string
     *
     * @param lruInfo - A LruInfo to convert to JSON
     * @return A JSON string of the LruInfo
     */
    public static String toJson(LruInfo lruInfo) {
        // Produces compact JSON with nulls included; the static LRU type is left out.
        Gson gson = new GsonBuilder().serializeNulls().create();
        return gson.toJson(lruInfo);
    }

    /**
     * Returns the type of LRU we are connected to
     *
     * @return the LruType for the connected LRU
     */
    public LruType getLruType() {
        return mLruType;
    }

    /**
     * Returns the strap Id, taken from the last part of the Android IP address
     *
     * @return The strap id for the LRU
     */
    public String getLruStrapId() {
        return mLruStrapId;
    }

    /**
     * Returns the Android IP address for the connected LRU
     *
     * @return The Android IP address for the connected LRU
     */
    public String getAndroidIpAddress() {
        return mAndroidIpAddress;
    }

    /**
     * Returns the Linux IP address for the connected LRU
     *
     * @return The Linux IP address for the connected LRU
     */
    public String getLinuxIpAddress() {
        return mLinuxIpAddress;
    }

    /**
     * Returns a JSON representation of this LruInfo's data
     */
    @Override
    public String toString() {
        return toJson(this);
    }

    /**
     * Converts json into a LruInfo
     *
     * @param json - a json formatted String to convert to a LruInfo
     * @return A LruInfo parsed from the passed in json, or null for empty input.
     */
    public static LruInfo fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, LruInfo.class);
    }

    /**
     * Returns true if this app is running on a wired LRU
     *
     * @return true if this app is on a wired LRU, false otherwise
     */
    public static boolean isRunningInLru() {
        // Uses the type set by the most recently constructed LruInfo, or PED if none has been
        // built.
        return mLruType.isWired();
    }

    /**
     * Returns true if the strap id system property is set.
     *
     * @return true if the strap id system property is not empty
     */
    public static boolean isRunningInRealLru() {
        String strapId = AndroidUtil.readSystemProperty(SYSTEM_PROP_STRAP_ID, false);
        return !(StringTool.isEmpty(strapId));
    }

    /**
     * Create LruInfo from Android system properties if they are not empty, if empty, return null.
     *
     * @return LruInfo created from the default android system properties or null if either IP
     * property is empty.
     */

    public static LruInfo makeFromSystemProperties() {
        String android = AndroidUtil.readSystemProperty(SYSTEM_PROP_ANDROID_IP_NAME, false);
        String linux = AndroidUtil.readSystemProperty(SYSTEM_PROP_LINUX_IP_NAME, false);

        String productName = AndroidUtil.readSystemProperty(SYSTEM_PROP_PRODUCT_NAME, false);
        String strapId = AndroidUtil.readSystemProperty(SYSTEM_PROP_STRAP_ID, false);
        Timber.i("System Prop: %s %s %s %s", productName, strapId, android, linux);

        // Both properties are required. The Linux property overrides the address derived from the
        // Android one.
        if (StringTool.isEmpty(android) || StringTool.isEmpty(linux)) {
            return null;
        } else {
            return new LruInfo(android, linux);
        }
    }

    /**
     * Create a LruInfo object from the Simulation Settings. If the settings are empty, return null.
     *
     * @param settings the simulation settings to create the LruInfo from
     * @return LruInfo created from the simulation Settings or null if they are blank.
     */
    public static LruInfo setupSimulation(SimulationDataApi settings) {
        // With only a Linux IP this returns null. With only an Android IP, the Linux address is
        // derived from it.
        LruInfo lruInfo = null;

        String androidIp = settings.getLruIpTest();
        String linuxIp = settings.getLinuxIpTest();

        if (!StringTool.isEmpty(androidIp) && !StringTool.isEmpty(linuxIp)) {
            lruInfo = new LruInfo(androidIp, linuxIp);
        } else if (!StringTool.isEmpty(androidIp)) {
            lruInfo = new LruInfo(androidIp);
        }

        if (lruInfo != null) {
            // This is the only place that marks an LruInfo as simulated.
            lruInfo.setIsSimulated(true);
        }
        return lruInfo;
    }
}
