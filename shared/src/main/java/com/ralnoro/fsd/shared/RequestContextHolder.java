package com.ralnoro.fsd.shared;

public class RequestContextHolder {

    protected final static ThreadLocal<RequestContext> threadLocal
     = new ThreadLocal<RequestContext>() {
        @Override
        protected RequestContext initialValue() {
           // Get the request context factory from the environment.
           // If not present, the request context will be null.
           RequestContextFactory factory = RuntimeEnvironment.getInstance().getRequestContextFactory();
           // A null factory leaves the thread-local null, so getRequestContext falls back to
           // BaseRequestContext.
           if (factory == null) return null;

           // Use the factory to create a new request context.
           return factory.createRequestContext();
        }

    };

    /**
     * Returns this thread's context, creating and caching a BaseRequestContext when the factory
     * gave none.
     */
    public static RequestContext getRequestContext() {
       // Get the request context from the thread.
       RequestContext requestContext = threadLocal.get();

       // If there is no request context from the factory, just use the
       // base request context.
       if (requestContext == null) {
           requestContext = new BaseRequestContext();
           // Caching the fallback keeps the same instance for the rest of the thread's life, until
           // clear is called.
           threadLocal.set(requestContext);
       }

       return requestContext;
   }

    /**
     * Removes the cached context so the next get runs initialValue again; call this before a
     * pooled thread is reused.
     */
    public static void clear() {
        threadLocal.remove();
    }

}
