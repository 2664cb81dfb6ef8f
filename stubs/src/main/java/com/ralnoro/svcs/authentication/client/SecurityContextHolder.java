/* Stand-in for the sign-in service's per-thread holder of the signed-in user (a plain stand-in). */
package com.ralnoro.svcs.authentication.client;

public class SecurityContextHolder {

    private static final ThreadLocal<SecurityContext> CONTEXT = new ThreadLocal<SecurityContext>();

    public static SecurityContext getSecurityContext() {
        return CONTEXT.get();
    }

    public static void setSecurityContext(SecurityContext securityContext) {
        CONTEXT.set(securityContext);
    }
}
