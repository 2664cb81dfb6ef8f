/* Stand-in for the platform's WebDAV property name, written "{namespace}localName" (the maker's DAV server cannot be had). */
package com.ralnoro.services.webdav;

public class PropertyName {

    private final String namespaceURI;
    private final String localName;

    public PropertyName(String name) {
        int end = name.indexOf('}');
        if (!name.startsWith("{") || end < 0) {
            throw new IllegalArgumentException("Not a {namespace}localName property name: " + name);
        }
        this.namespaceURI = name.substring(1, end);
        this.localName = name.substring(end + 1);
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public String getLocalName() {
        return localName;
    }

    @Override
    public String toString() {
        return '{' + namespaceURI + '}' + localName;
    }
}
