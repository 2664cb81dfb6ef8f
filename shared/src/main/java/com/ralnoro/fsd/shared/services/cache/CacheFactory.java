/*
 * Creates a new Cache when a named cache is first needed.
 */
package com.ralnoro.fsd.shared.services.cache;

public interface CacheFactory
{
   Cache createCache();
}
