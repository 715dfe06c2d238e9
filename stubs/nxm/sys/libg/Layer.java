// Stand-in for the host framework's class Layer: holds only the members this code base calls.
package nxm.sys.libg;

/** A layer of a plot: draws itself on its plot's Graphics (MP.gc) when the plot paints. */
public class Layer {
  public String name = "";
  /** Enable bits. */
  public int enable = 1;
  /** Default line style. */
  public Line line = new Line();
  /** The plot the layer is in. */
  public MPlot MP;
  protected boolean needRefresh = true;

  public Layer() { }

  /** Asks the plot to redraw. */
  public void refresh() { needRefresh = true; if (MP != null) MP.repaint(); }
  public void refresh(int mode) { refresh(); }
  public void clearNeedRefresh() { needRefresh = false; }
  /** Draws the layer on MP.gc; nothing here. */
  public void draw(int mode) { }

  public static double[] testSlidingMinMax(int buffLength, int autoL, int indexResetAutoL, int newAutoL, double[][] minMax, int reportIndex) {
    throw new UnsupportedOperationException();
  }
}
