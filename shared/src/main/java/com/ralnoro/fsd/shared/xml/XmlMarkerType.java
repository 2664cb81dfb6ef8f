/*
 * Levels a marker can carry, declared from informational to error, so ordinal order rises with
 * seriousness.
 */
package com.ralnoro.fsd.shared.xml;

public enum XmlMarkerType {
  INFORMATIONAL,
  WARNING,
  ERROR
}
