package nxm.ice.test.junit.core;

import nxm.ice.core.DUC2;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** DUC2: 2x interpolation plus a quarter-rate carrier. */
public class DUC2Test extends NMTestCase {

  public DUC2Test(String name) { this(name, (Midas)null); }

  public DUC2Test(String name, Midas midas) { super(name, midas); }

  /** L:FCNY=1 (a quarter turn per output): 0.05 becomes 0.025+0.25, two outputs a word, unity gain. */
  public void testInterpolate() {
    DUC2.JVM c = new DUC2.JVM();
    c.init();
    c.set("L:FCNY", new Value(1));
    c.open();
    Stream out = DUCTest.run(c, DUCTest.tone(0.05, 0.5, 1000));
    // 1000 words give two outputs each.
    assertEquals(2000, out.size());
    double[] fr = DUCTest.freqRms(out, 100);
    // 0.05/2 + 0.25 = 0.275 cycles/output.
    assertEquals(0.275, fr[0], 1e-5);
    assertEquals(0.5, fr[1], 2e-3);
  }
}
