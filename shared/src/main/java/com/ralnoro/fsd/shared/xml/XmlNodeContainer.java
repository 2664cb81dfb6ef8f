package com.ralnoro.fsd.shared.xml;

/**
 * Represents an {@link com.ralnoro.fsd.shared.xml.XmlNode} that contains children themselves.
 *
 * @see com.ralnoro.fsd.shared.xml.XmlNode
 */
public interface XmlNodeContainer<T extends XmlNode> extends XmlNode {

  /**
   * Add a child node.
   *
   * @param childNode The child to add.
   */
  void addChildNode(T childNode);
}
