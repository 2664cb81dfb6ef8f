/*
 * Key-value store contract: get, put, remove by key, and clear everything.
 */
package com.ralnoro.fsd.shared.services.cache;

public interface Cache
{
   Object get(Object key);

   Object put(String key, Object value);

   void clear();

   Object remove(Object key);
}
