// Stand-in for the host framework's class plottester: holds only the members this code base calls.
package nxm.sys.test;

import nxm.sys.libg.GPrimitive;

/** A graphics primitive used by the host's tests. */
public class plottester extends GPrimitive {
  public plottester() { }
}
