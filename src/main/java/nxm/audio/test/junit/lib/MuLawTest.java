package nxm.audio.test.junit.lib;

import nxm.audio.lib.MuLaw;
import nxm.sys.lib.Data;
import nxm.sys.test.junit.NMTestCase;

/**
 * MuLaw.encode and decode on Data buffers: 16-bit samples to mu-law bytes and back to 16-bit,
 * within mu-law error (full scale +-20000 in, +-32767 out, as in the mulaw primitives).
 */
public class MuLawTest extends NMTestCase {

  public MuLawTest(String name) { super(name); }

  public void testEncodeDecodeTone() {
    int n = 200;
    Data tone = new Data("SI", n), codes = new Data("SB", n), back = new Data("SI", n);
    short[] t = new short[n];
    // Peak 15000 with a 40-sample period, inside the encoder's +-20000 full scale, so nothing
    // clips.
    for (int i = 0; i < n; i++) t[i] = (short)Math.round(15000 * Math.sin(2 * Math.PI * i / 40.0));
    tone.uncast(t, true);
    MuLaw.encode(tone, codes, n);
    MuLaw.decode(codes, back, n);
    short[] got = back.castI(true);
    for (int i = 0; i < n; i++) {
      // The expected output is the input times 32767/20000, e.g. 15000 comes back near 24575.
      double want = t[i] * 32767.0 / 20000;
      // The allowance of 3% plus 60 covers the mu-law step, which grows with the level.
      assertEquals("sample " + i, want, got[i], 0.03 * Math.abs(want) + 60);
    }
  }
}
