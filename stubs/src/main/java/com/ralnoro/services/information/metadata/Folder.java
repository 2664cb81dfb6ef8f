/* Stand-in for a folder of the platform's metadata tree (the maker's platform cannot be had). */
package com.ralnoro.services.information.metadata;

public class Folder implements FolderInterface {

    private final String name;
    private final String entityURL;
    private final FolderInterface parent;

    public Folder(String name, String entityURL, FolderInterface parent) {
        this.name = name;
        this.entityURL = entityURL;
        this.parent = parent;
    }

    public String getName() {
        return name;
    }

    @Override
    public FolderInterface getParent() {
        return parent;
    }

    @Override
    public String getEntityURL() {
        return entityURL;
    }
}
