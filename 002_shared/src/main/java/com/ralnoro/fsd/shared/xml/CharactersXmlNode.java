package com.ralnoro.fsd.shared.xml;

/**
 * Accumulates the text content of an element across several character events.
 */
public class CharactersXmlNode implements XmlNode {

  private StringBuilder characters = new StringBuilder();

  public CharactersXmlNode() {
  }

  @Override
  public String getId() {
    // Text nodes never carry an id, so they cannot be referenced.
    return null;
  }

  public void appendCharacters(String data) {
    characters.append(data);
  }

  public StringBuilder getCharacters() {
    return characters;
  }
}
