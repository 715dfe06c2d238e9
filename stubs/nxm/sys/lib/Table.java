// Stand-in for the host framework's class Table: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A map of String keys to values, kept in insertion order (sorted for the modes TM and STM).
 * A dotted key "A.B" reaches key B of the Table held under A. {@code new Table(String)} takes either
 * a mode name (FB,KV,HT,HM,LHM,SLHM,TM,STM,MAP,KEY,CHM) or a table literal such as
 * <code>{A=1,B={C=x},D:X=2.5}</code> (keys upper-cased, a type tag before ':' on a key is dropped
 * and D/F/L/I/X tags make the value a number).
 */
public class Table extends LinkedHashMap<String,Object> {
  private static final long serialVersionUID = 1L;
  /** The modes a Table may be made in. */
  public static final String MODES = "FB,KV,HT,HM,LHM,SLHM,TM,STM,MAP,KEY,CHM";
  private static int defaultFlags = 0;
  private String mode = "LHM";

  public Table() { }

  /** A mode name (see MODES) or a table literal starting with '{'. */
  public Table(String modeOrLiteral) { this(modeOrLiteral, 0); }

  /** As {@link #Table(String)}; flags 64 keeps the case of the keys of a literal. */
  public Table(String modeOrLiteral, int flags) {
    String s = (modeOrLiteral == null) ? "" : modeOrLiteral.trim();
    if (s.startsWith("{")) parseInto(this, s, (flags & 64) != 0);
    else if (s.length() > 0) {
      if (Parser.find(MODES, s, -1) < 1) throw new MidasException("Table: unknown mode '" + s + "'");
      mode = s.toUpperCase();
    }
  }

  public Table(Map<String,?> map) { if (map != null) putAll(map); }

  /**
   * getMode and setMode throw in this stub, unlike the host class, where they read and set the
   * mode.
   */
  public String getMode() { throw new UnsupportedOperationException(); }

  public void setMode(int m) { throw new UnsupportedOperationException(); }

  private boolean sorted() { return mode.equals("TM") || mode.equals("STM"); }

  @Override
  public synchronized Object put(String key, Object value) {
    boolean isNew = !containsKey(key);
    Object old = super.put(key, value);
    if (isNew && sorted()) resort();
    return old;
  }

  private void resort() {
    if (!sorted()) return;
    TreeMap<String,Object> t = new TreeMap<String,Object>(this);
    super.clear();
    for (Map.Entry<String,Object> e : t.entrySet()) super.put(e.getKey(), e.getValue());
  }

  /** Value by key; a dotted key "A.B" looks up B in the Table under A. */
  @Override
  public Object get(Object key) {
    Object v = super.get(key);
    if (v != null || !(key instanceof String)) return v;
    String k = (String)key;
    int i = k.indexOf('.');
    if (i > 0 && super.get(k.substring(0, i)) instanceof Map) {
      return ((Map<?,?>)super.get(k.substring(0, i))).get(k.substring(i + 1));
    }
    return null;
  }

  public Object get(String key) { return get((Object)key); }

  @Override
  public boolean containsKey(Object key) { return super.containsKey(key); }

  public Object getO(String key) { throw new UnsupportedOperationException(); }

  /** String by key; null when absent. */
  public String getS(String key) { return getS(key, null); }

  public String getS(String key, String def) { Object v = get(key); return (v == null) ? def : v.toString(); }

  public double getD(String key) { return getD(key, Double.NaN); }

  public double getD(String key, double def) { Object v = get(key); return (v == null) ? def : Convert.o2d(v); }

  public float getF(String key) { return (float)getD(key); }

  /** Int by key; 0 when absent. */
  public int getL(String key) { return getL(key, 0); }

  public int getL(String key, int def) { Object v = get(key); return (v == null) ? def : Convert.o2l(v); }

  /** Boolean by key: a Boolean, or text true/yes/on/1 (any case). */
  public boolean getZ(String key, boolean def) {
    Object v = get(key);
    if (v == null) return def;
    if (v instanceof Boolean) return (Boolean)v;
    if (v instanceof Number) return ((Number)v).doubleValue() != 0;
    String s = v.toString().trim().toUpperCase();
    return s.equals("TRUE") || s.equals("YES") || s.equals("ON") || s.equals("1") || s.equals("T");
  }

  public Data getData(String key) { throw new UnsupportedOperationException(); }

  public Table getTable(String key) { return Convert.o2t(get(key)); }

  public Object setKey(String key, Object value) { throw new UnsupportedOperationException(); }

  public void remove(String key) { super.remove(key); }

  /** The first of prefix, prefix1, prefix2, ... not yet used as a key. */
  public synchronized String getUniqueKey(String prefix) {
    if (!containsKey(prefix)) return prefix;
    for (int i = 1; ; i++) if (!containsKey(prefix + i)) return prefix + i;
  }

  public Table copy() { throw new UnsupportedOperationException(); }

  public String[] getKeys() { throw new UnsupportedOperationException(); }

  public Table.Iterator iterator() { return new Table.Iterator(this); }

  public static void setDefaultFlags(String flags) { /* serialisation flags are not kept by the stand-in */ }

  public static void setDefaultFlags(int flags) { defaultFlags = flags; }

  public static int getDefaultFlagsInt() { return defaultFlags; }

  /** Table literal form: {K=V,K2={..}}. */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("{");
    for (Map.Entry<String,Object> e : entrySet()) {
      if (sb.length() > 1) sb.append(',');
      sb.append(e.getKey()).append('=').append(e.getValue());
    }
    return sb.append('}').toString();
  }

  /** Parses a table literal into t. */
  static void parseInto(Table t, String s, boolean keepCase) {
    s = s.trim();
    if (!s.startsWith("{") || !s.endsWith("}")) throw new MidasException("Table: bad table literal '" + s + "'");
    for (String item : split(s.substring(1, s.length() - 1))) {
      if (item.trim().length() == 0) continue;
      int eq = item.indexOf('=');
      String key = (eq < 0) ? item.trim() : item.substring(0, eq).trim();
      String val = (eq < 0) ? "" : item.substring(eq + 1).trim();
      String tag = null;
      int colon = key.indexOf(':');
      if (colon > 0) { tag = key.substring(0, colon).toUpperCase(); key = key.substring(colon + 1); }
      if (!keepCase) key = key.toUpperCase();
      t.put(key, parseValue(val, tag, keepCase));
    }
  }

  private static Object parseValue(String val, String tag, boolean keepCase) {
    if (val.startsWith("{")) { Table sub = new Table(); parseInto(sub, val, keepCase); return sub; }
    if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) return val.substring(1, val.length() - 1);
    if (tag == null) return val;
    try {
      switch (tag.charAt(0)) {
        case 'D': return Double.valueOf(val);
        case 'F': return Float.valueOf(val);
        case 'L': return Integer.valueOf(val.trim());
        case 'I': return Short.valueOf(val.trim());
        case 'B': return Byte.valueOf(val.trim());
        case 'X': return Long.valueOf(val.trim());
        default: return val;
      }
    } catch (NumberFormatException e) { throw new MidasException("Table: bad " + tag + " value '" + val + "'"); }
  }

  /** Splits at commas that are not inside braces or quotes. */
  static List<String> split(String s) {
    List<String> out = new ArrayList<String>();
    int depth = 0, start = 0;
    boolean quote = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"') quote = !quote;
      else if (!quote && c == '{') depth++;
      else if (!quote && c == '}') depth--;
      else if (!quote && depth == 0 && c == ',') { out.add(s.substring(start, i)); start = i + 1; }
    }
    out.add(s.substring(start));
    return out;
  }

  /** Walks the entries: {@code while (it.getNext()) use(it.key, it.value);} */
  public static class Iterator {
    private final java.util.Iterator<Map.Entry<String,Object>> it;
    public String key;
    public Object value;

    public Iterator(Table t) { it = new ArrayList<Map.Entry<String,Object>>(t.entrySet()).iterator(); }

    /** Moves to the next entry; false at the end. */
    public boolean getNext() {
      if (!it.hasNext()) { key = null; value = null; return false; }
      Map.Entry<String,Object> e = it.next();
      key = e.getKey();
      value = e.getValue();
      return true;
    }
  }
}
