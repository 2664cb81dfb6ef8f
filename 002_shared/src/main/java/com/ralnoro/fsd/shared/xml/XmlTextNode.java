package com.ralnoro.fsd.shared.xml;

/**
 * Always has a null id, so pushNode() never registers it for lookup by id.
 */
public class XmlTextNode implements XmlNode
{

    private final StringBuilder text = new StringBuilder();

    public XmlTextNode()
    {
    }

    public String getId()
    {
        return null;
    }

    /**
     * Returns the live builder, so callers append text to it directly.
     */
    public StringBuilder getText()
    {
        return text;
    }
}
