package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.libg.TableSorter;
import nxm.sys.test.junit.NMTestCase;

/**
 * MidasJUnit test for TableSorter.java 
 * Only checks that TableSorter correctly refuses Java Serialization.
 */
public final class TableSorterTest extends NMTestCase {
	/**
	 * Constructor - ONLY use is via JUnit testSuite
	 * @param methodName
	 */
	public TableSorterTest(String methodName) {
		this(methodName,null);
	}
	
	/**
	 * Constructor - ONLY use is via testSuite
	 * @param methodName The method name for the test
	 * @param midas Static Local JMidas
	 */
	public TableSorterTest(String methodName, Midas midas) {
		super(methodName,midas);
	}

	/**
	 * Test that TableSorter is appropriately not Serializable
	 * @see TableSorter
	 */
	public void testUnserializable() {
		// Built with null and 0 arguments; the constructor must accept them so the test can get as
		// far as serialization.
		TableSorter tableSorter=new TableSorter(null,null,null,0); // Create the unserializable sorter
		// ramFile stays null if createTempFile throws, and the finally block then calls delete on
		// null.
		File ramFile=null;
		try {
			//Create place to write the 'serialized' file:
            ramFile = File.createTempFile("mjpanelserializationtest", "temp");
            FileOutputStream fos = new FileOutputStream(ramFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            
            //Actually try to Serialize -- this should raise an UnsupportedOperationException
            oos.writeObject(tableSorter);
            oos.flush();
            // Only fos is closed; oos is flushed first so buffered bytes reach the file.
            fos.close();

            //If somehow didn't raise -- read it back
            FileInputStream fis = new FileInputStream(ramFile);
            ObjectInputStream ois = new ObjectInputStream(fis); 
            // Reached only if writeObject did not throw; the test then fails.
            ois.readObject();
            fis.close();
            fail("TableSorter serialized without raising UnsupportedOperationException");

        }    
		catch (UnsupportedOperationException e) {
			//writeObject must raise with this message:
			String expected="java.lang.UnsupportedOperationException: nxm.sys.libg.TableSorter does NOT currently support Java Serialization";

			// The whole toString text must match, both the class name and the message.
			assertEquals("TableSorter can not serialize unserializable class",expected,e.toString());  

		}
		catch (Exception e) {
			
			// Any other exception, including temp file I/O errors, fails the test.
			fail("Unexpected Exception during serialization:" + e);

		}
		finally {
			//Clean up temporarily created file
			ramFile.delete();
		}
		
	}
}
