package com.galtebex.venueapplibrary.bluetooth.localization.modal;

/**
 * One area of a LOPA: a seat ("SEAT.n") or a crew context, and the cabin zone it lies in.
 */
public class Area {

    private String id;
    private String zone;

    public Area(String id, String zone) {
        this.id = id;
        this.zone = zone;
    }

    public String getId() {
        return id;
    }

    /**
     * This is package-private and read through Lopa.getZone. It is null when the area's JSON has
     * no zone.
     */
    String getZone() {
        return zone;
    }
}
