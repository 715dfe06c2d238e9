package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.libg.GridSheet;
import nxm.sys.test.junit.NMTestCase;

/**
 * GridSheetTest
 * 
 */
public final class GridSheetTest extends NMTestCase {
	/**
	 * 
	 * @param methodName name of a test method for this test class to instantiate
	 */
	public GridSheetTest(String methodName) {
		this(methodName,null);
	}
	/**
	 * 
	 * @param methodName name of a test method for this test class to instantiate
	 * @param midas mainwin
	 */
	public GridSheetTest(String methodName,Midas midas) {
		super(methodName,midas);
	}
	/**
	 * Passes only when reading the object back throws UnsupportedOperationException; if it
	 * deserializes without throwing, the method simply returns and no assertion fails.
	 */
	public void testUnserializable() {
		GridSheet gridSheet= new GridSheet();
		File ramFile = null;
		try {
			ramFile = File.createTempFile("formatserializationtest", "temp");
			FileOutputStream fos = new FileOutputStream(ramFile);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(gridSheet);
			oos.flush();
			fos.close();
			FileInputStream fis = new FileInputStream(ramFile);
			ObjectInputStream ois = new ObjectInputStream(fis);
			// this should throw an UnsupportedOperationException
			ois.readObject();
			fis.close();
		} catch (UnsupportedOperationException ex) {
			// The message names MPanel, not GridSheet, so the exception comes from the MPanel
			// level of the object being serialized; the assertion compares the full toString text.
			String expected = "java.lang.UnsupportedOperationException: nxm.sys.libg.MPanel does NOT currently support Java Serialization";
			assertEquals("GridSheet can not serialize unserializable class",expected,ex.toString());
			return;
		} catch (Exception ex) {
			fail("Unexpected Exception during serialization:" + ex);
		} finally {
			// If createTempFile throws, ramFile is still null here and this call throws a
			// NullPointerException.
			ramFile.delete();
		}
	}
}
