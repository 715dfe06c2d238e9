/*
 * Checks private helpers of RTPICEPacketsCache through reflection, plus the public calcYDelta,
 * using fixed inputs and expected results. The expected results treat counts as 32-bit wrapping
 * values, so negative longs such as -2 stand for 0xFFFFFFFE. The Y-delta tests build ICE packets
 * with formICEPacket, which takes time and layout from elements 10 and 12 of the same data file.
 * Counts and timestamps are then changed between assertions.
 */
package nxm.net.test.junit.lib;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import nxm.net.lib.RTPICEPacketsCache;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.ICEPacket;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

/**
 * Contains methods to test the functionality provided by {@link RTPICEPacketsCache}.
 */
public class RTPICEPacketsCacheTest extends NMTestCase
{

	public RTPICEPacketsCacheTest(String name)
	{
		this(name, null);
	}

	public RTPICEPacketsCacheTest(String name, Midas midasObj)
	{
		super(name, midasObj);
	}

	/**
	 * Test the behavior of {@code numIcePacketsAhead} with various parameters.
	 *
	 * @see RTPICEPacketsCache#numIcePacketsAhead(long, long)
	 */
	public void testNumIcePacketsAhead() {
		try {
			// make method accessible for this test
			Method method = RTPICEPacketsCache.class.getDeclaredMethod("numIcePacketsAhead", long.class, long.class);
			// If the name or parameter types change, getDeclaredMethod throws
			// NoSuchMethodException, and the catch turns that into a RuntimeException.
			method.setAccessible(true);

			// a current count just below the wrap point is behind a small previous count
			long value = (long) method.invoke(RTPICEPacketsCache.class, -2, 5);
			this.assertEquals("RTPICEPacketsCache.numIcePacketsAhead current:0xFFFFFFFE previous:5", -7, value);

			// test subtraction wraps the expected number of times
			value = (long) method.invoke(RTPICEPacketsCache.class, 8, -8);
			this.assertEquals("RTPICEPacketsCache.numIcePacketsAhead current:8 previous:0xFFFFFFF8", 16, value);

			// Without a wrap, the plain difference 20 - 21 = -1 is expected.
			value = (long) method.invoke(RTPICEPacketsCache.class, 20, 21);
			this.assertEquals("RTPICEPacketsCache.numIcePacketsAhead current:20 previous:21", -1, value);
		} catch(NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e)
		{
			throw new RuntimeException("RTPICEPacketsCacheTest numIcePacketsAhead failed", e);
		}
	}

	public void testCalcYDelta() {
		DataFile df = new DataFile(getMidasContext(), "nxm.sys.test.test_outoforder.tmp");

		// Counts -2 and 10, with timestamps from file elements 10 and 12. For this pair calcYDelta
		// is expected to return the fallback -123 passed as its third argument.
		ICEPacket icePkt1 = formICEPacket(10, -2, df);
		ICEPacket icePkt2 = formICEPacket(12, 10, df);

		double value = RTPICEPacketsCache.calcYDelta(icePkt1, icePkt2, -123);
		this.assertEquals("RTPICEPacketsCache.calcYDelta current:0xFFFFFFFE previous:10", -123.0, value);

		// Equal counts must also give the fallback value.
		icePkt1.setCount(4);
		icePkt2.setCount(4);
		value = RTPICEPacketsCache.calcYDelta(icePkt1, icePkt2, -123);
		this.assertEquals("RTPICEPacketsCache.calcYDelta current:4 previous:4", -123.0, value);
	}


	public void testIsValidICEPacketPairForYDelta() {
		try {
			DataFile df = new DataFile(getMidasContext(), "nxm.sys.test.test_outoforder.tmp");

			// Elements 10 and 12 give distinct timestamps, and counts -2 and 2 are four apart
			// across the wrap. The method is expected to accept this pair.
			ICEPacket icePkt1 = formICEPacket(10, -2, df);
			ICEPacket icePkt2 = formICEPacket(12, 2, df);

			// make method accessible for this test
			Method method = RTPICEPacketsCache.class.getDeclaredMethod("isValidICEPacketPairForYDelta", ICEPacket.class, ICEPacket.class);
			method.setAccessible(true);

			// Normal case
			boolean value = (boolean) method.invoke(RTPICEPacketsCache.class, icePkt1, icePkt2);
			this.assertEquals("RTPICEPacketsCache.isValidICEPacketPairForYDelta current:0xFFFFFFFE previous:2", true, value);

			// Both packets get the same current time, so only the timestamp differs from the
			// normal case, and the pair must be rejected.
			Time now = Time.currentTime();
			icePkt1.setTC(0, 0, 0.0, now.getWSec(), now.getFSec());
			icePkt2.setTC(0, 0, 0.0, now.getWSec(), now.getFSec());
			value = (boolean) method.invoke(RTPICEPacketsCache.class, icePkt1, icePkt2);
			this.assertEquals("RTPICEPacketsCache.isValidICEPacketPairForYDelta where ICE Packets have same Timestamp value", false, value);

			// Timestamps are still the shared ones set above. 4294967288 is 2^32 - 8, the unsigned
			// form of the -8 used in the count test, and this pair must also be rejected.
			icePkt1.setCount(8);
			icePkt2.setCount(4294967288L);
			value = (boolean) method.invoke(RTPICEPacketsCache.class, icePkt1, icePkt2);
			this.assertEquals("RTPICEPacketsCache.isValidICEPacketPairForYDelta current:8 previous:0xFFFFFFF8", false, value);

			// Equal counts must be rejected as well.
			icePkt1.setCount(10);
			icePkt2.setCount(10);
			value = (boolean) method.invoke(RTPICEPacketsCache.class, icePkt1, icePkt2);
			this.assertEquals("RTPICEPacketsCache.isValidICEPacketPairForYDelta current:10 previous:10", false, value);
		}catch(NoSuchMethodException | SecurityException | InvocationTargetException | IllegalAccessException e)
		{
			throw new RuntimeException("RTPICEPacketsCacheTest numIcePacketsAhead failed", e);
		}
	}

	// Builds an ICE packet from the file's timing and layout with the given count
	private ICEPacket formICEPacket(int inputIndex, long count, DataFile df) {
		// The timestamp comes from the file's time at inputIndex, so packets built from different
		// indices carry different times.
		Time time = df.getTimeAt(inputIndex, new Time());
		ICEPacket icePkt = new ICEPacket(df.getFormat(), df.getFrameSize(), 0);
		icePkt.setTC(0, 0, 0.0, time.getWSec(), time.getFSec());
		icePkt.setBPA(df.getBPA());
		icePkt.setFormat(df.getFormat());
		icePkt.setUserData(df.getXDelta(), 0);
		icePkt.setUserData(df.getXStart(), 1);
		icePkt.setCount(count);

		return icePkt;
	}
}
