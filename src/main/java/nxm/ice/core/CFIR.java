package nxm.ice.core;

import nxm.dsp.prim.firkais;
import nxm.ice.lib.Core;
import nxm.ice.lib.CoreCommon;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

/// Complex FIR equalizer component
public class CFIR extends CoreFactory {
  /**
   * Constants shared by the Java core below; ICE and CPU get the same FLOW through setFlow.
   */
  public static final int FLOW = 1;
  public static final int ONP = 1;
  public static final int NP = 2;
  public static final int BW = 64;
  public static final int RTAP = 32;  // rom tap coefficients count
  public static final int NCTAP = 22;  // required cft rom coefficients
  /**
   * Delay-line cells, one extra per parallel sample: 22 + 2 = 24.
   */
  public static final int NCTAPX = NCTAP+NP;  // required cdt ram cells
  public static final int CSCL = 16;
  
  /**
   * Interleaved re,im pairs for taps 0..NCTAP-1; setEq reads indices 2*rx and 2*rx+1, so each
   * table needs at least 2*NCTAP = 44 values.
   */
  public static final double[] EQFILT_6DB = {
    +1.3318773e-03, -0.0000000e+00, // coef[00]
    -2.6003320e-03, +6.3422725e-05, // coef[01]
    +4.8201275e-03, -1.2684545e-04, // coef[02]
    -8.5620680e-03, +3.1711368e-04, // coef[03]
    +1.4714073e-02, -6.3422736e-04, // coef[04]
    -2.4481175e-02, +1.2050319e-03, // coef[05]
    +3.9639205e-02, -2.2197957e-03, // coef[06]
    -6.3930110e-02, +4.2493227e-03, // coef[07]
    +1.0585253e-01, -8.7523370e-03, // coef[08]
    -1.9686416e-01, +2.2959030e-02, // coef[09]
    +6.1355150e-01, -1.6718231e-01, // coef[10]
    +6.4887800e-01, +1.2361091e-01, // coef[11]
    -2.0047925e-01, -5.8983140e-03, // coef[12]
    +1.06994145e-01, -5.0738180e-04, // coef[13]
    -6.4374070e-02, +1.3953000e-03, // coef[14]
    +3.9829474e-02, -1.2684547e-03, // coef[15]
    -2.4544597e-02, +9.5134095e-04, // coef[16]
    +1.47774955e-02, -6.9765000e-04, // coef[17]
    -8.6254915e-03, +4.4395908e-04, // coef[18]
    +4.8201275e-03, -2.5369090e-04, // coef[19]
    -2.6003320e-03, +1.2684545e-04, // coef[20]
    +1.3318773e-03, -6.3422725e-05, 
  };

  public static final double[] EQFILT_12DB = {
    +1.3437333e-03, -3.7325924e-05, // coef[00]
    -2.5754888e-03, +1.1197778e-04, // coef[01]
    +4.8150443e-03, -2.2395556e-04, // coef[02]
    -8.5849620e-03, +4.8523702e-04, // coef[03]
    +1.4706414e-02, -9.3314810e-04, // coef[04]
    -2.4448480e-02, +1.7543184e-03, // coef[05]
    +3.9602805e-02, -3.2846814e-03, // coef[06]
    -6.3827330e-02, +6.3080810e-03, // coef[07]
    +1.0570701e-01, -1.3176052e-02, // coef[08]
    -1.9644634e-01, +3.5496954e-02, // coef[09]
    +6.1005490e-01, -2.7303913e-01, // coef[10]
    +6.5208390e-01, +2.2746417e-01, // coef[11]
    -2.0077613e-01, -1.5378281e-02, // coef[12]
    +1.0705075e-01, +2.1275778e-03, // coef[13]
    -6.4349890e-02, +3.7325924e-04, // coef[14]
    +3.9864086e-02, -8.5849630e-04, // coef[15]
    -2.4523133e-02, +8.2117034e-04, // coef[16]
    +1.4781066e-02, -5.9721480e-04, // coef[17]
    -8.5849620e-03, +4.1058517e-04, // coef[18]
    +4.8150443e-03, -2.6128147e-04, // coef[19]
    -2.5754888e-03, +1.4930370e-04, // coef[20]
    +1.3437333e-03, -7.4651850e-05, 
  };
  
  public static final double[] EQFILT_15DB = {
    +1.3215624e-03, -5.7459238e-05, // coef[00]
    -2.5856656e-03, +1.4364810e-04, // coef[01]
    +4.8265760e-03, -2.8729620e-04, // coef[02]
    -8.5901560e-03, +5.7459240e-04, // coef[03]
    +1.4709565e-02, -1.0917255e-03, // coef[04]
    -2.4420176e-02, +2.0685326e-03, // coef[05]
    +3.9618142e-02, -3.8784987e-03, // coef[06]
    -6.3808486e-02, +7.4409717e-03, // coef[07]
    +1.0563881e-01, -1.5600183e-02, // coef[08]
    -1.9622330e-01, +4.2376187e-02, // coef[09]
    +6.0820603e-01, -3.3125252e-01, // coef[10]
    +6.5394360e-01, +2.8459560e-01, // coef[11]
    -2.0093496e-01, -2.0570407e-02, // coef[12]
    +1.0710402e-01, +3.5912024e-03, // coef[13]
    -6.4383075e-02, -1.4364810e-04, // coef[14]
    +3.9847980e-02, -6.6078120e-04, // coef[15]
    -2.4535095e-02, +7.1824045e-04, // coef[16]
    +1.4767024e-02, -5.7459240e-04, // coef[17]
    -8.5901560e-03, +4.0221465e-04, // coef[18]
    +4.8265760e-03, -2.5856658e-04, // coef[19]
    -2.5856656e-03, +1.4364810e-04, // coef[20]
    +1.3215624e-03, -8.6188860e-05, 
  };  

  /**
   * Java equalizer: each pass reads NP complex samples, runs the NCTAP-tap complex FIR once per
   * sample, and writes NP outputs.
   */
  static public class CORE   extends Core {
  // Init vars
    public int eq;           // EQ filter rolloff
    public int ntap;         // = 32;
    public int nrpt;
    public int gain;
    public double fwf;      // = 1.0;
  //local variables
    boolean bypass;
    CoreCommon.CxFloat[] vi;
    CoreCommon.CxFloat[] vo;
    float[] cftx;
    float[] cfty;
    CoreCommon.CxFloat[] cdt;
    float cscl;
  
    public int init() {
      ntap = RTAP;
      bypass = false;            // = false;
      fwf = 1.0;                 // = 1.0;
      cscl = 1.0f/CSCL;
      // State is -1 after init, 0 while opening or closed, 1 once open.
      halo.state = -1;
      return 0;
    }

    /**
     * Tags carry a type prefix (L: is a long); unmatched tags go to Core and handled ones return
     * 0.
     */
    public int set(String tag,CoreComponent.Value val){
      if(isMatch(tag,"L:GAIN")) gain = val.toL(); 
      else if(isMatch(tag,"L:EQ"))   setEq(val.toL());
      else if(isMatch(tag,"L:NTAP")) ntap = val.toL(); 
      else return super.set(tag,val);
      return 0;
    }

    public int get(String tag,CoreComponent.Value val){
      if(isMatch(tag,"L:GAIN")) val.fromL(gain);
      else if(isMatch(tag,"L:NTAP")) val.fromL(ntap); 
      else return super.get(tag,val);
      return 0;
    }

    /**
     * The magnitude of rollof picks the table and its sign picks the mirror image. Before open
     * there are no tap arrays, so only eq is stored and open applies it.
     */
    public void setEq(int rollof){
// Calculate coefficients for EQ filter for given rollOff
      int row = rollof;
      if( row < 0 ) row = -row;

      if( cftx == null ){ eq = rollof; return; }
      double[] fta = null;
      // Taps are cleared before the value is checked, so an unsupported rollof leaves every tap
      // zero and eq keeps its old value.
      for( int ix = 0; ix < NCTAP; ix++ ){
        cftx[ix] = 0.0f; cfty[ix] = 0.0f;
      }
      int nft = 1;
      // A rollof of 0 gives a single tap CSCL, which the 1/CSCL output scale turns back into
      // unity: 16 * x / 16 = x.
      if( row == 0 ){ cftx[0] = CSCL; }
      else if( row == 6 ){ fta = EQFILT_6DB; nft = NCTAP; }
      else if( row == 12 ){ fta = EQFILT_12DB; nft = NCTAP; }
      else if( row == 15 ){ fta = EQFILT_15DB; nft = NCTAP; }
      else { System.out.printf("Unsupported EQ rollOff=%d dB\n",rollof); return; }

      if( nft > 1 && fta != null ){
        for( int rx = 0; rx < nft; rx++ ){
          // Taps are stored times CSCL and divided back out in process; coef[10] real of the 6 dB
          // table becomes 0.6135515 * 16 = 9.8168.
          cftx[rx] = d2f(CSCL*fta[rx+rx]);
          cfty[rx] = d2f(CSCL*fta[rx+rx+1]);
        }
        // Negating the imaginary parts conjugates the taps, which flips the response between
        // positive and negative frequency.
        if( rollof < 0 ){  // mirror filter frequency
          for( int rx = 0; rx < nft; rx++ )
              cfty[rx] = -cfty[rx];
        }
      }
      eq = rollof;
    } //setEq
  // Filter FIR set-up for given number of taps and bandwidth factor
    public void genFilt(){
// Calculate Kaiser-Bessel coefficients for given RTAP and BWF
      int ntap1 = ntap;    // raw filter taps for FIR
      int ntap4 = ntap1*nrpt;   // raw filter taps for upsampled FIR
      int ntap2 = ntap4*2;
      int skip0 = RTAP - ntap1;
      double fwf1 = fwf;   // normalized bandwidth factor
      float[] fsk = new float[ntap2];
      firkais.generate(1,fwf1/nrpt,0.0,0.05/nrpt,80.0,fsk,ntap4,false);
    } //genfilt
    
    /**
     * The arrays must exist before setEq(eq) runs, or it would only record eq again.
     */
    public int open() {
      halo.state = 0;
      cftx = new float[NCTAP];
      cfty = new float[NCTAP];
      cdt = new CoreCommon.CxFloat[NCTAPX];
      for( int ix = 0; ix < NCTAPX; ix++ ) cdt[ix] = new CoreCommon.CxFloat();
      vi = new CoreCommon.CxFloat[NP];
      for( int ix = 0; ix < NP; ix++ ) vi[ix] = new CoreCommon.CxFloat();
      vo = new CoreCommon.CxFloat[NP];
      for( int ix = 0; ix < NP; ix++ ) vo[ix] = new CoreCommon.CxFloat();
      setEq(eq);
      System.out.printf("CFIR ntap=%d NP=%d eq=%d byp=%d\n",ntap,NP,eq,bypass?1:0);
      halo.state = 1;
      return 0;
    }

    public int process(CoreComponent.Stream ci,CoreComponent.Stream co) {
//      locals CR
      CoreCommon.CxFloat cft = null;
      CoreCommon.CxFloat sdt = null;
      int ip;
// push current samples to the delay line
      while(ci.rok && co.wok){
        ci.rdCIFA(vi,NP);
        // Shifts the line by NP per pass, walking downward so each cell is copied before it is
        // overwritten; the newest sample vi[NP-1] lands in cdt[0] and vi[0] in cdt[1].
        ip = NCTAPX-1;
        while( ip >= 0 ){
          dupcc((ip < NP) ? vi[NP-1-ip] : cdt[ip-NP],cdt[ip]);
          ip--;
        } // for ip=NCTAPX-1..0
// process pipelines 
        int mic = 0;
        while( mic < NP ){
          CoreCommon.CxFloat csum = CoreCommon.CxFloat.stk(); csum.x=0.0f; csum.y=0.0f;   // sumx = 0
          int it = 0;
          while( it < NCTAP ){
// Multiply and accumulate CFIR taps
            cft = CoreCommon.CxFloat.stk();
            sdt = CoreCommon.CxFloat.stk();
            cft.x = cftx[it];
            cft.y = cfty[it];
            CoreCommon.CxFloat tmpx = CoreCommon.CxFloat.stk();  
            CoreCommon.CxFloat tmpy = CoreCommon.CxFloat.stk();
            // The window for output mic starts at cdt[NP-1-mic], so vo[mic] lines up with vi[mic],
            // and tap it meets the sample it steps older.
            sdt = cdt[NP-1-mic+it];
            tmpx.x = cft.x*sdt.x;    // re*re
            tmpx.y = cft.y*sdt.y;   // im*im
            tmpy.x = cft.x*sdt.y;    // re*im
            tmpy.y = cft.y*sdt.x;   // im*re
// Complex multiply and accumulate
            csum.x += tmpx.x - tmpx.y;    // Re result y
            csum.y += tmpy.x + tmpy.y;    // Im result y
            it++;
          } // for it=0..NCTAP
// Scale output sample and put to output array
          mulcf(csum,cscl,vo[mic]);
          mic++;
        } // for mic=0..NP
        co.wrCFIA(vo,NP);
      }
      return 0;
    } //process
  
  
    public int close() {
      halo.state = 0;
      return 0;
    }
  } // CORE

  public static class ICE extends CoreNative {
    public native long alloc();
    public ICE(){
      setFlow(FLOW);
    }
  } // ICE
    
  /**
   * Java implementation; ICE and CPU allocate native cores.
   */
  public static class JVM extends CORE {
    public JVM(){
      setFlow(FLOW);
    }
  }
  
  public static class CPU extends CoreNative {
    public native long alloc();
    public CPU(){
      setFlow(FLOW);
    }
  }
} // CFIR
