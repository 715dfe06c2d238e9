package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

/**
 * Radio Frequency Protocols (<b>RFP</b>): frames digital radio data and
 * protects it with forward error correcting codes and scramblers.
 */
public class RFP extends CoreFactory
{
	public static final int FLOW=1;
	public static final int OFMT=2;
	public static final int SELFPACE=1;

	/**
	 * Input word bit width
	 */
	public static final int BW=32;

	/**
	 * Shift of the puncture index in the encoder table
	 */
	public static final int MO=9;

	/**
	 * Encoder table size as a power of two
	 */
	public static final int OLUT=12;
	/**
	 * Table size 1<<12 = 4096 entries, indexed by puncture index shifted by MO ORed with the shift
	 * register.
	 */
	public static final int NLUT=1<<OLUT;

	/**
	 * Frame sync word and pad word base
	 */
	public static final int SYNC=0x1CE1CEBB;
	/**
	 * Low 4 bits stay clear: the pad count is shifted left by 4 before being ORed in.
	 */
	public static final int PAD=0x1cedc000;

	/**
	 * LRS parameters
	 */
	public static final int LRSPB=0x400081;

	/**
	 * Default LRS step parameter
	 */
	public static final int LRSPM=0x2000023;

	/**
	 * Maximum sequence length
	 */
	public static final int MSEQ=(1<<24)-1;

	public static final int MTU=1536;

	/**
	 * Java implementation
	 */
	public static class JVM extends CORE
	{
		public JVM()
		{
			setFlow(FLOW);
		}
	}

	/**
	 * Native CPU implementation
	 */
	public static class CPU extends CoreNative
	{
		public native long alloc();

		public CPU()
		{
			setFlow(FLOW);
		}
	}

	/**
	 * Native ICE implementation
	 */
	public static class ICE extends CoreNative
	{
		public native long alloc();

		public ICE()
		{
			setFlow(FLOW);
		}
	}

	/**
	 * Native VHS implementation
	 */
	public static class VHS extends CoreNative
	{
		public native long alloc();

		public VHS()
		{
			setFlow(FLOW);
		}
	}

	public static class CORE extends Core implements Modefs
	{
		/**
		 * Flag names for S:FLAGS; flag FLG_x occupies bit FLG_x-1 of flgs
		 */
		public static final String flgList="Bypass,RealTime,Scrambler,LRS,TCM,Pad,Eth";
		public static final int FLG_BYPASS=0x01;
		public static final int FLG_REALTIME=0x02;
		/**
		 * Flag values are 1-based bit numbers, so setting or testing uses FLG_x-1 as the bit
		 * index.
		 */
		public static final int FLG_SCRAMBLER=0x03;
		public static final int FLG_LRS=0x04;
		public static final int FLG_TCM=0x05;
		public static final int FLG_PAD=0x06;
		public static final int FLG_ETH=0x07;

		/**
		 * Radio protocol: NONE,ICE,ETH,DVBS,DVBX,GSM
		 */
		public int rfp;

		/**
		 * Forward error code, index into the S:FEC item list
		 */
		public int fec;

		/**
		 * Scrambler: NONE,LRS,V35,IES; negative selects the default
		 */
		public int scr;

		/**
		 * Frame width; zero selects generator mode
		 */
		public int bpw;

		/**
		 * Uplink ratio passed to the FEC table
		 */
		public int upp;

		/**
		 * LRS repeat length
		 */
		public int lrsl;

		/**
		 * LRS step parameter, defaults to LRSPM
		 */
		int lrsp;

		/**
		 * Local variables
		 */
		int shft,mask,gmask,ipunc,mpunc,iseq,mseq,cseq,lseq,errs,padcnt;
		int[] elut;
		int ilen,olen,flgs,scrc,scrv,lrsi,lrsc,uv,bi,br,crc;
		boolean inEth;

		/**
		 * Optimization stage
		 */
		public void optimize()
		{
			// Bypass needs only a small table
			if(getBit(flgs,FLG_BYPASS-1))
			{
				// Replaces the full table allocated in open; bypass copies whole words and never
				// indexes elut.
				elut=new int[BW/4];
			}
		}

		/**
		 * Resets the coder after a change of
		 * FEC type or RFP mode
		 */
		public void resetAll()
		{
			// Skipped before open sets state to zero, so an S:FEC set during configuration does
			// not touch the unallocated table.
			if(halo.state<0)
			{
				return;
			}

			// A reset while running derives the mode flags again and restores the full table
			if(halo.state>0)
			{
				flgs&=~((1<<FLG_ETH)-1);
				elut=new int[NLUT];
			}

			// Extract FEC parameters
			int lut=Modems.getFECLUT(fec,upp,elut,null);

			// Input and output bit lengths
			ilen=(lut>>0)&0xFF;
			// The FEC table result packs ilen in bits 0-7, olen in 8-15, the shift mask in 16-27
			// and the puncture period in 28-31.
			olen=(lut>>8)&0xFF;

			// Encoder shift register mask
			mask=(lut>>16)&0xFFF;

			// Puncture period
			mpunc=(lut>>28)&0xF;

			// Pre-calc some stuff
			gmask=(1<<ilen)-1;
			shft=0;
			ipunc=mpunc;

			// LRS start value
			lrsc=lrsi;

			// Zero or -1 both select the default step parameter.
			if(lrsp==0||lrsp==-1)
			{
				lrsp=LRSPM;
			}

			// Only reports the error; the oversized length is still used as the sequence length in
			// open.
			if(lrsl>=(1<<24))
			{
				System.out.printf("Err: LSR repeat length=%d too long max=%d\n",lrsl,1<<24);
			}

			// Apply defaults
			if(scr<0)
			{
				// Default scrambler is LRS (item 1) without FEC and NONE when a FEC is chosen.
				scr=fec==FEC_NONE?1:0;
			}

			// Scrambler beyond plain LRS
			if(scr>1)
			{
				// Flags are ORed in here; a reset while running clears the derived flags first.
				flgs|=1<<(FLG_SCRAMBLER-1);

				// Without FEC, scramble one bit at a time
				if(fec==FEC_NONE)
				{
					ilen=1;
					olen=1;
				}
			}

			// Bypass mode when no protocol, FEC or scrambler beyond LRS
			if(rfp==0&&fec==FEC_NONE&&scr<=1&&bpw!=0)
			{
				// Bypass needs a nonzero frame width; bpw of zero is generator mode.
				flgs|=1<<(FLG_BYPASS-1);
			}

			// LRS generator when zero frame width and no protocol
			if(bpw==0&&rfp==0)
			{
				flgs|=1<<(FLG_LRS-1);
			}

			// Padding when generating with a protocol
			if(bpw==0&&rfp!=0)
			{
				flgs|=1<<(FLG_PAD-1);
			}

			// Trellis coded modulation
			if(fec>=FEC_TCM)
			{
				// Item 29 of the S:FEC list is TCM, so TCM, TCM23 and DTCM23 all set this flag.
				flgs|=1<<(FLG_TCM-1);
			}

			// Whole words when bypass
			if(getBit(flgs,FLG_BYPASS-1))
			{
				// Must follow the FEC extraction and the one-bit scrambler override so bypass
				// always moves 32-bit words.
				olen=BW;
				ilen=BW;
			}

			// Ethernet framing
			if(rfp==2)
			{
				flgs|=1<<(FLG_ETH-1);
			}

			// Real time RFP flag
			if(halo.impl==6)
			{
				flgs|=1<<(FLG_REALTIME-1);
			}

			putVars("elut,ilen,olen,mask,gmask,mpunc,flgs");
		}

		public int init()
		{
			rfp=0;
			fec=FEC_NONE;
			scr=-1;
			bpw=-1;
			flgs=0;
			halo.state=-1;
			return 0;
		}

		public boolean isGen()
		{
			return bpw==0;
		}

		@Override
		public int set(String key,CoreComponent.Value val)
		{
			if(isMatch(key,"S:RFP"))
			{
				rfp=val.toItem("NONE,ICE,ETH,DVBS,DVBX,GSM");
			}
			else if(isMatch(key,"S:FEC"))
			{
				fec=val.toItem("NONE,REP1,REP2,REP3,HAM74,HAM84,HAM128,GLY2412,SD2216,SD3932,SD7264,"+
			"V27,V27P12,V27P23,V27P34,V27P45,V27P56,V27P67,V27P78,"+
			"V29,V29P12,V29P23,V29P34,V29P45,V29P56,V29P67,V29P78,"+
			"V39,V615,TCM,TCM23,DTCM23");
				resetAll();
			}
			else if(isMatch(key,"S:SCR"))
			{
				scr=val.toItem("NONE,LRS,V35,IES");
			}
			else if(isMatch(key,"L:BPW"))
			{
				bpw=val.toL();
			}
			else if(isMatch(key,"L:LRSP"))
			{
				lrsp=val.toL();
			}
			else if(isMatch(key,"L:LRSI"))
			{
				lrsi=val.toL();
			}
			else if(isMatch(key,"L:LRSL"))
			{
				lrsl=val.toL();
			}
			else if(isMatch(key,"L:VFLG"))
			{
				// Accepted and ignored
			}
			else if(isMatch(key,"L:ERRS"))
			{
				errs=val.toL();
			}
			else if(isMatch(key,"L:UPP"))
			{
				upp=val.toL();
			}
			else if(isMatch(key,"S:FLAGS"))
			{
				flgs=val.toMask(flgList);
			}
			else if(isMatch(key,"L:FLAGS"))
			{
				flgs=val.toL();
			}
			else
			{
				return super.set(key,val);
			}
			return 0;
		}

		@Override
		public int get(String key,CoreComponent.Value val)
		{
			if(isMatch(key,"L:RFP"))
			{
				val.fromL(rfp);
			}
			else if(isMatch(key,"L:FEC"))
			{
				val.fromL(fec);
			}
			else if(isMatch(key,"L:SCR"))
			{
				val.fromL(scr);
			}
			else if(isMatch(key,"L:ERRS"))
			{
				val.fromL(errs);
			}
			else
			{
				return super.get(key,val);
			}
			return 0;
		}

		public int open()
		{
			halo.state=0;

			// Now allocate actual LUT
			elut=new int[NLUT];

			resetAll();

			// Sequence length: custom, LRS maximum, or default
			mseq=lrsl>0?lrsl:getBit(flgs,FLG_LRS-1)?MSEQ:12288;
			iseq=0;
			lseq=mseq;
			// CRC goes in the last 32-bit word of the sequence.
			cseq=lseq-BW;

			// Actual optimization
			optimize();

			if((halo.vbpr&1)!=0)
			{
				System.out.printf("RFP rfp=%d fec=%d scr=%x bpw=%d ilen=%d olen=%d flgs=%x punc=%d\n",
				rfp,fec,scr,bpw,ilen,olen,flgs,mpunc+1);
			}

			halo.state=1;
			return 0;
		}

		public int process(CoreComponent.Stream is,CoreComponent.Stream os)
		{
			boolean bp=getBit(flgs,FLG_BYPASS-1);
			// Real time, LRS and pad modes emit output even when no input is readable.
			boolean rt=getBit(flgs,FLG_REALTIME-1)||getBit(flgs,FLG_LRS-1)||getBit(flgs,FLG_PAD-1);
			boolean lx=getBit(flgs,FLG_LRS-1);
			boolean lp=getBit(flgs,FLG_PAD-1);
			boolean le=getBit(flgs,FLG_ETH-1);
			boolean lm=getBit(flgs,FLG_SCRAMBLER-1);
			boolean lt=getBit(flgs,FLG_TCM-1);

			// Bypass copies whole words
			while(bp&&is.rok&&os.wok)
			{
				br=is.rdL();
				os.wrBits(BW,br);
			}

			// Generators keep running without input
			while(!bp&&os.wok&&(is.rok||rt))
			{
				// Set on the first data word after the sync word
				int si=iseq==BW?1:0;

				if(lx)
				{
					// LRS sequence restarts with each frame
					lrsc=iseq==0?lrsi:iLRSP(lrsc,lrsp);
					bi=lrsc;
				}
				// Next bits of the current word
				else if((iseq&BW-1)!=0)
				{
					bi>>=ilen;
				}
				else if(iseq==cseq)
				{
					bi=crc;
				}
				else if(iseq==0)
				{
					bi=SYNC;
					crc=bi;
				}
				else if(!lp&&is.rok)
				{
					br=is.pkL();

					// Ethernet header word
					boolean oep=le&&getBits(br,31,16)==0x1CED&&getBits(br,15,14)==0;

					// A header after the first data word ends the current frame early: lseq is
					// rounded up to the next 32-bit boundary and the CRC word is sent; the header
					// word is not consumed.
					if(oep&&si==0&&!inEth)
					{
						// Header inside a frame: end the frame here with the CRC
						lseq=(getBits(iseq,23,5)+1)<<5;
						bi=crc;
					}
					else
					{
						bi=br;
						crc^=bi;

						// First data word sets the frame length
						if(si!=0)
						{
							inEth=oep;
							// Length field plus 15, then bits 13-2 of that give whole 32-bit
							// words; lseq = words*32. For example 100 gives 115, bits 13-2 = 28,
							// so lseq = 896.
							int bpl=getBits(br,13,0)+0xF;
							lseq=oep?getBits(bpl,13,2)<<5:mseq;
						}
						is.rdL();
					}
					cseq=lseq-BW;
				}
				else
				{
					// Pad word with running count
					bi=PAD|padcnt<<4;
					crc^=bi;
					padcnt++;
				}

				int fb,iw=iseq+ilen;

				// Scrambler restarts at the start of each frame
				boolean ni=iseq<=BW;
				// Wraps to zero at the end of the frame so the next word is the sync word.
				iseq=iw>=lseq?0:iw;

				// Scrambler taps 3 and 20; scrc counts repeats to break long runs
				int lrs=getBits(bi,0,0)^(ni?0:getBits(scrv,3,3)^getBits(scrv,20,20)^(scrc==31?1:0));
				scrc=ni?0:getBit(scrv,1)!=getBit(scrv,9)?0:scrc+1;
				// A forced 1 in the third term inverts the output after 31 repeats, keeping long
				// runs from passing through.
				scrv=ni?1:lrs<<1|scrv<<1;
				fb=lt?getBits(bi,1,1):lm?lrs:bi&gmask;

				si=getBits(bi,0,0);
				shft=((shft<<1)&mask)|fb;
				int ti=(ipunc<<MO)|shft;
				// Puncture index counts 0..mpunc and wraps, selecting the table slice for each
				// step.
				ipunc=ipunc>=mpunc?0:ipunc+1;
				int rs=elut[ti];

				if(lt)
				{
					uv^=si<<getBits(rs,1,1);
					fb=getBits(rs,1,0);
					int vb=getBits(rs,1,1);
					// Writes 3 bits: two table bits plus a differential bit taken from uv.
					os.wrBits(3,fb|(getBit(uv,vb)?4:0));
				}
				else
				{
					// Punctured bits shorten the output
					os.wrBits(olen-getBits(rs,8,8),getBits(rs,7,0));
				}
			}
			return 0;
		}

		public int close()
		{
			halo.state=0;
			return 0;
		}
	}
}
