// Stand-in for the host framework's class Util: holds only the members this code base calls.
package nxm.sys.lib;

/** Small helpers. */
public class Util {
  /** The class name without its package. */
  public static String getClassName(Class<?> c) { throw new UnsupportedOperationException(); }
}
