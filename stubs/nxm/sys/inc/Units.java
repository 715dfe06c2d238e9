// Stand-in for the host framework's class nxm.sys.inc.Units: holds only the members this code base calls.
package nxm.sys.inc;

public class Units {
  /**
   * Empty in this stub, unlike the framework's populated units table.
   */
  public static final String[][] UNITS_INFO = {};
}
