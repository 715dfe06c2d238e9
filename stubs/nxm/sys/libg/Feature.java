// Stand-in for the host framework's class Feature: holds only the members this code base calls.
package nxm.sys.libg;

/** A marker on a plot at world x,y. */
public class Feature {
  private double x, y;
  private final Line line = new Line();

  public Feature() { }

  public void setX(double x) { this.x = x; }
  public void setY(double y) { this.y = y; }
  public double getX() { return x; }
  public double getY() { return y; }
  public Line getLine() { return line; }

  public int getEnable() { throw new UnsupportedOperationException(); }
  public void setGroup(String group) { throw new UnsupportedOperationException(); }
  public void setName(String name) { throw new UnsupportedOperationException(); }
}
