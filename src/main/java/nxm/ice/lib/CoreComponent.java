package nxm.ice.lib;

import java.util.Arrays;

/**
 * The building blocks of the cores: typed key values, word streams, delay lines and tap tables.
 */
public class CoreComponent extends CoreCommon {

  /** 16-bit complex (1.0 = full scale), rounded and saturated, I low. */
  static int toCI(float x, float y) { return (sat(x)&0xFFFF) | (sat(y)<<16); }
  private static int sat(float f) { return (int)Math.max(-32768, Math.min(32767, Math.round(f*32768.0))); }

  /** A key's value: a number, a string (list item names) or packed CI words. */
  public static class Value {
    double d;
    String s;
    /**
     * Only the (fmt,n) constructor allocates `w`. `setCFIS2` writes `w[0]` and `w[1]`, so n must
     * be at least 2.
     */
    int[] w;

    public Value() { }
    public Value(double d) { fromD(d); }
    public Value(int l) { fromL(l); }
    public Value(String s) { fromS(s); }
    /** Packed words of the format, e.g. ("CI",2). */
    public Value(String fmt, int n) { w = new int[n]; }

    /**
     * Clearing `s` makes `toD`, `toL` and `toS` use the number.
     */
    public void fromD(double v) { d = v; s = null; }
    public void fromL(int v) { d = v; s = null; }
    /**
     * `d` is kept, but while `s` is set every reader parses `s` instead.
     */
    public void fromS(String v) { s = v; }

    /**
     * A string that is not a number throws NumberFormatException.
     */
    public double toD() { return s!=null? Double.parseDouble(s.trim()): d; }
    public float toF() { return (float)toD(); }
    /**
     * Parsed as a double first, so "2.7" gives 2 (truncated).
     */
    public int toL() { return s!=null? (int)Double.parseDouble(s.trim()): (int)d; }
    /**
     * A whole number prints without a fraction: 5.0 gives "5".
     */
    public String toS() { return s!=null? s: d==(int)d? Integer.toString((int)d): Double.toString(d); }

    /** 0-based index of the value in the comma list (ignoring case), or the value as a number; -1 if neither. */
    public int toItem(String list) {
      // A numeric value is truncated and not checked against the list.
      if (s==null) return (int)d;
      int i = find(list, s);
      if (i>=0) return i;
      // A name that is neither in the list nor an integer gives -1.
      try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return -1; }
    }

    /** Bit i set for each list item i named in the value (separated by , | or +), or the value as a number. */
    public int toMask(String list) {
      if (s==null) return (int)d;
      int m = 0;
      for (String n : s.split("[,|+]")) {
        // Blank parts (as in "A,,B") are skipped. Any other unknown part makes the whole value be
        // read as a number through `toL`.
        int i = find(list, n);
        if (i>=0) m |= 1<<i;
        else if (!n.trim().isEmpty()) return toL();
      }
      return m;
    }

    private static int find(String list, String name) {
      // Items are trimmed and compared ignoring case, so "a, B" matches "b".
      String[] items = list.split(",");
      for (int i=0; i<items.length; i++) if (items[i].trim().equalsIgnoreCase(name.trim())) return i;
      return -1;
    }

    /** Packs a and b, scaled by 2^shift, as two CI words. */
    public void setCFIS2(int shift, CxFloat a, CxFloat b) {
      // `shift` may be negative; -1 halves both values before packing.
      float sc = mulfp2(1.0f, shift);
      w[0] = toCI(a.x*sc, a.y*sc);
      w[1] = toCI(b.x*sc, b.y*sc);
    }
  }

  /**
   * A stream of 32-bit words, each with a channel tag. A core reads its input and writes its output
   * through one; the caller writes the input with wrL (setC for the tag) and reads the output with rdL.
   * rok: a word (or, for rdBits, enough buffered bits) is there to read; wok: there is room to write.
   * Bits go least significant first.
   */
  public static class Stream {
    public boolean rok, wok;
    /**
     * Starts at 256 words and grows by doubling in `wrL`. `chn` holds the tag of the word at the
     * same index.
     */
    private int[] buf = new int[256], chn = new int[256];
    private int head, tail;
    private final int cap;
    private int ochan;
    private long rbuf, wbuf;
    private int rbits, rneed, wbits;

    /** Unbounded. */
    public Stream() { this(Integer.MAX_VALUE); }
    /** wok turns false once capacity words wait to be read. */
    public Stream(int capacity) { cap = capacity; update(); }

    private void update() {
      int n = tail-head;
      // Words still buffered from `rdBits` keep `rok` true only while at least the last requested
      // width remains.
      rok = n>0 || (rbits>0 && rbits>=rneed);
      wok = n<cap;
    }

    /** Words waiting to be read. */
    public int size() { return tail-head; }

    public void wrL(int v) {
      if (tail==buf.length) {
        // Unread words are first slid to the front. Only if the buffer is still full are both
        // arrays doubled, keeping `buf` and `chn` in step.
        if (head>0) { System.arraycopy(buf,head,buf,0,tail-head); System.arraycopy(chn,head,chn,0,tail-head); tail -= head; head = 0; }
        if (tail==buf.length) { buf = Arrays.copyOf(buf,2*tail); chn = Arrays.copyOf(chn,2*tail); }
      }
      chn[tail] = ochan; buf[tail++] = v;
      update();
    }
    public int rdL() {
      // Reading when empty returns 0 and does not advance, so check `rok` or `size` first.
      int v = tail>head? buf[head++]: 0;
      update();
      return v;
    }
    /** Next word, not consumed. */
    public int pkL() { return tail>head? buf[head]: 0; }
    /** Channel of the next word to read. */
    public int getC() { return tail>head? chn[head]: 0; }
    /** Channel of the words written after this. */
    public void setC(int c) { ochan = c; }

    public void rdCIF(CxFloat o) { int v = rdL(); o.x = CI2Fx(v); o.y = CI2Fy(v); }
    public void wrCFI(CxFloat a) { wrL(toCI(a.x,a.y)); }
    public void rdCIFA(CxFloat[] o, int n) { for (int i=0; i<n; i++) rdCIF(o[i]); }
    public void wrCFIA(CxFloat[] a, int n) { for (int i=0; i<n; i++) wrCFI(a[i]); }
    public void wr(Value v) { for (int x : v.w) wrL(x); }

    /** Next n (1..32) bits. */
    public int rdBits(int n) {
      // At most 31 leftover bits plus 32 new ones, so `rbuf` never exceeds its 64 bits.
      while (rbits<n && tail>head) { rbuf |= (buf[head++]&0xFFFFFFFFL)<<rbits; rbits += 32; }
      // If the input runs out before n bits arrive, the missing high bits read as 0.
      int v = (int)(rbuf & ((1L<<n)-1));
      // `rneed` records n so `update` can tell whether another read of that width is already
      // buffered.
      rbuf >>>= n; rbits = Math.max(0, rbits-n); rneed = n;
      update();
      return v;
    }
    /** Appends the low n (0..32) bits of v; whole words go out as they fill. */
    public void wrBits(int n, int v) {
      // The long mask keeps all 32 bits when n=32 and drops the sign extension of a negative `v`.
      wbuf |= (v & ((1L<<n)-1))<<wbits; wbits += n;
      // n is at most 32, so at most one word goes out per call. A part word waits in `wbuf` for
      // more bits.
      if (wbits>=32) { int w = (int)wbuf; wbuf >>>= 32; wbits -= 32; wrL(w); }
    }
  }

  /** Complex delay line: load pushes the newest sample, get(k) gives the k-th newest (0 = newest). */
  public static class CxTapBuf {
    private final float[] x, y;
    private final int mask;
    private int head, len;
    /**
     * Storage is 2^otap samples, and `get` takes k mod 2^otap.
     */
    public CxTapBuf(int otap, int np, int ptap, int mode) { x = new float[1<<otap]; y = new float[1<<otap]; mask = (1<<otap)-1; len = 1<<otap; }
    public void setLength(int n) { len = n; }
    /**
     * The head advances before the write, so `get(0)` returns the sample just loaded.
     */
    public void load(CxFloat v) { head = (head+1)&mask; x[head] = v.x; y[head] = v.y; }
    public void get(int k, CxFloat o) { int i = (head-k)&mask; o.x = x[i]; o.y = y[i]; }
  }

  /**
   * Polyphase tap table: 2^ofilt phases by 2^otap taps, stored phase fastest in one flat array
   * (a phase past the last spills into the next tap row).
   */
  public static class RomF2Di {
    private final float[] a;
    private final int nph, htap;
    /**
     * `htap` is the distance to the second copy read by `getrNc` when dual.
     */
    public RomF2Di(int ofilt, int otap, int ptap) { nph = 1<<ofilt; a = new float[nph<<otap]; htap = ptap/2; }
    /**
     * With 4 phases, tap 2 phase 1 is at index 9.
     */
    public void set(int phase, int tap, float f) { a[tap*nph+phase] = f; }
    public void clear() { Arrays.fill(a, 0f); }
    /**
     * Clamped, so frac=1.0 picks the last phase and a negative frac picks the first.
     */
    private int ph(float frac) { return Math.min(nph-1, Math.max(0, (int)(frac*nph))); }
    /** Tap of the phase frac (0..1) selects. */
    public float getrN(float frac, int tap) { return a[tap*nph+ph(frac)]; }
    /** o.x = tap; o.y = the copy htap taps further when dual, else the same tap. */
    public void getrNc(float frac, int tap, boolean dual, CxFloat o) {
      int p = ph(frac);
      o.x = a[tap*nph+p];
      // When dual, tap+htap must still lie inside the table.
      o.y = dual? a[(tap+htap)*nph+p]: o.x;
    }
  }

  /** Plain tap table of 2^otap taps. */
  public static class RomF {
    private final float[] a;
    public RomF(int otap, int ptap) { a = new float[1<<otap]; }
    public void set(int i, float f) { a[i] = f; }
    public float get(int i) { return a[i]; }
  }
}
