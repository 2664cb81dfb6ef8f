package com.ralnoro.fsd.shared.xml;

import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.stream.events.Characters;
import javax.xml.stream.events.StartElement;

/**
 * Simple parser class where only the characters of an element are required and no other elements
 * are expected. None of the attributes are required.
 */
public abstract class SimpleCharactersElementParser<P extends XmlPullParser> extends AbstractXmlElementParser<P> {

  @Override
  protected Map<String, XmlElementParser> createChildrenElementParsers(P parser) {
    // Returning null means no children are supported. The base class turns this into an empty map.
    return null;
  }

  @Override
  public QName[] createExpectedAttributes(P parser) {
    return null;
  }

  /**
   * Subclasses do not need to override this method. They can override
   * {@link #handleCharacters(StringBuilder, XmlPullParser)} instead.
   */
  @Override
  public void parseElement(StartElement element, P parser) {
    // A fresh node for each element, so the text of one element never leaks into the next.
    final CharactersXmlNode charactersNode = new CharactersXmlNode();
    // The node must be on top of the stack during parseChildren. parseCharacters reads it through
    // peekNode.
    parser.pushNode(charactersNode);
    parser.parseChildren();
    // The pop comes before handleCharacters, so the handler sees the stack as it was before this
    // element.
    parser.popNode();

    handleCharacters(charactersNode.getCharacters(), parser);
  }

  /**
   * Subclasses do not need to override this method. They can override
   * {@link #handleCharacters(StringBuilder, XmlPullParser)} instead.
   */
  @Override
  public void parseCharacters(Characters characters, P parser) {
    // Relies on the node pushed in parseElement still being on top. Anything else fails with
    // ClassCastException.
    final CharactersXmlNode charactersNode = (CharactersXmlNode) parser.peekNode();
    charactersNode.appendCharacters(characters.getData());
  }

  @Override
  public abstract String getTagName();

  public abstract void handleCharacters(StringBuilder characters, P parser);
}
