/*
 * Lists the system applications as constants, each with a numeric client ID and a name, and, for
 * web-based clients, the server port, launch path, web view name and bridge name. The two lookup
 * methods find a constant from a UUID or from client options. ClientConfiguration uses the IDs of
 * START_RC_CLIENT_ID and END_RC_CLIENT_ID as bounds: IDs strictly between them are accepted as
 * given.
 */
package com.galtebex.venueapplibrary.connectionmanager;

import com.galtebex.venueapplibrary.common.ClientOptions;
import com.galtebex.venueapplibrary.common.serverinfo.ServerInfo;
import com.galtebex.venueapplibrary.hybridbridge.IVenueHybridClient;

/**
 * Enum to identify system applications
 *
 */
public enum VenueClient implements IVenueHybridClient {
  START_RC_CLIENT_ID(99, "Contoso Client Start"),
  CMS(100, "CMS", ServerInfo.ServerPort.CMS.getValue(), "/#/app/home", "cmsWebView", "_cmsbridge"),
  CMS_MANAGER(101, "CMSManager"),
  GCB(110, "GCB", ServerInfo.ServerPort.GCB.getValue(), "/index.html", "GCB", "GCB"), // GCB
  VENUE_HOME (120, "VenueHome", ServerInfo.ServerPort.VENUEHOME.getValue(), "/index.html", "VenueHome", "venuehome"),
  /**
   * FLIGHT_INFO, NOW_PLAYING and MEDIA_SHARE share the NOWPLAYING port and differ only by launch
   * path and web view name.
   */
  FLIGHT_INFO(130, "FlightInfo", ServerInfo.ServerPort.NOWPLAYING.getValue(), "/flightInfo", "flightInfo", "FlightInfo"), // Flight Info
  FLIGHT_INFO_MANAGER(131, "FlightInfoManager"), // Flight Info Manager
  LOCALIZATION(140, "SeatSelection", ServerInfo.ServerPort.LOCALIZATION.getValue(), "/index.html", "localizatoinWebView", "nativeInterface"), // Localization
  NOW_PLAYING(150, "NowPlaying", ServerInfo.ServerPort.NOWPLAYING.getValue(), "/index.html", "NowPlaying", "NowPlaying"), // Now Playing
  MEDIA_SHARE(160, "MediaShare", ServerInfo.ServerPort.NOWPLAYING.getValue(), "/mediaShare", "MediaShare", "NowPlaying"), // Media Share

  CALL_MAP(180, "CallMap", ServerInfo.ServerPort.GCB.getValue(), "/seatMgmt/index.html", "CallMapWebview", "CallMap"), // CallMap

  AIRSHOW(500, "Airshow"),
  STAGE(510, "Stage", ServerInfo.ServerPort.STAGE.getValue(), "/index.html", "stageWebView", "_stageBridge"), // STAGE
  VELSATEC(520, "Velsatec"),
  SKY_VIEW(521, "SkyView", ServerInfo.ServerPort.VENUEHOME.getValue(), "/", "SkyView", "SkyView"),
  /**
   * AIRSHOW and AIRSHOW_VIEW share the name "Airshow", so look them up by client ID, not by name.
   */
  AIRSHOW_VIEW(522, "Airshow", ServerInfo.ServerPort.VENUEHOME.getValue(), "/", "Airshow", "Airshow"),

  DISPLAY_MANAGER(900, "DisplayManager"),
  MEDIA_PAYER(910, "MediaPlayer"),
  APP_NOTIFICATION(920, "AppNotification"),
  DEU_CAMERA_PLAYER(930, "DEUCameraInput"),
  LOCALIZATION_MANAGER(940, "LocalizationManager"),
  VENUENEXT_SAMPLE_CLIENT(999, "VenueNextSampleClient", ServerInfo.ServerPort.CMS.getValue(), "/index.html", "mainWebView", "_custombridge"),
  /**
   * ClientConfiguration starts generated IDs just above this value. Its first generated ID is
   * 1002, because the counter starts at 1001 and is incremented before use.
   */
  END_RC_CLIENT_ID(1000, "Contoso Client End"),
  /**
   * ClientConfiguration.checkClientId treats ID 0 as a request for a fresh, unused ID.
   */
  THIRD_PARTY(0, "3rd Party");

  private final long mClientId;
  private final String mClientName;
  /**
   * These four fields are not final because the UUID constructor does not assign them, and Java
   * requires a final field to be assigned in every constructor.
   */
  private int mServerPort;
  private String mLaunchFilePath;
  private String mWebViewName;
  private String mBridgeName;
  private final String mUuid;

  /**
   * Used for constants without a web view: the port is 0 and the launch path, web view name,
   * bridge name and UUID are null.
   */
  VenueClient(long aId, String aClientName) {
    this.mClientId = aId;
    this.mClientName = aClientName;
    this.mServerPort = 0;
    this.mLaunchFilePath = null;
    this.mWebViewName = null;
    this.mBridgeName = null;
    this.mUuid = null;
  }

  /**
   * Sets only the ID, name and UUID, so the port stays 0 and the other web fields stay null.
   */
  VenueClient(long aId, String aClientName, String aUuid) {
    this.mClientId = aId;
    this.mClientName = aClientName;
    this.mUuid = aUuid;
  }

  VenueClient(long aId, String aClientName, int aClientPort, String aLaunchFilePath, String aWebViewName, String aBridgeName) {
    this.mClientId = aId;
    this.mClientName = aClientName;
    this.mServerPort = aClientPort;
    this.mLaunchFilePath = aLaunchFilePath;
    this.mWebViewName = aWebViewName;
    this.mBridgeName = aBridgeName;
    this.mUuid = null;
  }

  @Override
  public long getClientId() {
    return mClientId;
  }

  @Override
  public String getClientName() {
    return mClientName;
  }

  @Override
  public int getServerPort() {
    return mServerPort;
  }

  @Override
  public String getLaunchFilePath() {
    return mLaunchFilePath;
  }

  @Override
  public String getWebViewName() {
    return mWebViewName;
  }

  @Override
  public String getBridgeName() {
    return mBridgeName;
  }

  /**
   * The comparison ignores case, and constants whose UUID is null are skipped, so they never
   * match. Returns null when nothing matches.
   */
  public static VenueClient getVenueClientByUuid(String uuid) {
    for (VenueClient client : VenueClient.values()) {
      if (client.mUuid != null) {
        if (uuid.equalsIgnoreCase(client.mUuid)) {
          return client;
        }
      }
    }
    return null;
  }

  /**
   * The UUID takes precedence: when the options carry one, only UUID matching is tried, even if a
   * client ID is also set. Otherwise a client ID of -1 means no match, and any other value is
   * compared; for example, 130 returns FLIGHT_INFO.
   */
  public static VenueClient getVenueClientByOptions(ClientOptions clientOptions) {
    for (VenueClient client : VenueClient.values()) {
      if (clientOptions.getAppUuid() != null) {
        if (client.mUuid != null) {
          if (clientOptions.getAppUuid().equalsIgnoreCase(client.mUuid)) {
            return client;
          }
        }
      } else if (clientOptions.getClientId() != -1) {
        if (client.mClientId == clientOptions.getClientId()) {
          return client;
        }
      }
    }
    return null;
  }
}
