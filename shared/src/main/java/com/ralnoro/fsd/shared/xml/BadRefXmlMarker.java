package com.ralnoro.fsd.shared.xml;

import java.util.Locale;

import javax.xml.stream.Location;

/**
 * Marker for a reference whose id matches no element in the document.
 */
public class BadRefXmlMarker extends XmlMarker {

  private final String id;

  public BadRefXmlMarker(String id, Location location) {
    super(location);
    this.id = id;
  }

  @Override
  public String getDescription(Locale locale) {
    final StringBuilder out = new StringBuilder();
    // Only the line number of the location is reported.
    out.append("Bad reference on line ").append(location.getLineNumber()).append(".");
    out.append(" No element with id=\"").append(id).append("\" found.");
    return out.toString();
  }

}
