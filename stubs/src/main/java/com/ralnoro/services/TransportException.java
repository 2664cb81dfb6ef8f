/* Stand-in for the platform services' transport error (the maker's platform cannot be had). */
package com.ralnoro.services;

public class TransportException extends ServiceException {

    private static final long serialVersionUID = 1L;

    public TransportException(String message) {
        super(message);
    }
}
