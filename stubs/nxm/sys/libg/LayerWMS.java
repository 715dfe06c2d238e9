// Stand-in for the host framework's class LayerWMS: holds only the members this code base calls.
package nxm.sys.libg;

import nxm.sys.lib.Table;

/** A map layer from a web map server. */
public class LayerWMS extends Layer {
  public LayerWMS() { }

  public void setByNameCRSs(String names) { throw new UnsupportedOperationException(); }
  public Table getCoordRefSystems() { throw new UnsupportedOperationException(); }
  public void close() { throw new UnsupportedOperationException(); }
}
