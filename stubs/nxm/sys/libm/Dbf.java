// Stand-in for the host framework's class nxm.sys.libm.Dbf: holds only the members this code base calls.
package nxm.sys.libm;

public class Dbf {
  public static void process(byte[] buf, int off, int len) { throw new UnsupportedOperationException(); }
  public static void work(byte[] buf, int off, int len) { throw new UnsupportedOperationException(); }
}
