package nxm.ucl.test.junit.prim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** The diff command run from the shell on two text files. */
public class diffTest extends NMTestCase {

    public diffTest(String name) { this(name, (Midas)null); }

    public diffTest(String name, Midas midas) { super(name, midas); }

    /** A change, an insert and an append after the last line (TXT ignores whitespace and blank lines). */
    public void testTxt() throws Exception {
        assertEquals("2c3\n< beta\n---\n> BETA\n3a5,6\n> new 1\n> new 2\n",
                     diff("alpha\nbeta\ngamma\n", "alpha  \n\nBETA\ngamma\nnew 1\nnew 2\n", " TOOL=nxm.ucl.lib.NativeDiffTool"));
        String out = diff("alpha\nbeta\n", "alpha\nbeta\n", "");
        assertTrue(out, out.contains("No differences found."));
    }

    /** A blank line dropped by the filter inside a changed range is counted and printed with it. */
    public void testFilteredLineInsideChange() throws Exception {
        assertEquals("2,4c2,3\n< x\n< \n< y\n---\n> p\n> q\n",
                     diff("keep\nx\n\ny\nend\n", "keep\np\nq\nend\n", " TOOL=nxm.ucl.lib.NativeDiffTool"));
    }

    /** Runs diff from the shell on old.txt and new.txt holding the given texts; returns what it printed. */
    private String diff(String oldText, String newText, String opts) throws Exception {
        File dir = Files.createTempDirectory("diffTest").toFile();
        File o = new File(dir, "old.txt"), n = new File(dir, "new.txt");
        Files.write(o.toPath(), oldText.getBytes());
        Files.write(n.toPath(), newText.getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A clone, so redirecting its terminal leaves the shared Midas unchanged.
        Midas M = getMidas().cloneOf();
        M.terminal = new PrintStream(out, true);
        Shell.run(M, "diff OLD=" + o + " NEW=" + n + opts);
        // Temporary files are removed after each run.
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
        // \r is stripped so the expected text matches on either line ending.
        return out.toString().replace("\r", "");
    }
}
