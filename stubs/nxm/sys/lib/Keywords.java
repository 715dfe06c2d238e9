// Stand-in for the host framework's class Keywords: holds only the members this code base calls.
package nxm.sys.lib;

/** The keywords of a data file, seen as an object. Only the host's own tests use it. */
public class Keywords {
  public Object getKey(String key) { throw new UnsupportedOperationException(); }
  public void setKey(String key, String value) { throw new UnsupportedOperationException(); }
  public void put(String key, double value) { throw new UnsupportedOperationException(); }
  public void putAll(Table t) { throw new UnsupportedOperationException(); }
  public Table makeTable() { throw new UnsupportedOperationException(); }
  public void setScope(String s) { throw new UnsupportedOperationException(); }
}
