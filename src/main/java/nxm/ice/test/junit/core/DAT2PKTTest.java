/*
 * Checks that the JVM variant of DAT2PKT consumes all ten queued input words in one process call,
 * writes nothing out, and still reports the FLAGS value set before open.
 */
package nxm.ice.test.junit.core;

import nxm.ice.core.DAT2PKT;
import nxm.ice.lib.CoreComponent.Stream;
import nxm.ice.lib.CoreComponent.Value;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/** DAT2PKT: the JVM variant drains its input and keeps its flags. */
public class DAT2PKTTest extends NMTestCase {

  public DAT2PKTTest(String name) { this(name, (Midas)null); }

  public DAT2PKTTest(String name, Midas midas) { super(name, midas); }

  public void testDrain() {
    DAT2PKT.JVM c = new DAT2PKT.JVM();
    c.init();
    c.set("L:FLAGS", new Value(5));
    c.open();
    Stream in = new Stream(), out = new Stream();
    for (int i = 0; i < 10; i++) in.wrL(i);
    // One call, not DUCTest.run, so the input must be emptied without repeated polling.
    c.process(in, out);
    assertEquals(0, in.size());
    assertEquals(0, out.size());
    Value v = new Value();
    // get fills v in place.
    c.get("L:FLAGS", v);
    assertEquals(5, v.toL());
  }
}
