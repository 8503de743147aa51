package com.galtebex.venueapplibrary.common;

/**
 * Told when video media share becomes available or unavailable.
 */
public abstract class MediaShareListener {
    /**
     * There is no argument, so the listener must look up the current availability itself.
     */
    public abstract void isMediaShareAvailable();
}
