package com.ralnoro.fsd.shared.xml;

import java.util.Locale;

import javax.xml.stream.Location;

/**
 * Marker for an id that appears more than once in one document.
 */
public class DuplicateIdXmlMarker extends XmlMarker {
  private final String id;

  public DuplicateIdXmlMarker(String id, Location location) {
    super(location);
    this.id = id;
  }

  @Override
  public String getDescription(Locale locale) {
    final StringBuilder out = new StringBuilder();
    // Example output: Duplicate ID "a1" on line 12.
    out.append("Duplicate ID \"").append(id).append("\"").append(" on line ")
        .append(location.getLineNumber()).append(".");
    return out.toString();
  }
}
