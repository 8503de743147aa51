package com.galtebex.venueapplibrary.bluetooth.localization.api;

/**
 * These are the public entry points for seat localization: readiness, current localization state,
 * the localization screen, and paired add/remove calls for location and readiness listeners.
 */
public interface ISeatSelectionManager {

    /**
     * @return whether the localization service is ready
     */
    boolean isServiceReady();

    /**
     * @return whether the device is already localized
     */
    boolean isAlreadyLocalized();

    /**
     * Shows the localization screen
     */
    void showLocalizationScreen();

    /**
     * Add LocationChangeListener to listen for location change
     */
    void addLocationChangeListener(LocationChangeListener listener);

    /**
     * Remove LocationChangeListener
     */
    void removeLocationChangeListener(LocationChangeListener listener);

    /**
     * Add LocalizationServiceReadyListener to listen for service ready state change
     */
    void addLocationReadyStateChangedListener(LocalizationServiceReadyListener listener);

    /**
     * Remove LocalizationServiceReadyListener
     */
    void removeLocationReadyStateChangedListener(LocalizationServiceReadyListener listener);

}
