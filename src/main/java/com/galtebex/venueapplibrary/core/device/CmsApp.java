/*
 * Collects the identifiers for the cms app: a device ID and type name for name matching, two
 * package names and the class names of four activities.
 */
package com.galtebex.venueapplibrary.core.device;

public final class CmsApp {
    /**
     * With type name "NONE", names starting "NONE" or "none" also count as related, besides any
     * starting "545", the ID that Bluray and Hdmi share.
     */
    public static final String TYPE_NAME = "NONE";
    public static final String ID = "545";
    public static final String APP_TYPE_NAME = "cmsapp";
    public static final String APP_ID = "com.dassault.falconcabin";
    /**
     * Differs from APP_ID; every ACTIVITY_* class name below lies under this package.
     */
    public static final String PKG_ID = "com.galtebex.falconcabin";
    public static final String ACTIVITY_DEFAULT = "com.galtebex.falconcabin.activity.CmsActivity";
    public static final String ACTIVITY_CAMERA_PLAYER = "com.galtebex.falconcabin.avplayer.deucamera.CameraActivity";
    public static final String ACTIVITY_MEDIA_PLAYER = "com.galtebex.falconcabin.avplayer.media.MediaPlayerActivity";
    public static final String ACTIVITY_IMAGE_PLAYER = "com.galtebex.falconcabin.avplayer.media.FullscreenImageActivity";

    private CmsApp() {
    }

    public static boolean isDeviceRelated(String deviceName) {
        return DeviceBase.isDeviceRelated(deviceName, ID, TYPE_NAME);
    }
}
