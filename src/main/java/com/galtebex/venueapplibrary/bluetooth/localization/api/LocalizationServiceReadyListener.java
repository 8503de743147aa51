package com.galtebex.venueapplibrary.bluetooth.localization.api;

/**
 * Called when LocalizationService is Ready
 */
public interface LocalizationServiceReadyListener {
    /**
     * @param isReady boolean value provides the status of service
     */
    void onReadyStateChanged(boolean isReady);
}
