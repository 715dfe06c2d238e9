// Stand-in for the host framework's class MPULib: holds only the members this code base calls.
package nxm.sys.lib;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The host's math library: a named plug-in that takes properties, then processes buffers.
 * Only "Demod" is here: complex samples in, one scalar out per sample.
 * <ul>
 * <li>MODULATIONS "AM,PM,FM" (MODULATION is 1-based, 0 = AM): AM magnitude, in the input's units;
 * PM phase in cycles (-0.5..0.5) and FM phase step from the previous sample in cycles (carried
 * across calls), both times FULLSCALE.</li>
 * <li>ALGORITHMS "FLOAT,INTEGER" (ALGORITHM 1-based, 0 = FLOAT): FLOAT takes CF/SF buffers;
 * INTEGER (and any LUT) takes CI/SI buffers (int output rounded and saturated).</li>
 * <li>LUT (an SI table of n entries) maps the value to the output instead: entry floor(v*n) with v
 * the magnitude over 32768 (AM) or the phase value wrapped to 0..1 cycle (PM, FM); LUTFLAGS bit 0
 * interpolates between neighbouring entries.</li>
 * </ul>
 * Buffers are the raw little-endian bytes of {@link Data#buf}.
 */
public class MPULib {
  public static final String MODULATIONS = "AM,PM,FM", ALGORITHMS = "FLOAT,INTEGER";
  private int modulation, algorithm, lutflags;
  private double fullscale = 1;
  private double[] lut;
  private double lastI = 1, lastQ;
  private boolean first = true;

  /** The named library; only "Demod" exists. */
  public static MPULib forName(String name, Args args) {
    if (!"Demod".equalsIgnoreCase(name)) throw new MidasException("No math library " + name);
    return new MPULib();
  }

  /** "MODULATIONS" or "ALGORITHMS" list; null for others. */
  public String getS(String key) {
    return "MODULATIONS".equalsIgnoreCase(key) ? MODULATIONS : "ALGORITHMS".equalsIgnoreCase(key) ? ALGORITHMS : null;
  }

  public void set(String key, int v) {
    if ("MODULATION".equalsIgnoreCase(key)) modulation = v;
    else if ("ALGORITHM".equalsIgnoreCase(key)) algorithm = v;
    else if ("LUTFLAGS".equalsIgnoreCase(key)) lutflags = v;
    else set(key, (double)v);
  }

  public void set(String key, double v) {
    if ("FULLSCALE".equalsIgnoreCase(key)) fullscale = v;
    else if ("MODULATION".equalsIgnoreCase(key) || "ALGORITHM".equalsIgnoreCase(key) || "LUTFLAGS".equalsIgnoreCase(key)) set(key, (int)v);
    else throw new MidasException("Demod has no property " + key);
  }

  public void set(String key, Data d) {
    if (!"LUT".equalsIgnoreCase(key)) throw new MidasException("Demod has no table " + key);
    lut = new double[d.getScalars()];
    for (int i = 0; i < lut.length; i++) lut[i] = d.getD(i);
  }

  public int open() { first = true; return 0; }

  public int close() { return 0; }

  /** Demodulates n complex samples of in into out (at most max); returns the count written. */
  public int process(Object in, int n, Object out, int max) {
    boolean ints = lut != null || algorithm > 1;
    ByteBuffer bi = ByteBuffer.wrap((byte[])in).order(ByteOrder.LITTLE_ENDIAN);
    ByteBuffer bo = ByteBuffer.wrap((byte[])out).order(ByteOrder.LITTLE_ENDIAN);
    n = Math.min(n, max);
    for (int k = 0; k < n; k++) {
      double x = ints ? bi.getShort(4*k) : bi.getFloat(8*k);
      double y = ints ? bi.getShort(4*k+2) : bi.getFloat(8*k+4);
      double v;
      if (modulation == 2) v = Math.atan2(y, x)/(2*Math.PI);
      else if (modulation == 3) {
        if (first) { lastI = x; lastQ = y; first = false; }
        v = Math.atan2(y*lastI - x*lastQ, x*lastI + y*lastQ)/(2*Math.PI);
        lastI = x; lastQ = y;
      }
      else v = Math.hypot(x, y);
      double o = lut != null ? table(modulation >= 2 ? v - Math.floor(v) : v/32768) : modulation >= 2 ? v*fullscale : v;
      if (ints) bo.putShort(2*k, (short)Math.max(-32768, Math.min(32767, Math.round(o))));
      else bo.putFloat(4*k, (float)o);
    }
    return n;
  }

  private double table(double v) {
    int n = lut.length;
    double p = Math.max(0, Math.min(n - 1, v*n));
    int i = (int)p;
    if ((lutflags & 1) == 0 || i == n - 1) return lut[i];
    return lut[i] + (p - i)*(lut[i + 1] - lut[i]);
  }
}
