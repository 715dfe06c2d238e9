// Stand-in for the host framework's class MidasToJavaLog: holds only the members this code base calls.
package nxm.sys.lib;

/** A Logger that passes the reports on to java.util.logging. Only the host's own tests use it. */
public class MidasToJavaLog extends Logger {
  public static final String LOG_CLASS = MidasToJavaLog.class.getName();
  public static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(LOG_CLASS);

  public static MidasToJavaLog getGlobalInstance() { throw new UnsupportedOperationException(); }

  @Override
  public void log(String tag, String text) { throw new UnsupportedOperationException(); }
}
