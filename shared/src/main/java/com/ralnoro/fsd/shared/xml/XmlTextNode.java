package com.ralnoro.fsd.shared.xml;

import java.io.Serializable;

/**
 * Xml node to hold text.
 */
public class XmlTextNode implements XmlNode, Serializable {

    private static final long serialVersionUID = -1172459597349992524L;

    private final StringBuilder text = new StringBuilder();

    public XmlTextNode() {
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getId() {
        // Text nodes carry no identifier.
        return null;
    }

    /**
     * Returns the text for this node.
     *
     * @return the text for this node.
     */
    public StringBuilder getText() {
        // This returns the live builder, so callers fill or edit the node's text through it.
        return text;
    }
}
