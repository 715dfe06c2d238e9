// Stand-in for the host framework's class MPlot: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

/**
 * A plot panel: keeps its settings (axis, scale, readout, x/y bounds) and, when painted, lets each
 * of its {@link #layers} draw on {@link #gc}; {@link #viewer} maps world x/y to pixels over the
 * bounds.
 */
public class MPlot extends JPanel {
  private static final long serialVersionUID = 1L;
  public transient Graphics gc;
  public final transient Viewer viewer = new Viewer();
  /** The layers drawn, in order. */
  public final transient List<Layer> layers = new ArrayList<Layer>();
  String axis = "", scale = "", readout = "";
  /** Called after a setting changes (set by the command owning the plot); may be null. */
  public transient Runnable onChange;
  double x1 = 0, x2 = 1, y1 = 0, y2 = 1;

  public MPlot(String name, Object parent) { setName(name); }

  public void setAxis(String s) { axis = s; changed(); }
  public void setScale(String s) { scale = s; changed(); }
  public void setReadout(String s) { readout = s; changed(); }
  public void setXBounds(double a, double b) { x1 = a; x2 = b; changed(); }
  public void setYBounds(double a, double b) { y1 = a; y2 = b; changed(); }

  private void changed() { repaint(); if (onChange != null) onChange.run(); }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    gc = g;
    for (Layer l : layers) { l.MP = this; l.draw(0); }
  }

  /** Draws an ellipse centred at world x,y with world radii rx,ry in the line's colour. */
  public void drawEllipse(double x, double y, double z, double rx, double ry, double angle, int flags, Line line) {
    MPoint a = new MPoint(), b = new MPoint();
    viewer.rwc2pix(new double[] { x - rx, y + ry }, a);
    viewer.rwc2pix(new double[] { x + rx, y - ry }, b);
    if (line != null) gc.setColor(line.getColor());
    gc.drawOval((int)a.x, (int)a.y, (int)(b.x - a.x), (int)(b.y - a.y));
  }

  @Override
  public String toString() {
    return "axis=" + axis + " scale=" + scale + " readout=" + readout + " x=" + x1 + ".." + x2 + " y=" + y1 + ".." + y2;
  }

  public void open() { throw new UnsupportedOperationException(); }
  public void addFeature(String name, Feature f) { throw new UnsupportedOperationException(); }
  public Map<String,FeatureGroup> getFeatureGroups() { throw new UnsupportedOperationException(); }

  /** World to pixel mapping over the plot's bounds and size. */
  public class Viewer {
    public void rwc2pix(double[] rwc, MPoint p) {
      int w = getWidth(), h = getHeight();
      if ((w <= 0 || h <= 0) && gc != null && gc.getClipBounds() != null) { Rectangle r = gc.getClipBounds(); w = r.width; h = r.height; }
      p.x = (rwc[0] - x1) / (x2 - x1) * w;
      p.y = (y2 - rwc[1]) / (y2 - y1) * h;
    }
  }
}
