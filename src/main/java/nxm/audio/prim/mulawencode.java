/*
 * Encodes a numeric input file of six possible element types into byte codes through a 10001-entry
 * lookup table. open sets the transfer length and builds the table once. Each process call reads
 * one block into fdata, picks an encode method by the input's format letter, and writes the codes
 * placed in bdata. Every encode method quarters, rounds and clamps a sample to ±5000, then turns
 * it into a table index. For typeClass 2 input a short read is zero-padded to the full transfer
 * length before encoding.
 */
package nxm.audio.prim;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Primitive;

public class mulawencode extends Primitive {

	public int open() {
		hin = MA.getDataFile("IN", "1000,2000", "S#,-#P", 1);
		hin.open();
		if (!hin.isOpen())
			return 9;
		// The output copies the input's header, but setFormat("SB") replaces its format so it
		// holds the byte codes.
		hout = MA.getDataFile("OUT", hin, 2);
		hout.setFormat("SB");
		hout.open();
		if (!hout.isOpen())
			return 9;
		hin.setFrameSize(0);
		hout.setFrameSize(0);

		// bufSize is used unless the input's bpa is larger, and /TL overrides both; for typeClass
		// 2 input the subsize wins, which sets how far the encode methods pad a short read.
		xfer = Math.max(hin.bpa, bufSize);
		xfer = MA.getL("/TL", xfer);
		if (hin.typeClass == 2)
			xfer = hin.getSubSize();
		// Both buffers come from hin, so bdata has the input's element type; each encode method
		// casts both to the same primitive array and stores table bytes into it.
		fdata = hin.getDataBuffer(xfer);
		bdata = hin.getDataBuffer(xfer);
		mulaw_table = createMulawTable();
		return 0;
	}

	public int process() {
		// Read data from input file
		int numRead = hin.read(fdata);
		// A negative read count ends with 9; an empty read returns -1 without writing anything.
		if (numRead < 0)
			return 9;
		if (numRead == 0)
			return -1;

		// Encode to output file
		switch (hin.getFormatType()) {
		// Each case repeats the same mapping and padding for its primitive array type.
		case 'B':
			encodeByte(numRead);
			break;
		case 'I':
			encodeShort(numRead);
			break;
		case 'L':
			encodeInt(numRead);
			break;
		case 'X':
			encodeLong(numRead);
			break;
		case 'F':
			encodeFloat(numRead);
			break;
		case 'D':
			encodeDouble(numRead);
			break;
		// Any other letter only logs and returns 0, so that block is read but nothing is written
		// for it.
		default:
			M.info("Buffer type not supported yet Type: " + hin.getFormatType());
			break;
		}
		return 0;
	}

	/**
	 * Maps sample x to val = round(0.25 * x) clamped to [-5000, 5000]; negative val indexes
	 * 1..5000 by magnitude, positive val indexes 5001..10000, zero indexes 0. For example x = 4.0
	 * gives val 1 and index 5001, while x = -30000 clamps to -5000 and index 5000.
	 */
	private void encodeFloat(int numRead) {
		int val = 0;

		// Only a short read of typeClass 2 input takes this branch: elements numRead..xfer-1 are
		// zeroed, so they encode through table[0].
		if ((hin.typeClass == 2) && (numRead < xfer)) {
			float[] buf;
			float[] ibuf;
			buf = fdata.castF(true);
			ibuf = bdata.castF(false);
			// Setup output to have same length as the input
			for (int i = numRead; i < xfer; i++)
				buf[i] = 0.0f;
			for (int i = 0; i < xfer; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			// Writes xfer elements rather than numRead, so the zero padding reaches the output and
			// each record keeps full length.
			hout.write(bdata, xfer);
		} else {
			float[] buf;
			float[] ibuf;
			buf = fdata.castF(true);
			ibuf = bdata.castF(false);
			for (int i = 0; i < numRead; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, numRead);
		}
	}

	/**
	 * Same mapping and padding as encodeFloat, on double arrays.
	 */
	private void encodeDouble(int numRead) {
		int val = 0;

		if ((hin.typeClass == 2) && (numRead < xfer)) {
			double[] buf;
			double[] ibuf;
			buf = fdata.castD(true);
			ibuf = bdata.castD(false);
			// Setup output to have same length as the input
			for (int i = numRead; i < xfer; i++)
				buf[i] = 0.0;
			for (int i = 0; i < xfer; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, xfer);
		} else {
			double[] buf;
			double[] ibuf;
			buf = fdata.castD(true);
			ibuf = bdata.castD(false);
			for (int i = 0; i < numRead; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, numRead);
		}
	}

	/**
	 * Same mapping as encodeFloat on int arrays; 0.25 * buf[i] is computed in double, so large
	 * ints still clamp to ±5000 before indexing.
	 */
	private void encodeInt(int numRead) {
		int val = 0;

		if ((hin.typeClass == 2) && (numRead < xfer)) {
			int[] buf;
			int[] ibuf;
			buf = fdata.castL(true);
			ibuf = bdata.castL(false);
			// Setup output to have same length as the input
			for (int i = numRead; i < xfer; i++)
				buf[i] = 0;
			for (int i = 0; i < xfer; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, xfer);
		} else {
			int[] buf;
			int[] ibuf;
			buf = fdata.castL(true);
			ibuf = bdata.castL(false);
			for (int i = 0; i < numRead; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, numRead);
		}
	}

	/**
	 * Short version of the mapping; each table byte is cast to short before being stored in the
	 * input-typed buffer.
	 */
	private void encodeShort(int numRead) {
		int val = 0;

		if ((hin.typeClass == 2) && (numRead < xfer)) {
			short[] buf;
			short[] ibuf;
			buf = fdata.castI(true);
			ibuf = bdata.castI(false);
			// Setup output to have same length as the input
			for (int i = numRead; i < xfer; i++)
				buf[i] = 0;
			for (int i = 0; i < xfer; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = (short) mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, xfer);
		} else {
			short[] buf;
			short[] ibuf;
			buf = fdata.castI(true);
			ibuf = bdata.castI(false);
			for (int i = 0; i < numRead; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = (short) mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, numRead);
		}
	}

	/**
	 * Long samples are quartered in double and then clamped, so every value beyond ±20000 lands on
	 * index 5000 or 10000.
	 */
	private void encodeLong(int numRead) {
		int val = 0;

		if ((hin.typeClass == 2) && (numRead < xfer)) {
			long[] buf;
			long[] ibuf;
			buf = fdata.castX(true);
			ibuf = bdata.castX(false);
			// Setup output to have same length as the input
			for (int i = numRead; i < xfer; i++)
				buf[i] = 0;
			for (int i = 0; i < xfer; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, xfer);
		} else {
			long[] buf;
			long[] ibuf;
			buf = fdata.castX(true);
			ibuf = bdata.castX(false);
			for (int i = 0; i < numRead; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, numRead);
		}
	}

	/**
	 * Byte samples span -128..127, so val stays within -32..32 and only indices 0, 1..32 and
	 * 5001..5032 are used.
	 */
	private void encodeByte(int numRead) {
		int val = 0;

		if ((hin.typeClass == 2) && (numRead < xfer)) {
			byte[] buf;
			byte[] ibuf;
			buf = fdata.castB(true);
			ibuf = bdata.castB(false);
			// Setup output to have same length as the input
			for (int i = numRead; i < xfer; i++)
				buf[i] = 0;
			for (int i = 0; i < xfer; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, xfer);
		} else {
			byte[] buf;
			byte[] ibuf;
			buf = fdata.castB(true);
			ibuf = bdata.castB(false);
			for (int i = 0; i < numRead; i++) {
				val = Math.max(-5000, Math.min(5000, (int) Math.round(0.25 * buf[i])));
				if (val < 0) {
					val = Math.abs(val);
				} else if (val > 0) {
					val = 5000 + val;
				}
				ibuf[i] = mulaw_table[Math.max(0, val)];
			}
			// Now write to file
			fdata.uncast(buf, false);
			bdata.uncast(ibuf, true); // Individual elements changed
			hout.write(bdata, numRead);
		}
	}

	public int close() {
		// Close files

		if (hin.isOpen())
			hin.close();
		if (hout.isOpen())
			hout.close();
		return 0;
	}

	// Create mulaw lookup table linear to mulaw

	private byte[] createMulawTable() {
		// Index 0 is zero, 1..5000 hold negative magnitudes 1..5000 and 5001..10000 positive
		// magnitudes 1..5000, matching the index mapping in the encode methods.
		byte[] mulaw_table = new byte[10001];

		// factor1 scales the log so the top entry comes out exact: 0.051 * 5000 = 255, and factor1
		// * ln(1 + 255) = 127.
		float factor1 = (float) (127.0 / Math.log(256.0));
		float factor2 = (float) 0.051;

		// Index 5000 is first set to 0 when i = 0, then overwritten with -table[10000] = -127 when
		// i = 5000, while index 0 keeps 0. Example i = 1: round(22.90 * ln 1.051) = round(1.14) =
		// 1, so index 5001 holds 1 and index 1 holds -1.
		for (int i = 0; i <= 5000; i++) {
			mulaw_table[i + 5000] = (byte) (Math.round(factor1 * Math.log(1.0 + factor2 * i)));
			mulaw_table[i] = (byte) -mulaw_table[i + 5000];
		}
		// Turns each signed level into its stored code: non-negative levels are bit-inverted (0
		// becomes 0xFF, 127 becomes 0x80), negative ones are decremented and then have bit 7
		// flipped (-1 becomes 0x7E, -127 becomes 0x00). Each entry depends only on its own value,
		// so the loop direction does not affect the result.
		for (int i = 10000; i >= 0; i--) {
			if (mulaw_table[i] < 0) {
				mulaw_table[i] = (byte) (mulaw_table[i] - 1);
				mulaw_table[i] = (byte) (mulaw_table[i] ^ 0xFFFFFF80);
			} else {
				mulaw_table[i] = (byte) (mulaw_table[i] ^ 0xFFFFFFFF);
			}
		}
		return (mulaw_table);
	}

	// File and buffer objects

	private DataFile hin, hout;
	/**
	 * fdata receives each input block; bdata receives the codes and is the buffer hout writes.
	 */
	private Data fdata, bdata;

	/**
	 * Built once in open and indexed 0..10000 by the encode methods.
	 */
	private byte[] mulaw_table;
}
