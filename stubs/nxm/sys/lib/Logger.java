// Stand-in for the host framework's class Logger: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.ArrayList;
import java.util.List;

/** Keeps the reports of a Midas context (level tag and text) in memory. */
public class Logger {
  protected final List<String> lines = new ArrayList<String>();

  public Logger() { }

  public synchronized void log(String tag, String text) { lines.add(tag + ": " + text); }

  public void open(String name) { }

  public void flush() { }

  public void close() { }

  public void saveOff() { }

  public synchronized double getSize() { return lines.size(); }
}
