package nxm.audio.test.junit.prim;

import java.io.File;
import java.nio.file.Files;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/**
 * mulawencode then mulawdecode from the shell: a 16-bit tone comes back within mu-law error,
 * and the TIME file holds the time of each transfer.
 * The encoder takes +-20000 as full scale (input times 0.25, clamped at 5000 steps) and the
 * decoder gives +-32767, so the tone comes back times 32767/20000, clipped at full scale.
 */
public class mulawTest extends NMTestCase {

  public mulawTest(String name) { super(name); }

  public void testRoundTrip() throws Exception {
    Midas M = getMidas();
    File dir = Files.createTempDirectory("mulaw").toFile();
    int n = 400;
    short[] tone = new short[n];
    // the second half runs to 16-bit full scale, past the encoder's +-20000
    for (int i = 0; i < n; i++) tone[i] = (short)Math.round((i < n / 2 ? 12000 : 32767) * Math.sin(2 * Math.PI * i / 40.0));
    DataFile in = new DataFile();
    // Named without extension; the encode and decode commands use the same names.
    in.init(M, dir.getPath() + "/tone", "1000", "SI", 0);
    in.open(2);
    Data d = in.getDataBuffer(n);
    d.uncast(tone, true);
    in.write(d, n);
    in.close();

    assertEquals(0, Shell.run(M, "mulawencode IN=" + dir.getPath() + "/tone OUT=" + dir.getPath() + "/mu"));
    // /TL=100 moves 100 samples a transfer, so the 400 samples give 4 TIME records.
    assertEquals(0, Shell.run(M, "mulawdecode IN=" + dir.getPath() + "/mu OUT=" + dir.getPath() + "/back TIME=" + dir.getPath() + "/tim /TL=100"));

    DataFile back = new DataFile();
    back.init(M, dir.getPath() + "/back", "1000", "SI", 0);
    back.open(1);
    assertEquals('I', back.getFormatType());
    Data b = back.getDataBuffer(n);
    assertEquals(n, back.read(b));
    back.close();
    short[] got = b.castI(true);
    for (int i = 0; i < n; i++) {
      // Clipped expectation: a 32767 peak times 32767/20000 is about 53684 and clamps to 32767,
      // while 12000 becomes about 19660.
      double want = Math.max(-32767, Math.min(32767, tone[i] * 32767.0 / 20000));
      // The allowance of 3% plus 60 covers the mu-law step at each level.
      assertEquals("sample " + i, want, got[i], 0.03 * Math.abs(want) + 60);
    }
    // one TIME record a 100-sample transfer, each the time of its first sample (xdelta 1)
    DataFile tim = new DataFile();
    tim.init(M, dir.getPath() + "/tim", "1000", "SD", 0);
    tim.open(1);
    // Four records, one for each of the 400/100 transfers.
    Data t = tim.getDataBuffer(4);
    assertEquals(4, tim.read(t));
    tim.close();
    // The fourth transfer starts at sample 300, which is 300.0 at xdelta 1.
    assertEquals(300.0, t.getD(3), 1e-9);
  }
}
