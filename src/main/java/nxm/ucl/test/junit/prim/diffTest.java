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
        File dir = Files.createTempDirectory("diffTest").toFile();
        File o = new File(dir, "old.txt"), n = new File(dir, "new.txt");
        Files.write(o.toPath(), "alpha\nbeta\ngamma\n".getBytes());
        Files.write(n.toPath(), "alpha  \n\nBETA\ngamma\nnew 1\nnew 2\n".getBytes());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Midas M = getMidas().cloneOf();
        M.terminal = new PrintStream(out, true);
        Shell.run(M, "diff OLD=" + o + " NEW=" + n + " TOOL=nxm.ucl.lib.NativeDiffTool");
        assertEquals("2c3\n< beta\n---\n> BETA\n3a5,6\n> new 1\n> new 2\n", out.toString().replace("\r", ""));
        out.reset();
        Shell.run(M, "diff OLD=" + o + " NEW=" + o);
        assertTrue(out.toString(), out.toString().contains("No differences found."));
        for (File f : dir.listFiles()) f.delete();
        dir.delete();
    }
}
