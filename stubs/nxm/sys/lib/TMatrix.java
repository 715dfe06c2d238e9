// Stand-in for the host framework's class nxm.sys.lib.TMatrix: holds only the members this code base calls.
package nxm.sys.lib;

/** A 3x3 rotation matrix a11..a33 plus an offset b1..b3. */
public class TMatrix {
  public double a11, a12, a13, a21, a22, a23, a31, a32, a33, b1, b2, b3;

  /**
   * Throws in this stub, unlike the host class, whose constructor builds a matrix.
   */
  public TMatrix() { throw new UnsupportedOperationException(); }
  public void rotate(double angle, int axis) { throw new UnsupportedOperationException(); }
  public void transpose() { throw new UnsupportedOperationException(); }
}
