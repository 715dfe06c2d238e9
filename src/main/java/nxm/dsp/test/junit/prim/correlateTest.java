/*
 * Tests the correlate command by writing inputs with the write helper, running it through
 * Shell.run, reading the output back with read and checking it against values worked out in the
 * test. Every input file uses an x delta of 0.5, so output x positions are in those units. Output
 * length is always signal length plus impulse length minus one, with output point zero at lag
 * minus (impulse length minus one). Each test uses its own temporary directory.
 */
package nxm.dsp.test.junit.prim;

import java.io.File;
import java.nio.file.Files;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** correlate: full cross-correlation of IN with IMPULSE. */
public class correlateTest extends NMTestCase {

  public correlateTest(String name) { this(name, (Midas)null); }

  public correlateTest(String name, Midas midas) { super(name, midas); }

  /** A 16-point pattern buried at sample 200 of 500 noisy samples (delta 0.5) peaks at lag 100. */
  public void testImpulseLag() throws Exception {
    String d = Files.createTempDirectory("correlate").toString() + File.separator;
    java.util.Random r = new java.util.Random(5);
    float[] s = new float[500], h = new float[16];
    for (int i = 0; i < 16; i++) h[i] = (float)Math.sin(0.7*i*i);
    // The seeded generator makes the noise repeatable; the pattern occupies samples 200 to 215.
    for (int i = 0; i < 500; i++) s[i] = (float)(0.5*r.nextGaussian()) + (i >= 200 && i < 216 ? h[i-200] : 0);
    write(d + "sig", "SF", s);
    write(d + "imp", "SF", h);
    assertEquals(0, Shell.run(getMidas(), "correlate/NATIVE IN=" + d + "sig IMPULSE=" + d + "imp OUT=" + d + "out"));
    DataFile o = new DataFile(getMidas(), d + "out");
    float[] v = read(o);
    assertEquals(515, v.length);
    // The first lag is -15 samples, and -15 times the 0.5 delta gives -7.5.
    assertEquals(-7.5, o.getXStart(), 0);
    int best = 0;
    for (int i = 1; i < v.length; i++) if (v[i] > v[best]) best = i;
    // The peak index is 215, which is lag 200 samples; -7.5 + 215*0.5 = 100.
    assertEquals(100.0, o.getXStart() + best*o.getXDelta(), 0);
  }

  /**
   * Complex by complex gives the complex sum of in[j+k]*conj(imp[k]), complex by real the sum of
   * in[j+k]*imp[k], real by complex a complex output of in[j+k]*conj(imp[k]), also across
   * transfers (/TL=37).
   */
  public void testComplex() throws Exception {
    String d = Files.createTempDirectory("correlate").toString() + File.separator;
    float[] s = new float[2*100], h = new float[2*8];
    for (int i = 0; i < s.length; i++) s[i] = (float)Math.sin(0.3*i*i);
    for (int i = 0; i < h.length; i++) h[i] = (float)Math.cos(0.5*i);
    write(d + "sig", "CF", s);
    write(d + "imp", "CF", h);
    // The real impulse reuses the first 8 interleaved floats of the complex one, and the real
    // signal the first 100.
    write(d + "real", "SF", java.util.Arrays.copyOf(h, 8));
    write(d + "rsig", "SF", java.util.Arrays.copyOf(s, 100));
    for (String pair : new String[] {"sig imp", "sig real", "rsig imp"}) {
      String sig = pair.split(" ")[0], imp = pair.split(" ")[1];
      boolean complexSig = sig.equals("sig"), complexImp = imp.equals("imp");
      // A transfer length of 37 does not divide 100 evenly, so some lags straddle a transfer
      // boundary.
      assertEquals(0, Shell.run(getMidas(), "correlate/TL=37 IN=" + d + sig + " IMPULSE=" + d + imp + " OUT=" + d + "out" + sig + imp));
      float[] v = read(new DataFile(getMidas(), d + "out" + sig + imp));
      assertEquals(2*107, v.length);
      for (int p = 0; p < 107; p++) {
        double re = 0, im = 0;
        for (int k = 0; k < 8; k++) {
          // Output point p is lag p-7, so impulse point k lines up with signal point p-7+k; points
          // outside the signal count as zero.
          int q = p - 7 + k;
          if (q < 0 || q >= 100) continue;
          float hr = complexImp ? h[2*k] : h[k], hi = complexImp ? h[2*k+1] : 0;
          float sr = complexSig ? s[2*q] : s[q], si = complexSig ? s[2*q+1] : 0;
          // Expands (sr+i si)*(hr-i hi); a real side has zero imaginary part, which reduces this
          // to the product without conjugation.
          re += sr*hr + si*hi;
          im += si*hr - sr*hi;
        }
        assertEquals(pair + " re " + p, re, v[2*p], 1e-4);
        assertEquals(pair + " im " + p, im, v[2*p+1], 1e-4);
      }
    }
  }

  /**
   * /NORMALIZE with complex files: a scaled and offset copy of the pattern, buried in complex noise
   * at point 50, gives the normalized value 1+0i at its lag, and no output exceeds magnitude 1.
   */
  public void testNormalizeComplex() throws Exception {
    String d = Files.createTempDirectory("correlate").toString() + File.separator;
    java.util.Random r = new java.util.Random(7);
    float[] s = new float[2*100], h = new float[2*8];
    for (int i = 0; i < h.length; i++) h[i] = (float)Math.sin(0.7*i*i) + (i%2 == 0 ? 0.5f : -0.25f);
    for (int i = 0; i < s.length; i++) s[i] = (float)r.nextGaussian();
    // Complex points 50 to 57 get the pattern times 3, plus 1 on the real parts and 2 on the
    // imaginary parts.
    for (int i = 0; i < h.length; i++) s[100+i] = 3*h[i] + (i%2 == 0 ? 1 : 2);
    write(d + "sig", "CF", s);
    write(d + "imp", "CF", h);
    assertEquals(0, Shell.run(getMidas(), "correlate/NORMALIZE/TL=37 IN=" + d + "sig IMPULSE=" + d + "imp OUT=" + d + "out"));
    float[] v = read(new DataFile(getMidas(), d + "out"));
    assertEquals(2*107, v.length);
    // Lag 50 is output point 50+7=57.
    assertEquals(1.0, v[2*57], 1e-4);
    assertEquals(0.0, v[2*57+1], 1e-4);
    for (int p = 0; p < 107; p++)
      assertTrue("point " + p, Math.hypot(v[2*p], v[2*p+1]) < 1.0001);
  }

  private void write(String name, String format, float[] v) {
    DataFile f = new DataFile(getMidas(), name, "1000", format, 2);
    f.setXDelta(0.5);
    f.open(2);
    // Complex formats hold two floats per point, so n counts points, not floats.
    int n = v.length/(format.charAt(0) == 'C' ? 2 : 1);
    Data b = f.getDataBuffer(n);
    b.uncast(v, true);
    f.write(b, n);
    f.close();
  }

  private static float[] read(DataFile f) {
    f.open();
    Data b = f.getDataBuffer((int)f.getSize());
    f.read(b);
    f.close();
    // Complex data comes back as interleaved real and imaginary floats, which is how the tests
    // index it.
    return b.castF(true);
  }
}
