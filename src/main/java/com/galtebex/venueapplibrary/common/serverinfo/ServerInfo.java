/*
 * Describes one server as a Gson-serializable record: its LRU type and instance, its IP address,
 * and one port number per service. Every port field except uxPort starts as a ServerPort base
 * value passed through getSecurePort, so a new object holds the offset ports. toJson and toString
 * write the record with null fields kept, and fromJson rebuilds it.
 */
package com.galtebex.venueapplibrary.common.serverinfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.galtebex.venueapplibrary.common.clientinfo.LruType;

public class ServerInfo {

  public enum ServerPort {
    @SerializedName("")
    SECURE_PORT(0x0001),
    UX(0xC353),
    GCB(0xC47C),
    NOWPLAYING(0xC47E),
    FLIGHTINFO(0xC480),
    CMS(0xC482),
    LOCALIZATION(0xC484),
    STAGE(0xC486),
    CFGDB(0xC488),
    MEDIASHARE(0xC48A),
    VENUEHOME(0xC48C),
    VACONFIG(0xC48E),
    CONTENT(0xD2F0),
    ;
    private int serverPortValue;

    private ServerPort(int serverPortValue) {
      this.serverPortValue = serverPortValue;
    }

    public int getValue() {
      return serverPortValue;
    }
  }

  public LruType lruType = LruType.ECU;
  public String lruInst = "";
  public String ipAddr = "";
  public int uxPort = ServerPort.UX.getValue();
  public int gcbPort = getSecurePort(ServerPort.GCB.getValue());
  public int nowPlayingPort = getSecurePort(ServerPort.NOWPLAYING.getValue());
  public int flightInfoPort = getSecurePort(ServerPort.FLIGHTINFO.getValue());
  public int cmsPort = getSecurePort(ServerPort.CMS.getValue());
  public int localizationPort = getSecurePort(ServerPort.LOCALIZATION.getValue());
  public int stagePort = getSecurePort(ServerPort.STAGE.getValue());
  public int cfgDbPort = getSecurePort(ServerPort.CFGDB.getValue());
  public int mediaSharePort = getSecurePort(ServerPort.MEDIASHARE.getValue());
  public int venueHomePort = getSecurePort(ServerPort.VENUEHOME.getValue());
  public int vaconfigPort = getSecurePort(ServerPort.VACONFIG.getValue());
  public int contentPort = getSecurePort(ServerPort.CONTENT.getValue());

  static public String toJson(ServerInfo obj) {
    Gson gson = new GsonBuilder().serializeNulls().create();
    return gson.toJson(obj);
  }

  @Override
  public String toString() {
    return toJson(this);
  }

  /**
   * Gson builds the object through the implicit no-argument constructor, so a key missing from the
   * JSON keeps its field default, such as an offset port or ECU.
   */
  static public ServerInfo fromJson(String json) {
    Gson gson = new Gson();
    return gson.fromJson(json, ServerInfo.class);
  }

  /**
   * Adds the SECURE_PORT value of 1 to a base port, so GCB's 0xC47C (50300) becomes 50301. From
   * GCB to VACONFIG the base values are two apart, so each offset port falls on the odd number
   * between two neighbours.
   */
  public static int getSecurePort(int port) {
    return port + ServerPort.SECURE_PORT.getValue();
  }
}
