/*
 * Stand-in for a connection to the platform's DAV server (the maker's server cannot be had): it acts
 * on the MemorySharedResource it came from, at the path last given to setPath. A version-controlled
 * file takes changes only while it is checked out.
 */
package com.ralnoro.services.webdav;

import com.ralnoro.services.information.DAVRepository;
import com.ralnoro.services.webdav.MemorySharedResource.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.webdav.lib.BaseProperty;
import org.apache.webdav.lib.Property;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MemoryDAVResource implements DAVResourceInterface {

    private static final String LAST_MODIFIED = "{DAV:}getlastmodified";
    private static final String CREATION_DATE = "{DAV:}creationdate";
    private static final String CONTENT_LENGTH = "{DAV:}getcontentlength";

    private final MemorySharedResource store;
    private final Document document;
    private String path = "/";
    private int statusCode = 200;

    MemoryDAVResource(MemorySharedResource store) {
        this.store = store;
        try {
            document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        } catch (ParserConfigurationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void setPath(String path) {
        this.path = MemorySharedResource.normalize(path);
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public boolean exists() {
        return store.find(path) != null;
    }

    @Override
    public boolean isCollection() {
        Node node = store.find(path);
        return node != null && node.collection;
    }

    @Override
    public void makeCollection() throws DAVException {
        store.create(path, true);
    }

    @Override
    public List<String> getChildrenList(String directoryPath) {
        return store.children(MemorySharedResource.normalize(directoryPath));
    }

    @Override
    public void setContents(byte[] contents) throws DAVException {
        synchronized (store) {
            Node node = store.find(path);
            if (node == null) {
                node = store.create(path, false);
            }
            writable(node).content = contents.clone();
            node.modified = System.currentTimeMillis();
        }
    }

    @Override
    public void setContents(InputStream contents) throws DAVException {
        try {
            setContents(contents.readAllBytes());
        } catch (IOException e) {
            throw new DAVException("Error reading content for " + path, e);
        }
    }

    @Override
    public InputStream getContentsInputStream() throws DAVException {
        return new ByteArrayInputStream(file().content);
    }

    @Override
    public URL getURL() throws DAVException {
        existing();
        try {
            // The host here is always localhost with no port, so the URL does not name any real
            // DAV server, as a connection to one would.
            return new URL("http", "localhost", path);
        } catch (MalformedURLException e) {
            throw new DAVException("Bad path " + path, e);
        }
    }

    @Override
    public void move(String newPath) throws DAVException {
        store.move(path, MemorySharedResource.normalize(newPath));
    }

    @Override
    public void delete() throws DAVException {
        store.delete(path);
    }

    @Override
    public Property[] getProperty(PropertyName name) throws DAVException {
        String value = properties(existing()).get(name.toString());
        return value == null ? null : new Property[] { property(name, value) };
    }

    @Override
    public Property[] getProperties() throws DAVException {
        List<Property> result = new ArrayList<Property>();
        for (Map.Entry<String, String> entry : properties(existing()).entrySet()) {
            result.add(property(new PropertyName(entry.getKey()), entry.getValue()));
        }
        return result.toArray(new Property[result.size()]);
    }

    @Override
    public void setProperty(PropertyName name, String value) throws DAVException {
        synchronized (store) {
            String key = name.toString();
            if (key.equals(LAST_MODIFIED) || key.equals(CREATION_DATE) || key.equals(CONTENT_LENGTH)) {
                throw new DAVException("403 Forbidden: " + key + " is kept by the server");
            }
            Node node = writable(existing());
            if (value == null) {
                node.properties.remove(key);
            } else {
                node.properties.put(key, value);
            }
            node.modified = System.currentTimeMillis();
        }
    }

    @Override
    public void setProperties(PropertyName[] names, String[] values) throws DAVException {
        for (int i = 0; i < names.length; i++) {
            setProperty(names[i], values[i]);
        }
    }

    @Override
    public void removeProperty(PropertyName name) throws DAVException {
        setProperty(name, null);
    }

    @Override
    public void doControl() throws DAVException {
        synchronized (store) {
            Node node = file();
            if (!node.controlled) {
                node.controlled = true;
                node.recordVersion();
            }
            statusCode = 200;
        }
    }

    @Override
    public void doCheckout() throws DAVException {
        synchronized (store) {
            Node node = file();
            if (!node.controlled) {
                statusCode = 405;
            } else if (node.checkedOut) {
                statusCode = 409;
            } else {
                node.beforeCheckout = node.snapshot(null);
                node.checkedOut = true;
                statusCode = 200;
            }
        }
    }

    @Override
    public void doCheckin() throws DAVException {
        synchronized (store) {
            Node node = checkedOut();
            node.recordVersion();
            node.checkedOut = false;
            node.beforeCheckout = null;
            statusCode = 201;
        }
    }

    @Override
    public void doUncheckout() throws DAVException {
        synchronized (store) {
            Node node = checkedOut();
            node.restore(node.beforeCheckout);
            node.checkedOut = false;
            node.beforeCheckout = null;
            statusCode = 200;
        }
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public List<String> getPreviousVersionNames() throws DAVException {
        List<String> names = new ArrayList<String>();
        synchronized (store) {
            for (Node version : existing().versions) {
                names.add(version.versionName);
            }
        }
        return names;
    }

    @Override
    public Version getVersion(String name) throws DAVException {
        Node node = existing();
        if (node.getVersion(name) == null) {
            throw new DAVException("404 Not Found: version " + name + " of " + path);
        }
        return new Version(name, MemorySharedResource.HISTORY + node.id + "/" + name);
    }

    private Node existing() throws DAVException {
        Node node = store.find(path);
        if (node == null) {
            throw new DAVException("404 Not Found: " + path);
        }
        return node;
    }

    private Node file() throws DAVException {
        Node node = existing();
        if (node.collection) {
            throw new DAVException("405 Method Not Allowed: " + path + " is a collection");
        }
        return node;
    }

    private Node checkedOut() throws DAVException {
        Node node = file();
        if (!node.checkedOut) {
            statusCode = 409;
            throw new DAVException("409 Conflict: " + path + " is not checked out");
        }
        return node;
    }

    private Node writable(Node node) throws DAVException {
        if (node.versionName != null || (node.controlled && !node.checkedOut)) {
            throw new DAVException("409 Conflict: " + path + " is checked in");
        }
        return node;
    }

    /** The node's own properties with the live ones the server keeps. */
    private Map<String, String> properties(Node node) {
        synchronized (store) {
            Map<String, String> properties = new LinkedHashMap<String, String>(node.properties);
            properties.put(CREATION_DATE, format(DAVRepository.formats[1], node.created));
            properties.put(LAST_MODIFIED, format(DAVRepository.formats[0], node.modified));
            if (!node.collection) {
                properties.put(CONTENT_LENGTH, Long.toString(node.content.length));
            }
            return properties;
        }
    }

    private static String format(SimpleDateFormat format, long time) {
        SimpleDateFormat copy = new SimpleDateFormat(format.toPattern(), Locale.US);
        copy.setTimeZone(TimeZone.getTimeZone("GMT"));
        return copy.format(new Date(time));
    }

    private Property property(PropertyName name, String value) {
        Element element = document.createElementNS(name.getNamespaceURI(), name.getLocalName());
        element.setTextContent(value);
        return new BaseProperty(null, element);
    }
}
