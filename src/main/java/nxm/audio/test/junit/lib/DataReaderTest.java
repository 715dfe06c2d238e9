/*
 * Starts a DataReader on a free loopback port that feeds the first hardware line, sends five
 * hand-built RTP packets of 160 payload bytes each, and waits until the line has played 800
 * frames. The reader is opened and started before any packet is sent, and shutdown and closeAll
 * run in finally before the frame count is checked.
 */
package nxm.audio.test.junit.lib;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import javax.sound.sampled.SourceDataLine;

import nxm.audio.lib.DataReader;
import nxm.audio.lib.hwplayer;
import nxm.sys.test.junit.NMTestCase;

/**
 * DataReader receives RTP packets (as nmucast sends them: V2, one CSRC) on 127.0.0.1 and writes
 * their mu-law payload, decoded to 16-bit, to its line.
 */
public class DataReaderTest extends NMTestCase {

  public DataReaderTest(String name) { super(name); }

  public void testReceiveDecodePlay() throws Exception {
    hwplayer hw = new hwplayer();
    hw.open();
    SourceDataLine line = hw.addChannel(0);
    short[] table = new short[256];
    // Maps each mu-law byte i to (i-128)*256, so 0 gives -32768 and 128 gives 0.
    for (int i = 0; i < 256; i++) table[i] = (short)((i - 128) * 256);
    InetAddress lo = InetAddress.getLoopbackAddress();
    int port;
    // Binds and closes a probe socket to learn a free port number.
    try (DatagramSocket probe = new DatagramSocket(0, lo)) { port = probe.getLocalPort(); }
    DataReader r = new DataReader(0, table, 0, line);
    assertTrue(r.open("127.0.0.1", port));
    r.start();
    try (DatagramSocket tx = new DatagramSocket(0, lo)) {
      for (int k = 0; k < 5; k++) {
        byte[] p = new byte[16 + 160];
        // 0x81 is RTP version 2 with a CSRC count of 1, so the header is 12+4 = 16 bytes.
        p[0] = (byte)0x81;
        // Bytes 2 and 3 hold the big-endian sequence number k.
        p[2] = (byte)(k >> 8);
        p[3] = (byte)k;
        p[15] = 3;
        tx.send(new DatagramPacket(p, p.length, lo, port));
        Thread.sleep(20);
      }
      // Polls for at most 250 × 20 ms, about 5 s.
      for (int i = 0; i < 250 && line.getLongFramePosition() < 800; i++) Thread.sleep(20);
    }
    finally {
      r.shutdown();
      hw.closeAll();
    }
    assertEquals("5 packets of 160 samples", 800, line.getLongFramePosition());
  }
}
