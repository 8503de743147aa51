package com.galtebex.venueapplibrary.flightinfo.api;

/**
 * FlightInfo Manager API interface which provide API for Flight Information
 *
 */
public interface IFlightInfoManager {
    
    /**
     * Adds a listener to the flight Information Manager
     *
     * @param listener The listener to add
     */
    void addFlightInfoListener(FlightInfoListener listener);
    /**
     * Removes a listener to the flight Information Manager
     *
     * @param listener The listener to remove
     */
    void removeFlightInfoListener(FlightInfoListener listener);
    
    /* Get Basic flight data points as reference type */
    BasicFlightData getBasicFlightData();
    
    /**
     * Implement this interface to receive notifications from the flight Information Manager.
     */
    interface FlightInfoListener {
        /**
         * Values passed as the cause to onFlightInfoPanelClosed().
         */
        int CAUSE_USER_CANCEL = 2;
        int CAUSE_SYSTEM_CANCEL = 3;
    
        /**
         * Receives the manager's shared instance, which later updates keep changing in place.
         */
        void onBasicFlightDataChanged(BasicFlightData basicFlightData);
        void onFlightInfoPanelClosed(final int cause);
    }

    /**
     * Returns "" when no name is available for the language or for "EN".
     */
    String getCityNameFromCode(String destCityCode, String languageCode);
}
