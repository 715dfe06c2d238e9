// Stand-in for the host framework's class nxm.sys.lib.XMValue: holds only the members this code base calls.
package nxm.sys.lib;

/** A typed value: a scalar, a string, an array, a list or a keyed table. */
public class XMValue {
  /** Type codes. */
  public static final char NONE = ' ', ASCII = 'A', ASCII256 = 'Z', INT_1 = 'B', INT_U1 = 'O', INT_2 = 'I',
      INT_4 = 'L', INT_8 = 'X', REAL_4 = 'F', REAL_8 = 'D', LIST = 'C', KVLIST = 'K', TABLE = 'H', XMVALUE = 'V';

  /** Storage behind a value. */
  public static class Backend {
  }

  /**
   * Every constructor and method of this stub throws UnsupportedOperationException, so no XMValue
   * can be built here, while the host's class makes and handles such values.
   */
  public XMValue() { throw new UnsupportedOperationException(); }
  public XMValue(double value) { throw new UnsupportedOperationException(); }
  public XMValue(String value) { throw new UnsupportedOperationException(); }
  public XMValue(byte[] value) { throw new UnsupportedOperationException(); }
  public XMValue(short[] value) { throw new UnsupportedOperationException(); }
  public XMValue(int[] value) { throw new UnsupportedOperationException(); }
  public XMValue(long[] value) { throw new UnsupportedOperationException(); }
  public XMValue(float[] value) { throw new UnsupportedOperationException(); }
  public XMValue(double[] value) { throw new UnsupportedOperationException(); }

  /**
   * The static type queries and conversions throw as well, even for the type codes declared above,
   * which the host's class answers.
   */
  public static Class<? extends Backend> getDefaultBackend() { throw new UnsupportedOperationException(); }
  public static XMValue toXMValue(Object obj) { throw new UnsupportedOperationException(); }
  public static String getTypeName(char type) { throw new UnsupportedOperationException(); }
  public static boolean isBasicType(char type) { throw new UnsupportedOperationException(); }
  public static boolean isContainer(char type) { throw new UnsupportedOperationException(); }
  public static boolean isLegalType(char type) { throw new UnsupportedOperationException(); }
  public static boolean isNumericType(char type) { throw new UnsupportedOperationException(); }
  public static boolean isStringKeyed(char type) { throw new UnsupportedOperationException(); }
  public static void delete(XMValue... values) { throw new UnsupportedOperationException(); }

  public String getTypeName() { throw new UnsupportedOperationException(); }
  public boolean isBasicType() { throw new UnsupportedOperationException(); }
  public boolean isContainer() { throw new UnsupportedOperationException(); }
  public boolean isNumericType() { throw new UnsupportedOperationException(); }
  public boolean isStringKeyed() { throw new UnsupportedOperationException(); }
  public boolean isEmpty() { throw new UnsupportedOperationException(); }
  public char getFormatType() { throw new UnsupportedOperationException(); }
  public int getSize() { throw new UnsupportedOperationException(); }
  public int size() { throw new UnsupportedOperationException(); }
  public void append(XMValue value) { throw new UnsupportedOperationException(); }
  public void clear() { throw new UnsupportedOperationException(); }
  public boolean containsKey(String key) { throw new UnsupportedOperationException(); }
  public XMValue copy() { throw new UnsupportedOperationException(); }
  public void delete() { throw new UnsupportedOperationException(); }
  public XMValue get(int index) { throw new UnsupportedOperationException(); }
  public XMValue get(String key) { throw new UnsupportedOperationException(); }
  public void put(String key, XMValue value) { throw new UnsupportedOperationException(); }
  public XMValue items() { throw new UnsupportedOperationException(); }
  public XMValue keys() { throw new UnsupportedOperationException(); }
  public XMValue tablize() { throw new UnsupportedOperationException(); }
  public void setValue(double value) { throw new UnsupportedOperationException(); }
  public void setValue(String value) { throw new UnsupportedOperationException(); }
  public void setValue(XMValue value) { throw new UnsupportedOperationException(); }
  public void setValue(Data value) { throw new UnsupportedOperationException(); }
  public String toA() { throw new UnsupportedOperationException(); }
  public byte toB() { throw new UnsupportedOperationException(); }
  public short toI() { throw new UnsupportedOperationException(); }
  public int toL() { throw new UnsupportedOperationException(); }
  public long toX() { throw new UnsupportedOperationException(); }
  public float toF() { throw new UnsupportedOperationException(); }
  public double toD() { throw new UnsupportedOperationException(); }
}
