// Stand-in for the host framework's class MidasBean: holds only the members this code base calls.
package nxm.sys.libg;

import nxm.sys.lib.Midas;
import nxm.sys.prim.plot;

/**
 * A command shown in a MidasDisplay. The renderer is not rebuilt: the display names the command
 * line (and, for plot, the plot's current settings). The command object of a "plot" bean is a
 * {@link plot}; other commands have their name as command object.
 */
public class MidasBean {
  private final String cmd, id;
  private final MidasDisplay display;
  private final Object command;

  private MidasBean(String cmd, MidasDisplay display, String id) {
    this.cmd = cmd.trim();
    this.display = display;
    this.id = id;
    String name = this.cmd.split("[\\s/]", 2)[0];
    if (name.equalsIgnoreCase("plot")) {
      plot p = new plot();
      p.onChange = this::show;
      command = p;
    } else {
      command = name;
    }
    show();
  }

  public static MidasBean createBean(Midas M, String cmd, MidasDisplay display, String id) {
    return new MidasBean(cmd, display, id);
  }

  public Object getCommand() { return command; }

  private void show() {
    if (display == null) return;
    String s = "<html><b>" + id + "</b>: " + esc(cmd);
    if (command instanceof plot) s += "<br>" + esc(command.toString());
    display.setText(s + "</html>");
  }

  private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;"); }

  /** Stops the bean: the display is emptied. */
  public void close() {
    if (command instanceof plot) ((plot)command).onChange = null;
    if (display != null) display.setText("");
  }
}
