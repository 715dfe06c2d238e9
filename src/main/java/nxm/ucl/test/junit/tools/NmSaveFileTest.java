/*
 * Writes base.msf as three serialized objects: two strings followed by the table text as UTF-8
 * bytes. It sets NMSF to base, captures System.out, and looks up three keys through
 * NmSaveFile.main. "t.y" gives six and "name" with V gives "set V=hello", so lookups ignore case.
 * "u", whose value is not a whole table, prints NotFound. The expected text shows that a plain
 * lookup is printed with no newline.
 */
package nxm.ucl.test.junit.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;
import tools.NmSaveFile;

/** tools.NmSaveFile prints a value (A or A.B, any case) of the saved results file ${NMSF}.msf. */
public class NmSaveFileTest extends NMTestCase {

    public NmSaveFileTest(String name) { this(name, (Midas)null); }

    public NmSaveFileTest(String name, Midas midas) { super(name, midas); }

    public void testLookup() throws Exception {
        String base = new File(Files.createTempDirectory("nmsf").toFile(), "saved").getPath();
        try (ObjectOutputStream o = new ObjectOutputStream(new FileOutputStream(base + ".msf"))) {
            o.writeObject("LHM");
            o.writeObject("");
            o.writeObject("{A=1, U={Z=1} x, Name=hello, T={X=5,Y=six}}".getBytes("UTF-8"));
        }
        String old = System.getProperty("NMSF");
        PrintStream sysout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setProperty("NMSF", base);
        System.setOut(new PrintStream(out, true));
        try {
            NmSaveFile.main(new String[] {"t.y"});
            NmSaveFile.main(new String[] {"name", "V"});
            NmSaveFile.main(new String[] {"u"}); // not a whole table: left out
        }
        finally {
            System.setOut(sysout);
            if (old == null) System.clearProperty("NMSF"); else System.setProperty("NMSF", old);
        }
        assertEquals("sixset V=hello\nNotFound", out.toString().replace("\r", ""));
    }
}
