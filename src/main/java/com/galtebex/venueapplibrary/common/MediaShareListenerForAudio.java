package com.galtebex.venueapplibrary.common;

/**
 * Told when audio media share becomes available or unavailable.
 */
public abstract class MediaShareListenerForAudio {
    /**
     * available is the new state; it is true when audio share can be used.
     */
    public abstract void isMediaShareForAudioAvailable(boolean available);
}
