// Stand-in for the host framework's class Parser: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.ArrayList;
import java.util.List;

/** Splits a list string ("A,B,C") into items; items are counted from 1. */
public class Parser {
  private final String text;
  private char delim = ',';
  private List<String> items;
  private int last;

  public Parser(String list) { text = (list == null) ? "" : list; }

  public void setDelimiter(char c) { delim = c; items = null; }

  private List<String> items() {
    if (items == null) items = split(text, delim);
    return items;
  }

  /** Number of items. */
  public int elements() { return items().size(); }

  /** Item i (1-based), null past the end. */
  public String get(int i) {
    last = Math.max(last, i);
    return (i >= 1 && i <= items().size()) ? items().get(i - 1) : null;
  }

  /** True while get() has not yet passed the last item. */
  public boolean more() { return last < items().size(); }

  /** 1-based index of name in the comma list (case ignored, blanks trimmed); def when absent. */
  public static int find(String list, String name, int def) {
    if (list == null || name == null) return def;
    List<String> l = split(list, ',');
    for (int i = 0; i < l.size(); i++) if (l.get(i).equalsIgnoreCase(name.trim())) return i + 1;
    return def;
  }

  /** Item i (1-based) of the comma list, null when out of range. */
  public static String get(String list, int i) {
    if (list == null) return null;
    List<String> l = split(list, ',');
    return (i >= 1 && i <= l.size()) ? l.get(i - 1) : null;
  }

  /** Bit mask of the names (comma list) present in list: item k sets bit k-1; def for null names. */
  public static int mask(String list, String names, int def) {
    if (names == null) return def;
    int m = 0;
    for (String n : split(names, ',')) {
      int k = find(list, n, 0);
      if (k > 0) m |= 1 << (k - 1);
    }
    return m;
  }

  static List<String> split(String s, char delim) {
    List<String> out = new ArrayList<String>();
    if (s.trim().length() == 0) return out;
    int start = 0;
    for (int i = 0; i <= s.length(); i++) {
      if (i == s.length() || s.charAt(i) == delim) { out.add(s.substring(start, i).trim()); start = i + 1; }
    }
    return out;
  }
}
