/*
 * Flattens a launcher HandlerConfig into named fields. The constructor scans the flat setting list
 * once for five known setting names, compared case-insensitively. It then copies the key/value
 * items of every setting map whose name matches startupAppId into startupAppParams. getAppParams
 * repeats that map lookup on demand for any app name. The object serializes itself to JSON with
 * nulls kept, and toString returns that JSON.
 */
package com.galtebex.venueapplibrary.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galtebex.venue.launcher.model.HandlerConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Convenience class used to store data parsed from the launcher handler config
 */
public class LauncherAppConfig {

  /**
   * serializeNulls keeps settings that were never found in the output as explicit nulls instead of
   * dropping them.
   */
  private static final GsonBuilder builder = new GsonBuilder()
      .serializeNulls();

  private static final Gson gson = builder.create();

  private String mode;
  private String startupAppId;
  private String displayType;
  private String dynamicValueToGoStatic;
  /**
   * This default holds only when the setting list has no uxSecureServerPort entry; a present entry
   * replaces it even if its value is null.
   */
  private String uxSecureServerPort = "8443";
  private final Map<String, String> startupAppParams = new HashMap<>();
  private HandlerConfig handlerConfig;

  public LauncherAppConfig(HandlerConfig handlerConfig) {
    this.handlerConfig = handlerConfig;
    // Each match reassigns its field, so when a name appears twice the later setting wins.
    for (Setting setting : handlerConfig.getSettingList()) {
      if ("mode".equalsIgnoreCase(setting.getName())) {
        mode = setting.getValue();
      } else if ("startupAppId".equalsIgnoreCase(setting.getName())) {
        startupAppId = setting.getValue();
      } else if ("displayType".equalsIgnoreCase(setting.getName())) {
        displayType = setting.getValue();
      } else if ("dynamicValueToGoStatic".equalsIgnoreCase(setting.getName())) {
        dynamicValueToGoStatic = setting.getValue();
      } else if ("uxSecureServerPort".equalsIgnoreCase(setting.getName())) {
        uxSecureServerPort = setting.getValue();
      }
    }

    // get startupApp parameters from startupAppSettings
    List<SettingMap> settingMapList = handlerConfig.getSettingMapList();
    // This runs after the setting loop so that startupAppId is already known; with no startupAppId
    // the map stays empty, and items from several matching maps merge with later keys overwriting
    // earlier ones.
    for (SettingMap settingMap : settingMapList) {
      if (startupAppId != null && startupAppId.equalsIgnoreCase(settingMap.getName())) {
        for (MapItem mapItem : settingMap.getMapItemList()) {
          startupAppParams.put(mapItem.getKey(), mapItem.getValue());
        }
      }
    }
  }

  public String getMode() {
    return mode;
  }

  public String getStartupAppId() {
    return startupAppId;
  }

  public Map<String, String> getAppParams(String appName) {
    Map<String, String> appParams = new HashMap<>();

    // get the app's parameters from its setting map
    List<SettingMap> settingMapList = handlerConfig.getSettingMapList();
    for (SettingMap settingMap : settingMapList) {
      // Matching ignores case, so appName "player" picks up a map named "Player"; a null appName
      // returns an empty map.
      if (appName != null && appName.equalsIgnoreCase(settingMap.getName())) {
        for (MapItem mapItem : settingMap.getMapItemList()) {
          appParams.put(mapItem.getKey(), mapItem.getValue());
        }
      }
    }
    return appParams;
  }

  public String getDisplayType() {
    return displayType;
  }

  public String getDynamicValueToGoStatic() {
    return dynamicValueToGoStatic;
  }

  public Map<String, String> getStartupAppParams() {
    // Returns the field itself, so a caller that changes it changes this config.
    return startupAppParams;
  }

  public String getUxSecureServerPort() {
    return uxSecureServerPort;
  }

  public String toJson() {
    // Gson writes every non-static, non-transient field, so the output includes handlerConfig
    // alongside the parsed values.
    return gson.toJson(this);
  }

  @Override
  public String toString() {
    return toJson();
  }
}
