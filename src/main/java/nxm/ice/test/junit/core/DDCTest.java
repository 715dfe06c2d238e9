package nxm.ice.test.junit.core;

import nxm.ice.core.DDC;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** DDC: mix down, CIC and FIR decimation. */
public class DDCTest extends NMTestCase {

  public DDCTest(String name) { this(name, (Midas)null); }

  public DDCTest(String name, Midas midas) { super(name, midas); }

  /** FREQ=0.1 fs, DEC=8 (CIC 4, FIR 2): a tone at 0.11 comes out at 0.01*8, unity gain. */
  public void testDownConvert() {
    DDC.JVM c = new DDC.JVM();
    c.init();
    c.set("D:FS", new Value(1e6));
    c.set("D:FREQ", new Value(1e5));
    c.set("L:DEC", new Value(8));
    c.open();
    Stream out = DUCTest.run(c, DUCTest.tone(0.11, 0.5, 16000));
    // 16000 inputs decimated by 8.
    assertEquals(2000, out.size());
    double[] fr = DUCTest.freqRms(out, 100);
    // (0.11-0.1) cycles/input becomes 0.01*8 = 0.08 cycles/output.
    assertEquals(0.08, fr[0], 1e-5);
    assertEquals(0.5, fr[1], 2e-3);
  }

  /** AGC=1 drops the first 4096 outputs, then holds the level at AMDES times GAIN: 3 dB gives 0.25*2^(3/6). */
  public void testAgcGain() {
    DDC.JVM c = new DDC.JVM();
    c.init();
    c.set("D:FS", new Value(1e6));
    c.set("D:FREQ", new Value(1e5));
    c.set("L:GAIN", new Value(3));
    c.set("L:AGC", new Value(1));
    c.set("F:AMDES", new Value(0.25));
    c.open();
    Stream out = DUCTest.run(c, DUCTest.tone(0.11, 0.1, 6000));
    // 0.25*2^(3/6) = 0.25*sqrt(2), about 0.354.
    assertEquals(0.25*Math.sqrt(2), DUCTest.freqRms(out, 100)[1], 0.01);
  }
}
