package nxm.ice.test.junit.core;

import nxm.ice.core.DUC;
import nxm.ice.lib.Core;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** DUC: a tone is interpolated 4x and moved up by the carrier. */
public class DUCTest extends NMTestCase {

  public DUCTest(String name) { this(name, (Midas)null); }

  public DUCTest(String name, Midas midas) { super(name, midas); }

  /** 0.05 cycles/sample at 1 MHz moves to 0.05/4 + 0.5/4 = 0.1375 at 4 MHz, 4 outputs a word, gain -3 dB. */
  public void testUpConvert() {
    DUC.JVM c = new DUC.JVM();
    c.init();
    c.set("D:FS", new Value(4e6));
    c.set("D:FSI", new Value(1e6));
    c.set("D:FREQ", new Value(5e5));
    c.open();
    Stream out = run(c, tone(0.05, 0.5, 1000));
    // 1000 words times 4 outputs, within 4.
    assertEquals(4000, out.size(), 4);
    double[] fr = freqRms(out, 200);
    assertEquals(0.1375, fr[0], 1e-5);
    // -3 dB of 0.5 is 0.5*sqrt(0.5), about 0.354.
    assertEquals(0.5*Math.sqrt(0.5), fr[1], 2e-3);
  }

  /** n CI words of a complex tone at f cycles/sample, amplitude a (1.0 = full scale). */
  static Stream tone(double f, double a, int n) {
    Stream s = new Stream();
    for (int i = 0; i < n; i++) {
      double p = 2*Math.PI*f*i;
      s.wrL(((int)Math.round(a*Math.cos(p)*32768) & 0xFFFF) | ((int)Math.round(a*Math.sin(p)*32768) << 16));
    }
    return s;
  }

  /** Feeds the core until neither stream moves; returns the output. */
  static Stream run(Core c, Stream in) {
    Stream out = new Stream();
    // The pass limit stops a core that keeps producing from hanging the test.
    for (int k = 0; k < 1000; k++) {
      int a = in.size(), b = out.size();
      c.process(in, out);
      // Stops at the first pass that moves neither stream.
      if (in.size() == a && out.size() == b) break;
    }
    return out;
  }

  /** Mean frequency (cycles/sample) and rms of the output after skip samples. */
  static double[] freqRms(Stream s, int skip) {
    double ss = 0, ph = 0, lx = 0, ly = 0;
    int n = s.size();
    for (int i = 0; i < n; i++) {
      int w = s.rdL();
      double x = (short)w/32768.0, y = (short)(w >> 16)/32768.0;
      // The angle of the current sample times the conjugate of the previous one is the phase step
      // per sample.
      if (i > skip) { ss += x*x+y*y; ph += Math.atan2(y*lx-x*ly, x*lx+y*ly); }
      lx = x; ly = y;
    }
    // n-skip-1 steps are summed, so n must exceed skip+1.
    return new double[] { ph/(n-skip-1)/(2*Math.PI), Math.sqrt(ss/(n-skip-1)) };
  }
}
