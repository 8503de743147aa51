package com.galtebex.venueapplibrary.bluetooth.localization.api;

/**
 * Location Change callbacks
 */

public interface LocationChangeListener {
    /**
     * @param seatInstance current seatInstance
     */
    void onLocationChanged(String seatInstance);
    /**
     * @param role current role of the service
     */
    void onRoleChanged(String role);
    /**
     * @param seatLocationsGroup current seatLocationsGroup
     */
    void onSeatInfoGroupChanged(String seatLocationsGroup);
}
