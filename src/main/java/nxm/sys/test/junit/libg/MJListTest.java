package nxm.sys.test.junit.libg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.libg.MJList;
import nxm.sys.test.junit.NMTestCase;

/**
 * MJListTest is the JUnit Test for MJList.java
 */
public final class MJListTest extends NMTestCase {
  /**
   * 
   * @param methodName name of a test method for this test class to instantiate
   */
  public MJListTest(final String methodName) {
    this(methodName,null);
  }
  /**
   * 
   * @param methodName name of a test method for this test class to instantiate
   * @param midas mainwin
   */
  public MJListTest(final String methodName,final Midas midas) {
    super(methodName,midas);
  }
	
  /**
   * tests when Java serialization is attempted
   */
  public void testUnserializable() {
  	// Built with a null first argument and zero sizes, which is enough for serialization.
  	MJList mjList= new MJList(null,0,0);
  	File ramFile = null;
  	try {
	  	ramFile = File.createTempFile("dataserializationtest", "temp");
	  	FileOutputStream fos = new FileOutputStream(ramFile) ;
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(mjList);
		oos.flush();
		fos.close() ;
		FileInputStream fis = new FileInputStream(ramFile);
		ObjectInputStream ois = new ObjectInputStream(fis);
		ois.readObject();// this should throw an UnsupportedOperationException
		fis.close() ;
		fail("Expected UnsupportedOperationException during serialization of MJList");
  	}
    catch(UnsupportedOperationException ex) {
      // The rejection comes from TableSorter rather than MJList itself, and the full message text
      // must match exactly.
      String expected = "java.lang.UnsupportedOperationException: nxm.sys.libg.TableSorter does NOT currently support Java Serialization";
      assertEquals("MJList can not serialize unserializable class",expected,ex.toString());
      return;
    }
    catch(Exception ex) {
      fail("Unexpected Exception during serialization:"+ex);
    }
    finally {
      // If createTempFile threw, ramFile is null here and this call fails.
      ramFile.delete();
    }
  }
}
