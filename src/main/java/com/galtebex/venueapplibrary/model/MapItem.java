/*
 * Binds a mapItem element's attributes: key must be present, and value may be missing and then
 * stays null.
 */
package com.galtebex.venueapplibrary.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "mapItem")
public class MapItem {

  @Attribute
  private String key;

  @Attribute(required = false)
  private String value;

  public String getKey() {
    return key;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "MapItem - " + key + ": " + value;
  }
}
