/*
 * Binds a setting element: name is required, and value is optional and null when absent. toString
 * ends in a newline, so joined settings print one per line.
 */
package com.galtebex.venueapplibrary.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(strict = false, name = "setting")
public class Setting {

  @Attribute
  private String name;

  @Attribute(required = false)
  private String value;

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String toString() {
    return "Setting - " + name + ": " + value + "\n";
  }
}
