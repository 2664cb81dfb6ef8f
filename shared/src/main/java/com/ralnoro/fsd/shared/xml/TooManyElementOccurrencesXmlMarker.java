/*
 * Builds a one-line English message for an element seen more often than its limit, from the tag
 * name, both counts and the line of the stored location.
 */
package com.ralnoro.fsd.shared.xml;

import java.util.Locale;

import javax.xml.stream.Location;

/**
 * Marker for an element that appears more often than its limit allows.
 */
public class TooManyElementOccurrencesXmlMarker extends XmlMarker {

  private final String tagName;
  private final int occurrences;
  private final int maxOccurrences;

  public TooManyElementOccurrencesXmlMarker(String tagName, int occurrences, int maxOccurrences, Location location) {
    super(location);
    this.tagName = tagName;
    this.occurrences = occurrences;
    this.maxOccurrences = maxOccurrences;
  }

  @Override
  public String getDescription(Locale locale) {
    final StringBuilder out = new StringBuilder();
    out.append("Too many occurrences of <").append(this.tagName).append(">");
    out.append(" on line ").append(location.getLineNumber()).append(".");
    out.append(" Number of occurrences: ").append(occurrences).append(".");
    out.append(" Max number of occurrences: ").append(maxOccurrences).append(".");
    return out.toString();
  }
}
