package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreCommon;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

public class DUC extends CoreFactory {

	public static final int NP = 1;
	public static final int BW = 32;
	public static final int FLOW = 1;
	public static final int OTAP = 5;
	public static final int RTAP = 32;
	public static final int PTAP = 16;
	public static final int OFILT = 7;
	public static final int NFILT = 128;
	public static final int FPS = 15;
	public static final int MAXMON = 0x000FFFFF;
	public static final int MAXCR = 250000000;

	public static final int IKR = 4;
	public static final int OKR = 4;

	public static final String flgList = "Bypass,CTXF,Debug";
	public static final int PF_BYPASS = 0;
	public static final int PF_CTXF = 1;
	public static final int PF_DEBUG = 2;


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


	public static class VHS extends CoreNative {
		{
			setFlow(FLOW);
		}
		public native long alloc();
	}


	public static class CORE extends Core {

		public double fS;			///< output sample rate in Hz
		public double fSi;			///< input sample rate in Hz
		public double tOff;		///< time offset
		public double fbwf;		///< filter bandwidth factor
		public double fbwn;		///< normalized filter bandwidth
		public double fC;

		public int ups;			///< upsample factor
		public int bups;			///< buffer upsample factor
		public boolean mute;		///< mute control
		public boolean isFPGA;
		double ps,dps,p,dp;	///< phase variables
		float fscl,lfps;
		int ntap,nrpt,mrpt;			///< number of taps
	CoreComponent.CxTapBuf vd;
	CoreComponent.RomF2Di     rft;			///< real taps

		int imon,mmon;		///< i/o mon counters
		int ovsr,cper,cperi,cups;
		int ifS;
		int flags,upds;		///< flag bits and update counter

		public int findMoN(final double d)
		{
			/* Find the smallest multiplier n (2 <= n < 524288) that makes d*n an integer; 0 if none */

			double p;

			// Inputs below 1e-4 return 0 before the search, so very small increments never get a
			// multiplier. Example: d=0.3 gives 10, since 0.3*10 is an integer within 1e-12.
			if( (p=d) < 1.e-4 ) return 0;
			for (int i=2;i<524288; ++i)
				if( fabs(p=d*i-round(d*i)) < 1.e-12 ) return i;
			return 0;
		}

		public void setDPS()
		{
			double dp0=dps; ///< store original phase increment per input sample

			double fds=dps*fS/ovsr;			///< requested input sample rate

			if( (halo.vbpr & 2) !=0 ) System.out.printf("DUC fs=%f mon=%d\n",fS,findMoN(dp0));

			mmon=0;
			// The increment is rounded through the fixed-point phase register format, so the true
			// input rate fSi may differ from the requested fds.
			dps=dptx2d(d2dptx(dps));				///< force quantization
			fSi=dps*fS/ovsr;
			if( fSi != fds )			///< changed
			{
				mmon=findMoN(dp0);		///< get MoN from original float
				if( mmon > 1)
				{
					double p=frac(dps*mmon);						///< measure phase fraction
					// Adding 4 register counts bumps the quantized increment up one step when the
					// fraction measured over mmon samples passes one half, then the fraction and
					// fSi are measured again.
					if( p > 0.5 )  {dps=dptx2d(d2dptx(dps)+4l); p=frac(dps*mmon); fSi=dps*fS/ovsr;}	///< round up ps register quantizer
					if( p > 1.e-3 && fSi != fds )		///< phase error too large, print message
					{
						System.out.printf("DUC fS=%18.9f fSi=%18.9f fActual=%18.9f MoN=%d perr=%8.6f\n",
								fS,fds,fSi,mmon,p);
					}
					// fSi is reported at the unquantized rate whenever a multiplier was found,
					// even if a warning was printed.
					fSi=dp0*fS/ovsr;
				}
				else		///< no MoN found, typically bad user sample rate
				{
					System.out.printf("DUC fS=%18.9f fSi=%18.9f fActual=%18.9f\n",fS,fds,fSi);
				}
			}
			// mmon is stored as the last monitor count (multiplier minus one), so process() can
			// wrap imon with imon>=mmon. A value of 0 means no periodic phase reset.
			mmon=mmon==0?0:mmon-1;			//< simplify test
	 putVars("dps,mmon");
		}

		public void setRate( double r)	///< this is the output sample rate
		{
			final int maxspr=500000000;
			if( r > maxspr)
			{
				System.out.printf("Desired sample rate = %f limited to max supported rate of %d\n",r,maxspr);
				r=maxspr;
			}
			// Rates above 2.5e8 run at half rate with ups=2. Example: r=4e8 gives fS=2e8.
			ups=r>2.5e8?2:1;			///< simple upsample algorithm
			fS=r/ups;
		}

		public void setRateIn(double r)
		{
			if( r > 0. ) fSi=r;
		}

		public void setCUPS(final int n)
		{
			cups=n>=0?n:mute?0:bups+2;
	 putVars("cups");
		}

		public void setMute(final int n)	{mute=n!=0; setCUPS(-1);}

		public void setFcny(final double f)
		{
			bups=0;
			dp=f;
			// With ups=2 the band is split into three quarter-band buffers (bups -1, 0, 1), and dp
			// becomes the residual offset at the half rate. Example: f=0.2 gives bups=1 and
			// dp=(0.2-0.25)*2=-0.1.
			if(ups==2)			///< upspectrum picks correct buffer
				if( f < -0.125 ) {bups=-1;dp=(f+0.25)*ups;}
				else if( f < 0.125 ) {bups=0; dp=(f-0)*ups;}
				else  {bups=1; dp=(f-0.25)*ups;}
			// Frequencies outside +/-0.5 of the instantaneous rate fall back to buffer 0, but dp
			// keeps its shifted value.
			if( (f < -.5) || (f > .5) ) bups=0;
			if( isFPGA ) dp=dptx2d(d2dptx(dp));
			// cups is the output channel code: 0 when muted, otherwise bups+2, so it is 1, 2 or 3.
			cups=mute?0:(bups+2);
			fC=(dp/ups+bups*0.25)*fS*ups;				//! absolute carrier freq
	 putVars("dp,cups");
		}

		public void setFreq(double f) { setFcny(f/(fS*ups)); }	///< set frequency normalized to instantaneous sample rate

		public void setGain(double g)		///< converts gain in dB to output scale
		{
			// Gain in dB is converted with 2^(g/6), roughly 6 dB per doubling. Example: g=-3 with
			// fbwf=1 gives 0.707/15 = 0.047.
			fscl=d2f(pow((double)2,(g)/6)*fbwf/FPS);
	putVars("fscl");
		}

		public void setCTXF(boolean h) { flags=setBit(flags,PF_CTXF,h); }		///< context flag control

		public void setFilterWidth(double w) {fbwn=w;}		///< set filter normalized bandwidth
		public void setFeedRate(double s) {fSi=s;}			///< set nominal sample rate

		public void genFilt()
		{
			int lp=nrpt*ntap;
			double f1=fbwn*fbwf;
			// Taps are scaled by the interpolation count over the bandwidth, so the passband gain
			// stays level as nrpt grows.
			float sc=d2f(nrpt*FPS/f1);			///< scale factor to match X models (lnp)
			float[] fp=new float[lp*2];			///< interleaved i/q float array
			Filters.genFirKais(1,f1/(nrpt),0.,0.05/nrpt,90,fp,lp);
			// The prototype has nrpt*ntap interleaved real values. Tap i2 of phase s is taken from
			// element 2*(i2*nrpt+s), so each phase gets every nrpt-th coefficient.
			for(int i2=0,i=0;i2<ntap;++i2,i+=2*nrpt)
				for(int s=0,j=i;s<nrpt;++s,j+=2)
					rft.set(s,i2,fp[j]*sc);		///< set sinc tap for output [o][b]
		}


		public int init()
		{
			// Negative rates, ntap and fscl mark "not set", and open() fills in defaults for them.
			ups=1; fbwf=fbwn=1.; fS=fSi=-1.; dp=0.;dps=1./4;tOff=0.;
			fscl=-1.f; ntap=-1; ovsr=1; fSi=-1;
			isFPGA=halo.impl>=5;
			halo.state=-1;		///< init to fail
	 return 0;
		}

		@Override
		public int set(String k,final CoreComponent.Value v)
		{
			if( isMatch(k,"D:FS") ) setRate(v.toD());
			else if( isMatch(k,"D:FSO") ) setRate(v.toD());
			else if( isMatch(k,"D:FREQ") ) setFreq(v.toD());				//! carrier freq in Hz
			else if( isMatch(k,"D:COFF") ) setFreq(v.toD());			//! carrier offset in Hz
			else if( isMatch(k,"D:FCNY") ) setFcny(v.toD());				//! normalized carrier freq
			else if( isMatch(k,"D:FSI") )  setRateIn(v.toD());
			else if( isMatch(k,"D:FSYM") ) setRateIn(v.toD());
			else if( isMatch(k,"D:BAUD") ) setRateIn(v.toD());			//! in DUC denotes symbol rate prior to up-sample

			else if( isMatch(k,"D:FBWF") ) fbwf=v.toD();
			else if( isMatch(k,"D:TOFF") ) tOff=v.toD();

			else if( isMatch(k,"L:NTAP") ) ntap=v.toL();
			else if( isMatch(k,"D:GAIN") ) setGain(v.toD());
			else if( isMatch(k,"L:GAIN") ) setGain(v.toD());

			else if( isMatch(k,"L:CUPS") ) setCUPS(v.toL());
			else if( isMatch(k,"L:MUTE") ) setMute(v.toL());

			else return super.set(k,v);
	 return 0;
		}

		@Override
		public int get(final String k,CoreComponent.Value v)
		{
			if( isMatch(k,"D:FS") )    v.fromD(fS);
			else if( isMatch(k,"D:FSO") ) v.fromD(fS);
			else if( isMatch(k,"D:FSI") ) v.fromD(fSi);
			else if( isMatch(k,"D:FSYM") ) v.fromD(fSi);
			else if( isMatch(k,"D:FREQ") ) v.fromD(fC);				//! carrier freq in Hz
			else if( isMatch(k,"D:XDO") ) v.fromD(1./fS);				//! output sample period
			else return super.get(k,v);
	 return 0;
		}

		public int close() {halo.state=0; return 0;}


		public int open()
		{
			halo.state=0;		///< failure until otherwise yes
			// With no rates given, both default to 1 MHz, which gives dps=1 and bypass mode.
			if(fSi<0) fSi=1.e6;
			if(fS<0) fS=fSi;

			dps=fSi*ovsr/fS;			///< input normalized phase increment
			setDPS();
			// This first cper only sizes the default ntap: it is 2 clocks per sample at or below
			// 125 MHz, else 1.
			cper=imax(1,imin(2,d2i(2.5e8/fS)));	///< assumes 2 clock min resource sharing

			if(ntap<=0) ntap=imin(RTAP,PTAP*cper);	///< set tap width. NB cper>1 scales up PTAP term
			if(ntap>RTAP)
			{
				System.out.printf("Warn ntap=%d limited to ntap=%d for this compile\n",ntap,RTAP);
				ntap=RTAP;
			}

			// cper is then recomputed from the final ntap. Example: ntap=32 with PTAP=16 gives
			// cper=2, so fS must stay below MAXCR/2 = 125 MHz.
			cper=(ntap+PTAP-1)/PTAP;		///< calc cper - min clocks per sample to get ntap
			if( fS > MAXCR/cper )
			{
				 System.out.printf("Number taps=%d at fS=%f too large for FPGA load NP=%d PTAP=%d RTAP=%d\n",
						ntap,fS,NP,PTAP,RTAP);
			}
			int ctap=PTAP*cper;

			cperi=cper;

			if(fscl<0.) setGain(-3.);			///< set -3dB i.e. gain 0.7


			nrpt=NFILT;
			mrpt=nrpt-1;

 vd=new CoreComponent.CxTapBuf(OTAP,NP,PTAP,0);
 vd.setLength(ntap);

			rft=new CoreComponent.RomF2Di(OFILT,OTAP,PTAP);
			genFilt();
			lfps=1.f;
			ps=0.;p=0.;					///< phase accumulators
			imon=1;						///< mon counter
			ifS=d2i(fS);
			// Bypass copies input words straight to the output, so it is only set when dps is
			// exactly 1.0 after quantization.
			flags=setBit(flags,PF_BYPASS,dps==1.0);		///< bypass when input and output rates match
			if( (halo.vbpr & 1) !=0 )
			{
			System.out.printf("DUC fSi=%f fS=%f fbwn=%f fbwf=%f fscl=%f mmon=%d ntap=%d cper=%d ups=%d flags=%x NP=%d\n",fSi,fS,fbwn,fbwf,fscl,mmon,ntap,cper,ups,flags,NP);
			}
			halo.state=1;		///< opened

			 return 0;
		}


	//! generic IQ process call
		public int process(final CoreComponent.Stream ics, CoreComponent.Stream ocs)
		{
 CoreCommon.CxFloat nco=CoreCommon.CxFloat.stk(),y=CoreCommon.CxFloat.stk(),iq=CoreCommon.CxFloat.stk();	///< y is the cx accumulator
 CoreCommon.CxFloat.stk();
 CoreCommon.CxFloat yo=CoreCommon.CxFloat.stk(),zo=CoreCommon.CxFloat.stk();
			// A context-enabled stream never bypasses, because context words must be parsed.
			boolean bypass=getBit(flags,PF_BYPASS)&&!getBit(flags,PF_CTXF);
			boolean ctxf=getBit(flags,PF_CTXF);								///< context control bit
			boolean imok=mmon==MAXMON;
			boolean xok=mmon>0;					///< must have good dps for operation

			ocs.setC(cups);						///< changes only with mute

			if( bypass )
			{
				while( ics.rok && ocs.wok )
				{
					ocs.wrL(ics.rdL());
				}
			}
			else
			{
				// The loop stops before a context word (channel >1) so the context loop below
				// consumes it before any more data.
				while( ics.rok && ocs.wok && !(ctxf && ics.getC()>1) )	///< don't run into a ctx that stops this channel
				{
					float fps=fracf(d2f(ps));	///< fractional input phase
					// When a multiplier is known, the input phase is forced to 0 once per monitor
					// period, which removes the drift built up from the quantized dps.
					ps=xok&&imon==0?0:frac(ps+dps);	///< phase accum
					imon=(imon>=mmon)?0:imon+1;			///< imon step and 0 detect
					// After a rate change mmon is MAXMON, and the period is learned from the first
					// wrap where the phase lands within 8 register counts of zero. If none is
					// found before MAXMON samples, mmon becomes 0.
					mmon=(mmon!=MAXMON)?mmon:(imon>=MAXMON?0:(imon>2&&(d2dptx(ps)<8)?imon-2:mmon)); ///< learn mon count after a rate change

					// A new input sample is loaded only when the fractional input phase wraps,
					// meaning it did not increase.
					boolean cok=(fps<=lfps); lfps=fps;
					if( cok ) { ics.rdCIF(iq); vd.load(iq);};					///< tdl shift up one
					float fs=lfps;						///< tap selector
					y.x=0;y.y=0;
					for(int i2=0;i2<ntap;++i2)
					{
						final int s=i2;

 final CoreCommon.CxFloat r=CoreCommon.CxFloat.stk();
 final CoreCommon.CxFloat x=CoreCommon.CxFloat.stk();

						r.x=rft.getrN(fs,i2);	///< static real tap

						vd.get(s,x);

						y.x+=r.x*x.x; y.y+=r.x*x.y;	//! MAC

					}

					float ps=d2f(p);			///< carrier phase
					p=frac(p+dp);

					sincoscf(ps,nco);									///< run carrier NCO
					mulcc(y,nco,yo);		///< upconvert to y
					mulcf(yo,fscl,zo);
					ocs.wrCFI(zo);
				}

				// context channels 3,4,10 (IF, RF, SR) update carrier and sample rate
				while( ics.rok && ctxf && ics.getC()>1 )
				{
					int ch=ics.getC();
					int v=ics.rdL();
					System.out.printf("Got chn=%d dat=%d at %d\n",ch,v,0);
					if( (ch==3||ch==4||ch==10) )
					{
						// Context values are in Hz, and dividing by the integer output rate gives
						// normalized frequency.
						double d = divii(v,ifS);		///< normalize by output sample rate
						if( ch == 3 ) {dp=d; if( (halo.vbpr & 1) !=0 ) System.out.printf("DUC  Ctx chn=%d IF=%d dp=%x\n",ch,v,d2x(d));}
						if( ch == 4 ) {dp=d; if( (halo.vbpr & 1) !=0 ) System.out.printf("DUC  Ctx chn=%d RF=%d dp=%x\n",ch,v,d2x(d));}
						// A sample rate update restarts period learning with mmon=MAXMON and
						// imon=0.
						if( ch == 10) {dps=dptx2d(d2dptx(d)+1l); mmon=MAXMON; imon=0; if( (halo.vbpr & 1) !=0 ) System.out.printf("DUC  Ctx chn=%d SR=%d dp=%x\n",ch,v,d2x(d));}
					}
					if( ch == 8 )
					{
						if( (halo.vbpr & 1) !=0 ) System.out.printf("DUC  Ctx chn=%d GAIN=%d fscl=%x\n",ch,v,f2x(fscl));
					}
					// The low 16 bits count context updates and the high 16 bits hold the last
					// channel above 2.
					upds=setBits(upds,15,0,getBits(upds,15,0)+1);
					if(ch>2) upds=setBits(upds,31,16,ch);
				}
			}

			return 0;
		}


		public int poll() { getVars("upds");
				if( (halo.vbpr & 2) !=0 ) System.out.printf("DUC upds=%08x\n",upds); return 1; }

	}

}
