/*
 * Marker for an element found where it is not expected, naming the tag and line and, when given,
 * the expected tags joined with commas.
 */
package com.ralnoro.fsd.shared.xml;

import java.util.Locale;

import javax.xml.stream.Location;

public class UnexpectedElementXmlMarker extends XmlMarker {

  private final String foundElement;
  private final String[] expectedElements;

  public UnexpectedElementXmlMarker(String foundElement, String[] expectedElements, Location location) {
    super(location);
    this.foundElement = foundElement;
    this.expectedElements = expectedElements;
  }

  @Override
  public String getDescription(Locale locale) {
    final StringBuilder out = new StringBuilder();
    out.append("Unexpected element <").append(foundElement);
    out.append("> on line ").append(location.getLineNumber()).append(".");

    if (expectedElements != null && expectedElements.length > 0) {
      out.append(" Expected: ").append(expectedElements[0]);

      for (int i = 1; i < expectedElements.length; i++) {
        out.append(", ").append(expectedElements[i]);
      }
    }

    return out.toString();
  }
}
