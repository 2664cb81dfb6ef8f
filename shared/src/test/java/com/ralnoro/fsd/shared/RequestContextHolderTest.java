/*
 * Checks that RequestContextHolder gives each thread one cached request context. When
 * RuntimeEnvironment has no factory, that context is a BaseRequestContext for the current security
 * user; otherwise the factory builds it. A cached context survives a factory change until clear is
 * called, and a second thread gets its own instance. The factory, holder and security context are
 * global, so the finally block resets all three.
 */
package com.ralnoro.fsd.shared;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.svcs.authentication.client.SecurityContext;
import com.ralnoro.svcs.authentication.client.SecurityContextHolder;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class RequestContextHolderTest {

    @Test
    void givesBaseContextWithoutFactoryAndFactoryContextsPerThread() throws Exception {
        // Clearing first drops any context an earlier test left on this thread, so the first
        // lookup must build a new one.
        RequestContextHolder.clear();
        SecurityContextHolder.setSecurityContext(new SecurityContext("ann"));
        RequestContext base = RequestContextHolder.getRequestContext();
        assertTrue(base instanceof BaseRequestContext);
        assertEquals("ann", base.getUserId());
        // A second call returns the same instance, which shows the context is cached per thread.
        assertSame(base, RequestContextHolder.getRequestContext());

        RuntimeEnvironment.getInstance().setRequestContextFactory(() -> new BaseRequestContext() {
            @Override
            public String getApplicationURL() {
                return "http://localhost/app";
            }
        });
        try {
            // Setting a factory does not replace the context already held; the factory is used
            // only after clear.
            assertSame(base, RequestContextHolder.getRequestContext());
            RequestContextHolder.clear();
            RequestContext mine = RequestContextHolder.getRequestContext();
            assertEquals("http://localhost/app", mine.getApplicationURL());
            assertSame(mine, RequestContextHolder.getRequestContext());

            AtomicReference<RequestContext> other = new AtomicReference<RequestContext>();
            // A new thread has no cached context yet, so the factory builds a separate one for it.
            Thread thread = new Thread(() -> other.set(RequestContextHolder.getRequestContext()));
            thread.start();
            // join makes the other thread's set visible before the assertions read it.
            thread.join();
            assertEquals("http://localhost/app", other.get().getApplicationURL());
            assertNotSame(mine, other.get());
        } finally {
            // A null factory restores the base-context path for later tests.
            RuntimeEnvironment.getInstance().setRequestContextFactory(null);
            RequestContextHolder.clear();
            SecurityContextHolder.setSecurityContext(null);
        }
    }
}
