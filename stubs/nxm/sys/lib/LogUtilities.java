// Stand-in for the host framework's class LogUtilities: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/** Logging through java.util.logging, one logger per calling class. */
public class LogUtilities {
  /** Logs a MessageFormat pattern ({0}, {1}...) with its arguments; a lone Throwable is attached. */
  public static void log(Class<?> c, Level level, String format, Object... args) {
    Logger log = Logger.getLogger(c.getName());
    if (!log.isLoggable(level)) return;
    LogRecord r = new LogRecord(level, format);
    r.setLoggerName(log.getName());
    r.setSourceClassName(c.getName());
    if (args != null && args.length == 1 && args[0] instanceof Throwable) r.setThrown((Throwable)args[0]);
    else r.setParameters(args);
    log.log(r);
  }

  /** Logs lazily: the supplier is called only when the level is on. */
  public static void log(Class<?> c, Level level, Supplier<?> text) {
    Logger log = Logger.getLogger(c.getName());
    if (log.isLoggable(level)) log.logp(level, c.getName(), null, String.valueOf(text.get()));
  }
}
