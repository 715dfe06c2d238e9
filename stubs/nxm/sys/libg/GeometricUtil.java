// Stand-in for the host framework's class GeometricUtil: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.geom.Rectangle2D;

/** Polygon and view-box geometry. */
public class GeometricUtil {
  public static final int DEFAULT_MARGIN = 1;

  public static void setViewBoxMargin(int margin) { throw new UnsupportedOperationException(); }
  public static LineSegmentGroup[] allOrNone(double[] x, double[] y, int n, int shade, Rectangle2D.Double box) { throw new UnsupportedOperationException(); }
  public static LineSegmentGroup[] polygonRectangleIntersect(double[] x, double[] y, int n, int shade, Rectangle2D.Double box) { throw new UnsupportedOperationException(); }
  public static int[][] connectTheDots(int[] vx, int[] vy, IntersectingLine.IntersectLocation first, IntersectingLine.IntersectLocation second,
      Rectangle2D.Double box, double[] px, double[] py, int n, int shade) { throw new UnsupportedOperationException(); }

  /** Pixel coordinates of a run of line segments. */
  public static class LineSegmentGroup {
    public int[] getXcoords() { throw new UnsupportedOperationException(); }
    public int[] getYcoords() { throw new UnsupportedOperationException(); }
  }
}
