package nxm.ice.core;

import nxm.dsp.prim.firkais;
import nxm.ice.lib.CoreCommon.CxFloat;

/** Filter designs and blocks the cores share. */
public class Filters {

  /** Kaiser-window FIR, gain 1 at fc (see firkais.generate); type 1 writes n complex taps interleaved. */
  public static void genFirKais(int type, double bw, double fc, double ftrans, double attDB, float[] out, int n) {
    firkais.generate(type, bw, fc, ftrans, attDB, out, n, true);
  }

  /**
   * Pre-emphasis against a CIC's passband droop, in place: h convolved with [-a/2, 1+a, -a/2]
   * (centre kept, n taps, DC gain unchanged).
   */
  public static void applyCompensation(float alpha, float[] h, int n) {
    // Copies h first, because h is overwritten in place while each tap still needs its neighbours'
    // old values.
    float[] c = java.util.Arrays.copyOf(h, n);
    for (int i=0; i<n; i++)
      h[i] = (1+alpha)*c[i] - alpha/2*((i>0? c[i-1]: 0)+(i<n-1? c[i+1]: 0));
  }

  /**
   * Complex CIC decimator of the given order, normalised to unity DC gain. It runs in its FIR form
   * (the order-fold convolution of a length-R boxcar, evaluated once per output), which does not
   * grow like float integrators would.
   */
  public static class CxCIC {
    private final int order, maxdec;
    private double[] coef;
    private float[] bx, by;
    private int dec, head, count;
    private float scale = 1;

    /**
     * maxdec is 2^odec, e.g. odec 4 allows decimation by up to 16.
     */
    public CxCIC(int order, int odec) { this.order = order; maxdec = 1<<odec; setDecimation(1); }

    public void setDecimation(int r) {
      // Clamped to 1..maxdec.
      dec = Math.max(1, Math.min(r, maxdec));
      double[] c = {1};
      for (int k=0; k<order; k++) {
        double[] d = new double[c.length+dec-1];
        // Each pass convolves with a length-dec boxcar; after order passes the length is
        // order*(dec-1)+1, e.g. 10 for order 3 and dec 4.
        for (int i=0; i<c.length; i++) for (int j=0; j<dec; j++) d[i+j] += c[i];
        c = d;
      }
      // The DC gain is dec^order, e.g. 4^3 = 64, which is divided out.
      double norm = Math.pow(dec, order);
      for (int i=0; i<c.length; i++) c[i] /= norm;
      coef = c;
      // The history buffers match the new length and restart empty.
      bx = new float[c.length]; by = new float[c.length];
      head = 0; count = 0;
    }

    /** Gain in dB, applied as 2^(dB/6). */
    public void setGain(int dB) { scale = (float)Math.pow(2.0, dB/6.0); }

    /** Takes one input; true when an output is due, which is then in out. */
    public boolean process(CxFloat in, CxFloat out) {
      int n = coef.length;
      // Ring buffer of the last n inputs, with the newest at head.
      head = (head+1)%n; bx[head] = in.x; by[head] = in.y;
      // An output is due only on every dec-th input.
      if (++count<dec) return false;
      count = 0;
      double sx = 0, sy = 0;
      // Walks back from the newest input, so coef[k] meets the input k samples old.
      for (int k=0, i=head; k<n; k++, i=(i==0? n-1: i-1)) { sx += coef[k]*bx[i]; sy += coef[k]*by[i]; }
      out.x = (float)sx*scale; out.y = (float)sy*scale;
      return true;
    }
  }
}
