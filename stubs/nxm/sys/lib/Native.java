// Stand-in for the host framework's class Native: holds only the members this code base calls.
package nxm.sys.lib;

/** Native library access; the stand-in has none. */
public class Native {
  /** Native math may be used (never, here). */
  public static boolean useMath = false;
  /** Native code is loaded (never, here). */
  public static boolean canUse = false;

  public static long alloc(int bytes) { throw new UnsupportedOperationException(); }

  public static int free(long ptr) { throw new UnsupportedOperationException(); }
}
