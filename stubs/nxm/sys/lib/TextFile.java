// Stand-in for the host framework's class TextFile: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** A text file read line by line (a name without extension gets ".txt"). */
public class TextFile extends BaseFile {
  public TextFile(String name) { this(null, name); }

  public TextFile(Midas M, String name) { super(M, name); }

  public TextFile(Midas M, FileName name) { super(M, name.toString()); }

  @Override
  protected String getDefaultExtension() { return "txt"; }

  /** The next line (without its end), null at the end of the file. */
  public String read() {
    if (raf == null) return null;
    try {
      String s = raf.readLine();
      return (s == null) ? null : new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }
    catch (IOException e) { throw new MidasException("Cannot read " + getURL(), e); }
  }

  // ---- members only the host's own tests use: declared so they compile ----
  public String readAll() { throw new UnsupportedOperationException(); }
  /**
   * write and erase throw in this stub, unlike the host class.
   */
  public void write(String line) { throw new UnsupportedOperationException(); }
  public void erase(boolean quiet) { throw new UnsupportedOperationException(); }
}
