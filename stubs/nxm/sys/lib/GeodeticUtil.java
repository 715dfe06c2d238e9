// Stand-in for the host framework's class nxm.sys.lib.GeodeticUtil: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.List;

/**
 * Every overload here throws UnsupportedOperationException at once. This holds for the circle,
 * cone and ellipse outlines, course, distance and elevation, horizon distance, position
 * projection, altitude conversion, country lookup and point-in-polygon tests. So no geodetic value
 * is ever computed or returned, and calling any of these methods fails instead of giving a result.
 */
public class GeodeticUtil {
  public static double[] computeCircleLL(Position center, double radius, int n) { throw new UnsupportedOperationException(); }
  public static double[] computeCircleLL(double lat, double lon, double radius, int n) { throw new UnsupportedOperationException(); }
  public static double[] computeConeLLA(Position apex, Position target, double angle, int n, double range, int flags) { throw new UnsupportedOperationException(); }
  public static double[] computeConeLLA(Position apex, Position target, double angle, int n, int m, int flags, boolean fix) { throw new UnsupportedOperationException(); }
  public static double computeCourse(Position a, Position b) { throw new UnsupportedOperationException(); }
  public static double computeDistance(Position a, Position b) { throw new UnsupportedOperationException(); }
  public static double computeDistanceDeg(Position a, Position b) { throw new UnsupportedOperationException(); }
  public static double computeDistanceMeters(Position a, Position b) { throw new UnsupportedOperationException(); }
  public static double computeElevation(Position a, Position b, double alt) { throw new UnsupportedOperationException(); }
  public static double[] computeEllipseLL(double lat, double lon, double a, double b, double orient, int n) { throw new UnsupportedOperationException(); }
  public static double computeHorizonDistance(double alt) { throw new UnsupportedOperationException(); }
  public static double[] computeMapEllipse(double lat, double lon, double a, double b, double orient, int n) { throw new UnsupportedOperationException(); }
  public static Position computePosition(Position start, double course, double dist) { throw new UnsupportedOperationException(); }
  public static double[][][] computeXYZEllipsoidCrossSections(double a, double b, double c, int n) { throw new UnsupportedOperationException(); }
  public static double eep2cep(double a, double b) { throw new UnsupportedOperationException(); }
  public static double[] fixAltitudeLLA(double[] lla) { throw new UnsupportedOperationException(); }
  public static double[] fromLLAToLL(double[] lla) { throw new UnsupportedOperationException(); }
  public static double[] fromLLToALL(double[] ll) { throw new UnsupportedOperationException(); }
  public static double[] zeroAltitudeLLA(double[] lla) { throw new UnsupportedOperationException(); }
  public static double[] getCenterECRGeo(double[] lla) { throw new UnsupportedOperationException(); }
  public static double[] getCircleOfLatitudeECRGeo(double lat, int n) { throw new UnsupportedOperationException(); }
  public static List<Table> getCountryInfo(Position pos) { throw new UnsupportedOperationException(); }
  public static List<Table> getCountryInfo(double alt, double lat, double lon) { throw new UnsupportedOperationException(); }
  public static List<Table> getCountryInfo(double alt, double lat, double lon, double radius) { throw new UnsupportedOperationException(); }
  public static List<String> getCountryInfo(String key, Position pos) { throw new UnsupportedOperationException(); }
  public static List<String> getCountryInfo(String key, double alt, double lat, double lon) { throw new UnsupportedOperationException(); }
  public static List<String> getCountryInfo(String key, double alt, double lat, double lon, double radius) { throw new UnsupportedOperationException(); }
  public static boolean insidePolygon(Position pos, List<Position> polygon) { throw new UnsupportedOperationException(); }
  public static boolean insidePolygon(Position pos, int n, double[] polygon) { throw new UnsupportedOperationException(); }
  public static boolean insidePolygon(Position pos, int n, double[] polygon, double[][] box) { throw new UnsupportedOperationException(); }
  public static void setinsidePolyFix(boolean fix) { throw new UnsupportedOperationException(); }
}
