/*
 * Access to caches by name, plus lookup of one entry and clearing all caches.
 */
package com.ralnoro.fsd.shared.services.cache;

public interface CacheService
{
   public Cache getCacheIfExists(String cacheName);

   public Cache getCache(String cacheName);

   public Object getCachedObjectIfExists(String cacheName, Object cacheEntryKey);

   public void clearCaches();

}
