// Stand-in for the host framework's class nxm.sys.lib.ImageFile: holds only the members this code base calls.
package nxm.sys.lib;

public class ImageFile {
  public String getName() { throw new UnsupportedOperationException(); }
}
