// Stand-in for the host framework's class nxm.sys.lib.MFormat: holds only the members this code base calls.
package nxm.sys.lib;

import java.text.ParseException;

/**
 * Every method, the static factories included, throws UnsupportedOperationException in this stub,
 * unlike the host's formatter, whose calls return results.
 */
public class MFormat {
  public static String convertFortranPattern(String pattern) { throw new UnsupportedOperationException(); }
  public static MFormat getAngleFormatFor(String fmt) { throw new UnsupportedOperationException(); }
  public static MFormat getAsciiFormat(int width) { throw new UnsupportedOperationException(); }
  public static MFormat getByteFormat() { throw new UnsupportedOperationException(); }
  public static MFormat getDateFormatFor(String fmt) { throw new UnsupportedOperationException(); }
  public static MFormat getStringFormat() { throw new UnsupportedOperationException(); }
  public String format(Object obj) { throw new UnsupportedOperationException(); }
  public Object parseObject(String str) throws ParseException { throw new UnsupportedOperationException(); }
}
