package nxm.audio.test.junit.prim;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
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
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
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
    // 2900 samples at 2 bytes each make 5800 bytes.
    byte[] samples = tone(2900, 2);
    File dir = lin16(samples);
    // More than nbytes can arrive: the last packet is filled out with silence.
    byte[] got = stream("nmucast", dir, "lin16.au", 96, samples.length, null);
    assertTrue(Arrays.equals(samples, Arrays.copyOf(got, samples.length)));
    for (int i = samples.length; i < got.length; i++) assertEquals("silent tail", 0, got[i]);
    assertPlayerEnded(nmucast.Player.class);
  }

  /** SETPOS counts samples: past the end of a 16-bit file (2 bytes each) it plays one last packet. */
  public void testNmucastSetposPastEnd() throws Exception {
    // SETPOS 4 is 4096 samples, past the 2900 in the file; with nbytes 1 the loop takes one
    // packet, whose 1600 bytes are 800 16-bit samples.
    byte[] got = stream("nmucast", lin16(tone(2900, 2)), "lin16.au", 96, 1, "4");	// 4*1024 samples
    assertEquals("one packet, then PLAYDONE", 1600, got.length);
  }

  /** /INVERT /FF=500 shifts a 1300 Hz tone up to 1800 Hz; the 800 Hz image stays below 1%. */
  public void testInvertShiftsTone() throws Exception {
    // One second at 8000 Hz, stored as big-endian 16-bit pairs.
    byte[] samples = new byte[2 * 8000];
    for (int i = 0; i < 8000; i++) {
      int v = (int)Math.round(10000 * Math.sin(2 * Math.PI * 1300 * i / 8000.0));
      samples[2 * i] = (byte)(v >> 8); samples[2 * i + 1] = (byte)v;
    }
    for (String cmd : new String[] {"nmucast", "nmucast_g2"}) {
      // The shift moves 1300 Hz to 1300+500 = 1800 Hz; its image would be at 1300-500 = 800 Hz.
      byte[] got = stream(cmd + " /INVERT /FF=500", lin16(samples), "lin16.au", 96, samples.length, null);
      double up = level(got, 1800), image = level(got, 800);
      // The shifted tone should keep its amplitude of 10000, within 500.
      assertEquals(cmd + " shifted tone", 10000, up, 500);
      assertTrue(cmd + " image " + image, image < 0.01 * up);
    }
  }

  /** Blocks from the IN pipe go out as 16-bit linear (payload type 96), the timestamp advancing 800 samples a block. */
  public void testPipeInputHeader() throws Exception {
    Midas M = getMidas();
    String in = Files.createTempDirectory("nmucastin").toFile().getPath() + "/in";
    DataFile df = new DataFile();
    df.init(M, in, "1000", "SI", 0);
    df.open(2);
    // 1600 samples are two 800-sample blocks, enough for the two packets read below.
    df.write(df.getDataBuffer(1600), 1600);
    df.close();
    for (String cmd : new String[] {"nmucast", "nmucast_g2"}) {
      try (DatagramSocket rx = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
        rx.setSoTimeout(3000);
        Command c = Shell.loadCommand(M, Shell.parseCommand(M, cmd + " HOST=127.0.0.1 PORT=" + rx.getLocalPort() + " /PORT=0 IN=" + in + " /BG"));
        assertEquals(0, Shell.execCommand(M, c));
        try {
          byte[] a = new byte[2048], b = new byte[2048];
          rx.receive(new DatagramPacket(a, a.length));
          rx.receive(new DatagramPacket(b, b.length));
          // The payload type is the low 7 bits of byte 1; the top bit is the marker.
          assertEquals(cmd + " payload type", 96, a[1] & 0x7f);
          // The RTP timestamp is bytes 4..7, which ByteBuffer reads big-endian by default.
          assertEquals(cmd + " timestamp step", 800, ByteBuffer.wrap(b).getInt(4) - ByteBuffer.wrap(a).getInt(4));
        }
        finally {
          // In finally, so the background command stops even when an assertion fails.
          Shell.run(M, "STOP " + c.id);
          assertTrue(c.waitDone(10));
        }
      }
    }
  }

  /** The OUT pipe holds the played samples: 16-bit AU samples whole, mu-law decoded (not the 8-bit codes). */
  public void testOutPipeSamples() throws Exception {
    byte[] samples = tone(2900, 2);
    for (String cmd : new String[] {"nmucast", "nmucast_g2"}) {
      File dir = lin16(samples);
      stream(cmd + " OUT=" + dir.getPath() + "/out", dir, "lin16.au", 96, samples.length, null);
      short[] got = readOut(dir, 2900);
      // Rebuilds each big-endian sample; & 0xff keeps the low byte from sign-extending.
      for (int i = 0; i < 2900; i++) assertEquals(cmd + " sample " + i, (short)((samples[2 * i] << 8) | (samples[2 * i + 1] & 0xff)), got[i]);
    }
    File dir = Files.createTempDirectory("nmucastmu").toFile();
    // 8-bit mu-law, mono, 8000 Hz; getAudioInputStream converts the 16-bit PCM into it.
    AudioFormat mu = new AudioFormat(AudioFormat.Encoding.ULAW, 8000f, 8, 1, 1, 8000f, true);
    AudioInputStream pcm = new AudioInputStream(new ByteArrayInputStream(samples), new AudioFormat(8000f, 16, 1, true, true), 2900);
    AudioSystem.write(AudioSystem.getAudioInputStream(mu, pcm), AudioFileFormat.Type.AU, new File(dir, "mu.au"));
    stream("nmucast OUT=" + dir.getPath() + "/out", dir, "mu.au", 0, 2900, null);
    short[] got = readOut(dir, 2900);
    for (int i = 0; i < 2900; i++) {
      int want = (short)((samples[2 * i] << 8) | (samples[2 * i + 1] & 0xff));
      // Only the magnitudes are compared, with an allowance of 4% plus 40 for the mu-law step.
      assertEquals("mu-law sample " + i, Math.abs(want), Math.abs(got[i]), 0.04 * Math.abs(want) + 40);
    }
  }

  /** The first n samples of the OUT pipe out.tmp in dir. */
  private short[] readOut(File dir, int n) {
    DataFile out = new DataFile();
    out.init(getMidas(), dir.getPath() + "/out", "1000", "SI", 0);
    out.open(1);
    Data d = out.getDataBuffer(n);
    assertEquals(n, out.read(d));
    out.close();
    return d.castI(true);
  }

  /** Amplitude at f Hz of the big-endian 16-bit samples 400..7599 (past the filter's start). */
  private static double level(byte[] b, double f) {
    double re = 0, im = 0;
    // Samples 400..7599 are 7200 samples, which hold whole cycles at both tested frequencies (1620
    // at 1800 Hz, 720 at 800 Hz), so neither leaks into the other.
    for (int i = 400; i < 7600; i++) {
      double v = (short)((b[2 * i] << 8) | (b[2 * i + 1] & 0xff));
      re += v * Math.cos(2 * Math.PI * f * i / 8000);
      im += v * Math.sin(2 * Math.PI * f * i / 8000);
    }
    // Scaling by 2/7200 makes a sine of amplitude A read as A.
    return 2 * Math.hypot(re, im) / 7200;
  }

  /** Writes the 16-bit samples with javax as lin16.au (encoding 3, data offset 24) in a new folder. */
  private static File lin16(byte[] samples) throws Exception {
    AudioFormat f = new AudioFormat(8000f, 16, 1, true, true);
    File dir = Files.createTempDirectory("nmucast").toFile();
    // Frame count is the byte count over 2 bytes per sample.
    AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), f, samples.length / 2),
        AudioFileFormat.Type.AU, new File(dir, "lin16.au"));
    return dir;
  }

  /** A mu-law AU from blue2au /MULAW (32-byte header; both lower-case the name) goes out as payload type 0 (PCMU). */
  public void testNmucastG2StreamsBlue2auMulaw() throws Exception {
    File dir = Files.createTempDirectory("nmucastg").toFile();
    byte[] samples = tone(1000, 1);
    // Written as codes.tmp and named as codes below, where .tmp is added on lookup.
    blue2auTest.writeSB(getMidas(), new File(dir, "codes.tmp"), samples);
    Midas M = getMidas();
    Shell.run(M, "RES AUX.WRITE TMPG");
    Shell.run(M, "RES AUX.TMPG " + dir.getPath() + "/");
    // With /MULAW the bytes are kept as mu-law codes, so the player sends them unchanged as PCMU
    // and they compare exactly.
    assertEquals(0, Shell.run(M, "blue2au INFILE=" + dir.getPath() + "/codes OUTFILE=Mu.au /MULAW"));
    byte[] got = stream("nmucast_g2", dir, "Mu.au", 0, samples.length, null);
    assertTrue(Arrays.equals(samples, Arrays.copyOf(got, samples.length)));
    assertPlayerEnded(nmucast_g2.Player.class);
  }

  /** n samples of a 400 Hz tone, bps bytes each, big-endian. */
  private static byte[] tone(int n, int bps) {
    byte[] b = new byte[n * bps];
    for (int i = 0; i < n; i++) {
      // A 20-sample period is 400 Hz at 8000 Hz; the amplitude is 100 for bytes and 20000 for
      // 16-bit samples.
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
    // Drains MAIN so the message read after playing comes from this run.
    while (main.get() != null) { }
    Shell.run(M, "RES AUX.READ TMPR");
    // Points AUX.READ at dir through the alias TMPR, so LOAD finds name there.
    Shell.run(M, "RES AUX.TMPR " + dir.getPath() + "/");
    try (DatagramSocket rx = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
      // With the 3 s timeout, a silent player makes receive throw instead of hanging the test.
      rx.setSoTimeout(3000);
      Command c = Shell.loadCommand(M, Shell.parseCommand(M, cmd + " HOST=127.0.0.1 PORT=" + rx.getLocalPort() + " /PORT=0 /BG"));
      assertEquals(0, Shell.execCommand(M, c));
      try {
        // Waits up to 100*20 ms = 2 s for the command to run before setting keys on it.
        for (int i = 0; i < 100 && c.state != Command.RUNNING; i++) Thread.sleep(20);
        ((Keyable)c).setKey("LOAD", name);
        // SETPOS goes between LOAD and PLAY so it moves the loaded file before playing.
        if (setpos != null) ((Keyable)c).setKey("SETPOS", setpos);
        ((Keyable)c).setKey("PLAY", null);
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (payload.size() < nbytes) {
          DatagramPacket p = new DatagramPacket(buf, buf.length);
          rx.receive(p);
          assertEquals("RTP V2, one CSRC", (byte)0x81, buf[0]);
          assertEquals("payload type", pt, buf[1] & 0x7f);
          // Drops the 16-byte header (12 bytes plus one CSRC) and keeps only the payload.
          payload.write(buf, 16, p.getLength() - 16);
        }
        Message done = null;
        // Polls up to 100*20 ms = 2 s for PLAYDONE.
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
      // Any thread of the Player class still alive fails the test.
      assertFalse("player thread still running", player.isInstance(t) && t.isAlive());
    }
  }
}
