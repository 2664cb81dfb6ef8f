package com.ralnoro.fsd.shared.xml;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractXmlNodeContainer<T extends XmlNode> implements XmlNodeContainer<T> {

  private List<T> children;

  @Override
  public void addChildNode(T childNode) {
    if (children == null) {
      // The list is created only on the first add, so getChildren returns null until then.
      children = new ArrayList<>(10);
    }

    children.add(childNode);
  }

  public boolean isEmpty() {
    return children == null || children.size() == 0;
  }

  public boolean hasChildren() {
    return children != null && children.size() > 0;
  }

  /**
   * Returns null when no child was ever added. Use hasChildren or isEmpty before iterating.
   */
  public List<T> getChildren() {
    return children;
  }
}
