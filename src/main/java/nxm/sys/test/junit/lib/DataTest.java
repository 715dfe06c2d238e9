/*
 * Exercises the nxm.sys.lib.Data class as methods of an NMTestCase subclass. It covers
 * construction from primitives, arrays, lists and format strings, the format, mode and type
 * accessors, byte-level pack and unpack with typed setters, conversion between modes and types,
 * cast and uncast round trips, the equals and hashCode contracts, setSize and Java serialization.
 * Static tables of type letters, mode letters and their byte and scalar counts drive nested loops
 * that build every format string. Four non-public Data methods are looked up once by reflection in
 * a static initializer. They are called through wrappers that unwrap InvocationTargetException, so
 * tests can catch the Data method's own RuntimeException. The convertTo checks chain into
 * fillBufferFrom checks, which compare result buffers against byte images prebuilt from a
 * 32-character string and a 32-entry double array.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nxm.sys.inc.MidasReference;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

/**
 * Each public test method builds its own Data objects; the state shared between them is the static
 * fixture tables and the six lazily filled value lists near the end, which are only read once
 * created.
 */
public final class DataTest extends NMTestCase {

    /**
     * Single-argument form passes a null Midas instance on to the two-argument constructor.
     */
    public DataTest(String methodName) {
        this(methodName, null);
    }

    public DataTest(final String methodName, final Midas anInstance) {
        super(methodName, anInstance);
    }

    /**
     * TYPES, BPS and DBPS are parallel: TYPES[i] is a type letter and BPS[i] its bytes per scalar,
     * so index 1 pairs 'F' with 4; DBPS holds the same counts as doubles and serves as sample
     * array data in the equals table.
     */
    private static final char[] TYPES = { 'D', 'F', 'X', 'L', 'I', 'B' };
    private static final int[] BPS = { 8, 4, 8, 4, 2, 1 };
    private static final double[] DBPS = { 8.0, 4.0, 8.0, 4.0, 2.0, 1.0 };
    /**
     * ALL_TYPES adds 'N' and 'P' to the six numeric letters; their negative ALL_BPE entries match
     * what bpsFromType returns for those letters, and ALL_DBPE supplies a second double array for
     * the equals table.
     */
    private static final char[] ALL_TYPES = { 'D', 'F', 'X', 'L', 'I', 'B', 'N', 'P' };
    private static final int[] ALL_BPE = { 8, 4, 8, 4, 2, 1, -4, -1 };
    private static final double[] ALL_DBPE = { 8.0, 4.0, 8.0, 4.0, 2.0, 1.0, 0.0, 0.0 };
    /**
     * MODES[j] pairs with SPA[j], the scalars per atom for that mode letter, e.g. index 4 gives
     * 'M' with 9 and index 15 gives 'X' with 10; spaFromMode returns the same count for each of
     * these letters.
     */
    private static final char[] MODES = { 'S', 'C', 'V', 'Q', 'M', 'T',
        '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X' };
    private static final int[] SPA = { 1, 2, 3, 4, 9, 16,
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };

    /**
     * Expected results of Data.getFormatTypeName, in the same order as TYPES.
     */
    private static final String[] TYPE_NAMES = {
        "Double", "Float", "XLongInt", "LongInt", "Integer", "Byte"
    };
    /**
     * Expected results of Data.getFormatModeName, in the same order as MODES, e.g. 'T' maps to
     * TransMatrix and '5' to Five.
     */
    private static final String[] MODE_NAMES = {
        "Scalar", "Complex", "Vector", "Quad", "Matrix", "TransMatrix",
        "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten"
    };

    /* Each row holds three equal Data values followed by one that differs from them. */
    private static final Data[][] TESTDATA_EQUALS_HASHCODE = {

        {   new Data(3.0),
            new Data(3.0),
            new Data(3.0),
            new Data(2.0),
        },
        {   new Data(17),
            new Data(17),
            new Data(17),
            new Data(22),
        },
        {   new Data(27),
            new Data(27),
            new Data(27),
            new Data( (byte) 27),
        },
        {   new Data(37),
            new Data(37),
            new Data(37),
            new Data( 37.0f),
        },
        {   new Data(47),
            new Data(47),
            new Data(47),
            new Data( BPS),
        },
        {   new Data(57),
            new Data(57),
            new Data(57),
            new Data( "57"),
        },
        {   new Data( DBPS),
            new Data( DBPS),
            new Data( DBPS),
            new Data( ALL_DBPE),
        },
        {   new Data( SPA),
            new Data( SPA),
            new Data( SPA),
            new Data( BPS),
        },
        {   new Data( SPA),
            new Data( SPA),
            new Data( SPA),
            new Data( ALL_DBPE),
        },
        {   new Data("Hi"), //has two values
            new Data("Hi"),
            new Data("Hi"),
            new Data("Hello"),
        },
        {   new Data("Oh"), //same length as above but different value
            new Data("Oh"),
            new Data("Oh"),
            new Data("oH"),
        },
        {   new Data("Nxm"),
            new Data("Nxm"),
            new Data("Nxm"),
            new Data((short)31),
        }
    };

    // data values

    private static final byte[] INITIAL_B = new byte[] {0, 1, 2, 3, -1, -2, -3, 42, -42, 7};
    private static final byte[] UPDATE_B = new byte[] {27, 84, 66, 113, -19};  // updates first 5
    /**
     * Expected state once the first five entries are replaced by UPDATE_B while the last five keep
     * INITIAL_B's values; testCastD reads it back after uncast.
     */
    private static final byte[] FINAL_B = new byte[] {27, 84, 66, 113, -19, -2, -3, 42, -42, 7};

    /**
     * The wider copies of INITIAL_B and FINAL_B are only allocated here; they must be declared
     * above the static block that fills them, because static initializers run in textual order.
     */
    private static final short[] INITIAL_I = new short[INITIAL_B.length];
    private static final short[] FINAL_I = new short[INITIAL_B.length];

    private static final int[] INITIAL_L = new int[INITIAL_B.length];
    private static final int[] FINAL_L = new int[INITIAL_B.length];

    private static final long[] INITIAL_X = new long[INITIAL_B.length];
    private static final long[] FINAL_X = new long[INITIAL_B.length];

    private static final float[] INITIAL_F = new float[INITIAL_B.length];
    private static final float[] FINAL_F = new float[INITIAL_B.length];

    private static final double[] INITIAL_D = new double[INITIAL_B.length];
    private static final double[] FINAL_D = new double[INITIAL_B.length];

    static {
        // Widens each byte into every other type so all six INITIAL arrays hold the same numbers,
        // e.g. -42 becomes (short)-42, -42, -42L, -42.0f and -42.0; since every value lies between
        // -42 and 113, each one fits every type without loss.
        for (int i=0; i<INITIAL_B.length; i++) {
            INITIAL_I[i] = INITIAL_B[i];
            FINAL_I[i] = FINAL_B[i];
            INITIAL_L[i] = INITIAL_B[i];
            FINAL_L[i] = FINAL_B[i];
            INITIAL_X[i] = INITIAL_B[i];
            FINAL_X[i] = FINAL_B[i];
            INITIAL_F[i] = INITIAL_B[i];
            FINAL_F[i] = FINAL_B[i];
            INITIAL_D[i] = INITIAL_B[i];
            FINAL_D[i] = FINAL_B[i];
        }
    }

    /**
     * Thirty-two characters, packed one byte each into BB_STRING32; the length 32 is the scalar
     * count from which the convertTo expectations, such as 16 complex or 11 vector elements, are
     * derived.
     */
    private static final String JA_STRING32 = "NeXtMidasDataUnitTestSampleArray";
    private static final byte[] BB_STRING32 = bufOf(JA_STRING32);

    /**
     * Thirty-two doubles and their 256-byte image; the image is the reference
     * _testOfResultOf_convertTo compares against when a 'D' buffer keeps its type.
     */
    private static final double[] JA_DOUBLEARRAY32 = buildDoubleArray(32);
    private static final byte[] BB_DOUBLEARRAY32 = bufOf(JA_DOUBLEARRAY32);

    /**
     * Reflective handles for non-public Data methods, all assigned in the static block below;
     * being final, each must be assigned there exactly once.
     */
    private static final Method method_Data_convertTo_iicc;
    private static final Method method_Data_fillBufferFrom_Di;
    private static final Method method_Data_fromString_SbbM;
    private static final Method method_Data_numBytes_i;

    // non-public Data methods under test are reached via reflection
    static {
        // getDeclaredMethod finds members of any access level but needs the exact parameter list,
        // and setAccessible lifts the access check; if any lookup fails, the RuntimeException
        // thrown here aborts class initialization, so every test in the class errors instead of
        // some running without their helpers.
        try {

            method_Data_convertTo_iicc = Data.class.getDeclaredMethod("convertTo", int.class, int.class, char.class, char.class);
            method_Data_convertTo_iicc.setAccessible(true);

            method_Data_fillBufferFrom_Di = Data.class.getDeclaredMethod("fillBufferFrom", Data.class, int.class);
            method_Data_fillBufferFrom_Di.setAccessible(true);

            // Invoked later with a null receiver, which reflection accepts only for a static
            // method.
            method_Data_fromString_SbbM = Data.class.getDeclaredMethod("fromString", String.class, byte.class, byte.class, MidasReference.class);
            method_Data_fromString_SbbM.setAccessible(true);

            method_Data_numBytes_i = Data.class.getDeclaredMethod("numBytes", int.class);
            method_Data_numBytes_i.setAccessible(true);
        }
        catch (final Exception e) {
            throw new RuntimeException("DataTest initialization failed", e);
        }
    }

    /**
     * Runs convertTo on thisData; Method.invoke boxes the int and char arguments and wraps
     * whatever the target throws in InvocationTargetException, so the handlers below restore the
     * original exception for callers.
     */
    private Data Data_convertTo(final Data thisData, final int newSize, final int newSPA, final char newMode, final char newType) {
        try {
            return (Data)method_Data_convertTo_iicc.invoke(thisData, newSize, newSPA, newMode, newType);
        }
        catch (final InvocationTargetException e) {
            // A RuntimeException from convertTo is rethrown as itself, so _testOf_convertTo can
            // match IllegalArgumentException with isInstance; checked causes cannot be rethrown
            // unchanged and are wrapped instead.
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            }
            throw new RuntimeException(e);
        }
        catch (final IllegalAccessException e) {
            // Raised if reflection still refuses access; wrapped so the helper needs no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies numElements elements from src into thisData's buffer through the non-public
     * fillBufferFrom; exceptions are unwrapped the same way as in Data_convertTo.
     */
    private void Data_fillBufferFrom(final Data thisData, final Data src, final int numElements) {
        try {
            method_Data_fillBufferFrom_Di.invoke(thisData, src, numElements);
        }
        catch (final InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            }
            throw new RuntimeException(e);
        }
        catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Calls the static fromString overload that takes byte mode and byte type codes; the null
     * receiver is passed because the method belongs to the class rather than an instance.
     */
    private Data Data_fromString(final String string, final byte newMode, final byte newType, final MidasReference ref) {
        try {
            return (Data)method_Data_fromString_SbbM.invoke(null, string, newMode, newType, ref);
        }
        catch (final InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            }
            throw new RuntimeException(e);
        }
        catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns how many buffer bytes thisData needs for numElements elements; the (Integer) cast
     * unboxes the Object that Method.invoke returns for an int result.
     */
    private int Data_numBytes(final Data thisData, final int numElements) {
        try {
            return (Integer)method_Data_numBytes_i.invoke(thisData, numElements);
        }
        catch (final InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException) {
                throw (RuntimeException)e.getCause();
            }
            throw new RuntimeException(e);
        }
        catch (final IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Scalars per atom the tests expect for a mode letter; it repeats the SPA table, adds 'K' and
     * 'N' as 1 and 'A' as 32, and throws IllegalArgumentException for any letter outside the
     * switch.
     */
    private static int spaFromMode(final char mode) {
        switch (mode) {
        case 'S':
        case '1':
        case 'K':
        case 'N':
            return 1;
        case 'C':
        case '2':
            return 2;
        case 'V':
        case '3':
            return 3;
        case 'Q':
        case '4':
            return 4;
        case '5':
            return 5;
        case '6':
            return 6;
        case '7':
            return 7;
        case '8':
            return 8;
        case 'M':
        case '9':
            return 9;
        case 'T':
            return 16;
        case 'X':
            return 10;
        case 'A':
            return 32;
        default:
            throw new IllegalArgumentException("DataTest: '" + mode + "' is not a valid MODE");
        }
    }

    /**
     * Bytes per scalar the tests expect for a type letter; a negative result is read by
     * _testOfResultOf_convertTo as a bit count that is rounded up to whole bytes, and an unknown
     * letter throws IllegalArgumentException.
     */
    private static int bpsFromType(final char type) {
        switch (type) {
        case 'D':
        case 'X':
        case 'A':
            return 8;
        case 'F':
        case 'L':
            return 4;
        case 'I':
            return 2;
        case 'B':
        case 'H':
        case 'M':
        case 'O':
        case 'W':
            return 1;
        case 'N':
            return -4;
        case 'P':
            return -1;
        case 'Z':
            return 256;
        case 'J':
            return -12;
        default:
            throw new IllegalArgumentException("DataTest: '" + type + "' is not a valid TYPE");
        }
    }

    /**
     * Packs s at one byte per character with Convert.packS, so the buffer length equals the string
     * length.
     */
    private static byte[] bufOf(final String s) {
        final byte[] buf = new byte[1 * s.length()]; // buf is 1 byte per char
        Convert.packS(buf, 0, s.length(), s);
        return buf;
    }

    /**
     * Encodes da at eight bytes per value with Convert.ja2bb, using 'D' as both source and target
     * type, so the result has the byte layout of a 'D' Data buffer and can be compared with one
     * byte for byte.
     */
    private static byte[] bufOf(final double[] da) {
        final byte[] buf = new byte[8 * da.length];
        Convert.ja2bb(da, 0, (byte)'D', buf, 0, (byte)'D', da.length);

        return buf;
    }

    /**
     * Fills sin and cos pairs for angles stepping 11.25 degrees per pair, so 32 entries cover 0
     * through 168.75 degrees; size must be even, because each pass writes two slots and an odd
     * size would index past the end.
     */
    private static double[] buildDoubleArray(final int size) {
        final double[] da = new double[size];
        double deg=0.0;
        int i=0;
        while (i<size) {
            da[i++] = Math.sin(Math.toRadians(deg));
            da[i++] = Math.cos(Math.toRadians(deg));
            deg += 11.25;
        }
        for (int idx=0; idx<size; idx++) {
            // Math.getExponent below -17 means a magnitude under 2^-17; cos of 90 degrees, for
            // example, evaluates to about 6.1e-17 (exponent -54) instead of zero and is set to
            // 0.0, while an exact 0.0 is simply written again.
            if (-17 > Math.getExponent(da[idx])) {
                da[idx]=0.0; // to avoid really small 'odd' numbers
            }
        }
        return da;
    }

    public void testDump() {

    }

    /**
     * First confirms that three unsupported argument types, a Table, a Boolean and the test object
     * itself, each make the constructor throw MidasException; then single values, format strings
     * and arrays are built and read back through getNumber.
     */
    public void testConstructor() {
        int eCount = 0;

        final Table t1 = new Table();
        final Boolean b1 = Boolean.FALSE;

        try {
            new Data(t1);
        }
        catch (final MidasException mm) {
            eCount++;
        }
        try {
            new Data(b1);
        }
        catch (final MidasException mm) {
            eCount++;
        }
        try {
            new Data(this);
        }
        catch (final MidasException mm) {
            eCount++;
        }

        assertEquals("Data constructor - invalid inputs", eCount, 3);

        Data data;

        // Each expected literal carries the constructor's own primitive type, e.g. 2.0f or
        // (byte)6, so in a boxed comparison a result of a different Number class would not count
        // as equal.
        data = new Data(1.0);
        assertEquals("new Data(double)", 1.0, data.getNumber(0));
        data = new Data(2.0f);
        assertEquals("new Data(float)", 2.0f, data.getNumber(0));
        data = new Data(3L);
        assertEquals("new Data(long)", 3L, data.getNumber(0));
        data = new Data(4);
        assertEquals("new Data(int)", 4, data.getNumber(0));
        data = new Data((short) 5);
        assertEquals("new Data(short)", (short)5, data.getNumber(0));
        data = new Data((byte) 6);
        assertEquals("new Data(byte)", (byte)6, data.getNumber(0));

        // Each form pairs mode 'S' or 'C' with one type letter; ZERO and the default are boxed in
        // the matching Number class, e.g. (short) for 'I' and long literals for 'X', and 'N' is
        // given byte values like 'B'.
        _testConstructor("SN", 1024, (byte) 0, (byte) 7);
        _testConstructor("CN", 1024, (byte) 0, (byte) 7);
        _testConstructor("SB", 1024, (byte) 0, (byte) 42);
        _testConstructor("CB", 1024, (byte) 0, (byte) 42);
        _testConstructor("SI", 1024, (short) 0, (short) 42);
        _testConstructor("CI", 1024, (short) 0, (short) 42);
        _testConstructor("SL", 1024, 0, 42);
        _testConstructor("CL", 1024, 0, 42);
        _testConstructor("SX", 1024, 0L, 42L);
        _testConstructor("CX", 1024, 0L, 42L);
        _testConstructor("SF", 1024, 0.0f, 3.14f);
        _testConstructor("CF", 1024, 0.0f, 3.14f);
        _testConstructor("SD", 1024, 0.0, 3.14);
        _testConstructor("CD", 1024, 0.0, 3.14);

        // Array constructors: getNumber(i) must return the i-th value in the order the array
        // supplied it.
        data = new Data(new byte[] {0, 1, 2, 3});
        assertEquals("new Data(byte ... value)", (byte) 0, data.getNumber(0));
        assertEquals("new Data(byte ... value)", (byte) 1, data.getNumber(1));
        assertEquals("new Data(byte ... value)", (byte) 2, data.getNumber(2));
        assertEquals("new Data(byte ... value)", (byte) 3, data.getNumber(3));

        data = new Data(new short[] {0, 1, 2, 3});
        assertEquals("new Data(short ... value)", (short) 0, data.getNumber(0));
        assertEquals("new Data(short ... value)", (short) 1, data.getNumber(1));
        assertEquals("new Data(short ... value)", (short) 2, data.getNumber(2));
        assertEquals("new Data(short ... value)", (short) 3, data.getNumber(3));

        data = new Data(new int[] {0, 1, 2, 3});
        assertEquals("new Data(int ... value)", 0, data.getNumber(0));
        assertEquals("new Data(int ... value)", 1, data.getNumber(1));
        assertEquals("new Data(int ... value)", 2, data.getNumber(2));
        assertEquals("new Data(int ... value)", 3, data.getNumber(3));

        data = new Data(new long[] {0, 1, 2, 3});
        assertEquals("new Data(long ... value)", 0L, data.getNumber(0));
        assertEquals("new Data(long ... value)", 1L, data.getNumber(1));
        assertEquals("new Data(long ... value)", 2L, data.getNumber(2));
        assertEquals("new Data(long ... value)", 3L, data.getNumber(3));

        data = new Data(new float[] {0.0f, 1.0f, 2.0f, 3.0f});
        assertEquals("new Data(float ... value)", 0.0f, data.getNumber(0));
        assertEquals("new Data(float ... value)", 1.0f, data.getNumber(1));
        assertEquals("new Data(float ... value)", 2.0f, data.getNumber(2));
        assertEquals("new Data(float ... value)", 3.0f, data.getNumber(3));

        data = new Data(0.0, 1.0, 2.0, 3.0);
        assertEquals("new Data(double ... value)", 0.0, data.getNumber(0));
        assertEquals("new Data(double ... value)", 1.0, data.getNumber(1));
        assertEquals("new Data(double ... value)", 2.0, data.getNumber(2));
        assertEquals("new Data(double ... value)", 3.0, data.getNumber(3));

        // List-based construction is checked as part of this test rather than in a test of its
        // own.
        arrayListConstructor();
    }

    /**
     * Builds the same form three ways, with no default, with ZERO and with defVal, then checks
     * every scalar; the loop runs to size times spa, so "CB" with 1024 elements covers 2048
     * scalars, and the Data built without a default is expected to read back as ZERO throughout.
     */
    private void _testConstructor(final String form, final int size, final Number ZERO, final Number defVal) {
        final Data none = new Data(form, size);
        final Data zero = new Data(form, size, ZERO);
        final Data data = new Data(form, size, defVal);
        for (int i=0; i<size*data.spa; i++) {
            assertEquals("new Data("+form+","+size+") @ " + i, ZERO, none.getNumber(i));
            assertEquals("new Data("+form+","+size+","+ZERO+") @ " + i, ZERO, zero.getNumber(i));
            assertEquals("new Data("+form+","+size+","+defVal+") @ " + i, defVal, data.getNumber(i));
        }
    }

    /**
     * fromString is reached through both the public char-type overload and the reflective
     * byte-mode overload.
     */
    public void testFromString() {
        _testFromString_withByteArray();
    }

    /**
     * The "SCO" cases pass only a type, so the expected mode follows from the scalar count: 'C'
     * for 2, 'V' for 3, 'Q' for 4 and 'S' for 1 or more than 4; the "SBBM" cases pass the mode
     * explicitly, including digit modes such as '5'.
     */
    private void _testFromString_withByteArray() {
        _testFromString_withByteArray("SCO", 1, 'S', 'B');
        _testFromString_withByteArray("SCO", 2, 'C', 'B');
        _testFromString_withByteArray("SCO", 3, 'V', 'B');
        _testFromString_withByteArray("SCO", 4, 'Q', 'B');
        _testFromString_withByteArray("SCO", 5, 'S', 'B');
        _testFromString_withByteArray("SCO", 9, 'S', 'B');
        _testFromString_withByteArray("SCO", 10, 'S', 'B');
        _testFromString_withByteArray("SCO", 16, 'S', 'B');
        _testFromString_withByteArray("SCO", 32, 'S', 'B');

        _testFromString_withByteArray("SBBM", 1, 'S',  'B');
        _testFromString_withByteArray("SBBM", 2, 'S',  'B');
        _testFromString_withByteArray("SBBM", 2, 'C',  'B');
        _testFromString_withByteArray("SBBM", 3, 'S',  'B');
        _testFromString_withByteArray("SBBM", 3, 'V',  'B');
        _testFromString_withByteArray("SBBM", 4, 'S',  'B');
        _testFromString_withByteArray("SBBM", 4, 'C',  'B');
        _testFromString_withByteArray("SBBM", 4, 'Q',  'B');
        _testFromString_withByteArray("SBBM", 5, 'S',  'B');
        _testFromString_withByteArray("SBBM", 5, '5',  'B');
        _testFromString_withByteArray("SBBM", 6, 'S',  'B');
        _testFromString_withByteArray("SBBM", 6, 'C',  'B');
        _testFromString_withByteArray("SBBM", 6, 'V',  'B');
        _testFromString_withByteArray("SBBM", 6, '6',  'B');
        _testFromString_withByteArray("SBBM", 7, 'S', 'B');
        _testFromString_withByteArray("SBBM", 7, '7', 'B');
        _testFromString_withByteArray("SBBM", 8, 'S',  'B');
        _testFromString_withByteArray("SBBM", 8, 'C',  'B');
        _testFromString_withByteArray("SBBM", 8, 'Q',  'B');
        _testFromString_withByteArray("SBBM", 8, '8',  'B');
        _testFromString_withByteArray("SBBM", 9, 'S',  'B');
        _testFromString_withByteArray("SBBM", 9, 'V',  'B');
        _testFromString_withByteArray("SBBM", 9, 'M',  'B');
    }

    /**
     * Builds a parenthesised list of the first numScalars bytes of BB_STRING32, parses it with the
     * chosen overload and checks the buffer together with every format field.
     */
    private void  _testFromString_withByteArray(final String methodSig, final int numScalars, final char cMode, final char cType) {
        final byte mode = (byte)cMode;
        final byte type = (byte)cType;
        final int bps = bpsFromType(cType);
        final int spa = spaFromMode(cMode);
        // ape is fixed at 1, so bpe = bps * spa; e.g. type 'B' in mode 'Q' gives 1 * 4 = 4 bytes
        // per element.
        final int ape = 1;
        final int bpe = bps * spa * ape;
        // Element count as integer division, e.g. 8 scalars in mode 'Q' give 2 elements and 9 in
        // mode 'M' give 1.
        final int numElements = numScalars / (spa * ape); // may truncate

        final StringBuilder sb = new StringBuilder();
        sb.append('(');
        int i=0;
        // StringBuilder.append(byte) appends the value as a decimal number, so the text reads like
        // (b0,b1,b2); i is pre-incremented, so the loop stops after exactly numScalars bytes.
        for (final byte b : BB_STRING32) {
            if (++i > numScalars) {
                break;
            }
            sb.append(b).append(",");
        }
        // With zero scalars no comma was appended, so trimming would remove the opening
        // parenthesis instead.
        if (numScalars > 0) {
            sb.setLength(sb.length()-1); // remove last comma
        }
        final String al = sb.append(')').toString();

        // Label used as the prefix of every assertion message; it shows the char-type call even on
        // the SBBM path.
        final String cs = "Data.fromString(\""+al+"\", '"+cType+"', null)";

        Data data = null;

        // An unknown signature reaches fail, which throws, so data is not dereferenced while still
        // null.
        if ("SCO".equals(methodSig)) {
            data = Data.fromString(al, cType, null); // char type
        } else if ("SBBM".equals(methodSig)) {
            data = Data_fromString(al, mode, type, null); // byte mode/type
        } else {
            fail("invalid methodSig: \""+methodSig+"\"");
        }

        // The parsed buffer must hold exactly the listed bytes; Arrays.copyOf cuts BB_STRING32
        // down to numScalars.
        assertArrayEquals(cs + ".buf", Arrays.copyOf(BB_STRING32, numScalars), data.buf);
        assertEquals(cs + ".mode", mode, data.mode);
        assertEquals(cs + ".type", type, data.type);
        assertEquals(cs + ".bps", bps, data.bps);
        assertEquals(cs + ".spa", spa, data.spa);
        assertEquals(cs + ".ape", ape, data.ape);
        assertEquals(cs + ".bpe", bpe, data.bpe);
        assertEquals(cs + ".size", numElements, data.size);
    }

    public void testGetFormatMode() {
    }

    public void testGetFormatType() {
    }

    public void testGetFormatModeChar() {
    }

    public void testGetFormatTypeChar() {
    }

    public void testGetTypeLetter() {
    }

    /**
     * Walks all 6 by 16 type-mode pairs, building forms such as "CF" or "7B", and checks that the
     * format string, its mode and type bytes and the type letter all read back unchanged from a
     * one-element Data.
     */
    public void testGetFormat() {
        for (int i=0; i<TYPES.length; i++) {
            for (int j=0; j<MODES.length; j++) {

                final byte type = (byte)TYPES[i];
                final byte mode = (byte)MODES[j];

                final String form = ""+MODES[j]+TYPES[i];
                final Data data = new Data(form, 1);
                assertEquals("Data.getFormat() for " + form, form, data.getFormat());
                assertEquals("Data.getFormatMode() for " + mode, mode, data.getFormatMode());
                assertEquals("Data.getFormatType() for " + type, type, data.getFormatType());
                assertEquals("Data.getTypeLetter() for " + mode, TYPES[i], data.getTypeLetter());
            }
        }
    }

    public void testGetBPS() {
    }

    public void testGetSPA() {
    }

    /**
     * bpa is bytes per scalar times scalars per atom, e.g. form "MD" gives 8 * 9 = 72;
     * Data.getBPA(String) must compute it from the form alone, and getSPA() must agree for one and
     * for two elements.
     */
    public void testGetBPA() {  // includes getBPS/SPA(char)
        for (int i=0; i<TYPES.length; i++) {
            for (int j=0; j<MODES.length; j++) {
                final String form = ""+MODES[j]+TYPES[i];
                final Data data1 = new Data(form, 1);
                final Data data2 = new Data(form, 2);
                final int bps = BPS[i];
                final int spa = SPA[j];
                final int bpa = bps * spa;

                assertEquals("Data.getBPA(String) for "+form, bpa, Data.getBPA(form));
                assertEquals("Data.getBPS(char) for "+form, BPS[i], Data.getBPS(TYPES[i]));
                assertEquals("Data.getBPS(byte) for "+form, BPS[i], Data.getBPS((byte)TYPES[i]));

                assertEquals("Data.getSPA(char) for "+form, SPA[i], Data.getSPA(MODES[i]));
                assertEquals("Data.getSPA(byte) for "+form, SPA[i], Data.getSPA((byte)MODES[i]));
                assertEquals("Data.getSPA() for "+form+" size=1", spa, data1.getSPA());
                assertEquals("Data.getSPA() for "+form+" size=2", spa, data2.getSPA());
            }
        }
    }

    // static
    public void testGetFormatTypeName() {
        // Each numeric type byte must map to the name at the same index in TYPE_NAMES.
        for (int i=0; i<TYPES.length; i++) {
            assertEquals("Data.getFormatTypeName(..) for " + TYPES[i], TYPE_NAMES[i],
                    Data.getFormatTypeName((byte)TYPES[i]));
        }

        // 'A' is also a valid format type
        assertEquals("Data.getFormatTypeName(..) for A", "Ascii", Data.getFormatTypeName((byte)'A'));
    }

    // static
    public void testGetFormatModeName() {
        // Each mode byte, letters and digits alike, must map to the name at the same index in
        // MODE_NAMES.
        for (int i=0; i<MODES.length; i++) {
            assertEquals("Data.getFormatModeName(..) for " + MODES[i], MODE_NAMES[i],
                    Data.getFormatModeName((byte)MODES[i]));
        }
    }

    /**
     * Checks the four representation letters against the names getRepName returns for them.
     */
    public void testGetRepName() {
        assertEquals("Data.getRepName('V')", "VAX", Data.getRepName((byte)'V'));
        assertEquals("Data.getRepName('I')", "IEEE", Data.getRepName((byte)'I'));
        assertEquals("Data.getRepName('E')", "EEEI", Data.getRepName((byte)'E'));
        assertEquals("Data.getRepName('C')", "CRAY", Data.getRepName((byte)'C'));
    }

    public void testSetType() {
    }

    public void testSetFormatMode() {
    }

    /**
     * Covers each type-mode pair through three setter paths, each on a new empty Data: byte
     * setters called type first, char setters called mode first, and setType with setMode.
     */
    public void testSetFormatType() {
        for (final char ctype : TYPES) {
            for (final char cmode : MODES) {
                final byte type = (byte)ctype;
                final byte mode = (byte)cmode;

                Data data;

                data = new Data();
                data.setFormatType(type);
                data.setFormatMode(mode);
                assertEquals("Data.set/getFormatMode() for " + cmode, mode, data.getFormatMode());
                assertEquals("Data.set/getFormatType() for " + ctype, type, data.getFormatType());

                // now via "char" methods
                final Data data2 = new Data();
                data2.setFormatMode(cmode);
                data2.setFormatType(ctype);
                assertEquals("Data.set/getFormatModeChar()", cmode, data.getFormatModeChar());
                assertEquals("Data.set/getFormatTypeChar()", ctype, data.getFormatTypeChar());

                // now via "setType()" method
                final Data data3 = new Data();
                data3.setType(type);
                data3.setMode(mode);
                assertEquals("Data.setType/getFormatMode() for " + cmode, mode, data3.getFormatMode());
                assertEquals("Data.setMode/getFormatType() for " + ctype, type, data3.getFormatType());
            }
        }
    }

    public void getElementAt() {

    }

    public void testSetAPE() {

    }

  /**
   * Works on a "CF" Data of 6 complex atoms, i.e. 12 floats, that starts zeroed and is read back
   * with castF(true) after each step.
   */
  public void testSetScalarAt() {
	  String format = "CF";
	  int size = 6;
	float[] array = {42f, 789f, 234f, 69f};
	Data dat1 = new Data(format, size);
	Data fiveData = new Data(5.0f);
	Data dataArray = new Data(array); 
	 // The expected arrays show setScalarAt's first argument acting as a byte offset: 4 over 4
	 // bytes per float lands at scalar 1 and 12 lands at scalar 3, and only the first value of the
	 // float array is written.
	 dat1.setScalarAt(4, array);
	 
	 dat1.setScalarAt(12, fiveData);
	 
	 float[] check = dat1.castF(true);
	 
	 float[] expected = {0, array[0], 0, 5, 0, 0, 0, 0, 0, 0, 0, 0};
	
	 assertEquals("Checking setScalarAt - size/ape/spa", dat1.size*dat1.spa, check.length);
	 assertArrayEquals("Checking setScalarAt - expected output from castF", expected, check);
	 // uncast hands the cast array back to dat1 before the next setter works on it.
	 dat1.uncast(check, false);
	 
	 // setAtomAt with index 1 fills atom 1, i.e. scalars 2 and 3, with the first two values of
	 // dataArray, as expected2 shows.
	 dat1.setAtomAt(1, dataArray);
	 check = dat1.castF(true);
	 float[] expected2 = {0, array[0], array[0], array[1], 0, 0, 0, 0, 0, 0, 0, 0};
	
	 assertEquals("Checking setAtomAt - size/ape/spa", dat1.size*dat1.spa, check.length);
	 assertArrayEquals("Checking setAtomAt - expected output from castF", expected2, check);	 
	 dat1.uncast(check, false);
	 
	 // With 2 atoms per element the 6 atoms form ceil(6 / 2.0) = 3 elements; size now counts
	 // elements rather than atoms.
	 dat1.setAPE(2);
	 int expectedSize = (int) Math.ceil(size/2.0);
	 assertEquals(expectedSize, dat1.size);
	 // Element 1 spans atoms 2 and 3, so all four floats of dataArray land at scalars 4 through 7.
	 dat1.setElementAt(1, dataArray);
	
	 check = dat1.castF(true);
	 float[] expected3 = {0, array[0], array[0], array[1], array[0], array[1], array[2], array[3], 0, 0, 0, 0};
	 // The length check uses size * ape * spa = 3 * 2 * 2 = 12 floats now that atoms are grouped.
	 assertEquals("Checking setElementAt - size/ape/spa", dat1.size * dat1.ape * dat1.spa, check.length);
	 assertArrayEquals("Checking setElementAt - expected output from castF", expected3, check);
	 dat1.uncast(check, false);
	
	 // bpe is 4 bytes * 2 scalars * 2 atoms = 16, so the first argument is the byte offset of
	 // element 1; the returned one-element Data must hold the four floats written above.
	 Data el1 = dat1.getElementAt(dat1.bpe * 1, format, 1);
	 check = el1.castF(true);
	 float[] expected4 = {array[0], array[1], array[2], array[3]};
	 assertArrayEquals("Checking getElementAt - expected output from castF", expected4, check);
	 dat1.uncast(check, false);
  }

  public void testSetElementAt() {
	 
  }

  public void testSetAtomAt() {
	
  }

  /**
   * A string constructor yields ASCII data, and toD must parse it into the number 3.14.
   */
  public void testToD() {
      assertEquals( "Data.toD() of '3.14' (type=A)",
                    3.14, new Data("3.14").toD() );
  }

    /**
     * Builds three inputs, 32 ASCII characters, 32 bytes and 32 doubles grouped as 16 complex
     * pairs, runs every mode with valid and invalid types on each, then works through a
     * hand-written case table on the byte input.
     */
    public void testConvertTo() {
        // convertTo(newSize, newSPA, newMode, newType)

        final Data dataInSA = new Data(JA_STRING32); // A=>SA
        assertEquals("dataInSA.getFormat()", "SA", dataInSA.getFormat());
        // 32 characters in 4 elements means 8 characters per "SA" element, the 8 that bpsFromType
        // gives for 'A'.
        assertEquals("dataInSA.getSize()", 4, dataInSA.getSize());

        // Wraps the 32 string bytes as type 'B' with one scalar per element, hence 32 elements.
        final Data dataInSB = new Data(BB_STRING32, 0, BB_STRING32.length, 'B', 1); // B=>SB
        assertEquals("dataInSB.getFormat()", "SB", dataInSB.getFormat());
        assertEquals("dataInSB.getSize()", 32, dataInSB.getSize());

        // Mode 'C' with size and spa of -1 and type '_' regroups the 32 doubles into 16 complex
        // elements and keeps the type 'D'.
        final Data dataInCD = Data_convertTo(new Data(JA_DOUBLEARRAY32), -1, -1, 'C', '_'); // D=>CD
        assertEquals("dataInCD.getFormat()", "CD", dataInCD.getFormat());
        assertEquals("dataInCD.getSize()", 16, dataInCD.getSize());

        // ASCII input accepts only 'A' as a target type; numeric inputs accept the nine letters of
        // the first string and must reject the others with IllegalArgumentException.
        bulkTestOf_convertTo(dataInSA, "A", "0123456789BCDEFGHIJKLMNOPQRSTUVWXYZ");
        bulkTestOf_convertTo(dataInSB, "BDFIJLNPX", "0123456789ACEGHKMOQRSTUVWYZ");
        bulkTestOf_convertTo(dataInCD, "BDFIJLNPX", "0123456789ACEGHKMOQRSTUVWYZ");

        // conversion testing against dataInSB (32 scalars)

        _testOf_convertTo(dataInSB, -1, -1, ' ', '_', 32, 1, "SB", null);
        // In this table -1 for size or spa and a blank mode ask convertTo to derive that value,
        // and '_' keeps the type; spa 1 alone gives "SB", while an explicit size such as 31 or 33
        // replaces the derived 32.
        _testOf_convertTo(dataInSB, -1, -1, ' ', 'B', 32, 1, "SB", null);
        _testOf_convertTo(dataInSB, -1, 1, ' ', '_', 32, 1, "SB", null);
        _testOf_convertTo(dataInSB, -1, 1, 'S', '_', 32, 1, "SB", null);
        _testOf_convertTo(dataInSB, -1, 1, '1', '_', 32, 1, "1B", null);
        _testOf_convertTo(dataInSB, -1, -1, '1', '_', 32, 1, "1B", null);
        _testOf_convertTo(dataInSB, -1, -1, 'S', '_', 32, 1, "SB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'S', 'B', 32, 1, "SB", null);
        _testOf_convertTo(dataInSB, 31, -1, 'S', 'B', 31, 1, "SB", null);
        _testOf_convertTo(dataInSB, 33, -1, 'S', 'B', 33, 1, "SB", null);

        // Spa 2 regroups 32 scalars into 16 elements; a blank mode becomes the letter 'C', while
        // '2' is kept when asked for.
        _testOf_convertTo(dataInSB, -1, 2, ' ', '_', 16, 2, "CB", null);
        _testOf_convertTo(dataInSB, -1, 2, 'C', '_', 16, 2, "CB", null);
        _testOf_convertTo(dataInSB, -1, 2, '2', '_', 16, 2, "2B", null);
        _testOf_convertTo(dataInSB, -1, -1, '2', '_', 16, 2, "2B", null);
        _testOf_convertTo(dataInSB, -1, -1, 'C', '_', 16, 2, "CB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'C', 'B', 16, 2, "CB", null);
        _testOf_convertTo(dataInSB, 15, -1, 'C', 'B', 15, 2, "CB", null);
        _testOf_convertTo(dataInSB, 17, -1, 'C', 'B', 17, 2, "CB", null);

        _testOf_convertTo(dataInSB, -1, 3, ' ', '_', 11, 3, "VB", null); // size 32 => ceil(32/3)
        _testOf_convertTo(dataInSB, -1, 3, 'V', '_', 11, 3, "VB", null);
        _testOf_convertTo(dataInSB, -1, 3, '3', '_', 11, 3, "3B", null);
        _testOf_convertTo(dataInSB, -1, -1, '3', '_', 11, 3, "3B", null);
        _testOf_convertTo(dataInSB, -1, -1, 'V', '_', 11, 3, "VB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'V', 'B', 11, 3, "VB", null);
        _testOf_convertTo(dataInSB, 10, -1, 'V', 'B', 10, 3, "VB", null);
        _testOf_convertTo(dataInSB, 12, -1, 'V', 'B', 12, 3, "VB", null);

        _testOf_convertTo(dataInSB, -1, 4, ' ', '_', 8, 4, "QB", null);
        _testOf_convertTo(dataInSB, -1, 4, 'Q', '_', 8, 4, "QB", null);
        _testOf_convertTo(dataInSB, -1, 4, '4', '_', 8, 4, "4B", null);
        _testOf_convertTo(dataInSB, -1, -1, '4', '_', 8, 4, "4B", null);
        _testOf_convertTo(dataInSB, -1, -1, 'Q', '_', 8, 4, "QB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'Q', 'B', 8, 4, "QB", null);
        _testOf_convertTo(dataInSB, 7, -1, 'Q', 'B', 7, 4, "QB", null);
        _testOf_convertTo(dataInSB, 9, -1, 'Q', 'B', 9, 4, "QB", null);

        // Spa 5 has no letter mode, so a blank mode becomes '5'; ceil(32 / 5) = 7 elements, the
        // last one partly filled.
        _testOf_convertTo(dataInSB, -1, 5, ' ', '_', 7, 5, "5B", null);
        _testOf_convertTo(dataInSB, -1, 5, '5', '_', 7, 5, "5B", null);
        _testOf_convertTo(dataInSB, -1, -1, '5', '_', 7, 5, "5B", null);
        _testOf_convertTo(dataInSB, -1, -1, '5', 'B', 7, 5, "5B", null);
        _testOf_convertTo(dataInSB, 6, -1, '5', 'B', 6, 5, "5B", null);
        _testOf_convertTo(dataInSB, 8, -1, '5', 'B', 8, 5, "5B", null);

        _testOf_convertTo(dataInSB, -1, 6, ' ', '_', 6, 6, "6B", null);
        _testOf_convertTo(dataInSB, -1, 6, '6', '_', 6, 6, "6B", null);
        _testOf_convertTo(dataInSB, -1, -1, '6', '_', 6, 6, "6B", null);
        _testOf_convertTo(dataInSB, -1, -1, '6', 'B', 6, 6, "6B", null);
        _testOf_convertTo(dataInSB, 5, -1, '6', 'B', 5, 6, "6B", null);
        _testOf_convertTo(dataInSB, 7, -1, '6', 'B', 7, 6, "6B", null);

        _testOf_convertTo(dataInSB, -1, 7, ' ', '_', 5, 7, "7B", null);
        _testOf_convertTo(dataInSB, -1, 7, '7', '_', 5, 7, "7B", null);
        _testOf_convertTo(dataInSB, -1, -1, '7', '_', 5, 7, "7B", null);
        _testOf_convertTo(dataInSB, -1, -1, '7', 'B', 5, 7, "7B", null);
        _testOf_convertTo(dataInSB, 4, -1, '7', 'B', 4, 7, "7B", null);
        _testOf_convertTo(dataInSB, 6, -1, '7', 'B', 6, 7, "7B", null);

        _testOf_convertTo(dataInSB, -1, 8, ' ', '_', 4, 8, "8B", null);
        _testOf_convertTo(dataInSB, -1, 8, '8', '_', 4, 8, "8B", null);
        _testOf_convertTo(dataInSB, -1, -1, '8', '_', 4, 8, "8B", null);
        _testOf_convertTo(dataInSB, -1, -1, '8', 'B', 4, 8, "8B", null);
        _testOf_convertTo(dataInSB, 3, -1, '8', 'B', 3, 8, "8B", null);
        _testOf_convertTo(dataInSB, 5, -1, '8', 'B', 5, 8, "8B", null);

        // Spa 9 with a blank mode picks the letter 'M'; ceil(32 / 9) = 4 elements.
        _testOf_convertTo(dataInSB, -1, 9, ' ', '_', 4, 9, "MB", null);
        _testOf_convertTo(dataInSB, -1, 9, 'M', '_', 4, 9, "MB", null);
        _testOf_convertTo(dataInSB, -1, 9, '9', '_', 4, 9, "9B", null);
        _testOf_convertTo(dataInSB, -1, -1, '9', '_', 4, 9, "9B", null);
        _testOf_convertTo(dataInSB, -1, -1, 'M', '_', 4, 9, "MB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'M', 'B', 4, 9, "MB", null);
        _testOf_convertTo(dataInSB, 3, -1, 'M', 'B', 3, 9, "MB", null);
        _testOf_convertTo(dataInSB, 5, -1, 'M', 'B', 5, 9, "MB", null);

        // Spa 10 maps to 'X', and ceil(32 / 10) = 4 elements.
        _testOf_convertTo(dataInSB, -1, 10, ' ', '_', 4, 10, "XB", null);
        _testOf_convertTo(dataInSB, -1, 10, 'X', '_', 4, 10, "XB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'X', '_', 4, 10, "XB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'X', 'B', 4, 10, "XB", null);
        _testOf_convertTo(dataInSB, 3, -1, 'X', 'B', 3, 10, "XB", null);
        _testOf_convertTo(dataInSB, 5, -1, 'X', 'B', 5, 10, "XB", null);

        // Spa 16 maps to 'T', giving 32 / 16 = 2 elements.
        _testOf_convertTo(dataInSB, -1, 16, ' ', '_', 2, 16, "TB", null);
        _testOf_convertTo(dataInSB, -1, 16, 'T', '_', 2, 16, "TB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'T', '_', 2, 16, "TB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'T', 'B', 2, 16, "TB", null);
        _testOf_convertTo(dataInSB, 1, -1, 'T', 'B', 1, 16, "TB", null);
        _testOf_convertTo(dataInSB, 3, -1, 'T', 'B', 3, 16, "TB", null);

        // Spa 32 maps to 'A', one element; an explicit size of 0 is accepted and yields an empty
        // result.
        _testOf_convertTo(dataInSB, -1, 32, ' ', '_', 1, 32, "AB", null);
        _testOf_convertTo(dataInSB, -1, 32, 'A', '_', 1, 32, "AB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'A', '_', 1, 32, "AB", null);
        _testOf_convertTo(dataInSB, -1, -1, 'A', 'B', 1, 32, "AB", null);
        _testOf_convertTo(dataInSB, 0, -1, 'A', 'B', 0, 32, "AB", null);
        _testOf_convertTo(dataInSB, 2, -1, 'A', 'B', 2, 32, "AB", null);

        // force validation exceptions
        _testOf_convertTo(dataInSB, -2, -1, 'S', 'B', 0, 0, null, IllegalArgumentException.class);
        // Only -1 acts as the derive marker: -2 for size or for spa must be rejected.
        _testOf_convertTo(dataInSB, -1, -2, 'S', 'B', 0, 0, null, IllegalArgumentException.class);

        // From here on each mode is tried with a spa one below and one above its own count, e.g. 2
        // and 4 against 'V', and every such mismatch must raise IllegalArgumentException.
        _testOf_convertTo(dataInSB, -1, 0, '1', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 0, 'S', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 2, '1', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 2, 'S', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 1, '2', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 1, 'C', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 3, '2', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 3, 'C', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 2, '3', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 2, 'V', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 4, '3', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 4, 'V', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 3, '4', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 3, 'Q', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 5, '4', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 5, 'Q', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 4, '5', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 6, '5', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 5, '6', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 7, '6', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 6, '7', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 8, '7', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 7, '8', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 9, '8', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 8, '9', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 10, '9', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 8, 'M', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 10, 'M', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 9, 'X', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 11, 'X', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 15, 'T', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 17, 'T', '_', 0, 0, null, IllegalArgumentException.class);

        _testOf_convertTo(dataInSB, -1, 31, 'A', '_', 0, 0, null, IllegalArgumentException.class);
        _testOf_convertTo(dataInSB, -1, 33, 'A', '_', 0, 0, null, IllegalArgumentException.class);
    }

    /**
     * Runs convertTo on dataIn for each of 17 mode letters and every listed type; the expected
     * size is the input scalar count divided by the mode's spa, rounded up.
     */
    private void bulkTestOf_convertTo(final Data dataIn, final String validTypes, final String invalidTypes) {

        // Scalars per element times elements gives the input scalar count, e.g. 32 for the byte
        // input and 2 * 16 = 32 for the complex doubles.
        final int speIn = dataIn.getSPA() * dataIn.getAPE();
        final int numElementsIn = dataIn.getSize();
        final int numScalarsIn = speIn * numElementsIn;

        // all valid modes, valid and invalid types
        for (final char mode : "123456789ACMQSTVX".toCharArray()) {
            final int expectedSPA = spaFromMode(mode);
            // Integer division plus one when a remainder is left is a ceiling: 32 scalars in mode
            // 'V' give 10 remainder 2, hence 11.
            int expectedSize = numScalarsIn / expectedSPA;
            if ((numScalarsIn % expectedSPA) > 0) {
                expectedSize++;
            }
            // Valid targets must convert to the form mode+type with these counts; for invalid ones
            // the counts are passed but not read, since the expected exception ends the check.
            for (final char type : validTypes.toCharArray()) {
                _testOf_convertTo(dataIn, -1, -1, mode, type, expectedSize, expectedSPA, ""+mode+type, null);
            }
            for (final char type : invalidTypes.toCharArray()) {
                _testOf_convertTo(dataIn, -1, -1, mode, type, expectedSize, expectedSPA, ""+mode+type, IllegalArgumentException.class);
            }
        }

        // all bogus modes, with the input's own type
        for (final char mode : "0BDEFGHIKLNOPRUWY".toCharArray()) {
            // Each bogus mode is paired with the input's own type, so the type letter is one the
            // input already has; the zero and null expectations are not read on the exception
            // path.
            _testOf_convertTo(dataIn, -1, -1, mode, (char)dataIn.getFormatType(), 0, 0, null, IllegalArgumentException.class);
        }
    }

    /**
     * Calls convertTo and sorts the outcome: a matching expected exception ends the check, and a
     * wrong or missing one fails. On success it checks the result's fields and bytes, then uses
     * the result as the source for fillBufferFrom over a grid of target and copy sizes, first at
     * offset 0 and then at offset 3.
     */
    private void _testOf_convertTo(
            final Data dataIn,
            final int newSize, final int newSPA, final char newMode, final char newType,
            final int expectedSize, final int expectedSPA, final String expectedFormat,
            final Class<? extends Exception> expectedException) {

        // test for convertTo(newSize, newSPA, newMode, newType)

        final String msg = "Data.convertTo("+newSize+","+newSPA+",'"+newMode+"','"+newType+"')";

        Data dataOut = null;
        try {

            dataOut = Data_convertTo(dataIn, newSize, newSPA, newMode, newType);

        } catch (final Exception e) {
            // An exception nobody expected is rethrown with the call text, so the failure shows
            // which argument combination broke.
            if (expectedException == null) {
                throw new RuntimeException(msg+" failed", e);
            }
            if (expectedException.isInstance(e)) {
                return;
            }
            fail(msg+" expected exception:<"+expectedException.getName()+"> but caught:<"+e+">");
        }
        // Reached only when convertTo returned normally, so an expected exception that never came
        // is reported here.
        if (expectedException != null) {
            fail(msg+" expected exception:<"+expectedException.getName()+"> but no exception was thrown");
        }

        // Byte counts for the populated input and for the converted output's elements come from
        // Data's own numBytes and bound the range of bytes compared.
        final char originalType = (char)dataIn.getFormatType();
        final int srcBufPopulatedLength = Data_numBytes(dataIn, dataIn.getSize());
        final int dstBufWrittenLength = Data_numBytes(dataOut, dataOut.getSize());

        _testOfResultOf_convertTo(
            dataOut, msg,
            originalType,
            srcBufPopulatedLength, dstBufWrittenLength,
            expectedSize, expectedSPA, expectedFormat);

        // Sizes one below, at and one above the result's size are used for both initSize and
        // copySize, e.g. with size 16: (15,15), (15,16), (16,15), then 16 and 17 in all four
        // pairings; the one-below cases are skipped for an empty result, so no size of -1 is
        // requested.
        if (dataOut.getSize() > 0) {
            _testOf_fillBufferFrom(dataOut,0,dataOut.getSize()-1,dataOut.getSize()-1,originalType);
            _testOf_fillBufferFrom(dataOut,0,dataOut.getSize()-1,dataOut.getSize(),originalType);
            _testOf_fillBufferFrom(dataOut,0,dataOut.getSize(),dataOut.getSize()-1,originalType);
        }
        _testOf_fillBufferFrom(dataOut,0,dataOut.getSize(),dataOut.getSize(),originalType);
        _testOf_fillBufferFrom(dataOut,0,dataOut.getSize(),dataOut.getSize()+1,originalType);
        _testOf_fillBufferFrom(dataOut,0,dataOut.getSize()+1,dataOut.getSize(),originalType);
        _testOf_fillBufferFrom(dataOut,0,dataOut.getSize()+1,dataOut.getSize()+1,originalType);

        // The same grid with the target buffer starting at byte 3, so the copy has to honour boff.
        if (dataOut.getSize() > 0) {
            // non-zero starting offset
            _testOf_fillBufferFrom(dataOut,3,dataOut.getSize()-1,dataOut.getSize()-1,originalType);
            _testOf_fillBufferFrom(dataOut,3,dataOut.getSize()-1,dataOut.getSize(),originalType);
            _testOf_fillBufferFrom(dataOut,3,dataOut.getSize(),dataOut.getSize()-1,originalType);
        }
        _testOf_fillBufferFrom(dataOut,3,dataOut.getSize(),dataOut.getSize(),originalType);
        _testOf_fillBufferFrom(dataOut,3,dataOut.getSize(),dataOut.getSize()+1,originalType);
        _testOf_fillBufferFrom(dataOut,3,dataOut.getSize()+1,dataOut.getSize(),originalType);
        _testOf_fillBufferFrom(dataOut,3,dataOut.getSize()+1,dataOut.getSize()+1,originalType);
    }

    /**
     * Creates a Data of dataIn's format with initSize elements, copies copySize elements from
     * dataIn into it, then applies the same result checks used for convertTo.
     */
    private void _testOf_fillBufferFrom(final Data dataIn, final int boff, final int initSize, final int copySize, final char originalType) {
        // The source holds only its own element count, so the compared source bytes stop at
        // min(copySize, size).
        final int srcBufPopulatedLength = Data_numBytes(dataIn, Math.min(copySize, dataIn.getSize()));
        // The check expects the larger of the two sizes, e.g. initSize 15 with copySize 16 gives
        // 16.
        final int expectedSize = Math.max(initSize, copySize);
        final int expectedSPA = dataIn.getSPA();
        final String expectedFormat = dataIn.getFormat();

        final String msg = "new Data(\""+expectedFormat+"\", " + initSize + ").fillBufferFrom(dataIn, "+copySize+")";

        final Data dataOut = new Data(expectedFormat, initSize);
        // After boff is moved the size is set again; the later length check expects the buffer to
        // be boff bytes longer than the elements need.
        if (boff > 0) {
            dataOut.boff = boff;
            dataOut.setSize(initSize);
        }

        // initialize the outbound buffer to reportable values
        Arrays.fill(dataOut.getBuf(), (byte)'!');

        // Copies copySize elements; size is then assigned the expected value directly before the
        // shared checks run.
        Data_fillBufferFrom(dataOut, dataIn, copySize);
        dataOut.size = expectedSize;

        // Bytes covered by copySize elements of this format; any of them past what the source held
        // are expected to be zero.
        final int dstBufWrittenLength = Data_numBytes(dataIn, copySize);
        _testOfResultOf_convertTo(dataOut, msg,
            originalType,
            srcBufPopulatedLength, dstBufWrittenLength,
            expectedSize, expectedSPA, expectedFormat);
    }

    /**
     * Shared result check: size, spa and format first, then the buffer length from the format's
     * bytes per element, and finally the bytes themselves when the type is unchanged and is 'A',
     * 'B' or 'D'.
     */
    private void _testOfResultOf_convertTo(final Data dataOut, final String msg,
            final char originalType, final int srcBufPopulatedLength, final int dstBufWrittenLength,
            final int expectedSize, final int expectedSPA, final String expectedFormat) {

        assertEquals(msg+".getSize()", expectedSize, dataOut.getSize());
        assertEquals(msg+".getSPA()", expectedSPA, dataOut.getSPA());
        assertEquals(msg+".getFormat()", expectedFormat, dataOut.getFormat());

        // The type letter is the second character of the format string, e.g. 'B' in "VB".
        final int expectedBPS = bpsFromType(expectedFormat.charAt(1));
        final int expectedAPE = 1;
        final int expectedBPE = expectedBPS * expectedSPA * expectedAPE;
        // negative BPE means bits per element, rounded up to whole bytes
        final int expectedBufLength = dataOut.boff + (expectedBPE > 0 ? (expectedBPE * expectedSize) : ((-expectedBPE * expectedSize + 7)/8));
        // Worked cases: "CB" with 16 elements and boff 0 needs 2 * 16 = 32 bytes; an 'N' type with
        // spa 1 and 3 elements has bpe -4, giving (12 + 7) / 8 = 2 bytes.
        assertEquals(msg+".getBuf().length", expectedBufLength, dataOut.getBuf().length);

        // Byte content is compared only when the type did not change, since a different type has a
        // different byte layout.
        if (originalType == dataOut.getFormatType()) {

            // populate the byte[] of the specified buffer type, or null
            final byte[] originalBuf =
                (originalType == 'A' ? BB_STRING32 :
                    (originalType == 'B' ? BB_STRING32 :
                        (originalType == 'D' ? BB_DOUBLEARRAY32 : null)));
            // 'A' and 'B' both come from the same 32 string bytes and 'D' from the double image;
            // any other type has no reference image, so its content is not checked.
            if (originalBuf == null) {
                return;
            }

            // Cuts the reference to the bytes the source held, then pads or trims it to the bytes
            // written; copyOfRange pads with zeros, so with a 16-element "CB" source and copySize
            // 17 the last 2 of 34 bytes are expected to be zero.
            final byte[] expectedBuf = Arrays.copyOfRange(Arrays.copyOfRange(originalBuf, 0, srcBufPopulatedLength), 0, dstBufWrittenLength);
            // Reads the same number of bytes starting at boff, so a target offset of 3 is compared
            // aligned with the reference.
            final byte[] testableBuf = Arrays.copyOfRange(dataOut.getBuf(), dataOut.boff, dataOut.boff + dstBufWrittenLength);
            assertArrayEquals(msg+".getBuf()", expectedBuf, testableBuf);
        }
    }

    /**
     * Writes all 256 byte values through setB by scalar index, packB by byte offset and setNumber
     * into scalar and complex Data of equal scalar count, then checks the raw bytes and reads each
     * value back.
     */
    public void testPackB() {
        final String scalar = "SB";
        final String complex = "CB";
        final int bps = 1;

        final byte[] values = new byte[256]; // every byte value
        // A byte is its own one-byte encoding, so the values array also serves as the expected
        // octets.
        final byte[] octets = values;

        for (int i=0; i<values.length; i++) {
            values[i] = (byte)(-128 + i); // explicit cast makes it clear that truncation is ok
        }

        final Data setScalar = new Data(scalar, values.length);
        // Complex Data with half as many elements holds the same 256 scalars, and the loops
        // address it by scalar index too.
        final Data setComplex = new Data(complex, values.length / 2);
        final Data packScalar = new Data(scalar, values.length);
        final Data packComplex = new Data(complex, values.length / 2);
        final Data numScalar = new Data(scalar, values.length);
        final Data numComplex = new Data(complex, values.length / 2);

        // i counts scalars and j the byte offset, j = i * bps; with one byte per scalar the two
        // coincide, while for the wider types they differ.
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            setScalar.setB(i, values[i]);
            setComplex.setB(i, values[i]);
            packScalar.packB(j, values[i]);
            packComplex.packB(j, values[i]);
            numScalar.setNumber(i, values[i]);
            numComplex.setNumber(i, values[i]);
        }

        // Each scalar's bytes are compared one at a time, offset by boff so that a buffer not
        // starting at 0 is still read at the right place.
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            for (int k=j; k<j+bps; k++) {
                assertEquals("Data.setB("+i+","+v+") @ " + k + " [scalar]", octets[k], setScalar.buf[setScalar.boff + k]);
                assertEquals("Data.setB("+i+","+v+") @ " + k + " [complex]", octets[k], setComplex.buf[setComplex.boff + k]);
                assertEquals("Data.packB("+j+","+v+") @ " + k + " [scalar]", octets[k], packScalar.buf[packScalar.boff + k]);
                assertEquals("Data.packB("+j+","+v+") @ " + k + " [complex]", octets[k], packComplex.buf[packComplex.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [scalar]", octets[k], numScalar.buf[numScalar.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [complex]", octets[k], numComplex.buf[numComplex.boff + k]);
            }
        }

        // Reads back with the accessor matching each write path: getB by index, unpackB by byte
        // offset, getNumber by index.
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            assertEquals("Data.getB("+i+") [scalar]", values[i], setScalar.getB(i));
            assertEquals("Data.getB("+i+") [complex]", values[i], setComplex.getB(i));
            assertEquals("Data.unpackB("+i+") [scalar]", values[i], packScalar.unpackB(j));
            assertEquals("Data.unpackB("+i+") [complex]", values[i], packComplex.unpackB(j));
            assertEquals("Data.getNumber("+i+") [scalar]", v, numScalar.getNumber(i));
            assertEquals("Data.getNumber("+i+") [complex]", v, numComplex.getNumber(i));
        }
    }

    /**
     * Same scheme as testPackB for two-byte shorts: Convert.packI builds the reference octets, and
     * every Data write path must produce exactly those bytes.
     */
    public void testPackI() {
        final String scalar = "SI";
        final String complex = "CI";
        final int bps = 2;

        final short[] values = new short[4 * 1024]; // 4096 elements
        final byte[] octets = new byte[values.length * bps];

        for (int i=0, j=Short.MIN_VALUE; i<1024; i++, j++) {
            values[i] = (short)j;
        }
        for (int i=1024, j=-1024; i<(3*1024); i++, j++) {
            values[i] = (short)j;
        }
        for (int i=0, j=Short.MAX_VALUE; i<(4*1024); i++, j--) {
            values[i] = (short)j;
        }
        // Reference encoding at two bytes per value, e.g. the value at index 3 lands at octets 6
        // and 7.
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            Convert.packI(octets, j, values[i]);
        }

        final Data setScalar = new Data(scalar, values.length);
        // 2048 complex elements hold the same 4096 scalars as the scalar Data.
        final Data setComplex = new Data(complex, values.length / 2);
        final Data packScalar = new Data(scalar, values.length);
        final Data packComplex = new Data(complex, values.length / 2);
        final Data numScalar = new Data(scalar, values.length);
        final Data numComplex = new Data(complex, values.length / 2);

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            setScalar.setI(i, values[i]);
            setComplex.setI(i, values[i]);
            packScalar.packI(j, values[i]);
            packComplex.packI(j, values[i]);
            numScalar.setNumber(i, values[i]);
            numComplex.setNumber(i, values[i]);
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            for (int k=j; k<j+bps; k++) {
                assertEquals("Data.setI("+i+","+v+") @ " + k + " [scalar]", octets[k], setScalar.buf[setScalar.boff + k]);
                assertEquals("Data.setI("+i+","+v+") @ " + k + " [complex]", octets[k], setComplex.buf[setComplex.boff + k]);
                assertEquals("Data.packI("+j+","+v+") @ " + k + " [scalar]", octets[k], packScalar.buf[packScalar.boff + k]);
                assertEquals("Data.packI("+j+","+v+") @ " + k + " [complex]", octets[k], packComplex.buf[packComplex.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [scalar]", octets[k], numScalar.buf[numScalar.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [complex]", octets[k], numComplex.buf[numComplex.boff + k]);
            }
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            assertEquals("Data.getI("+i+") [scalar]", values[i], setScalar.getI(i));
            assertEquals("Data.getI("+i+") [complex]", values[i], setComplex.getI(i));
            assertEquals("Data.unpackI("+i+") [scalar]", values[i], packScalar.unpackI(j));
            assertEquals("Data.unpackI("+i+") [complex]", values[i], packComplex.unpackI(j));
            assertEquals("Data.getNumber("+i+") [scalar]", v, numScalar.getNumber(i));
            assertEquals("Data.getNumber("+i+") [complex]", v, numComplex.getNumber(i));
        }
    }

    /**
     * Four-byte int version of the same check, with Convert.packL as the reference; scalar i
     * occupies bytes 4i to 4i+3, e.g. i = 3 covers 12 through 15.
     */
    public void testPackL() {
        final String scalar = "SL";
        final String complex = "CL";
        final int bps = 4;

        final int[] values = new int[4 * 1024]; // 4096 elements
        final byte[] octets = new byte[values.length * bps];

        for (int i=0, j=Integer.MIN_VALUE; i<1024; i++, j++) {
            values[i] = j;
        }
        for (int i=1024, j=-1024; i<(3*1024); i++, j++) {
            values[i] = j;
        }
        for (int i=0, j=Integer.MAX_VALUE; i<(4*1024); i++, j--) {
            values[i] = j;
        }
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            Convert.packL(octets, j, values[i]);
        }

        final Data setScalar = new Data(scalar, values.length);
        final Data setComplex = new Data(complex, values.length / 2);
        final Data packScalar = new Data(scalar, values.length);
        final Data packComplex = new Data(complex, values.length / 2);
        final Data numScalar = new Data(scalar, values.length);
        final Data numComplex = new Data(complex, values.length / 2);

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            setScalar.setL(i, values[i]);
            setComplex.setL(i, values[i]);
            packScalar.packL(j, values[i]);
            packComplex.packL(j, values[i]);
            numScalar.setNumber(i, values[i]);
            numComplex.setNumber(i, values[i]);
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            for (int k=j; k<j+bps; k++) {
                assertEquals("Data.setL("+i+","+v+") @ " + k + " [scalar]", octets[k], setScalar.buf[setScalar.boff + k]);
                assertEquals("Data.setL("+i+","+v+") @ " + k + " [complex]", octets[k], setComplex.buf[setComplex.boff + k]);
                assertEquals("Data.packL("+j+","+v+") @ " + k + " [scalar]", octets[k], packScalar.buf[packScalar.boff + k]);
                assertEquals("Data.packL("+j+","+v+") @ " + k + " [complex]", octets[k], packComplex.buf[packComplex.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [scalar]", octets[k], numScalar.buf[numScalar.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [complex]", octets[k], numComplex.buf[numComplex.boff + k]);
            }
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            assertEquals("Data.getL("+i+") [scalar]", values[i], setScalar.getL(i));
            assertEquals("Data.getL("+i+") [complex]", values[i], setComplex.getL(i));
            assertEquals("Data.unpackL("+i+") [scalar]", values[i], packScalar.unpackL(j));
            assertEquals("Data.unpackL("+i+") [complex]", values[i], packComplex.unpackL(j));
            assertEquals("Data.getNumber("+i+") [scalar]", v, numScalar.getNumber(i));
            assertEquals("Data.getNumber("+i+") [complex]", v, numComplex.getNumber(i));
        }
    }

    /**
     * Eight-byte long version with Convert.packX as the reference; scalar i starts at byte 8i.
     */
    public void testPackX() {
        final String scalar = "SX";
        final String complex = "CX";
        final int bps = 8;

        final long[] values = new long[4 * 1024]; // 4096 elements
        final byte[] octets = new byte[values.length * bps];

        for (int i=0, j=0; i<1024; i++, j++) {
            values[i] = Long.MIN_VALUE + j;
        }
        for (int i=1024, j=-1024; i<(3*1024); i++, j++) {
            values[i] = j;
        }
        for (int i=0, j=0; i<(4*1024); i++, j++) {
            values[i] = Integer.MAX_VALUE - j;
        }
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            Convert.packX(octets, j, values[i]);
        }

        final Data setScalar = new Data(scalar, values.length);
        final Data setComplex = new Data(complex, values.length / 2);
        final Data packScalar = new Data(scalar, values.length);
        final Data packComplex = new Data(complex, values.length / 2);
        final Data numScalar = new Data(scalar, values.length);
        final Data numComplex = new Data(complex, values.length / 2);

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            setScalar.setX(i, values[i]);
            setComplex.setX(i, values[i]);
            packScalar.packX(j, values[i]);
            packComplex.packX(j, values[i]);
            numScalar.setNumber(i, values[i]);
            numComplex.setNumber(i, values[i]);
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            for (int k=j; k<j+bps; k++) {
                assertEquals("Data.setX("+i+","+v+") @ " + k + " [scalar]", octets[k], setScalar.buf[setScalar.boff + k]);
                assertEquals("Data.setX("+i+","+v+") @ " + k + " [complex]", octets[k], setComplex.buf[setComplex.boff + k]);
                assertEquals("Data.packX("+j+","+v+") @ " + k + " [scalar]", octets[k], packScalar.buf[packScalar.boff + k]);
                assertEquals("Data.packX("+j+","+v+") @ " + k + " [complex]", octets[k], packComplex.buf[packComplex.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [scalar]", octets[k], numScalar.buf[numScalar.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [complex]", octets[k], numComplex.buf[numComplex.boff + k]);
            }
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            assertEquals("Data.getX("+i+") [scalar]", values[i], setScalar.getX(i));
            assertEquals("Data.getX("+i+") [complex]", values[i], setComplex.getX(i));
            assertEquals("Data.unpackX("+i+") [scalar]", values[i], packScalar.unpackX(j));
            assertEquals("Data.unpackX("+i+") [complex]", values[i], packComplex.unpackX(j));
            assertEquals("Data.getNumber("+i+") [scalar]", v, numScalar.getNumber(i));
            assertEquals("Data.getNumber("+i+") [complex]", v, numComplex.getNumber(i));
        }
    }

    /**
     * Float version with Convert.packF as the reference; because the comparison is on bytes, each
     * float must be stored exactly, with no tolerance.
     */
    public void testPackF() {
        final String scalar = "SF";
        final String complex = "CF";
        final int bps = 4;

        final float[] values = new float[4 * 1024]; // 4096 elements
        final byte[] octets = new byte[values.length * bps];

        for (int i=0, j=0; i<1024; i++, j++) {
            values[i] = -Float.MAX_VALUE + j;
        }
        for (int i=1024, j=-1024; i<(3*1024); i++, j++) {
            values[i] = j;
        }
        for (int i=0, j=0; i<(4*1024); i++, j++) {
            values[i] = Float.MAX_VALUE - j;
        }
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            Convert.packF(octets, j, values[i]);
        }

        final Data setScalar = new Data(scalar, values.length);
        final Data setComplex = new Data(complex, values.length / 2);
        final Data packScalar = new Data(scalar, values.length);
        final Data packComplex = new Data(complex, values.length / 2);
        final Data numScalar = new Data(scalar, values.length);
        final Data numComplex = new Data(complex, values.length / 2);

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            setScalar.setF(i, values[i]);
            setComplex.setF(i, values[i]);
            packScalar.packF(j, values[i]);
            packComplex.packF(j, values[i]);
            numScalar.setNumber(i, values[i]);
            numComplex.setNumber(i, values[i]);
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            for (int k=j; k<j+bps; k++) {
                assertEquals("Data.setF("+i+","+v+") @ " + k + " [scalar]", octets[k], setScalar.buf[setScalar.boff + k]);
                assertEquals("Data.setF("+i+","+v+") @ " + k + " [complex]", octets[k], setComplex.buf[setComplex.boff + k]);
                assertEquals("Data.packF("+j+","+v+") @ " + k + " [scalar]", octets[k], packScalar.buf[packScalar.boff + k]);
                assertEquals("Data.packF("+j+","+v+") @ " + k + " [complex]", octets[k], packComplex.buf[packComplex.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [scalar]", octets[k], numScalar.buf[numScalar.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [complex]", octets[k], numComplex.buf[numComplex.boff + k]);
            }
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            assertEquals("Data.getF("+i+") [scalar]", values[i], setScalar.getF(i));
            assertEquals("Data.getF("+i+") [complex]", values[i], setComplex.getF(i));
            assertEquals("Data.unpackF("+i+") [scalar]", values[i], packScalar.unpackF(j));
            assertEquals("Data.unpackF("+i+") [complex]", values[i], packComplex.unpackF(j));
            assertEquals("Data.getNumber("+i+") [scalar]", v, numScalar.getNumber(i));
            assertEquals("Data.getNumber("+i+") [complex]", v, numComplex.getNumber(i));
        }
    }

    /**
     * Double version with Convert.packD as the reference, eight bytes per scalar; as with floats
     * the bytes must match exactly.
     */
    public void testPackD() {
        final String scalar = "SD";
        final String complex = "CD";
        final int bps = 8;

        final double[] values = new double[4 * 1024]; // 4096 elements
        final byte[] octets = new byte[values.length * bps];

        for (int i=0, j=0; i<1024; i++, j++) {
            values[i] = -Double.MAX_VALUE + j;
        }
        for (int i=1024, j=-1024; i<(3*1024); i++, j++) {
            values[i] = j;
        }
        for (int i=0, j=0; i<(4*1024); i++, j++) {
            values[i] = Double.MAX_VALUE - j;
        }
        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            Convert.packD(octets, j, values[i]);
        }

        final Data setScalar = new Data(scalar, values.length);
        final Data setComplex = new Data(complex, values.length / 2);
        final Data packScalar = new Data(scalar, values.length);
        final Data packComplex = new Data(complex, values.length / 2);
        final Data numScalar = new Data(scalar, values.length);
        final Data numComplex = new Data(complex, values.length / 2);

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            setScalar.setD(i, values[i]);
            setComplex.setD(i, values[i]);
            packScalar.packD(j, values[i]);
            packComplex.packD(j, values[i]);
            numScalar.setNumber(i, values[i]);
            numComplex.setNumber(i, values[i]);
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            for (int k=j; k<j+bps; k++) {
                assertEquals("Data.setD("+i+","+v+") @ " + k + " [scalar]", octets[k], setScalar.buf[setScalar.boff + k]);
                assertEquals("Data.setD("+i+","+v+") @ " + k + " [complex]", octets[k], setComplex.buf[setComplex.boff + k]);
                assertEquals("Data.packD("+j+","+v+") @ " + k + " [scalar]", octets[k], packScalar.buf[packScalar.boff + k]);
                assertEquals("Data.packD("+j+","+v+") @ " + k + " [complex]", octets[k], packComplex.buf[packComplex.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [scalar]", octets[k], numScalar.buf[numScalar.boff + k]);
                assertEquals("Data.setNumber("+i+","+v+") @ " + k + " [complex]", octets[k], numComplex.buf[numComplex.boff + k]);
            }
        }

        for (int i=0, j=0; i<values.length; i++, j+=bps) {
            final Number v = values[i];
            assertEquals("Data.getD("+i+") [scalar]", values[i], setScalar.getD(i));
            assertEquals("Data.getD("+i+") [complex]", values[i], setComplex.getD(i));
            assertEquals("Data.unpackD("+i+") [scalar]", values[i], packScalar.unpackD(j));
            assertEquals("Data.unpackD("+i+") [complex]", values[i], packComplex.unpackD(j));
            assertEquals("Data.getNumber("+i+") [scalar]", v, numScalar.getNumber(i));
            assertEquals("Data.getNumber("+i+") [complex]", v, numComplex.getNumber(i));
        }
    }

    public void testUnpackB() {
    }

    public void testUnpackI() {

    }

    public void testUnpackL() {

    }

    public void testUnpackX() {

    }

    public void testUnpackF() {

    }

    public void testUnpackD() {

    }

    public void testGetB() {
    }

    public void testGetI() {
    }

    public void testGetL() {
    }

    public void testGetX() {
    }

    public void testGetF() {
    }

    public void testGetD() {
    }

    public void testSetB() {
    }

    public void testSetI() {
    }

    public void testSetL() {
    }

    public void testSetX() {
    }

    public void testSetF() {
    }

    public void testSetD() {
    }

    public void testGetNumber() {
    }

    public void testSetNumber() {
    }

    /**
     * Each triple gives two type letters and the promoted result, with the argument order varied,
     * e.g. 'X' with 'F' gives 'D' and 'P' with 'B' gives 'B'; 'A' with itself is the only
     * non-numeric pair listed.
     */
    public void testPromoteType() {
        // triples of (type1, type2, expected promoted type)
        final char[]  testData = {
            'D', 'D', 'D',  'X', 'D', 'D',  'D', 'L', 'D',  'I', 'D', 'D',  'D', 'B', 'D',  'P', 'D', 'D',

            'X', 'F', 'D',   'F', 'L', 'F',   'I', 'F', 'F',  'F', 'B', 'F',  'P', 'F', 'F',

            'X', 'L', 'X',   'I', 'X', 'X',   'X', 'B', 'X',

            'L', 'I', 'L',   'B', 'L', 'L',   'L', 'P', 'L',

            'I', 'B', 'I',   'P', 'I', 'I',

            'P', 'B', 'B',

            'A', 'A', 'A', // ascii unpromotable

        };

        // i steps by 3, so testData[i] and testData[i+1] are the inputs and testData[i+2] the
        // expected result.
        for (int i=0; i<testData.length; i+=3) {
            assertEquals("promoteType("+testData[i]+","+testData[i+1]+")",
                         testData[i+2], Data.promoteType(testData[i], testData[i+1]));
        }

        // Mixing 'A' with a numeric type must throw MidasException; the catch accepts only that
        // type, so a call that returns normally reaches fail.
        try {
            Data.promoteType('A', 'D');
            fail("expected promoteType('A', 'D') to throw exception as there is currently no type promotion from non-numerical to ASCII midas data types");
        }
        catch (@SuppressWarnings("unused") final MidasException e) {
            // expected
        }
    }

    /**
     * For each row, repeated hashCode calls must agree, the differing fourth value included, and
     * the three equal values must share one hash code.
     */
    public void testHashCode() {
        for (int ii=0; ii<TESTDATA_EQUALS_HASHCODE.length; ii++) {
            final Data[] darray = TESTDATA_EQUALS_HASHCODE[ii];
            final Data data1 = darray[0];
            final Data data2 = darray[1];
            final Data data3 = darray[2];
            final Data data4 = darray[3];

         /* It is consistent: multiple calls return the same value. */
            assertEquals("hashCode is consistent "+ii, data1.hashCode(), data1.hashCode());
            assertEquals("hashCode is consistent "+ii, data4.hashCode(), data4.hashCode());

        /* The test objects are equal; */
            assertTrue("hashCode test data is equal to each other", data1.equals(data2) && data2.equals(data3) && data1.equals(data3));

        /* so they must have the same hash code. */
            assertEquals("hashCode is consistent with equals "+ii, data1.hashCode(), data2.hashCode());
            assertEquals("hashCode is consistent with equals "+ii, data2.hashCode(), data3.hashCode());
            assertEquals("hashCode is consistent with equals "+ii, data1.hashCode(), data3.hashCode());
        }
    }

    /**
     * Checks the equals contract row by row: reflexive, symmetric, transitive and consistent for
     * the three equal values, and false against the fourth value in both directions.
     */
    public void testEquals() {
        for (int ii=0; ii<TESTDATA_EQUALS_HASHCODE.length; ii++) {
            final Data[] darray = TESTDATA_EQUALS_HASHCODE[ii];
            final Data data1 = darray[0];
            final Data data2 = darray[1];
            final Data data3 = darray[2];
            final Data data4 = darray[3];

            /* It is reflexive */
            assertTrue("equals is reflexive "+ii, data1.equals(data1));

            /* The test objects are equal; */
            assertTrue("equals same data "+ii, data1.equals(data2));

            /* The equals method is symmetric */
            assertTrue("equals is symmetric "+ii, data2.equals(data1));

            /* The equals method is transitive */
            assertTrue("equals is transitive "+ii, data2.equals(data3) && data1.equals(data3));

            /* The equals method is consistent */
            assertTrue("equals is consistent "+ii, data1.equals(data2) && data1.equals(data2));

            /* It is false for null */
            assertFalse("equals is false for null "+ii, data1.equals(null) && data2.equals(null) && data3.equals(null) && data4.equals(null));

            /* Two Data objects are not equal if their contents are different. */
            assertFalse("equals is false for different Data "+ii, data1.equals(data4));

            /* The equals method is symmetric */
            assertFalse("equals is false (symmetric) for different Data "+ii, data4.equals(data1));

            /* The equals method is transitive */
            assertFalse("equals is false (transitive) for different Data "+ii, data4.equals(data2) || data3.equals(data4));

            /* The equals method is consistent */
            assertFalse("equals is false (consistent) for different Data "+ii, data1.equals(data4) || data4.equals(data3));

        }
    }

    /**
     * Copies one Data per primitive type; the copy must be equal yet own a different buffer array,
     * which assertNotSame checks by reference.
     */
    public void testCopy() {
        final Data[] dataBuffers = new Data[] {
                new Data(INITIAL_B), new Data(INITIAL_I), new Data(INITIAL_L), new Data(INITIAL_X), new Data(INITIAL_F), new Data(INITIAL_D)
        };

        for (final Data data : dataBuffers) {
            final char type = (char)data.getFormatType();

            final Data copy = data.copy();
            assertEquals("copy() for type " + type + " (equal)", data, copy);
            assertNotSame("copy() for type " + type + " (different buffers)", data.buf, copy.buf);
        }
    }

    /**
     * Each input type is copied once per target type, so each cast works on its own Data; since
     * the values fit every type, every cast must equal the matching INITIAL array.
     */
    public void testCastD() {
        final Data[] dataBuffers = new Data[] {
                new Data(INITIAL_B), new Data(INITIAL_I), new Data(INITIAL_L), new Data(INITIAL_X), new Data(INITIAL_F), new Data(INITIAL_D)
        };

        for (final Data data : dataBuffers) {
            final char type = (char)data.getFormatType();

            final Data dataD = data.copy();
            final double[] arrayD = dataD.castD(true);

            final Data dataF = data.copy();
            final float[] arrayF = dataF.castF(true);

            final Data dataX = data.copy();
            final long[] arrayX = dataX.castX(true);

            final Data dataL = data.copy();
            final int[] arrayL = dataL.castL(true);

            final Data dataI = data.copy();
            final short[] arrayI = dataI.castI(true);

            final Data dataB = data.copy();
            final byte[] arrayB = dataB.castB(true);

            assertArrayEquals("castD(true) for type " + type, INITIAL_D, arrayD);
            assertArrayEquals("castF(true) for type " + type, INITIAL_F, arrayF);
            assertArrayEquals("castX(true) for type " + type, INITIAL_X, arrayX);
            assertArrayEquals("castL(true) for type " + type, INITIAL_L, arrayL);
            assertArrayEquals("castI(true) for type " + type, INITIAL_I, arrayI);
            assertArrayEquals("castB(true) for type " + type, INITIAL_B, arrayB);

            // Changes the first five entries of each cast array; uncast(true) writes them back,
            // after which every Data must hold FINAL_B, read one atom at a time through toB.
            for (int i=0; i<UPDATE_B.length; i++) {
                arrayD[i] = UPDATE_B[i];
                arrayF[i] = UPDATE_B[i];
                arrayX[i] = UPDATE_B[i];
                arrayL[i] = UPDATE_B[i];
                arrayI[i] = UPDATE_B[i];
                arrayB[i] = UPDATE_B[i];
            }

            dataD.uncast(arrayD, true);
            dataF.uncast(arrayF, true);
            dataX.uncast(arrayX, true);
            dataL.uncast(arrayL, true);
            dataI.uncast(arrayI, true);
            dataB.uncast(arrayB, true);

             for (int i=0; i<FINAL_B.length; i++) {
                assertEquals("uncast(true) following castD(..) for type " + type + " value at " + i, FINAL_B[i], dataD.getAtomAt(i).toB());
                assertEquals("uncast(true) following castF(..) for type " + type + " value at " + i, FINAL_B[i], dataF.getAtomAt(i).toB());
                assertEquals("uncast(true) following castX(..) for type " + type + " value at " + i, FINAL_B[i], dataX.getAtomAt(i).toB());
                assertEquals("uncast(true) following castL(..) for type " + type + " value at " + i, FINAL_B[i], dataL.getAtomAt(i).toB());
                assertEquals("uncast(true) following castI(..) for type " + type + " value at " + i, FINAL_B[i], dataI.getAtomAt(i).toB());
                assertEquals("uncast(true) following castB(..) for type " + type + " value at " + i, FINAL_B[i], dataB.getAtomAt(i).toB());
            }
        }

        // try for error on 'NH'
        final Data nhdata = new Data("NH", 1);
        // Each flag is set only when MidasException is caught; the 'NH' format is expected to
        // refuse castF, and to refuse uncast of a null float array.
        boolean gotCastException = false;
        boolean gotUncastException = false;
        float[] farr = null;

        try {
            nhdata.castF(false);
        }
        catch (final MidasException ex) {
            gotCastException = true;
        }

        try {
            nhdata.uncast(farr, false);
        }
        catch (final MidasException ex) {
            gotUncastException = true;
        }

        assertTrue("castF(false) for NH format (should throw exception)", gotCastException);
        assertTrue("uncast(float[], false) for NH format (should throw exception)", gotUncastException);
    }

    public void testCastF() {
    }

    public void testCastX() {
    }

    public void testCastL() {
    }

    public void testCastI() {
    }

    public void testCastB() {
    }

    public void testUncast() {
    }

    /**
     * Each input type is resized to 5, 10 and 15 elements, each time on a fresh copy, because
     * _testSetSize first checks the untouched 10-element state.
     */
    public void testSetSize() {
        final Data[] dataBuffers = new Data[] {
                new Data(INITIAL_B), new Data(INITIAL_I), new Data(INITIAL_L), new Data(INITIAL_X), new Data(INITIAL_F), new Data(INITIAL_D)
        };

        for (final Data data : dataBuffers) {
            _testSetSize(data.copy(), INITIAL_B.length - 5);
            _testSetSize(data.copy(), INITIAL_B.length);
            _testSetSize(data.copy(), INITIAL_B.length + 5);
        }
    }

    /**
     * Checks size and values before and after setSize: values inside the new size must survive,
     * and when growing, e.g. from 10 to 15, indices 10 to 14 must read 0.
     */
    private void _testSetSize(final Data data, final int size) {
        final char type = (char)data.getFormatType();
        assertEquals("Before setSize(" + size + ") for type " + type + " (size)", INITIAL_B.length, data.getSize());
        for (int i=0; i<INITIAL_B.length; i++) {
            assertEquals("Before setSize(" + size + ") for type " + type + " (value at " + i + ")", INITIAL_B[i], data.getAtomAt(i).toB());
        }

        data.setSize(size);

        assertEquals("After setSize(" + size + ") for type " + type + " (size)", size, data.getSize());
        for (int i=0; i<INITIAL_B.length && i<size; i++) {
            assertEquals("After setSize(" + size + ") for type " + type + " (value at " + i + ")", INITIAL_B[i], data.getAtomAt(i).toB());
        }
        for (int i=INITIAL_B.length; i<size; i++) {
            assertEquals("After setSize(" + size + ") for type " + type + " (value at " + i + ")", 0, data.getAtomAt(i).toB());
        }
    }

    /**
     * Round-trips one "SF" Data of four elements three times: with no header, with a String header
     * and with a Time header.
     */
    public void testSerializable() {
        final Data simple = new Data("SF", 4, Double.valueOf(12.34));

        testSerializeDeserialize(simple, "Data with header set to null");

        /* Specifically not a Time header value. */
        simple.setHeader("simple");
        testSerializeDeserialize(simple, "Data with header set to non-Time value");

        simple.setHeader(Time.currentTime());
        testSerializeDeserialize(simple, "Data without header set to Time as expected");
    }

    /**
     * Writes data to a temp file with ObjectOutputStream, reads it back, and compares the string
     * form, the header and the header time; any exception becomes a test failure, and the file is
     * deleted in finally.
     */
    private void testSerializeDeserialize(final Data data, final String message) {
        File ramFile = null;
        try {
            ramFile = File.createTempFile("dataserializationtest", "temp");
            final FileOutputStream fos = new FileOutputStream(ramFile);
            final ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.flush();
            fos.close();
            final FileInputStream fis = new FileInputStream(ramFile);
            final ObjectInputStream ois = new ObjectInputStream(fis);
            final Data sfData = (Data)ois.readObject();
            fis.close();
            assertEquals(message, data.toString(), sfData.toString());
            // Expected header after the round trip: the Time itself when the header is a Time,
            // otherwise null, so the String header is expected to come back as null.
            final Object expectedHeader = data.getHeader() != null && data.getHeader() instanceof Time ? data.getHeader() : null;
            assertEquals(message, expectedHeader, sfData.getHeader());
            assertEquals(message, data.getHeaderTime(), sfData.getHeaderTime());
        }
        catch (final Exception e) {
            fail("Unexpected Exception during serialization:" + e);
        } finally {
            if (ramFile != null) {
                ramFile.delete();
            }
        }
    }

    /**
     * Lists of 1, 2 and 3 in each boxed type, created on first use by the getters below and then
     * reused within one test instance.
     */
    private List<Long> longVals = null;
    private List<Integer> intVals = null;
    private List<Byte> byteVals = null;
    private List<Short> shortVals = null;
    private List<Float> floatVals = null;
    private List<Double> doubleVals = null;

    /**
     * Each list builds a Data whose toList, given the same element class, must equal the original
     * list.
     */
    private void arrayListConstructor () {

        assertEquals( getByteVals(), new Data(getByteVals()).toList(Byte.class));
        assertEquals( getShortVals(), new Data(getShortVals()).toList(Short.class));
        assertEquals( getFloatVals(), new Data(getFloatVals()).toList(Float.class));
        assertEquals( getIntVals(), new Data(getIntVals()).toList(Integer.class));
        assertEquals( getLongVals(), new Data(getLongVals()).toList(Long.class));
        assertEquals( getDoubleVals(), new Data(getDoubleVals()).toList(Double.class));
    }

    /**
     * Converts a Data of each element type into every boxed list type, so a Data of shorts must
     * also give [1.0, 2.0, 3.0] as Doubles; the small values fit every type.
     */
    public void testToList() {
        compareLists( new Data(getShortVals()));
        compareLists( new Data(getFloatVals()));
        compareLists( new Data(getIntVals()));
        compareLists( new Data(getLongVals()));
        compareLists( new Data(getDoubleVals()));
        compareLists( new Data(getByteVals()));
    }
    /**
     * List equality compares elements with their own equals, which is false across boxed classes,
     * so each toList call must return elements of exactly the class it was given.
     */
    private void compareLists(final Data data) {
        assertEquals( data.toList (Short.class), getShortVals());
        assertEquals( data.toList (Double.class), getDoubleVals());
        assertEquals( data.toList (Integer.class), getIntVals());
        assertEquals( data.toList (Float.class), getFloatVals());
        assertEquals( data.toList (Long.class), getLongVals());
        assertEquals( data.toList (Byte.class), getByteVals());
    }

    /**
     * Built once per test instance and returned as the same list on later calls.
     */
    private List<Long> getLongVals() {
        if (longVals == null) {
            longVals = new ArrayList<Long>();
            longVals.add(Long.valueOf(1));
            longVals.add(Long.valueOf(2));
            longVals.add(Long.valueOf(3));
        }
        return longVals;
    }

    /**
     * Same lazy pattern for Integer values 1, 2 and 3.
     */
    private List<Integer> getIntVals() {
        if (intVals == null) {
            intVals = new ArrayList<Integer>();
            intVals.add(Integer.valueOf(1));
            intVals.add(Integer.valueOf(2));
            intVals.add(Integer.valueOf(3));
        }
        return intVals;
    }

    /**
     * Same lazy pattern for Byte values, each literal cast to byte before boxing.
     */
    private List<Byte> getByteVals() {
        if (byteVals == null) {
            byteVals = new ArrayList<Byte>();
            byteVals.add(Byte.valueOf((byte) 1));
            byteVals.add(Byte.valueOf((byte) 2));
            byteVals.add(Byte.valueOf((byte) 3));
        }
        return byteVals;
    }

    /**
     * Same lazy pattern for Short values, each literal cast to short before boxing.
     */
    private List<Short> getShortVals() {
        if (shortVals == null) {
            shortVals = new ArrayList<Short>();
            shortVals.add(Short.valueOf((short) 1));
            shortVals.add(Short.valueOf((short) 2));
            shortVals.add(Short.valueOf((short) 3));
        }
        return shortVals;
    }

    /**
     * Same lazy pattern for Float values 1.0, 2.0 and 3.0.
     */
    private List<Float> getFloatVals() {
        if (floatVals == null) {
            floatVals = new ArrayList<Float>();
            floatVals.add(Float.valueOf((float) 1.0));
            floatVals.add(Float.valueOf((float) 2.0));
            floatVals.add(Float.valueOf((float) 3.0));
        }
        return floatVals;
    }

    /**
     * Same lazy pattern for Double values 1.0, 2.0 and 3.0.
     */
    private List<Double> getDoubleVals() {
        if (doubleVals == null) {
            doubleVals = new ArrayList<Double>();
            doubleVals.add(Double.valueOf(1.0));
            doubleVals.add(Double.valueOf(2.0));
            doubleVals.add(Double.valueOf(3.0));
        }
        return doubleVals;
    }

    public void testFromList() {

    }

    public void testGetSize() {
    }
}
