package nxm.sys.test.junit.libm;

import nxm.sys.lib.Midas;
import nxm.sys.libm.Tolerance;
import nxm.sys.test.junit.NMTestCase;

/**
 * MidasJUnit test for Tolerance.java 
 */
public final class ToleranceTest extends NMTestCase {
	
	
	/**
	 * Constructor - ONLY use is via JUnit testSuite
	 * @param methodName
	 */
	public ToleranceTest(String methodName) {
		this(methodName,null);
	}
	
	/**
	 * Constructor - ONLY use is via testSuite
	 * @param methodName The method name for the test
	 * @param midas Static Local JMidas
	 */
	public ToleranceTest(String methodName, Midas midas) {
		super(methodName,midas);
	}

	/**
	 * Test appropriate equality operations are supported
	 */
	public void testEquals() {
		int TRUE=1;
		int FALSE=0;
		
		double[][] dval1dval2equals=
		{{0.1d,0.1d,TRUE},
		{0.1d,0.2d,FALSE},
		{0.0d,Double.MIN_VALUE,TRUE},
		{1e213d,1.0000000000000001e213d,TRUE},
		{1e213d,1.0000000000000003e213d,FALSE}
		};
		float[][] fval1fval2equals=
		{{0.1f,0.1f,TRUE},
		{0.1f,0.2f,FALSE},
		{1e20f,(1e20f)-(1e13f),TRUE},
		{1e20f,(1e20f)-(2e13f),FALSE},
		};

		for (int i=0;i<dval1dval2equals.length;i++) {
			double dval1=dval1dval2equals[i][0];
			double dval2=dval1dval2equals[i][1];
			// The third column holds 1 or 0 as a number and is turned back into a boolean here.
			boolean expected=dval1dval2equals[i][2] == TRUE;
			assertEquals("Tolerance.equals(double) dval1:" + dval1 + "equals dval2:" + dval2,expected,Tolerance.equals(dval1,dval2));
		}
		for (int i=0;i<fval1fval2equals.length;i++) {
			float fval1=fval1fval2equals[i][0];
			float fval2=fval1fval2equals[i][1];
			boolean expected=fval1fval2equals[i][2] == TRUE;
			assertEquals("Tolerance.equals(float) fval1:" + fval1 + "equals fval2:" + fval2,expected,Tolerance.equals(fval1,fval2));
		}
		
	}
}
