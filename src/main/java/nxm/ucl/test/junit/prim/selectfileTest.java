/*
 * Drives selectfile through its dialog. open creates b.tmp, a.tmp and c.txt in a new temp folder,
 * sets AUX to that folder, starts selectfile/BG with RESLABEL=PICK EXT=TMP, and takes the List
 * from the first showing Dialog whose first component is a Panel. One test picks the second entry
 * and checks PICK.FILENAME and PICK.PATHNAME. The other right-clicks and expects no PICK result.
 * Each test waits in waitDone for SELECTFILE to leave the registry, and its finally block stops
 * the command if it is still registered.
 */
package nxm.ucl.test.junit.prim;

import java.awt.*;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import nxm.sys.lib.*;
import nxm.sys.test.junit.NMTestCase;

/** selectfile lists the AUX folder's EXT files; clicking one writes RESLABEL.FILENAME/PATHNAME and ends it. */
public class selectfileTest extends NMTestCase {
  public selectfileTest(String name) { this(name, (Midas)null); }
  public selectfileTest(String name, Midas midas) { super(name, midas); }

  public void testPickAFile() throws Exception {
    if (GraphicsEnvironment.isHeadless()) { info("Skipping selectfileTest: headless"); return; }
    File dir = Files.createTempDirectory("sel").toFile();
    Midas m = getMidas();
    try {
      List list = open(m, dir);
      // Only the .tmp files appear, in sorted order even though b.tmp was created first; c.txt is
      // dropped by EXT=TMP.
      assertEquals("a.tmp|b.tmp", String.join("|", list.getItems()));
      // Calling select on an AWT List fires no ItemEvent, so the SELECTED event for index 1
      // (b.tmp) is dispatched by hand on the event thread.
      EventQueue.invokeAndWait(() -> { list.select(1); list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED)); });
      waitDone(m);
      assertFalse(list.isShowing());
      assertEquals("b.tmp", m.results.getString("PICK.FILENAME"));
      assertEquals(dir + File.separator, m.results.getString("PICK.PATHNAME"));
    }
    finally { if (m.registry.get("SELECTFILE") != null) Shell.run(m, "STOP SELECTFILE"); }
  }

  /** A right-click on the list ends it with no choice. */
  public void testRightClickCancels() throws Exception {
    if (GraphicsEnvironment.isHeadless()) { info("Skipping selectfileTest: headless"); return; }
    File dir = Files.createTempDirectory("sel").toFile();
    Midas m = getMidas();
    // Removed first so that a PICK left in this Midas by the other test cannot affect the
    // assertNull below.
    m.results.remove("PICK");
    try {
      List list = open(m, dir);
      EventQueue.invokeAndWait(() -> list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED,
          System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON3)));
      waitDone(m);
      assertFalse(list.isShowing());
      assertNull(m.results.get("PICK"));
    }
    finally { if (m.registry.get("SELECTFILE") != null) Shell.run(m, "STOP SELECTFILE"); }
  }

  /** Starts selectfile/BG on a folder holding b.tmp, a.tmp and c.txt; returns its file list. */
  private static List open(Midas m, File dir) throws Exception {
    for (String n : new String[] {"b.tmp", "a.tmp", "c.txt"}) new File(dir, n).createNewFile();
    assertEquals(0, Shell.run(m, "RES AUX {A=" + dir + ",READ=A}"));
    assertEquals(0, Shell.run(m, "selectfile/BG RESLABEL=PICK EXT=TMP"));
    List l = null;
    for (int i = 0; i < 100 && l == null; i++, Thread.sleep(50))
      for (Window w : Window.getWindows())
        if (w.isShowing() && w instanceof Dialog && w.getComponent(0) instanceof Panel)
          for (Component c : ((Panel)w.getComponent(0)).getComponents()) if (c instanceof List) l = (List)c;
    assertNotNull("no selectfile dialog", l);
    return l;
  }

  private static void waitDone(Midas m) throws Exception {
    for (int i = 0; i < 100 && m.registry.get("SELECTFILE") != null; i++) Thread.sleep(50);
    assertNull("selectfile still runs", m.registry.get("SELECTFILE"));
  }
}
