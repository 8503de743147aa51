package com.galtebex.venueapplibrary.debug;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtebex.venueapplibrary.VenueAppLibrary;
import com.galtebex.venueapplibrary.filedb.SimulationDataApi;

/**
 * The framework's stored settings: the debug screen's connection manager mode and IP, the LRU IP
 * used to simulate a client, and the flags other parts keep between runs.
 */
public class SharedPreferenceManager implements SimulationDataApi {
    /**
     * Every key lives in this one private preferences file.
     */
    private static final String PREFS_NAME = "VALDebugSettings";
    private static final String KEY_CM_MODE = "KEY_CM_MODE";
    private static final String KEY_CM_IP = "KEY_CM_IP";
    private static final String KEY_CLIENT_LRU_IP = "KEY_CLIENT_LRU_IP";
    private static final String CM_MODE_CUSTOM = "CM_MODE_CUSTOM";

    private final SharedPreferences mPreferences;

    public SharedPreferenceManager() {
        mPreferences = VenueAppLibrary.getApp().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background. A read right after sees the new value from
        // memory.
        mPreferences.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    public boolean isCmModeAutomatic() {
        // Automatic unless the stored mode is exactly CM_MODE_CUSTOM. A missing or any other value
        // counts as automatic.
        return !CM_MODE_CUSTOM.equals(getString(KEY_CM_MODE, ""));
    }

    public String getCustomCMIp() {
        return getString(KEY_CM_IP, "");
    }

    /** The LRU IP chosen on the debug screen, or "" unless it is an IPv4 address ("PED" by default). */
    @Override
    public String getLruIpTest() {
        String ip = getString(KEY_CLIENT_LRU_IP, "");
        return VALDebugSettingsActivity.PATTERN.matcher(ip).matches() ? ip : "";
    }

    @Override
    public void setLruIpTest(String lru_ip_address) {
        // Stored without a check. getLruIpTest returns "" later if the pattern rejects it.
        putString(KEY_CLIENT_LRU_IP, lru_ip_address);
    }

    @Override
    public String getLinuxIpTest() {
        // The key comes from SimulationDataApi. Unlike the LRU IP, no format check is made.
        return getString(LINUX_IP_TEST, "");
    }

    @Override
    public void setLinuxIpTest(String linux_ip_address) {
        putString(LINUX_IP_TEST, linux_ip_address);
    }
}
