package nxm.ucl.test.junit.prim;

import java.nio.file.Files;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;

/** pipecuts cuts a file into timed cut files, and /JOIN plays cuts back into OUT. */
public class pipecutsTest extends NMTestCase {

    public pipecutsTest(String name) { this(name, (Midas)null); }

    public pipecutsTest(String name, Midas midas) { super(name, midas); }

    public void testCutAndJoin() throws Exception {
        // bare file names live in the AUX area TMP, a temp folder
        Midas M = new Midas();
        Table aux = new Table();
        // A fresh folder each run keeps the cut and joined files of earlier runs out of this one.
        aux.put("TMP", Files.createTempDirectory("pipecuts").toString());
        // READ and WRITE point at TMP, so the bare names in, cut_* and joined resolve there.
        aux.put("READ", "TMP");
        aux.put("WRITE", "TMP");
        M.results.put("AUX", aux);

        DataFile df = new DataFile(M, "in", "1000", "SI", 2);
        df.setXStart(1000);
        df.setXDelta(0.005);
        df.open();
        Data d = df.getDataBuffer(400);
        for (int i = 0; i < 400; i++) d.setD(i, i);
        df.write(d);
        df.close();

        // 400 elements of 5 ms from t=1000 s, cut every second: two cuts of 200
        assertEquals(0, Shell.run(M, "pipecuts IN=in PRE=cut /INT=1"));
        // Cut names join PRE and the whole second of their first element: element 199 is at 1000 +
        // 199 × 0.005 = 1000.995 s, so it still falls in cut_1000_1.
        assertEquals("0 199 200 1000.0", span(M, "cut_1000_1"));
        assertEquals("200 399 200 1001.0", span(M, "cut_1001_1"));

        // played back in real time (about 2 s), both cuts reach OUT whole
        assertEquals(0, Shell.run(M, "pipecuts /JOIN=cut_1000_1,cut_1001_1 OUT=joined"));
        assertEquals("0 399 400 1000.0", span(M, "joined"));
    }

    /** "first last count xstart" of a file. */
    private static String span(Midas M, String name) {
        DataFile df = new DataFile(M, name);
        df.open();
        assertTrue(name + " open", df.isOpen());
        Data d = df.getDataBuffer(1000);
        int n = df.read(d);
        // Only the first and last values and the count are checked, so each cut must hold a
        // contiguous run; n is what read returned, at most 1000.
        String s = (int)d.getD(0) + " " + (int)d.getD(n - 1) + " " + n + " " + df.getXStart();
        df.close();
        return s;
    }
}
