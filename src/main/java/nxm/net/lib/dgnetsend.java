package nxm.net.lib;

/**
 * The sending side of {@link DatagramData}: builds the RTP header that goes before the payload
 * of each datagram.
 */
public class dgnetsend {

  private static final int COMPOUND = DatagramData.COMPOUND_PACKET;

  public dgnetsend() {
  }

  /**
   * Writes an RTP version 2 header with one contributing source into out. An ICE header
   * (hdrLen bytes of hdr) and a signature (sigLen bytes of sig) go in the header extension:
   * one of them as an extension of type hdrType or sigType, both as a compound extension
   * (type 255) holding one sub-header each (16-bit type, 16-bit length in words, data).
   * Without either there is no extension.
   *
   * @return the header length, which is where the payload starts
   */
  public int setRTPHeader(byte[] out, byte[] hdr, int hdrLen, byte hdrType, byte[] sig, int sigLen, byte sigType,
      short payloadType, int ssrc, int seq, int timestamp, int csrc0) {
    boolean hasHdr = hdr != null && hdrLen > 0, hasSig = sig != null && sigLen > 0;
    // 0x80 is version 2 and 0x10 the extension flag. The low 1 is the CSRC count, which matches
    // the single csrc0 written at byte 12.
    out[0] = (byte) (0x80 | ((hasHdr || hasSig) ? 0x10 : 0) | 1);
    out[1] = (byte) (payloadType & 0x7F);
    put16(out, 2, seq);
    put32(out, 4, timestamp);
    put32(out, 8, ssrc);
    put32(out, 12, csrc0);
    int pos = 16;
    if (hasHdr && hasSig) {
      put16(out, pos, COMPOUND);
      // The compound length is in words: 2 for the two sub-header heads, plus each data rounded
      // up. For example hdrLen 4 and sigLen 20 give 2 + 1 + 5 = 8.
      put16(out, pos + 2, 2 + (hdrLen + 3) / 4 + (sigLen + 3) / 4);
      pos = putExtension(out, pos + 4, hdrType, hdr, hdrLen);
      pos = putExtension(out, pos, sigType, sig, sigLen);
    } else if (hasHdr) {
      pos = putExtension(out, pos, hdrType, hdr, hdrLen);
    } else if (hasSig) {
      pos = putExtension(out, pos, sigType, sig, sigLen);
    }
    // With no extension this is 16: 12 fixed bytes plus one CSRC.
    return pos;
  }

  /** Writes type, length in words and data (padded to whole words); returns the position after it. */
  private static int putExtension(byte[] out, int pos, int type, byte[] data, int len) {
    // Data is rounded up to whole words, so len 5 gives 2 words with 3 bytes of padding.
    int words = (len + 3) / 4;
    // type is passed as a byte. The mask keeps (byte) 0xFF at 255 instead of -1.
    put16(out, pos, type & 0xFF);
    put16(out, pos + 2, words);
    System.arraycopy(data, 0, out, pos + 4, len);
    // The padding is zeroed so earlier contents of out are not sent.
    java.util.Arrays.fill(out, pos + 4 + len, pos + 4 + 4 * words, (byte) 0);
    return pos + 4 + 4 * words;
  }

  private static void put16(byte[] b, int off, int v) {
    b[off] = (byte) (v >> 8);
    b[off + 1] = (byte) v;
  }

  private static void put32(byte[] b, int off, int v) {
    // put16 writes only the low 16 bits, so the sign extension of v >> 16 makes no difference.
    put16(b, off, v >> 16);
    put16(b, off + 2, v);
  }
}
