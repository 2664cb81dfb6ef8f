/*
 * Stand-in for the platform's DAV repository (the maker's DAV server cannot be had): its base path,
 * its root folders and the in-memory WebDAV store that every connection of it shares.
 */
package com.ralnoro.services.information;

import com.ralnoro.services.information.metadata.FolderInterface;
import com.ralnoro.services.webdav.MemorySharedResource;
import com.ralnoro.services.webdav.SharedResourceInterface;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DAVRepository implements DAVRepositoryInterface {

    /** The date formats of the repository's date properties: getlastmodified, then creationdate. */
    public static final SimpleDateFormat[] formats = {
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US),
        new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    };

    private final String base;
    private final Map<String, FolderInterface> rootFolders = new HashMap<String, FolderInterface>();
    private final MemorySharedResource sharedResource = new MemorySharedResource();

    public DAVRepository(String base) {
        this.base = base;
    }

    public void addRootFolder(String name, FolderInterface folder) {
        rootFolders.put(name, folder);
    }

    @Override
    public FolderInterface getRootFolder(String name) {
        return rootFolders.get(name);
    }

    @Override
    public String getBase() {
        return base;
    }

    @Override
    public SharedResourceInterface getSharedResource() {
        return sharedResource;
    }
}
