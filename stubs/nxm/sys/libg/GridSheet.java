// Stand-in for the host framework's class GridSheet: holds only the members this code base calls.
package nxm.sys.libg;

/** A grid of cells in a panel. */
public class GridSheet extends MPanel {
  private static final long serialVersionUID = 1L;

  public GridSheet() { }
}
