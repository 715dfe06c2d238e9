/*
 * Checks prescaler's two helpers that pick n=102 of the maxN=1024 multiples of frameSize 1024. The
 * scattered pick must return between n and 1.1n values, start at 0, end at 1024*1024=1048576, and
 * place its first n values evenly. The random pick must return exactly n distinct values that
 * include both 0 and that last value.
 */
package nxm.sys.test.junit.prim;

import java.util.HashSet;
import java.util.LinkedList;

import nxm.sys.lib.Midas;
import nxm.sys.prim.prescaler;
import nxm.sys.test.junit.NMTestCase;

public class prescalerTest extends NMTestCase{
	
	public prescalerTest(String name){ super(name, null);}
	public prescalerTest(String name, Midas m) { super(name,m); }

	public void testGetNScatteredMultiplesOfValue() {
		final int maxN = 1024;
		// Integer division: 1024/10 gives 102.
		final int n = maxN / 10;
		final int frameSize = 1024;
		final int lastChosen = frameSize * maxN;

		LinkedList<Integer> samples = prescaler.getNScatteredMultiplesOfValue(n, maxN, frameSize);
		int numChosen = samples.size();
		int first = samples.peekFirst();
		int last = samples.peekLast();

		// Accepts 102 up to 112 values, since 102*1.1 is 112.2.
		boolean numChosenInRange = (numChosen >= n) && (numChosen < n*1.1);
		assertTrue("prescaler.getNScatteredMultiplesOfValue number chosen in range", numChosenInRange);

		assertEquals("prescaler.getNScatteredMultiplesOfValue choses first element", 0, first);

		assertEquals("prescaler.getNScatteredMultiplesOfValue choses last element", lastChosen, last);

		//verify placement
		double approxInterval = (double)(((maxN-1) * frameSize)) / (double)n;
		double halfInterval = approxInterval / 2.0;

		int numValuesOutOfRange = 0;
		// Only the first n samples are checked; any extras up to the 10% allowance are not.
		for(int sampleIdx=0; sampleIdx<n; sampleIdx++) {
			int sample = samples.get(sampleIdx);

			// For sampleIdx 10 the expected value is about 102701, so the sample must fall between
			// about 97566 and 107836.
			double expected = approxInterval * (double)sampleIdx;
			double lowBounds = expected - halfInterval;
			double highBounds = expected + halfInterval;

			if( sample < lowBounds || sample > highBounds ) {
				numValuesOutOfRange++;
			}
		}

		assertEquals("prescaler.getNScatteredMultiplesOfValue number values out of range", 0, numValuesOutOfRange);
	}

	public void testGetNRandomMultiplesOfValue() {
		final int maxN = 1024;
		final int n = maxN / 10;
		final int frameSize = 1024;
		final int lastChosen = frameSize * maxN;

		// Being a HashSet, its size counts distinct values only, so the exact-count check also
		// rules out duplicates.
		HashSet<Integer> samples = prescaler.getNRandomMultiplesOfValue(n, maxN, frameSize);
		int numChosen = samples.size();
		boolean first = samples.contains(0);
		boolean last = samples.contains(lastChosen);

		assertEquals("prescaler.getNRandomMultiplesOfValue number chosen is exact", n, numChosen);

		assertTrue("prescaler.getNRandomMultiplesOfValue choses first element", first);

		assertTrue("prescaler.getNRandomMultiplesOfValue choses last element", last);
	}
}
