package nxm.audio.test.junit.prim;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import nxm.audio.prim.nmucast;
import nxm.audio.prim.nmucast_g2;
import nxm.sys.inc.Keyable;
import nxm.sys.lib.Command;
import nxm.sys.lib.Message;
import nxm.sys.lib.MessageQueue;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/**
 * nmucast and nmucast_g2 run in the background from the shell, LOAD a .au file found through
 * AUX.READ and PLAY it as RTP to a listener on 127.0.0.1; the listener gets the samples in order,
 * the tail of the last packet silent, then PLAYDONE reaches MAIN, and STOP ends the player thread.
 */
public class nmucastTest extends NMTestCase {

  public nmucastTest(String name) { super(name); }

  /** A javax-written 16-bit AU (encoding 3, data offset 24) goes out as payload type 96. */
  public void testNmucastStreamsLin16() throws Exception {
    byte[] samples = tone(2900, 2);
    File dir = lin16(samples);
    byte[] got = stream("nmucast", dir, "lin16.au", 96, samples.length, null);
    assertTrue(Arrays.equals(samples, Arrays.copyOf(got, samples.length)));
    for (int i = samples.length; i < got.length; i++) assertEquals("silent tail", 0, got[i]);
    assertPlayerEnded(nmucast.Player.class);
  }

  /** SETPOS counts samples: past the end of a 16-bit file (2 bytes each) it plays one last packet. */
  public void testNmucastSetposPastEnd() throws Exception {
    byte[] got = stream("nmucast", lin16(tone(2900, 2)), "lin16.au", 96, 1, "4");	// 4*1024 samples
    assertEquals("one packet, then PLAYDONE", 1600, got.length);
  }

  /** Writes the 16-bit samples with javax as lin16.au (encoding 3, data offset 24) in a new folder. */
  private static File lin16(byte[] samples) throws Exception {
    AudioFormat f = new AudioFormat(8000f, 16, 1, true, true);
    File dir = Files.createTempDirectory("nmucast").toFile();
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), f, samples.length / 2),
        AudioFileFormat.Type.AU, new File(dir, "lin16.au"));
    return dir;
  }

  /** A mu-law AU from blue2au /MULAW (32-byte header; both lower-case the name) goes out as payload type 0 (PCMU). */
  public void testNmucastG2StreamsBlue2auMulaw() throws Exception {
    File dir = Files.createTempDirectory("nmucastg").toFile();
    byte[] samples = tone(1000, 1);
    blue2auTest.writeSB(getMidas(), new File(dir, "codes.tmp"), samples);
    Midas M = getMidas();
    Shell.run(M, "RES AUX.WRITE TMPG");
    Shell.run(M, "RES AUX.TMPG " + dir.getPath() + "/");
    assertEquals(0, Shell.run(M, "blue2au INFILE=" + dir.getPath() + "/codes OUTFILE=Mu.au /MULAW"));
    byte[] got = stream("nmucast_g2", dir, "Mu.au", 0, samples.length, null);
    assertTrue(Arrays.equals(samples, Arrays.copyOf(got, samples.length)));
    assertPlayerEnded(nmucast_g2.Player.class);
  }

  /** n samples of a 400 Hz tone, bps bytes each, big-endian. */
  private static byte[] tone(int n, int bps) {
    byte[] b = new byte[n * bps];
    for (int i = 0; i < n; i++) {
      int v = (int)Math.round((bps == 1 ? 100 : 20000) * Math.sin(2 * Math.PI * i / 20.0));
      if (bps == 2) { b[2 * i] = (byte)(v >> 8); b[2 * i + 1] = (byte)v; }
      else b[i] = (byte)v;
    }
    return b;
  }

  /** Runs cmd in the background, loads name from dir, SETPOS (unless null), plays, returns the payload bytes received. */
  private byte[] stream(String cmd, File dir, String name, int pt, int nbytes, String setpos) throws Exception {
    Midas M = getMidas();
    MessageQueue main = M.registry.get("MAIN");
    while (main.get() != null) { }
    Shell.run(M, "RES AUX.READ TMPR");
    Shell.run(M, "RES AUX.TMPR " + dir.getPath() + "/");
    try (DatagramSocket rx = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      rx.setSoTimeout(3000);
      Command c = Shell.loadCommand(M, Shell.parseCommand(M, cmd + " HOST=127.0.0.1 PORT=" + rx.getLocalPort() + " /PORT=0 /BG"));
      assertEquals(0, Shell.execCommand(M, c));
      try {
        for (int i = 0; i < 100 && c.state != Command.RUNNING; i++) Thread.sleep(20);
        ((Keyable)c).setKey("LOAD", name);
        if (setpos != null) ((Keyable)c).setKey("SETPOS", setpos);
        ((Keyable)c).setKey("PLAY", null);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (payload.size() < nbytes) {
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          rx.receive(p);
          assertEquals("RTP V2, one CSRC", (byte)0x81, buf[0]);
          assertEquals("payload type", pt, buf[1] & 0x7f);
          payload.write(buf, 16, p.getLength() - 16);
        }
        Message done = null;
        for (int i = 0; i < 100 && done == null; i++) {
          done = main.get();
          if (done == null) Thread.sleep(20);
        }
        assertNotNull("PLAYDONE posted", done);
        assertEquals("PLAYDONE", done.name);
        return payload.toByteArray();
      }
      finally {
        Shell.run(M, "STOP " + c.id);
        assertTrue(c.waitDone(10));
      }
    }
  }

  /** No thread of that Player class is still alive. */
  private static void assertPlayerEnded(Class<?> player) {
    for (Thread t : Thread.getAllStackTraces().keySet()) {
      assertFalse("player thread still running", player.isInstance(t) && t.isAlive());
    }
  }
}
