/*
 * Holds localization tuning values as plain int and boolean fields, set one at a time through the
 * setters or in bulk from a JSON array of key/value entries. The bulk loader matches each entry's
 * key to a field name by reflection and applies entries in array order. A bad entry is logged and
 * skipped without stopping the rest, and a field no entry touches keeps its current value.
 */
package com.galtebex.venueapplibrary.bluetooth.localization.modal;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 *LocalizationConfig is to  creates the Localization config data
 */
public class LocalizationConfig {

    /**
     * Each field stays at 0 or false until set. Field names double as the JSON keys accepted by
     * setLocalizationConfigData, so renaming a field changes which key sets it.
     */
    private int minRssi;

    private int deltaRssi;

    private int scanInterval;

    private int maxRssi;

    private int localizationTimeout;

    private int sampleCount;

    private boolean proximityEnabled;

    public int getMinRssi() {
        return minRssi;
    }

    public void setMinRssi(int minRssi) {
        this.minRssi = minRssi;
    }

    public int getDeltaRssi() {
        return deltaRssi;
    }

    public void setDeltaRssi(int deltaRssi) {
        this.deltaRssi = deltaRssi;
    }

    public int getMaxRssi() {
        return maxRssi;
    }

    public void setMaxRssi(int maxRssi) {
        this.maxRssi = maxRssi;
    }

    public int getScanInterval() {
        return scanInterval;
    }

    public void setScanInterval(int scanInterval) {
        this.scanInterval = scanInterval;
    }

    public int getLocalizationTimeout() {
        return localizationTimeout;
    }

    public void setLocalizationTimeout(int localizationTimeout) {
        this.localizationTimeout = localizationTimeout;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public void setSampleCount(int sampleCount) {
        this.sampleCount = sampleCount;
    }

    public boolean isProximityEnabled() {
        return proximityEnabled;
    }

    public void setProximityEnabled(boolean proximityEnabled) {
        this.proximityEnabled = proximityEnabled;
    }

    /**
     *Sets the field named by each entry's "key" to the integer parsed from its "value" (a boolean field: whether it isn't 0)
     *@param localizationConfigJsonArray the data in full JsonArray format
     */
    public void setLocalizationConfigData(JSONArray localizationConfigJsonArray) {
        JSONObject json;
        // Entries apply in order, so a duplicate key takes its last parsable value.
        for (int i = 0; i < localizationConfigJsonArray.length(); i++) {
            try {
                json = localizationConfigJsonArray.getJSONObject(i);
                String key = json.getString("key");
                // The lookup is by exact, case-sensitive field name; an unknown key throws
                // NoSuchFieldException, which is logged before moving on.
                Field field = this.getClass().getDeclaredField(key);
                field.setAccessible(true);
                // The value must be a whole-number string: "12.5" or "true" throws
                // NumberFormatException, so that entry is skipped.
                int value = Integer.parseInt(json.getString("value"));
                // For {"key":"proximityEnabled","value":"2"} the boolean becomes true, and "0"
                // gives false; for {"key":"minRssi","value":"-80"} the int becomes -80.
                field.set(this, field.getType() == boolean.class ? (Object) (value != 0) : value);
            } catch (JSONException e) {
                Timber.e(e, "setLocalizationConfigData: JSONException ");
            } catch (IllegalAccessException e) {
                Timber.e(e, "setLocalizationConfigData: IllegalAccessException ");
            } catch (NoSuchFieldException e) {
                Timber.e(e, "setLocalizationConfigData: NoSuchFieldException ");
            } catch (NumberFormatException ne) {
                Timber.w(ne);
            }
        }
    }
}
