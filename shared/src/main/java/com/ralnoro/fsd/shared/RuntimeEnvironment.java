package com.ralnoro.fsd.shared;

/**
 * Process-wide singleton holding the request context factory.
 */
public class RuntimeEnvironment {

   private static final RuntimeEnvironment INSTANCE
    = new RuntimeEnvironment();

   public static RuntimeEnvironment getInstance() {
       return INSTANCE;
   }

   private RequestContextFactory requestContextFactory;

   /**
    * Returns the request context factory that creates RequestContext objects
    * for most threads encountered at runtime. If a RequestContext is needed
    * for a different thread, the request context can be explicitly created
    * in that thread and bound to that thread's ThreadLocal. If the factory is
    * <code>null</code>, the default request context is allocated for each
    * thread.
    * @return The request context factory.
    */
   public RequestContextFactory getRequestContextFactory() {
       return requestContextFactory;
   }

   /**
    * Sets the request context factory that creates RequestContext objects
    * for most threads encountered at runtime. If a RequestContext is needed
    * for a different thread, the request context can be explicitly created
    * in that thread and bound to that thread's ThreadLocal. If the factory is
    * <code>null</code>, the default request context is allocated for each
    * thread.
    * @param factory The factory.
    */
   public void setRequestContextFactory(RequestContextFactory factory) {
      // Takes effect only for threads whose context has not yet been created or was cleared,
      // because each thread caches its context.
      requestContextFactory = factory;
   }

}
