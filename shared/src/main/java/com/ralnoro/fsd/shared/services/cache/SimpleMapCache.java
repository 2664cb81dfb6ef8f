/*
 * Wraps a synchronized HashMap, so each single call is atomic but a get followed by a put is not,
 * and null keys and values are accepted.
 */
package com.ralnoro.fsd.shared.services.cache;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Cache backed by a synchronized map; entries stay until removed or cleared.
 */
public class SimpleMapCache implements Cache
{
   private final Map<Object, Object> map = Collections.synchronizedMap(new HashMap<Object, Object>());

   @Override
   public Object get(Object key)
   {
      return map.get(key);
   }

   @Override
   public Object put(String key, Object value)
   {
      return map.put(key, value);
   }

   @Override
   public void clear()
   {
      map.clear();
   }

   @Override
   public Object remove(Object key)
   {
      return map.remove(key);
   }
}
