// Stand-in for the host framework's class nxm.sys.inc.PlotFile: holds only the members this code base calls.
package nxm.sys.inc;

public class PlotFile {
  /**
   * Throws in this stub, unlike the framework's, which returns a name.
   */
  public String getName() { throw new UnsupportedOperationException(); }
}
