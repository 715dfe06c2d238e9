// Stand-in for the host framework's class nxm.sys.inc.ListFile: holds only the members this code base calls.
package nxm.sys.inc;

public class ListFile {
  public String getName() { throw new UnsupportedOperationException(); }
}
