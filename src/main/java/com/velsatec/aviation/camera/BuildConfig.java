package com.velsatec.aviation.camera;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dassault.falconskyview";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ClientA";
  public static final int VERSION_CODE = 258;
  public static final String VERSION_NAME = "2.1.0";
  public static final long VAL_CLIENT_ID = 520L;
  public static final String VAL_CLIENT_NAME = "Camera_ClientA_App";
  public static final String PING_INTERNET_URL = "http://www.google.com/";
  public static final String PING_PC_RACK_IP = "192.168.50.204";
  public static final String VAL_RECEIVER_ACTIVITY = "group.com.dassault.venue.Receiver";
  public static final String VAL_SHARE_TO_RECEIVER_ACTIVITY = "group.com.dassault.venue.Receiver";
  public static final String VAL_SHARE_TO_RECEIVER_APP_ID = "com.dassault.falconskyview";
  public static final String[][] CAMERAS = new String[][]{new String[]{"tail", "239.1.172.203", "53660"}, new String[]{"forward", "239.1.172.204", "53662"}, new String[]{"righthand", "239.1.172.205", "53664"}, new String[]{"aft", "239.1.172.206", "53666"}, new String[]{"lefthand", "239.1.172.207", "53668"}};
  public static final Long INTERVAL_RELAUNCH_CAMERA_PING = 5000L;
  public static final Integer LATENCY = 400;
  public static final Integer LATENCY_RTPJITTER = 100;
  public static final Boolean VIEW_DEBUG = false;
}
