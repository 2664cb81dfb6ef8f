/*
 * Base for element parsers that fixes the parser type P and builds each element's child-parser map
 * and attribute list on first use, then caches them. The public interface methods cast the
 * incoming XmlPullParser to P and forward to the abstract create and parse hooks, so a subclass
 * works only with its own parser type. A null from either create hook becomes an empty map or
 * array, which keeps the interface's non-null contract.
 */
package com.ralnoro.fsd.shared.xml;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;

public abstract class AbstractXmlElementParser<P extends XmlPullParser> implements XmlElementParser {

  private static final QName[] EMPTY_ATTRIBUTE_LIST = new QName[0];

  private Map<String, XmlElementParser> childrenElementParsers;
  private QName[] attributes;

  @Override
  public Map<String, XmlElementParser> getChildrenElementParsers(XmlPullParser parser) {
    // The map is built on the first call only, and later calls return the cached map even if a
    // different parser is passed.
    if (childrenElementParsers == null) {

      childrenElementParsers = createChildrenElementParsers((P) parser);
      if (childrenElementParsers == null) {
        childrenElementParsers = Collections.emptyMap();
      }
    }

    return childrenElementParsers;
  }

  @Override
  public final QName[] getAttributes(XmlPullParser parser) {
    if (attributes == null) {
      attributes = createExpectedAttributes((P) parser);
      if (attributes == null) {
        attributes = EMPTY_ATTRIBUTE_LIST;
      }
    }

    return attributes;
  }

  @Override
  public String toString() {
    // For example, a subclass named ItemParser for tag item prints ItemParser[item].
    return this.getClass().getSimpleName() + "[" + getTagName() + "]";
  }

  // Helpful when implementing createExpectedAttributes.
  protected static String[] toArray(final String... values) {
    return values;
  }

  protected static QName[] toArray(final QName... values) {
    return values;
  }

  // Helpful when implementing createChildrenElementParsers.
  protected static Map<String, XmlElementParser> toMap(final XmlElementParser... values) {
    final Map<String, XmlElementParser> parserMap = new HashMap<>();

    for (XmlElementParser parser : values) {
      // Keyed by tag name, so if two parsers share a tag, the later one replaces the earlier.
      parserMap.put(parser.getTagName(), parser);
    }

    return parserMap;
  }

  @Override
  public final void parse(final StartElement element, final XmlPullParser parser) {
    this.parseElement(element, (P) parser);
  }

  @Override
  public final void parse(final Characters characters, final XmlPullParser parser) {
    this.parseCharacters(characters, (P) parser);
  }

  @Override
  public abstract String getTagName();

  protected abstract Map<String, XmlElementParser> createChildrenElementParsers(P parser);

  protected abstract QName[] createExpectedAttributes(P parser);

  public abstract void parseElement(StartElement element, P parser);

  public abstract void parseCharacters(Characters characters, P parser);
}
