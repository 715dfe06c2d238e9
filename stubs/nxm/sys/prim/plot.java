// Stand-in for the host framework's class plot: holds only the members this code base calls.
package nxm.sys.prim;

import java.util.ArrayList;
import java.util.List;

import nxm.sys.libg.GPrimitive;
import nxm.sys.libg.MPlot;

/**
 * The plot command. The renderer is not rebuilt: it keeps its type, its files and its plot
 * settings (MP), and tells its bean when they change so the bean's display can show them.
 */
public class plot extends GPrimitive {
  public MPlot MP = new MPlot("plot", null);
  private String type = "";
  private final List<String> files = new ArrayList<String>();
  /** Called after each change (set by the bean showing this plot); may be null. */
  public transient Runnable onChange;

  public plot() { MP.onChange = this::changed; }

  public void setType(String type) { this.type = type; changed(); }

  /** Adds a file to the plot. */
  public void openFile(String name) { files.add(name); changed(); }

  /** Removes a file; "*" removes all. */
  public void closeFile(String name) {
    if ("*".equals(name)) files.clear(); else files.remove(name);
    changed();
  }

  private void changed() { if (onChange != null) onChange.run(); }

  @Override
  public String toString() { return "type=" + type + " files=" + String.join(",", files) + " | " + MP; }
}
