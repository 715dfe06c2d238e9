package nxm.ice.lib;

/**
 * Numeric helpers shared by the cores (they call them unqualified, through Core).
 * Phases are in cycles (turns). The phase register holds 2^32 counts per cycle in steps of 4 counts.
 * A CI word is complex int16: I in the low half, Q in the high half; as float, 1.0 is int16 full scale.
 */
public class CoreCommon {

  /** Complex float. */
  public static class CxFloat {
    public float x, y;
    public CxFloat() { }
    /** A temporary. */
    public static CxFloat stk() { return new CxFloat(); }
  }

  /**
   * This is 2^32, so a phase of 0.25 cycle is 0x40000000 counts.
   */
  static final double PTX = 4294967296.0;   // phase register counts per cycle

  public static double fabs(double d) { return Math.abs(d); }
  /** Nearest integer, halves away from zero. */
  public static double round(double d) { return Math.signum(d)*Math.floor(Math.abs(d)+0.5); }
  /** Fraction in [0,1), also for negative input. */
  public static double frac(double d) { double f = d-Math.floor(d); return f<1.0? f: 0.0; }
  /**
   * This is the float version of `frac`, with the same rounding-to-1.0 guard.
   */
  public static float fracf(float f) { float r = f-(float)Math.floor(f); return r<1.0f? r: 0.0f; }
  public static float d2f(double d) { return (float)d; }
  /** Truncates toward zero. */
  public static int d2i(double d) { return (int)d; }
  public static float i2f(int i) { return i; }
  public static int imin(int a, int b) { return Math.min(a,b); }
  public static int imax(int a, int b) { return Math.max(a,b); }
  public static double pow(double a, double b) { return Math.pow(a,b); }
  public static double divii(int a, int b) { return (double)a/b; }

  /** Value to phase register counts (floor, whole steps of 4). */
  public static long d2dptx(double d) { return ((long)Math.floor(d*PTX)) & ~3L; }
  /**
   * This inverts `d2dptx` except for the two dropped low bits. A negative count gives a negative
   * phase.
   */
  public static double dptx2d(long x) { return x/PTX; }
  /** Phase register as a 32-bit word, e.g. 0.5 gives 0x80000000. */
  public static int d2x(double d) { return (int)d2dptx(d); }
  /**
   * Returns the raw IEEE-754 bits, not a phase: 1.0f gives 0x3F800000.
   */
  public static int f2x(float f) { return Float.floatToIntBits(f); }

  public static boolean getBit(int v, int bit) { return ((v>>bit)&1)!=0; }
  public static int setBit(int v, int bit, boolean on) { return on? v|(1<<bit): v&~(1<<bit); }
  /** Inclusive field hi..lo. */
  public static int getBits(int v, int hi, int lo) { return (int)((v&0xFFFFFFFFL)>>>lo & fmask(hi-lo+1)); }
  /**
   * Bits of `f` wider than the field are dropped, and bits of `v` outside hi..lo are kept. The
   * long mask lets a full field (31..0) work, where an int 1<<32 would wrap to 1.
   */
  public static int setBits(int v, int hi, int lo, int f) {
    long m = fmask(hi-lo+1)<<lo;
    return (int)((v&~m) | (((long)f<<lo)&m));
  }
  /**
   * Valid for n up to 63. For example, n=32 gives 0xFFFFFFFF.
   */
  private static long fmask(int n) { return (1L<<n)-1; }

  /** Key match, type included ("D:FS"), ignoring case. */
  public static boolean isMatch(String key, String name) { return key!=null && key.equalsIgnoreCase(name); }

  /**
   * `ph` is in cycles, so 0.25 gives (0, 1).
   */
  public static void sincoscf(float ph, CxFloat o) {
    double a = 2*Math.PI*ph;
    o.x = (float)Math.cos(a); o.y = (float)Math.sin(a);
  }
  public static float sincf(float ph) { return (float)Math.sin(2*Math.PI*ph); }
  public static float coscf(float ph) { return (float)Math.cos(2*Math.PI*ph); }

  /**
   * Both parts are computed before storing, so `o` may be `a` or `b`.
   */
  public static void mulcc(CxFloat a, CxFloat b, CxFloat o) {
    float x = a.x*b.x-a.y*b.y, y = a.x*b.y+a.y*b.x;
    o.x = x; o.y = y;
  }
  public static void mulcf(CxFloat a, float f, CxFloat o) { o.x = a.x*f; o.y = a.y*f; }
  public static void dupcc(CxFloat a, CxFloat o) { o.x = a.x; o.y = a.y; }
  /** o = a * j^q. */
  public static void qrotcc(CxFloat a, int q, CxFloat o) {
    // `a` is copied first so `o` may be `a`. `q&3` also handles negative `q`: -1 acts as 3.
    float x = a.x, y = a.y;
    switch (q&3) {
      case 0: o.x = x; o.y = y; break;
      case 1: o.x = -y; o.y = x; break;
      case 2: o.x = -x; o.y = -y; break;
      default: o.x = y; o.y = -x;
    }
  }

  /**
   * `n` may be negative; -1 halves `f`.
   */
  public static float mulfp2(float f, int n) { return (float)(f*Math.pow(2,n)); }
  public static float divfp2(float f, int n) { return (float)(f/Math.pow(2,n)); }
  public static float invf(float f) { return 1.0f/f; }
  public static float sqrtf(float f) { return (float)Math.sqrt(f); }

  /** I of a CI word. */
  public static float CI2Fx(int w) { return (short)w/32768.0f; }
  /** Q of a CI word. */
  public static float CI2Fy(int w) { return (short)(w>>16)/32768.0f; }

  /**
   * One step of the linear recursive sequence: feedback is the XNOR of the state bits in poly
   * (so a zero state runs), shifted in at bit 0.
   */
  public static int iLRSP(int state, int poly) {
    // The tapped bits' parity is inverted, so the all-zero state feeds in a 1.
    int fb = 1^(Integer.bitCount(state&poly)&1);
    // Bit 31 is shifted out, so the state stays 32 bits wide.
    return (state<<1)|fb;
  }
}
