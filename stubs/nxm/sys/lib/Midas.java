// Stand-in for the host framework's class Midas: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The context a command runs in: its terminal, results table, idle pause, message registry and
 * the reporting calls (info, warning, error). Reports go to {@link #terminal}.
 */
public class Midas {
  /** Message levels of {@link #message(String,int)}. */
  public static final int INFO = 0, WARNING = 1, ERROR = 2, DEPRECATE = 3;
  private static Logger defaultLogger;

  /** The results table of this context. */
  public Results results;
  /** Where lines and reports are printed (System.out by default). */
  public PrintStream terminal = System.out;
  /** Seconds a command's driver sleeps when process() has nothing to do (-1). */
  public double pause = 0.05;
  /** The I/O helper of this context. */
  public CoreIO io;
  /** The commands known by name. */
  public DictionaryType dictionary = new DictionaryType();
  /** Message queues by id (commands and "MAIN"). */
  public RegistryType registry;
  /** A logger (only the host's own tests set one). */
  public Logger logger;
  /** Id of a registered queue that receives reports as LOG messages (info = level), or null. */
  public String msglog;
  private boolean javaBehavior = true;
  private int debugFlags;

  public Midas() {
    results = new Results();
    registry = new RegistryType();
    registry.putInstance("MAIN", new MessageQueue(this, this));
    io = new CoreIO(this);
    logger = defaultLogger;
  }

  /** A new context sharing this one's results, registry, terminal and pause. */
  public Midas cloneOf() {
    Midas m = new Midas();
    m.results = results;
    m.registry = registry;
    m.terminal = terminal;
    m.pause = pause;
    m.logger = logger;
    m.javaBehavior = javaBehavior;
    return m;
  }

  public Results getResults() { return results; }

  public void info(String text) { message(text, INFO); }

  public void warning(String text) { message(text, WARNING); }

  public void warning(Exception e) { message(String.valueOf(e), WARNING); }

  /** Reports an error; the caller carries on (it does not throw). */
  public void error(String text) { message(text, ERROR); }

  public void error(Exception e) { message(String.valueOf(e), ERROR); }

  public void deprecate(String text) { message(text, DEPRECATE); }

  public void message(String text, int level) { message(text, level, null); }

  /** Reports text at a level, to the msglog queue when one is set, else to the terminal. */
  public void message(String text, int level, String from) {
    MessageQueue q = (msglog == null) ? null : registry.get(msglog);
    if (q != null) { q.put(new Message("LOG", level, text)); return; }
    String[] tags = {"INFO", "WARNING", "ERROR", "DEPRECATED"};
    String tag = (level >= 0 && level < tags.length) ? tags[level] : "LOG";
    terminal.println(tag + ": " + (from == null ? "" : from + ": ") + text);
  }

  /** Prints a line on the terminal. */
  public void println(String text) { terminal.println(text); }

  /** Pager control: 1 starts a listing, 9 ends it (lines are not held back here). */
  public void more(int flag) { if (flag == 9) terminal.flush(); }

  /** One line of a paged listing. */
  public void more(String line) { terminal.println(line); }

  /** Reports text without a context: level 0 info, 1 warning, 2 error. */
  public static void log(String text, int level) {
    String[] tags = {"INFO", "WARNING", "ERROR"};
    System.out.println(((level >= 0 && level < tags.length) ? tags[level] : "LOG") + ": " + text);
  }

  public boolean debug(int flag) { return (debugFlags & flag) != 0; }

  public void printStackTrace(Exception e) { e.printStackTrace(terminal); }

  public boolean isJavaBehavior() { return javaBehavior; }

  public void setIfJavaBehavior(boolean b) { javaBehavior = b; }

  public Logger getLogger() { return logger; }

  public void setLogger(Logger l) { logger = l; }

  public static Logger getDefaultLogger() { return defaultLogger; }

  public static void setDefaultLogger(Logger l) { defaultLogger = l; }

  public void useMidasToJavaLog(String configFile) { throw new UnsupportedOperationException(); }

  /** The commands known by name (only the host's own tests use it). */
  public static class DictionaryType {
    public boolean isDictionaryEntry(String name) { throw new UnsupportedOperationException(); }
  }

  /** Message queues by id. */
  public static class RegistryType {
    private final Map<String,MessageQueue> queues = new LinkedHashMap<String,MessageQueue>();

    /** Registers a queue; returns the id used (id, or id_2, id_3... when taken). */
    public synchronized String putInstance(String id, MessageQueue mq) {
      String key = id.toUpperCase();
      for (int i = 2; queues.containsKey(key); i++) key = id.toUpperCase() + "_" + i;
      queues.put(key, mq);
      return key;
    }

    public synchronized MessageQueue get(String id) { return (id == null) ? null : queues.get(id.toUpperCase()); }

    public synchronized void remove(String id) { if (id != null) queues.remove(id.toUpperCase()); }
  }
}
