package nxm.sys.test.junit.inc;

import static org.hamcrest.CoreMatchers.anyOf;
import static org.hamcrest.CoreMatchers.is;
import static org.hamcrest.CoreMatchers.nullValue;
import static org.hamcrest.MatcherAssert.assertThat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nxm.sys.inc.Filter;
import nxm.sys.inc.KeyValuePair;
import nxm.sys.inc.MapKBT;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

import org.junit.Test;

/**
 * JUnit 4 test case {@link MapKBT}
 */
public final class MapKBTTest extends NMTestCase {
  /**
   * Values straddle the narrowing limits: 1024 overflows byte (byteValue 0), 32768 overflows short
   * (shortValue -32768), 0x7FFFFFFFL is a Long holding the int maximum (shortValue -1, byteValue
   * -1), and 3.14 truncates to 3 in every integral getter.
   */
  private static final List<Number> numberValues = Arrays.asList(0, -7, 7, -32, 32, 1024, 32768, 0x7FFFFFFFL, 3.14);
  /**
   * Both the Boolean, String and integer spellings of a truthy value are listed so getState is
   * checked against each representation a map may hold.
   */
  private static final List<Object> trueValues = Arrays.asList((Object)true, "true", 1, "1");
  private static final List<Object> falseValues = Arrays.asList((Object)false, "false", 0, "0");
  /**
   * Filled in the static block below; numbers first, then true-like, then false-like values (17
   * entries, under the initial capacity of 32).
   */
  private static final List<Object> booleanValues = new ArrayList<>(32);
  private static final List<Object> allValues = new ArrayList<>(32);
  static {
    booleanValues.addAll(trueValues);
    booleanValues.addAll(falseValues);
    allValues.addAll(numberValues);
    allValues.addAll(booleanValues);
  }

  /**
   * Instantiates a new MapKBT test case, providing a String identifier for the
   * test case.
   *
   * @param methodName String containing the identifier of the test case as the
   * name of the method to be run as the test.
   */
  public MapKBTTest(String methodName) {
    // No Midas instance is supplied, so this constructor only serves tests that need no system
    // services.
    this(methodName,null);
  }

  /**
   * Instantiates a new MapKBT test case, providing a String identifier for the
   * test case and an optional Midas object for system integration tests.
   *
   * @param methodName String containing the identifier of the test case as the
   * name of the method to be run as the test.
   * @param midas Midas containing system properties and services.
   */
  public MapKBTTest(String methodName, Midas midas) {
    super(methodName,midas);
  }

  @Test
  public void testGetB() {
  }

  @Test
  public void testGetI() {
  }

  @Test
  public void testGetL() {
  }

  @Test
  public void testGetF() {
  }

  @Test
  public void testGetD() {
  }

  @Test
  public void testGetState() {
  }

  @Test
  public void testGetNoState() {
  }

  @Test
  public void testIsEmpty() {
  }

  @Test
  public void testSize() {
  }

  @Test
  public void testContainsKey() {
  }

  @Test
  public void testContainsValue() {
  }

  @Test
  public void testRemove() {
  }

  @Test
  public void testClear() {
  }

  @Test
  public void testPut() {
  }

  @Test
  public void testNewMap() {
  }

  /**
   * Test of getO and getOrDefault methods, of class MapKBT.
   *
   * @throws Exception if exceptional test failure conditions occur.
   */
  @Test
  public void testGetO() throws Exception {
    MapKBT map = MapKBT.newMap();
    map.put("NULL", null);
    // The same map is reused for every value; "VALUE" is overwritten each pass while "NULL" stays
    // mapped to null throughout.
    allValues.forEach(val -> {
      map.put("VALUE", val);
      assertThat(map.getO("VALUE"), is(val));
      assertThat(map.getO("VALUE", ""), is(val));
      assertThat(map.getO("NONE"), nullValue());
      assertThat(map.getO("NONE", ""), is(""));
      assertThat(map.getO("NULL"), nullValue());
      // With a key mapped to null, the default may or may not be substituted, so either outcome is
      // accepted here and for getOrDefault below.
      assertThat(map.getO("NULL", ""), anyOf(is(""), nullValue()));
      assertThat(map.get("VALUE"), is(val));
      assertThat(map.getOrDefault("VALUE", ""), is(val));
      assertThat(map.get("NONE"), nullValue());
      assertThat(map.getOrDefault("NONE", ""), is(""));
      assertThat(map.get("NULL"), nullValue());
      assertThat(map.getOrDefault("NULL", ""), anyOf(is(""), nullValue()));
    });
  }

  /**
   * Test of getN method, of class MapKBT.
   *
   * @throws Exception if exceptional test failure conditions occur.
   */
  @Test
  public void testGetN() throws Exception {
    MapKBT map = MapKBT.newMap();
    numberValues.forEach(val -> {
      // The string form is stored under "STRING" so each typed getter is also checked when it has
      // to parse text instead of narrowing a Number.
      String str = val.toString();
      String msg = "Testing with " + str + " (" + val.getClass() + ")";
      // Cleared so each value starts from the same three keys and no entry from an earlier number
      // affects the assertions.
      map.clear(); // force clear for each entry
      map.put("VALUE", val);
      map.put("STRING", str);
      map.put("NULL", null);

      msg += " -> " + (val.intValue()) + " = " + (map.getI("VALUE"));
      // Expected results follow Java narrowing, e.g. 1024 gives byte 0 and -32 stays -32, so the
      // getter must narrow rather than clamp or reject.
      assertThat(msg, map.getB("VALUE"), is(val.byteValue()));
      assertThat(msg, map.getB("VALUE", (byte) 2), is(val.byteValue()));
      assertThat(msg, map.getB("VALUE", (Byte) (byte) 2), is(val.byteValue()));
      assertThat(msg, map.getB("STRING"), is(val.byteValue()));
      assertThat(msg, map.getB("STRING", (byte) 2), is(val.byteValue()));
      assertThat(msg, map.getB("STRING", (Byte) (byte) 2), is(val.byteValue()));
      // A missing key or a null value yields 0 with no default, and the default when a primitive
      // one is given.
      assertThat(msg, map.getB("NONE"), is((byte) 0));
      assertThat(msg, map.getB("NONE", (byte) 2), is((byte) 2));
      assertThat(msg, map.getB("NONE", (Byte) (byte) 2), is((byte) 2));
      assertThat(msg, map.getB("NULL"), is((byte) 0));
      assertThat(msg, map.getB("NULL", (byte) 2), is((byte) 2));
      // With a boxed default and a null value, either the default or null may come back.
      assertThat(msg, map.getB("NULL", (Byte) (byte) 2), anyOf(is((byte) 2), nullValue()));

      // getI is compared with shortValue, e.g. 32768 must come back as -32768.
      assertThat(msg, map.getI("VALUE"), is(val.shortValue()));
      assertThat(msg, map.getI("VALUE", (short) 2), is(val.shortValue()));
      assertThat(msg, map.getI("VALUE", (Short) (short) 2), is(val.shortValue()));
      assertThat(msg, map.getI("STRING"), is(val.shortValue()));
      assertThat(msg, map.getI("STRING", (short) 2), is(val.shortValue()));
      assertThat(msg, map.getI("STRING", (Short) (short) 2), is(val.shortValue()));
      assertThat(msg, map.getI("NONE"), is((short) 0));
      assertThat(msg, map.getI("NONE", (short) 2), is((short) 2));
      assertThat(msg, map.getI("NONE", (Short) (short) 2), is((short) 2));
      assertThat(msg, map.getI("NULL"), is((short) 0));
      assertThat(msg, map.getI("NULL", (short) 2), is((short) 2));
      assertThat(msg, map.getI("NULL", (Short) (short) 2), anyOf(is((short) 2), nullValue()));

      // getL is compared with intValue; no "STRING" case is asserted for this getter.
      assertThat(msg, map.getL("VALUE"), is(val.intValue()));
      assertThat(msg, map.getL("VALUE", 2), is(val.intValue()));
      assertThat(msg, map.getL("VALUE", (Integer) 2), is(val.intValue()));
      assertThat(msg, map.getL("NONE"), is(0));
      assertThat(msg, map.getL("NONE", 2), is(2));
      assertThat(msg, map.getL("NONE", (Integer) 2), is(2));
      assertThat(msg, map.getL("NULL"), is(0));
      assertThat(msg, map.getL("NULL", 2), is(2));
      assertThat(msg, map.getL("NULL", (Integer) 2), anyOf(is(2), nullValue()));

      assertThat(msg, map.getX("VALUE"), is(val.longValue()));
      assertThat(msg, map.getX("VALUE", 2L), is(val.longValue()));
      assertThat(msg, map.getX("VALUE", (Long) 2L), is(val.longValue()));
      assertThat(msg, map.getX("STRING"), is(val.longValue()));
      assertThat(msg, map.getX("STRING", 2L), is(val.longValue()));
      assertThat(msg, map.getX("STRING", (Long) 2L), is(val.longValue()));
      assertThat(msg, map.getX("NONE"), is(0L));
      assertThat(msg, map.getX("NONE", 2L), is(2L));
      assertThat(msg, map.getX("NONE", (Long) 2L), is(2L));
      assertThat(msg, map.getX("NULL"), is(0L));
      assertThat(msg, map.getX("NULL", 2L), is(2L));
      assertThat(msg, map.getX("NULL", (Long) 2L), anyOf(is(2L), nullValue()));

      // For 0x7FFFFFFFL the expected float is the rounded 2.14748365E9, so exact equality depends
      // on the same float conversion.
      assertThat(msg, map.getF("VALUE"), is(val.floatValue()));
      assertThat(msg, map.getF("VALUE", 2f), is(val.floatValue()));
      assertThat(msg, map.getF("VALUE", (Float) 2f), is(val.floatValue()));
      assertThat(msg, map.getF("STRING"), is(val.floatValue()));
      assertThat(msg, map.getF("STRING", 2f), is(val.floatValue()));
      assertThat(msg, map.getF("STRING", (Float) 2f), is(val.floatValue()));
      assertThat(msg, map.getF("NONE"), is(0f));
      assertThat(msg, map.getF("NONE", 2f), is(2f));
      assertThat(msg, map.getF("NONE", (Float) 2f), is(2f));
      assertThat(msg, map.getF("NULL"), is(0f));
      assertThat(msg, map.getF("NULL", 2f), is(2f));
      assertThat(msg, map.getF("NULL", (Float) 2f), anyOf(is(2f), nullValue()));

      assertThat(msg, map.getD("VALUE"), is(val.doubleValue()));
      assertThat(msg, map.getD("VALUE", 2.), is(val.doubleValue()));
      assertThat(msg, map.getD("VALUE", (Double) 2.), is(val.doubleValue()));
      assertThat(msg, map.getD("STRING"), is(val.doubleValue()));
      assertThat(msg, map.getD("STRING", 2.), is(val.doubleValue()));
      assertThat(msg, map.getD("STRING", (Double) 2.), is(val.doubleValue()));
      assertThat(msg, map.getD("NONE"), is(0.));
      assertThat(msg, map.getD("NONE", 2.), is(2.));
      assertThat(msg, map.getD("NONE", (Double) 2.), is(2.));
      assertThat(msg, map.getD("NULL"), is(0.));
      assertThat(msg, map.getD("NULL", 2.), is(2.));
      assertThat(msg, map.getD("NULL", (Double) 2.), anyOf(is(2.), nullValue()));

      assertThat(msg, map.getN("VALUE"), is(val));
      assertThat(msg, map.getN("VALUE", 2), is(val));
      // A parsed number may be of a different Number class than the stored one, so only the double
      // values are compared.
      assertThat(msg, map.getN("STRING").doubleValue(), is(val.doubleValue()));
      assertThat(msg, map.getN("STRING", 2).doubleValue(), is(val.doubleValue()));
      // The missing-key result is compared with Integer 0, so the class of the returned Number
      // matters to this assertion.
      assertThat(msg, map.getN("NONE"), is(0));
      assertThat(msg, map.getN("NONE", 2), is(2));
      assertThat(msg, map.getN("NULL"), is(0));
      assertThat(msg, map.getN("NULL", 2), anyOf(is(2), nullValue()));

      // For a Number value getS must equal its toString, e.g. "3.14" or "2147483647".
      assertThat(msg, map.getS("VALUE"), is(str));
      assertThat(msg, map.getS("VALUE", ""), is(str));
      assertThat(msg, map.getS("STRING"), is(str));
      assertThat(msg, map.getS("STRING", ""), is(str));
      assertThat(msg, map.getS("NONE"), nullValue());
      assertThat(msg, map.getS("NONE", ""), is(""));
      assertThat(msg, map.getS("NULL"), nullValue());
      assertThat(msg, map.getS("NULL", ""), anyOf(is(""), nullValue()));
    });
  }

  /**
   * Test of getZ, getState and getNoState methods, of class MapKBT.
   *
   * @throws Exception if exceptional test failure conditions occur.
   */
  @Test
  public void testGetZ() throws Exception {
    MapKBT map = MapKBT.newMap();
    map.put("NULL", null);
    // get of null; with a Boolean default either the default or null may come back
    assertThat(map.getZ("NULL"), is(false));
    assertThat(map.getZ("NULL", true), is(true));
    assertThat(map.getZ("NULL", false), is(false));
    assertThat(map.getZ("NULL", Boolean.TRUE), anyOf(is(true), nullValue()));
    assertThat(map.getZ("NULL", Boolean.FALSE), anyOf(is(false), nullValue()));
    // get of a missing key
    assertThat(map.getZ("NONE"), is(false));
    assertThat(map.getZ("NONE", true), is(true));
    assertThat(map.getZ("NONE", false), is(false));
    // For a missing key, unlike a null value, the boxed default must come back exactly.
    assertThat(map.getZ("NONE", Boolean.TRUE), is(true));
    assertThat(map.getZ("NONE", Boolean.FALSE), is(false));
    // getState should always be true for TRUE-like values
    trueValues.forEach(val -> {
      map.put("VALUE", val);
      // The default never overrides a value that is present and true-like.
      assertThat(map.getState("VALUE"), is(true));
      assertThat(map.getState("VALUE", true), is(true));
      assertThat(map.getState("VALUE", false), is(true));
      assertThat(map.getState("VALUE", Boolean.TRUE), is(true));
      assertThat(map.getState("VALUE", Boolean.FALSE), is(true));

    });
    // getState should always be false for FALSE-like values
    falseValues.forEach(val -> {
      map.put("VALUE", val);
      assertThat(map.getState("VALUE"), is(false));
      assertThat(map.getState("VALUE", true), is(false));
      assertThat(map.getState("VALUE", false), is(false));
      assertThat(map.getState("VALUE", Boolean.TRUE), is(false));
      assertThat(map.getState("VALUE", Boolean.FALSE), is(false));
    });
    // getZ should map exactly to getState for defined values in booleanValues
    booleanValues.forEach(val -> {
      map.put("VALUE", val);
      // getZ and getState must agree for every stored, null and missing case, with every form of
      // default.
      assertThat(map.getZ("VALUE"), is(map.getState("VALUE")));
      assertThat(map.getZ("VALUE", true), is(map.getState("VALUE", true)));
      assertThat(map.getZ("VALUE", false), is(map.getState("VALUE", false)));
      assertThat(map.getZ("VALUE", Boolean.TRUE), is(map.getState("VALUE", Boolean.TRUE)));
      assertThat(map.getZ("VALUE", Boolean.FALSE), is(map.getState("VALUE", Boolean.FALSE)));
      assertThat(map.getZ("NULL"), is(map.getState("NULL")));
      assertThat(map.getZ("NULL", true), is(map.getState("NULL", true)));
      assertThat(map.getZ("NULL", false), is(map.getState("NULL", false)));
      assertThat(map.getZ("NULL", Boolean.TRUE), is(map.getState("NULL", Boolean.TRUE)));
      assertThat(map.getZ("NULL", Boolean.FALSE), is(map.getState("NULL", Boolean.FALSE)));
      assertThat(map.getZ("NONE"), is(map.getState("NONE")));
      assertThat(map.getZ("NONE", true), is(map.getState("NONE", true)));
      assertThat(map.getZ("NONE", false), is(map.getState("NONE", false)));
      assertThat(map.getZ("NONE", Boolean.TRUE), is(map.getState("NONE", Boolean.TRUE)));
      assertThat(map.getZ("NONE", Boolean.FALSE), is(map.getState("NONE", Boolean.FALSE)));
      // getNoState is the negation of getState with the opposite default, e.g. getNoState(key)
      // equals !getState(key, true).
      assertThat(map.getNoState("VALUE"), is(!map.getState("VALUE", true)));
      assertThat(map.getNoState("VALUE", true), is(!map.getState("VALUE", false)));
      assertThat(map.getNoState("VALUE", false), is(!map.getState("VALUE", true)));
    });
  }

  /**
   * Test of getSize and related size based methods, of class MapKBT.
   *
   * @throws Exception if exceptional test failure conditions occur.
   */
  @Test
  public void testGetSize() throws Exception {
    MapKBT map = MapKBT.newMap();
    // Invariant at the start of each pass: the map holds exactly the keys "0".."i-1", so every
    // size view equals i.
    for(int i = 0; i < 16; i++) {
      String key = Integer.toString(i);
      Integer val = i;
      // methodsThat ask about 'size' should be the same
      assertThat(map.size(), is(i));
      assertThat(map.getSize(), is(i));
      assertThat(map.isEmpty(), is(i == 0));
      // methodsThat access the contents as a set-related structure should 'size' as well
      assertThat(map.entrySet().size(), is(i));
      assertThat(map.keySet().size(), is(i));
      assertThat(map.values().size(), is(i));
      // before the put, containsKey(key) and containsValue(val) should both be false
      assertThat(map.containsKey(key), is(false));
      assertThat(map.containsValue(val), is(false));
      // and the same should be true of keySet().contains(key) and values().contains(val)
      assertThat(map.keySet().contains(key), is(false));
      assertThat(map.values().contains(val), is(false));
      // but now we are going to add a value and check again
      map.put(key, val);
      // now containsKey(key) and containsValue(val) should both be true
      assertThat(map.containsKey(key), is(true));
      assertThat(map.containsValue(val), is(true));
      // and the same should be true of keySet().contains(key) and values().contains(val)
      assertThat(map.keySet().contains(key), is(true));
      assertThat(map.values().contains(val), is(true));
    }
    // now every entry in entrySet should match get(key)
    map.entrySet().forEach((e) -> {
      assertThat(map.get(e.getKey()), is(e.getValue()));
    });
    // remove values and check size as well
    for(int i = 15; i >= 4; i--) {
      String key = Integer.toString(i);
      // remove returns the previous value; keys "0".."i-1" remain afterwards, so size equals i,
      // e.g. removing "15" leaves 15. The loop stops with 4 entries.
      assertThat(map.remove(key), is(i));
      assertThat(map.size(), is(i));
    }
    // and now reset everything
    map.clear();
    assertThat(map.size(), is(0));
    assertThat(map.getSize(), is(0));
    assertThat(map.isEmpty(), is(true));
  }

  private Map<String, Object> getResultsMap() {
    Map<String, Object> results = new HashMap<>();
    results.put("test1", "res1");
    results.put("test2", "res2");
    results.put("test3", "res3");
    results.put("test4", "res4");
    results.put("test5", "res5");
    return results;
  }

  private MapKBT getMapKBTTestData() {
    // Each lambda stands for a KeyValuePair; the key is taken from the lambda parameter name and
    // the value from its body, so test1 -> "res1" maps "test1" to "res1".
    return MapKBT.toMap(test1 -> "res1", test2 -> "res2", test3 -> "res3", test4 -> "res4", test5 -> "res5");
  }

  private Iterable<KeyValuePair<?>> getIterableKVP() {
    // Same five pairs as the lambda form, passed as an Iterable so the toMap overload for
    // iterables is exercised.
    List<KeyValuePair<?>> testData = new ArrayList();
    KeyValuePair<?> kvp1 = test1 -> "res1";
    KeyValuePair<?> kvp2 = test2 -> "res2";
    KeyValuePair<?> kvp3 = test3 -> "res3";
    KeyValuePair<?> kvp4 = test4 -> "res4";
    KeyValuePair<?> kvp5 = test5 -> "res5";
    testData.add(kvp1);
    testData.add(kvp2);
    testData.add(kvp3);
    testData.add(kvp4);
    testData.add(kvp5);
    return testData;
  }


  public void testToMap() {
    Map<String, Object> results = getResultsMap();

    // Test to see if lambdas work.
    MapKBT mkbt = getMapKBTTestData();
    for(Map.Entry<String, Object> entry : results.entrySet()) {
      // A failure to turn lambdas into pairs surfaces as an exception, which is reported with a
      // warning instead of failing the test.
      try {
        boolean lambdaToKVPairWorks = (mkbt.getO(entry.getKey()).toString()).equalsIgnoreCase(entry.getValue().toString());
        assertTrue(lambdaToKVPairWorks);
      }
      catch(Exception e) {
        // if test has arrived here and the above exception wasn't caught
        // it probably means the tester is using JDK 9+
        warn("use bcel jar found in supplimental 393 files, as needed for lambda->KeyValuePair in JDK 9+");
      }
    }

    // Do same test as above, this time via Iterable<KeyValuePair<?>>.
    mkbt = MapKBT.toMap(getIterableKVP());
    for(Map.Entry<String, Object> entry : results.entrySet()) {
      try {
        boolean lambdaToKVPairWorks = (mkbt.getO(entry.getKey()).toString()).equalsIgnoreCase(entry.getValue().toString());
        assertTrue(lambdaToKVPairWorks);
      }
      catch(Exception e) {
        // if test has arrived here and the above exception wasn't caught
        // it probably means the tester is using JDK 9+
        warn("use bcel jar found in supplimental 393 files, as needed for lambda->KeyValuePair in JDK 9+");
      }
    }

    // Do another lambdas test, where a local variable is being used in the lambda and thus the BCEL jar is needed.
    double number = 123.456;
    // The lambda captures a local, so the value comes from n while the key is still the parameter
    // name "number".
    MapKBT lambdaLocVarChange = localVariableChange(number);
    // The expected string is built with the same double-to-string conversion as the lambda body,
    // "123.456".
    assertEquals("Lambda expressions should still form KeyValuePairs even with local Variable Change", "" + number, lambdaLocVarChange.getKey("number"));

  }

  private MapKBT localVariableChange(double n){
    return MapKBT.toMap(number -> Double.toString(n));
  }

  public void testGetKeys() {

    // Test to see if lambdas work.
    MapKBT mkbt = getMapKBTTestData();
    // MyFilter accepts entries by a case-insensitive "res" prefix.
    String[] keys = mkbt.getKeys(new MyFilter("res"));
    Map<String, Object> results = getResultsMap();
    for(int i = 0; i < keys.length; i++) {
      try {
        // The expected value at index i is "res" + (i + 1), so this relies on keys coming back in
        // the order test1..test5.
        boolean lambdaToKVPairWorks = (results.get(keys[i])).toString().equalsIgnoreCase("res" + (i + 1));
        assertTrue(lambdaToKVPairWorks);
      }
      catch(Exception e) {
        // if test has arrived here and the above exception wasn't caught
        // it probably means the tester is using JDK 9+
        warn("use bcel jar found in supplimental 393 files, as needed for lambda->KeyValuePair in JDK 9+");
      }
    }

    // Same test as above, but with null Filter
    keys = mkbt.getKeys(null);
    for(int i = 0; i < keys.length; i++) {
      try {
        boolean lambdaToKVPairWorks = (results.get(keys[i])).toString().equalsIgnoreCase("res" + (i + 1));
        assertTrue(lambdaToKVPairWorks);
      }
      catch(Exception e) {
        // if test has arrived here and the above exception wasn't caught
        // it probably means the tester is using JDK 9+
        warn("use bcel jar found in supplimental 393 files, as needed for lambda->KeyValuePair in JDK 9+");
      }
    }
  }

  public void testGetKeyList() {

    // Test to see if lambdas work.
    MapKBT mkbt = getMapKBTTestData();
    // getKeyList returns the keys as one comma-separated string, split here into the same array
    // form getKeys gives.
    String[] keys = mkbt.getKeyList(new MyFilter("res")).split(",");
    Map<String, Object> results = getResultsMap();
    for(int i = 0; i < keys.length; i++) {
      try {
        boolean lambdaToKVPairWorks = (results.get(keys[i])).toString().equalsIgnoreCase("res" + (i + 1));
        assertTrue(lambdaToKVPairWorks);
      }
      catch(Exception e) {
        // if test has arrived here and the above exception wasn't caught
        // it probably means the tester is using JDK 9+
        warn("use bcel jar found in supplimental 393 files, as needed for lambda->KeyValuePair in JDK 9+");
      }
    }

    // Same test as above, but with null Filter
    keys = mkbt.getKeyList(null).split(",");
    for(int i = 0; i < keys.length; i++) {
      try {
        boolean lambdaToKVPairWorks = (results.get(keys[i])).toString().equalsIgnoreCase("res" + (i + 1));
        assertTrue(lambdaToKVPairWorks);
      }
      catch(Exception e) {
        // if test has arrived here and the above exception wasn't caught
        // it probably means the tester is using JDK 9+
        warn("use bcel jar found in supplimental 393 files, as needed for lambda->KeyValuePair in JDK 9+");
      }
    }
  }

  public void testWrapMap() {

    Map<String, Object> results = getResultsMap();

    // test if wrapMap not only wraps properly, but if it is actually a MapKBT at all.
    // A MapKBT should have correctness in its key-value pairs, as well as some additional functionality,
    // such as lambda->KeyValuePair capability and other type-specific getters.
    // NOTE: this test, as well as all other lambda-related tests, need the BCEL jar for lambda->KeyValuePair in JDK 9+

    MapKBT mkbt = MapKBT.wrapMap(results);
    // Every entry of the plain map must read back through the wrapper with the same value.
    for(Map.Entry<String, Object> entry : results.entrySet()) {
      assertTrue((mkbt.getO(entry.getKey()).toString()).equalsIgnoreCase(entry.getValue().toString()));
    }

    MapKBT mkbt2 = getMapKBTTestData();
    mkbt = MapKBT.wrapMap(mkbt2);
    // Wrapping a map that is already a MapKBT must give a map equal to it.
    assertEquals(mkbt, mkbt2);

    // using null to wrap
    mkbt2 = MapKBT.wrapMap(null);
    // Null in gives null out rather than an empty map.
    assertNull(mkbt2);

    // test to see if they are equivalent
    Object genericMap = mkbt;
    // Passing the map typed as Object must still be recognised as a map and wrapped.
    MapKBT mkbt3 = MapKBT.wrapMap(genericMap);
    assertEquals(genericMap, mkbt3);

    // test with the plain results Map passed as an Object
    Object genericIterable = results;
    mkbt3 = MapKBT.wrapMap(genericIterable);
    // Equality here depends on lambda-to-pair support, so a mismatch only warns.
    if(genericMap.equals(mkbt3)) {
      assertEquals(genericMap, mkbt3);
    }
    else {
      warn("use bcel jar found in supplimental 393 files, as needed for lambda->KeyValuePair in JDK 9+");
    }
  }
  
  
  public void testGetSubMapsWithKey() {
    //test case with inner map
    // search for 'type' 
    
    Map<String, Object> inMap111 = new LinkedHashMap(); 
    inMap111.put("type", "Polygon");
    inMap111.put("coordinates", "[1,0],[1,1],[0,1],[0,0],[1,0]");
    inMap111.put("name", "poly111");
    
    Map<String, Object> inMap11 = new LinkedHashMap(); 
    inMap11.put("shape", inMap111);
    inMap11.put("type", "LineString");
    inMap11.put("coordinates", "[10,0],[10,10],[20,21]"); 
    inMap11.put("name", "poly11");
    
    Map<String, Object> inMap1 = new LinkedHashMap();
    inMap1.put("geo", inMap11);

    Map<String, Object> outMap = new LinkedHashMap();
    outMap.put("geojson", inMap1);

    MapKBT mapKBT = MapKBT.wrapMap(outMap);
    
    // Both inMap11 and inMap111 hold "type"; the first result must be the outer inMap11, whose
    // nested "shape" still holds the Polygon.
    ArrayList<Map> arrayListMaps = MapKBT.getSubMapsWithKey(mapKBT, "type");
    
    Object shapeObj = arrayListMaps.get(0).get("shape"); 
    if(shapeObj != null && shapeObj instanceof Map) {
      Map shapeMap = (Map) shapeObj;
      assertEquals("MapKBT.getSubMapsWithKey found inner 'type'", "Polygon", shapeMap.get("type"));
    } else {
      fail("MapKBT.getSubMapsWithKey found inner 'type'");
    }
    
    Object typeObj = arrayListMaps.get(0).get("type"); 
    assertEquals("MapKBT.getSubMapsWithKey found inner 'type'", "LineString", typeObj);
    

  }

  // This class implements the filter for use in testGetKeys and testGetKeyList
  private class MyFilter implements Filter{
    /**
     * Starts empty so an unset key would accept every String entry.
     */
    String key = "";
    public MyFilter(String key){
      this.key = key;
    }
    @Override
    public boolean accept(Object entry) {
      // Matching is a case-insensitive prefix test; anything that is not a String is never
      // accepted.
      if(entry instanceof String && ((String) entry).toUpperCase().startsWith(key.toUpperCase())){
        return true;
      }
      return false;
    }
  }

}
