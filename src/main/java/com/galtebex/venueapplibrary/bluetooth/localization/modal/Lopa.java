package com.galtebex.venueapplibrary.bluetooth.localization.modal;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LOPA (layout of passenger accommodations) of the RcLopaMaps: its id ("SeatLOPA", "ZoneLOPA",
 * "GTSLOPA") and its areas.
 */
public class Lopa {

    private String id;
    private List<Area> area = new ArrayList<>();

    public void setLopa(JSONObject json) throws JSONException {
        id = json.getString("id");
        // The areas are cleared first, so parsing again replaces them instead of adding to them.
        area.clear();
        // A missing id or area throws. A throw inside the loop leaves the areas parsed so far in
        // the list.
        JSONArray areas = json.getJSONArray("area");
        for (int i = 0; i < areas.length(); i++) {
            JSONObject item = areas.getJSONObject(i);
            area.add(new Area(item.getString("id"), item.optString("zone", null)));
        }
    }

    public List<Area> getArea() {
        return area;
    }

    public boolean hasArea(String seat) {
        for (Area item : area) {
            // Ids are compared ignoring case, so "seat.12" matches "SEAT.12".
            if (item.getId().equalsIgnoreCase(seat)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the zone ("Fwd", "Mid", "Aft"...) of the seat, or null when the seat is not in this LOPA
     */
    public String getZone(String seatLocation) {
        for (Area item : area) {
            if (item.getId().equalsIgnoreCase(seatLocation)) {
                return item.getZone();
            }
        }
        return null;
    }
}
