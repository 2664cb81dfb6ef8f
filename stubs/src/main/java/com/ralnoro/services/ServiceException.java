/* Stand-in for the platform services' checked error (the maker's platform cannot be had). */
package com.ralnoro.services;

public class ServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ServiceException(String message) {
        super(message);
    }
}
