/*
 * Starts psdpanel in the background and polls up to 100 times, 50 ms apart, for a showing Frame
 * titled PsdPanel. It clicks that frame's MUTE button on the event thread and expects a LIVEAUDIO
 * message with info 0 on MAIN. It then sends WINDOW CLOSING and waits for PSDPANEL to leave the
 * registry. MAIN is emptied first so that the message read comes from the click, and the finally
 * block stops PSDPANEL if it is still registered.
 */
package nxm.ucl.test.junit.prim;

import java.awt.*;
import java.awt.event.MouseEvent;
import javax.swing.AbstractButton;
import nxm.sys.lib.*;
import nxm.sys.test.junit.NMTestCase;

/** psdpanel opens its window; MUTE posts LIVEAUDIO to MAIN; a WINDOW CLOSING message ends it. */
public class psdpanelTest extends NMTestCase {
  public psdpanelTest(String name) { this(name, (Midas)null); }
  public psdpanelTest(String name, Midas midas) { super(name, midas); }

  /**
   * Depth-first search for a button whose text equals text exactly. Once r is set, later children
   * are not searched.
   */
  static Component find(Container c, String text) {
    Component r = null;
    for (Component k : c.getComponents())
      if (r == null) r = (k instanceof AbstractButton && text.equals(((AbstractButton)k).getText())) ? k : find((Container)k, text);
    return r;
  }

  public void testMuteThenClose() throws Exception {
    if (GraphicsEnvironment.isHeadless()) { info("Skipping psdpanelTest: headless"); return; }
    Midas m = getMidas();
    MessageQueue main = m.registry.get("MAIN");
    while (main.get() != null) ;
    assertEquals(0, Shell.run(m, "psdpanel/BG"));
    try {
      Frame f = null;
      for (int i = 0; i < 100 && f == null; i++, Thread.sleep(50))
        for (Window w : Window.getWindows())
          if (w.isShowing() && w instanceof Frame && "PsdPanel".equals(((Frame)w).getTitle())) f = (Frame)w;
      assertNotNull("no PsdPanel window", f);
      Component mute = find(f, "MUTE");
      assertNotNull("no MUTE button", mute);
      EventQueue.invokeAndWait(() -> mute.dispatchEvent(new MouseEvent(mute, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
      Message msg = main.get();
      assertNotNull("no MAIN message", msg);
      assertEquals("LIVEAUDIO 0", msg.name + " " + msg.info);
      assertEquals(0, Shell.run(m, "SEND PSDPANEL WINDOW 0 CLOSING"));
      for (int i = 0; i < 100 && m.registry.get("PSDPANEL") != null; i++) Thread.sleep(50);
      assertNull("psdpanel still runs", m.registry.get("PSDPANEL"));
      assertFalse(f.isShowing());
    }
    finally { if (m.registry.get("PSDPANEL") != null) Shell.run(m, "STOP PSDPANEL"); }
  }
}
