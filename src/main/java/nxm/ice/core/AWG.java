/*
 * Generates a modulated complex waveform from input data words or an internal counter, writing one
 * output sample per loop pass. CORE takes named parameters through set(), which only stores them
 * until open() has run. After that, a change of mod makes set() call reset(), which rebuilds the
 * symbol map, scramble sequence, polyphase filter and rotated map copies. process() advances a
 * fractional symbol phase and, each time it wraps, maps a new scrambled symbol into a tap delay
 * line; it then filters at the current phase, mixes with a carrier and scales. Calls run init(),
 * set() with the sample rate before the symbol rate, open(), process() and close(), and halo.state
 * gates the rebuilds; CPU, ICE and VHS allocate native code while JVM runs CORE.
 */
package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreCommon;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

/**
 * Each O-prefixed order gives a table size as 1 shifted left by it: OSEQ 11 gives 2048 scramble
 * entries, OLUT 10 gives 1024 symbol slots, OFILT 7 gives 128 filter phases and OTAP 5 gives 32
 * taps.
 */
public class AWG extends CoreFactory {	//Arbitrary Waveform Generator
	static public final int SELFPACE=1;
	static public final int IFMT=2;
	static public final int FLOW=SELFPACE;
	
	static public final int BW=32;	//RDBITS BPW word width

	static public final int OSEQ=11;
	static public final int NSEQ=(1<<OSEQ);

	static public final int OLUT=10;	//symbol lookup table order
	static public final int NLUT=(1<<OLUT);

	static public final int OFILT=7;
	static public final int NFILT=(1<<OFILT);

	static public final int OTAP=5;	//order oversampling
	static public final int RTAP=(1<<OTAP);

	static public final int PTAP=16;

	static public final int HTAP=8;	//OQPSK Filter Shift
	static public final int FPS=15;
	/**
	 * Above this rate setRate runs the core at half the output rate with ups 2, and open uses it
	 * to size the FPGA tap limit.
	 */
	static public final int MAXCR=250000000;	//max clock rate

	/**
	 * 2*11+2 is 24, so setSpec clamps the CW sweep period to at most 1<<24 samples.
	 */
	public static final int OMSEQ=(OSEQ*2+2);

//Virtual Component Methods
	public static class CORE extends Core implements Modefs {
		/**
		 * lmod holds the mod last built by reset and is -1 until then, which lets set() tell when
		 * the tables must be rebuilt.
		 */
		public int mod		;
		public int map		;
		public int scr		;
		public int ups		;
		public double gain	;
		public boolean isFPGA	;
		public int olut	;
		public int nlut	;

		/**
		 * ps is the symbol phase in cycles, kept in [0,1) and advanced by dps each output sample;
		 * p and dp do the same for the carrier.
		 */
		double ps	;
		double dps	;
		double p	;
		double dp	;
		float fscl	;
		float lfps	;
		int bpw		;
		int iper	;
		int nper	;
		int mper	;
		int flgs	;
		int pr		;	//primary
		int princ	;	//principle
		int mlut	;
		/**
		 * Points are indexed with data bits in the low bits and a copy number shifted left by 4,
		 * and genRotates writes rotated copies 16 entries apart.
		 */
		float[] xlut	;
		float[] ylut	;

		int din		;
		int dinc	;
		int ntap	;
		int nrpt	;
		int ntot	;

		/**
		 * vd is the complex delay line of recent symbol points, and rft is the coefficient ROM
		 * indexed by phase row and tap.
		 */
		CoreComponent.CxTapBuf vd	;
		CoreComponent.RomF2Di rft	;


		int scrvec	;
		int[] seq	;
		int iseq	;
		int mseq	;

		int di		;
		int db		;

		int imon	;
		int mmon	;


		int cups	;
		/**
		 * Taps divided by PTAP, rounded up: for example, ntap 21 gives (21+15)/16 = 2.
		 */
		int cper	;	//cycles over run length

		int ifbd	;
		int mfbd	;

		public double midx	;
		public double fS	;
		public double fSym	;
		public double tOff	;
		public double fC	;
		public double fbwf	;
		public int obpw	;
		public int lmod	;
		public int bups	;
		public int fbd	;
		public int mtap	;
		public boolean mute	;

		public void dump(String where) {
			System.out.printf("set=%s fsym=%f dps=%f nper=%d imon=%d mmon=%d cper=%d cups=%d mseq=%d bpw=%d flgs=%d\n",
				where,fSym,this.dps,this.nper,this.imon,this.mmon,this.cper,this.cups,this.mseq,this.bpw,this.flgs);
		}
		/**
		* return moN denominator of dps with numerator one
		*/
		public int findMoN(double dps) {
			// Returns the smallest i from 2 upward for which dps*i is an integer within 1e-12; for
			// example, dps 0.25 gives 0.5, 0.75, then 1.0 at i=4. i=1 is never tried, so dps 1.0
			// returns 2, and the result is 0 below 1e-4 or when no i under 1<<20 fits.
			if(dps<1e-4) return 0;
			for(int i=2;i<1<<20;i++) {
				double sps=dps*i;
				if(fabs(sps-round(sps))<1e-12) return i;
			}
			return 0;
		}
		public void genFilt() {
			// Stores nrpt*ntap coefficients as rft[phase k][tap i]; the scale nrpt*FPS/fbwf times
			// setGain's fbwf*scl/FPS leaves nrpt times the gain factor.
			int len=nrpt*ntap;
			int mlen=nrpt/2;
			float scl=d2f(nrpt*FPS/fbwf);	//store in fixed point form

			double bw=fbwf;
			double ctof=0;
			double ftrn=0.05/nrpt;
			double atten=90;

			// ntot stays 0 until open sets it, so a call from setFBWF before open returns here
			// before rft exists.
			if(ntot<=0) return;

			// FSK and 4FSK widen the cutoff to 2 or 4 times midx to cover the tone spacing.
			if(mod==MOD_FSK) bw=2*midx;
			if(mod==MOD_4FSK) bw=4*midx;
			
			float[] coef=new float[len*2];
			
			
			// The cutoff is divided by nrpt because the prototype runs nrpt phases per symbol
			// tick; only even coef entries are copied.
			Filters.genFirKais(1,bw/nper/nrpt,ctof,ftrn,atten,coef,len);
			rft.clear();
			for(int imem=0,i=0;i<ntap;i++)
				for(int k=0;k<nrpt;k++,imem+=2)
					rft.set(k,i,coef[imem]*scl);
			// For mod 8 a second copy sits half a phase row (mlen) and HTAP taps on; open keeps
			// ntap below HTAP so i+HTAP stays under 16.
			if(mod==8)
				for(int imem=0,i=0;i<ntap;i++)
					for(int k=0;k<nrpt;k++,imem+=2)
						rft.set(k+mlen,i+HTAP,coef[imem]*scl);

			// Divider minus one: fS 100e6, bw 1 and fSym 10e6 give about 6.7 before d2i. A user
			// fbd is divided by ups so that get() can report (mfbd+1)*ups.
			mfbd=d2i(fS/(1.5*bw*fSym))-1;
			if(fbd>0) mfbd=fbd/ups-1;	//user def

			putVars("rft,mfbd");
		}

		public void genRotates() {
			// princ is the per-symbol step of the copy counter pr; mods other than 9, 10 and 11
			// return without touching the table.
			boolean allreg=(mod==11);
			int n=1<<4;
			int sflg=0;
			princ=(mod==11)? 2:
				(mod==9)? 2:
				(mod==10)? 6:0;
			if(princ==0) return;

			//rotated copies of the symbol map, 16 entries apart
			for(int i=0;i<n;i++) {
				// For mod 11, copy i is turned by i/8 of coscf's unit; otherwise copies alternate
				// between no turn and princ/16.
				float phi=allreg? i/(float)(n>>1):
					((sflg!=0)? princ/(float)n:0.0f);
				float cphi=coscf(phi);
				float sphi=sincf(phi);

				for(int k=0;k< nlut;k++) {
					float xnew=xlut[k]*cphi-ylut[k]*sphi;
					float ynew=xlut[k]*sphi+ylut[k]*cphi;
					xlut[k+(i<<4)]=xnew;
					ylut[k+(i<<4)]=ynew;
				}
				sflg=sflg!=0 ? 0:1;
			}

			// Once all 16 copies exist, pr steps one copy per symbol, so the rotation pattern
			// lives in the table order.
			this.princ=1;


		}
		public void setDPS() {
			// Rounds dps to register resolution and recomputes the real rate. If that rate differs
			// from the request, the unrounded dps's denominator lets process zero the phase every
			// mmon samples, so rounding error cannot build up past that span.
			double old=this.dps;
			double nom=fS*this.dps/nper;
			dps=dptx2d(d2dptx(this.dps));
			fSym=fS*dps/nper;
			mmon=0;
			if(fSym!=nom) {
				mmon=findMoN(old);
				if(mmon>1) {
					double sps=dps*mmon;
					double err=frac(sps);
					// When the rounded step is more than half a unit off after mmon steps, the
					// register value is raised by 4 and rechecked.
					if(err>0.5) {
						dps=dptx2d(d2dptx(dps)+4L);
						sps=dps*mmon;
						err=frac(sps);
						fSym=fS*dps/nper;
					}
					if((err>1e-3) && (fSym!=nom))
					System.out.printf("AWG fS=%18.9f fSym=%18.9f fActual=%18.9f MoN=%d perr=%8.6f\n",fS,nom,fSym,mmon,err);
					fSym=fS*old/nper;
				} else if((halo.vbpr&1)!=0)
					System.out.printf("AWG fS=%18.9f fSym=%18.9f fActual=%18.9f\n",fS,nom,fSym);

			} 
			// Stored minus one because process counts imon 0..mmon; MoN 4 is stored as 3, ps is
			// zeroed once every 4 samples, and bit 4 enables this.
			mmon=(mmon==0)?0:mmon-1;	//denominator stored minus one
			flgs=setBit(flgs,4,mmon>0);

			putVars("dps,mmon,flgs");
		}
		public void setFsym(double a) {
			double old=fSym;
			fSym=a;
			// For example, fS 100e6, fSym 25e6 and nper 1 give 0.25; fS must be set first, since
			// init leaves it at -1.
			dps=(nper*fSym)/fS;
			setDPS();	//optimize digital resonance

		}
		public void setRate(double a) {
			final double MINFS=5e8;
			// Rates above 5e8 are clipped, and 4e8 gives ups 2 and fS 2e8.
			if(a>MINFS) {
				System.out.printf("Desired sample rate = %f limited to max supported rate of %d\n",a,(int)(MINFS));
				a=MINFS;	//limit
			}
				ups=(a>MAXCR)?2:1;
			fS=a/ups;
		}
		public void setCUPS(int newCups) {
			// Negative picks the automatic value: 0 when muted, otherwise bups+2; process hands
			// cups to the output stream each call.
			cups=(newCups>=0)? newCups:
				mute? 0:bups+2;

			putVars("cups");
		}
		public void setMute(int newMute) {	//inject carrier suppress
			mute=(newMute!=0);
			setCUPS(-1);
		}
		public void setFcny(double y) {
			// y is in cycles per output sample. With ups 2, y 0.2 gives bups 1 and dp (0.2-0.25)*2
			// = -0.1, and fC works back to 0.2*fS*ups.
			bups=0;
			dp=y;
			if(ups==2) {
				if(y<-0.125) {bups=-1; dp=(y+0.25)*ups;}
	    			else if(y<0.125) {bups=0; dp=(y-0.0)*ups;}
	    			else {bups=1; dp=(y-0.25)*ups;}
			}
		    	if((y<-0.5)||(y>0.5)) bups=0;

			// On FPGA, dp is rounded to register resolution so fC reports the frequency actually
			// produced.
			if(isFPGA)
				dp=dptx2d(d2dptx(dp));
			cups=mute?0:bups+2;
			fC=((dp/ups)+bups*0.25)*fS*ups;

			putVars("dp,cups");
		}
		public void setFreq(double y) {
			// Output rate is fS*ups, turning Hz into cycles per output sample.
			setFcny(y/(fS*ups));
		}
		public void setGain(double a) {
			gain=a;
			// Each 6 units of gain doubles the scale, after 3 is taken off for mod 4 and up and 3
			// more above 8; gain -3 at mod 7 gives 0.5 and fscl = fbwf*0.5/15.
			double scl=a;
			if(mod>=4) scl-=3;
			if(mod>8) scl-=3;
			scl=pow(2.0,scl/6.0);

			fscl=d2f(fbwf*scl/FPS);

			putVars("fscl");
		}
		public void setSpec(double samp) {
			midx=samp;
			// The sweep period is fS*dps/midx/65536 samples, for example 1e8*0.25/100/65536, about
			// 3.8. It is clamped to 1..1<<24 and stored minus one, and a midx of zero or less
			// turns the sweep off and clears dinc.
			if((mod==MOD_CW)&&(fS>0.0)) {
				boolean on=false;
				int lim=1<<OMSEQ;
				mseq=0;	//1 sample limit
				if(midx>0) {
					on=true;
					mseq=d2i(fS*dps/midx/(1<<16));
					if(mseq<1) {System.out.printf("Unable to perform CW sweep parameters min=%d\n",mseq); mseq=1;}
					if(mseq>lim) {System.out.printf("Unable to perform CW sweep parameters max=%d\n",mseq); mseq=lim;}
				}
				flgs=setBit(flgs,5,on);
				if(mseq>0) mseq--;
				putVars("flgs,mseq");
				if(!on) dinc=0;
				putVars("dinc");
			}
		}

		public void genSeq() {
			int lfsr=~0x1e240;
			int fdbk=0;
			int mask=(1<<olut)-1;
			int lim=1<<OMSEQ;
			// 2045 entries, each stored as 10 bits; the fixed seed makes every call produce the
			// same sequence.
			mseq=NSEQ-3;
			// CW ignores the scrambler: seq[0] is 0 and the sweep period comes from setSpec.
			if(mod==MOD_CW) {	//CW swept freq
				scr=0;
				mseq=1;	//auto increment
				seq[0]=0;
				setSpec(midx);
			} else if(scr!=1) {
				// Any scr other than 1 fills zeros, so the XOR in process leaves data unchanged.
				for(int k=0;k< mseq;k++) {
					lfsr=0;
					seq[k]=lfsr&0x3ff;
				}
			} else
				for(int k=0;k< mseq;k++) {
					for(int j=0;j<8;j++) {	//v35, 8 shifts per entry
						// Feedback is 1 XOR register bits 0, 1, 5 and 25, shifted in at the
						// bottom.
						fdbk=1;
	    					fdbk^=getBits(lfsr,0,0);
	    					fdbk^=getBits(lfsr,1,1);
	    					fdbk^=getBits(lfsr,5,5);
	    					fdbk^=getBits(lfsr,25,25);
	    					lfsr=(lfsr<<1)|fdbk;
					}

					seq[k]=lfsr&0x3ff;
				}
			if(mod!=MOD_CW) mseq--;	//auto increment (CW: setSpec stored it minus one)
		}
		public void genMod() {
			
			// FSK holds each word for nper ticks: midx 1.5 gives nper 3 and mper 5, so iper counts
			// 0..5 and words are read at 0 and 3. Other mods read a word every tick.
			switch(mod) {
				case MOD_FSK:	//FSK
					nper=(int)(midx*2);
					mper=2*nper-1;
					break;
				case MOD_4FSK:
					nper=(int)(midx*4);
					mper=2*nper-1;
					break;
				default:
					nper=1;
					mper=0;
					break;
			}
			olut=Modems.getBitsPerSym(mod);
		    	nlut=Modems.getSymbolMap(mod,map,1.0,midx,nper,xlut,ylut);
			mlut=nlut-1;
			// A bpw of 32 reads raw IQ words, and a user BPW of 0 reads no input at all.
			bpw=(mod==MOD_NONE)? 32:((obpw>=0)? obpw:olut);
			// Zeroing dinc restarts a CW sweep from its first step.
			dinc=0;
		}
		public void setFBWF(double f)
		{
			fbwf=f;
			// Gain goes first so fscl uses the new fbwf before the filter is rebuilt with the
			// matching scale.
			setGain(gain);	//reprogram fscl
			genFilt();	//after with new filt
		}
		public void reset() {
			// genMod runs first because the flags and setFsym read its nper, mper and bpw.
			genMod();
			genSeq();

			flgs=0;
			flgs=setBit(flgs,0,bpw==0);
			flgs=setBit(flgs,1,bpw==32);
			flgs=setBit(flgs,2,mod==MOD_CW);
			// The bit 4 set from the old mmon is recomputed by setDPS inside setFsym.
			flgs=setBit(flgs,3,mod==8);
			flgs=setBit(flgs,4,mmon>0);
			flgs=setBit(flgs,5,mod==MOD_CW && midx>0.0);
			flgs=setBit(flgs,6,mper>0.0);

			setFsym(fSym);
			// The filter is rebuilt only for mods up to 5, after such a mod, or for mod 8.
			if((mod<=5)||(lmod<=5)||(mod==8))
				genFilt();
			this.setGain(this.gain);
			genRotates();
			lmod=mod;
			pr=0;
			putVars("seq,mseq,nper,mper,dinc");
			putVars("xlut,ylut,mlut,bpw,ntot");
			putVars("flgs,princ,pr");
			

		}
		public int init() {
			// halo.state -1 keeps set() from calling reset before open allocates the tables.
			mod=MOD_NONE;
			lmod=-1;
			midx=1.0;
			fbwf=1.0;
			fS=-1;
			dp=0.0;
			dps=1/4.0;
			tOff=0.0;
			gain=-3.0;
			ntap=-1;
			obpw=-1;
			iseq=0;
			scr=-1;
			map=-1;
			nper=1;
			mper=0;
			ups=1;
			bups=0;
			fbd=-1;
			mfbd=0;
			flgs=0;

			isFPGA=halo.impl>=5;
			halo.state=-1;

			return 0;
		}
		@Override
		public int set(String vn, CoreComponent.Value val ) {
			// midx and fSym are saved to detect FSK rate changes after the setter runs.
			double cidx=midx;
			double cfsy=fSym;
			if(isMatch(vn,"S:SHAPE")) mod=val.toItem("NONE,CW,AM,FM," +
		    "FSK,4FSK,BPSK,QPSK,OQPSK,1P4QPSK," +
		    "3P4QPSK,1P4DQPSK,8PSK,16PSK,16APSK,32APSK," +
	   	    "64APSK,128APSK,256APSK,16CQAM,64CQAM," +
				"128CQAM,256CQAM,8QAM,16QAM,32QAM,64QAM," +
				"128QAM,256QAM,512QAM,1024QAM");
			else if(isMatch(vn,"D:MIDX")) setSpec(val.toD());
			else if(isMatch(vn,"D:SPEC")) setSpec(val.toD());
			else if(isMatch(vn,"S:MOD")) mod=val.toItem("NONE,CW,AM,FM," +
		    "FSK,4FSK,BPSK,QPSK,OQPSK,1P4QPSK," +
		    "3P4QPSK,1P4DQPSK,8PSK,16PSK,16APSK,32APSK," +
	   	    "64APSK,128APSK,256APSK,16CQAM,64CQAM," +
				"128CQAM,256CQAM,8QAM,16QAM,32QAM,64QAM," +
				"128QAM,256QAM,512QAM,1024QAM");
			else if(isMatch(vn,"L:MOD")) mod=val.toL();
			else if(isMatch(vn,"S:MAP")) map=val.toItem("LINEAR,BRGC,BRGCIB,BRGCIX,BRGCIY,BRGCIXY,BRGCNT,BRGCBE");
			else if(isMatch(vn,"S:SCR")) scr=val.toItem("NONE,LRS,V35,IES");
			else if(isMatch(vn,"D:FS")) {
				setRate(val.toD());
			} else if(isMatch(vn,"D:FREQ")) setFreq(val.toD());
			else if(isMatch(vn,"D:COFF")) setFreq(val.toD());
			else if(isMatch(vn,"D:FCNY")) setFcny(val.toD());
			else if(isMatch(vn,"D:FSYM")) setFsym(val.toD());
			else if(isMatch(vn,"D:BAUD")) setFsym(val.toD());
			else if(isMatch(vn,"D:FBWF")) setFBWF(val.toD());
			else if(isMatch(vn,"D:TOFF")) tOff=(val.toD());
			else if(isMatch(vn,"L:NTAP")) ntap=val.toL();
			else if(isMatch(vn,"L:BPW")) obpw=val.toL();
			else if(isMatch(vn,"L:FBD")) fbd=val.toL();
			else if(isMatch(vn,"D:GAIN")) setGain(val.toD());
			else if(isMatch(vn,"L:GAIN")) setGain(val.toD());
			else if(isMatch(vn,"L:CUPS")) setCUPS(val.toL());
			else if(isMatch(vn,"L:MUTE")) setMute(val.toL());
			else return super.set(vn, val);

			if(halo.state<=0) return 0;
			// Zeroing lmod forces the reset below when midx or fSym changed in FSK or 4FSK.
			if((mod>=MOD_FSK) && (mod<=MOD_4FSK))
				if((this.midx!=cidx)||(this.fSym!=cfsy)) lmod=0;

			if ((lmod>=0) && (mod!=lmod)) reset();
			return 0;
		}
		@Override
		public int get(String vn, CoreComponent.Value val) {
			// Rates and the divider are reported at the output rate, undoing the division by ups.
			if(isMatch(vn,"D:FS")) val.fromD(fS*ups);
			else if(isMatch(vn,"D:XDO")) val.fromD(1.0/(fS*ups));
			else if(isMatch(vn,"D:FSYM")) val.fromD(fSym);
			else if(isMatch(vn,"D:FREQ")) val.fromD(fC);
			else if(isMatch(vn,"L:CUPS"))  val.fromL(cups);
			else if(isMatch(vn,"L:MOD"))  val.fromL(mod);
			else if(isMatch(vn,"L:FBD"))  val.fromL((mfbd+1)*ups);
			else if(isMatch(vn,"S:MODLIST")) val.fromS("NONE,CW,AM,FM," +
				"FSK,4FSK,BPSK,QPSK,OQPSK,1P4QPSK," +
				"3P4QPSK,1P4DQPSK,8PSK,16PSK,16APSK,32APSK," +
				"64APSK,128APSK,256APSK,16CQAM,64CQAM," +
				"128CQAM,256CQAM,8QAM,16QAM,32QAM,64QAM," +
				"128QAM,256QAM,512QAM,1024QAM");
			else if(isMatch(vn,"S:MAPLIST")) val.fromS("LINEAR,BRGC,BRGCIB,BRGCIX,BRGCIY,BRGCIXY,BRGCNT,BRGCBE");
			else if(isMatch(vn,"S:SCRLIST")) val.fromS("NONE,LRS,V35,IES");
			else return super.get(vn, val);
			return 0;
		}
		public int open() {
			halo.state=0;
			if(scr<0) scr=0;
			if(map<0) map=2;
			seq=new int[NSEQ];
			xlut=new float[NLUT];
			ylut=new float[NLUT];
			// vd, rft and the arrays are all created before reset, whose genFilt fills rft.
			mtap=isFPGA? PTAP:RTAP;

			if(ntap<=0)
				ntap=(mod<=MOD_NONE)? mtap:((mod==MOD_FSK) || (mod==MOD_4FSK))? 21:7;
			if((ntap>=HTAP)&&(mod==8)) {
				System.out.printf("Warn ntap=%d limited to ntap=%d for OQPSK\n",ntap,HTAP-1);
				ntap=HTAP-1;	//compiler limits
			}
			if(ntap>RTAP) {
				System.out.printf("Warn ntap=%d limited to ntap=%d for this compile\n",ntap,RTAP);
				ntap=RTAP;	//compiler limits
			}
			
			cper=(ntap+PTAP-1)/PTAP;	//over rule

			// Grows by PTAP per whole multiple of fS in MAXCR, with a floor of 16: fS 1.25e8 gives
			// 32.
			mtap=isFPGA? PTAP*imax(1,d2i(MAXCR/fS)):RTAP;	//calculate max ntaps
			if(ntap>mtap) {
				System.out.printf("Number taps=%d at fS=%f too large max=%d for FPGA load PTAP=%d RTAP=%d\n",ntap,fS,mtap,PTAP,RTAP);
				ntap=mtap;
				cper=ntap/PTAP;	//over rule
			}
			
			nrpt=NFILT;
			ntot=ntap;

			//new arrays
			vd=new CoreComponent.CxTapBuf(OTAP,1,PTAP,0);
			vd.setLength(ntap);
			rft=new CoreComponent.RomF2Di(OFILT,OTAP,PTAP);
			reset();
			setCUPS(-1);
			pr=0;
			ps=0.0;
			p=0.0;
			di=0;
			// lfps 1.0 makes the first sample start a symbol in process.
			lfps=1.0f;
			iper=0;
			ifbd=0;
			imon=1;	//force start of sequence and average update

			scrvec=0;
			if((halo.vbpr&1)!=0)
				System.out.printf("AWG mod=%d fSym=%f fS=%f fbwf=%f mmon=%d ntap=%d bpw=%d fbd=%d cper=%d\n",
					mod,fSym,fS,fbwf,mmon,ntap,bpw,(mfbd+1)*ups,cper);

			halo.state=1;
			return 0;
		}
		@Override
		public int process(CoreComponent.Stream si, CoreComponent.Stream so ) {


		//Elements
			CoreCommon.CxFloat cp=CoreCommon.CxFloat.stk();	//current primary
			CoreCommon.CxFloat ccc=CoreCommon.CxFloat.stk();	//raw IQ point from input word
			CoreCommon.CxFloat co=CoreCommon.CxFloat.stk();
			CoreCommon.CxFloat bb=CoreCommon.CxFloat.stk();
			CoreCommon.CxFloat vdt=CoreCommon.CxFloat.stk();
			CoreCommon.CxFloat rv=CoreCommon.CxFloat.stk();
			CoreCommon.CxFloat civ=CoreCommon.CxFloat.stk();


		//Control Flags
			final boolean isBER=getBit(flgs,0);	//constant data
			final boolean isUPS=getBit(flgs,1);	//raw 32-bit IQ words
			final boolean isFIR=getBit(flgs,2);	//CW mode
			final boolean isMON=getBit(flgs,3);	//OQPSK shifted filter
			final boolean isSYNC=getBit(flgs,4);	//synchronous
			final boolean isSEQS=getBit(flgs,5);	//CW sweep
			// Flags are read once per call, so a reset takes effect at the next call.
			final boolean isDCOP=getBit(flgs,6);


			so.setC(cups);


		//Loop 1
			while((isBER || si.rok ) && so.wok) {

		//Loop2 Generate Symbol Point
		//
				float fps=fracf(d2f(ps));

				// With sync on, ps is zeroed when imon is 0, once every mmon+1 samples.
				ps=isSYNC && imon==0 ? 0.0:frac(ps+dps);
				imon=(imon>=mmon)? 0:1+imon;

				// A new symbol starts when the fractional phase wraps, which shows as fps not rising
				// above the previous sample's phase (every sample when dps is 1.0). lfps starts at
				// 1.0 in open(), so the first sample always counts as a new symbol.
				boolean ntok=fps<=lfps;

				lfps=fps;
				if(ntok) {

				//decision point
				boolean isFrame=(iper==0) || (iper==nper);
				int lastIper=iper;
				int iperp1=(iper>=mper)? 0:1+iper;

				iper=iperp1;

				if(isFrame) {	//full length
					// seq is indexed modulo NSEQ and iseq wraps after mseq; lvs marks that wrap.
					scrvec=seq[iseq&NSEQ-1];
					iseq=(iseq>=mseq)? 0:iseq+1;
					boolean lvs=(iseq==0);

					// Constant-data and CW modes take din's low 10 bits. din grows by dinc>>6 (6
					// fraction bits), and dinc rises by one per sequence wrap when sweeping,
					// giving a rising step.
					di=((isBER) | (isFIR))? din&NLUT-1:
					si.rdBits(bpw);
					din+=(dinc>>6);	//fixed point

					dinc+=isSEQS && lvs ? 1:0;
				}

				db=((di^scrvec))&mlut;
				// With isDCOP the copy number is the previous FSK tick, otherwise the rotation
				// counter pr.
				db|=(isDCOP? lastIper:pr)<<4;	//select rotated map

				{	//principle phasor rotate
					int pi=pr+princ;
					pr=pi&0xf;
				}
				cp.x=xlut[db];
				cp.y=ylut[db];	//define primary

				// With isUPS the input word's own IQ point is loaded, bypassing the map.
				ccc.x=CI2Fx(di);
				ccc.y=CI2Fy(di);
				vd.load((isUPS)? ccc:cp);
				}



				float acx=0;
				float acy=0;

			//Loop 2 Filter One Tap

				for(int i=0;i<ntot;i++) {
					CoreCommon.CxFloat fc=CoreCommon.CxFloat.stk();
					CoreCommon.CxFloat fb=CoreCommon.CxFloat.stk();
					CoreCommon.CxFloat vdt2=CoreCommon.CxFloat.stk();
					CoreCommon.CxFloat bbt=CoreCommon.CxFloat.stk();

					// Each coefficient is taken at phase fps, and isMON passes to getrNc, which
					// chooses the row.
					rft.getrNc(fps,i,isMON,fc);
					CoreCommon.CxFloat ft=fc;
					vd.get(i,vdt2);
					vdt=vdt2;

					acx+=(ft.x*vdt.x);	//FIR macc
					acy+=(ft.y*vdt.y);	//FIR macc
					}

			//Mix to carrier and scale

				bb.x=acx;
				bb.y=acy;
				// The carrier phase is sampled before its step, so the mixer starts at phase 0.
				float txps=d2f(p);
				p=frac(p+dp);
				sincoscf(txps,rv);
				mulcc(bb,rv,co);


				boolean tlast=ifbd==mfbd;
				ifbd=tlast? 0:ifbd+1;

				mulcf(co,fscl,civ);
				so.wrCFI(civ);

	    			}
			return 0;
			}
		@Override
		public int close() {
			// With state 0, later set() calls only store values until the next open.
			halo.state=0;
			return 0;
		}
	}

	/**
	 * CPU, ICE and VHS run native code while JVM runs CORE's Java; all use the self-paced flow.
	 */
	public static class CPU extends CoreNative {
		public native long alloc();
		public CPU() { super.setFlow(FLOW); }
	}

	public static class ICE extends CoreNative {
		public native long alloc();
		public ICE() { super.setFlow(FLOW); }
	}

	public static class VHS extends CoreNative {
		public native long alloc();
		public VHS() { super.setFlow(FLOW); }
	}

	public static class JVM extends CORE {
		public JVM() { super.setFlow(FLOW); }
	}
}
