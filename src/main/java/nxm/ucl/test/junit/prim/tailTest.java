package nxm.ucl.test.junit.prim;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.nio.file.Files;

import nxm.sys.lib.Command;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;

/** tail shows the last LINES lines of a file, on the terminal or as ROW_n entries of a results table. */
public class tailTest extends NMTestCase {

    public tailTest(String name) { this(name, (Midas)null); }

    public tailTest(String name, Midas midas) { super(name, midas); }

    private static File lines(int n) throws Exception {
        File f = new File(Files.createTempDirectory("tail").toFile(), "in.txt");
        try (FileWriter w = new FileWriter(f)) { for (int i = 1; i <= n; i++) w.write("line " + i + "\n"); }
        return f;
    }

    public void testLastLinesToTerminalAndTable() throws Exception {
        File f = lines(25);
        Midas m = new Midas();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.terminal = new PrintStream(out, true);
        assertEquals(0, Shell.run(m, "tail FILE=" + f + " LINES=3"));
        assertEquals("line 23\nline 24\nline 25\n", out.toString().replace("\r", ""));

        assertEquals(0, Shell.run(m, "RES LAST {}"));
        assertEquals(0, Shell.run(m, "tail/OUTTYPE=T_TABLE FILE=" + f + " TABLE=last LINES=2"));
        assertEquals("{ROW_1=line 24,ROW_2=line 25}", ((Table)m.results.get("LAST")).toString());
    }

    /** Follow mode prints what is appended, and a CLOSE message ends it. */
    public void testFollowUntilClose() throws Exception {
        File f = lines(2);
        Midas m = new Midas();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        m.terminal = new PrintStream(out, true);
        // loadCommand and execCommand are used instead of Shell.run so that the test keeps the
        // Command object, which it later passes to waitDone(8) and whose state it sets.
        Command c = Shell.loadCommand(m, Shell.parseCommand(m, "tail/BG FILE=" + f + " FUNC=FOLLOW LINES=1"));
        Shell.execCommand(m, c);
        try {
            for (int i = 0; i < 100 && out.size() == 0; i++) Thread.sleep(50);
            try (FileWriter w = new FileWriter(f, true)) { w.write("added\n"); }
            // The pause lets follow mode print the appended line before CLOSE arrives. The
            // expected output is the last existing line (LINES=1) followed by "added".
            Thread.sleep(3500);
            assertEquals(0, Shell.run(m, "SEND TAIL CLOSE"));
            assertTrue("tail did not end after CLOSE", c.waitDone(8));
        }
        finally { c.state = Command.FINISH; }
        assertTrue(out.toString(), out.toString().replace("\r", "").startsWith("line 2\nadded\n"));
    }
}
