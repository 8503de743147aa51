/*
 * Stand-in for GStreamer's merged Android library (libgstreamer_android.so). It only answers
 * org.freedesktop.gstreamer.GStreamer.nativeInit and tells the stand-in controller library (gstreamernative.c), which
 * links against it, whether that has run; no element, plugin or video code is here.
 */
#include <jni.h>
#include <stdatomic.h>

static atomic_int initialized;

/* Whether GStreamer.init(Context) has run in this process. */
int gst_is_initialized(void) {
    return atomic_load(&initialized);
}

JNIEXPORT void JNICALL Java_org_freedesktop_gstreamer_GStreamer_nativeInit(JNIEnv *env, jclass klass, jobject context) {
    atomic_store(&initialized, 1);
}
