// Stand-in for the host framework's class LayerT5: holds only the members this code base calls.
package nxm.sys.libg;

import java.util.List;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Table;

/** A layer of points from a type-5000 file. */
public class LayerT5 extends Layer {
  public LayerT5() { }

  public void setFile(DataFile df, Object a, Object b) { throw new UnsupportedOperationException(); }
  public void process() { throw new UnsupportedOperationException(); }
  public void clear() { throw new UnsupportedOperationException(); }
  public void setPoint(int i, Table point) { throw new UnsupportedOperationException(); }
  public Object getPoint(int i) { throw new UnsupportedOperationException(); }
  public void deletePoint(int i) { throw new UnsupportedOperationException(); }
  public void deletePoints(int from, int to) { throw new UnsupportedOperationException(); }
  public int getPointsSize() { throw new UnsupportedOperationException(); }
  public int getPointsNulledSize() { throw new UnsupportedOperationException(); }
  public int peekAtNextNulledIndex() { throw new UnsupportedOperationException(); }
  public List<Point3D> getPointsAsList() { throw new UnsupportedOperationException(); }
}
