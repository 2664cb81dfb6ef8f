package com.ralnoro.fsd.shared.xml;

import java.util.List;
import java.util.Locale;

import javax.xml.stream.Location;

/**
 * Describes a location within an XML document that contains a warning/informational message or an
 * error that may have prevented a {@link com.ralnoro.fsd.shared.xml.XmlParser} implementation from
 * parsing properly.
 */
public abstract class XmlMarker {

  /**
   * Public and final. It is read directly by the getDescription implementations of subclasses.
   */
  public final Location location;

  public XmlMarker(final Location location) {
    this.location = location;
  }

  public Location getLocation() {
    return location;
  }

  public abstract String getDescription(Locale locale);

  /**
   * One description per marker, each ending in a newline. An empty list gives an empty string.
   */
  public static String toString(final List<XmlMarker> errorMarkers, final Locale locale) {
    final StringBuilder result = new StringBuilder();

    for (XmlMarker errorMarker : errorMarkers) {
      result.append(errorMarker.getDescription(locale)).append('\n');
    }

    return result.toString();
  }
}
