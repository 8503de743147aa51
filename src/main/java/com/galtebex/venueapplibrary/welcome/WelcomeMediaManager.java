/*
 * A lazily created single instance holds one status string. It starts as the no-state player
 * message, setWelcomeStatus overwrites it, and getWelcomeStatus returns the latest.
 */
package com.galtebex.venueapplibrary.welcome;

import com.galtebex.venueapplibrary.avplayer.media.IMediaPlayer;

// State of the welcome player (536), as MediaManager last reported it.
public class WelcomeMediaManager {
    private static WelcomeMediaManager mInstance;
    /**
     * Volatile, so a status set on one thread is seen by readers on another.
     */
    private volatile String mWelcomeStatus = IMediaPlayer.PlayerState.STATE_NONE.getMessage();

    public static synchronized WelcomeMediaManager getInstance() {
        if (mInstance == null) {
            mInstance = new WelcomeMediaManager();
        }
        return mInstance;
    }

    public String getWelcomeStatus() {
        return mWelcomeStatus;
    }

    public void setWelcomeStatus(String status) {
        mWelcomeStatus = status;
    }
}
