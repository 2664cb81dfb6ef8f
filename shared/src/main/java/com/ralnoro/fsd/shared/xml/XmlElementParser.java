package com.ralnoro.fsd.shared.xml;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;

/**
 * Code that is responsible for handling a particular XML element.
 */
public interface XmlElementParser {

  /**
   * Named flags for readable required/optional arguments in parser definitions.
   */
  boolean REQUIRED_ATTRIBUTE = true;
  boolean OPTIONAL_ATTRIBUTE = false;

  /**
   * The name of the tag that this element parser supports.
   *
   * @return The element name, which cannot be null or empty.
   */
  String getTagName();

  /**
   * The child elements that this element parser supports, keyed by tag name. This method differs
   * from the {@link #parse(javax.xml.stream.events.StartElement, XmlPullParser)} method in that it
   * must not depend on the {@link com.ralnoro.fsd.shared.xml.XmlPullParser} being positioned on the
   * desired element.
   *
   * @param parser The {@link com.ralnoro.fsd.shared.xml.XmlPullParser} to use. This can be used to get
   *               context that may affect the result of this method.
   * @return The child element parsers this element parser supports. This cannot be null. If there
   * are no child elements that are supported, an empty map must be returned.
   */
  Map<String, XmlElementParser> getChildrenElementParsers(XmlPullParser parser);

  /**
   * The attributes, if any, that this element parser supports.
   *
   * @param parser The {@link com.ralnoro.fsd.shared.xml.XmlPullParser} to use. This can be used to get
   *               context that may affect the result of this method.
   * @return The attributes this element parser supports. If there are no such attributes, an
   * empty array must be returned. Cannot be null.
   */
  QName[] getAttributes(XmlPullParser parser);

  /**
   * Parses the element.
   *
   * @param element The currently open XML element (StartElement).
   * @param parser  The {@link com.ralnoro.fsd.shared.xml.XmlPullParser}, which may be used to parse
   *                XML child elements of the current XML element.
   */
  void parse(StartElement element, XmlPullParser parser);

  /**
   * Provides character data encountered by the pull parser while parsing this element.
   *
   * @param characters The XML data of this element.
   * @param parser     The {@link com.ralnoro.fsd.shared.xml.XmlPullParser} responsible for parsing this
   *                   element.
   */
  void parse(Characters characters, XmlPullParser parser);
}
