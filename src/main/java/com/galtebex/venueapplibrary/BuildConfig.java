package com.galtebex.venueapplibrary;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.galtebex.venueapplibrary";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "dassault";
  public static final int VERSION_CODE = 493;
  public static final String VERSION_NAME = "2.1.0";
  public static final boolean ENABLE_GUTTERS = true;
  public static final String AIRSHOW_APP_ID = "com.dassault.falconmap";
  public static final String CAMERA_APP_ID = "com.dassault.falconskyview";
  public static final String CMS_APP_ID = "com.dassault.falconcabin";
  public static final String SAMPLE_CLIENT_APP_ID = "com.dassault.venuenextsampleclient";
  public static final String STAGE_APP_ID = "com.dassault.falconmedia";
}
