/*
 * Simple XML binding for one named settingMap element, holding its name attribute and its inline
 * mapItem children. Unknown elements are ignored because strict is false. getValue looks up a key
 * case-insensitively and returns the first match or null. toString prints the name followed by
 * each item on its own line.
 */
package com.galtebex.venueapplibrary.model;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Namespace;
import org.simpleframework.xml.NamespaceList;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "settingMap")
@NamespaceList({@Namespace(reference = "com.galtebex.cs.hcms", prefix = "hcms")})
public class SettingMap {

  @Attribute
  private String name;

  @ElementList(inline=true, name="mapItem")
  private List<MapItem> mapItemList;

  public String getName() {
    return name;
  }

  public List<MapItem> getMapItemList() {
    return mapItemList;
  }

  public String getValue(String key) {
    for (MapItem mapItem : mapItemList) {
      if (mapItem.getKey().equalsIgnoreCase(key)) {
        return mapItem.getValue();
      }
    }

    // Reached when no key matches, including when the list is empty.
    return null;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("SettingMap - ");
    sb.append(name);
    for (MapItem mapItem : mapItemList) {
      sb.append(mapItem.toString());
      sb.append("\n");
    }
    return sb.toString();
  }
}
