package nxm.ucl.test.junit.prim;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** tableinsert puts a table of COUNT rows under RES: ROW0.. with MODE=NONE, unique ROW keys otherwise. */
public class tableinsertTest extends NMTestCase {

    public tableinsertTest(String name) { this(name, (Midas)null); }

    public tableinsertTest(String name, Midas midas) { super(name, midas); }

    public void testModes() {
        Midas m = new Midas();
        assertEquals(0, Shell.run(m, "tableinsert RES=plain COUNT=3 MODE=NONE"));
        // Result names are stored upper case: RES=plain reads back as PLAIN.
        assertEquals("{ROW0=0,ROW1=1,ROW2=2}", m.results.get("PLAIN").toString());
        assertEquals(0, Shell.run(m, "tableinsert RES=sorted COUNT=3 MODE=TM"));
        // MODE=TM names the first row ROW, then ROW1 and ROW2.
        assertEquals("{ROW=0,ROW1=1,ROW2=2}", m.results.get("SORTED").toString());
    }
}
