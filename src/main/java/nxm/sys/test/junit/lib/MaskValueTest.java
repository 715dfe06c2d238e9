/*
 * Exercises the generic MaskValue bit-mask type with five enums of 16, 32, 40, 64 and 80
 * constants, which the factory methods turn into three concrete classes: MaskValue itself,
 * MaskValue$MaskValueLong and MaskValue$MaskValueBitSet. Each test builds the same masks for all
 * five enums and checks that every class gives the same answers, most often starting from
 * BIT2|BIT4. The tests cover the factories (forType, with, constant, fromString), copy versus
 * clone mutability, equals and hashCode, and the pipe-delimited toString form with its parser in
 * setValue. They also cover bit-level set, unset and toggle, and the int hex view that only the
 * two smaller enums support. No test method shares state with another, because each one builds its
 * own masks as locals.
 */
package nxm.sys.test.junit.lib;

import nxm.sys.lib.MaskValue;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/**
 * The assert methods come from NMTestCase, since none are imported here. Test methods take no
 * annotations and follow the testName pattern. The class has no fields, so each test depends only
 * on the masks it builds for itself.
 */
public class MaskValueTest extends NMTestCase
{
    /**
     * Passes a null Midas to the two-argument constructor, so the test can be created from a
     * method name alone. What the base class does with that null is decided there.
     */
    public MaskValueTest(String methodName)
    {
        this(methodName, null);
    }

    /**
     * Hands the method name and Midas straight to NMTestCase and sets nothing locally, so no test
     * method can see state left by another.
     */
    public MaskValueTest(String methodName, Midas midas)
    {
        super(methodName, midas);
    }


    /**
     * Sixteen constants, BIT1 at ordinal 0 through BIT16 at ordinal 15. The tests expect masks
     * over this enum to be the MaskValue class itself and to support the int hex view, where BITn
     * maps to 1 << (n-1), so BIT16 maps to 0x8000.
     */
    public static enum Enum16 { BIT1, BIT2, BIT3, BIT4, BIT5, BIT6, BIT7, BIT8,
                                BIT9, BIT10, BIT11, BIT12, BIT13, BIT14, BIT15, BIT16 }

    /**
     * Thirty-two constants, the largest size the tests still expect to use the base MaskValue
     * class and the int hex view. BIT32 maps to 1 << 31, which is the int sign bit.
     */
    public static enum Enum32 { BIT1, BIT2, BIT3, BIT4, BIT5, BIT6, BIT7, BIT8,
                                BIT9, BIT10, BIT11, BIT12, BIT13, BIT14, BIT15, BIT16,
                                BIT17, BIT18, BIT19, BIT20, BIT21, BIT22, BIT23, BIT24,
                                BIT25, BIT26, BIT27, BIT28, BIT29, BIT30, BIT31, BIT32 }

    /**
     * Forty constants, eight more than an int has bits. The tests expect MaskValue$MaskValueLong
     * here, and they expect every hex getter and setter to throw, even for low bits such as BIT1.
     */
    public static enum Enum40 { BIT1, BIT2, BIT3, BIT4, BIT5, BIT6, BIT7, BIT8,
                                BIT9, BIT10, BIT11, BIT12, BIT13, BIT14, BIT15, BIT16,
                                BIT17, BIT18, BIT19, BIT20, BIT21, BIT22, BIT23, BIT24,
                                BIT25, BIT26, BIT27, BIT28, BIT29, BIT30, BIT31, BIT32,
                                BIT33, BIT34, BIT35, BIT36, BIT37, BIT38, BIT39, BIT40 }

    /**
     * Sixty-four constants fill a long exactly. The tests still expect MaskValue$MaskValueLong, so
     * this enum sits at the upper edge of that class, with BIT64 in the long's top bit.
     */
    public static enum Enum64 { BIT1, BIT2, BIT3, BIT4, BIT5, BIT6, BIT7, BIT8,
                                BIT9, BIT10, BIT11, BIT12, BIT13, BIT14, BIT15, BIT16,
                                BIT17, BIT18, BIT19, BIT20, BIT21, BIT22, BIT23, BIT24,
                                BIT25, BIT26, BIT27, BIT28, BIT29, BIT30, BIT31, BIT32,
                                BIT33, BIT34, BIT35, BIT36, BIT37, BIT38, BIT39, BIT40,
                                BIT41, BIT42, BIT43, BIT44, BIT45, BIT46, BIT47, BIT48,
                                BIT49, BIT50, BIT51, BIT52, BIT53, BIT54, BIT55, BIT56,
                                BIT57, BIT58, BIT59, BIT60, BIT61, BIT62, BIT63, BIT64 }

    /**
     * Eighty constants exceed a long, so the tests expect MaskValue$MaskValueBitSet. Every test
     * repeats its checks on this enum, so the bit-set form must match the two packed forms for
     * BIT65 through BIT80 as well as the low bits.
     */
    public static enum Enum80 { BIT1, BIT2, BIT3, BIT4, BIT5, BIT6, BIT7, BIT8,
                                BIT9, BIT10, BIT11, BIT12, BIT13, BIT14, BIT15, BIT16,
                                BIT17, BIT18, BIT19, BIT20, BIT21, BIT22, BIT23, BIT24,
                                BIT25, BIT26, BIT27, BIT28, BIT29, BIT30, BIT31, BIT32,
                                BIT33, BIT34, BIT35, BIT36, BIT37, BIT38, BIT39, BIT40,
                                BIT41, BIT42, BIT43, BIT44, BIT45, BIT46, BIT47, BIT48,
                                BIT49, BIT50, BIT51, BIT52, BIT53, BIT54, BIT55, BIT56,
                                BIT57, BIT58, BIT59, BIT60, BIT61, BIT62, BIT63, BIT64,
                                BIT65, BIT66, BIT67, BIT68, BIT69, BIT70, BIT71, BIT72,
                                BIT73, BIT74, BIT75, BIT76, BIT77, BIT78, BIT79, BIT80 }

    public enum Flags { Permanent, Sticky, Fixed, NoEdit, NoMsg, InLine, VBox, VBoxMO }

    /**
     * Checks that clone() returns a mask that equals its source but cannot be changed, for all
     * five sizes. The sources come from the varargs constant(...) overload, which takes the enum
     * type from its arguments. Only setNone() is used to probe for immutability, and any Exception
     * type counts as a pass.
     */
    public void testClone()
    {
        // Start simple, make sure that each implementation supports clone() and they
        // are copies
        MaskValue<Enum16> mv16 = MaskValue.constant(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.constant(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.constant(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.constant(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.constant(Enum80.BIT2, Enum80.BIT4);

        // They should be equal to the original
        assertEquals("clone() is equal", mv16, mv16.clone());
        assertEquals("clone() is equal", mv32, mv32.clone());
        assertEquals("clone() is equal", mv40, mv40.clone());
        assertEquals("clone() is equal", mv64, mv64.clone());
        assertEquals("clone() is equal", mv80, mv80.clone());

        // And when cloned should be immutable
        Exception e16 = null;
        Exception e32 = null;
        Exception e40 = null;
        Exception e64 = null;
        Exception e80 = null;
        // Each call clones again and throws the clone away. Only whether setNone() threw is kept,
        // in the matching eNN variable, so all five sizes are probed before any assertion can stop
        // the test.
        try { mv16.clone().setNone(); } catch (Exception e) { e16 = e; }
        try { mv32.clone().setNone(); } catch (Exception e) { e32 = e; }
        try { mv40.clone().setNone(); } catch (Exception e) { e40 = e; }
        try { mv64.clone().setNone(); } catch (Exception e) { e64 = e; }
        try { mv80.clone().setNone(); } catch (Exception e) { e80 = e; }
        // A null here means setNone() ran without error on a clone, and the test counts that as a
        // failure.
        assertNotNull("Caught exception trying to modify clone()", e16);
        assertNotNull("Caught exception trying to modify clone()", e32);
        assertNotNull("Caught exception trying to modify clone()", e40);
        assertNotNull("Caught exception trying to modify clone()", e64);
        assertNotNull("Caught exception trying to modify clone()", e80);
    }

    /**
     * Mirror of testClone. copy() of the same constant masks must equal its source and yet accept
     * setNone() without throwing, so copy() gives a writable mask even when the source is a
     * constant.
     */
    public void testCopy()
    {
        // Start simple, make sure that each implementation supports copy() and they
        // are copies
        MaskValue<Enum16> mv16 = MaskValue.constant(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.constant(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.constant(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.constant(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.constant(Enum80.BIT2, Enum80.BIT4);

        // They should be equal to the original
        assertEquals("copy() is equal", mv16, mv16.copy());
        assertEquals("copy() is equal", mv32, mv32.copy());
        assertEquals("copy() is equal", mv40, mv40.copy());
        assertEquals("copy() is equal", mv64, mv64.copy());
        assertEquals("copy() is equal", mv80, mv80.copy());

        // And when copied should be mutable
        Exception e16 = null;
        Exception e32 = null;
        Exception e40 = null;
        Exception e64 = null;
        Exception e80 = null;
        // Any Exception thrown is caught and stored, so a rejected write shows up through the
        // assertNull checks below rather than as an error thrown from the test method.
        try { mv16.copy().setNone(); } catch (Exception e) { e16 = e; }
        try { mv32.copy().setNone(); } catch (Exception e) { e32 = e; }
        try { mv40.copy().setNone(); } catch (Exception e) { e40 = e; }
        try { mv64.copy().setNone(); } catch (Exception e) { e64 = e; }
        try { mv80.copy().setNone(); } catch (Exception e) { e80 = e; }
        // A non-null value means the copy refused the change, so it behaved like clone() instead
        // of giving a writable mask.
        assertNull("No exception trying to modify copy()", e16);
        assertNull("No exception trying to modify copy()", e32);
        assertNull("No exception trying to modify copy()", e40);
        assertNull("No exception trying to modify copy()", e64);
        assertNull("No exception trying to modify copy()", e80);
    }

    /**
     * Checks the factory that takes the enum Class explicitly, first with BIT2 and BIT4 and then
     * with no values. Both calls must give the same concrete class for a given enum, so the class
     * depends on the enum type and not on which values are passed.
     */
    public void testForType()
    {
        MaskValue<Enum16> mv16 = MaskValue.forType(Enum16.class, Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.forType(Enum32.class, Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.forType(Enum40.class, Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.forType(Enum64.class, Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.forType(Enum80.class, Enum80.BIT2, Enum80.BIT4);

        // Class names are compared as strings. Expected: 16 and 32 constants give MaskValue, 40
        // and 64 give MaskValue$MaskValueLong, and 80 gives MaskValue$MaskValueBitSet.
        assertEquals("Correct class for Enum16", "nxm.sys.lib.MaskValue", mv16.getClass().getName());
        assertEquals("Correct class for Enum32", "nxm.sys.lib.MaskValue", mv32.getClass().getName());
        assertEquals("Correct class for Enum40", "nxm.sys.lib.MaskValue$MaskValueLong", mv40.getClass().getName());
        assertEquals("Correct class for Enum64", "nxm.sys.lib.MaskValue$MaskValueLong", mv64.getClass().getName());
        assertEquals("Correct class for Enum80", "nxm.sys.lib.MaskValue$MaskValueBitSet", mv80.getClass().getName());

        // toString lists the names of the set constants between pipes, with a pipe at both ends,
        // so BIT2 and BIT4 give |BIT2|BIT4| in every form.
        assertEquals("Correct values for Enum16", "|BIT2|BIT4|", mv16.toString());
        assertEquals("Correct values for Enum32", "|BIT2|BIT4|", mv32.toString());
        assertEquals("Correct values for Enum40", "|BIT2|BIT4|", mv40.toString());
        assertEquals("Correct values for Enum64", "|BIT2|BIT4|", mv64.toString());
        assertEquals("Correct values for Enum80", "|BIT2|BIT4|", mv80.toString());

        // forType results are writable, so these calls must finish without throwing, unlike the
        // constant masks in testConstant. Nothing is asserted after them, because the variables
        // are replaced next.
        mv16.setNone();
        mv32.setNone();
        mv40.setNone();
        mv64.setNone();
        mv80.setNone();

        // With only the Class given, the masks start with no bits set.
        mv16 = MaskValue.forType(Enum16.class);
        mv32 = MaskValue.forType(Enum32.class);
        mv40 = MaskValue.forType(Enum40.class);
        mv64 = MaskValue.forType(Enum64.class);
        mv80 = MaskValue.forType(Enum80.class);

        assertEquals("Correct class for Enum16", "nxm.sys.lib.MaskValue", mv16.getClass().getName());
        assertEquals("Correct class for Enum32", "nxm.sys.lib.MaskValue", mv32.getClass().getName());
        assertEquals("Correct class for Enum40", "nxm.sys.lib.MaskValue$MaskValueLong", mv40.getClass().getName());
        assertEquals("Correct class for Enum64", "nxm.sys.lib.MaskValue$MaskValueLong", mv64.getClass().getName());
        assertEquals("Correct class for Enum80", "nxm.sys.lib.MaskValue$MaskValueBitSet", mv80.getClass().getName());

        // An empty mask prints as a single pipe, not as two, so the closing pipe is written only
        // after a name.
        assertEquals("Correct values for Enum16", "|", mv16.toString());
        assertEquals("Correct values for Enum32", "|", mv32.toString());
        assertEquals("Correct values for Enum40", "|", mv40.toString());
        assertEquals("Correct values for Enum64", "|", mv64.toString());
        assertEquals("Correct values for Enum80", "|", mv80.toString());
    }

    /**
     * with(...) takes the enum type from its varargs arguments. The checks below expect it to give
     * the same concrete classes and the same text as forType with explicit values.
     */
    public void testWith()
    {
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // The same class split as in testForType: 16 and 32 give the base class, 40 and 64 the
        // long form, 80 the bit-set form.
        assertEquals("Correct class for Enum16", "nxm.sys.lib.MaskValue", mv16.getClass().getName());
        assertEquals("Correct class for Enum32", "nxm.sys.lib.MaskValue", mv32.getClass().getName());
        assertEquals("Correct class for Enum40", "nxm.sys.lib.MaskValue$MaskValueLong", mv40.getClass().getName());
        assertEquals("Correct class for Enum64", "nxm.sys.lib.MaskValue$MaskValueLong", mv64.getClass().getName());
        assertEquals("Correct class for Enum80", "nxm.sys.lib.MaskValue$MaskValueBitSet", mv80.getClass().getName());

        assertEquals("Correct values for Enum16", "|BIT2|BIT4|", mv16.toString());
        assertEquals("Correct values for Enum32", "|BIT2|BIT4|", mv32.toString());
        assertEquals("Correct values for Enum40", "|BIT2|BIT4|", mv40.toString());
        assertEquals("Correct values for Enum64", "|BIT2|BIT4|", mv64.toString());
        assertEquals("Correct values for Enum80", "|BIT2|BIT4|", mv80.toString());

        // Ending with setNone() checks that masks from with(...) are writable. There is no
        // assertion, so a throw here fails the test as an error.
        mv16.setNone();
        mv32.setNone();
        mv40.setNone();
        mv64.setNone();
        mv80.setNone();
    }

    /**
     * Covers the three constant(...) overloads: Class plus values, values only, and Class only.
     * Each must give the expected class and text and then refuse setNone().
     */
    public void testConstant()
    {
        // The explicit-Class overload with two values. Its class and text must match what
        // with(...) and forType give for the same bits.
        MaskValue<Enum16> mv16 = MaskValue.constant(Enum16.class, Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.constant(Enum32.class, Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.constant(Enum40.class, Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.constant(Enum64.class, Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.constant(Enum80.class, Enum80.BIT2, Enum80.BIT4);

        assertEquals("Correct class for Enum16", "nxm.sys.lib.MaskValue", mv16.getClass().getName());
        assertEquals("Correct class for Enum32", "nxm.sys.lib.MaskValue", mv32.getClass().getName());
        assertEquals("Correct class for Enum40", "nxm.sys.lib.MaskValue$MaskValueLong", mv40.getClass().getName());
        assertEquals("Correct class for Enum64", "nxm.sys.lib.MaskValue$MaskValueLong", mv64.getClass().getName());
        assertEquals("Correct class for Enum80", "nxm.sys.lib.MaskValue$MaskValueBitSet", mv80.getClass().getName());

        assertEquals("Correct values for Enum16", "|BIT2|BIT4|", mv16.toString());
        assertEquals("Correct values for Enum32", "|BIT2|BIT4|", mv32.toString());
        assertEquals("Correct values for Enum40", "|BIT2|BIT4|", mv40.toString());
        assertEquals("Correct values for Enum64", "|BIT2|BIT4|", mv64.toString());
        assertEquals("Correct values for Enum80", "|BIT2|BIT4|", mv80.toString());

        // Make sure the constant value can't be modified
        Exception e16 = null;
        Exception e32 = null;
        Exception e40 = null;
        Exception e64 = null;
        Exception e80 = null;
        // setNone() is the write probe, and a constant must throw. The exception is stored rather
        // than rethrown, so all five masks are probed before any assertion runs.
        try { mv16.setNone(); } catch (Exception e) { e16 = e; }
        try { mv32.setNone(); } catch (Exception e) { e32 = e; }
        try { mv40.setNone(); } catch (Exception e) { e40 = e; }
        try { mv64.setNone(); } catch (Exception e) { e64 = e; }
        try { mv80.setNone(); } catch (Exception e) { e80 = e; }

        assertNotNull("Caught exception trying to modify constant value with Enum16", e16);
        assertNotNull("Caught exception trying to modify constant value with Enum32", e32);
        assertNotNull("Caught exception trying to modify constant value with Enum40", e40);
        assertNotNull("Caught exception trying to modify constant value with Enum64", e64);
        assertNotNull("Caught exception trying to modify constant value with Enum80", e80);

        // The second overload takes the element type from the arguments. It must give the same
        // classes and text as the Class form above, and it must be just as read-only.
        mv16 = MaskValue.constant(Enum16.BIT2, Enum16.BIT4);
        mv32 = MaskValue.constant(Enum32.BIT2, Enum32.BIT4);
        mv40 = MaskValue.constant(Enum40.BIT2, Enum40.BIT4);
        mv64 = MaskValue.constant(Enum64.BIT2, Enum64.BIT4);
        mv80 = MaskValue.constant(Enum80.BIT2, Enum80.BIT4);

        assertEquals("Correct class for Enum16", "nxm.sys.lib.MaskValue", mv16.getClass().getName());
        assertEquals("Correct class for Enum32", "nxm.sys.lib.MaskValue", mv32.getClass().getName());
        assertEquals("Correct class for Enum40", "nxm.sys.lib.MaskValue$MaskValueLong", mv40.getClass().getName());
        assertEquals("Correct class for Enum64", "nxm.sys.lib.MaskValue$MaskValueLong", mv64.getClass().getName());
        assertEquals("Correct class for Enum80", "nxm.sys.lib.MaskValue$MaskValueBitSet", mv80.getClass().getName());

        assertEquals("Correct values for Enum16", "|BIT2|BIT4|", mv16.toString());
        assertEquals("Correct values for Enum32", "|BIT2|BIT4|", mv32.toString());
        assertEquals("Correct values for Enum40", "|BIT2|BIT4|", mv40.toString());
        assertEquals("Correct values for Enum64", "|BIT2|BIT4|", mv64.toString());
        assertEquals("Correct values for Enum80", "|BIT2|BIT4|", mv80.toString());

        // Make sure the constant value can't be modified
        e16 = null;
        e32 = null;
        e40 = null;
        e64 = null;
        e80 = null;
        try { mv16.setNone(); } catch (Exception e) { e16 = e; }
        try { mv32.setNone(); } catch (Exception e) { e32 = e; }
        try { mv40.setNone(); } catch (Exception e) { e40 = e; }
        try { mv64.setNone(); } catch (Exception e) { e64 = e; }
        try { mv80.setNone(); } catch (Exception e) { e80 = e; }

        assertNotNull("Caught exception trying to modify constant value with Enum16", e16);
        assertNotNull("Caught exception trying to modify constant value with Enum32", e32);
        assertNotNull("Caught exception trying to modify constant value with Enum40", e40);
        assertNotNull("Caught exception trying to modify constant value with Enum64", e64);
        assertNotNull("Caught exception trying to modify constant value with Enum80", e80);

        // The third overload takes only the Class, so the constant is empty and prints as a single
        // pipe. Even an empty constant must refuse setNone(), although clearing it would not
        // change its bits.
        mv16 = MaskValue.constant(Enum16.class);
        mv32 = MaskValue.constant(Enum32.class);
        mv40 = MaskValue.constant(Enum40.class);
        mv64 = MaskValue.constant(Enum64.class);
        mv80 = MaskValue.constant(Enum80.class);

        assertEquals("Correct class for Enum16", "nxm.sys.lib.MaskValue", mv16.getClass().getName());
        assertEquals("Correct class for Enum32", "nxm.sys.lib.MaskValue", mv32.getClass().getName());
        assertEquals("Correct class for Enum40", "nxm.sys.lib.MaskValue$MaskValueLong", mv40.getClass().getName());
        assertEquals("Correct class for Enum64", "nxm.sys.lib.MaskValue$MaskValueLong", mv64.getClass().getName());
        assertEquals("Correct class for Enum80", "nxm.sys.lib.MaskValue$MaskValueBitSet", mv80.getClass().getName());

        assertEquals("Correct values for Enum16", "|", mv16.toString());
        assertEquals("Correct values for Enum32", "|", mv32.toString());
        assertEquals("Correct values for Enum40", "|", mv40.toString());
        assertEquals("Correct values for Enum64", "|", mv64.toString());
        assertEquals("Correct values for Enum80", "|", mv80.toString());

        // Make sure the constant value can't be modified
        e16 = null;
        e32 = null;
        e40 = null;
        e64 = null;
        e80 = null;
        try { mv16.setNone(); } catch (Exception e) { e16 = e; }
        try { mv32.setNone(); } catch (Exception e) { e32 = e; }
        try { mv40.setNone(); } catch (Exception e) { e40 = e; }
        try { mv64.setNone(); } catch (Exception e) { e64 = e; }
        try { mv80.setNone(); } catch (Exception e) { e80 = e; }

        assertNotNull("Caught exception trying to modify constant value with Enum16", e16);
        assertNotNull("Caught exception trying to modify constant value with Enum32", e32);
        assertNotNull("Caught exception trying to modify constant value with Enum40", e40);
        assertNotNull("Caught exception trying to modify constant value with Enum64", e64);
        assertNotNull("Caught exception trying to modify constant value with Enum80", e80);
    }

    /**
     * Checks equals against a String, masks over other enum types, the same instance, a separately
     * built mask with the same bits, and one with different bits, for all five sizes.
     */
    public void testEquals()
    {
        // mvNN and sameNN are built separately with the same bits, and diffNN uses BIT4|BIT8.
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
        MaskValue<Enum16> same16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> same32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> same40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> same64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> same80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
        MaskValue<Enum16> diff16 = MaskValue.with(Enum16.BIT4, Enum16.BIT8);
        MaskValue<Enum32> diff32 = MaskValue.with(Enum32.BIT4, Enum32.BIT8);
        MaskValue<Enum40> diff40 = MaskValue.with(Enum40.BIT4, Enum40.BIT8);
        MaskValue<Enum64> diff64 = MaskValue.with(Enum64.BIT4, Enum64.BIT8);
        MaskValue<Enum80> diff80 = MaskValue.with(Enum80.BIT4, Enum80.BIT8);

        // A String must not equal a mask, even one that names the same bits.
        assertFalse("Equals with different object", mv16.equals("BIT2|BIT4"));
        // mv16 and mv32 share the base class, and mv40 and mv64 share MaskValueLong, yet each pair
        // must differ. So equals must compare the enum type as well as the stored bits, because
        // BIT2|BIT4 sit at the same ordinals in both.
        assertFalse("Equals with different type", mv16.equals(mv32));
        assertFalse("Equals with different type", mv16.equals(mv40));
        assertFalse("Equals with different type", mv40.equals(mv64));
        assertFalse("Equals with different type", mv64.equals(mv80));

        assertTrue("Equals with self", mv16.equals(mv16));
        assertTrue("Equals with self", mv32.equals(mv32));
        assertTrue("Equals with self", mv40.equals(mv40));
        assertTrue("Equals with self", mv64.equals(mv64));
        assertTrue("Equals with self", mv80.equals(mv80));

        // Two masks built separately with BIT2 and BIT4 must be equal, so equals compares
        // contents, not identity.
        assertTrue("Equals with same", same16.equals(mv16));
        assertTrue("Equals with same", same32.equals(mv32));
        assertTrue("Equals with same", same40.equals(mv40));
        assertTrue("Equals with same", same64.equals(mv64));
        assertTrue("Equals with same", same80.equals(mv80));

        // BIT4|BIT8 shares one bit with BIT2|BIT4. Sharing some bits is not enough for equality.
        assertFalse("Equals with diff", diff16.equals(mv16));
        assertFalse("Equals with diff", diff32.equals(mv32));
        assertFalse("Equals with diff", diff40.equals(mv40));
        assertFalse("Equals with diff", diff64.equals(mv64));
        assertFalse("Equals with diff", diff80.equals(mv80));
    }

    /**
     * Checks that hashCode is stable for one instance and matches between equal masks, which
     * hash-based collections rely on. Unequal masks are not checked for different hashes.
     */
    public void testHashCode()
    {
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
        MaskValue<Enum16> same16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> same32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> same40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> same64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> same80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        assertEquals("Hash code for self (Enum16)", mv16.hashCode(), mv16.hashCode());
        assertEquals("Hash code for self (Enum32)", mv32.hashCode(), mv32.hashCode());
        assertEquals("Hash code for self (Enum40)", mv40.hashCode(), mv40.hashCode());
        assertEquals("Hash code for self (Enum64)", mv64.hashCode(), mv64.hashCode());
        assertEquals("Hash code for self (Enum80)", mv80.hashCode(), mv80.hashCode());

        assertEquals("Hash code for same (Enum16)", same16.hashCode(), mv16.hashCode());
        assertEquals("Hash code for same (Enum32)", same32.hashCode(), mv32.hashCode());
        assertEquals("Hash code for same (Enum40)", same40.hashCode(), mv40.hashCode());
        assertEquals("Hash code for same (Enum64)", same64.hashCode(), mv64.hashCode());
        assertEquals("Hash code for same (Enum80)", same80.hashCode(), mv80.hashCode());
    }

    /**
     * Checks the text form for an empty mask, for every single constant of each enum, and for four
     * bits at once.
     */
    public void testToString()
    {
        // Tests with no values set
        assertEquals("mv16.toString()", "|",  MaskValue.forType(Enum16.class).toString());
        assertEquals("mv32.toString()", "|",  MaskValue.forType(Enum32.class).toString());
        assertEquals("mv40.toString()", "|",  MaskValue.forType(Enum40.class).toString());
        assertEquals("mv64.toString()", "|",  MaskValue.forType(Enum64.class).toString());
        assertEquals("mv80.toString()", "|",  MaskValue.forType(Enum80.class).toString());

        // Tests with one value set in each mask
        for (Enum16 e : Enum16.values())
            assertEquals("mv16.toString()", "|"+e+"|", MaskValue.with(e).toString());
        // Looping over every constant reaches the top bits: BIT32 of Enum32, BIT40 and BIT64 of
        // the long-backed enums, and BIT65 to BIT80 past the width of a long in Enum80.
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.toString()", "|"+e+"|", MaskValue.with(e).toString());
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.toString()", "|"+e+"|", MaskValue.with(e).toString());
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.toString()", "|"+e+"|", MaskValue.with(e).toString());
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.toString()", "|"+e+"|", MaskValue.with(e).toString());

        // Tests with several values set in each mask
        assertEquals("mv16.toString()", "|BIT2|BIT4|BIT6|BIT8|",  MaskValue.with(Enum16.BIT2, Enum16.BIT4, Enum16.BIT6, Enum16.BIT8).toString());
        // Names appear in ordinal order with one pipe between each, so BIT2, BIT4, BIT6 and BIT8
        // give |BIT2|BIT4|BIT6|BIT8| in every form.
        assertEquals("mv32.toString()", "|BIT2|BIT4|BIT6|BIT8|",  MaskValue.with(Enum32.BIT2, Enum32.BIT4, Enum32.BIT6, Enum32.BIT8).toString());
        assertEquals("mv40.toString()", "|BIT2|BIT4|BIT6|BIT8|",  MaskValue.with(Enum40.BIT2, Enum40.BIT4, Enum40.BIT6, Enum40.BIT8).toString());
        assertEquals("mv64.toString()", "|BIT2|BIT4|BIT6|BIT8|",  MaskValue.with(Enum64.BIT2, Enum64.BIT4, Enum64.BIT6, Enum64.BIT8).toString());
        assertEquals("mv80.toString()", "|BIT2|BIT4|BIT6|BIT8|",  MaskValue.with(Enum80.BIT2, Enum80.BIT4, Enum80.BIT6, Enum80.BIT8).toString());
    }

    /**
     * Checks isSet with four kinds of argument: an enum constant, its name as a String, a one-bit
     * mask, and a mask with several bits. The last cases show that a mask argument counts as set
     * only when all of its bits are set in the receiver.
     */
    public void testIsSet()
    {
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // Test direct enum value checks
        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4), mv16.isSet(e));
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4), mv32.isSet(e));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4), mv40.isSet(e));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4), mv64.isSet(e));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4), mv80.isSet(e));

        // Test string value checks
        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4), mv16.isSet(e.toString()));
        // The String form must resolve names the same way as the constants, returning true for
        // BIT2 and BIT4 and false for every other name.
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4), mv32.isSet(e.toString()));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4), mv40.isSet(e.toString()));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4), mv64.isSet(e.toString()));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4), mv80.isSet(e.toString()));

        // Test direct mask checks
        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4), mv16.isSet(MaskValue.with(e)));
        // A one-bit mask from with(e) must give the same answer as isSet(e).
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4), mv32.isSet(MaskValue.with(e)));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4), mv40.isSet(MaskValue.with(e)));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4), mv64.isSet(MaskValue.with(e)));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4), mv80.isSet(MaskValue.with(e)));

        // Test same-sized mask checks
        assertTrue("mv16.isSet(..)", mv16.isSet(MaskValue.with(Enum16.BIT2, Enum16.BIT4)));
        // The receiver's own bits as the argument: every bit is present, so the result is true.
        assertTrue("mv32.isSet(..)", mv32.isSet(MaskValue.with(Enum32.BIT2, Enum32.BIT4)));
        assertTrue("mv40.isSet(..)", mv40.isSet(MaskValue.with(Enum40.BIT2, Enum40.BIT4)));
        assertTrue("mv64.isSet(..)", mv64.isSet(MaskValue.with(Enum64.BIT2, Enum64.BIT4)));
        assertTrue("mv80.isSet(..)", mv80.isSet(MaskValue.with(Enum80.BIT2, Enum80.BIT4)));

        // Test larger mask
        assertFalse("mv16.isSet(..)", mv16.isSet(MaskValue.with(Enum16.BIT2, Enum16.BIT4, Enum16.BIT6)));
        // BIT2|BIT4|BIT6 asks for one bit more than the receiver holds, and that one missing bit
        // makes the result false.
        assertFalse("mv32.isSet(..)", mv32.isSet(MaskValue.with(Enum32.BIT2, Enum32.BIT4, Enum32.BIT6)));
        assertFalse("mv40.isSet(..)", mv40.isSet(MaskValue.with(Enum40.BIT2, Enum40.BIT4, Enum40.BIT6)));
        assertFalse("mv64.isSet(..)", mv64.isSet(MaskValue.with(Enum64.BIT2, Enum64.BIT4, Enum64.BIT6)));
        assertFalse("mv80.isSet(..)", mv80.isSet(MaskValue.with(Enum80.BIT2, Enum80.BIT4, Enum80.BIT6)));

        // Test mask with a bit that is not set
        assertFalse("mv16.isSet(..)", mv16.isSet(MaskValue.with(Enum16.BIT2, Enum16.BIT6)));
        // BIT2|BIT6 shares BIT2 but lacks BIT6. False again shows that isSet on a mask needs all
        // of its bits, not any of them.
        assertFalse("mv32.isSet(..)", mv32.isSet(MaskValue.with(Enum32.BIT2, Enum32.BIT6)));
        assertFalse("mv40.isSet(..)", mv40.isSet(MaskValue.with(Enum40.BIT2, Enum40.BIT6)));
        assertFalse("mv64.isSet(..)", mv64.isSet(MaskValue.with(Enum64.BIT2, Enum64.BIT6)));
        assertFalse("mv80.isSet(..)", mv80.isSet(MaskValue.with(Enum80.BIT2, Enum80.BIT6)));
    }

    /**
     * Checks set() with an enum constant, a name and a one-bit mask, for every constant of each
     * enum, starting each time from a fresh BIT2|BIT4. After the call, isSet and getValue must
     * both report exactly BIT2, BIT4 and the added bit.
     */
    public void testSet()
    {
        // First check all single-bit values
        for (Enum16 v : Enum16.values())
        {
            // A fresh mask in each round keeps bits added in earlier rounds out of later checks.
            MaskValue<Enum16> mv = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            // set only adds bits. Setting BIT2 or BIT4, which are already on, leaves the mask
            // unchanged, as the expected-value expression shows; setting BIT9 gives
            // BIT2|BIT4|BIT9.
            mv.set(v);
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4 || e == v), mv.isSet(e));
            // getValue(e) must agree with isSet(e) for every constant, and this is the check that
            // testGetValue relies on.
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.getValue("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum32 v : Enum32.values())
        {
            MaskValue<Enum32> mv = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            mv.set(v);
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4 || e == v), mv.isSet(e));
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.getValue("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum40 v : Enum40.values())
        {
            MaskValue<Enum40> mv = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            mv.set(v);
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4 || e == v), mv.isSet(e));
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.getValue("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum64 v : Enum64.values())
        {
            MaskValue<Enum64> mv = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            mv.set(v);
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4 || e == v), mv.isSet(e));
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.getValue("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum80 v : Enum80.values())
        {
            MaskValue<Enum80> mv = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            mv.set(v);
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4 || e == v), mv.isSet(e));
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.getValue("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4 || e == v), mv.getValue(e));
        }

        // Now check using a "name"
        for (Enum16 v : Enum16.values())
        {
            MaskValue<Enum16> mv = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            // The name overload: v.toString() gives the constant's name, and set must resolve it
            // to the same bit.
            mv.set(v.toString());
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4 || e == v), mv.isSet(e));
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.getValue("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum32 v : Enum32.values())
        {
            MaskValue<Enum32> mv = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            mv.set(v.toString());
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4 || e == v), mv.isSet(e));
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.getValue("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum40 v : Enum40.values())
        {
            MaskValue<Enum40> mv = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            mv.set(v.toString());
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4 || e == v), mv.isSet(e));
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.getValue("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum64 v : Enum64.values())
        {
            MaskValue<Enum64> mv = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            mv.set(v.toString());
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4 || e == v), mv.isSet(e));
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.getValue("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum80 v : Enum80.values())
        {
            MaskValue<Enum80> mv = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            mv.set(v.toString());
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4 || e == v), mv.isSet(e));
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.getValue("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4 || e == v), mv.getValue(e));
        }

        // Test with a MaskValue argument
        for (Enum16 v : Enum16.values())
        {
            MaskValue<Enum16> mv = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            // A one-bit mask argument must act like setting that constant directly, a bitwise OR
            // with the receiver.
            mv.set(MaskValue.with(v));
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4 || e == v), mv.isSet(e));
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.getValue("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum32 v : Enum32.values())
        {
            MaskValue<Enum32> mv = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            mv.set(MaskValue.with(v));
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4 || e == v), mv.isSet(e));
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.getValue("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum40 v : Enum40.values())
        {
            MaskValue<Enum40> mv = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            mv.set(MaskValue.with(v));
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4 || e == v), mv.isSet(e));
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.getValue("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum64 v : Enum64.values())
        {
            MaskValue<Enum64> mv = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            mv.set(MaskValue.with(v));
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4 || e == v), mv.isSet(e));
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.getValue("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT4 || e == v), mv.getValue(e));
        }
        for (Enum80 v : Enum80.values())
        {
            MaskValue<Enum80> mv = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            mv.set(MaskValue.with(v));
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4 || e == v), mv.isSet(e));
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.getValue("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT4 || e == v), mv.getValue(e));
        }
    }

    public void testGetValue()
    {
        // getValue() is covered by testSet()
    }

    /**
     * Mirror of testSet for unset. Starting from BIT2|BIT4, removing any constant must leave BIT2
     * and BIT4 except the one removed. Removing a clear bit does nothing, as the expression e != v
     * && (BIT2 or BIT4) shows: unset(BIT7) leaves |BIT2|BIT4|.
     */
    public void testUnset()
    {
        // First check all single-bit values
        for (Enum16 v : Enum16.values())
        {
            MaskValue<Enum16> mv = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            // Removing BIT2 leaves only BIT4, removing BIT4 leaves only BIT2, and any other
            // constant changes nothing.
            mv.unset(v);
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.isSet("+e+")", (e != v && (e == Enum16.BIT2 || e == Enum16.BIT4)), mv.isSet(e));
        }
        for (Enum32 v : Enum32.values())
        {
            MaskValue<Enum32> mv = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            mv.unset(v);
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.isSet("+e+")", (e != v && (e == Enum32.BIT2 || e == Enum32.BIT4)), mv.isSet(e));
        }
        for (Enum40 v : Enum40.values())
        {
            MaskValue<Enum40> mv = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            mv.unset(v);
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.isSet("+e+")", (e != v && (e == Enum40.BIT2 || e == Enum40.BIT4)), mv.isSet(e));
        }
        for (Enum64 v : Enum64.values())
        {
            MaskValue<Enum64> mv = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            mv.unset(v);
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.isSet("+e+")", (e != v && (e == Enum64.BIT2 || e == Enum64.BIT4)), mv.isSet(e));
        }
        for (Enum80 v : Enum80.values())
        {
            MaskValue<Enum80> mv = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            mv.unset(v);
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.isSet("+e+")", (e != v && (e == Enum80.BIT2 || e == Enum80.BIT4)), mv.isSet(e));
        }

        // Now check using a "name"
        for (Enum16 v : Enum16.values())
        {
            MaskValue<Enum16> mv = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            // Unset by name must give the same bits as unset by constant.
            mv.unset(v.toString());
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.isSet("+e+")", (e != v && (e == Enum16.BIT2 || e == Enum16.BIT4)), mv.isSet(e));
        }
        for (Enum32 v : Enum32.values())
        {
            MaskValue<Enum32> mv = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            mv.unset(v.toString());
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.isSet("+e+")", (e != v && (e == Enum32.BIT2 || e == Enum32.BIT4)), mv.isSet(e));
        }
        for (Enum40 v : Enum40.values())
        {
            MaskValue<Enum40> mv = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            mv.unset(v.toString());
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.isSet("+e+")", (e != v && (e == Enum40.BIT2 || e == Enum40.BIT4)), mv.isSet(e));
        }
        for (Enum64 v : Enum64.values())
        {
            MaskValue<Enum64> mv = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            mv.unset(v.toString());
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.isSet("+e+")", (e != v && (e == Enum64.BIT2 || e == Enum64.BIT4)), mv.isSet(e));
        }
        for (Enum80 v : Enum80.values())
        {
            MaskValue<Enum80> mv = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            mv.unset(v.toString());
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.isSet("+e+")", (e != v && (e == Enum80.BIT2 || e == Enum80.BIT4)), mv.isSet(e));
        }

        // Test using a MaskValue argument
        for (Enum16 v : Enum16.values())
        {
            MaskValue<Enum16> mv = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            // A mask argument clears each of its bits from the receiver, an AND with the
            // complement.
            mv.unset(MaskValue.with(v));
            for (Enum16 e : Enum16.values())
                assertEquals("mv16.isSet("+e+")", (e != v && (e == Enum16.BIT2 || e == Enum16.BIT4)), mv.isSet(e));
        }
        for (Enum32 v : Enum32.values())
        {
            MaskValue<Enum32> mv = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            mv.unset(MaskValue.with(v));
            for (Enum32 e : Enum32.values())
                assertEquals("mv32.isSet("+e+")", (e != v && (e == Enum32.BIT2 || e == Enum32.BIT4)), mv.isSet(e));
        }
        for (Enum40 v : Enum40.values())
        {
            MaskValue<Enum40> mv = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            mv.unset(MaskValue.with(v));
            for (Enum40 e : Enum40.values())
                assertEquals("mv40.isSet("+e+")", (e != v && (e == Enum40.BIT2 || e == Enum40.BIT4)), mv.isSet(e));
        }
        for (Enum64 v : Enum64.values())
        {
            MaskValue<Enum64> mv = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            mv.unset(MaskValue.with(v));
            for (Enum64 e : Enum64.values())
                assertEquals("mv64.isSet("+e+")", (e != v && (e == Enum64.BIT2 || e == Enum64.BIT4)), mv.isSet(e));
        }
        for (Enum80 v : Enum80.values())
        {
            MaskValue<Enum80> mv = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            mv.unset(MaskValue.with(v));
            for (Enum80 e : Enum80.values())
                assertEquals("mv80.isSet("+e+")", (e != v && (e == Enum80.BIT2 || e == Enum80.BIT4)), mv.isSet(e));
        }
    }

    /**
     * Checks toggle with a constant, a name and a mask. Each call flips the named bits, turning
     * set bits off and clear bits on.
     */
    public synchronized void testToggle()
    {
        // This one's easier, just do some basic checks
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        // BIT4 is set, so toggling it clears it.
        mv16.toggle(Enum16.BIT4);
        // BIT8 is clear, so toggling it by name sets it, and the result is BIT2|BIT8.
        mv16.toggle("BIT8");
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        mv32.toggle(Enum32.BIT4);
        mv32.toggle("BIT8");
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        mv40.toggle(Enum40.BIT4);
        mv40.toggle("BIT8");
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        mv64.toggle(Enum64.BIT4);
        mv64.toggle("BIT8");
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
        mv80.toggle(Enum80.BIT4);
        mv80.toggle("BIT8");

        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT8), mv16.isSet(e));
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT8), mv32.isSet(e));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT8), mv40.isSet(e));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT8), mv64.isSet(e));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT8), mv80.isSet(e));

        // Fresh masks for the mask-argument form, so that its result does not build on the toggles
        // above.
        mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // One mask turns BIT4 off and BIT8 on in a single call, an XOR: BIT2|BIT4 with BIT4|BIT8
        // gives BIT2|BIT8, the same as the two separate calls above.
        mv16.toggle(MaskValue.with(Enum16.BIT4, Enum16.BIT8));
        mv32.toggle(MaskValue.with(Enum32.BIT4, Enum32.BIT8));
        mv40.toggle(MaskValue.with(Enum40.BIT4, Enum40.BIT8));
        mv64.toggle(MaskValue.with(Enum64.BIT4, Enum64.BIT8));
        mv80.toggle(MaskValue.with(Enum80.BIT4, Enum80.BIT8));

        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT2 || e == Enum16.BIT8), mv16.isSet(e));
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT2 || e == Enum32.BIT8), mv32.isSet(e));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT2 || e == Enum40.BIT8), mv40.isSet(e));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT2 || e == Enum64.BIT8), mv64.isSet(e));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT2 || e == Enum80.BIT8), mv80.isSet(e));
    }

    /**
     * Checks setValue in four forms: replace from a mask, set or clear one bit by constant or
     * name, set or clear all bits of a mask, and parse a string against a default mask. The string
     * cases also check that toString output parses back and that fromString agrees with it.
     */
    public void testSetValue()
    {
        // Testing setValue is a little less involved but very similar to set() above, first we will check
        // all single-bit values
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // onNN holds BIT1|BIT3. It is the value to replace with, and later it is the default for
        // the string parser. It is built as a constant because it is only read.
        MaskValue<Enum16> on16  = MaskValue.constant(Enum16.BIT1, Enum16.BIT3);
        MaskValue<Enum32> on32  = MaskValue.constant(Enum32.BIT1, Enum32.BIT3);
        MaskValue<Enum40> on40  = MaskValue.constant(Enum40.BIT1, Enum40.BIT3);
        MaskValue<Enum64> on64  = MaskValue.constant(Enum64.BIT1, Enum64.BIT3);
        MaskValue<Enum80> on80  = MaskValue.constant(Enum80.BIT1, Enum80.BIT3);

        // offNN holds the starting bits BIT2|BIT4 and is used below to clear exactly those bits.
        MaskValue<Enum16> off16 = MaskValue.constant(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> off32 = MaskValue.constant(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> off40 = MaskValue.constant(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> off64 = MaskValue.constant(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> off80 = MaskValue.constant(Enum80.BIT2, Enum80.BIT4);

        // The one-argument mask form replaces the whole value: BIT2|BIT4 becomes BIT1|BIT3, with
        // no bits kept from before.
        mv16.setValue(on16);
        mv32.setValue(on32);
        mv40.setValue(on40);
        mv64.setValue(on64);
        mv80.setValue(on80);

        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT1 || e == Enum16.BIT3), mv16.isSet(e));
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT1 || e == Enum32.BIT3), mv32.isSet(e));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT1 || e == Enum40.BIT3), mv40.isSet(e));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT1 || e == Enum64.BIT3), mv64.isSet(e));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT1 || e == Enum80.BIT3), mv80.isSet(e));

        mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // true turns on a single bit, by constant or by name, so BIT1 and BIT3 are added to
        // BIT2|BIT4.
        mv16.setValue(Enum16.BIT1, true);
        mv16.setValue("BIT3", true);
        mv32.setValue(Enum32.BIT1, true);
        mv32.setValue("BIT3", true);
        mv40.setValue(Enum40.BIT1, true);
        mv40.setValue("BIT3", true);
        mv64.setValue(Enum64.BIT1, true);
        mv64.setValue("BIT3", true);
        mv80.setValue(Enum80.BIT1, true);
        mv80.setValue("BIT3", true);

        // false turns off a single bit. Clearing BIT2 and BIT4 leaves BIT1|BIT3, the same end
        // state as the replacement above.
        mv16.setValue(Enum16.BIT2, false);
        mv16.setValue("BIT4", false);
        mv32.setValue(Enum32.BIT2, false);
        mv32.setValue("BIT4", false);
        mv40.setValue(Enum40.BIT2, false);
        mv40.setValue("BIT4", false);
        mv64.setValue(Enum64.BIT2, false);
        mv64.setValue("BIT4", false);
        mv80.setValue(Enum80.BIT2, false);
        mv80.setValue("BIT4", false);

        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT1 || e == Enum16.BIT3), mv16.isSet(e));
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT1 || e == Enum32.BIT3), mv32.isSet(e));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT1 || e == Enum40.BIT3), mv40.isSet(e));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT1 || e == Enum64.BIT3), mv64.isSet(e));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT1 || e == Enum80.BIT3), mv80.isSet(e));

        mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // With a mask and a flag, true ORs in BIT1|BIT3 and then false clears BIT2|BIT4, which
        // leaves BIT1|BIT3 again.
        mv16.setValue(on16, true); mv16.setValue(off16, false);
        mv32.setValue(on32, true); mv32.setValue(off32, false);
        mv40.setValue(on40, true); mv40.setValue(off40, false);
        mv64.setValue(on64, true); mv64.setValue(off64, false);
        mv80.setValue(on80, true); mv80.setValue(off80, false);

        for (Enum16 e : Enum16.values())
            assertEquals("mv16.isSet("+e+")", (e == Enum16.BIT1 || e == Enum16.BIT3), mv16.isSet(e));
        for (Enum32 e : Enum32.values())
            assertEquals("mv32.isSet("+e+")", (e == Enum32.BIT1 || e == Enum32.BIT3), mv32.isSet(e));
        for (Enum40 e : Enum40.values())
            assertEquals("mv40.isSet("+e+")", (e == Enum40.BIT1 || e == Enum40.BIT3), mv40.isSet(e));
        for (Enum64 e : Enum64.values())
            assertEquals("mv64.isSet("+e+")", (e == Enum64.BIT1 || e == Enum64.BIT3), mv64.isSet(e));
        for (Enum80 e : Enum80.values())
            assertEquals("mv80.isSet("+e+")", (e == Enum80.BIT1 || e == Enum80.BIT3), mv80.isSet(e));

        // Now we will check everything with a string to parse
        String[][] TESTS = {
            { null,                  "|BIT1|BIT3|" },
            { "DEFAULT",             "|BIT1|BIT3|" },
            { "DEF",                 "|BIT1|BIT3|" },
            { "ALL",                 null          },
            { "NONE",                "|"           },
            { "",                    "|"           },
            { "DEFAULT|+BIT4|-BIT3", "|BIT1|BIT4|" },
            { "DEFAULT|~BIT4|~BIT3", "|BIT1|BIT4|" },
            { "DEF|+BIT4|-BIT3",     "|BIT1|BIT4|" },
            { "NONE|+BIT4|-BIT3",    "|BIT4|"      },
            { "|+BIT4|-BIT3",        "|BIT4|"      },  // Same as NONE|+..|-..
            { "+BIT5|-BIT2",         "|BIT4|BIT5|" },  // Applied to the current value
            { "|+BIT5|-BIT2|",       "|BIT5|"      },
            { "|BIT5|BIT2|",         "|BIT2|BIT5|" },
            { "BIT5|BIT2",           "|BIT2|BIT5|" },
            { "BIT8",                "|BIT8|"      },
            { "+BIT8",               "|BIT2|BIT4|BIT8|" },
            { "-BIT4",               "|BIT2|"      },
            { "~BIT4",               "|BIT2|"      },
            { "~BIT8",               "|BIT2|BIT4|BIT8|" }
        };
        
        // Each row gives an input string and the expected toString result, with null meaning ALL.
        // Every row starts from BIT2|BIT4 with default BIT1|BIT3. DEFAULT|+BIT4|-BIT3 takes
        // BIT1|BIT3, adds BIT4 and drops BIT3, giving |BIT1|BIT4|. +BIT5|-BIT2, with no leading
        // keyword or pipe, edits the current BIT2|BIT4 into |BIT4|BIT5|. A leading pipe or bare
        // names replace the value, so BIT5|BIT2 gives |BIT2|BIT5|.
        for (String[] test : TESTS)
        {
            // A null input, like DEFAULT and DEF, gives the default mask. An empty string, like
            // NONE, gives no bits.
            String in  = test[0];
            // A null expected value marks the ALL row, which the else branch checks bit by bit
            // instead of by text.
            String out = test[1];

            // The masks are rebuilt before each row, so edits made only of prefixes start from
            // BIT2|BIT4: +BIT8 gives |BIT2|BIT4|BIT8|, -BIT4 and ~BIT4 both give |BIT2|, and ~BIT8
            // flips a clear bit on.
            mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            mv16.setValue(in, on16);

            mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            mv32.setValue(in, on32);

            mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            mv40.setValue(in, on40);

            mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            mv64.setValue(in, on64);

            mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            mv80.setValue(in, on80);

            // Text rows are compared with toString, which lists names in ordinal order whatever
            // order the input used.
            if (out != null)
            {
                assertEquals("mv16.setValue("+in+")", out, mv16.toString());
                assertEquals("mv32.setValue("+in+")", out, mv32.toString());
                assertEquals("mv40.setValue("+in+")", out, mv40.toString());
                assertEquals("mv64.setValue("+in+")", out, mv64.toString());
                assertEquals("mv80.setValue("+in+")", out, mv80.toString());
            }
            else
            {
                // ALL is only verified by checking that all bits are set
                for (Enum16 e : Enum16.values())
                    assertTrue("mv80.setValue("+in+")", mv16.isSet(e));
                for (Enum32 e : Enum32.values())
                    assertTrue("mv80.setValue("+in+")", mv32.isSet(e));
                for (Enum40 e : Enum40.values())
                    assertTrue("mv80.setValue("+in+")", mv40.isSet(e));
                for (Enum64 e : Enum64.values())
                    assertTrue("mv80.setValue("+in+")", mv64.isSet(e));
                // For Enum80, ALL must reach all 80 bits, more than one long holds.
                for (Enum80 e : Enum80.values())
                    assertTrue("mv80.setValue("+in+")", mv80.isSet(e));
            }

            // Parsing the toString() output should give back the same value
            MaskValue<Enum16> temp16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
            // toString output starts with a pipe, which the table treats as building from nothing.
            // So parsing it into a mask that starts as BIT2|BIT4 must give exactly the printed
            // bits, and a lone pipe must give an empty mask.
            temp16.setValue(mv16.toString(), on16);
            MaskValue<Enum32> temp32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
            temp32.setValue(mv32.toString(), on32);
            MaskValue<Enum40> temp40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
            temp40.setValue(mv40.toString(), on40);
            MaskValue<Enum64> temp64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
            temp64.setValue(mv64.toString(), on64);
            MaskValue<Enum80> temp80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);
            temp80.setValue(mv80.toString(), on80);

            // assertEquals uses the equals checked in testEquals, so a failure here can come from
            // either the parser or equality.
            assertEquals("temp16.setValue(mv16.toString(), ...)", mv16, temp16);
            assertEquals("temp32.setValue(mv32.toString(), ...)", mv32, temp32);
            assertEquals("temp40.setValue(mv40.toString(), ...)", mv40, temp40);
            assertEquals("temp64.setValue(mv64.toString(), ...)", mv64, temp64);
            assertEquals("temp80.setValue(mv80.toString(), ...)", mv80, temp80);

            // fromString() on the toString() output should also return an equal value
            assertEquals("fromString(mv16.toString(), ...)", mv16, MaskValue.fromString(mv16.toString(), Enum16.class));
            // fromString takes the enum Class and no default or starting mask. The toString text
            // alone must rebuild an equal mask, including the single-pipe empty form and the full
            // ALL form.
            assertEquals("fromString(mv32.toString(), ...)", mv32, MaskValue.fromString(mv32.toString(), Enum32.class));
            assertEquals("fromString(mv40.toString(), ...)", mv40, MaskValue.fromString(mv40.toString(), Enum40.class));
            assertEquals("fromString(mv64.toString(), ...)", mv64, MaskValue.fromString(mv64.toString(), Enum64.class));
            assertEquals("fromString(mv80.toString(), ...)", mv80, MaskValue.fromString(mv80.toString(), Enum80.class));
        }
    }

    public void testFromString()
    {
        // fromString() is covered by testSetValue()
    }

    /**
     * setAll must turn on every constant of each enum, including the bits above 32 and 64 in the
     * larger forms.
     */
    public void testSetAll()
    {
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // Simple (obvious)
        mv16.setAll(); mv32.setAll(); mv40.setAll(); mv64.setAll(); mv80.setAll();

        for (Enum16 e : Enum16.values())  assertTrue("mv16.isSet("+e+")", mv16.isSet(e));
        for (Enum32 e : Enum32.values())  assertTrue("mv32.isSet("+e+")", mv32.isSet(e));
        for (Enum40 e : Enum40.values())  assertTrue("mv40.isSet("+e+")", mv40.isSet(e));
        for (Enum64 e : Enum64.values())  assertTrue("mv64.isSet("+e+")", mv64.isSet(e));
        for (Enum80 e : Enum80.values())  assertTrue("mv80.isSet("+e+")", mv80.isSet(e));
    }

    /**
     * setNone on writable masks from with(...) must clear every bit. The same call is the write
     * probe used on constants and clones elsewhere, where it must throw instead.
     */
    public void testSetNone()
    {
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // Simple (obvious)
        mv16.setNone(); mv32.setNone(); mv40.setNone(); mv64.setNone(); mv80.setNone();

        for (Enum16 e : Enum16.values())  assertFalse("mv16.isSet("+e+")", mv16.isSet(e));
        for (Enum32 e : Enum32.values())  assertFalse("mv32.isSet("+e+")", mv32.isSet(e));
        for (Enum40 e : Enum40.values())  assertFalse("mv40.isSet("+e+")", mv40.isSet(e));
        for (Enum64 e : Enum64.values())  assertFalse("mv64.isSet("+e+")", mv64.isSet(e));
        for (Enum80 e : Enum80.values())  assertFalse("mv80.isSet("+e+")", mv80.isSet(e));
    }

    /**
     * Checks the int hex view. It must round-trip for the two int-sized enums and throw for the
     * 40, 64 and 80 constant enums, even for a value such as 0x1A whose bits all fit low in those
     * masks.
     */
    public void testSetHexValue()
    {
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // Simplest checks, test that both 16 and 32 bit are consistent
        mv16.setHexValue(0x9);
        mv32.setHexValue(0x9);
        // setHexValue replaces the whole value. 0x9 is binary 1001, bits 0 and 3, so the earlier
        // BIT2|BIT4 is gone and getHexValue reads back 9.
        assertEquals("mv16.getHexValue()", 0x9, mv16.getHexValue());
        assertEquals("mv32.getHexValue()", 0x9, mv32.getHexValue());
        // Bit n of the int is constant BIT(n+1), so 0x9 prints as |BIT1|BIT4|.
        assertEquals("mv16.getHexValue()", "|BIT1|BIT4|", mv16.toString());
        assertEquals("mv32.getHexValue()", "|BIT1|BIT4|", mv32.toString());

        // But not the longs
        Exception e40 = null, e64 = null, e80 = null;
        // 0x1A is binary 11010, which would be BIT2, BIT4 and BIT5. The throw shows that these
        // forms refuse the int view because of their type, not because of the value.
        try { mv40.setHexValue(0x1A); } catch (Exception e) { e40 = e; }
        try { mv64.setHexValue(0x1A); } catch (Exception e) { e64 = e; }
        try { mv80.setHexValue(0x1A); } catch (Exception e) { e80 = e; }

        // Verify that they threw
        assertNotNull("Caught exception for mv40.setHexValue(0x8|0x12)", e40);
        // Each eNN holds whatever the wider form threw, and any Exception type is accepted.
        assertNotNull("Caught exception for mv64.setHexValue(0x8|0x12)", e64);
        assertNotNull("Caught exception for mv80.setHexValue(0x8|0x12)", e80);
    }

    /**
     * Checks the instance and static getHexValue: values for the int-sized enums, throws for the
     * wider ones, and the mapping of each single constant BIT(i+1) to 1 << i.
     */
    public void testGetHexValue()
    {
        MaskValue<Enum16> mv16 = MaskValue.with(Enum16.BIT2, Enum16.BIT4);
        MaskValue<Enum32> mv32 = MaskValue.with(Enum32.BIT2, Enum32.BIT4);
        MaskValue<Enum40> mv40 = MaskValue.with(Enum40.BIT2, Enum40.BIT4);
        MaskValue<Enum64> mv64 = MaskValue.with(Enum64.BIT2, Enum64.BIT4);
        MaskValue<Enum80> mv80 = MaskValue.with(Enum80.BIT2, Enum80.BIT4);

        // BIT2|BIT4 is 0xA
        assertEquals("mv16.getHexValue()", 0xA, mv16.getHexValue());
        assertEquals("mv32.getHexValue()", 0xA, mv32.getHexValue());

        // But not for the longs
        Exception e40 = null, e64 = null, e80 = null;
        // Reading, like writing, must throw for the long and bit-set forms, even though BIT2 and
        // BIT4 would fit in an int.
        try { mv40.getHexValue(); } catch (Exception e) { e40 = e; }
        try { mv64.getHexValue(); } catch (Exception e) { e64 = e; }
        try { mv80.getHexValue(); } catch (Exception e) { e80 = e; }

        // Verify that they threw
        assertNotNull("Caught exception for mv40.getHexValue()", e40);
        assertNotNull("Caught exception for mv64.getHexValue()", e64);
        assertNotNull("Caught exception for mv80.getHexValue()", e80);

        // Each single enum value maps to its bit
        for (int i = 0; i < 16; ++i)
        {
            // valueOf builds the name from the index, so BITn must be the constant at ordinal n-1;
            // valueOf throws IllegalArgumentException for a missing name.
            Enum16 e = Enum16.valueOf("BIT"+(i+1));
            // The static form maps one constant to its bit: BIT1 to 1, BIT4 to 8, BIT16 to 0x8000.
            assertEquals("MaskValue.getHexValue(Enum16."+e+")", 1 << i, MaskValue.getHexValue(e));
        }

        for (int i = 0; i < 32; ++i)
        {
            Enum32 e = Enum32.valueOf("BIT"+(i+1));
            // For i = 31, the expected value 1 << 31 is the int sign bit, so BIT32 must map to the
            // negative int -2147483648.
            assertEquals("MaskValue.getHexValue(Enum32."+e+")", 1 << i, MaskValue.getHexValue(e));
        }

        // No support for static getHexValue() operation on longs
        e40 = null; e64 = null; e80 = null;
        // The static form also depends on the enum type: BIT1 would fit in any int, yet all three
        // wider enums must throw.
        try { MaskValue.getHexValue(Enum40.BIT1); } catch (Exception e) { e40 = e; }
        try { MaskValue.getHexValue(Enum64.BIT1); } catch (Exception e) { e64 = e; }
        try { MaskValue.getHexValue(Enum80.BIT1); } catch (Exception e) { e80 = e; }

        // Verify that they threw
        assertNotNull("Caught exception for MaskValue.getHexValue(Enum40.BIT1)", e40);
        // A null here means the static call returned a value for a wider enum, and the test counts
        // that as a failure.
        assertNotNull("Caught exception for MaskValue.getHexValue(Enum64.BIT1)", e64);
        assertNotNull("Caught exception for MaskValue.getHexValue(Enum80.BIT1)", e80);
    }
}
