package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreCommon;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

/// Digital down-converter component
public class DDC extends CoreFactory {
  public static final int FLOW = 1;
  public static final int NP = 1;
  public static final int SIBW = 32;
  public static final int SOBW= 32;
  public static final int OCIC = 5;
  public static final int ODEC = 10;
  public static final int OTAP = 8;
  public static final int RTAP = 256;
  public static final int PTAP= 8;
  public static final int OAGC = 12;
  /**
   * Taps are scaled up by i2f(FPS) in genFilt and fscl divides by it in setGain, so the two
   * cancel.
   */
  public static final int FPS= 31;
  public static final int MAXCR= 250000000;
  
  static public class CORE extends Core {
    // public Config vars
    public double fs;         // = -1.0; Fsi
    public double fbwf;       // = 0.8;   filter bandwidth factor
    public double dbwf;       // = 1.5;   bandwidth factor for decimation
    public float alpha;       //  = -1.0;     cic compensation factor
    public int gain;          // = 0;
    // Local Variables
    double p;             // = 0.0;
    double dp;            // = 0.0;
    float fscl;
    int ntap;             // = 128;
    int cdec;             // = 1;
    int ndec;             // = 1;
    int ups;
    int mdec;
    int idec;
    int oagc;
    int pass;             // = 0;
    int maxpass;
    int count;            // = 0;
    int maxcount;         // = 4096;
    float blkSum;         // = 0.0f;
    float AMDes;          // = 0.7071f;
    boolean cntovr;       // = false;
    Filters.CxCIC cic;
    CoreComponent.CxTapBuf vd;
    CoreComponent.RomF rft;

    public int init() {
      fs = -1.0;       // Fs
      dbwf = 1.5;
      dp = 0.0;
      ntap = 128;
      gain = 0;          // = 0;
      alpha = -1.0f;     //  = -1.0;     cic compensation factor
      AMDes = 0.7071f;
      setDec(1);
      maxcount = 4096; // = 4096;
      halo.state = -1;
      return 0;
    }

    /**
     * Typed tags are only stored here; gain and filters take effect in open.
     */
    public int set(String tag,CoreComponent.Value val){
      if(isMatch(tag,"D:FS")) fs = val.toD(); 
      else if(isMatch(tag,"D:FREQ"))   setFreq(val.toD()); 
      else if(isMatch(tag,"D:FCNY"))   setFcny(val.toD()); 
      else if(isMatch(tag,"D:BW"))   setBW(val.toD()); 
      else if(isMatch(tag,"L:DEC"))   setDec(val.toL()); 
      else if(isMatch(tag,"D:FBWF"))  fbwf = val.toD(); 
      else if(isMatch(tag,"D:DBWF"))  dbwf = val.toD(); 
      else if(isMatch(tag,"L:NTAP")) ntap = val.toL(); 
      else if(isMatch(tag,"L:GAIN")) gain = val.toL(); 
      else if(isMatch(tag,"L:AGC"))   oagc = val.toL(); 
      else if(isMatch(tag,"F:AMDES")) AMDes = val.toF(); 
      else if(isMatch(tag,"F:ALPHA")) alpha = val.toF(); 
      else if(isMatch(tag,"L:MAXPASS")) maxpass = val.toL(); 
      else return super.set(tag,val);
      return 0;
    }

    public int get(String tag,CoreComponent.Value val){
      if(isMatch(tag,"D:FS")) val.fromD(fs); 
      else if(isMatch(tag,"D:FREQ")) val.fromD(-dp*fs); 
      else if(isMatch(tag,"D:RATIO")) val.fromD(getRatio()); 
      else if(isMatch(tag,"D:XDIO")) val.fromD(1.0/getRatio()); 
      else if(isMatch(tag,"D:XSIO")) val.fromD(getDelay()); 
      else if(isMatch(tag,"L:NTAP")) val.fromL(ntap); 
      else if(isMatch(tag,"L:GAIN")) val.fromL(gain); 
      else return super.get(tag,val);
      return 0;
    }

    /**
     * Normalized cycles per sample, negated so mixing moves freq to zero: fs=100e6 and freq=10e6
     * give dp=-0.1. get FREQ returns -dp*fs.
     */
    public void setFreq(double freq){
      dp = -freq/fs; 
      putVars("dp");
    }
  
    public void setFcny(double fcny){
      dp = -fcny; 
      putVars("dp");
    }
  
    /**
     * fs=100e6, bw=5e6 and dbwf=1.5 give ndec=13, then cdec=6 and ndec=2, a total of 12;
     * fbwf=5e6/(100e6/6)=0.3. When bw*dbwf exceeds fs, ndec is below 1 and the FIR path upsamples
     * by 2.
     */
    public void setBW(double bw){ 
// Split decimation between CIC and FIR
      ups = 1;             // no upsampling
      cdec = 1;           // = 1;
        ndec = d2i(fs/(bw*dbwf));
        if( ndec < 1 ){   // upsample FIR flow
          ups = 2;    // upsampling
          ndec = 1;
        }
        if( ndec > 3 ){
          cdec = ndec>>1;
          ndec = 2; 
        }
      fbwf = bw/(ups*fs/cdec);
      if( (halo.vbpr&1)!=0 )
      System.out.printf("DDC.setBW fs=%f bw=%f bwf=%f ups=%d cdec=%d ndec=%d\n",
            fs,bw,dbwf,ups,cdec,ndec);
    }
    
    public double getRatio(){
      // ups=1, cdec=6, ndec=2 gives 1/12.
      return 1.0*ups/(cdec*ndec);
    }
    
    public double getDelay(){
      // The first oagc blocks of maxcount outputs are not written, so they count as delay at
      // cdec*ndec input samples each. The result is divided by fs to give seconds.
      double d = oagc * maxcount * cdec * ndec;
      if( cdec == 1 ){
        d-= 2.5*cdec*ndec;
      } else d-= (3.5 + 2.5*cdec*ndec);
      // subtract FIR group delay
      d-= (ntap/2) * cdec;
      d/=fs;
      return d;
    }

    /**
     * dec 10 splits into cdec 5 with ndec 2. An odd dec above 3 loses one, so 7 gives 3*2=6. fbwf
     * is reset to 0.8, so FBWF must be set after DEC.
     */
    public void setDec(int dec){
// Split decimation between CIC and FIR
        ups = 1;             // no upsampling
        cdec = 1;           // = 1;
        ndec = dec;
        if( ndec > 3 ){
          cdec = ndec>>1;
          ndec = 2; 
        }
      fbwf = 0.8;
    }
    
    public void setGain(double dB){
      // Whole 6 dB steps go to the CIC and the rest to fscl: 8 dB gives idB=6 and 2^(2/6)=1.26.
      // Needs cic, so it runs only after open builds it.
      int idB = d2i(dB/6.0)*6;
      cic.setGain(idB);   
      fscl = d2f(pow(2.0,(dB-idB)/6.0))/i2f(FPS);
      putVars("fscl");
    }
    
  
  // Filter FIR set-up for given number of taps and bandwidth factor
    public void genFilt(){
// Calculate Kaiser-Bessel coefficients for given ntap and BWF
      int ntap1 = ntap;    // filter taps for FIR
      double fwf1 = fbwf;   // normalized bandwidth factor
      float fsc = i2f(FPS);
      // ALPHA above zero overrides the default CIC compensation, which depends on cdec.
      float cmp = (alpha>0.0)?alpha: (cdec==2)?0.2f:(cdec==3)?0.3f:0.4f;
      float[] fsk = new float[ntap1*2];   // complex coefficient buffer
// Generate Kaiser FIR in complex format
      Filters.genFirKais(1,fwf1,0.0,0.01,70.0,fsk,ntap1);
      // Keeps the real parts only. Going upward is safe because source 2*ic is never below target
      // ic.
      for( int ic = 0; ic < ntap1; ic++ ) fsk[ic] = fsk[ic+ic];
// Compensate CIC response after secondary decimation
      if( cdec > 1 ) Filters.applyCompensation(cmp,fsk,ntap1);
      for( int ic = 0; ic < ntap1; ic++ ) rft.set(ic,fsk[ic]*fsc);
    } //genfilt
          
    public int open() {
      halo.state = 0;
// instantiate filter vectors
      cic = new Filters.CxCIC(OCIC,ODEC);
      cic.setDecimation(cdec);
// instantiate delay line and filter coeffs
      vd = new CoreComponent.CxTapBuf(OTAP,1,OTAP,0);
      vd.setLength(ntap);
// instantiate coeffs
      rft = new CoreComponent.RomF(OTAP,PTAP);
      genFilt();
// apply gain to filt and cic 
      setGain(gain);
// check if AGC is specified
      if( oagc > 0 ) AMDes*= d2f(pow(2.0,gain/6.0));
// misc
      p = 0.0;         // phase accumulator
      // idec counts down from ndec-1 and the FIR runs at 0, giving one output per ndec CIC
      // outputs.
      mdec = ndec-1;   // mfir count
      idec = mdec;     // decimator loop
      System.out.printf("DDC Fs=%f Fc=%f cdec=%d ndec=%d fbwf=%f ntap=%d mc=%d NP=%d\n",
       fs,-fs*dp,cdec,ndec,fbwf,ntap,maxcount,NP);
      halo.state = 1;
      return 0;
    }
      
    public int process(CoreComponent.Stream ci,CoreComponent.Stream co) {
//    locals
      CoreCommon.CxFloat dc = CoreCommon.CxFloat.stk();  // NCO phasor
      boolean mf = true;           // fir output due flag
      CoreCommon.CxFloat cx = CoreCommon.CxFloat.stk();  // input sample
      CoreCommon.CxFloat cv = CoreCommon.CxFloat.stk();  // mixed sample
      CoreCommon.CxFloat cup = CoreCommon.CxFloat.stk();  // cic output
      CoreCommon.CxFloat csum = CoreCommon.CxFloat.stk();  // fir accumulator
      CoreCommon.CxFloat cfiro = CoreCommon.CxFloat.stk();  // fir output
      CoreCommon.CxFloat csq = CoreCommon.CxFloat.stk();  // squared fir output
      // block reached count limit
      if( cntovr ){
        pass = (pass<0x1000)? pass+1: 0x1000;   // check passes count
        if( pass <= oagc ){
          float sqm = divfp2(blkSum,OAGC);
          fscl = fscl*AMDes*invf(sqm);
          blkSum = 0.0f;
        }
        count = 0;
        cntovr = false;
      }
// Check agc pass
      boolean fout = (pass >= oagc);
      boolean fdo = (pass < oagc);
      while(ci.rok && co.wok && !cntovr){       
        // zero-stuff every other input sample when upsampling
        if( ups==2 && getBit(count,0)){
          cx.x = 0.0f; cx.y = 0.0f;
        } else {
          ci.rdCIF(cx);
        }
// Start NCO
        float f4p = d2f(p);
        p = frac(p + dp);
        sincoscf(f4p,dc);
// Mix with NCO
        mulcc(cx,dc,cv);
// Process CIC
        if( cic.process(cv,cup) ){
// Start decimator/fir
          vd.load(cup);
          mf = (idec == 0);
          idec = (idec==0)? mdec: idec-1;   // decimator loop
        if( mf ){
//        FIR processing
          csum.x = 0.0f; csum.y = 0.0f;
          int it = 0;
          while( it < ntap ){
            CoreCommon.CxFloat ref = CoreCommon.CxFloat.stk();
            float re = rft.get(it);
            vd.get(it,ref);
            csum.x+= re*ref.x;
            csum.y+= re*ref.y;
            it++;
          } // while it..ntap
// Normalize fir result and output samples
          mulcf(csum,fscl,cfiro);
          if( fout ) co.wrCFI(cfiro);
// Compute statistics for agc blocks
          if( fdo ){
            csq.x = cfiro.x*cfiro.x;
            csq.y = cfiro.y*cfiro.y;
            float rla = sqrtf(csq.x+csq.y);
            blkSum += rla;
          } // agc
// Advance counter
          count++;
          // Leaves the loop so the next call can apply the AGC update before any further samples.
          cntovr = (count >= maxcount);
        } // mf fir out
        } // cic out
      }
      return 0;
    } // process

 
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
} // DDC
