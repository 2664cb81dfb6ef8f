package com.ralnoro.fsd.shared.xml;

import java.util.Locale;

import javax.xml.stream.Location;

/**
 * Marker for an element that lacks an attribute its parser requires. The tag name is printed
 * inside angle brackets.
 */
public class MissingRequiredAttributeXmlMarker extends XmlMarker {

  private final String tagName;
  private final String requiredAttribute;

  public MissingRequiredAttributeXmlMarker(String tagName, String missingRequiredAttribute, Location location) {
    super(location);
    this.tagName = tagName;
    this.requiredAttribute = missingRequiredAttribute;
  }

  @Override
  public String getDescription(Locale locale) {
    final StringBuilder out = new StringBuilder();
    // Example output: Missing required attribute "id" for element <item> on line 4.
    out.append("Missing required attribute \"").append(this.requiredAttribute).append("\" for element <").append(this.tagName).append(">");
    out.append(" on line ").append(location.getLineNumber()).append(".");
    return out.toString();
  }

}
