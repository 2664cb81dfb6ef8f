/* Stand-in for an error raised inside a stored-process execution (the maker's server cannot be had). */
package com.ralnoro.services.storedprocess;

public class ExecutionException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
