package nxm.ice.test.junit.core;

import nxm.ice.core.RFP;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** RFP: ICE framing of a word stream. */
public class RFPTest extends NMTestCase {

  public RFPTest(String name) { this(name, (Midas)null); }

  public RFPTest(String name, Midas midas) { super(name, midas); }

  /** A 12288-bit frame: sync word, 382 data words, XOR checksum; then the next sync. */
  public void testFrame() {
    RFP.JVM c = new RFP.JVM();
    c.init();
    c.set("S:RFP", new Value("ICE"));
    c.open();
    Stream in = new Stream();
    for (int i = 0; i < 400; i++) in.wrL(i*0x01030507);
    Stream out = DUCTest.run(c, in);
    assertTrue(out.size() > 385);
    int crc = 0;
    for (int i = 0; i < 385; i++) {
      int w = out.rdL();
      if (i == 0 || i == 384) assertEquals(RFP.SYNC, w);
      else if (i < 383) assertEquals((i-1)*0x01030507, w);
      else assertEquals(crc, w);
      crc ^= w;
    }
  }
}
