// Stand-in for the host framework's class StateVector: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.List;
import java.util.Map;

/**
 * The positions and velocities of a type-5000 file, in earth-centred earth-fixed metres and m/s,
 * one record per time (the file's time of each element). A record holds the components
 * POS_X, POS_Y, POS_Z, VEL_X, VEL_Y, VEL_Z (format SD), or POS and VEL as 3-vectors (VD).
 * Between records the state is interpolated with cubic Hermite polynomials (positions and
 * velocities); outside the records it moves on at the velocity of the nearest record.
 * <p>{@link #computeMeasurements} gives what the second object shows to the first:
 * R range (m), RR range rate (m/s), DELT = R/c (s), DELF = -RR/c * RF (Hz),
 * SPRF = 1 - RR/c, AZ and EL (degrees) of the second in the WGS-84 local east-north-up frame at
 * the first. SPRF is not defined anywhere in this code base; the stand-in takes it as the Doppler
 * scale factor 1 - RR/c. With light-time correction the second's state is taken at t - tau, where
 * tau = |p1(t) - p2(t - tau)| / c is iterated to the tolerance.
 */
public class StateVector {
  /** Speed of light (m/s). */
  public static final double C = 299792458.0;
  /** WGS-84 semi-major axis (m) and flattening. */
  public static final double WGS84_A = 6378137.0, WGS84_F = 1.0 / 298.257223563;
  /** Light-time tolerance (s) used when none is given (a tolerance of -1). */
  public static final double DEFAULT_LTC_TOL = 1e-12;

  private double[] times = new double[0];
  private double[][] pos = new double[0][], vel = new double[0][];

  /** Reads the state vectors of the type-5000 file name (owner: the command, or a Midas). */
  public StateVector(Object owner, String name) {
    DataFile df = new DataFile(BaseFile.midasOf(owner), name, "5000", null, 1);
    df.open();
    if (!df.isOpen()) throw new MidasException("Cannot open state vector file " + name);
    try {
      int n = (int)df.getSize();
      if (n < 1) throw new MidasException("State vector file " + name + " has no records");
      times = new double[n]; pos = new double[n][]; vel = new double[n][];
      for (int i = 0; i < n; i++) {
        Table t = df.getDataTable(i);
        times[i] = df.getTimeAt(i);
        pos[i] = vec(t, "POS", name);
        vel[i] = vec(t, "VEL", name);
      }
    }
    finally { df.close(); }
  }

  private static double[] vec(Table t, String key, String name) {
    Object v = t.get(key);
    if (v instanceof double[] && ((double[])v).length >= 3) return ((double[])v).clone();
    double[] r = new double[3];
    String[] ax = { "_X", "_Y", "_Z" };
    for (int i = 0; i < 3; i++) {
      Object o = t.get(key + ax[i]);
      if (o == null) throw new MidasException("State vector file " + name + " has no component " + key + ax[i]);
      r[i] = Convert.o2d(o);
    }
    return r;
  }

  public Time getStartTime() { return new Time(times[0]); }
  public Time getEndTime() { return new Time(times[times.length - 1]); }

  /** Position and velocity at time t (J1950 s): {x,y,z,vx,vy,vz}. */
  public double[] getPosVelAt(double t) {
    int n = times.length;
    if (n == 1 || t <= times[0]) return extrapolate(0, t);
    if (t >= times[n - 1]) return extrapolate(n - 1, t);
    int i = 0;
    while (times[i + 1] < t) i++;
    double h = times[i + 1] - times[i], s = (t - times[i]) / h;
    double h00 = 2*s*s*s - 3*s*s + 1, h10 = s*s*s - 2*s*s + s, h01 = -2*s*s*s + 3*s*s, h11 = s*s*s - s*s;
    double d00 = (6*s*s - 6*s) / h, d10 = 3*s*s - 4*s + 1, d01 = (-6*s*s + 6*s) / h, d11 = 3*s*s - 2*s;
    double[] r = new double[6];
    for (int k = 0; k < 3; k++) {
      double p0 = pos[i][k], p1 = pos[i + 1][k], m0 = vel[i][k], m1 = vel[i + 1][k];
      r[k] = h00*p0 + h10*h*m0 + h01*p1 + h11*h*m1;
      r[k + 3] = d00*p0 + d10*m0 + d01*p1 + d11*m1;
    }
    return r;
  }

  private double[] extrapolate(int i, double t) {
    double dt = t - times[i];
    return new double[] { pos[i][0] + vel[i][0]*dt, pos[i][1] + vel[i][1]*dt, pos[i][2] + vel[i][2]*dt, vel[i][0], vel[i][1], vel[i][2] };
  }

  /**
   * Fills out with R, RR, DELT, DELF, SPRF, AZ and EL of sv2 seen from sv1 at time, for the
   * carrier rf (Hz). ltcTol: -2 = no light-time correction, -1 = correction to the default
   * tolerance, otherwise the tolerance in seconds. The stand-in fills every component, whatever
   * all says (the only caller passes true).
   */
  public static void computeMeasurements(StateVector sv1, StateVector sv2, double rf, Table out, boolean all, Time time, double ltcTol) {
    double t = time.getSec();
    double[] a = sv1.getPosVelAt(t);
    double[] b = sv2.getPosVelAt(t);
    if (ltcTol > -2) {
      double tol = (ltcTol < 0) ? DEFAULT_LTC_TOL : ltcTol, tau = 0;
      for (int it = 0; it < 20; it++) {
        double nt = dist(a, b) / C;
        boolean done = Math.abs(nt - tau) <= tol;
        tau = nt;
        b = sv2.getPosVelAt(t - tau);
        if (done) break;
      }
    }
    double r = dist(a, b);
    double rr = 0;
    if (r > 0) for (int k = 0; k < 3; k++) rr += (b[k + 3] - a[k + 3]) * (b[k] - a[k]) / r;
    double[] ae = azEl(a, b);
    out.put("R", r);
    out.put("RR", rr);
    out.put("DELT", r / C);
    out.put("DELF", -rr / C * rf);
    out.put("SPRF", 1.0 - rr / C);
    out.put("AZ", ae[0]);
    out.put("EL", ae[1]);
  }

  private static double dist(double[] a, double[] b) {
    double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
    return Math.sqrt(dx*dx + dy*dy + dz*dz);
  }

  /** Geodetic latitude, longitude (radians) and height (m) on WGS-84 of an ECEF point. */
  public static double[] ecefToGeodetic(double x, double y, double z) {
    double e2 = WGS84_F * (2 - WGS84_F), p = Math.hypot(x, y), lon = Math.atan2(y, x);
    double lat = Math.atan2(z, p * (1 - e2)), h = 0;
    for (int i = 0; i < 10; i++) {
      double s = Math.sin(lat), n = WGS84_A / Math.sqrt(1 - e2 * s * s);
      h = (Math.abs(Math.cos(lat)) > 1e-12) ? p / Math.cos(lat) - n : Math.abs(z) - n * (1 - e2);
      lat = Math.atan2(z, p * (1 - e2 * n / (n + h)));
    }
    return new double[] { lat, lon, h };
  }

  /** Azimuth (clockwise from north, 0..360) and elevation (degrees) of b seen from a. */
  static double[] azEl(double[] a, double[] b) {
    double[] g = ecefToGeodetic(a[0], a[1], a[2]);
    double sl = Math.sin(g[0]), cl = Math.cos(g[0]), so = Math.sin(g[1]), co = Math.cos(g[1]);
    double dx = b[0] - a[0], dy = b[1] - a[1], dz = b[2] - a[2];
    double e = -so*dx + co*dy;
    double n = -sl*co*dx - sl*so*dy + cl*dz;
    double u = cl*co*dx + cl*so*dy + sl*dz;
    double az = Math.toDegrees(Math.atan2(e, n));
    if (az < 0) az += 360;
    return new double[] { az, Math.toDegrees(Math.atan2(u, Math.hypot(e, n))) };
  }

  // ---- members only the host's own tests use: declared so they compile ----
  public enum InterpolationOrder { CubicHermite, Linear }
  public StateVector() { }
  public StateVector copy() { throw new UnsupportedOperationException(); }
  public String getAE() { throw new UnsupportedOperationException(); }
  public String getAN() { throw new UnsupportedOperationException(); }
  public String getAU() { throw new UnsupportedOperationException(); }
  public double getAX() { throw new UnsupportedOperationException(); }
  public double getAY() { throw new UnsupportedOperationException(); }
  public double getAZ() { throw new UnsupportedOperationException(); }
  public String getAlt() { throw new UnsupportedOperationException(); }
  public Time getCurrentTime() { throw new UnsupportedOperationException(); }
  public double getHeading() { throw new UnsupportedOperationException(); }
  public double getHeadingGeodetic() { throw new UnsupportedOperationException(); }
  public double getHorizontalSpeed() { throw new UnsupportedOperationException(); }
  public String getLat() { throw new UnsupportedOperationException(); }
  public String getLon() { throw new UnsupportedOperationException(); }
  public static double[] getPosVelAccAtTime(DataFile df, int i, Object o, boolean b) { throw new UnsupportedOperationException(); }
  public static double[] getPosVelAccAtTime(List<Table> l, Time t, Transform x, boolean b, InterpolationOrder io) { throw new UnsupportedOperationException(); }
  public String getR() { throw new UnsupportedOperationException(); }
  public double getSpeed() { throw new UnsupportedOperationException(); }
  public double getTime() { throw new UnsupportedOperationException(); }
  public double getTimeCode() { throw new UnsupportedOperationException(); }
  public String getVE() { throw new UnsupportedOperationException(); }
  public String getVN() { throw new UnsupportedOperationException(); }
  public String getVU() { throw new UnsupportedOperationException(); }
  public double getVX() { throw new UnsupportedOperationException(); }
  public double getVY() { throw new UnsupportedOperationException(); }
  public double getVZ() { throw new UnsupportedOperationException(); }
  public double getX() { throw new UnsupportedOperationException(); }
  public double getY() { throw new UnsupportedOperationException(); }
  public double getZ() { throw new UnsupportedOperationException(); }
  public static void interpolate(double[] a, double[] b, double[] c, double d, double[] e, double[] f, double[] g, double h,
      double[] i, double[] j, double[] k, double l, int m, InterpolationOrder io) { throw new UnsupportedOperationException(); }
  public static void interpolate(double[] a, double[] b, double[] c, Time d, double[] e, double[] f, double[] g, Time h,
      double[] i, double[] j, double[] k, Time l, int m, InterpolationOrder io) { throw new UnsupportedOperationException(); }
  public void process() { throw new UnsupportedOperationException(); }
  public void setAcc(double x, double y, double z) { throw new UnsupportedOperationException(); }
  public void setCar(double x, double y, double z) { throw new UnsupportedOperationException(); }
  public void setCurrentTime(Time t) { throw new UnsupportedOperationException(); }
  public void setGeo(double a, double b, double c) { throw new UnsupportedOperationException(); }
  public void setHeadingSpeed(double h, double s) { throw new UnsupportedOperationException(); }
  public void setHeadingSpeedGeodetic(double h, double s) { throw new UnsupportedOperationException(); }
  public void setTime(double t) { throw new UnsupportedOperationException(); }
  public void setTimeCode(double t) { throw new UnsupportedOperationException(); }
  public void setVel(double x, double y, double z) { throw new UnsupportedOperationException(); }
  public void setVelGeo(double a, double b, double c) { throw new UnsupportedOperationException(); }
  public Map<String,Object> toKeywordsEph(List<Time> times) { throw new UnsupportedOperationException(); }
  public Table toTable() { throw new UnsupportedOperationException(); }
}
