// Stand-in for the host framework's class Logger: holds only the members this code base calls.
package nxm.sys.lib;

/** A log of the reports of a Midas context. Only the host's own tests use it. */
public class Logger {
  public Logger() { }

  public void log(String tag, String text) { throw new UnsupportedOperationException(); }

  public void open(String name) { throw new UnsupportedOperationException(); }

  public void flush() { throw new UnsupportedOperationException(); }

  public void close() { throw new UnsupportedOperationException(); }

  public void saveOff() { throw new UnsupportedOperationException(); }

  public double getSize() { throw new UnsupportedOperationException(); }
}
