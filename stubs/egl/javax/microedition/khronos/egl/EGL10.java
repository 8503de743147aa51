/*
 * Stand-in for the device's EGL 1.0 interface (javax.microedition.khronos.egl.EGL10), for the Robolectric host only
 * (tests and the start), where android-all's implementation cannot link. Only the members VideoController calls.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = new Object();

    EGLDisplay eglGetDisplay(Object native_display);

    boolean eglInitialize(EGLDisplay display, int[] major_minor);

    int eglGetError();
}
