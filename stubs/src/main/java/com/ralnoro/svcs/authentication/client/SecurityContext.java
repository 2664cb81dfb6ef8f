/* Stand-in for the sign-in service's security context (a plain stand-in; sign-in is not rebuilt). */
package com.ralnoro.svcs.authentication.client;

public class SecurityContext {

    private final String id;

    public SecurityContext(String id) {
        this.id = id;
    }

    /** The signed-in user's logon id. */
    public String getId() {
        return id;
    }
}
