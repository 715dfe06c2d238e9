/*
 * Starts beandemo in the background, polls for its showing frame, and checks the frame's four
 * components and help text. It then sends EXIT and polls until the BEANDEMO registry entry is gone
 * and the frame is hidden. The finally block stops the program if it is still registered.
 */
package nxm.ucl.test.junit.prim;

import java.awt.*;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import nxm.sys.lib.*;
import nxm.sys.test.junit.NMTestCase;

/** beandemo opens its frame of a help text and three beans; an EXIT message closes it and ends it. */
public class beandemoTest extends NMTestCase {
  public beandemoTest(String name) { this(name, (Midas)null); }
  public beandemoTest(String name, Midas midas) { super(name, midas); }

  public void testOpenThenExit() throws Exception {
    if (GraphicsEnvironment.isHeadless()) { info("Skipping beandemoTest: headless"); return; }
    Midas m = getMidas();
    assertEquals(0, Shell.run(m, "beandemo/BG"));
    try {
      JFrame f = null;
      // Polls up to 100 times, 50 ms apart, about 5 s in all. The sleep sits in the loop's update
      // part, so it only happens after a search that found nothing.
      for (int i = 0; i < 100 && f == null; i++, Thread.sleep(50))
        for (Window w : Window.getWindows())
          if (w.isShowing() && w instanceof JFrame && "beandemo".equals(((JFrame)w).getTitle())) f = (JFrame)w;
      assertNotNull("no beandemo window", f);
      Component[] c = f.getContentPane().getComponents();
      assertEquals(4, c.length);
      assertTrue(((JTextArea)c[0]).getText().contains("You should see"));

      assertEquals(0, Shell.run(m, "SEND BEANDEMO EXIT"));
      // EXIT is handled asynchronously, so the registry entry is polled with the same 5 s limit
      // before the assertions.
      for (int i = 0; i < 100 && m.registry.get("BEANDEMO") != null; i++) Thread.sleep(50);
      assertNull("beandemo still runs", m.registry.get("BEANDEMO"));
      assertFalse(f.isShowing());
    }
    finally { if (m.registry.get("BEANDEMO") != null) Shell.run(m, "STOP BEANDEMO"); }
  }
}
