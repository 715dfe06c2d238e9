// Stand-in for the host framework's class nxm.sys.lib.ShapeFile: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.List;

public class ShapeFile {
  public ShapeFile(Midas M, String name) { throw new UnsupportedOperationException(); }
  public void open() { throw new UnsupportedOperationException(); }
  public void close() { throw new UnsupportedOperationException(); }
  public Shape[] getShapes() { throw new UnsupportedOperationException(); }
  public List<Shape> getAllShapes() { throw new UnsupportedOperationException(); }
  public List<Shape> getShapesContaining(Position pos) { throw new UnsupportedOperationException(); }
  public List<Shape> getShapesNear(int n, double lat, double lon, int dist) { throw new UnsupportedOperationException(); }

  /** One shape of the file. */
  public static class Shape {
    public boolean contains(Position pos) { throw new UnsupportedOperationException(); }
    public boolean isNear(Position pos, int dist) { throw new UnsupportedOperationException(); }
    public KeyVector getDataTable() { throw new UnsupportedOperationException(); }
  }
}
