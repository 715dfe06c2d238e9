/*
 * Writes a 300-element float file with an X delta and an OWNER keyword, then runs Copyheader on
 * it. It compares the raw bytes of input and output region by region, then reopens the output to
 * check that size, delta and keyword read back.
 */
package nxm.ucl.test.junit.intr;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** Copyheader copies the header and the extended header and writes zeros in place of the data. */
public class CopyheaderTest extends NMTestCase {

    public CopyheaderTest(String name) { this(name, (Midas)null); }

    public CopyheaderTest(String name, Midas midas) { super(name, midas); }

    public void testCopyHeader() throws Exception {
        File dir = Files.createTempDirectory("copyheader").toFile();
        File in = new File(dir, "in.tmp"), out = new File(dir, "out.tmp");
        DataFile df = new DataFile(getMidas(), in.getPath(), "1000", "SF", 2);
        df.setXDelta(0.5);
        df.keywords.put("OWNER", "copyheader test");
        df.open();
        // The data is filled with 1.5 so that the zero check on the output's data region can only
        // pass if Copyheader really wrote zeros.
        Data d = df.getDataBuffer(300);
        float[] v = d.castF(false);
        Arrays.fill(v, 1.5f);
        d.uncast(v, true);
        df.write(d);
        df.close();

        assertEquals(0, Shell.run(getMidas(), "Copyheader IN=" + in + " OUT=" + out + " /TL=500"));

        byte[] a = Files.readAllBytes(in.toPath()), b = Files.readAllBytes(out.toPath());
        // Equal lengths are needed before the byte ranges of both files can be compared at the
        // same offsets.
        assertEquals(a.length, b.length);
        // The header is 512 bytes and the data 300 × 4 = 1200 bytes. The extended header starts at
        // the next 512 boundary: (512 + 1200 + 511) / 512 * 512 = 2048. So bytes 512..2047, data
        // plus padding, must be zero in the output.
        int hdr = 512, data = 300 * 4, ext = (hdr + data + 511) / 512 * 512;
        assertTrue(Arrays.equals(Arrays.copyOfRange(a, 0, hdr), Arrays.copyOfRange(b, 0, hdr)));
        assertTrue(Arrays.equals(new byte[ext - hdr], Arrays.copyOfRange(b, hdr, ext)));
        assertTrue(Arrays.equals(Arrays.copyOfRange(a, ext, a.length), Arrays.copyOfRange(b, ext, b.length)));

        df = new DataFile(getMidas(), out.getPath());
        df.open();
        // The size still reads 300 even though the data was zeroed, so the header was copied
        // unchanged.
        assertEquals(300.0, df.getSize());
        assertEquals(0.5, df.getXDelta());
        assertEquals("copyheader test", df.getKeyWord("OWNER"));
        df.close();
    }
}
