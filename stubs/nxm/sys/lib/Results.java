// Stand-in for the host framework's class Results: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.Map;

/**
 * The results table of a Midas context. Names are not case sensitive (kept upper-case); a dotted
 * name "A.B" reaches key B of the Table result A.
 */
public class Results extends Table {
  private static final long serialVersionUID = 1L;

  public Results() { }

  private static String norm(Object name) { return (name == null) ? null : name.toString().trim().toUpperCase(); }

  @Override
  public Object get(Object name) { return super.get((Object)norm(name)); }

  @Override
  public Object get(String name) { return get((Object)name); }

  @Override
  public boolean containsKey(Object name) { return super.containsKey(norm(name)); }

  /** Stores a result; "A.B" goes into the Table result A when there is one. */
  @Override
  public synchronized Object put(String name, Object value) {
    String n = norm(name);
    int i = n.indexOf('.');
    if (i > 0 && super.get(n.substring(0, i)) instanceof Map) {
      @SuppressWarnings("unchecked")
      Map<String,Object> t = (Map<String,Object>)super.get(n.substring(0, i));
      return t.put(n.substring(i + 1), value);
    }
    return super.put(n, value);
  }

  @Override
  public void remove(String name) { super.remove(norm(name)); }

  /** The result as a String, null when absent. */
  public String getString(String name) { Object v = get(name); return (v == null) ? null : v.toString(); }
}
