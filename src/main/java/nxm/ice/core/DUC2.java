/*
 * Interpolates a complex stream by two and shifts it by quarter-turn steps. Each input sample is
 * loaded into a tap delay line and filtered by two real tap sets (fta, ftb), giving two outputs
 * per input. Each output is rotated by its own quadrant, and the pair is packed into one value.
 * open must run before process, since it sizes the delay line and tap arrays and calls genFilt;
 * quad carries the rotation phase across process calls.
 */
package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreCommon;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

public class DUC2 extends CoreFactory {

	public static final int FLOW = 1;
	public static final int ONP = 1;					///< onp filter pipes
	public static final int NP = 2;						///< number of pipes
	public static final int SIBW = 32;					///< input bitwidth
	public static final int SOBW = 64;					///< output bitwidth
	public static final int OTAP = 4;
 public static final int NTAP = 16;					///< base number of taps
	public static final int SHF = 8;					///< carrier shift pow2


	public static class JVM extends CORE {
		{
			setFlow(FLOW);
		}
	}

	public static class CPU extends CoreNative {
		{
			setFlow(FLOW);
		}
		public native long alloc();
	}

	public static class ICE extends CoreNative {
		{
			setFlow(FLOW);
		}
		public native long alloc();
	}

	public static class CORE extends Core {

 public double fbwf,fbwn;	///< filt parms
 int ntap;										///< number of allocated taps
 int nrpt;
 /**
  * quad is the rotation of the next even output; dquad is the step per output sample.
  */
 int quad,dquad;									///< quadrant rotation state
 float[] fta,ftb,ftc;									///< filter taps
 CoreComponent.CxTapBuf vd;							///< filter delay line
 CoreComponent.Value vo;


		public int init() {
      fbwf=1.;fbwn=1.; ntap=-1; halo.state=-1;
			return 0;
		}


		@Override
		public int set(final String key, final CoreComponent.Value v) {
          if( isMatch(key,"L:NTAP"))ntap=v.toL();
     else if (isMatch(key,"L:FCNY")) dquad = v.toL() % 4;
          else if( isMatch(key,"D:FBWF"))fbwf=v.toD();
          else return super.set(key,v);
		 return 0;
		}


		@Override
		public int get(final String key, CoreComponent.Value v)
	{  if ( isMatch(key,"D:XDIO")) v.fromD(0.5);						//! normalized output tick rate fast
  else return super.get(key,v);
	 return 0;
	}


		public void genFilt() {
			final int lp = nrpt*ntap;
			final double f1 = fbwn * fbwf;
			final float sc = nrpt*mulfp2(1.f, SHF);					/// scale factor to match X models (lnp)
	float[] fp=new float[lp*2];				/// interleaved i/q float array

	Filters.genFirKais(1,f1/(nrpt),0.,0.05/nrpt,90,fp,lp);

	// With nrpt=2, taps alternate between the branches; i steps 4 floats per tap, so fta takes
	// fp[4k] and ftb takes fp[4k+2]. Example: ntap=16 gives lp=32 and 64 floats.
	for(int i2=0,i=0;i2<ntap;++i2,i+=2*nrpt) {
			fta[i2] = sc*fp[i+0];
			ftb[i2] = sc*fp[i+2];
		}

	// ftc gets the real parts of all lp prototype taps in order; lp=2*ntap never exceeds its
	// 2*NTAP length.
	for(int i2=0;i2<lp;++i2) {					///< interleave fta,ftb
				ftc[i2] = sc*fp[i2+i2];
			}

}


		public int open() {
  halo.state=0;									///< failure until otherwise yes

			if(ntap<=0)
				ntap = NTAP;
			// The cap keeps the tap loops inside fta, ftb and the NTAP-deep delay line.
			if(ntap>NTAP)									///< DUC hard allocated to NTAP
			{
				System.out.printf("Warn ntap=%d limited to ntap=%d for this compile\n",ntap,NTAP);
				ntap = NTAP;
			}

				vd = new CoreComponent.CxTapBuf(OTAP,ONP,NTAP,-1);
			vd.setLength(ntap*ONP);					 				///< set tap shift register actual length
				fta = new float[NTAP];
				ftb = new float[NTAP];
				ftc = new float[2*NTAP];
	vo=new CoreComponent.Value("CI",2);

				// genFilt reads nrpt, so it must be set first.
				nrpt = 2;
				genFilt();
				quad = 0;

			if( (halo.vbpr & 1) !=0 ) System.out.printf("DUC2 fbwn=%f fbwf=%f ntap=%d NP=%d\n",fbwn,fbwf,ntap,NP);

      halo.state = 1;					///< opened
      return 0;
		}


		public int process(final CoreComponent.Stream icp, CoreComponent.Stream ocp) {

CoreCommon.CxFloat v=CoreCommon.CxFloat.stk(),y0=CoreCommon.CxFloat.stk(),y1=CoreCommon.CxFloat.stk(),z0=CoreCommon.CxFloat.stk(),z1=CoreCommon.CxFloat.stk();

			while( icp.rok && ocp.wok )
			{
				icp.rdCIF(v);

				vd.load(v);										///< load input sample

				y0.x=y1.x=y1.y=y0.y=0.F;

				for(int k=0;k<ntap;++k)
					{
						CoreCommon.CxFloat x  = CoreCommon.CxFloat.stk();
						CoreCommon.CxFloat.stk();
						CoreCommon.CxFloat.stk();

						vd.get(k,x);

						float a = fta[k],b = ftb[k];

						y0.x+=a*x.x; y1.x+=b*x.x;
						y0.y+=a*x.y; y1.y+=b*x.y;
					}

					qrotcc(y0,quad,z0);			///< Quad indep, always active
					qrotcc(y1,quad+dquad,z1);
						// quad advances two steps per input, one per output, masked to 0..3.
						// Example: dquad=1 rotates outputs by 0 and 1, then quad becomes 2.
						quad=((quad+dquad+dquad) &  0x03);

						vo.setCFIS2(-SHF,z0,z1);
							ocp.wr(vo);
									}
			return 0;
		}
				
				public int close() { halo.state=0; return 0; }

	}

}
