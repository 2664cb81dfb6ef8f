/*
 * Builds each thread's request context for RequestContextHolder; returning null falls back to
 * BaseRequestContext.
 */
package com.ralnoro.fsd.shared;

public interface RequestContextFactory {

    public RequestContext createRequestContext();

}
