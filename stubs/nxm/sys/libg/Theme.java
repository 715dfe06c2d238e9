// Stand-in for the host framework's class Theme: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.Color;

/** Widget colours: foreground, background, border highlight and shadow. */
public class Theme {
  private static final Theme GLOBAL = new Theme();
  public Color cwfg = Color.black;
  public Color cwbg = new Color(0xEE, 0xEE, 0xEE);
  public Color cwbh = Color.white;
  public Color cwbs = Color.gray;

  public static Theme global() { return GLOBAL; }

  public Color getWidgetForeground() { return cwfg; }
  public Color getWidgetBackground() { return cwbg; }
}
