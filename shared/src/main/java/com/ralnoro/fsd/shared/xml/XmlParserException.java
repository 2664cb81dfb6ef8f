/*
 * Checked exception carrying one or more markers that describe why parsing failed.
 */
package com.ralnoro.fsd.shared.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class XmlParserException extends Exception {

  private static final long serialVersionUID = 1L;

  private final List<XmlMarker> errorMarkers;

  public XmlParserException(final XmlMarker errorMarker) {
    errorMarkers = new ArrayList<>(1);
    errorMarkers.add(errorMarker);
  }

  public XmlParserException(final List<XmlMarker> errorMarkers) {
    // The given list is stored as-is, so later changes by the caller show through getErrorMarkers.
    this.errorMarkers = errorMarkers;
  }

  public List<XmlMarker> getErrorMarkers() {
    return errorMarkers;
  }

  @Override
  public String toString() {
    // Produces one description per line in the default locale, each ending with a newline.
    return XmlMarker.toString(errorMarkers, Locale.getDefault());
  }

}
