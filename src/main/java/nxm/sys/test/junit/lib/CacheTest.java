/*
 * Exercises Cache through its public API. It covers the type code and name each constructor
 * reports, peek versus get under eviction, remove, clear, toString, getStats, and the size and age
 * limits. Most tests fill a cache with "KEY_i" mapped to "VAL_i" through addEntriesToCache.
 * Expected values can then be rebuilt from the index alone, and a null result marks an entry that
 * is absent or evicted.
 */
package nxm.sys.test.junit.lib;

import nxm.sys.lib.Cache;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

public final class CacheTest extends NMTestCase {
    
    /**
     * Both type names are run through the same get sequence and are expected to evict exactly the
     * same keys.
     */
    private static final String[] LRU_CACHE_TYPES = { "LRU", "SLRU" };

    public CacheTest(String methodName) {
        this(methodName, null);
    }

    public CacheTest(String methodName, Midas midas) {
        super(methodName, midas);
    }
    
    /**
     * Covers the half-open range [start, end): (0, 32) puts 32 entries, KEY_0 through KEY_31, and
     * (100, 110) puts ten more.
     */
    private void addEntriesToCache(Cache cache, int start, int end){
        for (int i=start; i<end; i++){
            cache.put("KEY_"+i, "VAL_"+i);
        }
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#getCacheType()}.
     */
    public void testGetCacheType() {
        // Constructors take either a numeric type or a type name, then a maximum size, and
        // optionally a maximum age. The assertions pair codes 1, 2, 4 and 5 with the names LRU,
        // SLRU, AUTO and SAUTO. The size-only constructor is expected to report SAUTO.
        Cache cache1 = new Cache(16);
        Cache cache2 = new Cache(1, 16);
        Cache cache3 = new Cache("LRU", 16, 3600.0);
        Cache cache4 = new Cache("SLRU", 16);
        Cache cache5 = new Cache("AUTO", 16);
        Cache cache6 = new Cache(5, 16);
        assertEquals("getCacheType: Type for cache1 (default) is SAUTO", 5, cache1.getCacheType());
        assertEquals("getCacheType: Type for cache2 is LRU", 1, cache2.getCacheType());
        assertEquals("getCacheType: Type for cache3 is LRU", 1, cache3.getCacheType());
        assertEquals("getCacheType: Type for cache4 is SLRU", 2, cache4.getCacheType());
        assertEquals("getCacheType: Type for cache5 is AUTO", 4, cache5.getCacheType());
        assertEquals("getCacheType: Type for cache6 is SAUTO", 5, cache6.getCacheType());
        assertEquals("getCacheTypeName: Type for cache1 (default) is SAUTO", "SAUTO", cache1.getCacheTypeName());
        assertEquals("getCacheTypeName: Type for cache2 is LRU", "LRU", cache2.getCacheTypeName());
        assertEquals("getCacheTypeName: Type for cache3 is LRU", "LRU", cache3.getCacheTypeName());
        assertEquals("getCacheTypeName: Type for cache4 is SLRU", "SLRU", cache4.getCacheTypeName());
        assertEquals("getCacheTypeName: Type for cache5 is AUTO", "AUTO", cache5.getCacheTypeName());
        assertEquals("getCacheTypeName: Type for cache6 is SAUTO", "SAUTO", cache6.getCacheTypeName());
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#getCacheTypeName()}.
     */
    public void testGetCacheTypeName() {
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#peek(java.lang.Object)}.
     */
    public void testPeek() {
        testPeek(true);
        testPeek(false);
    }
    /**
     * The cache has type 1 with capacity 32 and age 0, and it is filled to exactly capacity. The
     * first ten keys are then peeked and ten new keys are added. With the boolean true, the
     * one-argument peek is checked as well as the two-argument form.
     */
    private void testPeek(boolean vc) {
        //  test peek(key)
        Cache cache1 = new Cache(1, 32, 0.0D);
        addEntriesToCache(cache1, 0, 32);
        for (int i=0; i<10; i++){
            if ( vc ){
                assertEquals("peek(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.peek("KEY_"+i));
            }
            assertEquals("peek(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.peek("KEY_"+i, vc));
        }
        // A full cache of 32 must drop ten entries to admit ten more. The next loop expects
        // KEY_0..KEY_9 gone, the oldest inserted, so the test holds that peeking them, with either
        // flag, did not keep them alive.
        addEntriesToCache(cache1, 100, 110);
        for (int i=0; i<10; i++){
            assertEquals("peek(KEY_"+i+") = VAL_"+i, null, cache1.peek("KEY_"+i, false));
        }
        // The 22 untouched originals plus the ten new keys make 32, exactly the capacity, so all
        // of them must still be present.
        for (int i=10; i<32; i++){
            if ( vc ){
                assertEquals("peek(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.peek("KEY_"+i));
            }
            assertEquals("peek(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.peek("KEY_"+i, vc));
        }
        for (int i=100; i<110; i++){
            if ( vc ){
                assertEquals("peek(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.peek("KEY_"+i));
            }
            assertEquals("peek(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.peek("KEY_"+i, vc));
        }
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#get(java.lang.Object)}.
     */
    public void testGet() {
        testGet(true);
        testGet(false);
    }
    /**
     * Unlike testPeek, get on KEY_0..KEY_9 is expected to mark them recently used. Adding ten keys
     * to the full cache then evicts KEY_10..KEY_19 as the least recently used. Trace: 10 refreshed
     * + 12 (KEY_20..KEY_31) + 10 new = 32 remain.
     */
    private void testGet(boolean vc) {
        for ( String cacheType : LRU_CACHE_TYPES ){
            Cache cache1 = new Cache(cacheType, 32);
            //  test put/get
            addEntriesToCache(cache1, 0, 32);
            for (int i=0; i<10; i++){
                if ( vc ){
                    assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i));
                }
                assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i, vc));
            }
            addEntriesToCache(cache1, 100, 110);
            for (int i=0; i<10; i++){
                if ( vc ){
                    assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i));
                }
                assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i, vc));
            }
            // Absence is checked only through the two-argument get with false, in both passes.
            for (int i=10; i<20; i++){
                assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, null, cache1.get("KEY_"+i, false));
            }
            for (int i=20; i<32; i++){
                if ( vc ){
                    assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i));
                }
                assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i, vc));
            }
            for (int i=100; i<110; i++){
                if ( vc ){
                    assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i));
                }
                assertEquals(cacheType + ": get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i, vc));
            }
        }
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#remove(java.lang.Object)}.
     */
    public void testRemove() {
        // Removing KEY_0 frees one slot in the full cache of 32, so putting KEY_100 should evict
        // nothing. KEY_1..KEY_31 and KEY_100 all stay readable.
        Cache cache1 = new Cache(32);
        this.addEntriesToCache(cache1, 0, 32);
        for (int i=0; i<10; i++){
            assertEquals("Test remove: get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i));
        }
        cache1.remove("KEY_0");
        cache1.put("KEY_100", "VAL_100");
        assertEquals("Test remove: get(KEY_0) = null", null, cache1.get("KEY_0"));
        assertEquals("Test remove: get(KEY_100) = VAL_100", "VAL_100", cache1.get("KEY_100"));
        for (int i=1; i<32; i++){
            assertEquals("Test remove: get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i));
        }
        
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#put(java.lang.Object, java.lang.Object)}.
     */
    public void testPut() {
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#clear()}.
     */
    public void testClear() {
        Cache cache1 = new Cache(32);
        //  test put/get
        addEntriesToCache(cache1, 0, 32);
        for (int i=0; i<10; i++){
            assertEquals("Test clear: get(KEY_"+i+") = VAL_"+i, "VAL_"+i, cache1.get("KEY_"+i));
        }
        //  test clear
        cache1.clear();
        // After clear, keys that were present a moment earlier return null.
        for (int i=0; i<10; i++){
            assertEquals("Test clear: get(KEY_"+i+") = VAL_"+i, null, cache1.get("KEY_"+i));
        }
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#toString()}.
     */
    public void testToString() {
        Cache cache1 = new Cache(16);
        assertTrue("Test toString: Starts with 'Cache:'", cache1.toString().startsWith("Cache:"));
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#getStats()}.
     */
    public void testGetStats() {
        Cache cache1 = new Cache(32);
        assertNotNull("Test getStats: Got a Table", cache1.getStats());
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#getMaxSize()}.
     */
    public void testGetMaxSize() {
        Cache cache1 = new Cache(32);
        Cache cache2 = new Cache(64);
        assertEquals("cache1.getMaxSize()", 32, cache1.getMaxSize());
        assertEquals("cache2.getMaxSize()", 64, cache2.getMaxSize());
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#getMaxAge()}.
     */
    public void testGetMaxAge() {
        // The size-only constructor is expected to have age 0. The three-argument form keeps the
        // age it was given, here 3600.
        Cache cache1 = new Cache(16);
        Cache cache2 = new Cache(1, 32, 3600D);
        assertEquals("cache1.getMaxAge() = 0", 0D, cache1.getMaxAge());
        assertEquals("cache1.getMaxAge() = NO_AGE_LIMIT", 0D, cache1.getMaxAge());
        assertEquals("cache2.getMaxAge() = 3600", 3600D, cache2.getMaxAge());
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#setMaxSize(int)}.
     */
    public void testSetMaxSize() {
        Cache cache1 = new Cache(32);
        assertEquals("cache1.getMaxSize() = 32", 32, cache1.getMaxSize());
        cache1.setMaxSize(64);
        assertEquals("cache1.getMaxSize() = 64", 64, cache1.getMaxSize());
        cache1.setMaxSize(16);
        assertEquals("cache1.getMaxSize() = 16", 16, cache1.getMaxSize());
        // Shrinking the limit after construction governs later puts: 100 distinct keys leave the
        // size at 16.
        this.addEntriesToCache(cache1, 0, 100);
        assertEquals("cache size should be limited to max size", 16, cache1.size());
    }

    /**
     * Test method for {@link nxm.sys.lib.Cache#setMaxAge(double)}.
     */
    public void testSetMaxAge() {
        Cache cache1 = new Cache(16);
        assertEquals("cache1.getMaxAge() = 0", 0D, cache1.getMaxAge());
        cache1.setMaxAge(3600D);
        assertEquals("cache2.getMaxAge() = 3600", 3600D, cache1.getMaxAge());
        cache1.setMaxAge(0D);
        assertEquals("cache1.getMaxAge() = NO_AGE_LIMIT", 0D, cache1.getMaxAge());
    }

}
