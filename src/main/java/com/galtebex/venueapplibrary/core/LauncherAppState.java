package com.galtebex.venueapplibrary.core;

/**
 * Used by {@link DisplayController}.
 * <p>
 * Should be used like state machine.  Examples:
 * - For static launcher app OR live data:
 * INITIALIZING|trigger-->WAIT_FOR_CONFIG
 * WAIT_FOR_CONFIG|trigger-->READY
 * - For Dynamic launcher app:
 * INITIALIZING|trigger-->WAIT_FOR_CONFIG
 * WAIT_FOR_CONFIG|trigger-->WAIT_FOR_LAUNCH_DATA
 * WAIT_FOR_LAUNCH_DATA|trigger--> READY
 */
public enum LauncherAppState {
    /**
     * DisplayController compares these constants directly and uses getCode only in its log output.
     */
    INITIALIZING(1, "Initializing"),
    WAIT_FOR_CONFIG(2, "Downloading Config"),
    WAIT_FOR_LAUNCH_DATA(3, "Getting Launch Data"),
    READY(3, "Ready"),
    /**
     * Set once the retries run out. The retry runnable takes no action in this state.
     */
    ERROR(4, "Error");

    final int mCode;
    final String mMessage;

    LauncherAppState(int code, String msg) {
        mCode = code;
        mMessage = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

}
