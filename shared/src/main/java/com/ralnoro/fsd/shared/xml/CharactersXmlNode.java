package com.ralnoro.fsd.shared.xml;

import java.io.Serializable;

/**
 * Class for representing a chunk of text read from an XML file.
 */
public class CharactersXmlNode implements XmlNode, Serializable {

    private static final long serialVersionUID = -1567149011415868721L;

    /** Buffer of characters accumulated for this chunk of "text", which may be more than 1 contiguous "Characters" event. */
    private StringBuilder characters = new StringBuilder();

    public CharactersXmlNode() {
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getId() {
        // Text chunks have no identifier, so callers must handle a null id.
        return null;
    }

    /**
     * Appends the input string to the buffer of characters for this node.
     *
     * @param data
     *            String to append to buffer.
     */
    public void appendCharacters(final String data) {
        // Contiguous character events are joined into one chunk here; a null argument appends the
        // four letters "null".
        characters.append(data);
    }

    /**
     * Returns the buffer of character data accumulated for this node.
     *
     * @return Returns the buffer of character data accumulated for this node.
     */
    public StringBuilder getCharacters() {
        // This returns the live buffer, so a caller's appends or deletes change this node's text
        // directly.
        return characters;
    }
}
