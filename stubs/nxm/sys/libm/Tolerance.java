// Stand-in for the host framework's class Tolerance: holds only the members this code base calls.
package nxm.sys.libm;

/** Comparison of doubles within a tolerance. */
public class Tolerance {
  private static double tolerance = 1e-9;

  /** The default absolute tolerance. */
  public static double getTolerance() { return tolerance; }

  /** True when |a-b| <= tol. */
  public static boolean equalsWithAbsTol(double a, double b, double tol) { return Math.abs(a - b) <= tol; }

  /** True when a and b are equal within the default tolerance. */
  public static boolean equals(double a, double b) { return equalsWithAbsTol(a, b, tolerance); }
}
