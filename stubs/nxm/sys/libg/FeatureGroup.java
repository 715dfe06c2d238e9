// Stand-in for the host framework's class FeatureGroup: holds only the members this code base calls.
package nxm.sys.libg;

import nxm.sys.lib.Table;

/** A named group of features. */
public class FeatureGroup {
  public void setFeatureAttributes(Table attributes) { throw new UnsupportedOperationException(); }
  public void setLine(Table line) { throw new UnsupportedOperationException(); }
}
