/* Stand-in for the platform's metadata path URL, "scheme://server/path" (the maker's platform cannot be had). */
package com.ralnoro.services.information.metadata;

public class PathUrl {

    private final String url;

    public PathUrl(String url) {
        this.url = url;
    }

    /** The path after the server, starting with "/". */
    public String getPath() {
        int start = url.indexOf("://");
        int slash = url.indexOf('/', start < 0 ? 0 : start + 3);
        return slash < 0 ? "/" : url.substring(slash);
    }

    @Override
    public String toString() {
        return url;
    }
}
