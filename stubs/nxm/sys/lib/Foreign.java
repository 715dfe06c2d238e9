// Stand-in for the host framework's class nxm.sys.lib.Foreign: holds only the members this code base calls.
package nxm.sys.lib;

public class Foreign {
  /**
   * Throws here, unlike the host framework's Foreign.
   */
  public static void runInternal(Midas M, String cmd) { throw new UnsupportedOperationException(); }
}
