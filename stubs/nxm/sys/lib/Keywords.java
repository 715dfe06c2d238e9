// Stand-in for the host framework's class Keywords: holds only the members this code base calls.
package nxm.sys.lib;

/** The keywords of a data file, seen as an object; changes go to the file's keyword table. */
public class Keywords {
  private final Table table;
  private String scope = "";

  public Keywords(Table table) { this.table = table; }

  public Object getKey(String key) { Object v = table.get(scope + key); return (v != null) ? v : table.get((scope + key).toUpperCase()); }
  public void setKey(String key, String value) { table.put(scope + key, value); }
  public void put(String key, double value) { table.put(scope + key, value); }
  public void putAll(Table t) { for (String k : t.keySet()) table.put(scope + k, t.get(k)); }
  /** A copy of the keywords as a table. */
  public Table makeTable() { return new Table(table); }
  /** Sets a prefix for the keys that follow ("" = none). */
  public void setScope(String s) { scope = (s == null || s.length() == 0) ? "" : s.endsWith(".") ? s : s + "."; }
}
