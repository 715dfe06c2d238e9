// Stand-in for the host framework's class MidasException: holds only the members this code base calls.
package nxm.sys.lib;

/** The framework's unchecked error. */
public class MidasException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public MidasException(String msg) { super(msg); }

  public MidasException(String msg, Throwable cause) { super(msg, cause); }
}
