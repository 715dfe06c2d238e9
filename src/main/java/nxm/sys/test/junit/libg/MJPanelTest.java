package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.libg.MJPanel;
import nxm.sys.test.junit.NMTestCase;

/**
 * MidasJUnit test for MJPanel.java 
 * Only checks that MJPanel correctly refuses Java Serialization.
 */
public final class MJPanelTest extends NMTestCase {
	/**
	 * Constructor - ONLY use is via JUnit testSuite
	 * @param methodName
	 */
	public MJPanelTest(String methodName) {
		this(methodName,null);
	}
	
	/**
	 * Constructor - ONLY use is via testSuite
	 * @param methodName The method name for the test
	 * @param midas Static Local JMidas
	 */
	public MJPanelTest(String methodName, Midas midas) {
		super(methodName,midas);
	} 

	/**
	 * Test that MJPanel is appropriately not Serializable
	 * @see MJPanel
	 */
	public void testUnserializable() {
		// The catch below asserts on UnsupportedOperationException, so writeObject is expected to
		// throw it before any bytes of the panel reach the stream.
		MJPanel mjPanel=new MJPanel(); // Create the unserializable panel
		// ramFile stays null if createTempFile throws, and the finally block then calls delete on
		// null.
		File ramFile=null;
		try {
			//Create place to write panel the 'serialized' file:
            ramFile = File.createTempFile("mjpanelserializationtest", "temp");
            FileOutputStream fos = new FileOutputStream(ramFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            
            //Actually try to Serialize panel-- this should raise an UnsupportedOperationException
            oos.writeObject(mjPanel);
            oos.flush();
            // Only fos is closed, which leaves oos unclosed; flush above pushes buffered bytes out
            // first.
            fos.close();

            //If somehow didn't raise -- read it back
            FileInputStream fis = new FileInputStream(ramFile);
            ObjectInputStream ois = new ObjectInputStream(fis); 
            // Reached only if writeObject did not throw; the test then fails below.
            ois.readObject();
            fis.close();
            fail("MJPanel serialized without raising UnsupportedOperationException");

        }    
		catch (UnsupportedOperationException e) {
			//writeObject must raise with this message:
			String expected="java.lang.UnsupportedOperationException: nxm.sys.libg.MJPanel does NOT currently support Java Serialization";

			// The match is on the whole toString text, so the exception class name and the message
			// must both match exactly, down to the spacing.
			assertEquals("MJPanel can not serialize unserializable class",expected,e.toString());  

		}
		catch (Exception e) {
			
			// Any other exception, including an IOException from the temp file, fails the test
			// instead of passing it silently.
			fail("Unexpected Exception during serialization:" + e);

		}
		finally {
			//Clean up temporarily created file
			ramFile.delete();
		}
		
	}
}
