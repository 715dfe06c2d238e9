/*
 * Converts between linear samples and 8-bit mu-law codes through lookup tables built once in the
 * static initializer. Every encode overload sends each value through the private encode(double),
 * which scales it by a quarter, clamps it and indexes a 10,001-entry table; decode overloads index
 * 256-entry tables with the signed code plus 128. The Data methods check the format characters,
 * cast the buffers to arrays, run the matching array overload and uncast both arrays again.
 */
package nxm.audio.lib;

import nxm.sys.inc.ProvisionalUseOnly;
import nxm.sys.lib.Data;

/**
 * This class provides a mu-Law codec.
 */
@ProvisionalUseOnly("User contributed and not fully tested")
public final class MuLaw {

  //////////////////////////////////////////////////////////////////////////////
  // Instance methods and attributes
  //////////////////////////////////////////////////////////////////////////////

  private MuLaw() {
    // Private to prevent instantiation. All methods and vars are static
  }

  //////////////////////////////////////////////////////////////////////////////
  // Class methods and attributes
  //////////////////////////////////////////////////////////////////////////////

  // Constants

  /**
   * Lookup table for encoding that takes 10,001 elements: indices 0 to 5000
   * hold negative magnitudes, indices 5000 to 10000 positive ones.
   */
  private static final byte[] MULAW_ENCODE_BYTE = new byte[10001];

  // The decode byte table.
  private static final byte[] MULAW_DECODE_BYTE = new byte[256];

  // The decode short table.
  private static final short[] MULAW_DECODE_SHORT = new short[256];

  // Static Initializer

  static {
    // With factor2 * 5000 = 255, the curve 127 * ln(1 + factor2 * k) / ln(256) reaches exactly 127
    // at the top step k = 5000.
    final float factor1 = (float) (127f / Math.log(256.0));
    final float factor2 = 0.051f;

    for (int loop = 0; loop <= 5000; loop++) {
      // Positive half, e.g. k = 100: ln(6.1) is about 1.808, times about 22.90 gives 41.
      MULAW_ENCODE_BYTE[loop + 5000] = (byte) Math.round(factor1 * Math.log(1d + factor2 * loop));
      // Mirror for negatives; index 5000 ends at -127 because loop 5000 writes it after loop 0
      // wrote 0.
      MULAW_ENCODE_BYTE[loop] = (byte) -MULAW_ENCODE_BYTE[loop + 5000];
    }

    // Turns the signed levels into stored codes: a negative level v becomes v - 1 with the top bit
    // flipped, e.g. -41 to 0x56 and -127 to 0x00; zero and positive levels are inverted, e.g. 41
    // to 0xD6, 0 to 0xFF and 127 to 0x80.
    for (int loop = 10000; loop >= 0; loop--) {
      if (MULAW_ENCODE_BYTE[loop] < 0) {
        MULAW_ENCODE_BYTE[loop]--;
        MULAW_ENCODE_BYTE[loop] ^= 0x80;
      }
      else {
        MULAW_ENCODE_BYTE[loop] = (byte) ~MULAW_ENCODE_BYTE[loop];
      }
    }

    // Undoes that mapping for each code; the range stops at 126, so entry 255 (code 127) is never
    // written and decodes to 0.
    for (int loop = -128; loop <= 126; loop++) {
      byte s = (byte) loop;
      if (s >= 0) {
        // Code 0x56 (86): 86 ^ 0x80 = 214, plus 1 is 215, which as a byte is -41.
        s = (byte) ((s ^ 0x80) + 1);
      }
      else {
        // Code 0xD6 (-42) gives 0x29, i.e. 41; code 0xFF gives 0.
        s ^= 0xff;
      }

      // Expands the level back along the inverse curve, full scale 32767 at |s| = 127; e.g. |s| =
      // 41 gives (256^(41/127) - 1) * 32767 / 255, about 641. The byte table uses 127 as full
      // scale, giving 2 for the same level.
      MULAW_DECODE_SHORT[loop + 128] = (short) Math.round(
        ((Math.pow(256, Math.abs(s / 127.0)) - 1) * Short.MAX_VALUE) / 255D);

      // TODO search why double-computed BYTE value differs from simple-casted SHORT
      MULAW_DECODE_BYTE[loop + 128] = (byte) Math.round(
        ((Math.pow(256, Math.abs(s / 127.0)) - 1) * Byte.MAX_VALUE) / 255D);

      // Magnitudes are computed from |s|, so the sign is restored here.
      if (s < 0) {
        MULAW_DECODE_SHORT[loop + 128] = (short) -MULAW_DECODE_SHORT[loop + 128];
        MULAW_DECODE_BYTE[loop + 128] = (byte) -MULAW_DECODE_BYTE[loop + 128];
      }
    }
  }

  // Class Methods

  public static void decode(Data inData, Data outData, int numElem) {
    // Only 16-bit output is accepted; input may be byte or short codes, and anything else throws.
    if (outData.getFormatTypeChar() != 'I') {
      throw new IllegalArgumentException("Unsupported output type: " + outData.getFormatTypeChar());
    }

    switch (inData.getFormatTypeChar()) {
    case 'B':
      byte[] inBuf = inData.castB(true);
      short[] outBuf = outData.castI(false);
      decode(inBuf, outBuf, numElem);
      inData.uncast(inBuf, false);
      outData.uncast(outBuf, true);
      break;
    case 'I':
      short[] inShortBuf = inData.castI(true);
      short[] outShortBuf = outData.castI(false);
      decode(inShortBuf, outShortBuf, numElem);
      inData.uncast(inShortBuf, false);
      outData.uncast(outShortBuf, true);
      break;
    default:
      throw new IllegalArgumentException("Unsupported input type: " + inData.getFormatTypeChar());
    }
  }

  public static void encode(Data inData, Data outData, int numElem) {
    // Output must be bytes; inputs of type B, D, F, I, L or X are each cast to the matching array.
    if (outData.getFormatTypeChar() != 'B') {
      throw new IllegalArgumentException("Unsupported output type: " + outData.getFormatTypeChar());
    }

    switch (inData.getFormatTypeChar()) {
    case 'B':
      byte[] inByteBuf = inData.castB(true);
      byte[] outByteBuf = outData.castB(false);
      encode(inByteBuf, outByteBuf, numElem);
      inData.uncast(inByteBuf, false);
      outData.uncast(outByteBuf, true);
      break;
    case 'D':
      double[] inDoubleBuf = inData.castD(true);
      outByteBuf = outData.castB(false);
      encode(inDoubleBuf, outByteBuf, numElem);
      inData.uncast(inDoubleBuf, false);
      outData.uncast(outByteBuf, true);
      break;
    case 'F':
      float[] inFloatBuf = inData.castF(true);
      outByteBuf = outData.castB(false);
      encode(inFloatBuf, outByteBuf, numElem);
      inData.uncast(inFloatBuf, false);
      outData.uncast(outByteBuf, true);
      break;
    case 'I':
      short[] inShortBuf = inData.castI(true);
      outByteBuf = outData.castB(false);
      encode(inShortBuf, outByteBuf, numElem);
      inData.uncast(inShortBuf, false);
      outData.uncast(outByteBuf, true);
      break;
    case 'L':
      int[] inIntBuf = inData.castL(true);
      outByteBuf = outData.castB(false);
      encode(inIntBuf, outByteBuf, numElem);
      inData.uncast(inIntBuf, false);
      outData.uncast(outByteBuf, true);
      break;
    case 'X':
      long[] inLongBuf = inData.castX(true);
      outByteBuf = outData.castB(false);
      encode(inLongBuf, outByteBuf, numElem);
      inData.uncast(inLongBuf, false);
      outData.uncast(outByteBuf, true);
      break;
    default:
      throw new IllegalArgumentException("Unsupported input type: " + inData.getFormatTypeChar());
    }
  }

  public static void decode(short[] inBuf, short[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      // Each input must lie in -128..127; e.g. 200 gives index 328 and an
      // ArrayIndexOutOfBoundsException.
      outBuf[loop] = MULAW_DECODE_SHORT[inBuf[loop] + 128];
    }
  }

  public static void decode(byte[] inBuf, short[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      // 16-bit output, so the short table, as for short input
      outBuf[loop] = MULAW_DECODE_SHORT[inBuf[loop] + 128];
    }
  }

  public static void decode(byte[] inBuf, byte[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = MULAW_DECODE_BYTE[inBuf[loop] + 128];
    }
  }

  public static void encode(double[] inBuf, double[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      // Output arrays of the input's type receive the byte code widened, e.g. 0xD6 stored as -42.
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(double[] inBuf, byte[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(float[] inBuf, float[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(float[] inBuf, byte[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(long[] inBuf, long[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(long[] inBuf, byte[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(int[] inBuf, int[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(int[] inBuf, byte[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(short[] inBuf, short[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = (short) encode(inBuf[loop]);
    }
  }

  public static void encode(short[] inBuf, byte[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  public static void encode(byte[] inBuf, byte[] outBuf, int numElem) {
    for (int loop = 0; loop < numElem; loop++) {
      outBuf[loop] = encode(inBuf[loop]);
    }
  }

  private static byte encode(double value) {
    // magnitude clamped to the 5000 steps each half of the table holds
    int val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25d * value))); // TODO: what'sup with the 0.25 factor?
    // Negative steps index the lower half directly by magnitude; positive steps shift into
    // 5001..10000; zero stays at index 0, whose code is 0xFF. E.g. 400 gives step 100, index 5100,
    // code 0xD6; -400 gives index 100, code 0x56.
    if (val < 0) {
      val = -val;
    }
    else if (val > 0) {
      val += 5000;
    }
    return MULAW_ENCODE_BYTE[Math.max(0, val)];
  }

}
