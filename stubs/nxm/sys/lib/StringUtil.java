// Stand-in for the host framework's class StringUtil: holds only the members this code base calls.
package nxm.sys.lib;

/** String helpers. */
public class StringUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  /** The items' strings joined with sep. */
  public static String join(Object[] items, String sep) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < items.length; i++) {
      if (i > 0) sb.append(sep);
      sb.append(items[i]);
    }
    return sb.toString();
  }

  public static String textToReplacement(String text) { throw new UnsupportedOperationException(); }
}
