/*
 * Marker for an attribute value outside the allowed set, naming the bad value, its line and, when
 * given, the accepted values.
 */
package com.ralnoro.fsd.shared.xml;

import java.util.Locale;

import javax.xml.stream.Location;

public class InvalidAttributeValueXmlMarker extends XmlMarker {

  private final String value;
  private final String[] expected;

  public InvalidAttributeValueXmlMarker(
      String value,
      String[] expected,
      Location location) {
    super(location);
    this.value = value;
    this.expected = expected;
  }

  @Override
  public String getDescription(Locale locale) {
    final StringBuilder out = new StringBuilder();
    out.append("Invalid value \"").append(value).append("\"").append(" on line ")
        .append(location.getLineNumber()).append(".");

    if (expected != null && expected.length > 0) {
      out.append(" Expected: ").append(expected[0]);

      for (int i = 1; i < expected.length; i++) {
        out.append(", ").append(expected[i]);
      }
    }

    return out.toString();
  }
}
