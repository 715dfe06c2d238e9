/*
 * Writes a file holding two tabs and runs removetabs on it with a tab size of 4, with the terminal
 * captured. It checks that the file was rewritten in place and that the count was reported. A
 * missing file then must give status 1 and a "File not found" message.
 */
package nxm.ucl.test.junit.intr;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** Removetabs rewrites each file with its tabs expanded to the /TABSIZE stops. */
public class RemovetabsTest extends NMTestCase {

    public RemovetabsTest(String name) { this(name, (Midas)null); }

    public RemovetabsTest(String name, Midas midas) { super(name, midas); }

    public void testExpandTabs() throws Exception {
        File dir = Files.createTempDirectory("rmtabs").toFile();
        File f = new File(dir, "a.txt");
        Files.write(f.toPath(), "a\tb\n\tx\nplain\n".getBytes());
        Midas m = new Midas();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.terminal = new PrintStream(out, true);
        assertEquals(0, Shell.run(m, "removetabs " + f + " /TABSIZE=4"));
        // In "a\tb", "a" sits at column 0 and the tab runs to stop 4, so it becomes three spaces.
        // The leading tab on the second line becomes four.
        assertEquals("a   b\n    x\nplain\n", new String(Files.readAllBytes(f.toPath())).replace("\r", ""));
        assertTrue(out.toString(), out.toString().contains("Replaced 2 tabs"));
        // The captured stream holds the output of both runs, so the contains check below searches
        // all of it.
        assertEquals(1, Shell.run(m, "removetabs " + new File(dir, "none.txt")));
        assertTrue(out.toString(), out.toString().contains("File not found"));
    }
}
