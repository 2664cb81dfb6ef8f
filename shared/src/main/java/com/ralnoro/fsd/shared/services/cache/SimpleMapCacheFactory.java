/*
 * Factory that builds a new SimpleMapCache on every createCache call.
 */
package com.ralnoro.fsd.shared.services.cache;

public class SimpleMapCacheFactory implements CacheFactory
{
   @Override
   public Cache createCache()
   {
      return new SimpleMapCache();
   }
}
