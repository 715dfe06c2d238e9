package nxm.dsp.prim;

/**
 * Kaiser-window FIR design: a windowed-sinc lowpass with cutoff bw/2 (zero crossings of the sinc are
 * kept, so bw = 1/L gives a Nyquist pulse for L-fold interpolation), optionally moved to a centre
 * frequency. Frequencies are fractions of the sample rate.
 */
public class firkais {

  /**
   * Designs n taps.
   * @param type 0 real taps (out[i]); 1 complex taps interleaved (out[2i] re, out[2i+1] im)
   * @param bw two-sided passband width (passband edge at bw/2)
   * @param fc centre frequency the lowpass is moved to
   * @param transition width of the transition band: with the attenuation it sets the length when n&lt;=0
   * @param attenDb stopband attenuation, which sets the window's beta
   * @param out taps (n, or 2n for type 1)
   * @param n number of taps; &lt;=0 for the Kaiser estimate (A-7.95)/(14.36*transition)+1, capped by out
   * @param normalize scale so the gain at fc is exactly 1 (for complex taps, the taps of the lowpass sum to 1)
   * @return the number of taps written
   */
  public static int generate(int type, double bw, double fc, double transition, double attenDb,
                             float[] out, int n, boolean normalize) {
    double a = attenDb;
    // Kaiser's beta from the attenuation, e.g. 60 dB gives 0.1102*51.3 = 5.65; below 21 dB the
    // window is rectangular.
    double beta = a>50? 0.1102*(a-8.7): a>=21? 0.5842*Math.pow(a-21,0.4)+0.07886*(a-21): 0.0;
    // E.g. 60 dB and transition 0.05 give ceil(52.05/0.718)+1 = 74 taps; the cap is out.length, or
    // half of it for complex taps.
    if (n<=0) n = Math.min((int)Math.ceil((a-7.95)/(14.36*transition))+1, type==1? out.length/2: out.length);
    double fcut = bw/2, mid = (n-1)/2.0, i0b = bessel0(beta);
    double[] h = new double[n];
    double sum = 0;
    for (int i=0; i<n; i++) {
      // r runs from -1 to 1 across the window; with one tap it is 0, which avoids dividing by
      // zero.
      double t = i-mid, r = n>1? 2.0*i/(n-1)-1: 0;
      double x = 2*Math.PI*fcut*t;
      // At t=0, sin(2*pi*fcut*t)/(pi*t) tends to 2*fcut.
      double sinc = t==0? 2*fcut: Math.sin(x)/(Math.PI*t);
      // max(0, ...) keeps rounding from passing a negative value to sqrt at the ends.
      h[i] = sinc*bessel0(beta*Math.sqrt(Math.max(0,1-r*r)))/i0b;
      double c = Math.cos(2*Math.PI*fc*t);
      // For real taps the gain at fc is the sum of h*cos^2 (its real part); complex taps keep the
      // lowpass's sum of h.
      sum += type==1? h[i]: h[i]*c*c;
    }
    // A sum of 0 leaves the taps unscaled.
    double sc = normalize && sum!=0? 1/sum: 1;
    for (int i=0; i<n; i++) {
      // Phase is measured from the centre tap, so the shifted taps keep linear phase.
      double ph = 2*Math.PI*fc*(i-mid), v = h[i]*sc;
      if (type==1) { out[2*i] = (float)(v*Math.cos(ph)); out[2*i+1] = (float)(v*Math.sin(ph)); }
      else out[i] = (float)(v*Math.cos(ph));
    }
    return n;
  }

  /** Modified Bessel function of the first kind, order 0 (power series). */
  static double bessel0(double x) {
    double s = 1, t = 1, q = x*x/4;
    // Each term is the last one times (x^2/4)/k^2; the loop stops once a term is below 1e-17 of
    // the sum, or after 200 terms.
    for (int k=1; k<200 && t>1e-17*s; k++) { t *= q/(k*(double)k); s += t; }
    return s;
  }
}
