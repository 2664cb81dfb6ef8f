/* Stand-in for a version of a version-controlled WebDAV resource (the maker's DAV server cannot be had). */
package com.ralnoro.services.webdav;

public class Version {

    private final String name;
    private final String href;

    public Version(String name, String href) {
        this.name = name;
        this.href = href;
    }

    /** For example "1.0" for the first version. */
    public String getName() {
        return name;
    }

    /** The path at which the version's content and properties can be read. */
    public String getHref() {
        return href;
    }
}
