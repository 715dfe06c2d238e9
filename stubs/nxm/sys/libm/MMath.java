// Stand-in for the host framework's class nxm.sys.libm.MMath: holds only the members this code base calls.
package nxm.sys.libm;

public class MMath {
  public static float fastLog(float x) { throw new UnsupportedOperationException(); }
  public static float fastLog2(float x) { throw new UnsupportedOperationException(); }
}
