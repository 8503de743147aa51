package com.galtebex.venueapplibrary.common;

/**
 * Told when the GCB is touched and released.
 */
public abstract class GCBTouchEvents {
    /**
     * Called on the UI thread on ACTION_DOWN; the release comes on ACTION_UP or ACTION_CANCEL.
     */
    public abstract void onGcbTouchEvent();

    public abstract void onGcbReleaseEvent();
}
