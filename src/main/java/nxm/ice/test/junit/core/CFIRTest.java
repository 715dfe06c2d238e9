package nxm.ice.test.junit.core;

import nxm.ice.core.CFIR;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** CFIR: the impulse response is the selected equaliser table. */
public class CFIRTest extends NMTestCase {

  public CFIRTest(String name) { this(name, (Midas)null); }

  public CFIRTest(String name, Midas midas) { super(name, midas); }

  /** EQ=-6: an impulse at an odd index gives all 22 conjugated taps of the 6 dB table, the last included. */
  public void testImpulse() {
    CFIR.JVM c = new CFIR.JVM();
    c.init();
    c.set("L:EQ", new Value(-6));
    c.open();
    Stream in = new Stream();
    // 16384 is 0.5 of full scale on I, with Q at 0.
    for (int i = 0; i < 40; i++) in.wrL(i == 11 ? 16384 : 0);
    Stream out = DUCTest.run(c, in);
    // One output per input.
    assertEquals(40, out.size());
    for (int i = 0; i < 40; i++) {
      int w = out.rdL(), k = i-11;
      // Output 11+k is 0.5 times table entry k, conjugated. The table holds re,im pairs.
      double x = k >= 0 && k < 22 ? 0.5*CFIR.EQFILT_6DB[2*k] : 0, y = k >= 0 && k < 22 ? -0.5*CFIR.EQFILT_6DB[2*k+1] : 0;
      assertEquals("re " + i, x, (short)w/32768.0, 5e-5);
      assertEquals("im " + i, y, (short)(w >> 16)/32768.0, 5e-5);
    }
  }
}
