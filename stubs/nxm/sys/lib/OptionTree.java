// Stand-in for the host framework's class OptionTree: holds only the members this code base calls.
package nxm.sys.lib;

/** Option trees of the framework. */
public class OptionTree {
  public static void defineOptionTree(Midas M, String name, String path) { throw new UnsupportedOperationException(); }

  public static boolean removeOptionTree(Midas M, String name) { throw new UnsupportedOperationException(); }
}
