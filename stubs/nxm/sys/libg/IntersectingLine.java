// Stand-in for the host framework's class IntersectingLine: holds only the members this code base calls.
package nxm.sys.libg;

/** A line crossing a view box. */
public class IntersectingLine {
  /** Which border of the box a line crosses. */
  public enum IntersectLocation { X1_BORDER, X2_BORDER, Y1_BORDER }
}
