package nxm.dsp.test.junit.prim;

import java.io.File;
import java.nio.file.Files;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** demod: complex tones in, the modulating tone out. */
public class demodTest extends NMTestCase {

  public demodTest(String name) { this(name, (Midas)null); }

  public demodTest(String name, Midas midas) { super(name, midas); }

  /**
   * A carrier at 0.1 cycles/sample (1 kHz samples), AM by 0.5*(1+0.5cos) at 10 Hz gives the envelope;
   * FM by 50 Hz deviation at 10 Hz gives 100+50cos Hz with /FREQOUT.
   */
  public void testAmFm() throws Exception {
    String d = Files.createTempDirectory("demod").toString() + File.separator;
    int n = 400;
    float[] am = new float[2*n], fm = new float[2*n];
    for (int i = 0; i < n; i++) {
      // The envelope runs from 0.25 to 0.75; a carrier of 0.1 cycles/sample is 100 Hz at 1 kHz.
      double e = 0.5*(1 + 0.5*Math.cos(2*Math.PI*0.01*i)), p = 2*Math.PI*0.1*i;
      // The index is deviation over rate, 0.05/0.01 = 5 rad, giving 0.1+0.05cos cycles/sample,
      // i.e. 100+50cos Hz.
      double q = p + 0.05/0.01*Math.sin(2*Math.PI*0.01*i);
      am[2*i] = (float)(e*Math.cos(p)); am[2*i+1] = (float)(e*Math.sin(p));
      fm[2*i] = (float)(0.8*Math.cos(q)); fm[2*i+1] = (float)(0.8*Math.sin(q));
    }
    write(d + "am", am);
    write(d + "fm", fm);
    assertEquals(0, Shell.run(getMidas(), "demod IN=" + d + "am OUT=" + d + "amo MODE=AM"));
    assertEquals(0, Shell.run(getMidas(), "demod/FREQOUT IN=" + d + "fm OUT=" + d + "fmo MODE=FM"));
    float[] a = read(d + "amo"), f = read(d + "fmo");
    assertEquals(n, a.length);
    // Starts at 1: the first sample has no earlier phase to differ from.
    for (int i = 1; i < n; i++) {
      assertEquals("AM " + i, 0.5*(1 + 0.5*Math.cos(2*Math.PI*0.01*i)), a[i], 1e-5);
      // the phase step over one sample is the mean frequency over it, centred half a sample back
      assertEquals("FM " + i, 100 + 50*Math.cos(2*Math.PI*0.01*(i-0.5)), f[i], 0.05);
    }
  }

  private void write(String name, float[] v) {
    DataFile f = new DataFile(getMidas(), name, "1000", "CF", 2);
    // Delta 0.001 s sets 1 kHz, so the /FREQOUT output reads in Hz.
    f.setXDelta(0.001);
    f.open(2);
    Data b = f.getDataBuffer(v.length/2);
    b.uncast(v, true);
    f.write(b, v.length/2);
    f.close();
  }

  private float[] read(String name) {
    DataFile f = new DataFile(getMidas(), name);
    f.open();
    Data b = f.getDataBuffer((int)f.getSize());
    f.read(b);
    f.close();
    return b.castF(true);
  }
}
