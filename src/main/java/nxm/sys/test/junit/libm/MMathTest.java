package nxm.sys.test.junit.libm;

import nxm.sys.lib.Midas;
import nxm.sys.libm.MMath;
import nxm.sys.test.junit.NMTestCase;

/**
 * MidasJUnit test for MMath from libm 
 * NaN results are checked as a special case,
 * since comparing NaN to NaN would not register as equal.
 */
public final class MMathTest extends NMTestCase {
	/**
	 * Tolerance for faster log
	 */
	private static final float FAST_LOG_TOL = 0.0002f;

	/**
	 * Start of the tested range
	 */
	private static final float FAST_LOG_MIN = -1;
	/**
	 * End of the tested range
	 */
	private static final float FAST_LOG_MAX = 1000;
	/**
	 * Step through the tested range
	 */
	private static final float FAST_LOG_STEP = 0.01f;

	/**
	 * Constructor - ONLY use is via JUnit testSuite
	 * @param methodName
	 */
	public MMathTest(String methodName) {
		this(methodName,null);
	}
	
	/**
	 * Constructor - ONLY use is via testSuite
	 * @param methodName The method name for the test
	 * @param midas Static Local JMidas
	 */
	public MMathTest(String methodName, Midas midas) {
		super(methodName,midas);
	} 

	/**
	 * Test MMath.fastLog(float) against the natural 
	 * log of java.lang.Math
	 */
	public void testFastLog() {
		// Starting at -1 covers negative inputs and values near 0, where Math.log gives NaN or
		// -Infinity.
		for(float val = FAST_LOG_MIN; val < FAST_LOG_MAX; val+=FAST_LOG_STEP) {
			// The float step builds up rounding error, so the sampled values drift slightly off
			// exact hundredths.
			float exp = (float) Math.log( val );
			float act = MMath.fastLog( val );
			// NaN never compares equal to itself, so a NaN expectation is checked with isNaN
			// instead of assertEquals.
			if (Float.isNaN(exp)) {
				assertTrue("MMath.fastLog("+val+") = NaN", Float.isNaN(act));
			} else {
				assertEquals("MMath.fastLog("+val+") = Math.log("+val+") +/-"+FAST_LOG_TOL,exp,act,FAST_LOG_TOL);
			}
		}
	}


	/**
	 * Test MMath.fastLog2(float) base 2 log operation
	 */
	public void testFastLog2() {
		double log2 = Math.log(2); //precalculated divisor for base 2
		for(float val = FAST_LOG_MIN; val < FAST_LOG_MAX; val+=FAST_LOG_STEP) {
			// Change of base: log2(x) = ln(x)/ln(2); for x=8 that gives 2.079/0.693 = 3.
			float exp = (float) (Math.log( val ) / log2);
			float act = MMath.fastLog2( val );
			if (Float.isNaN(exp)) {
				assertTrue("MMath.fastLog2("+val+") = NaN", Float.isNaN(act));
			} else {
				assertEquals("MMath.fastLog2("+val+") = Math.log("+val+")/log(2) +/-"+FAST_LOG_TOL,exp,act,FAST_LOG_TOL);
			}
		}
	}
}
