package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.libg.MBox;
import nxm.sys.libg.MJFrame;
import nxm.sys.test.junit.NMTestCase;

import org.junit.Before;

/**
 * <p>
 * MJFrameTest
 * 
 */
public final class MJFrameTest extends NMTestCase {
	private boolean skippingBecauseHeadless = false;
	private MJFrame mjFrame;

	/**
	 * @param methodName name of a test method for this test class to instantiate
	 */
	public MJFrameTest(String methodName) {
		this(methodName, null);
	}

	/**
	 * @param methodName name of a test method for this test class to instantiate
	 * @param midas MainWin
	 */
	public MJFrameTest(String methodName, Midas midas) {
		super(methodName, midas);
	}

	/**
	 * Sets up the test fixture. Called before every test case method.
	 */
	@Override
	@Before
	public void setUp() {
		// Building an MJFrame needs a display, so a headless run leaves mjFrame unset and only
		// raises the skip flag.
		if (Shell.isHeadless()) {
			skippingBecauseHeadless = true;
			return;
		}
		mjFrame = new MJFrame("test", new MBox());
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
		// Writing succeeds; the rejection is expected only on readObject, and its message must
		// name MJFrame exactly.
		try {
			ramFile = File.createTempFile("mjframeserializationtest", "temp");
			FileOutputStream fos = new FileOutputStream(ramFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(mjFrame);
			oos.flush();
			fos.close();
			FileInputStream fis = new FileInputStream(ramFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// this should throw an UnsupportedOperationException
			ois.readObject();
			fis.close();
		} catch (UnsupportedOperationException ex) {
			String expected = "java.lang.UnsupportedOperationException: nxm.sys.libg.MJFrame does NOT currently support Java Serialization";
			assertEquals("MJFrame can not serialize unserializable class", expected, ex.toString());
			return;
		} catch (Exception ex) {
			fail("Unexpected Exception during serialization:" + ex);
		} finally {
			// If createTempFile threw, ramFile is still null and this call throws a
			// NullPointerException.
			ramFile.delete();
		}
	}
}
