// Stand-in for the host framework's class nxm.sys.lib.IOResource: holds only the members this code base calls.
package nxm.sys.lib;

public class IOResource {
  public static IOResource getInstance(Midas M, int flags, Object url, int mode, Table quals) { throw new UnsupportedOperationException(); }
  public Midas getContext() { throw new UnsupportedOperationException(); }
  public String getURL() { throw new UnsupportedOperationException(); }
}
