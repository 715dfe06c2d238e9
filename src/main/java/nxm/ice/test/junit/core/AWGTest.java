package nxm.ice.test.junit.core;

import nxm.ice.core.AWG;
import nxm.ice.core.DUC;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** AWG: modulation and the CW sweep. */
public class AWGTest extends NMTestCase {

  public AWGTest(String name) { this(name, (Midas)null); }

  public AWGTest(String name, Midas midas) { super(name, midas); }

  /**
   * QPSK at 4 samples/symbol: symbols 3,2,1,0 (bits 0x1B, low first) land on their points, gain -6 dB.
   * A runtime switch to OQPSK loads the Q rail's shifted taps.
   */
  public void testQpsk() {
    AWG.JVM c = new AWG.JVM();
    c.init();
    c.set("S:MOD", new Value("QPSK"));
    c.set("D:FS", new Value(4e6));
    c.set("D:FSYM", new Value(1e6));
    c.open();
    Stream in = new Stream();
    // 0x1B read two bits at a time, low first, gives 3,2,1,0. Every byte is 0x1B, so the sequence
    // repeats.
    for (int i = 0; i < 8; i++) in.wrL(0x1B1B1B1B);
    Stream out = DUCTest.run(c, in);
    double a = 0.5*Math.sqrt(0.5);
    double[][] pts = { {a, a}, {-a, a}, {a, -a}, {-a, -a} };
    for (int i = 0; i < 100; i++) {
      int w = out.rdL();
      // The first 14 outputs are filter delay. After that, every 4th output (one per symbol) sits
      // on a symbol point.
      if (i < 14 || (i-14)%4 != 0) continue;
      double[] p = pts[(i-14)/4%4];
      assertEquals("I " + i, p[0], (short)w/32768.0, 3e-3);
      assertEquals("Q " + i, p[1], (short)(w >> 16)/32768.0, 3e-3);
    }
    // The mode is changed while open, with no close or reopen.
    c.set("S:MOD", new Value("OQPSK"));
    for (int i = 0; i < 8; i++) in.wrL(0x1B1B1B1B);
    out = DUCTest.run(c, in);
    int q = 0;
    while (out.size() > 0) q = Math.max(q, Math.abs((short)(out.rdL() >> 16)));
    // Q must carry signal: 8000 of 32768 is about 0.24 of full scale.
    assertTrue("Q peak " + q, q > 8000);
  }

  /** Mode NONE interpolates CI words as the DUC does, carrier phase from 0; at FSYM=FS each output takes a word. */
  public void testNone() {
    DUC.JVM d = new DUC.JVM();
    d.init();
    d.set("D:FS", new Value(1e6));
    d.set("D:FSI", new Value(5e5));
    d.set("D:FREQ", new Value(2.5e5));
    d.open();
    Stream od = DUCTest.run(d, DUCTest.tone(0.05, 0.5, 100));
    Stream oa = DUCTest.run(none(5e5), DUCTest.tone(0.05, 0.5, 100));
    // The first 199 words are compared word for word against the DUC.
    assertTrue(oa.size() >= 199);
    for (int i = 0; i < 199; i++) assertEquals("word " + i, od.rdL(), oa.rdL());
    // The capacity of 200 is above the 100 words expected, so one call must consume all the input.
    Stream in = DUCTest.tone(0.05, 0.5, 100), out = new Stream(200);
    none(1e6).process(in, out);
    assertEquals(0, in.size());
    assertEquals(100, out.size());
  }

  /** FSK with MIDX 1: all ones give +midx/2 symbol rates (+5 kHz at 10 ksym/s), all zeros -5 kHz, at a constant envelope. */
  public void testFskTone() {
    // -1 is all ones and 0 is all zeros.
    for (int word : new int[] { -1, 0 }) {
      AWG.JVM c = new AWG.JVM();
      c.init();
      c.set("S:MOD", new Value("FSK"));
      c.set("D:FS", new Value(1e6));
      c.set("D:FSYM", new Value(1e4));
      c.open();
      Stream in = new Stream();
      for (int i = 0; i < 8; i++) in.wrL(word);
      double[] fr = DUCTest.freqRms(DUCTest.run(c, in), 1000);
      // 5 kHz at 1 MHz is 0.005 cycles/sample; multiplying by 1e6 turns that back into Hz.
      assertEquals("tone of " + word, (word == 0 ? -5e3 : 5e3), fr[0]*1e6, 20);
      assertEquals("rms of " + word, 0.5, fr[1], 5e-3);
    }
  }

  private static AWG.JVM none(double fsym) {
    AWG.JVM c = new AWG.JVM();
    c.init();
    c.set("D:FS", new Value(1e6));
    c.set("D:FSYM", new Value(fsym));
    c.set("D:FREQ", new Value(2.5e5));
    c.open();
    return c;
  }

  /**
   * CW sweep with a 4-symbol dwell (MIDX = fS*dps/2^16/4): the index step grows by 1/64 per dwell,
   * so the carrier first moves after 64 dwells, 256 symbols = 512 samples (plus the filter delay).
   */
  public void testCwDwell() {
    AWG.JVM c = new AWG.JVM();
    c.init();
    c.set("S:MOD", new Value("CW"));
    c.set("D:FS", new Value(1e6));
    c.set("D:FSYM", new Value(5e5));
    // This is about 1.907, giving a 4-symbol dwell at 5e5 symbols/s.
    c.set("D:MIDX", new Value(5e5/65536/4));
    c.open();
    // CW needs no input. At 700 words waiting, `wok` turns false.
    Stream out = new Stream(700);
    c.process(new Stream(), out);
    int first = -1;
    double p0 = 0;
    for (int i = 0; i < 700; i++) {
      int w = out.rdL();
      double p = Math.atan2((short)(w >> 16), (short)w);
      // The reference phase is taken at output 100, once the filter has filled.
      if (i == 100) p0 = p;
      if (i > 100 && first < 0 && Math.abs(p-p0) > 1e-3) first = i;
    }
    // 512 samples, plus up to 18 samples of filter delay.
    assertTrue("first move at " + first, first >= 512 && first < 530);
  }
}
