// Stand-in for the host framework's class nxm.sys.lib.Format: holds only the members this code base calls.
package nxm.sys.lib;

public class Format {
  /**
   * Construction throws here, unlike the host framework's Format.
   */
  public Format(String fmt) { throw new UnsupportedOperationException(); }
  public String getFieldPosition() { throw new UnsupportedOperationException(); }
  public String getFormat() { throw new UnsupportedOperationException(); }
}
