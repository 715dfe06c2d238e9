// Stand-in for the host framework's class TableSorter: holds only the members this code base calls.
package nxm.sys.libg;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** Sorts the rows of a table model. */
public class TableSorter implements Serializable {
  private static final long serialVersionUID = 1L;

  public TableSorter(Object model, Object header, Object table, int column) { }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    throw new UnsupportedOperationException("nxm.sys.libg.TableSorter does NOT currently support Java Serialization");
  }
}
