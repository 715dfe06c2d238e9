/*
 * Unit tests for XMValue, a typed value that can hold a scalar, a string, a numeric array or a
 * keyed or ordered container. Three shared integer values (1, 2 and 3) are built in setUp and
 * released in tearDown. Most tests use them as elements or entries when filling LIST, KVLIST and
 * TABLE values. Each test builds its own values, asserts on conversions, type codes, sizes,
 * lookups and string forms, and then passes every value it created to delete. Several empty test
 * methods only mark where another test already covers that behaviour.
 */
package nxm.sys.test.junit.lib;

import nxm.sys.lib.Data;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Table;
import nxm.sys.lib.XMValue;
import nxm.sys.test.junit.NMTestCase;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Class XMValueTest tests the XMValue class.
 */
public final class XMValueTest extends NMTestCase {

    /**
     * Shared int-valued elements (1, 2, 3) used as list items and key/value entries; static, so
     * every test sees the instances setUp last assigned and tearDown releases.
     */
    private static XMValue ONE;
    private static XMValue TWO;
    private static XMValue THREE;

    /**
     * Construct an XMValueTest instance with the specified name.
     * 
     * @param methodName  the name for this instances.
     */
    public XMValueTest(String methodName) {
        // Delegates with a null Midas, so a test made this way has no runner to send its messages
        // to.
        this(methodName, null);
    }
    
    /**
     * Construct an XMValueTest instance with the specified name.
     * 
     * @param methodName  the name for this instances.
     * @param midas the test runner for this test case to send its messages to.
     */
    public XMValueTest(String methodName, Midas midas) {
        // Passes the name and the optional runner to NMTestCase, which handles message delivery
        // such as the info call in testGetDefaultBackend.
        super(methodName, midas);
    }
    
    /**
     * Sets up the test environment before each test case method.
     * Simply initialize some XMvalues to be used among all test cases.
     */
    @Override
    @BeforeClass
    public void setUp() {
        // Each value is built from an int, so per testGetType it carries type code 'L'; that is
        // why container strings in testToString show entries as "L:1", "L:2", "L:3".
        ONE   = new XMValue(1);
        TWO   = new XMValue(2);
        THREE = new XMValue(3);
    }
    
    public void testConstants() {
        // Test the XMValue type char constants.
        assertEquals("XMValue.NONE",     ' ', XMValue.NONE);
        // Each XMValue type code is a single char; the later tests compare getFormatType results
        // against these letters, so a changed constant breaks those asserts too.
        assertEquals("XMValue.ASCII",    'A', XMValue.ASCII);
        assertEquals("XMValue.ASCII256", 'Z', XMValue.ASCII256);
        assertEquals("XMValue.INT_1",    'B', XMValue.INT_1);
        assertEquals("XMValue.INT_U1",   'O', XMValue.INT_U1);
        assertEquals("XMValue.INT_2",    'I', XMValue.INT_2);
        assertEquals("XMValue.INT_4",    'L', XMValue.INT_4);
        assertEquals("XMValue.INT_8",    'X', XMValue.INT_8);
        assertEquals("XMValue.REAL_4",   'F', XMValue.REAL_4);
        assertEquals("XMValue.REAL_8",   'D', XMValue.REAL_8);
        assertEquals("XMValue.LIST",     'C', XMValue.LIST);
        assertEquals("XMValue.KVLIST",   'K', XMValue.KVLIST);
        assertEquals("XMValue.TABLE",    'H', XMValue.TABLE);
        assertEquals("XMValue.XMVALUE",  'V', XMValue.XMVALUE);
    }
    
    public void testGetDefaultBackend() {
        // Only checks that some backend class is configured; the class name is reported through
        // info so a run's log shows which backend the other results came from.
        final Class<? extends XMValue.Backend> clazz = XMValue.getDefaultBackend();
        assertNotNull("getDefaultBackend()", clazz);
        info("Testing XMValue with backend " + clazz);
    }

    public void testSetDefaultBackend() { /* TODO: not testable? */ }

    public void testGetBackend() { /* TODO: */ }

    public void testSetBackend() { /* TODO: not testable? */ }
    
    /**
     * Each case builds the expected value through a constructor or setValue, converts the input
     * with toXMValue, compares the two, and releases both before the variables are reused.
     */
    public void testToXMValue() {
        // This test methods conveniently tests the other constructors as well.
        Object obj = null;
        // A null input is expected to give the same result as the no-argument constructor, the
        // empty value whose toString is "None".
        XMValue exp = new XMValue();
        XMValue act = XMValue.toXMValue(obj);
        assertEquals("toXMValue(" + obj + ")", exp, act);
        XMValue.delete(exp, act);
        
        // The literal string "None" maps back to the empty value rather than to an ASCII value
        // holding that text, mirroring toString of an empty XMValue.
        obj = "None";
        exp = new XMValue();
        act = XMValue.toXMValue(obj);
        assertEquals("toXMValue(" + obj + ")", exp, act);
        XMValue.delete(exp, act);
        
        // A Data wrapping 3.14 should convert to the same value as the double constructor, which
        // testGetType shows has type code 'D'.
        obj = new Data(3.14);
        exp = new XMValue(3.14);
        act = XMValue.toXMValue(obj);
        assertEquals("toXMValue(" + obj + ")", exp, act);
        XMValue.delete(exp, act);
        
        // Unlike setValue("3.14"), which keeps the text as type 'A' in testGetType, toXMValue is
        // expected to parse a numeric string into a double-valued 'D' value.
        obj = "3.14";
        exp = new XMValue();
        exp.setValue(3.14);        
        act = XMValue.toXMValue(obj);
        assertEquals("toXMValue(" + obj + ")", exp, act);
        XMValue.delete(exp, act);
        
        // Non-numeric text stays a string, equal to the String constructor's result.
        obj = "Hello World!";
        exp = new XMValue("Hello World!");
        act = XMValue.toXMValue(obj);
        assertEquals("toXMValue(" + obj + ")", exp, act);
        XMValue.delete(exp, act);
        
        // A Table filled with the shared values should convert to a TABLE-typed XMValue with the
        // same three key/value pairs put in the same order.
        final Table tbl = new Table();
        tbl.put("A", ONE); tbl.put("B", TWO); tbl.put("C", THREE);
        obj = tbl;
        exp = new XMValue(XMValue.TABLE);
        exp.put("A", ONE); exp.put("B", TWO); exp.put("C", THREE);
        act = XMValue.toXMValue(obj);
        assertEquals("toXMValue(" + obj + ")", exp, act);
        XMValue.delete(exp, act);
        
        // TODO: test booleans, bytes, short, integer, long, int[], double[], String array, List, Map
    }
    
    public void testEquals() { /* TODO: */ }

    public void testHashCode() { /* TODO: */ }

    /**
     * Each case pins the exact text toString produces for one kind of content; the empty value
     * prints "None" and a double prints without extra digits.
     */
    public void testToString() {
        XMValue val = new XMValue();
        String exp  = "None";
        String act  = val.toString();
        assertEquals("toString() for " + val, exp, act);
        val.delete();
        
        val = new XMValue(3.14);
        exp = "3.14";
        act = val.toString();
        assertEquals("toString() for " + val, exp, act);
        val.delete();

        val = new XMValue("Hello World!");
        exp = "Hello World!";
        act = val.toString();
        assertEquals("toString() for " + val, exp, act);
        val.delete();
        
        // An int array prints as a parenthesised, comma-separated list with no type prefix, here
        // "(1,2,3)".
        final int[] array = {1, 2, 3};
        val = new XMValue(array);
        exp = "(1,2,3)";
        act = val.toString();
        assertEquals("toString() for " + val, exp, act);
        val.delete();

        // LIST items print inside square brackets, each prefixed by its type code; the shared
        // values are int-based, so 1 prints as "L:1".
        val = new XMValue(XMValue.LIST);
        val.append(ONE); val.append(TWO); val.append(THREE);
        exp = "[L:1,L:2,L:3]";
        act = val.toString();
        assertEquals("toString() for " + val, exp, act);
        val.delete();
        
        // KVLIST entries print inside braces as key=value, with the type prefix ahead of the key;
        // insertion order A, B, C is kept in the output.
        val = new XMValue(XMValue.KVLIST);
        val.put("A", ONE); val.put("B", TWO); val.put("C", THREE);
        exp = "{L:A=1,L:B=2,L:C=3}";
        act = val.toString();
        assertEquals("toString() for " + val, exp, act);
        val.delete();

        // TABLE is expected to print in exactly the same form as KVLIST for the same entries.
        val = new XMValue(XMValue.TABLE);
        val.put("A", ONE); val.put("B", TWO); val.put("C", THREE);
        exp = "{L:A=1,L:B=2,L:C=3}";
        act = val.toString();
        assertEquals("toString() for " + val, exp, act);
        val.delete();
    }

    /**
     * One value is overwritten with each Java input type in turn and read back through the
     * matching accessor; integral inputs of 3 are read as the double 3.0.
     */
    public void testSetValue() {
        XMValue val = new XMValue();
        XMValue tempVal = new XMValue(3.14);
        // A String input is read back unchanged through toA, the string accessor.
        val.setValue("3.14");
        assertEquals("setValue(3.14) with String", "3.14", val.toA());
        // Setting from another XMValue copies its double content, so toD then returns 3.14.
        val.setValue(tempVal);
        assertEquals("setValue(3.14) with XMValue", 3.14, val.toD());
        val.setValue(new Data(3.14));
        assertEquals("setValue(3.14) with Data ", 3.14, val.toD());
        val.setValue(3.14);
        assertEquals("setValue(3.14) with double ", 3.14, val.toD());
        // A float is read through toF and compared with 3.14F, since 3.14F widened to double is
        // not exactly 3.14.
        val.setValue(3.14F);
        assertEquals("setValue(3.14) with float ", 3.14F, val.toF());
        val.setValue(3L);
        assertEquals("setValue(3)    with long ",   3.0, val.toD());
        val.setValue(3);
        assertEquals("setValue(3)    with int ",    3.0, val.toD());
        val.setValue((short)3);
        assertEquals("setValue(3)    with short ",  3.0, val.toD());
        val.setValue((byte)3);
        assertEquals("setValue(3)    with byte ",   3.0, val.toD());
        XMValue.delete(val, tempVal);
    }

    /**
     * Type codes follow the Java type passed to setValue: String gives 'A', double and Data give
     * 'D', float 'F', long 'X', int 'L', short 'I', byte 'B'.
     */
    public void testGetType() {
        XMValue val = new XMValue();
        XMValue tempVal = new XMValue(3.14);
        val.setValue("3.14");
        assertEquals("getType()", 'A', val.getFormatType());
        // Setting from an XMValue takes over that value's type, so the earlier 'A' becomes 'D'.
        val.setValue(tempVal);
        assertEquals("getType()", 'D', val.getFormatType());
        val.setValue(new Data(3.14));
        assertEquals("getType()", 'D', val.getFormatType());
        val.setValue(3.14);
        assertEquals("getType()", 'D', val.getFormatType());
        val.setValue(3.14F);
        assertEquals("getType()", 'F', val.getFormatType());
        val.setValue(3L);
        assertEquals("getType()", 'X', val.getFormatType());
        val.setValue(3);
        assertEquals("getType()", 'L', val.getFormatType());
        val.setValue((short)3);
        assertEquals("getType()", 'I', val.getFormatType());
        val.setValue((byte)3);
        assertEquals("getType()", 'B', val.getFormatType());
        XMValue.delete(val, tempVal);
        
        // TODO: test booleans, chars, ints, longs, int[], double[], String, List, Map
    }

    /**
     * Each index i describes one legal code across the parallel arrays below; for example, index 1
     * (ASCII) is named "ASCII", is basic but not numeric, and is neither a container nor string
     * keyed.
     */
    public void testGetTypeName() {
        // General rules of operation:
        // 1) All *Type methods expect a char type code.
        // 2) All *Type methods exist in both instance and static form.
        //
        // The following tests each XMValue type char constant.
        // Those not listed explicitly (other than ASCII256) are considered
        // invalid XMValue types.
        //
        final char[] TYPES = {
            XMValue.NONE, XMValue.ASCII,   XMValue.INT_1,   XMValue.INT_U1,
            XMValue.INT_2, XMValue.INT_4,   XMValue.INT_8,   XMValue.REAL_4,
            XMValue.REAL_8, XMValue.LIST,    XMValue.KVLIST,  XMValue.TABLE
        };
        // Names match the TYPES order one for one; all five arrays must keep the same length and
        // order as TYPES or the loop compares the wrong entries.
        final String[] NAMES = {
            "None", "ASCII", "int_1", "int_u1", "int_2", "int_4",
            "int_8", "real_4", "real_8", "List", "KVList", "Table"
        };
        // Only the seven integer and real codes are numeric; NONE, ASCII and the three containers
        // are not.
        final boolean[] NUMERIC = {
            false, false, true, true, true, true, true, true, true, false, false, false
        };
        // Basic types are the numeric ones plus ASCII; NONE and the containers are not basic.
        final boolean[] BASIC = {
            false, true, true, true, true, true, true, true, true, false, false, false
        };
        // LIST, KVLIST and TABLE are containers.
        final boolean[] CONTAINER = {
            false, false, false, false, false, false, false, false, false, true, true, true
        };
        // Of the containers only KVLIST and TABLE are keyed by strings; LIST is not.
        final boolean[] STRINGKEY = {
            false, false, false, false, false, false, false, false, false, false, true, true
        };
        
        // Each legal code is checked twice, once through an instance built with that code and once
        // through the static method taking the char, so both forms must agree.
        for (int i = 0; i < TYPES.length; i++) {
            XMValue val = new XMValue(TYPES[i]);
            assertEquals("val.getTypeName()",     NAMES[i],     val.getTypeName());
            assertEquals("val.isNumericType()",   NUMERIC[i],   val.isNumericType());
            assertEquals("val.isBasicType()",     BASIC[i],     val.isBasicType());
            assertEquals("val.isContainer()",     CONTAINER[i], val.isContainer());
            assertEquals("val.isStringKeyed()",   STRINGKEY[i], val.isStringKeyed());
            // The instance is released before the static checks, which need no instance.
            val.delete();
            assertEquals("getTypeName(" + TYPES[i] + ")",     NAMES[i],     XMValue.getTypeName(TYPES[i]));
            assertEquals("isNumericType(" + TYPES[i] + ")",   NUMERIC[i],   XMValue.isNumericType(TYPES[i]));
            assertEquals("isBasicType(" + TYPES[i] + ")",     BASIC[i],     XMValue.isBasicType(TYPES[i]));
            assertEquals("isContainer(" + TYPES[i] + ")",     CONTAINER[i], XMValue.isContainer(TYPES[i]));
            assertEquals("isStringKeyed(" + TYPES[i] + ")",   STRINGKEY[i], XMValue.isStringKeyed(TYPES[i]));
            // isLegalType must accept every code in TYPES.
            assertEquals("isLegalTypeChar(" + TYPES[i] + ")", true,         XMValue.isLegalType(TYPES[i]));
        }
        
        // Check to make sure all illegal char types evaluate correctly.
        for (char c = 0; c <= 127; c++) {
            // Scans all 7-bit chars and marks as valid the ones listed in TYPES, plus ASCII256;
            // those are skipped, so ASCII256 is checked in neither loop.
            boolean valid = false;
            for (int i = 0; i < TYPES.length; i++) {
                if (TYPES[i] == c) { valid = true; break; }
            }
            if (c == XMValue.ASCII256) valid = true;
            // Any other code must be named "Unknown", report false from every classification, and
            // be rejected by isLegalType.
            if (!valid) {
                assertEquals("getTypeName(" + c + ")",     "Unknown",    XMValue.getTypeName(c));
                assertEquals("isNumericType(" + c + ")",   false,        XMValue.isNumericType(c));
                assertEquals("isBasicType(" + c + ")",     false,        XMValue.isBasicType(c));
                assertEquals("isContainer(" + c + ")",     false,        XMValue.isContainer(c));
                assertEquals("isStringKeyed(" + c + ")",   false,        XMValue.isStringKeyed(c));
                assertEquals("isLegalTypeChar(" + c + ")", false,        XMValue.isLegalType(c));
            }
        }

    }

    public final void testIsNumericType() { /* Tested in testGetTypeName() */ }
    
    public final void testIsBasicType() { /* Tested in testGetTypeName() */ }
    
    public final void testIsContainer() { /* Tested in testGetTypeName() */ }
    
    public final void testIsStringKeyed() { /* Tested in testGetTypeName() */ }
    
    public final void testIsLegalType() { /* Tested in testGetTypeName() */ }
    
    /**
     * One value is reused through six numeric types; each round copies it, checks equality and
     * distinct identity, then releases only the copy.
     */
    public void testCopy() {
        XMValue val = new XMValue();
        
        // Create an XMValue of some numeric type, copy it,
        // and check the results. Then simply change the type and recheck.
        val.setValue(3.14);
        XMValue copy = val.copy();
        assertEquals("copy()", val, copy);
        // assertNotSame makes sure copy returns a new object rather than the same reference, which
        // assertEquals alone would accept.
        assertNotSame("not same", val, copy);
        copy.delete();
        
        val.setValue(3.14F);
        copy = val.copy();
        assertEquals("copy()", val, copy);
        assertNotSame("not same", val, copy);
        copy.delete();
        
        val.setValue(3L);
        copy = val.copy();
        assertEquals("copy()", val, copy);
        assertNotSame("not same", val, copy);
        copy.delete();
        
        val.setValue(3);
        copy = val.copy();
        assertEquals("copy()", val, copy);
        assertNotSame("not same", val, copy);
        copy.delete();
        
        val.setValue((short)3);
        copy = val.copy();
        assertEquals("copy()", val, copy);
        assertNotSame("not same", val, copy);
        copy.delete();
        
        val.setValue((byte)3);
        copy = val.copy();
        assertEquals("copy()", val, copy);
        assertNotSame("not same", val, copy);
        copy.delete();
        
        // The reused source value is released once, after all six rounds.
        val.delete();
    }

    /**
     * Arrays of lengths 0 to 15 of each numeric type are wrapped, and getSize and size must both
     * equal the array length.
     */
    public void testSize() {
        for (int i = 0; i < 16; i++) {
            // Only the zero-length round is empty; for i = 1 the single element 0 already makes
            // isEmpty false.
            boolean empty =  i == 0;
            double[] dval = new double[i]; 
            float [] fval = new float[i];
            long  [] xval = new long[i];
            int   [] lval = new int[i];
            short [] ival = new short[i];
            byte  [] bval = new byte[i];
            // Element j holds j, so for i = 4 each array is {0, 1, 2, 3}; the casts keep the short
            // and byte arrays in range up to 15.
            for (int j = 0; j < i; j++) {
                dval[j] = j; 
                fval[j] = j;
                xval[j] = j;
                lval[j] = j;
                ival[j] = (short)j;
                bval[j] = (byte)j;
            }
            // Each constructor overload takes its own array type, giving a value of the matching
            // element type.
            final XMValue dv = new XMValue(dval);
            final XMValue fv = new XMValue(fval);
            final XMValue xv = new XMValue(xval);
            final XMValue lv = new XMValue(lval);
            final XMValue iv = new XMValue(ival);
            final XMValue bv = new XMValue(bval);
            assertEquals("dv.getSize() for i=" + i, i, dv.getSize());
            assertEquals("fv.getSize() for i=" + i, i, fv.getSize());
            assertEquals("xv.getSize() for i=" + i, i, xv.getSize());
            assertEquals("lv.getSize() for i=" + i, i, lv.getSize());
            assertEquals("iv.getSize() for i=" + i, i, iv.getSize());
            assertEquals("bv.getSize() for i=" + i, i, bv.getSize());
            assertEquals("dv.size() for i=" + i, i, dv.size());
            assertEquals("fv.size() for i=" + i, i, fv.size());
            assertEquals("xv.size() for i=" + i, i, xv.size());
            assertEquals("lv.size() for i=" + i, i, lv.size());
            assertEquals("iv.size() for i=" + i, i, iv.size());
            assertEquals("bv.size() for i=" + i, i, bv.size());
            assertEquals("dv.isEmpty() for i=" + i, empty, dv.isEmpty());
            assertEquals("fv.isEmpty() for i=" + i, empty, fv.isEmpty());
            assertEquals("xv.isEmpty() for i=" + i, empty, xv.isEmpty());
            assertEquals("lv.isEmpty() for i=" + i, empty, lv.isEmpty());
            assertEquals("iv.isEmpty() for i=" + i, empty, iv.isEmpty());
            assertEquals("bv.isEmpty() for i=" + i, empty, bv.isEmpty());
            // The static delete takes several values at once, releasing all six wrappers built in
            // this round.
            XMValue.delete(dv, fv, xv, lv, iv, bv);
        }
    }

    public void testGetSize() { /* Tested in testSize() */ }
    
    public void testIsEmpty() { /* Tested in testSize() */ }

    /**
     * Indexing is 1-based: get(j) must equal a scalar built from array element j-1, so for i = 3
     * get(1) matches element 0 and get(3) matches element 2.
     */
    public void testGet() {
        for (int i = 0; i < 16; i++) {
            double[] dval = new double[i]; 
            float [] fval = new float[i];
            long  [] xval = new long[i];
            int   [] lval = new int[i];
            short [] ival = new short[i];
            byte  [] bval = new byte[i];
            for (int j = 0; j < i; j++) {
                dval[j] = j; 
                fval[j] = j;
                xval[j] = j;
                lval[j] = j;
                ival[j] = (short)j;
                bval[j] = (byte)j;
            }
            final XMValue dv = new XMValue(dval);
            final XMValue fv = new XMValue(fval);
            final XMValue xv = new XMValue(xval);
            final XMValue lv = new XMValue(lval);
            final XMValue iv = new XMValue(ival);
            final XMValue bv = new XMValue(bval);
            XMValue tempVal = null;
            XMValue getVal = null;
            // The loop runs from 1 to i inclusive, so nothing is read when i is 0.
            for (int j = 1; j <= i; j++) {
                tempVal = new XMValue(dval[j-1]);
                // get returns a value that is then released with the expected value, so each
                // element fetched is a separate object to delete.
                getVal = dv.get(j);
                assertEquals("dv.get(" + j + ")", tempVal, getVal);
                XMValue.delete(tempVal, getVal);
                tempVal = new XMValue(fval[j-1]);
                getVal = fv.get(j);
                assertEquals("fv.get(" + j + ")", tempVal, getVal);
                XMValue.delete(tempVal, getVal);
                tempVal = new XMValue(xval[j-1]);
                getVal = xv.get(j);
                assertEquals("xv.get(" + j + ")", tempVal, getVal);
                XMValue.delete(tempVal, getVal);
                tempVal = new XMValue(lval[j-1]);
                getVal = lv.get(j);
                assertEquals("lv.get(" + j + ")", tempVal, getVal);
                XMValue.delete(tempVal, getVal);
                tempVal = new XMValue(ival[j-1]);
                getVal = iv.get(j);
                assertEquals("iv.get(" + j + ")", tempVal, getVal);
                XMValue.delete(tempVal, getVal);
                tempVal = new XMValue(bval[j-1]);
                getVal = bv.get(j);
                assertEquals("bv.get(" + j + ")", tempVal, getVal);
                XMValue.delete(tempVal, getVal);
            }
            XMValue.delete(dv, fv, xv, lv, iv, bv);
        }
        
        // Test get with string keys.
        final XMValue k = new XMValue(XMValue.KVLIST);
        // KVLIST and TABLE are filled with the same three pairs so string-key lookups can be
        // checked on both container kinds.
        k.put("A", ONE); k.put("B", TWO); k.put("C", THREE);
        final XMValue t = new XMValue(XMValue.TABLE);
        t.put("A", ONE); t.put("B", TWO); t.put("C", THREE);
        // A string key returns a value equal to the one stored under it.
        assertEquals("k.get('A')", ONE, k.get("A"));
        assertEquals("k.get('B')", TWO, k.get("B"));
        assertEquals("k.get('C')", THREE, k.get("C"));
        assertEquals("t.get('A')", ONE, t.get("A"));
        assertEquals("t.get('B')", TWO, t.get("B"));
        assertEquals("t.get('C')", THREE, t.get("C"));
        XMValue.delete(k, t);
    }

    public void testSet() { /* TODO: not tested well */ }

    public void testPut() { /* Tested in testGet() */ }

    /**
     * Present keys A to C must be found and absent keys D to F must not, for both keyed container
     * types.
     */
    public void testContainsKey() {
        final XMValue k = new XMValue(XMValue.KVLIST);
        k.put("A", ONE); k.put("B", TWO); k.put("C", THREE);
        final XMValue t = new XMValue(XMValue.TABLE);
        t.put("A", ONE); t.put("B", TWO); t.put("C", THREE);
        assertTrue("k.containsKey('A')",  k.containsKey("A"));
        assertTrue("t.containsKey('A')",  t.containsKey("A"));
        assertTrue("k.containsKey('B')",  k.containsKey("B"));
        assertTrue("t.containsKey('B')",  t.containsKey("B"));
        assertTrue("k.containsKey('C')",  k.containsKey("C"));
        assertTrue("t.containsKey('C')",  t.containsKey("C"));
        assertFalse("k.containsKey('D')", k.containsKey("D"));
        assertFalse("t.containsKey('D')", t.containsKey("D"));
        assertFalse("k.containsKey('E')", k.containsKey("E"));
        assertFalse("t.containsKey('E')", t.containsKey("E"));
        assertFalse("k.containsKey('F')", k.containsKey("F"));
        assertFalse("t.containsKey('F')", t.containsKey("F"));
        XMValue.delete(k, t);
    }

    public void testAppend() { /* TODO: not tested well */ }

    public void testMerge() { /* TODO: not tested */ }

    public void testUpdate() { /* Not implemented */ }

    /**
     * Checks the full state before and after clear: three entries, not empty and keys present,
     * then size 0, empty and no keys.
     */
    public void testClear() {
        final XMValue k = new XMValue(XMValue.KVLIST);
        k.put("A", ONE); k.put("B", TWO); k.put("C", THREE);
        final XMValue t = new XMValue(XMValue.TABLE);
        t.put("A", ONE); t.put("B", TWO); t.put("C", THREE);
        assertEquals("k.size()", 3, k.size());
        assertEquals("t.size()", 3, t.size());
        assertFalse("k.isEmpty()", k.isEmpty());
        assertFalse("t.isEmpty()", t.isEmpty());
        assertTrue("k.containsKey('A')",  k.containsKey("A"));
        assertTrue("t.containsKey('A')",  t.containsKey("A"));
        assertTrue("k.containsKey('B')",  k.containsKey("B"));
        assertTrue("t.containsKey('B')",  t.containsKey("B"));
        assertTrue("k.containsKey('C')",  k.containsKey("C"));
        assertTrue("t.containsKey('C')",  t.containsKey("C"));
        // clear empties the containers, after which they are still passed to delete.
        k.clear(); t.clear();
        assertEquals("k.size()", 0, k.size());
        assertEquals("t.size()", 0, t.size());
        assertTrue("k.isEmpty()", k.isEmpty());
        assertTrue("t.isEmpty()", t.isEmpty());
        assertFalse("k.containsKey('A')",  k.containsKey("A"));
        assertFalse("t.containsKey('A')",  t.containsKey("A"));
        assertFalse("k.containsKey('B')",  k.containsKey("B"));
        assertFalse("t.containsKey('B')",  t.containsKey("B"));
        assertFalse("k.containsKey('C')",  k.containsKey("C"));
        assertFalse("t.containsKey('C')",  t.containsKey("C"));
        XMValue.delete(k, t);
    }

    public void testVectorize() { /* TODO: Not implemented */ }
    
    /**
     * Both a KVLIST and a TABLE are tablized and the results compared with the TABLE holding the
     * same pairs.
     */
    public void testTablize() {
        final XMValue k = new XMValue(XMValue.KVLIST);
        k.put("A", ONE); k.put("B", TWO); k.put("C", THREE);
        final XMValue t = new XMValue(XMValue.TABLE);
        t.put("A", ONE); t.put("B", TWO); t.put("C", THREE);
        
        // Tablizing a KVList is expected to return a copy of it as a Table.
        final XMValue kt = k.tablize();
        final XMValue tt = t.tablize();
        // Tablizing a KVLIST must give a value equal to a Table with the same entries, so the
        // container type changes while the pairs stay.
        assertEquals("k.tablize()", t, kt);
        // Tablizing a TABLE must give a value equal to the original Table.
        assertEquals("t.tablize()", t, tt);
        XMValue.delete(k, t, kt, tt);
    }
    
    /**
     * keys returns an indexed container of the keys in insertion order, read 1-based, so get(1) is
     * "A" and get(3) is "C".
     */
    public void testKeys() {
        final XMValue k = new XMValue(XMValue.KVLIST);
        k.put("A", ONE); k.put("B", TWO); k.put("C", THREE);
        final XMValue t = new XMValue(XMValue.TABLE);
        t.put("A", ONE); t.put("B", TWO); t.put("C", THREE);
        final XMValue kk = k.keys();
        final XMValue tk = t.keys();
        assertEquals("k.keys().size()",  3, kk.size());
        assertEquals("t.keys().size()",  3, tk.size());
        // Each key element is compared through toString, so keys come back as string values.
        assertEquals("k.keys().get(1)", "A", kk.get(1).toString());
        assertEquals("t.keys().get(1)", "A", tk.get(1).toString());
        assertEquals("k.keys().get(2)", "B", kk.get(2).toString());
        assertEquals("t.keys().get(2)", "B", tk.get(2).toString());
        assertEquals("k.keys().get(3)", "C", kk.get(3).toString());
        assertEquals("t.keys().get(3)", "C", tk.get(3).toString());
        XMValue.delete(k, t, kk, tk);
    }
    
    /**
     * items is expected to give a value equal to the KVLIST form, whichever keyed type it is
     * called on.
     */
    public void testItems() {
        final XMValue k = new XMValue(XMValue.KVLIST);
        k.put("A", ONE); k.put("B", TWO); k.put("C", THREE);
        final XMValue t = new XMValue(XMValue.TABLE);
        t.put("A", ONE); t.put("B", TWO); t.put("C", THREE);
        final XMValue ki = k.items();
        final XMValue ti = t.items();
        assertEquals("k.items()", k, ki);
        // Even for a TABLE the result is compared with the KVLIST k, so items on a Table must
        // produce the KVLIST form.
        assertEquals("t.items()", k, ti);
        XMValue.delete(k, t, ki, ti);
    }

    /**
     * For each sample value the reused val is loaded with eight input forms (XMValue, Data,
     * double, float, long, int, short, byte), and each accessor toD, toF, toX, toL, toI, toB and
     * toA is checked against Java's own cast of the same input.
     */
    public void testToD() { 
        // The samples cover zero, a negative, positives and a fraction; all of them truncate into
        // the byte range, so the short and byte casts never wrap.
        final double[] VALUES = {0.0, -42.0, 42.0, 3.14, 86.0};
        final XMValue val = new XMValue();
        // Locals hold the expected result for each accessor; the letters follow the type-code
        // names (x for long, l for int, i for short).
        double d; float f; long x; int l; short i; byte b; XMValue tempVal;
        for (int index = 0; index < VALUES.length; index++) {
            double v = VALUES[index];
            tempVal = new XMValue(v);
            d = v;
            val.setValue(tempVal);
            assertEquals("toD() with XMValue " + v, d, val.toD());
            val.setValue(new Data(v));
            assertEquals("toD() with Data " + v, d, val.toD());
            val.setValue(v);
            assertEquals("toD() with double " + v, d, val.toD());
            val.setValue((float)v);
            // A float input read through toD is expected to equal the float widened to double, so
            // for 3.14 the expected value is the widened 3.14F, not 3.14.
            assertEquals("toD() with float " + v, (float)d, val.toD());
            val.setValue((long)v);
            // Integral inputs were already truncated when cast, so for v = 3.14 the long 3 is set
            // and toD must return 3.0.
            assertEquals("toD() with long " + v, (long)d, val.toD());
            val.setValue((int)v);
            assertEquals("toD() with int " + v, (int)d, val.toD());
            val.setValue((short)(int)v);
            assertEquals("toD() with short " + v, (short)(int)d, val.toD());
            val.setValue((byte)(int)v);
            assertEquals("toD() with byte " + v, (byte)(int)d, val.toD());
            // The float expectation is derived once per sample; the integral rows cast it again,
            // so 3.14F becomes 3 for the long and int cases.
            f = (float)v;
            val.setValue(tempVal);
            assertEquals("toF() with XMValue " + v, f, val.toF());
            val.setValue(new Data(v));
            assertEquals("toF() with Data " + v, f, val.toF());
            val.setValue(v);
            assertEquals("toF() with double " + v, f, val.toF());
            val.setValue((float)v);
            assertEquals("toF() with float " + v, f, val.toF());
            val.setValue((long)v);
            assertEquals("toF() with long " + v, (long)f, val.toF());
            val.setValue((int)v);
            assertEquals("toF() with int " + v, (int)f, val.toF());
            val.setValue((short)(int)v);
            assertEquals("toF() with short " + v, (short)(int)f, val.toF());
            val.setValue((byte)(int)v);
            assertEquals("toF() with byte " + v, (byte)(int)f, val.toF());
            // Casting to long truncates toward zero, so 3.14 expects 3 and -42.0 expects -42 from
            // every input form.
            x = (long)v;
            val.setValue(tempVal);
            assertEquals("toX() with XMValue " + v, x, val.toX());
            val.setValue(new Data(v));
            assertEquals("toX() with Data " + v, x, val.toX());
            val.setValue(v);
            assertEquals("toX() with double " + v, x, val.toX());
            val.setValue((float)v);
            assertEquals("toX() with float " + v, x, val.toX());
            val.setValue((long)v);
            assertEquals("toX() with long " + v, x, val.toX());
            val.setValue((int)v);
            // Expectations for the narrower inputs are cast down from x; the sample values are
            // small, so the casts change nothing but the static type.
            assertEquals("toX() with int " + v, (int)x, val.toX());
            val.setValue((short)(int)v);
            assertEquals("toX() with short " + v, (short)(int)x, val.toX());
            val.setValue((byte)(int)v);
            assertEquals("toX() with byte " + v, (byte)(int)x, val.toX());
            l = (int)v;
            val.setValue(tempVal);
            assertEquals("toL() with XMValue " + v, l, val.toL());
            val.setValue(new Data(v));
            assertEquals("toL() with Data " + v, l, val.toL());
            val.setValue(v);
            assertEquals("toL() with double " + v, l, val.toL());
            val.setValue((float)v);
            assertEquals("toL() with float " + v, l, val.toL());
            val.setValue((long)v);
            assertEquals("toL() with long " + v, l, val.toL());
            val.setValue((int)v);
            assertEquals("toL() with int " + v, l, val.toL());
            val.setValue((short)(int)v);
            // For the short and byte rows the int expectation is narrowed to match the input type;
            // all samples fit, so the number is unchanged.
            assertEquals("toL() with short " + v, (short)l, val.toL());
            val.setValue((byte)(int)v);
            assertEquals("toL() with byte " + v, (byte)l, val.toL());
            i = (short)(int)v;
            val.setValue(tempVal);
            assertEquals("toI() with XMValue " + v, i, val.toI());
            val.setValue(new Data(v));
            assertEquals("toI() with Data " + v, i, val.toI());
            val.setValue(v);
            assertEquals("toI() with double " + v, i, val.toI());
            val.setValue((float)v);
            assertEquals("toI() with float " + v, i, val.toI());
            val.setValue((long)v);
            assertEquals("toI() with long " + v, i, val.toI());
            val.setValue((int)v);
            assertEquals("toI() with int " + v, i, val.toI());
            val.setValue((short)(int)v);
            assertEquals("toI() with short " + v, i, val.toI());
            val.setValue((byte)(int)v);
            // The short expectation is passed through byte to mirror the byte input; for these
            // samples that leaves it the same.
            assertEquals("toI() with byte " + v, (short)(byte)i, val.toI());
            b = (byte)(int)v;
            val.setValue(tempVal);
            assertEquals("toB() with XMValue " + v, b, val.toB());
            val.setValue(new Data(v));
            assertEquals("toB() with Data " + v, b, val.toB());
            val.setValue(v);
            assertEquals("toB() with double " + v, b, val.toB());
            val.setValue((float)v);
            assertEquals("toB() with float " + v, b, val.toB());
            val.setValue((long)v);
            assertEquals("toB() with long " + v, b, val.toB());
            val.setValue((int)v);
            assertEquals("toB() with int " + v, b, val.toB());
            val.setValue((short)(int)v);
            assertEquals("toB() with short " + v, b, val.toB());
            val.setValue((byte)(int)v);
            assertEquals("toB() with byte " + v, b, val.toB());
            val.setValue(tempVal);
            // Both sides go through noDotZero so a floating text such as "42.0" compares equal to
            // the integral text "42"; for 3.14 nothing is stripped and both sides must read
            // "3.14".
            assertEquals("toA() with XMValue " + v, noDotZero(Double.toString(d)), noDotZero(val.toA()));
            val.setValue(new Data(v));
            assertEquals("toA() with Data " + v, noDotZero(Double.toString(d)), noDotZero(val.toA()));
            val.setValue(v);
            assertEquals("toA() with double " + v, noDotZero(Double.toString(d)), noDotZero(val.toA()));
            val.setValue((float)v);
            // A float input's text is compared with Float.toString of the float, which for 3.14F
            // prints "3.14" rather than the widened double's longer digits.
            assertEquals("toA() with float " + v, noDotZero(Float.toString(f)), noDotZero(val.toA()));
            val.setValue((long)v);
            assertEquals("toA() with long " + v, noDotZero(Long.toString(x)), noDotZero(val.toA()));
            val.setValue((int)v);
            assertEquals("toA() with int " + v, noDotZero(Integer.toString(l)), noDotZero(val.toA()));
            val.setValue((short)(int)v);
            assertEquals("toA() with short " + v, noDotZero(Short.toString(i)), noDotZero(val.toA()));
            val.setValue((byte)(int)v);
            assertEquals("toA() with byte " + v, noDotZero(Byte.toString(b)), noDotZero(val.toA()));
            // tempVal is created once per sample and used for every XMValue-input row, so it is
            // released only at the end of the iteration.
            tempVal.delete();
        }
        // The single reused value is released once, after all samples.
        val.delete();
    }
    /**
     * Drops a trailing ".0" so whole numbers printed by Double or Float compare equal to integral
     * text; for "-42.0" it returns "-42", while "3.14" and "-42" come back unchanged.
     */
    private static String noDotZero(String str) {
        return (str.endsWith(".0"))? str.substring(0, str.length()-2): str;
    }
    public void testToF() { /* Tested in testToD() */ }

    public void testToX() { /* Tested in testToD() */ }

    public void testToL() { /* Tested in testToD() */ }

    public void testToI() { /* Tested in testToD() */ }

    public void testToB() { /* Tested in testToD() */ }

    public void testToA() { /* Tested in testToD() */ }
    
    /**
     * Tears down the test environment after each test case method.
     */
    @AfterClass
    public void tearDown() {
        // Releases the three shared values that setUp assigned.
        XMValue.delete(ONE, TWO, THREE);
    }

}
