/*
 * Reads all available elements of INFILE into one byte array and hands it to the four-argument
 * AudioWriter.write with sample rate 8000 and the /MULAW switch as its flag. The output path is
 * the directory named by AUX.WRITE plus OUTFILE, lowercased as a whole. All work happens in open,
 * which returns 9 on every path.
 */
package nxm.audio.prim;

import java.io.IOException;

import nxm.audio.lib.AudioWriter;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Primitive;

public class blue2au_g2 extends Primitive {
	public int open() {
		DataFile inHcb;
		String fname;
		boolean mulaw;
		int data_avail;

		inHcb = MA.getDataFile("INFILE");
		fname = MA.getS("OUTFILE");
		mulaw = MA.isPresent("/MULAW");

		String aux_write = MR.getS("AUX.WRITE");
		String write_path = MR.getS("AUX." + aux_write);
		String user = MR.getS("ENV.USER");
		// a '+' in the write path is replaced by the user's directory
		int badchar = write_path.indexOf('+');
		// Text after the '+' is dropped too, so "/data/+x" with user "ops" becomes "/data/ops/".
		if (badchar != -1) {
			write_path = new String(write_path.substring(0, badchar) + user
					+ "/");
		}

		String outFile = new String(write_path + fname);

		inHcb.open();
		if (!inHcb.isOpen)
			return 9;

		data_avail = 0;
		try {
			data_avail = (int) inHcb.avail();
			if (data_avail == 0) {
				M.info("No data to read");
				return 9;
			}
			// avail counts elements, so 4000 elements with BPE 2 give an 8000-byte array.
			data_avail *= (int) inHcb.getBPE();
		} catch (Exception e) {
			throw new MidasException("Exception on AVAIL", e);
		}

		byte[] data = new byte[data_avail];

		try {
			inHcb.read(data, 0, data_avail);
			AudioWriter.write(outFile.toLowerCase(), mulaw, data,
					(float) 8000.0);
		} catch (IOException e) {
			M.error(e);
		}
		return 9;
	}

}
