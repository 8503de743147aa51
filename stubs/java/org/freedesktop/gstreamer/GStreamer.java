/*
 * Stand-in for the GStreamer Android SDK's generated class org.freedesktop.gstreamer.GStreamer: init(Context) hands
 * over to nativeInit in the stand-in libgstreamer_android (stubs/gstreamer), which VideoController has loaded.
 */
package org.freedesktop.gstreamer;

import android.content.Context;

public final class GStreamer {
    private static native void nativeInit(Context context) throws Exception;

    public static void init(Context context) throws Exception {
        nativeInit(context);
    }
}
