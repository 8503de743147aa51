/*
 * Stand-in for javax.microedition.khronos.egl.EGLContext on the Robolectric host only (tests and the start):
 * getEGL() hands out a plain EGL 1.4 display, the one the host "device" has, instead of android-all's native EGLImpl.
 */
package javax.microedition.khronos.egl;

public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new HostEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    private static final class HostEgl implements EGL10 {
        private static final int EGL_SUCCESS = 0x3000;
        private static final int EGL_BAD_DISPLAY = 0x3008;
        private static final EGLDisplay DEFAULT_DISPLAY = new EGLDisplay() {
        };
        private final ThreadLocal<Integer> lastError = ThreadLocal.withInitial(() -> EGL_SUCCESS);

        @Override
        public EGLDisplay eglGetDisplay(Object native_display) {
            // the host has one display, the default one; EGL answers any other with EGL_NO_DISPLAY (null here)
            return native_display == EGL_DEFAULT_DISPLAY ? DEFAULT_DISPLAY : null;
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
            if (display != DEFAULT_DISPLAY) {
                lastError.set(EGL_BAD_DISPLAY);
                return false;
            }
            if (major_minor != null && major_minor.length >= 2) {
                // The version is fixed at 1.4 here, whereas a real EGL reports the version its
                // driver implements.
                major_minor[0] = 1;
                major_minor[1] = 4;
            }
            lastError.set(EGL_SUCCESS);
            return true;
        }

        @Override
        public int eglGetError() {
            int error = lastError.get();
            lastError.set(EGL_SUCCESS);
            return error;
        }
    }
}
