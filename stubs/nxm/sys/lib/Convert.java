// Stand-in for the host framework's class Convert: holds only the members this code base calls.
package nxm.sys.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

/**
 * Value conversions and byte packing. The rep byte names a byte order: 'I' (IEEE) big-endian,
 * 'E' (EEEI) little-endian. Forms without a rep use this machine's native order.
 */
public class Convert {
  private static ByteBuffer buf(byte[] b, int off, int len, byte rep) {
    ByteOrder o = (rep == 'I') ? ByteOrder.BIG_ENDIAN : (rep == 'E') ? ByteOrder.LITTLE_ENDIAN : ByteOrder.nativeOrder();
    return ByteBuffer.wrap(b, off, len).order(o);
  }

  private static ByteBuffer buf(byte[] b, int off, int len) { return buf(b, off, len, (byte)0); }

  /** Number or numeric text to double (hex "0x.." allowed). */
  public static double o2d(Object o) {
    if (o instanceof Number) return ((Number)o).doubleValue();
    if (o instanceof Boolean) return ((Boolean)o) ? 1 : 0;
    if (o == null) throw new MidasException("Convert: null is not a number");
    String s = o.toString().trim();
    if (s.toLowerCase().startsWith("0x")) return Long.parseLong(s.substring(2), 16);
    try { return Double.parseDouble(s); }
    catch (NumberFormatException e) { throw new MidasException("Convert: '" + s + "' is not a number"); }
  }

  /** Number or numeric text to int (hex "0x.." allowed; fractions are rounded). */
  public static int o2l(Object o) {
    if (o instanceof Integer || o instanceof Short || o instanceof Byte) return ((Number)o).intValue();
    if (o instanceof Number) return (int)Math.round(((Number)o).doubleValue());
    if (o != null) {
      String s = o.toString().trim();
      if (s.toLowerCase().startsWith("0x")) return (int)Long.parseLong(s.substring(2), 16);
    }
    return (int)Math.round(o2d(o));
  }

  /** A Table, a Map (copied into a Table) or a table literal text to Table; null stays null. */
  @SuppressWarnings("unchecked")
  public static Table o2t(Object o) {
    if (o == null || o instanceof Table) return (Table)o;
    if (o instanceof Map) return new Table((Map<String,?>)o);
    String s = o.toString().trim();
    if (s.startsWith("{")) return new Table(s);
    throw new MidasException("Convert: '" + s + "' is not a table");
  }

  public static Table o2t(String s) { return o2t((Object)s); }

  public static void packI(byte[] b, int off, short v) { buf(b, off, 2).putShort(off, v); }

  public static void packL(byte[] b, int off, int v) { buf(b, off, 4).putInt(off, v); }

  public static void packX(byte[] b, int off, long v) { buf(b, off, 8).putLong(off, v); }

  public static void packF(byte[] b, int off, float v) { buf(b, off, 4).putFloat(off, v); }

  public static void packD(byte[] b, int off, double v) { buf(b, off, 8).putDouble(off, v); }

  /**
   * packS, dms2deg and ja2bb throw UnsupportedOperationException in this stub, while the host
   * class implements all three.
   */
  public static void packS(byte[] b, int off, int len, String s) { throw new UnsupportedOperationException(); }

  public static short unpackI(byte[] b, int off) { return buf(b, off, 2).getShort(off); }

  public static short unpackI(byte[] b, int off, byte rep) { return buf(b, off, 2, rep).getShort(off); }

  public static int unpackL(byte[] b, int off) { return buf(b, off, 4).getInt(off); }

  public static long unpackX(byte[] b, int off) { return buf(b, off, 8).getLong(off); }

  public static float unpackF(byte[] b, int off, byte rep) { return buf(b, off, 4, rep).getFloat(off); }

  public static double unpackD(byte[] b, int off, byte rep) { return buf(b, off, 8, rep).getDouble(off); }

  /** Reverses the byte order of n 8-byte words starting at off. */
  public static void swap8(byte[] b, int off, int n) {
    for (int w = 0; w < n; w++) {
      int p = off + 8 * w;
      for (int i = 0; i < 4; i++) { byte t = b[p + i]; b[p + i] = b[p + 7 - i]; b[p + 7 - i] = t; }
    }
  }

  public static double dms2deg(String dms) { throw new UnsupportedOperationException(); }

  public static void ja2bb(double[] in, int ioff, byte itype, byte[] out, int ooff, byte otype, int n) { throw new UnsupportedOperationException(); }
}
