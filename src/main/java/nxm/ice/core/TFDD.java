/*
 * Stores settings for a core through keyed set and get calls: input and output rates, center
 * frequency, decimation, gain, ratio and flags. open fills in a missing output rate, prints the
 * settings and marks the core running. The Java, CPU and ICE variants each pass FLOW to setFlow in
 * their constructors; the settings logic lives in CORE, which only the Java variant extends.
 */
package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

public class TFDD extends CoreFactory
{
	public static final int FLOW = 1;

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
	 * Java implementation
	 */
	public static class JVM extends CORE
	{
		public JVM()
		{
			setFlow(FLOW);
		}
	}

	public static final int NP = 1;

	public static final int SIBW = 32;
	public static final int SOBW = 32;

	public static final int OCIC = 5;
	public static final int ODEC = 10;
	public static final int OTAP = 8;
	public static final int RTAP = 256;
	public static final int PTAP = 8;
	public static final int OAGC = 12;
	public static final int FPS = 31;
	public static final int MAXCR = 300000000;

	public static class CORE extends Core
	{
		/**
		 * Input sampling rate
		 */
		public int irate;

		/**
		 * Output sampling rate, derived from RATE/DEC/2 when negative
		 */
		public int orate;

		/**
		 * Center frequency as a fraction of the Nyquist rate
		 */
		public double fcny;

		/**
		 * Gain
		 */
		public int gain;

		/**
		 * Decimation
		 */
		public int dec;

		/**
		 * Ratio
		 */
		public double ratio;
		public int flags;

		public int init()
		{
			irate = 1000000;// Sampling rate coming in
			orate = -1;// Sampling rate coming out
			fcny = 0.0;
			gain = 0;
			dec = 1;
			ratio = 1.0;
			// State -1 means not yet opened; open sets 0 while configuring and 1 once running, and
			// close returns it to 0.
			halo.state = -1;
			return 0;
		}

		@Override
		public int set(String key, CoreComponent.Value val)
		{
			if(isMatch(key, "L:RATE"))
			{
				irate = val.toL();
			}

			else if(isMatch(key, "L:ORATE"))
			{
				orate = val.toL();
			}

			else if(isMatch(key, "D:FREQ"))
			{
				// FREQ is scaled by the current irate, so RATE must be set first; 250000 with
				// irate 1000000 gives fcny 0.5.
				fcny = val.toD() * 2 / irate;
			}

			else if(isMatch(key, "D:FCNY"))
			{
				fcny = val.toD();
			}

			else if(isMatch(key, "L:DEC"))
			{
				dec = val.toL();
			}

			else if(isMatch(key, "D:RATIO"))
			{
				ratio = val.toD();
			}

			else if(isMatch(key, "L:GAIN"))
			{
				gain = val.toL();
			}

			else if(isMatch(key, "L:FLAGS"))
			{
				flags = val.toL();
			}

			else
			{
				return super.set(key, val);
			}

			return 0;
		}

		@Override
		public int get(String key, CoreComponent.Value val)
		{
			if(isMatch(key, "L:RATE"))
			{
				val.fromL(irate);
			}

			else if(isMatch(key, "D:FREQ"))
			{
				// Reverses the FREQ conversion: fcny 0.5 at irate 1000000 reads back as 250000.
				val.fromD(fcny * irate / 2);
			}

			else if(isMatch(key, "D:RATIO"))
			{
				val.fromD(ratio);
			}

			else if(isMatch(key, "D:XDIO"))
			{
				// The int product dec*2 is promoted to double before the division, so dec 4 with
				// ratio 2.0 gives 4.0.
				val.fromD(dec * 2 / ratio);
			}

			else if(isMatch(key, "L:GAIN"))
			{
				val.fromL(gain);
			}

			else
			{
				return super.get(key, val);
			}

			return 0;
		}

		public int open()
		{
			halo.state = 0;

			if(orate < 0)
			{
				// Integer division truncates, so irate 1000000 with dec 3 gives 166666; dec must
				// be nonzero here or the division throws ArithmeticException.
				orate = irate / dec / 2;
			}

			System.out.printf("TFDD Fs=%d Fc=%f Fo=%d dec=%d gain=%d ratio=%f\n", irate, fcny, orate, dec, gain, ratio);

			halo.state = 1;
			return 0;
		}

		public int process(CoreComponent.Stream is, CoreComponent.Stream os)
		{
			return 0;
		}

		public int close()
		{
			halo.state = 0;
			return 0;
		}
	}
}
