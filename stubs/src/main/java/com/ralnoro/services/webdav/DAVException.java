/* Stand-in for the platform's WebDAV client error (the maker's DAV server cannot be had). */
package com.ralnoro.services.webdav;

public class DAVException extends Exception {

    private static final long serialVersionUID = 1L;

    public DAVException() {
        super();
    }

    public DAVException(String message) {
        super(message);
    }

    public DAVException(String message, Throwable cause) {
        super(message, cause);
    }
}
