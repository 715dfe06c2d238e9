package nxm.audio.prim;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Primitive;

public class mulawdecode extends Primitive {
	public int open() {
		hin = MA.getDataFile("IN", "1000,2000", "SB", 1);
		hin.open();
		if (!hin.isOpen())
			return 9;
		hin.setFrameSize(0);

		// Setup output file, make it the same order and length as the Input
		hout = MA.getDataFile("OUT", hin, 66);
		// The output is always type 1000, even when the input is type 2000.
		hout.setType(1000);
		// Unless byteout is set, the output is 16-bit signed, matching the short lookup table
		// built below.
		if (!byteout) {
			hout.setFormat("SI"); // Override type of input
		}
		hout.open();

		// Setup output file for time
		htim = MA.getDataFile("TIME", "1000", "SD", 66);
		htim.open();

		// The transfer length is at least one input frame (bpa) and at least bufSize, and /TL
		// overrides both.
		xfer = Math.max(hin.bpa, bufSize);
		xfer = MA.getL("/TL", xfer);
		hin.setXferLength(xfer);

		vbbuf = hin.getDataBuffer(xfer);
		vibuf = hout.getDataBuffer(xfer);
		// tbuf stays null when no TIME file is open, so it is only touched behind htim.isOpen().
		tbuf = htim.isOpen() ? htim.getDataBuffer(xfer) : null;

		if (byteout) {
			btable = mulawTableByteInit();
		} else {
			itable = mulawTableShortInit();
		}
		return 0;
	}

	public int process() {
		// Read a record from the input file
		int numRead = hin.read(vbbuf);

		if (numRead < 0)
			return 9;
		if (numRead == 0)
			return -1;

		// Decode to output file: the output format (SI, or SB with byteout) picks the loop
		switch (hout.getFormatType()) {
		case 'B':
			decodeByte(numRead);
			break;
		case 'I':
			decodeShort(numRead);
			break;
		default:
			// Any format other than byte or 16-bit stops processing with an AssertionError.
			throw new AssertionError("Buffer type not supported yet");
		}
		nel += numRead; // elements decoded so far, for the next TIME record
		return 0;
	}

	private void decodeShort(int numRead) {
		byte[] bbuf;
		short[] ibuf;
		double time = 0.0;
		bbuf = vbbuf.castB(true);
		ibuf = vibuf.castI(false);

		// If a time file is specified, maintain time array
		if (htim.isOpen()) {
			time = hin.getXStart() + nel * hin.getXDelta();
			tbuf.setD(0, time);
			htim.write(tbuf, 1);
		}
		if (byteout) {
			// Adding 128 maps a signed byte -128..127 to a table index 0..255.
			for (int i = 0; i < numRead; i++)
				ibuf[i] = (short) btable[bbuf[i] + 128];
		} else {
			for (int i = 0; i < numRead; i++)
				ibuf[i] = itable[bbuf[i] + 128];
		}

		// The input buffer was only read, so no write-back is requested.
		vbbuf.uncast(bbuf, false);
		vibuf.uncast(ibuf, true);
		hout.write(vibuf, numRead);
	}

	private void decodeByte(int numRead) {
		byte[] bbuf;
		byte[] ibuf;
		double time = 0.0;
		bbuf = vbbuf.castB(true);
		ibuf = vibuf.castB(false);

		// If a time file is specified, maintain time array
		if (htim.isOpen()) {
			time = hin.getXStart() + nel * hin.getXDelta();
			tbuf.setD(0, time);
			htim.write(tbuf, 1);
		}
		if (byteout) {
			for (int i = 0; i < numRead; i++)
				ibuf[i] = btable[bbuf[i] + 128];
		} else {
			for (int i = 0; i < numRead; i++)
				ibuf[i] = (byte) itable[bbuf[i] + 128];
		}

		vbbuf.uncast(bbuf, false);
		vibuf.uncast(ibuf, true); // Individual elements changed
		hout.write(vibuf, numRead);
	}

	public int close() {
		// Close files
		if (hin.isOpen())
			hin.close();
		if (hout.isOpen())
			hout.close();
		if (htim.isOpen())
			htim.close();

		return 0;
	}

	// Build the mulaw to linear lookup table with byte output
	private byte[] mulawTableByteInit() {
		byte[] btable = new byte[256];
		// The loop stops at 126, so index 255 (input byte 127) keeps its default 0.
		for (int i = -128; i <= 126; i++) {
			byte btemp = (byte) i;

			if (btemp >= 0) {
				// This maps a byte to a signed magnitude code. 0 becomes -127, 126 becomes -1, -1
				// becomes 0, and -128 becomes 127.
				btemp = (byte) ((btemp ^ 0xFFFFFF80) + 1);
			} else {
				btemp = (byte) (btemp ^ 0xFFFFFFFF);
			}

			// The curve runs from 0 at code 0 to 127 at code 127, because (256 - 1) * 127 / 255 =
			// 127. The sign is restored below.
			btable[i + 128] = (byte) Math.round((Math.pow(256.0,
					(Math.abs(btemp / 127.0))) - 1.0)
					* 127.0 / 255.0);
			if (btemp < 0) {
				btable[i + 128] = (byte) -btable[i + 128];
			}

		}
		return (btable);
	}

	// Build the mulaw to linear lookup table with 16-bit output
	private short[] mulawTableShortInit() {
		short[] itable = new short[256];

		for (int i = -128; i <= 126; i++) {
			byte btemp = (byte) i;

			if (btemp >= 0) {
				btemp = (byte) ((btemp ^ 0xFFFFFF80) + 1);
			} else {
				btemp = (byte) (btemp ^ 0xFFFFFFFF);
			}

			// This is the same curve scaled to 16 bits. Input byte -128 gives 32767, 0 gives
			// -32767, and -1 gives 0.
			itable[i + 128] = (short) Math.round((Math.pow(256.0, (Math.abs(btemp / 127.0))) - 1.0)
					* 32767.0 / 255.0);
			if (btemp < 0) {
				itable[i + 128] = (short) -itable[i + 128];
			}
		}
		return (itable);
	}

	private DataFile hin, hout, htim;
	private byte[] btable;
	private short[] itable;
	private Data vbbuf, vibuf, tbuf;
	private boolean byteout = false;
	private long nel = 0;
}
