package nxm.sys.test.junit.libg;

import nxm.sys.lib.Midas;
import nxm.sys.libg.Layer;
import nxm.sys.test.junit.NMTestCase;

/**
 * LayerTest.java: this is essentially a functional JUnit Test of the public methods of Layer.java
 */
public final class LayerTest extends NMTestCase {
	/**
	 * Create a LayerTest instance.
	 * @param methodName name of a test method for this test class to instantiate
	 */
	public LayerTest(final String methodName) {
		this(methodName,null);
	}
	/**
	 * Create a LayerTest instance.
	 * @param methodName name of a test method for this test class to instantiate
	 * @param midas mainwin
	 */
	public LayerTest(final String methodName,final Midas midas) {
		super(methodName,midas);
	}
	/**
	 * test Layer method: {@link Layer#testSlidingMinMax(int, int,
	 * int, int, double[][], int)}
	 */
	public void testTestSlidingMinMax() {
		int colMin = 0;
		int colMax = 1;
		// Each row is one {min, max} pair in sequence order. Rows 1 (-20), 2 (30), 7 (80) and 11
		// (-120) hold the extremes the cases below rely on.
		double[][] minMaxValues = {{-1.0  ,  1.0},
				{-20.0  ,  2.0},
				{-3.0  ,  30.0},
				{-4.0  ,  4.0},
				{-5.0  ,  0.5},
				{-0.6  ,  6.0},
				{-7.0  ,  0.7},
				{-80.0  ,  80.0},
				{-9.0  ,  0.9},
				{-10.0  ,  10.0},
				{-11.0  ,  1.1},
				{-120.0  ,  12.0},
				{-1.3  ,  13.0},
				{-14.0  ,  1.4},
				{-1.5  ,  15.0},
				{-16.0  ,  16.0},
				{-1.7  ,  1.7},
				{-18.0  ,  -1.8},
				{-1.9  ,  1.9},
				{-2.0  ,  2.0},
				{-2.1  ,  2.1}};
		// An 8-slot circular buffer, so reportIndex values of 8 or more exercise wrap-around.
		int buffLength = 8;
		int autoL = 6;
		int indexResetAutoL = 40;
		// -1 for newAutoL appears to leave the auto length unchanged in these cases, since
		// indexResetAutoL (40) is beyond every row anyway.
		int newAutoL = -1;
		int reportIndex = 6;

		double[] expected = {-20.0, 30.0};
		// The call returns {smallest min, largest max} over the visible window when reportIndex is
		// reached; colMin and colMax index that pair.
		double[] smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		
		// the simplest case, this tests that reportIndex works 
		// with no change in autoL, and no wrap of circular buffer
		assertEquals("SlidingMinMax no wrap test, smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax no wrap test, largest Max",expected[colMax],smallestMinLargestMax[colMax]);

		// in this test, the largest max is just to the left of the screen
		// this can catch if the overwriting of a max occurs improperly  
		autoL = 8;
		indexResetAutoL = 40;
		newAutoL = -1;
		// At index 15 with autoL 8, the expected max is 16.0 from row 15 itself, not 80.0 from row
		// 7, so row 7 must already have dropped out of the window.
		reportIndex = 15;
		expected[colMin] = -120.0;
		expected[colMax] = 16.0;
		smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		assertEquals("SlidingMinMax largest max just overwritten, smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax largest max just overwritten, largest Max",expected[colMax],smallestMinLargestMax[colMax]);
		
		// in this test, the largest max is at the end of the screen
		// and the buffer has wrapped
		// there is no change to autoL
		autoL = 6;
		indexResetAutoL = 40;
		newAutoL = -1;
		reportIndex = 12;
		expected[colMin] = -120.0;
		// At index 12 with autoL 6 the expected max is row 7's 80.0, so the window still reaches
		// back that far even though the buffer has wrapped.
		expected[colMax] = 80.0;
		smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		assertEquals("SlidingMinMax wrapped and largest max at end of buffer, " +
				"smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax wrapped and largest max at end of buffer, " +
				"largest Max",expected[colMax],smallestMinLargestMax[colMax]);

		
		// test for only 1 value added
		
		autoL = 6;
		indexResetAutoL = 40;
		newAutoL = -1;
		// reportIndex 0 reports after just the first row, so both values come from row 0.
		reportIndex = 0;
		expected[colMin] = -1.0;
		expected[colMax] = 1.0;
		smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		assertEquals("SlidingMinMax only 1 value added, smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax only 1 value added, largest Max",expected[colMax],smallestMinLargestMax[colMax]);
		
		
		
		// in this test, the largest max is not overwritten, but the index at which
		// the change happens is earlier than (to the left of) the largest max
		// this can catch if automatically removed values, that the indexes of
		// minMax data, are not updated properly.
		// this is more complicated, because values are automatically added, and automatically removed
		autoL = 2;
		// The auto length goes from 2 to 6 at index 6, so rows 1 and 2 are counted again in the
		// expected values.
		indexResetAutoL = 6;
		newAutoL = 6;
		reportIndex = 6;
		expected[colMin] = -20.0;
		expected[colMax] = 30.0;
		smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		assertEquals("SlidingMinMax auto length change that affects min and max, " +
				"smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax auto length change that affects min and max, " +
				"largest Max",expected[colMax],smallestMinLargestMax[colMax]);
		
		
		
		
		// in this test, no change in automatic length   
		// this can catch if automatically- or newly- removed values, that the indexes of
		// minMax data, are not updated properly. 
		autoL = 2;
		indexResetAutoL = 40;
		// indexResetAutoL 40 is never reached, so newAutoL 6 is not applied and the window stays
		// at 2 rows: rows 5 and 6 give -7.0 and 6.0.
		newAutoL = 6;
		reportIndex = 6;
		expected[colMin] = -7.0;
		expected[colMax] = 6.0;
		smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		assertEquals("SlidingMinMax no auto length change, " +
				"smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax no auto length change, " +
				"largest Max",expected[colMax],smallestMinLargestMax[colMax]);
		
		
		
		
		// in this test, the largest max is left alone but the smallest min, from above,
		// is overwritten
		// this can catch if automatically removed values, that the indexes of
		// minMax data, are not updated properly.  
		autoL = 6;
		indexResetAutoL = 6;
		newAutoL = 5;
		reportIndex = 6;
		expected[colMin] = -7.0;
		expected[colMax] = 30.0;
		smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		assertEquals("SlidingMinMax auto length change that affects only min, " +
				"smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax auto length change that affects only min, " +
				"largest Max",expected[colMax],smallestMinLargestMax[colMax]);
		
		
		
		
		// test capping of autoL at buffLength-1, 
		// compares with buff-1 case expected here
		autoL = 9;
		indexResetAutoL = 20;  
		newAutoL = 5;
		reportIndex = 20;
		expected[colMin] = -18.0;
		expected[colMax] = 2.1;
		smallestMinLargestMax = Layer.testSlidingMinMax(buffLength, autoL, indexResetAutoL, newAutoL, minMaxValues, reportIndex);
		assertEquals("SlidingMinMax capping of autoL to buffer size, " +
				"smallest Min",expected[colMin],smallestMinLargestMax[colMin]);
		assertEquals("SlidingMinMax capping of autoL to buffer size, " +
				"largest Max",expected[colMax],smallestMinLargestMax[colMax]);
		
		
		
	}
	
}
