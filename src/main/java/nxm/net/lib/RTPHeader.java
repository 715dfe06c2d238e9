package nxm.net.lib;

/**
 * An RTP header (RFC 3550): the fixed 12 bytes, the contributing sources and the optional
 * header extension, plus the 16-bit sequence number arithmetic the receivers use.
 * <pre>
 *  byte 0     V(2) P(1) X(1) CC(4)
 *  byte 1     M(1) PT(7)
 *  bytes 2-3  sequence number        bytes 4-7   timestamp       bytes 8-11  SSRC
 *  then CC 32-bit CSRCs; if X: 16-bit profile (extension type), 16-bit length in words, data
 * </pre>
 */
public class RTPHeader {

  /**
   * Largest 16-bit sequence number, after which numbers wrap to 0. This makes
   * MAX_AHEAD_SEQUENCE_NUM (int) 45874.5 = 45874.
   */
  static final int MAX_SEQUENCE_VAL = 65535;
  /** Sequence numbers up to this far ahead count as ahead; further ones count as behind. */
  static final int MAX_AHEAD_SEQUENCE_NUM = (int) (MAX_SEQUENCE_VAL * 0.7);
  private static final int NOT_INITIALIZED = -1;
  private static final int FIXED_LENGTH = 12;

  private int version, padding, extension, csrcCount, marker, payloadType, sequenceNumber;
  private long timeStamp, ssrc;
  private long[] csrcs = new long[0];
  private int extensionType, extensionLengthWords;

  public RTPHeader() {
  }

  /** Parses the header at off of a packet of len bytes; returns the header length, 0 if too short. */
  public int parseHeader(byte[] buf, int off, int len) {
    // len is the end of the packet in buf, not a count from off; later positions are checked
    // against it too. At least 12 bytes must remain after off.
    if (len - off < FIXED_LENGTH) return 0;
    version = (buf[off] & 0xC0) >> 6;
    padding = (buf[off] & 0x20) >> 5;
    extension = (buf[off] & 0x10) >> 4;
    csrcCount = buf[off] & 0x0F;
    marker = (buf[off + 1] & 0x80) >> 7;
    payloadType = parsePayloadType(buf, off);
    sequenceNumber = parseSequenceNumber(buf, off);
    timeStamp = unsigned32(buf, off + 4);
    ssrc = unsigned32(buf, off + 8);
    int pos = off + FIXED_LENGTH;
    csrcs = new long[csrcCount];
    // A CSRC list cut short by the packet end leaves the rest of csrcs at 0 rather than failing.
    for (int i = 0; i < csrcCount && pos + 4 <= len; i++, pos += 4) csrcs[i] = unsigned32(buf, pos);
    // Reset so a packet without an extension does not keep the previous packet's values.
    extensionType = 0;
    extensionLengthWords = 0;
    // With X set but fewer than 4 bytes left, the extension stays type 0, length 0.
    if (extension > 0 && pos + 4 <= len) {
      extensionType = unsigned16(buf, pos);
      extensionLengthWords = unsigned16(buf, pos + 2);
    }
    return getHeaderLength();
  }

  public static int parsePayloadType(byte[] buf, int off) {
    return buf[off + 1] & 0x7F;
  }

  public static int parseSequenceNumber(byte[] buf, int off) {
    return unsigned16(buf, off + 2);
  }

  public int getVersion() { return version; }
  public int getPadding() { return padding; }
  public int getPayloadType() { return payloadType; }
  public int getSequenceNumber() { return sequenceNumber; }
  public int getCSRCCount() { return csrcCount; }
  /** Greater than 0 when the header carries an extension. */
  public int getExtensionFlag() { return extension; }
  /** 12 bytes plus 4 per CSRC; the extension (4 + {@link #getExtensionLengthBytes()}) is not included. */
  public int getHeaderLength() { return FIXED_LENGTH + 4 * csrcCount; }
  public int getExtensionType() { return extensionType; }
  public int getExtensionLengthWords() { return extensionLengthWords; }
  public int getExtensionLengthBytes() { return 4 * extensionLengthWords; }
  public int getMarker() { return marker; }
  public long getTimeStamp() { return timeStamp; }
  public long getSSRC() { return ssrc; }

  public String crscsToString() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < csrcs.length; i++) sb.append("CSRC[").append(i).append("]=").append(csrcs[i]).append('\n');
    return sb.toString();
  }

  @Override
  public String toString() {
    return "RTPHeader: V=" + version + " P=" + padding + " X=" + extension + " CC=" + csrcCount + " M=" + marker
        + " PT=" + payloadType + " SEQ=" + sequenceNumber + " TS=" + timeStamp + " SSRC=" + ssrc
        + (extension > 0 ? " XTYPE=" + extensionType + " XLEN=" + extensionLengthWords : "");
  }

  /**
   * How many packets cur is ahead of prev (negative when behind), across the 65535 to 0 wrap.
   * A prev of -1 (not initialized) gives 1.
   */
  static int computeNumPktsAhead(int cur, int prev) {
    if (prev == NOT_INITIALIZED) return 1;
    // Example: cur 1, prev 65534 gives -65533, below 45874 - 65535 = -19661, so adding 65536 gives
    // 3. cur 65534, prev 1 gives 65533, above 45874, so it gives -3.
    int ahead = cur - prev;
    if (ahead > MAX_AHEAD_SEQUENCE_NUM) ahead -= MAX_SEQUENCE_VAL + 1;
    else if (ahead < MAX_AHEAD_SEQUENCE_NUM - MAX_SEQUENCE_VAL) ahead += MAX_SEQUENCE_VAL + 1;
    return ahead;
  }

  /** The number of sequence numbers strictly between cur and prev. */
  static int computeNumPktsBetween(int cur, int prev) {
    // cur 1, prev 65534 is 3 ahead, so 2 lie between (65535 and 0). Equal numbers give 0, not -1.
    return Math.max(0, Math.abs(computeNumPktsAhead(cur, prev)) - 1);
  }

  /** seq + n, kept in 0..65535. */
  static int addToSeqNumberWithWrap(int seq, int n) {
    // floorMod keeps the result non-negative: 0 + -1 gives 65535, and 65535 + 1 gives 0.
    return Math.floorMod(seq + n, MAX_SEQUENCE_VAL + 1);
  }

  static int incrementAndWrapSeqNum(int seq) {
    return addToSeqNumberWithWrap(seq, 1);
  }

  static int decrementAndWrapSeqNum(int seq) {
    return addToSeqNumberWithWrap(seq, -1);
  }

  private static int unsigned16(byte[] buf, int off) {
    return ((buf[off] & 0xFF) << 8) | (buf[off + 1] & 0xFF);
  }

  private static long unsigned32(byte[] buf, int off) {
    // A long keeps values of 2^31 and above positive.
    return ((long) unsigned16(buf, off) << 16) | unsigned16(buf, off + 2);
  }
}
