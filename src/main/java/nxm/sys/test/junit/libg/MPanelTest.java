package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.libg.MPanel;
import nxm.sys.test.junit.NMTestCase;

/**
 * MidasJUnit test for MPanel.java 
 * Only checks that MPanel correctly refuses Java Serialization.
 */
public final class MPanelTest extends NMTestCase {
	/**
	 * Constructor - ONLY use is via JUnit testSuite
	 * @param methodName
	 */
	public MPanelTest(String methodName) {
		this(methodName,null);
	}
	
	/**
	 * Constructor - ONLY use is via testSuite
	 * @param methodName The method name for the test
	 * @param midas Static Local JMidas
	 */
	public MPanelTest(String methodName, Midas midas) {
		super(methodName,midas);
	}

	/**
	 * Test that MPanel is appropriately not Serializable
	 * @see MPanel
	 */
	public void testUnserializable() {

		
		// The catch below expects writeObject to throw UnsupportedOperationException for this
		// panel.
		MPanel mPanel=new MPanel(); // Create the unserializable panel
		// ramFile stays null if createTempFile throws, and the finally block then calls delete on
		// null.
		File ramFile=null;
		try {
			//Create place to write panel the 'serialized' file:
            ramFile = File.createTempFile("mpanelserializationtest", "temp");
            FileOutputStream fos = new FileOutputStream(ramFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            
            //Actually try to Serialize panel-- this should raise an UnsupportedOperationException
            oos.writeObject(mPanel);
            oos.flush();
            // Only fos is closed; oos is flushed first so buffered bytes reach the file.
            fos.close();

            //If somehow didn't raise -- read it back
            FileInputStream fis = new FileInputStream(ramFile);
            ObjectInputStream ois = new ObjectInputStream(fis); 
            // Reached only if writeObject did not throw; the test then fails below.
            ois.readObject();
            fis.close();
            fail("MPanel serialized without raising UnsupportedOperationException");

        }    
		catch (UnsupportedOperationException e) {
			//writeObject must raise with this message:
			String expected="java.lang.UnsupportedOperationException: nxm.sys.libg.MPanel does NOT currently support Java Serialization";

			// The whole toString text must match, both the exception class name and the message.
			assertEquals("MPanel can not serialize unserializable class",expected,e.toString());  

		}
		catch (Exception e) {
			
			// Any other exception, including temp file I/O errors, fails the test instead of
			// passing.
			fail("Unexpected Exception during serialization:" + e);

		}
		finally {
			//Clean up temporarily created file
			ramFile.delete();
		}
		
	}
}
