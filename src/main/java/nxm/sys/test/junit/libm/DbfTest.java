/*
 * Runs Dbf.work and Dbf.process over the shared input table inside a Data object, then reads each
 * element back through that Data object and compares it with a value from Math.log.
 */
package nxm.sys.test.junit.libm;

import nxm.sys.lib.Data;
import nxm.sys.lib.Midas;
import nxm.sys.libm.Dbf;
import nxm.sys.test.junit.NMTestCase;

/** Test the DBF() operation.
 */
public class DbfTest extends NMTestCase {

	public DbfTest(String methodName) {
		this(methodName,null);
	}
	
	public DbfTest(String methodName, Midas midas) {
		super(methodName,midas);
	}

	static final float input[] = 
		
	{1f, 1.6f, 2f, 3.2f, 4f, 5f, 10f, 20f, 40f, 50f, 100f, 500f, 1e3f, 1e4f, 1e5f, 1e6f, 1e9f, 4e9f, 5e9f};
	
	/**
	 * Absolute error allowed per element, in the same units as the expected values.
	 */
	final float tolerance = 0.5f;
	
	/** Tests the classic work() operation
	 */
	public void testWork() {
		
		int flags=0;
		
		Data d = new Data(input, 1);
		int size=input.length;

		byte[] buf = d.getBuf();
		
		// The result is read back from d, not from buf.
		Dbf.work(buf, size, flags);
		
		validateResult(input,d,size);
	}
	
	/** Tests the "common" process operation.
	 */
	public void testProcess() {
		
		int flags=0;
		
		Data d = new Data(input, 1);
		int size=input.length;

		byte[] buf = d.getBuf();
		
		Dbf.process(buf, size, flags);
		
		validateResult(input,d,size);
	}

	private void validateResult(final float[] input, Data d, int size) {
		for (int i=0; i<size; i++) {
			float x = input[i];
			// ln(x) times 4.3429448190325 equals 10·log10(x); for example, x=100 expects about
			// 20.0 and x=1e9 expects about 90.0.
			float expect = (float) (Math.log(x) * 4.3429448190325);
			assertEquals("dbf("+x+") ", expect, d.getF(i), tolerance);
		}
	}
}
