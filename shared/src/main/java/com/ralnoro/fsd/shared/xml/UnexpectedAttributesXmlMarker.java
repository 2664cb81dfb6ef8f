/*
 * Marker listing the attributes an element carries but does not expect, followed by the expected
 * ones when any are known. Each QName prints through its own toString, so a namespaced name
 * appears as {uri}local.
 */
package com.ralnoro.fsd.shared.xml;

import java.util.Locale;

import javax.xml.namespace.QName;
import javax.xml.stream.Location;

public class UnexpectedAttributesXmlMarker extends XmlMarker {

  private final QName[] unexpectedAttributes;
  private final QName[] expectedAttributes;

  public UnexpectedAttributesXmlMarker(
      QName[] unexpectedAttributes,
      QName[] expectedAttributes,
      Location location) {
    super(location);
    this.unexpectedAttributes = unexpectedAttributes;
    this.expectedAttributes = expectedAttributes;
  }

  @Override
  public String getDescription(Locale locale) {
    final StringBuilder out = new StringBuilder();

    out.append("Invalid attributes on line ").append(location.getLineNumber()).append(".");
    // The first entry is read without a check, so unexpectedAttributes must be non-null and hold
    // at least one name.
    out.append(" Unexpected attributes: \"").append(unexpectedAttributes[0]).append("\"");

    for (int i = 1; i < unexpectedAttributes.length; i++) {
      out.append(", \"").append(unexpectedAttributes[i]).append("\"");
    }

    out.append(".");

    // A null or empty expected list leaves the message ending after the unexpected names.
    if (expectedAttributes != null && expectedAttributes.length > 0) {
      out.append(" Expected: \"").append(expectedAttributes[0]).append("\"");

      for (int i = 1; i < expectedAttributes.length; i++) {
        out.append(", \"").append(expectedAttributes[i]).append("\"");
      }
    }

    return out.toString();
  }
}
