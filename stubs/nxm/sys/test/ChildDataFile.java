// Stand-in for the host framework's class ChildDataFile: holds only the members this code base calls.
package nxm.sys.test;

import java.io.File;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;

/** A data file made by the host's tests; only declared so those tests compile. */
public class ChildDataFile extends DataFile {
  public ChildDataFile(Midas M, File f, String type, String format, int flags, String opts) { throw new UnsupportedOperationException(); }
}
