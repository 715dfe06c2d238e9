package nxm.ucl.test.junit.prim;

import java.awt.*;
import java.awt.event.ItemEvent;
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
    for (String n : new String[] {"b.tmp", "a.tmp", "c.txt"}) new File(dir, n).createNewFile();
    Midas m = getMidas();
    assertEquals(0, Shell.run(m, "RES AUX {A=" + dir + ",READ=A}"));
    assertEquals(0, Shell.run(m, "selectfile/BG RESLABEL=PICK EXT=TMP"));
    try {
      List l = null;
      for (int i = 0; i < 100 && l == null; i++, Thread.sleep(50))
        for (Window w : Window.getWindows())
          if (w.isShowing() && w instanceof Dialog && w.getComponent(0) instanceof Panel)
            for (Component c : ((Panel)w.getComponent(0)).getComponents()) if (c instanceof List) l = (List)c;
      assertNotNull("no selectfile dialog", l);
      assertEquals("a.tmp|b.tmp", String.join("|", l.getItems()));
      List list = l;
      EventQueue.invokeAndWait(() -> { list.select(1); list.dispatchEvent(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, 1, ItemEvent.SELECTED)); });
      for (int i = 0; i < 100 && m.registry.get("SELECTFILE") != null; i++) Thread.sleep(50);
      assertNull("selectfile still runs", m.registry.get("SELECTFILE"));
      assertFalse(l.isShowing());
      assertEquals("b.tmp", m.results.getString("PICK.FILENAME"));
      assertEquals(dir + File.separator, m.results.getString("PICK.PATHNAME"));
    }
    finally { if (m.registry.get("SELECTFILE") != null) Shell.run(m, "STOP SELECTFILE"); }
  }
}
