/* Stand-in for the platform's session context type (the maker's platform cannot be had). */
package com.ralnoro.services.session;

public interface SessionContextInterface {

    /** Locks the session for the named owner and returns the lock to pass to unlock. */
    Object lock(String owner);

    void unlock(Object lock);
}
