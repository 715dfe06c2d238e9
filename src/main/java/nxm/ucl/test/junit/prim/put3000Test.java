/*
 * Builds a type-3000 file of three records with an SD field A and an SL field B, where record i
 * holds A=i+0.25 and B=10i. It runs put3000 with OFFSET=1, then reopens the file. The file must
 * still hold three records, with record 1 now A=9.5, B=-7 and records 0 and 2 unchanged. B reads
 * back as a double, so record 2 gives 20.0.
 */
package nxm.ucl.test.junit.prim;

import java.io.File;
import java.nio.file.Files;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;

/** put3000 writes a table as the record at OFFSET of a type-3000 file and leaves the others. */
public class put3000Test extends NMTestCase {

    public put3000Test(String name) { this(name, (Midas)null); }

    public put3000Test(String name, Midas midas) { super(name, midas); }

    public void testPutRecord() throws Exception {
        String f = new File(Files.createTempDirectory("put3000").toFile(), "recs.tmp").getPath();
        DataFile df = new DataFile(getMidas(), f, "3000", "NH", 2);
        df.addComp("A", "SD", 0, 0);
        df.addComp("B", "SL", 0, 0);
        df.open();
        for (int i = 0; i < 3; i++) {
            Table t = new Table();
            t.put("A", i + 0.25);
            t.put("B", 10 * i);
            df.writeDataTable(t);
        }
        df.close();

        assertEquals(0, Shell.run(getMidas(), "put3000 FILE=" + f + " TABLE={A=9.5,B=-7} OFFSET=1"));

        df = new DataFile(getMidas(), f);
        df.open();
        assertEquals(3.0, df.getSize());
        assertEquals("{A=0.25,B=0.0}", df.getDataTable(0).toString());
        assertEquals("{A=9.5,B=-7.0}", df.getDataTable(1).toString());
        assertEquals("{A=2.25,B=20.0}", df.getDataTable(2).toString());
        df.close();
    }
}
