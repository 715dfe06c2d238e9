// Stand-in for the host framework's class Line: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Polygon;

/** A line style: colour and a symbol (name, size, fill, heading). */
public class Line {
  private Color color = Color.white;
  private final Symbol symbol = new Symbol();

  public Line() { }

  public Line copy() {
    Line l = new Line();
    l.color = color;
    l.symbol.name = symbol.name; l.symbol.size = symbol.size; l.symbol.fill = symbol.fill; l.symbol.heading = symbol.heading;
    return l;
  }

  public void setColor(Color c) { color = c; symbol.color = c; }
  /** A colour by name (see MColor.getColor); unknown names leave the colour. */
  public void setColor(String name) { Color c = MColor.getColor(name); if (c != null) setColor(c); }
  public Color getColor() { return color; }

  public void setSymbol(String name) { symbol.name = name; }
  public void setSymbolSize(int px) { symbol.size = px; }
  public void setSymbolFill(boolean fill) { symbol.fill = fill; }
  /** Heading in degrees clockwise from up. */
  public void setSymbolHeading(float deg) { symbol.heading = deg; }
  public Symbol getSymbol() { return symbol; }

  /** A symbol drawn at a pixel: "Aero" is an arrow head turned to the heading, others a box. */
  public static class Symbol {
    String name = "";
    int size = 6;
    boolean fill;
    float heading;
    Color color = Color.white;

    public void draw(int x, int y, Graphics g) {
      int r = Math.max(size / 2, 1);
      g.setColor(color);
      if ("Aero".equalsIgnoreCase(name)) {
        double a = Math.toRadians(heading);
        double[][] p = { {0, -r}, {r * 0.7, r}, {0, r * 0.4}, {-r * 0.7, r} };
        Polygon poly = new Polygon();
        for (double[] q : p) poly.addPoint(x + (int)Math.round(q[0] * Math.cos(a) - q[1] * Math.sin(a)), y + (int)Math.round(q[0] * Math.sin(a) + q[1] * Math.cos(a)));
        if (fill) g.fillPolygon(poly); else g.drawPolygon(poly);
      } else if (fill) {
        g.fillRect(x - r, y - r, 2 * r, 2 * r);
      } else {
        g.drawRect(x - r, y - r, 2 * r, 2 * r);
      }
    }
  }
}
