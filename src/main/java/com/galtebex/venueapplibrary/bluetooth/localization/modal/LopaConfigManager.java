package com.galtebex.venueapplibrary.bluetooth.localization.modal;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Holder for user localization data
 */

public class LopaConfigManager {
   private Map<String, Lopa> mLopaConfigMap;
   private Map<String, String> mLopaConfigJsonMap;

    public LopaConfigManager() {
        mLopaConfigMap = new HashMap<>();
        mLopaConfigJsonMap = new HashMap<>();
    }

    /**
     * Get the Lopa object based on seat
     * @param id of the seat
     * @return appropriate Lopa object
     */
    public Lopa getLopa(String id){
        // Returns null for an id that was not in the last configuration.
        return mLopaConfigMap.get(id);
    }

    /**
     * Get the Lopa JSON string based on seat
     * @param id of the seat
     * @return appropriate Lopa JSON string
     */
    public String getLopaJson(String id) {
        return mLopaConfigJsonMap.get(id);
    }

    /**
     * Sets the Lopa entries for each seat
     * @param jsonArray of the lopa configuration from the user
     */
    public void setLopaConfig(JSONArray jsonArray) {
        // Both maps are emptied first, so each call replaces the whole configuration rather than
        // merging into it.
        mLopaConfigMap.clear();
        mLopaConfigJsonMap.clear();

        for (int i = 0; i < jsonArray.length(); ++i) {
            Lopa lopa = new Lopa();
            JSONObject json = null;

            try {
                json = (JSONObject) jsonArray.get(i);
                // An entry without an id is skipped. With a duplicate id, the later entry
                // overwrites the earlier one in both maps.
                String id = json.getString("id");
                // Both puts come after setLopa, so an entry that fails there is stored in neither
                // map and the two maps stay in step.
                lopa.setLopa(json);
                mLopaConfigMap.put(id, lopa);
                mLopaConfigJsonMap.put(id, json.toString());

            } catch (JSONException je) {
                Timber.e(je, "setLopaConfig: JSONException");
            }
        }
    }
}
