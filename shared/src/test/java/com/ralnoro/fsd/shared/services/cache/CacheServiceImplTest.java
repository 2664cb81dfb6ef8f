/*
 * Checks that CacheServiceImpl creates a named cache on the first getCache and returns that same
 * instance afterwards. The IfExists lookups return null instead of creating anything, put returns
 * the previous value, and clearCaches empties caches but keeps them registered.
 */
package com.ralnoro.fsd.shared.services.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class CacheServiceImplTest {

    @Test
    void createsNamedCachesOnFirstUseAndClearsThem() {
        CacheService service = new CacheServiceImpl(new SimpleMapCacheFactory());
        // getCacheIfExists does not create the cache.
        assertNull(service.getCacheIfExists("users"));
        assertNull(service.getCachedObjectIfExists("users", "u1"));

        Cache users = service.getCache("users");
        assertSame(users, service.getCache("users"));
        assertNotSame(users, service.getCache("groups"));
        assertNull(users.put("u1", "Ann"));
        assertEquals("Ann", users.put("u1", "Anna"));
        assertEquals("Anna", service.getCachedObjectIfExists("users", "u1"));
        assertNull(service.getCachedObjectIfExists("groups", "u1"));

        service.clearCaches();
        // clearCaches keeps the cache object and drops only its entries.
        assertSame(users, service.getCacheIfExists("users"));
        assertNull(service.getCachedObjectIfExists("users", "u1"));
    }
}
