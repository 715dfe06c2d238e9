// Stand-in for the host framework's class nxm.sys.lib.Position: holds only the members this code base calls.
package nxm.sys.lib;

/** A position: earth-centred x, y, z (metres) with geodetic altitude, latitude, longitude. */
public class Position {
  /**
   * Only the public x, y, z fields work in this stub; every constructor, factory and method throws
   * UnsupportedOperationException.
   */
  public double x, y, z;

  /**
   * Because the only constructor and every static factory throw, no Position can be made here,
   * unlike the host's class, which creates instances and returns them.
   */
  public Position() { throw new UnsupportedOperationException(); }
  public Position copy() { throw new UnsupportedOperationException(); }
  public static Position fromGeo(double alt, double lat, double lon) { throw new UnsupportedOperationException(); }
  public static Position fromGeo(Table geo) { throw new UnsupportedOperationException(); }
  public static Position fromAltLatLon(double[] lla) { throw new UnsupportedOperationException(); }
  public static Position fromLonLatAlt(double[] lla) { throw new UnsupportedOperationException(); }
  public static double computeHeading(Position a, Position b, double tol) { throw new UnsupportedOperationException(); }
  public static double computeHeading(double latA, double lonA, double latB, double lonB, double tol) { throw new UnsupportedOperationException(); }
  public static double computeHeadingPrecise(Position a, Position b, double tol) { throw new UnsupportedOperationException(); }
  public static double computeHeadingPrecise(double latA, double lonA, double latB, double lonB, double tol) { throw new UnsupportedOperationException(); }
  public static double getGreatArcInitialBearing(Position a, Position b) { throw new UnsupportedOperationException(); }
  public static boolean getUseEfficientSVKeywordCode() { throw new UnsupportedOperationException(); }
  public static void setUseEfficientSVKeywordCode(boolean use) { throw new UnsupportedOperationException(); }
  public void geo2car() { throw new UnsupportedOperationException(); }
  public void setGeo(double alt, double lat, double lon) { throw new UnsupportedOperationException(); }
  public void setGeoALL(double[] all) { throw new UnsupportedOperationException(); }
  public void setGeoLLA(double[] lla) { throw new UnsupportedOperationException(); }
  public void setAlt(double alt) { throw new UnsupportedOperationException(); }
  public void setLat(double lat) { throw new UnsupportedOperationException(); }
  public void setLon(double lon) { throw new UnsupportedOperationException(); }
  public void setFileKeywordsEph(DataFile df, boolean flag) { throw new UnsupportedOperationException(); }
  public Object getKey(String key) { throw new UnsupportedOperationException(); }
  public double getAlt() { throw new UnsupportedOperationException(); }
  public double getLat() { throw new UnsupportedOperationException(); }
  public double getLon() { throw new UnsupportedOperationException(); }
  public double getX() { throw new UnsupportedOperationException(); }
  public double getY() { throw new UnsupportedOperationException(); }
  public double getZ() { throw new UnsupportedOperationException(); }
  public double getVX() { throw new UnsupportedOperationException(); }
  public double getVY() { throw new UnsupportedOperationException(); }
  public double getVZ() { throw new UnsupportedOperationException(); }
  public double getVE() { throw new UnsupportedOperationException(); }
  public double getVN() { throw new UnsupportedOperationException(); }
  public double getVU() { throw new UnsupportedOperationException(); }
  public double getAX() { throw new UnsupportedOperationException(); }
  public double getAY() { throw new UnsupportedOperationException(); }
  public double getAZ() { throw new UnsupportedOperationException(); }
  public double getR() { throw new UnsupportedOperationException(); }
  public double getTime() { throw new UnsupportedOperationException(); }
  public double getHeading() { throw new UnsupportedOperationException(); }
  public double getHeadingGeodetic() { throw new UnsupportedOperationException(); }
}
