// Stand-in for the host framework's class MPoint: holds only the members this code base calls.
package nxm.sys.libg;

/** A point in pixels. */
public class MPoint {
  public double x, y;

  public MPoint() { }

  public double getX() { return x; }
  public double getY() { return y; }
}
