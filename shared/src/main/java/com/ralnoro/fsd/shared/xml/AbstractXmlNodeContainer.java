package com.ralnoro.fsd.shared.xml;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract {@link XmlNodeContainer} implementation.
 *
 * @param <T>
 *            Type of {@link XmlNode}s that this container can maintain.
 */
public abstract class AbstractXmlNodeContainer<T extends XmlNode> implements XmlNodeContainer<T>, Serializable {

    private static final long serialVersionUID = -5048498967019056996L;

    /** Child nodes in the order they were added; created lazily. */
    private List<T> children;

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void addChildNode(T childNode) {
        // The list is created only on the first add, so a container that never gets a child holds
        // no list.
        if (children == null) {
            children = new ArrayList<>(10);
        }

        children.add(childNode);
    }

    /**
     * Returns whether this container has no child nodes.
     *
     * @return true if there are no child nodes.
     */
    public boolean isEmpty() {
        // A null list counts as empty, so this is always the opposite of hasChildren().
        return children == null || children.size() == 0;
    }

    /**
     * Returns whether this container has at least one child node.
     *
     * @return true if there is at least one child node.
     */
    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

    /**
     * Returns the child nodes of this container.
     *
     * @return the child nodes, or null if none were ever added.
     */
    public List<T> getChildren() {
        // This returns the live list, not a copy, so a caller's changes alter this container; it
        // stays null until the first addChildNode call.
        return children;
    }
}
