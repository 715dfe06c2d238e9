// Stand-in for the host framework's class MidasToJavaLog: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.logging.Level;

/** A Logger that passes the reports on to java.util.logging. */
public class MidasToJavaLog extends Logger {
  public static final String LOG_CLASS = MidasToJavaLog.class.getName();
  public static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger(LOG_CLASS);
  private static MidasToJavaLog global;

  public static synchronized MidasToJavaLog getGlobalInstance() {
    if (global == null) global = new MidasToJavaLog();
    return global;
  }

  @Override
  public void log(String tag, String text) {
    Level lv = tag.equals("ERROR") ? Level.SEVERE : tag.equals("WARNING") ? Level.WARNING : Level.INFO;
    LOG.logp(lv, LOG_CLASS, "log", text);
  }
}
