/*
 * Keeps named caches in a concurrent map. A cache is created on its first getCache request, from
 * the factory the cacheFactories map holds for that name, or else from the default factory given
 * to the constructor. The IfExists methods never create a cache, so they return null for a name
 * that getCache has not yet seen. clearCaches empties each cache but keeps it registered under its
 * name.
 */
package com.ralnoro.fsd.shared.services.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheServiceImpl implements CacheService {
   private final ConcurrentHashMap<String, Cache> caches = new ConcurrentHashMap<String, Cache>();
   private final ConcurrentHashMap<String, CacheFactory> cacheFactories = new ConcurrentHashMap<String, CacheFactory>();
   private final CacheFactory defaultCacheFactory;

   public CacheServiceImpl(final CacheFactory defaultCacheFactory) {
      this.defaultCacheFactory = defaultCacheFactory;
   }

   @Override
   public Cache getCache(final String cacheName) {
      // This fast path returns an existing cache without going through computeIfAbsent.
      Cache cache = caches.get(cacheName);

      if (cache != null) {
         return cache;
      }

      CacheFactory factory = cacheFactories.get(cacheName);

      if (factory == null) {
         factory = defaultCacheFactory;
      }

      // Created under the map's lock for the name, so threads asking at once all get one cache.
      final CacheFactory cacheFactory = factory;
      return caches.computeIfAbsent(cacheName, name -> cacheFactory.createCache());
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
      // Only caches already created are cleared; a later getCache returns the same emptied
      // instance.
      for (Cache cache : caches.values()) {
         cache.clear();
      }
   }
}
