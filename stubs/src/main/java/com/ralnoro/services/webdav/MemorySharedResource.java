/*
 * Stand-in for the platform's DAV server (the maker's server cannot be had): a small WebDAV store with
 * DeltaV versioning, held in memory and shared by every connection handed out here. Paths are
 * absolute ("/dir/file"); recorded versions are read at "/.history/<id>/<version name>".
 */
package com.ralnoro.services.webdav;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MemorySharedResource implements SharedResourceInterface {

    static final String HISTORY = "/.history/";

    private final Map<String, Node> nodes = new TreeMap<String, Node>();
    private final Map<Integer, Node> nodesById = new HashMap<Integer, Node>();
    private int nextId;

    public MemorySharedResource() {
        nodes.put("/", new Node(nextId++, true));
    }

    @Override
    public DAVResourceInterface getConnection() {
        return new MemoryDAVResource(this);
    }

    @Override
    public void releaseConnection() {
    }

    static String normalize(String path) {
        String result = path == null || path.isEmpty() ? "/" : path;
        while (result.length() > 1 && result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }

    static String parent(String path) {
        int pos = path.lastIndexOf('/');
        return pos <= 0 ? "/" : path.substring(0, pos);
    }

    /** The resource or recorded version at the path, or null. */
    synchronized Node find(String path) {
        if (path.startsWith(HISTORY)) {
            String[] parts = path.substring(HISTORY.length()).split("/");
            Node node = parts.length == 2 ? nodesById.get(Integer.valueOf(parts[0])) : null;
            return node == null ? null : node.getVersion(parts[1]);
        }
        return nodes.get(path);
    }

    synchronized Node create(String path, boolean collection) throws DAVException {
        if (path.startsWith(HISTORY) || nodes.containsKey(path)) {
            throw new DAVException("405 Method Not Allowed: " + path + " exists");
        }
        Node parent = nodes.get(parent(path));
        if (parent == null || !parent.collection) {
            throw new DAVException("409 Conflict: no collection " + parent(path));
        }
        Node node = new Node(nextId++, collection);
        nodes.put(path, node);
        nodesById.put(node.id, node);
        return node;
    }

    synchronized List<String> children(String directory) {
        List<String> children = new ArrayList<String>();
        for (String path : nodes.keySet()) {
            if (!path.equals("/") && parent(path).equals(directory)) {
                children.add(path);
            }
        }
        return children;
    }

    synchronized void move(String path, String newPath) throws DAVException {
        if (nodes.containsKey(newPath)) {
            throw new DAVException("412 Precondition Failed: " + newPath + " exists");
        }
        Node parent = nodes.get(parent(newPath));
        if (parent == null || !parent.collection) {
            throw new DAVException("409 Conflict: no collection " + parent(newPath));
        }
        for (String oldPath : subtree(path)) {
            nodes.put(newPath + oldPath.substring(path.length()), nodes.remove(oldPath));
        }
    }

    synchronized void delete(String path) throws DAVException {
        if (path.equals("/")) {
            throw new DAVException("403 Forbidden: the root cannot be deleted");
        }
        for (String oldPath : subtree(path)) {
            nodes.remove(oldPath);
        }
    }

    private List<String> subtree(String path) throws DAVException {
        if (!nodes.containsKey(path)) {
            throw new DAVException("404 Not Found: " + path);
        }
        List<String> paths = new ArrayList<String>();
        for (String candidate : nodes.keySet()) {
            if (candidate.equals(path) || candidate.startsWith(path + "/")) {
                paths.add(candidate);
            }
        }
        return paths;
    }

    /** A collection, or a file with its content, properties and recorded versions. */
    static final class Node {
        final int id;
        final boolean collection;
        byte[] content = new byte[0];
        Map<String, String> properties = new LinkedHashMap<String, String>();
        final long created;
        long modified;
        boolean controlled;
        boolean checkedOut;
        Node beforeCheckout;
        final List<Node> versions = new ArrayList<Node>();
        String versionName;

        Node(int id, boolean collection) {
            this.id = id;
            this.collection = collection;
            this.created = System.currentTimeMillis();
            this.modified = created;
        }

        private Node(Node source, String versionName) {
            this.id = source.id;
            this.collection = false;
            this.content = source.content;
            this.properties = new LinkedHashMap<String, String>(source.properties);
            this.created = source.created;
            this.modified = source.modified;
            this.versionName = versionName;
        }

        Node snapshot(String name) {
            return new Node(this, name);
        }

        void restore(Node snapshot) {
            content = snapshot.content;
            properties = new LinkedHashMap<String, String>(snapshot.properties);
            modified = snapshot.modified;
        }

        void recordVersion() {
            versions.add(snapshot("1." + versions.size()));
        }

        Node getVersion(String name) {
            for (Node version : versions) {
                if (version.versionName.equals(name)) {
                    return version;
                }
            }
            return null;
        }
    }
}
