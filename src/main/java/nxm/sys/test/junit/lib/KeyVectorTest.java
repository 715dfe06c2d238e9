/*
 * Tests KeyVector, an indexed collection of key/value pairs that can be looked up by position or
 * by key name, through JUnit-style methods that each build their own instance. Most tests start
 * from makeSampleKeyVector, which fills a KeyVector from the three parallel TEST_ arrays, and then
 * check index and name lookups, replacement, renaming, sorting, removal, copying, merging and
 * string output. testToString changes the global Table default flags and sets the saved value back
 * at its end, so other tests see the defaults again. Several test methods are empty and pass
 * without checking anything.
 */
package nxm.sys.test.junit.lib;

import java.util.Arrays;

import nxm.sys.lib.KeyVector;
import nxm.sys.lib.Midas;
import nxm.sys.lib.StringUtil;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

final public class KeyVectorTest extends NMTestCase
{
    /**
     * Delegates with a null Midas, leaving any handling of the missing context to NMTestCase.
     */
    public KeyVectorTest(String method_name) {
        this(method_name, null);
    }

    public KeyVectorTest(String method_name, Midas m) { super(method_name, m); }

    static private final Integer ZERO = 0;
    static private final Integer ONE = 1;
    static private final Integer TWO = 2;
    static private final Integer THREE = 3;
    static private final Integer FOUR = 4;
    static private final Integer TEN = 10;
    static private final Integer TWENTY = 20;

    /**
     * Row i of these parallel arrays describes one key: its name, the index find() should return,
     * and the value stored under it. The last two rows have null values and index -1 because they
     * are never inserted; "FoUr" differs from "FOUR" only in case, so the tests expect name lookup
     * to be case-sensitive.
     */
    static private final int[] TEST_INDEX = { 0, 1,  2,     3,  4,  -1,   -1};
    static private final String[] TEST_LIST = {"ZERO", "ONE", "TWO", "THREE", "FOUR", "JUNK", "FoUr" };
    static private final Object[] TEST_VALUE = { ZERO, ONE,  TWO,   THREE,   FOUR, null, null};

    /**
     * Builds the fixture by calling put for the five rows with non-null values, giving indices 0
     * to 4. With duplicates set, three String values are appended under existing keys at indices 5
     * to 7, giving the key list ZERO,ONE,TWO,THREE,FOUR,ZERO,TWO,FOUR that testGetKeyList expects.
     */
    private KeyVector makeSampleKeyVector(boolean duplicates) {
        KeyVector kv = new KeyVector();
        for (int i=0; i<TEST_LIST.length; ++i) {
            if (TEST_VALUE[i] != null) kv.put(TEST_LIST[i], TEST_VALUE[i]);
        }
        if (duplicates) {
            // add is used here, not put, because add appends a second entry even when the key
            // already exists.
            kv.add("ZERO", "ZERO");
            kv.add("TWO",  "TWO");
            kv.add("FOUR", "FOUR");
        }
        return kv;
    }

    /**
     * Empty test methods like this one pass without exercising KeyVector.
     */
    public void testDump() {}

    public void testExpand() {}

    /**
     * After a second THREE is appended, lookup by name must still return the first value, 3. This
     * shows that get(String) returns the earliest matching entry.
     */
    private void checkAddKeepsFirstDuplicate() {
        KeyVector kv = makeSampleKeyVector(true);
        kv.add("THREE", "THREE");
        assertEquals("get('THREE') is 3", THREE, kv.get("THREE"));
    }

    public void testAdd() {
        checkAddKeepsFirstDuplicate();

        // add on an empty KeyVector places the entries in call order, so each value is found at
        // the index it was added at.
        KeyVector kv = new KeyVector();
        kv.add("ZERO",  ZERO);
        kv.add("ONE",   ONE);
        kv.add("TWO",   TWO);
        kv.add("THREE", THREE);

        assertEquals("get(0) is 0", ZERO, kv.get(0));
        assertEquals("get(1) is 1", ONE, kv.get(1));
        assertEquals("get(2) is 2", TWO, kv.get(2));
        assertEquals("get(3) is 3", THREE, kv.get(3));
    }

    public void testGetKeyList() {
        KeyVector kv = makeSampleKeyVector(false);
        String lkv   = "ZERO,ONE,TWO,THREE,FOUR";
        // getKeyList(1,3) is expected to return the keys at indices 1 and 2 only, so the end bound
        // is exclusive.
        String lkv13 = "ONE,TWO";

        KeyVector kvd = makeSampleKeyVector(true);
        String lkvd   = "ZERO,ONE,TWO,THREE,FOUR,ZERO,TWO,FOUR";

        assertEquals("getKeyList() is '"+lkv+"'", lkv, kv.getKeyList());
        assertEquals("getKeyList() is '"+lkvd+"'", lkvd, kvd.getKeyList());
        assertEquals("getKeyList(1,3) is '"+lkv13+"'", lkv13, kv.getKeyList(1,3));
    }

    public void testGetKeys()
    {
        KeyVector kv = makeSampleKeyVector(false);
        String[] keys = kv.getKeys();
        int count = 0;
        boolean found = false;
        // getKeys() order is not assumed, so the array is sorted first because binarySearch needs
        // sorted input.
        Arrays.sort(keys);
        for (int i=0; i<TEST_LIST.length; ++i) if (TEST_VALUE[i] != null) {
            ++count;
            found = Arrays.binarySearch(keys, TEST_LIST[i]) >= 0;
            assertTrue("getKeys() -> contains "+TEST_LIST[i], found);
        }
        // Only the five rows with non-null values are counted, so exactly 5 keys are expected.
        assertEquals("getKeys() -> number of keys", count, keys.length);
    }

    public void testSortByKey()
    {
        KeyVector kv = makeSampleKeyVector(false);
        String unsorted = "ZERO,ONE,TWO,THREE,FOUR";
        // sortByKey(false) orders keys by ascending string comparison, and sortByKey(true) gives
        // the reverse order.
        String sorted   = "FOUR,ONE,THREE,TWO,ZERO";
        String sortedRev= "ZERO,TWO,THREE,ONE,FOUR";
        assertEquals("sortByKey(false) initial", unsorted, kv.getKeyList());
        kv.sortByKey(false);
        assertEquals("sortByKey(false) sorted", sorted, kv.getKeyList());
        kv.sortByKey(true);
        assertEquals("sortByKey(true)  sorted", sortedRev, kv.getKeyList());

        // ONE and TWO appear twice with distinct values 10 and 20, so checkKV can tell whether
        // each value moved with its own key during the sort.
        String[] keys = new String[] {"ZERO","ONE", "TWO",   "THREE", "FOUR", "ONE", "TWO"  };
        Integer[] values = new Integer[] {ZERO, ONE,   TWO,   THREE,   FOUR,   TEN,   TWENTY};

        kv.clear();
        for (int i=0; i<keys.length; ++i) kv.add(keys[i], values[i]);
        String unsorted2 = StringUtil.join(keys,",");
        String sorted2   = "FOUR,ONE,ONE,THREE,TWO,TWO,ZERO";
        String sortedRev2= "ZERO,TWO,TWO,THREE,ONE,ONE,FOUR";
        checkKV("sortByKey(false) initial (duplicates)", kv, unsorted2, keys, values);
        kv.sortByKey(false);
        checkKV("sortByKey(false) sorted  (duplicates)", kv, sorted2, keys, values);
        kv.sortByKey(true);
        checkKV("sortByKey(true)  sorted  (duplicates)", kv, sortedRev2, keys, values);
    }

    /**
     * First checks the key order, then uses findValue to locate each value and checks that the key
     * at that index is the one it was added with. This only works because every value in the list
     * is distinct.
     */
    private void checkKV(String descr, KeyVector kv, String list, String keys[], Object values[])
    {
        Object val;
        String key;
        int idx;

        assertEquals(descr, list, kv.getKeyList());

        for (int i=0; i<values.length; ++i) {
            val = values[i];
            key = keys[i];
            idx = kv.findValue(val);
            assertTrue(descr+" found value "+val, idx >= 0);
            assertEquals(descr+" value "+val+" with key "+key, key, kv.getKey(idx));
        }
    }

    public void testPut()
    {
        KeyVector kv = makeSampleKeyVector(false);
        // put(index,key,value) replaces both the key and the value at index 1, so "ONE" can no
        // longer be found by name.
        kv.put(1,"TEN", TEN);
        assertEquals("put(1,'TEN', 10) -> get(1) is 10", TEN, kv.get(1));
        assertEquals("put(1,'TEN', 10) -> get('TEN') is 10", TEN, kv.get("TEN"));
        assertEquals("put(1,'TEN', 10) -> get('ONE') is null", null, kv.get("ONE"));

        // put with an existing key overwrites that entry in place, so TWO stays at index 2.
        kv.put("TWO", TEN);
        assertEquals("put('TWO', 10) -> get(2) is 10", TEN, kv.get(2));
        assertEquals("put('TWO', 10) -> get('TWO') is 10", TEN, kv.get("TWO"));
    }

    public void testSet()
    {
        KeyVector kv = makeSampleKeyVector(false);
        // set(index,key,value) and set(key,value) are expected to behave the same way as the put
        // overloads.
        kv.set(1, "TEN", TEN);
        assertEquals("set(1,'TEN', 10) -> get(1) is 10", TEN, kv.get(1));
        assertEquals("set(1,'TEN', 10) -> get('TEN') is 10", TEN, kv.get("TEN"));
        assertEquals("set(1,'TEN', 10) -> get('ONE') is null", null, kv.get("ONE"));

        kv.set("TWO", TEN);
        assertEquals("set('TWO', 10) -> get(2) is 10", TEN, kv.get(2));
        assertEquals("set('TWO', 10) -> get('TWO') is 10", TEN, kv.get("TWO"));
    }

    public void testGet()
    {
        KeyVector kv = makeSampleKeyVector(false);

        for (int i=0; i<TEST_VALUE.length; ++i) {
            // assertSame compares references. For rows 5 and 6, get(i) is past the end and the
            // names are unknown, so null is expected from all three lookups. getKey(String) is
            // expected to return the value, not the key.
            assertSame("get("+i+")", TEST_VALUE[i], kv.get(i));
            assertSame("get("+TEST_LIST[i]+")", TEST_VALUE[i], kv.get(TEST_LIST[i]));
            assertSame("getKey("+TEST_LIST[i]+")", TEST_VALUE[i], kv.getKey(TEST_LIST[i]));
        }
    }

    public void testRename() {
        KeyVector kv = makeSampleKeyVector(false);
        String key;

        // rename changes only the key: the value and its index stay the same, and the old name
        // then returns null.
        kv.rename("TWO", "TEN");
        for (int i=0; i<TEST_VALUE.length; ++i) {
            key = TEST_LIST[i];
            assertSame("rename('TWO,'TEN') --> get("+i+")", TEST_VALUE[i], kv.get(i));
            if (!key.equals("TWO")) {
                assertSame("rename('TWO,'TEN') --> get("+key+")", TEST_VALUE[i], kv.get(key));
            }
            else {
                assertSame("rename('TWO,'TEN') --> get('TWO')", null, kv.get("TWO"));
                assertSame("rename('TWO,'TEN') --> get('TEN')", TEST_VALUE[i], kv.get("TEN"));
            }
        }
    }

    public void testGetKey()
    {
        KeyVector kv = makeSampleKeyVector(false);
        String size, keyList;
        String[] keys, passedKeys;
        String  keysSize, passedSize;
        boolean found;

        size    = Integer.toString(kv.size());
        keyList = kv.getKeyList();
        keys    = kv.getKeys();
        keysSize= Integer.toString(keys.length);
        // Special names passed to getKey return metadata instead of stored values: GETKEYS gives
        // the key array, GETSIZE the size, GETLIST the comma-separated key list, and GETPREV null
        // for this instance.
        passedKeys = (String[])kv.getKey("GETKEYS");
        passedSize = Integer.toString(passedKeys.length);
        found = false;
        Arrays.sort(keys);
        for (int i=0; i<keys.length; ++i) if (keys[i] != null) {
            found = Arrays.binarySearch(keys, passedKeys[i]) >= 0;
            assertTrue("getKey('GETKEYS') --> contains "+passedKeys[i], found);
        }
        // The counts are compared as decimal strings, matching how size was captured earlier.
        assertEquals("getKey('GETKEYS') count", keysSize, passedSize);
        assertNull("getKey('GETPREV')", kv.getKey("GETPREV"));
        assertEquals("getKey('GETSIZE')", size, kv.getKey("GETSIZE").toString());
        assertEquals("getKey('GETLIST')", keyList, kv.getKey("GETLIST").toString());
    }

    public void testClear() {
        KeyVector kv = makeSampleKeyVector(false);
        kv.clear();
        assertEquals("clear() -> size() is 0", 0, kv.size());
        for (int i=0; i<TEST_VALUE.length; ++i) {
            assertSame("get("+i+")", null, kv.get(i));
            assertSame("get("+TEST_LIST[i]+")", null, kv.get(TEST_LIST[i]));
        }
    }

    public void testSetKey()
    {
        KeyVector kv = makeSampleKeyVector(false);
        // The fixture holds 5 entries, so a new key set with setKey is expected to be appended at
        // index 5.
        int i = kv.size();

        kv.setKey("TEN",TEN);
        assertEquals("setKey('TEN', 10) -> get("+i+")", TEN, kv.get(i));
        assertEquals("setKey('TEN', 10) -> get('TEN')", TEN, kv.get("TEN"));

        // setKey with an existing key overwrites it in place instead of appending.
        kv.setKey("TWO", TEN);
        assertEquals("setKey('TWO', 10) -> get(2)", TEN, kv.get(2));
        assertEquals("setKey('TWO', 10) -> get('TWO')", TEN, kv.get("TWO"));
    }

    public void testSize()
    {
        KeyVector kv = new KeyVector();
        String str;
        int size;

        assertEquals("size() is 0", 0, kv.size());
        // Each new key from F0 to F9 grows the size by one, and getSize must always equal size().
        for (int i=0; i<10; ++i) {
            str="F"+i;
            size=i+1;
            kv.put(str, str);
            assertEquals("put('"+str+"',str) -> size()", size, kv.size());
            assertEquals("put('"+str+"',str) -> getSize()", kv.size(), kv.getSize());
        }
    }

    public void testGetSize() {}

    public void testRemove()
    {
        KeyVector kv = new KeyVector();
        String str;
        int size;

        assertEquals("size() is 0", 0, kv.size());
        for (int i=0; i<10; ++i) {
            str="F"+i;
            kv.put(str, str);
        }
        for (int i=0; i<10; ++i) {
            str="F"+i;
            // Keys are removed in insertion order, so removing F0 leaves 9 entries and removing F9
            // leaves 0.
            size=9-i;
            kv.remove(str);
            assertEquals("remove('"+str+"') -> size()", size, kv.size());
            assertEquals("remove('"+str+"') -> get('"+str+"')", null, kv.get(str));
        }
    }

    public void testCopy()
    {
        KeyVector kv1, kv2;
        kv1 = makeSampleKeyVector(false);
        // assertSame expects the copy to hold the same value references as the source, and to
        // return null for the two missing keys, just as the source does.
        kv2 = kv1.copy();

        assertEquals("copy() -> size() matches", kv1.size(), kv2.size());
        for (int i=0; i<TEST_LIST.length; ++i) {
            assertSame("copy() -> getKey('"+TEST_LIST[i]+"')", kv1.get(TEST_LIST[i]), kv2.get(TEST_LIST[i]));
        }
    }

    public void testFind()
    {
        KeyVector kv = makeSampleKeyVector(false);

        for (int i=0; i<TEST_LIST.length; ++i) {
            assertEquals("find('"+TEST_LIST[i]+"')", TEST_INDEX[i], kv.find(TEST_LIST[i]));
            assertEquals("findKey('"+TEST_LIST[i]+"')", TEST_INDEX[i], kv.findKey(TEST_LIST[i]));
        }
    }

    public void testFindKey() {}

    public void testFindValue()
    {
        KeyVector kv = makeSampleKeyVector(false);
        Object val;

        for (int i=0; i < TEST_VALUE.length; ++i) {
            // The null rows are replaced by absent strings such as "JUNK5", so findValue is
            // expected to return -1 for them.
            val = (TEST_VALUE[i] != null)? TEST_VALUE[i] : "JUNK"+i;
            assertEquals("findValue('"+val+"') is "+i, TEST_INDEX[i], kv.findValue(val));
        }
    }

    public void testMerge()
    {
        // The first five pairs go into kv1 and kv2. The last three go into a KeyVector and a Table
        // that are then merged in. Because a String value under "ZERO" is expected at index 5,
        // merge appends entries instead of replacing existing keys, and the Table is expected to
        // keep its insertion order.
        String[] KEYS = new String[] {"ZERO", "ONE", "TWO", "THREE", "FOUR", "ZERO", "TEN", "TWENTY"};
        Object[] VALS = new Object[] {ZERO,   ONE,   TWO,   THREE,   FOUR,   "ZERO", "TEN", "TWENTY"};

        KeyVector kv1 = new KeyVector();
        KeyVector kv2 = new KeyVector();
        KeyVector k   = new KeyVector();
        Table     t   = new Table();

        for (int i=0; i<5; ++i) {
            kv1.add(KEYS[i], VALS[i]);
            kv2.add(KEYS[i], VALS[i]);
        }
        for (int i=5; i<KEYS.length; ++i) {
            k.add(KEYS[i], VALS[i]);
            t.put(KEYS[i], VALS[i]);
        }

        kv1.merge(k);
        kv2.merge(t);

        for (int i=0; i<KEYS.length; ++i) {
            assertEquals("merge() with KeyVector (key at "+i+")", KEYS[i], kv1.getKey(i));
            assertEquals("merge() with KeyVector (val at "+i+")", VALS[i], kv1.get(i));
            assertEquals("merge() with Table (key at "+i+")", KEYS[i], kv2.getKey(i));
            assertEquals("merge() with Table (val at "+i+")", VALS[i], kv2.get(i));
        }
    }

    public void testToString() 
    {
        Time t = new Time("T:2015:03:04::12:34:56.789");
        // The global flags are saved so they can be set back at the end, because setDefaultFlags
        // changes state that later tests share.
        int defaultTableFlags = Table.getDefaultFlagsInt();
        String keyVectorString, keyVectorString_TC;
        KeyVector kv = new KeyVector();
        kv.add("KEYD",12.34);
        kv.add("TVAL", t);
        // With SerializeTimeAsTColon on, the Time is written in T: form with twelve fractional
        // digits. With it off and escape sequences disabled, the Time is written as a quoted
        // string.
        Table.setDefaultFlags("+SerializeTimeAsTColon");
        Table.setDefaultFlags("-DisableEscapeSequences");
        keyVectorString_TC = kv.toString();
        assertEquals("KeyVector.toString with Time object serialized as T:<FULL_STD>",
            "{KEYD=12.34,TVAL=T:2015:03:04::12:34:56.789000000000}",
            keyVectorString_TC);
        Table.setDefaultFlags("-SerializeTimeAsTColon");
        Table.setDefaultFlags("+DisableEscapeSequences");
        keyVectorString = kv.toString();
        assertEquals("KeyVector.toString with Time object serialized as STD Time String",
            "{KEYD=12.34,TVAL=\"2015:03:04::12:34:56.789\"}",
            keyVectorString);
        Table.setDefaultFlags(defaultTableFlags);
    }

}
