// Stand-in for the host framework's class nxm.sys.lib.MaskValue: holds only the members this code base calls.
package nxm.sys.lib;

/** A set of flags of an enum type. Small enums use this class, larger ones the nested forms. */
public class MaskValue<E extends Enum<E>> implements Cloneable {
  /**
   * Every factory and instance method throws UnsupportedOperationException in this stub, so no
   * mask can be built, read or changed here, unlike the host's class, which does its work. The
   * nested MaskValueLong and MaskValueBitSet forms add no members and inherit these throwing
   * methods.
   */
  @SafeVarargs public static <E extends Enum<E>> MaskValue<E> with(E... values) { throw new UnsupportedOperationException(); }
  @SafeVarargs public static <E extends Enum<E>> MaskValue<E> constant(E... values) { throw new UnsupportedOperationException(); }
  @SafeVarargs public static <E extends Enum<E>> MaskValue<E> constant(Class<E> type, E... values) { throw new UnsupportedOperationException(); }
  @SafeVarargs public static <E extends Enum<E>> MaskValue<E> forType(Class<E> type, E... values) { throw new UnsupportedOperationException(); }
  public static <E extends Enum<E>> MaskValue<E> fromString(String str, Class<E> type) { throw new UnsupportedOperationException(); }
  public static <E extends Enum<E>> int getHexValue(E value) { throw new UnsupportedOperationException(); }

  @Override public MaskValue<E> clone() { throw new UnsupportedOperationException(); }
  public MaskValue<E> copy() { throw new UnsupportedOperationException(); }
  public int getHexValue() { throw new UnsupportedOperationException(); }
  public void setHexValue(int value) { throw new UnsupportedOperationException(); }
  public boolean getValue(E value) { throw new UnsupportedOperationException(); }
  public boolean isSet(E value) { throw new UnsupportedOperationException(); }
  public boolean isSet(String names) { throw new UnsupportedOperationException(); }
  public boolean isSet(MaskValue<E> mask) { throw new UnsupportedOperationException(); }
  public void set(E value) { throw new UnsupportedOperationException(); }
  public void set(String names) { throw new UnsupportedOperationException(); }
  public void set(MaskValue<E> mask) { throw new UnsupportedOperationException(); }
  public void unset(E value) { throw new UnsupportedOperationException(); }
  public void unset(String names) { throw new UnsupportedOperationException(); }
  public void unset(MaskValue<E> mask) { throw new UnsupportedOperationException(); }
  public void toggle(E value) { throw new UnsupportedOperationException(); }
  public void toggle(String names) { throw new UnsupportedOperationException(); }
  public void toggle(MaskValue<E> mask) { throw new UnsupportedOperationException(); }
  public void setAll() { throw new UnsupportedOperationException(); }
  public void setNone() { throw new UnsupportedOperationException(); }
  public void setValue(MaskValue<E> mask) { throw new UnsupportedOperationException(); }
  public void setValue(E value, boolean on) { throw new UnsupportedOperationException(); }
  public void setValue(String names, boolean on) { throw new UnsupportedOperationException(); }
  public void setValue(MaskValue<E> mask, boolean on) { throw new UnsupportedOperationException(); }
  public void setValue(String names, MaskValue<E> mask) { throw new UnsupportedOperationException(); }

  /** The form for enums of more than 32 and up to 64 constants. */
  public static class MaskValueLong<E extends Enum<E>> extends MaskValue<E> {
  }

  /** The form for enums of more than 64 constants. */
  public static class MaskValueBitSet<E extends Enum<E>> extends MaskValue<E> {
  }
}
