package com.ralnoro.fsd.shared.services.cache;

/**
 * Registry of named caches, created on first request.
 */
public interface CacheService
{
   public Cache getCacheIfExists(String gcsKey);

   public Cache getCache(String gcsKey);

   public Object getCachedObjectIfExists(String cacheName, Object cacheEntryKey);

   public void clearCaches();

}
