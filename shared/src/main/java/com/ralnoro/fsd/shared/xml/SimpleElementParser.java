/*
 * Generic container parser built from a tag name and child parsers, for elements that hold only
 * other elements. It expects no attributes, which the base turns into an empty array, and ignores
 * character data. When the element starts, it hands control straight to the pull parser's
 * parseChildren.
 */
package com.ralnoro.fsd.shared.xml;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;

public class SimpleElementParser extends AbstractXmlElementParser<XmlPullParser> {

  private final String tagName;
  private final Map<String, XmlElementParser> childrenElementParsers;

  public SimpleElementParser(final String tagName, final XmlElementParser... childrenElementParsers) {
    this.tagName = tagName;
    // The map is built once here, and the final createChildrenElementParsers returns this same
    // map, which the base then caches.
    this.childrenElementParsers = toMap(childrenElementParsers);
  }

  @Override
  public String getTagName() {
    return tagName;
  }

  @Override
  protected final Map<String, XmlElementParser> createChildrenElementParsers(XmlPullParser parser) {
    return childrenElementParsers;
  }

  @Override
  public QName[] createExpectedAttributes(XmlPullParser parser) {
    return null;
  }

  @Override
  public void parseElement(StartElement element, XmlPullParser parser) {
    parser.parseChildren();
  }

  @Override
  public void parseCharacters(Characters characters, XmlPullParser parser) {
    // Do nothing
  }
}
