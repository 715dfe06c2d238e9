package nxm.net.test.junit.lib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nxm.net.lib.RTPHeader;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/**
 * Contains methods to test the functionality provided by {@link RTPHeader}.
 */
public class RTPHeaderTest extends NMTestCase
{
	public RTPHeaderTest(String name)
	{
		this(name, null);
	}

	public RTPHeaderTest(String name, Midas midasObj)
	{
		super(name, midasObj);
	}

	/**
	 * Tests the behavior of {@code addToSeqNumberWithWrap} with various
	 * parameters.
	 * 
	 * @see RTPHeader#addToSeqNumberWithWrap(int, int)
	 */
	public void testAddToSeqNumberWithWrap()
	{
		try
		{
			// make method accessible for this test
			Method method = RTPHeader.class.getDeclaredMethod("addToSeqNumberWithWrap", int.class, int.class);
			// invoke ignores the RTPHeader.class receiver because the method is static. Renaming
			// the method or changing its parameters breaks the lookup at run time.
			method.setAccessible(true);

			/*
			 * test addition wraps over max possible RTP sequence number:
			 * (0xFFFE + 5) mod 0x10000 == 3
			 */
			int value = (int) method.invoke(RTPHeader.class, 65534, 5);
			// (65534 + 5) = 65539, and 65539 - 65536 = 3.
			this.assertEquals("RTPHeader.addToSeqNumberWithWrap 0xFFFE + 5", 3, value);

			// test negative addition
			value = (int) method.invoke(RTPHeader.class, 20, -21);
			// 20 - 21 = -1 wraps to 65535, so results stay in 0..65535.
			this.assertEquals("RTPHeader.addToSeqNumberWithWrap 20 - 21", 65535, value);

			// test addition without wrap
			value = (int) method.invoke(RTPHeader.class, 20, 2000);
			this.assertEquals("RTPHeader.addToSeqNumberWithWrap 20 + 2000", 2020, value);
		} catch(NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e)
		{
			throw new RuntimeException("RTPHeaderTest testAddToSeqNumberWithWrap failed", e);
		}
	}

	/**
	 * Tests the behavior of {@code computeNumPktsAhead} with various parameters.
	 *
	 * @see RTPHeader#computeNumPktsAhead(int, int)
	 */
	public void testComputeNumPktsAhead()
	{
		try
		{
			// make method accessible for this test
			Method method = RTPHeader.class.getDeclaredMethod("computeNumPktsAhead", int.class, int.class);
			method.setAccessible(true);

			// a current value just below the wrap point is behind a small previous value
			int value = (int) method.invoke(RTPHeader.class, 65534, 5);
			this.assertEquals("RTPHeader.computeNumPktsAhead current:0xFFFE previous:5", -7, value);

			// test subtraction wraps the expected number of times
			value = (int) method.invoke(RTPHeader.class, 8, 65528);
			this.assertEquals("RTPHeader.computeNumPktsAhead current:8 previous:0xFFF8", 16, value);

			// test an uninitialized previous value
			value = (int) method.invoke(RTPHeader.class, 8, -1);
			this.assertEquals("RTPHeader.computeNumPktsAhead current:8 previous:NOT_INITIALIZED", 1, value);
		} catch(NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e)
		{
			throw new RuntimeException("RTPHeaderTest testAddToSeqNumberWithWrap failed", e);
		}
	}

	/**
	 * Test the behavior of {@code computeNumPktsBetween} with various
	 * parameters.
	 * 
	 * @see RTPHeader#computeNumPktsBetween(int, int)
	 */
	public void testComputeNumPktsBetween()
	{
		try
		{
			// make method accessible for this test
			Method method = RTPHeader.class.getDeclaredMethod("computeNumPktsBetween", int.class, int.class);
			method.setAccessible(true);

			// a current value just below the wrap point and a small previous value
			int value = (int) method.invoke(RTPHeader.class, 65534, 5);
			this.assertEquals("RTPHeader.computeNumPktsBetween current:0xFFFE previous:5", 0x6, value);

			// test subtraction wraps the expected number of times
			value = (int) method.invoke(RTPHeader.class, 8, 65528);
			this.assertEquals("RTPHeader.computeNumPktsBetween current:8 previous:0xFFF8", 15, value);

			// test an uninitialized previous value
			value = (int) method.invoke(RTPHeader.class, 8, -1);
			this.assertEquals("RTPHeader.computeNumPktsBetween current:8 previous:NOT_INITIALIZED", 0, value);
		} catch(NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e)
		{
			throw new RuntimeException("RTPHeaderTest testAddToSeqNumberWithWrap failed", e);
		}
	}

	/**
	 * Test the correct wrap when decrementing a Sequence Number.
	 *
	 * @see RTPHeader#decrementAndWrapSeqNum(int)
	 */
	public void testDecrementAndWrapSeqNum()
	{
		try
		{
			// make method accessible for this test
			Method method = RTPHeader.class.getDeclaredMethod("decrementAndWrapSeqNum", int.class);
			method.setAccessible(true);

			// test 0 wraps 1 times
			int value = (int) method.invoke(RTPHeader.class, 0);
			this.assertEquals("RTPHeader.decrementAndWrapSeqNum original:0", 65535, value);
		} catch(NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e)
		{
			throw new RuntimeException("RTPHeaderTest testAddToSeqNumberWithWrap failed", e);
		}
	}

	/**
	 * Test the correct wrap when incrementing a Sequence Number.
	 *
	 * @see RTPHeader#incrementAndWrapSeqNum(int)
	 */
	public void testIncrementAndWrapSeqNum()
	{
		try
		{
			// make method accessible for this test
			Method method = RTPHeader.class.getDeclaredMethod("incrementAndWrapSeqNum", int.class);
			method.setAccessible(true);

			// test 0xFFFF wraps 1 times
			int value = (int) method.invoke(RTPHeader.class, 65535);
			this.assertEquals("RTPHeader.decrementAndWrapSeqNum original:0", 0, value);
		} catch(NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e)
		{
			throw new RuntimeException("RTPHeaderTest testAddToSeqNumberWithWrap failed", e);
		}
	}

}
