package com.galtebex.venueapplibrary.common.clientinfo;

/**
 * Differentiates between different type of UXP venue devices.
 */
public enum VenueDeviceType {
    /**
     * Chosen by ClientInfo.getVenueDeviceType from the LRU and HID types; any pairing it does not
     * map gives UNKNOWN.
     */
    DEU_GTS,
    DEU_LAM,
    SIB_TP,
    PED,
    UNKNOWN
}
