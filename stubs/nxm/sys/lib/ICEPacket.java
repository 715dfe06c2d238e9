// Stand-in for the host framework's class ICEPacket: holds only the members this code base calls.
package nxm.sys.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A 64-byte ICE packet header as carried in RTP extensions. Layout used here:
 * <pre>
 *  0-3   sync "ICEH"            4-7   count (unsigned 32 bit)   8-11  frame size (elements)
 *  12-13 format ("SI", "CF")    16    time code mode            17    time code status
 *  18    data rep ('I' big-endian, 'E' little-endian)           19    bytes per atom (BPA)
 *  24-31 time code offset (d)   32-39 whole seconds (d)         40-47 fractional seconds (d)
 *  48-63 user data: two doubles (slot 0, 1) or four floats
 * </pre>
 */
public class ICEPacket {
  public static final int LENGTH = 64;
  private static final byte[] SYNC = {'I', 'C', 'E', 'H'};

  /** The header bytes. */
  public final byte[] buf = new byte[LENGTH];

  public ICEPacket() {
    System.arraycopy(SYNC, 0, buf, 0, SYNC.length);
    buf[18] = 'I';
  }

  /** Parses the header at off of b (a copy is kept). */
  public ICEPacket(byte[] b, int off) {
    System.arraycopy(b, off, buf, 0, Math.min(LENGTH, b.length - off));
  }

  /** A header for frames of frameSize elements of format fmt, with the given count. */
  public ICEPacket(String fmt, int frameSize, int count) {
    this();
    setFormat(fmt);
    setBPA(bpaOf(fmt));
    bb().putInt(8, frameSize);
    setCount(count);
  }

  public static boolean hasSync(byte[] b, int off) {
    if (off < 0 || off + LENGTH > b.length) return false;
    for (int i = 0; i < SYNC.length; i++) if (b[off + i] != SYNC[i]) return false;
    return true;
  }

  private ByteBuffer bb() {
    return ByteBuffer.wrap(buf).order(buf[18] == 'E' ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
  }

  private static int bpaOf(String fmt) {
    int bps = "BILXFD".indexOf(fmt.charAt(1));
    return (bps < 0 ? 1 : new int[]{1, 2, 4, 8, 4, 8}[bps]) * (fmt.charAt(0) == 'C' ? 2 : 1);
  }

  public long getUnsignedCount() { return bb().getInt(4) & 0xFFFFFFFFL; }
  public void setCount(long count) { bb().putInt(4, (int) count); }
  /** Frame size in elements. */
  public int getSize() { return bb().getInt(8); }
  public String getFormat() { return new String(buf, 12, 2, java.nio.charset.StandardCharsets.US_ASCII); }
  public void setFormat(String fmt) { buf[12] = (byte) fmt.charAt(0); buf[13] = (byte) fmt.charAt(1); }
  public int getBPA() { return buf[19]; }
  public void setBPA(int bpa) { buf[19] = (byte) bpa; }
  /** Data bytes per frame: frame size times bytes per atom. */
  public int getBytes() { return getSize() * getBPA(); }

  public void setTC(int mode, int status, double offset, double wsec, double fsec) {
    buf[16] = (byte) mode;
    buf[17] = (byte) status;
    bb().putDouble(24, offset).putDouble(32, wsec).putDouble(40, fsec);
  }
  public double getTCWSec() { return bb().getDouble(32); }
  public double getTCFSec() { return bb().getDouble(40); }
  /** The time code as a Time (whole plus fractional seconds). */
  public Time getTC() { return new Time(getTCWSec(), getTCFSec()); }

  public double getUserDataD(int slot) { return bb().getDouble(48 + 8 * slot); }
  public float getUserDataF(int slot) { return bb().getFloat(48 + 4 * slot); }
  public void setUserData(double value, int slot) { bb().putDouble(48 + 8 * slot, value); }

  @Override
  public String toString() {
    return "ICEPacket: count=" + getUnsignedCount() + " format=" + getFormat() + " size=" + getSize() + " bpa=" + getBPA()
        + " tc=" + getTCWSec() + "+" + getTCFSec() + " user=" + getUserDataD(0) + "," + getUserDataD(1);
  }
}
