package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.libg.MJTextArea;
import nxm.sys.test.junit.NMTestCase;

import org.junit.Before;

/**
 * MidasJUnit test for MJTextArea.java 
 * Only checks that MJTextArea correctly refuses Java Serialization.
 */
public final class MJTextAreaTest extends NMTestCase {
	
	
	/**
	 * Constructor - ONLY use is via JUnit testSuite
	 * @param methodName
	 */
	public MJTextAreaTest(String methodName) {
		this(methodName,null);
	}
	
	/**
	 * Constructor - ONLY use is via testSuite
	 * @param methodName The method name for the test
	 * @param midas Static Local JMidas
	 */
	public MJTextAreaTest(String methodName, Midas midas) {
		super(methodName,midas);
	} 
	
	/**
	 * True when running headless, so the test is skipped
	 */
	private boolean skippingBecauseHeadless=false;
	
	@Override
	@Before public void setUp() {
		//We CANNOT ACTUALLY RUN THIS TEST TO COMPLETION ON A HEADLESS SYSTEM!
		if (Shell.isHeadless()) {
			skippingBecauseHeadless=true;
			//Skip is logged when the test runs, not here
			return;
		}
	}

	/**
	 * Test that expected unserializable exception is thrown
	 * when try to serialize
	 * @see MJTextArea
	 */
	public void testUnserializable() {
		
		// Returns without any assertion, so a headless run counts as passing.
		if (skippingBecauseHeadless) {
			getMidas().info("Skipping testUnserializable because HEADLESS");
			return;
		}
		
		// writeObject below is expected to throw UnsupportedOperationException before any bytes of
		// the text area are written.
		MJTextArea mjTextArea=new MJTextArea("test");//Create the unserializable JTextArea
		
		// ramFile stays null if createTempFile throws, and the finally block then calls delete on
		// null.
		File ramFile=null;
		try {
			//Create place to write the 'serialized' file:
            ramFile = File.createTempFile("mjpanelserializationtest","temp");
            FileOutputStream fos = new FileOutputStream(ramFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);

            //Actually try to Serialize -- this should raise an UnsupportedOperationException
            oos.writeObject(mjTextArea);
            oos.flush();
            // Only fos is closed; oos is flushed first so buffered bytes reach the file.
            fos.close();
            
            //If somehow didn't raise -- read it back
            FileInputStream fis = new FileInputStream(ramFile);
            ObjectInputStream ois = new ObjectInputStream(fis); 
            // Reached only if writeObject did not throw; the test then fails.
            ois.readObject();
            fis.close();
            fail("MJTextArea serialized without throwing UnsupportedOperationException");

        }    

		catch (UnsupportedOperationException e) {
			
			String expected="java.lang.UnsupportedOperationException: nxm.sys.libg.MJTextArea does NOT currently support Java Serialization";

			// The whole toString text must match, both the class name and the message.
			assertEquals("MJTextArea can not serialize unserializable class",expected,e.toString());  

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
