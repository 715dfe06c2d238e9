// Stand-in for the host framework's class nxm.sys.inc.MidasColor: holds only the members this code base calls.
package nxm.sys.inc;

import java.awt.Color;

public class MidasColor {
  /**
   * Null in this stub, unlike the framework's real color.
   */
  public static final Color MODERATE_BLUE = null;
}
