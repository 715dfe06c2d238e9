// Stand-in for the host framework's class Data: holds only the members this code base calls.
package nxm.sys.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

/**
 * A data buffer: raw bytes in {@link #buf} from {@link #boff}, holding {@link #size} elements of
 * a format (mode char S/C/V/Q/digit = scalars per atom, type char B/I/L/X/F/D/A = scalar type),
 * each element {@link #ape} atoms long (a frame of a type-2000 file). Bytes are little-endian.
 * <p>castB gives the raw bytes; the other casts give the scalars as that Java type, converted by
 * value when the buffer holds another type. uncast(array,true) stores an array back.
 */
public class Data {
  public byte[] buf;
  public int boff;
  /** Number of elements. */
  public int size;
  /** Atoms per element (frame length), scalars per atom, bytes per scalar, bytes per element. */
  public int ape = 1, spa = 1, bps = 1, bpe = 1;
  /** Type char (B,I,L,X,F,D,A) and mode char (S,C,...). */
  public byte type = 'B', mode = 'S';

  public Data() { this("SB", 0); }
  /** A buffer of n elements of a format such as "SF" or "CI". */
  public Data(String format, int n) { this(format, n, 1); }
  /** A buffer of n elements of ape atoms each. */
  public Data(String format, int n, int ape) {
    setFormat(format);
    this.ape = Math.max(1, ape);
    this.bpe = this.ape * spa * bps;
    this.size = n;
    this.buf = new byte[Math.max(0, n) * bpe];
  }

  /** Sets mode and type from a 2-char format (no reallocation). */
  private void setFormat(String format) {
    String f = (format == null || format.length() < 2) ? "SB" : format.toUpperCase();
    mode = (byte)f.charAt(0);
    type = (byte)f.charAt(1);
    spa = getSPA(mode);
    bps = getBPS(type);
    if (bps <= 0) throw new MidasException("Unsupported data type '" + (char)type + "' in format " + format);
  }

  /** Scalars per atom of a mode char: S 1, C 2, V 3, Q 4, digit = itself. */
  public static int getSPA(int mode) {
    switch ((char)mode) {
      case 'S': return 1;
      case 'C': return 2;
      case 'V': return 3;
      case 'Q': return 4;
      default: return (mode >= '1' && mode <= '9') ? mode - '0' : 1;
    }
  }

  /** Bytes per scalar of a type char: B/A 1, I 2, L/F 4, X/D 8; 0 if unknown. */
  public static int getBPS(int type) {
    switch ((char)type) {
      case 'B': case 'A': return 1;
      case 'I': return 2;
      case 'L': case 'F': return 4;
      case 'X': case 'D': return 8;
      default: return 0;
    }
  }

  public String getFormat() { return "" + (char)mode + (char)type; }
  public char getFormatType() { return (char)type; }
  public char getFormatTypeChar() { return (char)type; }
  public char getFormatMode() { return (char)mode; }
  public int getSize() { return size; }
  public int getSPA() { return spa; }
  public int getAPE() { return ape; }
  /** Number of scalars the buffer holds. */
  public int getScalars() { return size * ape * spa; }

  private ByteBuffer bb() { return ByteBuffer.wrap(buf).order(ByteOrder.LITTLE_ENDIAN); }

  /** Scalar i as a double. */
  public double getD(int i) { return getScalar(buf, boff, type, i); }
  /** Stores v as scalar i, converted to the buffer's type. */
  public void setD(int i, double v) { setScalar(buf, boff, type, i, v); }

  /** Scalar i of type t in b from byte offset off. */
  public static double getScalar(byte[] b, int off, int t, int i) {
    ByteBuffer x = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    switch ((char)t) {
      case 'B': case 'A': return b[off + i];
      case 'I': return x.getShort(off + 2 * i);
      case 'L': return x.getInt(off + 4 * i);
      case 'X': return x.getLong(off + 8 * i);
      case 'F': return x.getFloat(off + 4 * i);
      case 'D': return x.getDouble(off + 8 * i);
      default: throw new MidasException("Unsupported data type '" + (char)t + "'");
    }
  }

  /** Stores v as scalar i of type t (integers rounded half up and clipped to their range). */
  public static void setScalar(byte[] b, int off, int t, int i, double v) {
    ByteBuffer x = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
    switch ((char)t) {
      case 'B': case 'A': b[off + i] = (byte)clip(v, Byte.MIN_VALUE, Byte.MAX_VALUE); break;
      case 'I': x.putShort(off + 2 * i, (short)clip(v, Short.MIN_VALUE, Short.MAX_VALUE)); break;
      case 'L': x.putInt(off + 4 * i, (int)clip(v, Integer.MIN_VALUE, Integer.MAX_VALUE)); break;
      case 'X': x.putLong(off + 8 * i, (long)clip(v, Long.MIN_VALUE, Long.MAX_VALUE)); break;
      case 'F': x.putFloat(off + 4 * i, (float)v); break;
      case 'D': x.putDouble(off + 8 * i, v); break;
      default: throw new MidasException("Unsupported data type '" + (char)t + "'");
    }
  }

  private static double clip(double v, double lo, double hi) {
    if (Double.isNaN(v)) return 0;
    double r = Math.floor(v + 0.5);
    return (r < lo) ? lo : (r > hi) ? hi : r;
  }

  /** Converts n scalars of type ti at b[offi] into type to at c[offo]; a plain copy if the types match. */
  public static void convert(byte[] b, int offi, int ti, byte[] c, int offo, int to, int n) {
    if (ti == to || (getBPS(ti) == 1 && getBPS(to) == 1)) { System.arraycopy(b, offi, c, offo, n * getBPS(ti)); return; }
    for (int i = 0; i < n; i++) setScalar(c, offo, to, i, getScalar(b, offi, ti, i));
  }

  // ---- casts: array views of the buffer ----

  /** The raw bytes (the buffer itself when it starts at 0 and is exactly the data). */
  public byte[] castB(boolean need) {
    int nb = size * bpe;
    if (boff == 0 && buf.length == nb) return buf;
    byte[] a = new byte[nb];
    if (need) System.arraycopy(buf, boff, a, 0, nb);
    return a;
  }
  public short[] castI(boolean need) {
    short[] a = new short[getScalars()];
    if (!need) return a;
    if (type == 'I') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(a);
    else for (int i = 0; i < a.length; i++) a[i] = (short)clip(getD(i), Short.MIN_VALUE, Short.MAX_VALUE);
    return a;
  }
  public int[] castL(boolean need) {
    int[] a = new int[getScalars()];
    if (!need) return a;
    if (type == 'L') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(a);
    else for (int i = 0; i < a.length; i++) a[i] = (int)clip(getD(i), Integer.MIN_VALUE, Integer.MAX_VALUE);
    return a;
  }
  public long[] castX(boolean need) {
    long[] a = new long[getScalars()];
    if (!need) return a;
    if (type == 'X') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().get(a);
    else for (int i = 0; i < a.length; i++) a[i] = (long)getD(i);
    return a;
  }
  public float[] castF(boolean need) {
    float[] a = new float[getScalars()];
    if (!need) return a;
    if (type == 'F') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().get(a);
    else for (int i = 0; i < a.length; i++) a[i] = (float)getD(i);
    return a;
  }
  public double[] castD(boolean need) {
    double[] a = new double[getScalars()];
    if (!need) return a;
    if (type == 'D') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get(a);
    else for (int i = 0; i < a.length; i++) a[i] = getD(i);
    return a;
  }

  /** Stores the raw bytes back when changed. */
  public void uncast(byte[] a, boolean changed) {
    if (changed && a != buf) System.arraycopy(a, 0, buf, boff, Math.min(a.length, buf.length - boff));
  }
  public void uncast(short[] a, boolean changed) {
    if (!changed) return;
    if (type == 'I') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(a, 0, Math.min(a.length, getScalars()));
    else for (int i = 0; i < Math.min(a.length, getScalars()); i++) setD(i, a[i]);
  }
  public void uncast(int[] a, boolean changed) {
    if (!changed) return;
    if (type == 'L') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().put(a, 0, Math.min(a.length, getScalars()));
    else for (int i = 0; i < Math.min(a.length, getScalars()); i++) setD(i, a[i]);
  }
  public void uncast(long[] a, boolean changed) {
    if (!changed) return;
    if (type == 'X') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asLongBuffer().put(a, 0, Math.min(a.length, getScalars()));
    else for (int i = 0; i < Math.min(a.length, getScalars()); i++) setD(i, a[i]);
  }
  public void uncast(float[] a, boolean changed) {
    if (!changed) return;
    if (type == 'F') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer().put(a, 0, Math.min(a.length, getScalars()));
    else for (int i = 0; i < Math.min(a.length, getScalars()); i++) setD(i, a[i]);
  }
  public void uncast(double[] a, boolean changed) {
    if (!changed) return;
    if (type == 'D') bb().position(boff).slice().order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().put(a, 0, Math.min(a.length, getScalars()));
    else for (int i = 0; i < Math.min(a.length, getScalars()); i++) setD(i, a[i]);
  }

  @Override public String toString() { return "Data[" + getFormat() + " size=" + size + "]"; }

  // ---- members only the host's own tests use: declared so they compile ----
  public Data(double v) { throw new UnsupportedOperationException(); }
  /**
   * These throw UnsupportedOperationException in this stub, while the host class implements them.
   * Only getBuf below returns a value.
   */
  public Data(short[] v) { throw new UnsupportedOperationException(); }
  public Data(String s) { throw new UnsupportedOperationException(); }
  public Data(int[] v) { throw new UnsupportedOperationException(); }
  public Data(double[] v) { throw new UnsupportedOperationException(); }
  public Data(Table t) { throw new UnsupportedOperationException(); }
  public Data(Boolean b) { throw new UnsupportedOperationException(); }
  public Data(Object o) { throw new UnsupportedOperationException(); }
  public Data(byte[] v) { throw new UnsupportedOperationException(); }
  public Data(long[] v) { throw new UnsupportedOperationException(); }
  public Data(float[] v) { throw new UnsupportedOperationException(); }
  public Data(List<?> v) { throw new UnsupportedOperationException(); }
  public Data(float[] v, int n) { throw new UnsupportedOperationException(); }
  public Data(double a, double b) { throw new UnsupportedOperationException(); }
  public Data(String f, int n, Number v) { throw new UnsupportedOperationException(); }
  public Data(double a, double b, double c, double d) { throw new UnsupportedOperationException(); }
  public Data(byte[] b, int off, int n, char type, int flags) { throw new UnsupportedOperationException(); }
  public Data copy() { throw new UnsupportedOperationException(); }
  public static Data fromString(String s, char type, Object ref) { throw new UnsupportedOperationException(); }
  public XMValue getAtomAt(int i) { throw new UnsupportedOperationException(); }
  public double getB(int i) { throw new UnsupportedOperationException(); }
  public static double getBPA(String format) { throw new UnsupportedOperationException(); }
  public byte[] getBuf() { return buf; }
  public Data getElementAt(int i, String s, int n) { throw new UnsupportedOperationException(); }
  public float getF(int i) { throw new UnsupportedOperationException(); }
  public double getFormatModeChar() { throw new UnsupportedOperationException(); }
  public static String getFormatModeName(byte m) { throw new UnsupportedOperationException(); }
  public static String getFormatTypeName(byte t) { throw new UnsupportedOperationException(); }
  public Object getHeader() { throw new UnsupportedOperationException(); }
  public Object getHeaderTime() { throw new UnsupportedOperationException(); }
  public double getI(int i) { throw new UnsupportedOperationException(); }
  public double getL(int i) { throw new UnsupportedOperationException(); }
  public Number getNumber(int i) { throw new UnsupportedOperationException(); }
  public static String getRepName(byte rep) { throw new UnsupportedOperationException(); }
  public double getTypeLetter() { throw new UnsupportedOperationException(); }
  public double getX(int i) { throw new UnsupportedOperationException(); }
  public void packB(int i, byte v) { throw new UnsupportedOperationException(); }
  public void packD(int i, double v) { throw new UnsupportedOperationException(); }
  public void packF(int i, float v) { throw new UnsupportedOperationException(); }
  public void packI(int i, short v) { throw new UnsupportedOperationException(); }
  public void packL(int i, int v) { throw new UnsupportedOperationException(); }
  public void packX(int i, long v) { throw new UnsupportedOperationException(); }
  public static double promoteType(char a, char b) { throw new UnsupportedOperationException(); }
  public void setAPE(int n) { throw new UnsupportedOperationException(); }
  public void setAtomAt(int i, Data d) { throw new UnsupportedOperationException(); }
  public void setB(int i, byte v) { throw new UnsupportedOperationException(); }
  public void setElementAt(int i, Data d) { throw new UnsupportedOperationException(); }
  public void setF(int i, float v) { throw new UnsupportedOperationException(); }
  public void setFormatMode(int m) { throw new UnsupportedOperationException(); }
  public void setFormatType(int t) { throw new UnsupportedOperationException(); }
  public void setHeader(String s) { throw new UnsupportedOperationException(); }
  public void setHeader(Time t) { throw new UnsupportedOperationException(); }
  public void setI(int i, short v) { throw new UnsupportedOperationException(); }
  public void setL(int i, int v) { throw new UnsupportedOperationException(); }
  public void setMode(byte m) { throw new UnsupportedOperationException(); }
  public void setNumber(int i, double v) { throw new UnsupportedOperationException(); }
  public void setScalarAt(int i, float[] v) { throw new UnsupportedOperationException(); }
  public void setScalarAt(int i, Data d) { throw new UnsupportedOperationException(); }
  public void setSize(int n) { throw new UnsupportedOperationException(); }
  public void setType(byte t) { throw new UnsupportedOperationException(); }
  public void setX(int i, long v) { throw new UnsupportedOperationException(); }
  public double toD() { throw new UnsupportedOperationException(); }
  public <T> List<T> toList(Class<T> c) { throw new UnsupportedOperationException(); }
  public double unpackB(int i) { throw new UnsupportedOperationException(); }
  public double unpackD(int i) { throw new UnsupportedOperationException(); }
  public double unpackF(int i) { throw new UnsupportedOperationException(); }
  public double unpackI(int i) { throw new UnsupportedOperationException(); }
  public double unpackL(int i) { throw new UnsupportedOperationException(); }
  public double unpackX(int i) { throw new UnsupportedOperationException(); }
}
