/* Stand-in for the platform's session context (the maker's platform cannot be had): a session lock. */
package com.ralnoro.services.session;

public class SessionContext implements SessionContextInterface {

    private Object lock;

    @Override
    public synchronized Object lock(String owner) {
        if (lock != null) {
            throw new IllegalStateException("Session is locked by " + lock);
        }
        lock = owner;
        return lock;
    }

    @Override
    public synchronized void unlock(Object lock) {
        if (this.lock != lock) {
            throw new IllegalStateException("Session is not locked by " + lock);
        }
        this.lock = null;
    }

    public synchronized boolean isLocked() {
        return lock != null;
    }
}
