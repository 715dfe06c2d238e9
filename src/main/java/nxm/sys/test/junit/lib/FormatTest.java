/*
 * Checks that a Format built from a pattern survives Java serialization. It is written to a
 * temporary file and read back, and the copy's pattern and field position are compared with the
 * original's by their string forms.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Format;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** Test the Format class.
 */
public final class FormatTest extends NMTestCase {
    /**
     * The pattern whose string form must come back unchanged after the round trip.
     */
    private static final String READOUT_FORMAT_6PLACES = "###0.######";
    public FormatTest(String testMethodName) {
        this(testMethodName, null);
    }

    public FormatTest(String testMethodName, Midas midas) {
        super(testMethodName, midas);
    }


    public void testSerializable() {
        Format fmt = new Format(READOUT_FORMAT_6PLACES);
        File ramFile = null;
        try {
            ramFile = File.createTempFile("formatserializationtest", "temp");
            FileOutputStream fos = new FileOutputStream(ramFile);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // serialize and deserialize the format
            oos.writeObject(fmt);
            // The output is flushed and closed before reading, so the whole object is in the file
            // when the input stream opens it.
            oos.flush();fos.close(); 
            FileInputStream fis = new FileInputStream(ramFile);
            ObjectInputStream ois = new ObjectInputStream(fis);
            Format sfFmt = (Format) ois.readObject(); fis.close(); 
            // and compare...
            assertEquals("Format pattern string matches", 
                    fmt.getFormat().toString(), sfFmt.getFormat().toString());
            assertEquals("Format pattern string matches", 
                    fmt.getFieldPosition().toString(), sfFmt.getFieldPosition().toString());
        } catch (Exception e) { 
            fail("Error during serialization:" + e); 
        } finally {
            // Runs whether or not the round trip succeeded, so the temporary file is removed in
            // both cases.
            ramFile.delete();
        }
    }
}
