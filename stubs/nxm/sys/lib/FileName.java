// Stand-in for the host framework's class FileName: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * A file name as the user gives it: <code>path/root.ext{QUAL=value,...}(trimmers)</code>.
 * The qualifier table holds the {..} part (keys upper-case), the trimmers the (..) part.
 */
public class FileName {
  /** How the case of a name is treated. */
  public enum FNCase { LowerCase, AutoCase, KeepCase }

  private final String text;
  private String name;
  private String qualifiers = "";
  private String trimmers = "";
  private final Table qualTable = new Table();

  public FileName(String s) { this(s, FNCase.KeepCase); }

  public FileName(File f) { this(f.getPath()); }

  public FileName(String s, FNCase c) {
    text = (s == null) ? "" : s.trim();
    String n = text;
    if (n.endsWith(")") && n.indexOf('(') > 0) {
      trimmers = n.substring(n.lastIndexOf('('));
      n = n.substring(0, n.lastIndexOf('('));
    }
    int q = n.indexOf('{');
    if (q >= 0 && n.endsWith("}")) {
      qualifiers = n.substring(q);
      n = n.substring(0, q);
      Table.parseInto(qualTable, qualifiers, false);
    }
    name = (c == FNCase.LowerCase) ? n.trim().toLowerCase() : n.trim();
  }

  public FileName cloneOf() { return new FileName(text); }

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

  /** The {..} text ("" when none). */
  public String getQualifiers() { return qualifiers; }

  /** The (..) text ("" when none). */
  public String getTrimmers() { return trimmers; }

  public Table getQualifierTable() { return qualTable; }

  /** Qualifier value, null when absent. */
  public String getQualifier(String key) { return qualTable.getS(key.toUpperCase()); }

  public String getQualifier(String key, String def) { return qualTable.getS(key.toUpperCase(), def); }

  public void setQualifier(String key, String value) { qualTable.put(key.toUpperCase(), value); qualifiers = qualTable.toString(); }

  public void setQualifiers(String q) { qualTable.clear(); Table.parseInto(qualTable, q, false); qualifiers = q; }

  public void setDefaultQualifier(String key, String value) { if (getQualifier(key) == null) setQualifier(key, value); }

  public void setDefaultQualifiers(HashMap<String,Object> map) { for (Map.Entry<String,Object> e : map.entrySet()) setDefaultQualifier(e.getKey(), String.valueOf(e.getValue())); }

  public FileName relativeTo(String dir) { return new FileName(new File(dir, name).getPath() + qualifiers + trimmers); }

  public URL toURL(int flags) {
    try { return new File(name).toURI().toURL(); } catch (MalformedURLException e) { throw new MidasException("FileName: bad URL for " + name, e); }
  }

  /** The name as given. */
  @Override
  public String toString() { return text; }

  public static String getBasename(String s) { return new FileName(s).getBasename(); }

  public static String getExt(String s) { return new FileName(s).getExt(); }

  public static String getRoot(String s) { return new FileName(s).getRoot(); }

  public static String getQualifierString(String s) { return new FileName(s).getQualifiers(); }

  public static int getQualifiersIndex(String s) { return s.indexOf('{'); }

  public static int getTrimmersIndex(String s) { return s.endsWith(")") ? s.lastIndexOf('(') : -1; }

  public static FileName getFileName(String a, String b, String c, String d, Object e) { throw new UnsupportedOperationException(); }

  public static URL toURL(Object a, Object b, int flags) { throw new UnsupportedOperationException(); }
}
