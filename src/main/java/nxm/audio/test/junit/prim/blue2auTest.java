/*
 * Runs blue2au and blue2au_g2 through the shell on a 300-sample sine written as a type-1000 SB
 * file, then reads the resulting .au back with javax.sound. run points AUX.WRITE at a new temp
 * folder so OUTFILE lands there, and checks 8000 Hz, mono and byte-for-byte payload. Each test
 * then checks the encoding: 8-bit signed PCM by default, mu-law with /MULAW.
 */
package nxm.audio.test.junit.prim;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** blue2au and blue2au_g2 from the shell: a data file becomes a .au file javax.sound reads back. */
public class blue2auTest extends NMTestCase {

  public blue2auTest(String name) { super(name); }

  public void testBlue2auLinear() throws Exception {
    AudioInputStream s = run("blue2au", "");
    assertEquals(AudioFormat.Encoding.PCM_SIGNED, s.getFormat().getEncoding());
    assertEquals(8, s.getFormat().getSampleSizeInBits());
  }

  public void testBlue2auG2Mulaw() throws Exception {
    AudioInputStream s = run("blue2au_g2", " /MULAW");
    assertEquals(AudioFormat.Encoding.ULAW, s.getFormat().getEncoding());
  }

  /** Runs cmd on a 300-byte SB file written to AUX.WRITE's area; checks rate, channels and bytes. */
  private AudioInputStream run(String cmd, String sw) throws Exception {
    Midas M = getMidas();
    File dir = Files.createTempDirectory("blue2au").toFile();
    byte[] b = new byte[300];
    // Amplitude 100 keeps every value inside a signed byte, with a period of 20 samples.
    for (int i = 0; i < b.length; i++) b[i] = (byte)Math.round(100 * Math.sin(2 * Math.PI * i / 20.0));
    writeSB(M, new File(dir, "in.tmp"), b);
    // AUX.WRITE names the TMPW alias, and the next line sets TMPW to the temp folder with a
    // trailing slash.
    Shell.run(M, "RES AUX.WRITE TMPW");
    Shell.run(M, "RES AUX.TMPW " + dir.getPath() + "/");
    assertEquals(0, Shell.run(M, cmd + " INFILE=" + dir.getPath() + "/in OUTFILE=Out.au" + sw));
    // The output is read as lower-case out.au, although OUTFILE gives Out.au.
    AudioInputStream s = AudioSystem.getAudioInputStream(new File(dir, "out.au"));
    assertEquals(8000f, s.getFormat().getSampleRate());
    assertEquals(1, s.getFormat().getChannels());
    // This is asserted for /MULAW too, so the SB values must come through unchanged as the stored
    // codes.
    assertTrue(Arrays.equals(b, s.readAllBytes()));
    return s;
  }

  /** Writes the bytes as a type-1000 SB data file. */
  static void writeSB(Midas M, File f, byte[] b) {
    DataFile df = new DataFile();
    df.init(M, f.getPath(), "1000", "SB", 0);
    df.open(2);
    Data d = df.getDataBuffer(b.length);
    // Copies the bytes into the buffer's byte view and stores the view back before writing.
    byte[] a = d.castB(false);
    System.arraycopy(b, 0, a, 0, b.length);
    d.uncast(a, true);
    df.write(d, b.length);
    df.close();
  }
}
