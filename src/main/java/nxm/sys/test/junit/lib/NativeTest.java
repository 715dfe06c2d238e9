/*
 * Checks native memory calls when Native.canUse is true: allocates 8 bytes, expects a nonzero
 * address, frees it and expects 0 back; otherwise it only logs that the test was skipped.
 */
package nxm.sys.test.junit.lib;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Native;
import nxm.sys.test.junit.NMTestCase;

// -----------------------------------------------------------------------------
/**
 * JUnit test class for Native
 * 
 * @see nxm.sys.lib.Native
 * @see nxm.sys.test.junit.NMTestCase
 * 
 */
public final class NativeTest
extends NMTestCase
{
	//
	// Constructor
	//
	public NativeTest(String methodName)
	{
		super(methodName,null);
	}

	public NativeTest(String methodName,Midas midas)
	{
		super(methodName,midas);
	}

	//
	// Test Methods
	//
	public void testAlloc()
	{
		if (Native.canUse)
		{
			// alloc(..) and free(..)
			int allocBytes = 8;
			// A zero address counts as a failed allocation.
			long nativePtrAddress = Native.alloc(allocBytes);
			assertTrue("Native.alloc() -> " + nativePtrAddress,nativePtrAddress != 0);

			// Frees the same address alloc returned; 0 is the expected success result.
			int freeResult = Native.free(nativePtrAddress);
			assertEquals("Native.free() -> " + freeResult,0,freeResult);
		}
		else
		{
			info("Native code not available for use. Skipping test");
		}
	}

	/**
	 * Empty body; free(..) is covered inside testAlloc.
	 */
	public void testFree()
	{
		// see testAlloc(..)
	}

}
// -----------------------------------------------------------------------------
