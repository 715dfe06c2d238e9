package nxm.ice.core;

/**
 * Modem tables: symbol maps (constellations) for the modulator and the encoder tables of the bit coder.
 * Modulation and FEC numbers are the item indexes of the cores' lists (see Modefs).
 */
public class Modems implements Modefs {

  /** Data bits per symbol, by modulation. */
  private static final int[] BPS = {0,0,8,8, 1,2,1,2, 2,2,2,2, 3,4,4,5, 6,7,8,4, 6,7,8,3, 4,5,6,7, 8,9,10};
  /** Ring sizes of the APSK modes (16..256). */
  private static final int[][] APSK = {{4,12},{4,12,16},{4,12,20,28},{8,16,24,32,48},{8,16,24,32,40,48,88}};

  /**
   * Modes outside the table have 0 bits per symbol.
   */
  public static int getBitsPerSym(int mod) { return mod>=0 && mod<BPS.length? BPS[mod]: 0; }

  /**
   * Fills the symbol table and returns its size nlut (a power of 2). Points have peak magnitude scale.
   * Maps: 0 LINEAR (natural order), 1 BRGC (binary reflected Gray code; square QAM per axis),
   * 2 BRGCIB (Gray, bits inverted), 3/4/5 BRGCIX/IY/IXY (Gray, I/Q/both mirrored), 6 BRGCNT (Gray),
   * 7 BRGCBE (Gray, bit order reversed).
   * CW: 1024 points round the circle (the sweep walks the index). AM: 8-bit two's complement level,
   * x = (1+midx*s)/2. FM: 8-bit level as a phase step of midx*s/2 turns (the table holds no state).
   * FSK/4FSK: rows k+16*sub for sub 0..2*nper-1, the tone of level (2k-(M-1))*midx/2 symbol rates
   * advanced to sub-step sub of nper per symbol (the second symbol carries on from the first one's phase).
   */
  public static int getSymbolMap(int mod, int map, double scale, double midx, int nper, float[] x, float[] y) {
    int bps = getBitsPerSym(mod), m = 1<<bps;
    // NONE is a single point at scale.
    if (mod==MOD_NONE) { x[0] = (float)scale; y[0] = 0; return 1; }
    if (mod==MOD_CW) {
      // At most 1024 points, fewer if x is shorter.
      int n = Math.min(x.length, 1024);
      for (int k=0; k<n; k++) { x[k] = (float)(scale*Math.cos(2*Math.PI*k/n)); y[k] = (float)(scale*Math.sin(2*Math.PI*k/n)); }
      return n;
    }
    if (mod==MOD_AM || mod==MOD_FM) {
      for (int k=0; k<m; k++) {
        // (byte)k reads k as two's complement, e.g. 200 becomes -56, or -0.4375.
        double s = (byte)k/128.0;
        if (mod==MOD_AM) { x[k] = (float)(scale*(1+midx*s)/2); y[k] = 0; }
        else { x[k] = (float)(scale*Math.cos(Math.PI*midx*s)); y[k] = (float)(scale*Math.sin(Math.PI*midx*s)); }
      }
      return m;
    }
    if (mod==MOD_FSK || mod==MOD_4FSK) {
      // Each sub-step uses a 16-row block starting at sub<<4; the loop stops at the first block
      // that would not fit in x.
      for (int sub=0; sub<2*nper && (sub<<4)+m<=x.length; sub++)
        for (int k=0; k<m; k++) {
          // Levels are symmetric about 0, e.g. -3, -1, 1, 3 for 4FSK.
          int lev = 2*gray(k,map)-(m-1);
          // The phase grows linearly with sub; at sub = nper it reaches pi*lev*midx, and rows
          // nper..2nper-1 carry on from there.
          double ph = 2*Math.PI*lev*midx/2*sub/nper;
          x[(sub<<4)+k] = (float)(scale*Math.cos(ph)); y[(sub<<4)+k] = (float)(scale*Math.sin(ph));
        }
      return m;
    }
    double[] px = new double[m], py = new double[m];
    boolean square = false;
    if (mod<=MOD_16PSK) {                                // BPSK .. 16PSK, QPSK at 45 degrees
      // QPSK is turned 45 degrees; the other PSKs start at 0.
      double off = m==4? Math.PI/4: 0;
      for (int p=0; p<m; p++) { px[p] = Math.cos(off+2*Math.PI*p/m); py[p] = Math.sin(off+2*Math.PI*p/m); }
    } else if (mod<=MOD_256APSK) {                       // rings, radius by ring number
      // 16APSK uses rings {4,12}, 4+12 = 16 points; each set sums to its mode's size.
      int[] rings = APSK[mod-MOD_16APSK];
      for (int r=0, p=0; r<rings.length; r++)
        for (int i=0; i<rings[r]; i++, p++) {
          // Odd rings are turned by half a point spacing.
          double a = 2*Math.PI*(i+0.5*(r&1))/rings[r];
          px[p] = (r+1)*Math.cos(a); py[p] = (r+1)*Math.sin(a);
        }
    } else if (mod<=MOD_256CQAM) {                       // circular (star) QAM: rings of 8 or 16
      // Rings of 8 up to 64 points, of 16 above.
      int per = m<=64? 8: 16;
      for (int p=0; p<m; p++) {
        int r = p/per; double a = 2*Math.PI*(p%per+0.5*(r&1))/per;
        px[p] = (r+1)*Math.cos(a); py[p] = (r+1)*Math.sin(a);
      }
    } else if (mod==MOD_8QAM) {                          // 4 by 2
      // x takes -3, -1, 1, 3 and y takes -1, 1.
      for (int p=0; p<8; p++) { px[p] = 2*(p&3)-3; py[p] = 2*(p>>2)-1; }
    } else if ((bps&1)==0) {                             // square QAM
      // E.g. 64QAM has side 8, with coordinates at the odd values -7..7.
      int side = 1<<(bps/2);
      for (int p=0; p<m; p++) { px[p] = 2*(p%side)-(side-1); py[p] = 2*(p/side)-(side-1); }
      square = true;
    } else {                                             // cross QAM: square of side 6*c less c-by-c corners
      // E.g. bps 5 gives side 6, c 1 and 36-4 = 32 points; bps 7 gives side 12, c 2 and 144-16 =
      // 128 points.
      int side = 6<<((bps-5)/2), c = side/6, p = 0;
      for (int j=0; j<side; j++)
        for (int i=0; i<side; i++) {
          boolean cx = i<c || i>=side-c, cy = j<c || j>=side-c;
          if (cx && cy) continue;
          px[p] = 2*i-(side-1); py[p] = 2*j-(side-1); p++;
        }
    }
    double peak = 0;
    // The largest magnitude is scaled to scale below.
    for (int p=0; p<m; p++) peak = Math.max(peak, Math.hypot(px[p],py[p]));
    int half = bps/2;
    for (int p=0; p<m; p++) {
      // Square QAM Gray-codes each axis on its own: the upper bits for the row and the lower bits
      // for the column.
      int lab = square? gray(p>>half,map)<<half | gray(p&((1<<half)-1),map): gray(p,map);
      // Map 2 inverts all bps bits of the label.
      if (map==2) lab ^= m-1;
      // Map 7 reverses the low bps bits, e.g. 0b0011 becomes 0b1100 for bps 4.
      if (map==7) lab = Integer.reverse(lab)>>>(32-bps);
      double sx = (map==3||map==5)? -1: 1, sy = (map==4||map==5)? -1: 1;
      x[lab] = (float)(scale*sx*px[p]/peak); y[lab] = (float)(scale*sy*py[p]/peak);
    }
    return m;
  }

  /**
   * Map 0 keeps the natural order; every other map uses Gray code.
   */
  private static int gray(int p, int map) { return map==0? p: p^(p>>1); }

  /** Rate-1/2 puncturing patterns (X row, Y row) for P12, P23, P34, P45, P56, P67, P78. */
  private static final String[][] PUNC = {{"1","1"},{"10","11"},{"101","110"},{"1000","1111"},
      {"10101","11010"},{"100101","111010"},{"1000101","1111010"}};

  /**
   * Fills the encoder table elut[(ipunc&lt;&lt;9)|shift] (bits 7..0 the output bits, first bit lowest;
   * bit 8 set when one of them is punctured) and returns ilen | olen&lt;&lt;8 | mask&lt;&lt;16 | (period-1)&lt;&lt;28.
   * shift holds the newest input in bit 0; mask is 0 for block codes (shift is then the data block).
   * Convolutional codes: V27 K=7 (171,133), V29 K=9 (561,753), V39 K=9 rate 1/3 (557,663,711) octal;
   * TCM codes its second bit with V27. REPn sends each bit n+1 times. Codes whose blocks do not fit
   * the table (HAM128, GLY2412, SD*, V615) print a message and code as NONE. upp is not used.
   */
  public static int getFECLUT(int fec, int upp, int[] elut, int[] plut) {
    int ilen = 1, olen = 1, mask = 0, period = 1;
    int[] g = null;
    if (fec>=FEC_REP1 && fec<=FEC_REP3) {
      // REP1 sends 2 bits per data bit and REP3 sends 4; input 0 maps to all zeros and 1 to all
      // ones.
      olen = fec+1;
      put(elut, 0, 0); put(elut, 1, (1<<olen)-1);
      return ilen | olen<<8;
    }
    if (fec==FEC_HAM74 || fec==FEC_HAM84) {
      ilen = 4; olen = fec==FEC_HAM74? 7: 8;
      for (int d=0; d<16; d++) {
        int b0 = d&1, b1 = d>>1&1, b2 = d>>2&1, b3 = d>>3&1;
        // Data in bits 0..3, parity bits in 4..6.
        int c = d | (b0^b1^b3)<<4 | (b0^b2^b3)<<5 | (b1^b2^b3)<<6;
        // HAM84 adds bit 7 so every codeword has even weight.
        if (olen==8) c |= (Integer.bitCount(c)&1)<<7;
        put(elut, d, c);
      }
      return ilen | olen<<8;
    }
    if (fec>=FEC_V27 && fec<=FEC_V39) {
      boolean k9 = fec>=FEC_V29;
      g = fec==FEC_V39? new int[]{0557,0663,0711}: k9? new int[]{0561,0753}: new int[]{0171,0133};
      mask = k9? 0x1FF: 0x7F;
      // -1 for the unpunctured codes; otherwise the offset past the base code picks the PUNC row,
      // e.g. 12 gives row 0.
      int pi = fec==FEC_V27 || fec==FEC_V29 || fec==FEC_V39? -1: fec-(k9? FEC_V29: FEC_V27)-1;
      olen = g.length;
      String[] pp = pi<0? new String[]{"1","1"}: PUNC[pi];
      period = pp[0].length();
      for (int ip=0; ip<period; ip++)
        for (int s=0; s<=mask; s++) {
          int c = 0, n = 0;
          for (int j=0; j<g.length; j++)
            if (g.length>2 || pp[j].charAt(ip)=='1') c |= conv(s, g[j], k9? 9: 7)<<n++;
          // Each puncturing phase takes 512 entries; bit 8 marks an entry with a dropped bit.
          put(elut, ip<<9|s, c | (n<olen? 0x100: 0));
        }
      // E.g. unpunctured V27 returns 1 | 2<<8 | 0x7F<<16, with period 1.
      return ilen | olen<<8 | mask<<16 | (period-1)<<28;
    }
    if (fec>=FEC_TCM && fec<=FEC_DTCM23) {
      // A 7-bit register with the V27 generators gives the two coded bits.
      for (int s=0; s<=0x7F; s++) put(elut, s, conv(s,0171,7) | conv(s,0133,7)<<1);
      // 2 bits in, 3 out, with no puncturing period.
      return 2 | 3<<8 | 0x7F<<16;
    }
    if (fec!=FEC_NONE) System.out.printf("FEC %d not supported by the table coder, using NONE\n", fec);
    put(elut, 0, 0); put(elut, 1, 1);
    return 1 | 1<<8;
  }

  /** Parity of the register against generator gen (octal form, top bit = newest input). */
  private static int conv(int s, int gen, int k) {
    // Reverses the low k bits of gen so its top bit meets the newest input in bit 0 of s.
    int t = Integer.reverse(gen)>>>(32-k);
    return Integer.bitCount(s&t)&1;
  }

  /**
   * Entries past the end of elut are skipped.
   */
  private static void put(int[] elut, int i, int v) { if (i<elut.length) elut[i] = v; }
}
