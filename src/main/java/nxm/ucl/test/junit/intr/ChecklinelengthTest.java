/*
 * Runs checklinelength through the shell on a three-line temp file with the terminal captured, and
 * expects one error block for the 13-character second line against a limit of 10.
 */
package nxm.ucl.test.junit.intr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** Checklinelength reports each line longer than /LENGTH with a ^ under the first extra column. */
public class ChecklinelengthTest extends NMTestCase {

    public ChecklinelengthTest(String name) { this(name, (Midas)null); }

    public ChecklinelengthTest(String name, Midas midas) { super(name, midas); }

    public void testLongLine() throws Exception {
        File f = new File(Files.createTempDirectory("cll").toFile(), "a.txt");
        Files.write(f.toPath(), "short\n0123456789abc\nok\n".getBytes());
        Midas m = new Midas();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.terminal = new PrintStream(out, true);
        assertEquals(0, Shell.run(m, "checklinelength " + f + " /LENGTH=10"));
        // The echoed line is indented by two spaces, so column 11, the first past the limit, falls
        // after 2 + 10 = 12 spaces. Carriage returns are stripped so the check holds with either
        // line separator.
        assertEquals("ERROR in file: " + f + " (line 2) line lenth is 13\n  0123456789abc\n            ^\n\n",
                     out.toString().replace("\r", ""));
    }
}
