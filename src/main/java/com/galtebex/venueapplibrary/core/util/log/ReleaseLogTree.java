package com.galtebex.venueapplibrary.core.util.log;

import android.util.Log;

import com.galtebex.venueapplibrary.VenueAppLibrary;

import timber.log.Timber;

/**
 * Timber tree of the released framework: logs to logcat from the app's log level up
 * (INFO, or DEBUG when the venue server enables debugging).
 */
public class ReleaseLogTree extends Timber.Tree {
    private static final String TAG = "VAL";

    @Override
    protected boolean isLoggable(String tag, int priority) {
        // Priorities below the app's level are dropped. The level is read on every call, so a
        // change applies at once.
        return priority >= VenueAppLibrary.getApp().getLogLevel();
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        // Untagged calls log under VAL.
        Log.println(priority, tag != null ? tag : TAG, message);
    }
}
