// Stand-in for the host framework's class FileName: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.File;
import java.net.URL;
import java.util.HashMap;

/**
 * A file name as the user gives it: <code>path/root.ext{QUAL=value,...}(trimmers)</code>.
 * The jobs use its parts without the {..} qualifiers and (..) trimmers.
 */
public class FileName {
  /** How the case of a name is treated. */
  public enum FNCase { LowerCase, AutoCase, KeepCase }

  private final String text;
  private String name;

  public FileName(String s) { this(s, FNCase.KeepCase); }

  public FileName(File f) { this(f.getPath()); }

  /** Keeps the name without its {..} qualifiers and (..) trimmers. */
  public FileName(String s, FNCase c) {
    text = (s == null) ? "" : s.trim();
    String n = text;
    if (n.endsWith(")") && n.indexOf('(') > 0) n = n.substring(0, n.lastIndexOf('('));
    int q = n.indexOf('{');
    if (q >= 0 && n.endsWith("}")) n = n.substring(0, q);
    name = (c == FNCase.LowerCase) ? n.trim().toLowerCase() : n.trim();
  }

  /**
   * This stub throws UnsupportedOperationException here and in each member below that throws,
   * whereas the host framework's FileName carries out the call.
   */
  public FileName cloneOf() { throw new UnsupportedOperationException(); }

  /** The name without qualifiers and trimmers. */
  public String getFullName() { return name; }

  /** The directory part, with its trailing separator ("" when none). */
  public String getPath() { int i = name.lastIndexOf('/'); return (i < 0) ? "" : name.substring(0, i + 1); }

  /** The name without its directory. */
  public String getBasename() { return name.substring(getPath().length()); }

  /** The extension without its dot ("" when none). */
  public String getExt() { String b = getBasename(); int i = b.lastIndexOf('.'); return (i < 0) ? "" : b.substring(i + 1); }

  /** The name without directory and extension. */
  public String getRoot() { String b = getBasename(); int i = b.lastIndexOf('.'); return (i < 0) ? b : b.substring(0, i); }

  // ---- members only the host's own tests use: declared so they compile ----
  public String getQualifiers() { throw new UnsupportedOperationException(); }
  public String getTrimmers() { throw new UnsupportedOperationException(); }
  public Table getQualifierTable() { throw new UnsupportedOperationException(); }
  public String getQualifier(String key) { throw new UnsupportedOperationException(); }
  public String getQualifier(String key, String def) { throw new UnsupportedOperationException(); }
  public void setQualifier(String key, String value) { throw new UnsupportedOperationException(); }
  public void setQualifiers(String q) { throw new UnsupportedOperationException(); }
  public void setDefaultQualifier(String key, String value) { throw new UnsupportedOperationException(); }
  public void setDefaultQualifiers(HashMap<String,Object> map) { throw new UnsupportedOperationException(); }
  public FileName relativeTo(String dir) { throw new UnsupportedOperationException(); }
  public URL toURL(int flags) { throw new UnsupportedOperationException(); }

  /** The name as given. */
  @Override
  public String toString() { return text; }

  public static String getBasename(String s) { throw new UnsupportedOperationException(); }
  public static String getExt(String s) { throw new UnsupportedOperationException(); }
  public static String getRoot(String s) { throw new UnsupportedOperationException(); }
  public static String getQualifierString(String s) { throw new UnsupportedOperationException(); }
  public static int getQualifiersIndex(String s) { throw new UnsupportedOperationException(); }
  public static int getTrimmersIndex(String s) { throw new UnsupportedOperationException(); }
  public static FileName getFileName(String a, String b, String c, String d, Object e) { throw new UnsupportedOperationException(); }

  public static URL toURL(Object a, Object b, int flags) { throw new UnsupportedOperationException(); }
}
