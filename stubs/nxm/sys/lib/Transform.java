// Stand-in for the host framework's class nxm.sys.lib.Transform: holds only the members this code base calls.
package nxm.sys.lib;

public class Transform {
  /**
   * Every member of this stub throws UnsupportedOperationException, the constructor included,
   * where the host's class does the transform work.
   */
  public Transform(int coordinateSystem, int referenceFrame) { throw new UnsupportedOperationException(); }
  public Object getCoordinateSystem() { throw new UnsupportedOperationException(); }
  public Object getReferenceFrame() { throw new UnsupportedOperationException(); }
  public static void all2lla(double[] buf, int n) { throw new UnsupportedOperationException(); }
  public static void car2geo(double[] buf, int off, int n) { throw new UnsupportedOperationException(); }
  public static void geo2car(double[] buf, int off, int n) { throw new UnsupportedOperationException(); }
  public static void geo2car(Position pos) { throw new UnsupportedOperationException(); }
  public static void eci2ecr(double[] buf, int off, int n, double[] times) { throw new UnsupportedOperationException(); }
  public static void ecr2eci(double[] buf, int off, int n, double[] times) { throw new UnsupportedOperationException(); }
  public static TMatrix ecrCar2ecrCarAltTMatrix(double lat, double lon) { throw new UnsupportedOperationException(); }
  public static TMatrix ecrCarAlt2ecrCarTMatrix(double lat, double lon) { throw new UnsupportedOperationException(); }
  public static double[] ecrGeo2ecrCarAzEq(double[] lla) { throw new UnsupportedOperationException(); }
  public static double[] ecrGeo2ecrGeo(TMatrix tm, double[] lla) { throw new UnsupportedOperationException(); }
  public static double greatArc(Position a, Position b) { throw new UnsupportedOperationException(); }
  public static boolean getUseLegacyConeCode() { throw new UnsupportedOperationException(); }
  public static void setUseLegacyConeCode(boolean use) { throw new UnsupportedOperationException(); }
}
