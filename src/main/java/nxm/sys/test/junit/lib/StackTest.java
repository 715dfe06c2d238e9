/*
 * Round-trips a Stack through Java serialization in a temporary file. The first test pushes three
 * strings and expects them back in order. The second pushes CustomObject entries and expects
 * serialization to be refused with an UnsupportedOperationException of fixed text. Each test
 * writes and closes the file, reads it back, and deletes it in finally.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Stack;
import nxm.sys.test.junit.NMTestCase;

/**
 * Tests serialization of nxm.sys.lib.Stack.
 */
public final class StackTest extends NMTestCase {
    public StackTest(String methodName) {
        this(methodName, null);
    }

    public StackTest(String methodName, final Midas midas) {
        super(methodName, midas);
    }

    public void testSerializable() {
        Stack history = new Stack();
        final Object[] values = {"first", "second", "third"};

        // Pushed in reverse, so values[0] is pushed last.
        history.push(values[2]);
        history.push(values[1]);
        history.push(values[0]);

        File ramFile = null;
        FileOutputStream fos;
        FileInputStream fis;

        try {
            ramFile = File.createTempFile("stackserializationtest", "temp");
            fos = new FileOutputStream(ramFile);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(history);
            // The object stream is flushed but not closed, and only the file stream is closed, so
            // the flush pushes buffered data into the file before that close.
            oos.flush();
            fos.close();

            fis = new FileInputStream(ramFile);

            ObjectInputStream ois = new ObjectInputStream(fis);
            Stack hist = (Stack)ois.readObject();
            fis.close();

            Object peekobj = hist.peek(-1);
            int expIdx = 0;
            // peek(-1) is called until it yields null, and values[0], values[1] and values[2] are
            // expected in turn. Each call must therefore return the next entry, starting with the
            // last pushed.
            while (peekobj != null) {
                final String peekstr = (String)peekobj;
                assertEquals("reserialized Stack entry " + expIdx,
                             values[expIdx], peekstr);
                expIdx++;
                peekobj = hist.peek(-1);
            }
        } catch (Exception e) {
            fail("Error during serialization:" + e);
        } finally {
            ramFile.delete();
        }
    }

    public void testUnserializable() {
        Stack history = new Stack();

        CustomObject coTwo = new CustomObject(2.0, "two", "Two");
        CustomObject coOne = new CustomObject(1.0, "one", "One");
        CustomObject coZero = new CustomObject(0.0, "zero", "Zero");

        final Object[] values = {coZero, coOne, coTwo};

        history.push(values[2]);
        history.push(values[1]);
        // Pushed in reverse as in the first test, so coZero is pushed last.
        history.push(values[0]);

        File ramFile = null;
        FileOutputStream fos;
        FileInputStream fis;

        try {
            ramFile = File.createTempFile("stackserializationtest", "temp");
            fos = new FileOutputStream(ramFile);

            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(history);
            oos.flush();
            fos.close();

            fis = new FileInputStream(ramFile);

            ObjectInputStream ois = new ObjectInputStream(fis);
            Stack hist = (Stack)ois.readObject();
            fis.close();

            Object peekobj = hist.peek(-1);
            int expIdx = 0;
            // Any entry read back means serialization succeeded. Such entries are only logged as
            // warnings and do not fail the test.
            while (peekobj != null) {
                final String peekstr = peekobj.toString();
                Shell.warning("Unexpected reserializion of Stack entry " +
                              expIdx + " value:" + peekstr);
                expIdx++;
                peekobj = hist.peek(-1);
            }
        } catch (UnsupportedOperationException e) {
            // The whole toString is compared, including the exception class name, so any change to
            // the message wording breaks this check.
            String expected =
              "java.lang.UnsupportedOperationException: nxm.sys.lib.Stack only Serializable if all objects added to stack are Serializable";
            assertEquals("Stack can not serialize unserializable class",
                         expected, e.toString());
        } catch (Exception e) {
            // Any other exception, including one from writing or reading the file, fails the test.
            fail("Unexpected Exception during serialization:" + e);
        } finally {
            ramFile.delete();
        }
    }
}
