package com.ralnoro.fsd.shared.xml;

/**
 * XML node of an XML document object model (DOM).
 *
 * @see XmlNodeContainer
 * @see com.ralnoro.fsd.shared.xml.XmlPullParser
 * @see AbstractXmlDocument
 */
public interface XmlNode {

  /**
   * An ID element is any XML element that has an <code>id</code> attribute. This ID can be
   * referenced by other elements in the same document by using an IDREF, and their value of their
   * <code>idref</code> attribute will be equal to the <code>id</code> of the XML element that this
   * <code>XmlNode</code> represents. This method should return that <code>id</code> value.
   *
   * @return The <code>id</code> of the XML element that this <code>XmlNode</code> represents. If
   * the XML element does not have an <code>id</code> attribute, null should be returned.
   */
  String getId();
}
