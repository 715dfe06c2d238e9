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
    // Distinct words, so any misplaced word fails the check.
    for (int i = 0; i < 400; i++) in.wrL(i*0x01030507);
    Stream out = DUCTest.run(c, in);
    assertTrue(out.size() > 385);
    int crc = 0;
    // Sync, 382 data words, checksum, next sync: 385 words. One 12288-bit frame is 384 words.
    for (int i = 0; i < 385; i++) {
      int w = out.rdL();
      if (i == 0 || i == 384) assertEquals(RFP.SYNC, w);
      else if (i < 383) assertEquals((i-1)*0x01030507, w);
      else assertEquals(crc, w);
      // The XOR covers the sync and data. It is compared at 383 before the checksum itself is
      // added.
      crc ^= w;
    }
  }

  /** S:FEC set while open (after opening in bypass) codes as when set before open. */
  public void testFecSetWhileOpen() {
    RFP.JVM a = new RFP.JVM(), b = new RFP.JVM();
    a.init();
    a.set("S:FEC", new Value("REP3"));
    a.open();
    b.init();
    b.open();
    // Set on `b` only after `open`, while `a` was set before it.
    b.set("S:FEC", new Value("REP3"));
    Stream in = new Stream(), in2 = new Stream();
    for (int i = 0; i < 20; i++) { in.wrL(i*0x01030507); in2.wrL(i*0x01030507); }
    Stream oa = DUCTest.run(a, in), ob = DUCTest.run(b, in2);
    assertEquals(80, oa.size());
    // Equal sizes and equal words show that the late setting took full effect.
    assertEquals(oa.size(), ob.size());
    while (oa.size() > 0) assertEquals(oa.rdL(), ob.rdL());
  }
}
