// Stand-in for the host framework's class nxm.sys.lib.Vector3D: holds only the members this code base calls.
package nxm.sys.lib;

public class Vector3D {
  /**
   * Each method here throws UnsupportedOperationException, unlike the host's class, which computes
   * results.
   */
  public static double[] crossProduct(double[] a, double[] b) { throw new UnsupportedOperationException(); }
  public static double dotProduct(double[] a, double[] b) { throw new UnsupportedOperationException(); }
  public static double mag(double[] a) { throw new UnsupportedOperationException(); }
  public static double[] multByScalar(double[] a, double s) { throw new UnsupportedOperationException(); }
  public static double[] norm(double[] a) { throw new UnsupportedOperationException(); }
  public static double[] norm(double[] a, double mag) { throw new UnsupportedOperationException(); }
  public static double[] subtract(double[] a, double[] b) { throw new UnsupportedOperationException(); }
}
