package nxm.sys.test.junit.libg;

import java.util.List;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Table;
import nxm.sys.libg.LayerT5;
import nxm.sys.libg.Point3D;
import nxm.sys.test.junit.NMTestCase;

import org.junit.Before;
import org.junit.Test;

/**
 * LayerT5Test provides functional tests for nxm.sys.libg.LayerT5.java.<br>
 * setUp() loads a datafile into LayerT5 and adds 3 points manually.<br>
 * clear() is tested to ensure it removes all points <br>
 * deletePoint() is tested to ensure that a point can be deleted and the pointsNulled array of deleted<br>
 * deletePoints() is tested to ensure that points can be deleted and the pointsNulled array of deleted is updated<br>
 *  points is properly updated each time a later is removed<br>
 * peekAtNextNulledIndex() is tested to ensure that it returns the correct index to the last nulled layer T5 point<br>
 * getPointsAsList() is tested to ensure that the list is properly formed and contains all non-null points<br>
 * 
 *
 */
public class LayerT5Test extends NMTestCase {
	
	private LayerT5 lt5;
	
	/**
	 * 
	 * @param methodName name of a test method for this test class to instantiate
	 */
	public LayerT5Test(String methodName) {
		this(methodName,null);
	}
	/**
	 * 
	 * @param methodName name of a test method for this test class to instantiate
	 * @param midas mainwin
	 */
	public LayerT5Test(String methodName,Midas midas) {
		super(methodName,midas);
	}
	
	/**
	 * Sets up the test fixture. Called before every test case method.
	 */
	@Override
	@Before
	public void setUp() {
		// Each test starts from a new layer, so deletions in one test do not carry over to
		// another.
		lt5 = new LayerT5();
		DataFile df = new DataFile(getMidas(),urlDat+"ellipse5000.prm");
		df.open();
		lt5.setFile(df, null, null);
		// The ellipse file is loaded and processed only so that the layer holds file-backed state;
		// clear() then removes all of those points.
		lt5.process();
		
		//wipe it all out and put in 3 points.
		lt5.clear();
		
		// The three points set below go into indexes 0, 1 and 2, and every test assumes exactly
		// these three indexes are filled.
		Table pnt =new Table("{POS=(45.0,0,0),ELPS=(30000.0, 7000.0, 0),NAME=JEREMY}");
		lt5.setPoint(0,pnt);
		pnt =new Table("{POS=(60.0,15.0,0),ELPS=(30000.0, 7000.0, 60),NAME=JAY}");
		lt5.setPoint(1,pnt);
		pnt =new Table("{POS=(105,15.0,0),ELPS=(30000.0, 7000.0, 105.0),NAME=JEFF}");
		lt5.setPoint(2,pnt);
		
		df.close();
	}
	

	/**
	 * test for clear() in LayerT5
	 */
	@Test
	public void testClear() {
		lt5.clear();
		assertEquals("The count of points should be 0", 0,lt5.getPointsSize());
		// clear() must also empty the record of nulled indexes, not just the points.
		assertEquals("the size of pointsNulled should be 0", 0, lt5.getPointsNulledSize());
		assertNull("after clearing, the first point should be null", lt5.getPoint(0));
		
	}

	/**
	 * test for deletePoint() in LayerT5
	 */
	@Test
	public void testDeletePoint() {
		assertNotNull(lt5.getPoint(1));
		lt5.deletePoint(1);
		assertNull(lt5.getPoint(1));
		// Deleting a point leaves a null slot at its index and records that index as nulled.
		assertEquals("The size of points nulled should be 1", 1, lt5.getPointsNulledSize());
		// The index just deleted, 1, must be the next one peekAtNextNulledIndex reports.
		assertEquals("The next index should be 1",1,lt5.peekAtNextNulledIndex());
	}

	/**
	 * test for deletePoints() in LayerT5
	 */
	@Test
	public void testDeletePoints() {
		// Both ends are included: indexes 0 and 1 are nulled, giving a nulled count of 2 while
		// index 2 stays set.
		lt5.deletePoints(0, 1);
		for (int i=0; i<2; i++){
			assertNull(lt5.getPoint(i));
		}
		assertEquals("the size of pointsNulled should be 2", 2, lt5.getPointsNulledSize());
		assertNotNull("We should still have a point at index 2", lt5.getPoint(2));		
	}

	/**
	 * test for getPointsAsList in LayerT5
	 */
	@Test
	public void testGetPointsAsList() {
		lt5.deletePoint(1);
		List<Point3D> layT5Pts = lt5.getPointsAsList();

		// Only the absence of nulls is checked here; an empty list would also pass.
		for (Point3D point : layT5Pts) {
			assertNotNull("Nulled point should not be included when getting points as a List", point);
		}
		

	}

}
