/*
 * Runs Midas commands that generate a waveform, take its PSD and convert that to integer type,
 * then checks the converted values. A second test converts an XML resource to a MapKBT and checks
 * that keys containing dots keep their values. The commands pass their RAM-backed files by name,
 * so each command must run after the one that writes its input.
 */
package nxm.sys.test.junit.prim;

import java.util.ArrayList;

import nxm.sys.inc.MapKBT;
import nxm.sys.lib.Args;
import nxm.sys.lib.Command;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

public class convertTest extends NMTestCase{
	
	public convertTest(String name){ super(name, null);}
	public convertTest(String name, Midas m) { super(name,m); }

	/**
	 * Each command reads the file written by the one before it, so the order waveform, FFT/PSD,
	 * convert must hold.
	 */
	public void testConvertType() {
		String command1 = "waveform out=wave.tmp{aux=ram}";
		String command2 = "FFT/PSD in1=wave.tmp{aux=ram} out1=wavepsd.tmp{aux=ram}";
		
		String command3 = "convert in=wavepsd.tmp{aux=ram} conv=INT out=psdbyte.tmp{aux=ram}";
		
		//execute commands
		Args args = Args.parseCommand(Shell.getSharedMidasContext(), command1);
		Command cmd = Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), cmd);
		
		args = Args.parseCommand(Shell.getSharedMidasContext(), command2);
		cmd = Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), cmd);
		
		args = Args.parseCommand(getMidas(), command3);
		cmd = Shell.loadCommand(getMidas(), args);
		Shell.execCommand(getMidas(), cmd);

		//DataFiles
		DataFile dfwave = new DataFile(getMidas(), "wavepsd.tmp{aux=ram}");
		DataFile dfpsd = new DataFile(getMidas(), "psdbyte.tmp{aux=ram}");
		dfpsd.open();
		// The buffer is sized to the whole converted file so a single read fills it.
		Data dfdata = dfpsd.getDataBuffer((int)dfpsd.size);
		dfwave.open();
		Data dfdatawave = dfwave.getDataBuffer((int)(dfwave.size/2.0));		

		
		dfwave.read(dfdatawave);
		dfpsd.read(dfdata);
		
		// In each 1024-element frame, offsets 18, 20 and 22 must hold 7, 59 and 29, and every
		// other element 0; for example i=1042 gives 1042%1024=18, so the expected value is 7.
		for(int i = 0; i < dfdata.buf.length; i++) {
			if( i%1024 == 18 ) {
				assertEquals(7, dfdata.buf[i]);
			}
			else if( i%1024 == 20 ) {
				assertEquals(59, dfdata.buf[i]);
			}
			else if( i%1024 == 22 ) {
				assertEquals(29, dfdata.buf[i]);
			}
			else
				assertEquals("The index is "+ i, 0, dfdata.buf[i]);
		}
		
		
	}
	
	public void testXmlToMapKBT() {
		String command = "convert nxm.sys.test.test_convert_dot_in_key.xml xml2mapkbt mapkbt";

		// The command stores its output in the results table under MAPKBT.
		Shell.runCommand(getMidas(), command);
		
		Object obj = getMidas().getResults().get("MAPKBT");
		
		// Checking the type before the cast turns a wrong result into an assertion failure rather
		// than a ClassCastException.
		boolean isMapKBT = (obj instanceof MapKBT);
		assertEquals("Object is MapKBT", true, isMapKBT);
		
		if(isMapKBT) {
			MapKBT mapkbt = (MapKBT)obj;		

			// Dotted names such as RELEASE.SERIES and TYPE.OF.RELEASE must stay single keys;
			// RELEASE.SERIES holds a list whose entries 1 and 0 are checked.
			Object entry = ((ArrayList<MapKBT>)((MapKBT)mapkbt.get("XML")).get("RELEASE.SERIES")).get(1);
			assertEquals("MapKBT with '.' in Keys values correct", "beta series", ((MapKBT)entry).get("TYPE.OF.RELEASE"));

			entry = ((ArrayList<MapKBT>)((MapKBT)mapkbt.get("XML")).get("RELEASE.SERIES")).get(0);
			assertEquals("MapKBT with '.' in Keys values correct", "4.0.X", ((MapKBT)entry).get("Version.Number"));			
		}
	}
}
