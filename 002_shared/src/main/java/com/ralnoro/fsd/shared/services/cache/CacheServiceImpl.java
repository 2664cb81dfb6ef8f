package com.ralnoro.fsd.shared.services.cache;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one Cache per name, creating it through a per-name factory or the default factory on first
 * use.
 */
public class CacheServiceImpl implements CacheService {
   private final ConcurrentHashMap<String, Cache> caches = new ConcurrentHashMap<String, Cache>();
   private final ConcurrentHashMap<String, CacheFactory> cacheFactories = new ConcurrentHashMap<String, CacheFactory>();
   private final CacheFactory defaultCacheFactory;

   /**
    * The default factory is used for every name without its own entry in cacheFactories; nothing
    * shown adds such entries, so in practice it builds every cache.
    */
   public CacheServiceImpl(final CacheFactory defaultCacheFactory) {
      this.defaultCacheFactory = defaultCacheFactory;
   }

   @Override
   public Cache getCache(final String cacheName) {
      Cache cache = caches.get(cacheName);

      if (cache != null) {
         return cache;
      }

      // Get-then-put is not atomic: two threads asking for a new name at once can each create a
      // cache, and the later put replaces the earlier one, so the first caller may hold a cache
      // that is no longer registered.
      CacheFactory factory = cacheFactories.get(cacheName);

      if (factory == null) {
         factory = defaultCacheFactory;
      }

      cache = factory.createCache();

      caches.put(cacheName, cache);

      return cache;
   }

   @Override
   public Cache getCacheIfExists(final String cacheName) {
      return caches.get(cacheName);
   }

   @Override
   public Object getCachedObjectIfExists(final String cacheName, final Object cacheEntryKey) {
      Cache cache = caches.get(cacheName);

      if (cache == null) {
         return null;
      }

      return cache.get(cacheEntryKey);
   }

   @Override
   public void clearCaches() {
      for (Cache cache : caches.values()) {
         cache.clear();
      }
   }
}
