package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.libg.MBox;
import nxm.sys.libg.MFrame;
import nxm.sys.test.junit.NMTestCase;

import org.junit.Before;

/**
 * <p>
 * MFrameTest
 * 
 */
public final class MFrameTest extends NMTestCase {
	private boolean skippingBecauseHeadless = false;
	private MFrame mFrame;
	
	/**
	 * @param methodName name of a test method for this test class to instantiate
	 */
	public MFrameTest(String methodName) {
		this(methodName,null);
	}
	/**
	 * @param methodName name of a test method for this test class to instantiate
	 * @param midas Midas
	 */
	public MFrameTest(String methodName,Midas midas) {
		super(methodName,midas);
	}
	/**
	 * Sets up the test fixture. Called before every test case method.
	 */
	@Override
	@Before
	public void setUp() {
		// Frames cannot be built without a display, so in headless mode the setup is skipped and
		// the flag makes the test return early.
		if (Shell.isHeadless()) {
			skippingBecauseHeadless = true;
			return;
		}
		// The fixture is built in setUp, so the test method itself only has to serialize it.
		mFrame = new MFrame("test",new MBox());
	}
	/**
	 * tests when Java serialization is attempted
	 */
	public void testUnserializable() {
		if (skippingBecauseHeadless) {
			getMidas().info("Skipping testUnserializable because HEADLESS");
			return;
		}
		File ramFile = null;
		// As with the other frame tests, the test passes only if deserialization throws
		// UnsupportedOperationException; returning normally leaves the test passing without any
		// assertion.
		try {
			ramFile = File.createTempFile("dataserializationtest", "temp");
			FileOutputStream fos = new FileOutputStream(ramFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mFrame);
			oos.flush();
			fos.close();
			FileInputStream fis = new FileInputStream(ramFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// this should throw an UnsupportedOperationException
			ois.readObject();
			fis.close();
		} catch (UnsupportedOperationException ex) {
			String expected = "java.lang.UnsupportedOperationException: nxm.sys.libg.MFrame does NOT currently support Java Serialization";
			assertEquals("MPanel can not serialize unserializable class",expected,ex.toString());
			return;
		} catch (Exception ex) {
			fail("Unexpected Exception during serialization:" + ex);
		} finally {
			// If createTempFile fails, ramFile is null and this call throws.
			ramFile.delete();
		}
	}
}
