package nxm.ice.test.junit.core;

import nxm.ice.core.TFDD;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** TFDD: the JVM variant takes its keys and moves no data. */
public class TFDDTest extends NMTestCase {

  public TFDDTest(String name) { this(name, (Midas)null); }

  public TFDDTest(String name, Midas midas) { super(name, midas); }

  /** FREQ is set and read back in Hz (kept as a fraction of Nyquist of RATE); open derives the output rate RATE/DEC/2. */
  public void testKeys() {
    TFDD.JVM c = new TFDD.JVM();
    c.init();
    c.set("L:RATE", new Value(2000000));
    c.set("D:FREQ", new Value(5e5));
    c.set("L:DEC", new Value(4));
    c.open();
    Value v = new Value();
    c.get("D:FREQ", v);
    assertEquals(5e5, v.toD(), 0);
    c.get("D:XDIO", v);
    assertEquals(8.0, v.toD(), 0);
    // open derives the output rate 2000000 / 4 / 2 = 250000.
    assertEquals(250000, c.orate);
    Stream in = new Stream(), out = new Stream();
    in.wrL(1);
    c.process(in, out);
    // The input word stays unread and nothing is written, because this variant moves no data.
    assertEquals(1, in.size());
    assertEquals(0, out.size());
  }
}
