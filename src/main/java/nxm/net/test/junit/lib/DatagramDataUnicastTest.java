package nxm.net.test.junit.lib;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import nxm.net.lib.DatagramData;
import nxm.net.lib.dgnetsend;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

/**
 * Receives RTP packets on 127.0.0.1 through {@link DatagramData}: the RTP header is stripped, a
 * sequence gap across the 65535 to 0 wrap is counted for filling, and RTCP is skipped.
 */
public class DatagramDataUnicastTest extends NMTestCase {

  public DatagramDataUnicastTest(String name) {
    this(name, null);
  }

  public DatagramDataUnicastTest(String name, Midas midas) {
    super(name, midas);
  }

  public void testRTPStrippedAndGapFilled() throws Exception {
    InetAddress lo = InetAddress.getByName("127.0.0.1");
    int port;
    try (DatagramSocket probe = new DatagramSocket(0, lo)) { port = probe.getLocalPort(); }
    DatagramData dgd = new DatagramData("127.0.0.1", port);
    dgd.setFill(true);
    assertTrue("open", dgd.open());
    // Sequence numbers 65534, 65535, then an RTCP sender report, then 1: number 0 is missing.
    int[] seqs = {65534, 65535, -1, 1};
    int[] fills = {0, 0, 0, 1};
    byte[] got = new byte[64];
    try (DatagramSocket out = new DatagramSocket()) {
      for (int i = 0; i < seqs.length; i++) {
        byte[] pkt = new byte[28];
        int len;
        if (seqs[i] < 0) {
          pkt[0] = (byte) 0x80;
          pkt[1] = (byte) 200;
          pkt[3] = 6;
          len = 28;
        } else {
          len = new dgnetsend().setRTPHeader(pkt, null, 0, (byte) 16, null, 0, (byte) 18, (short) 97, 1, seqs[i], 0, 2);
          System.arraycopy(("pkt" + i).getBytes(StandardCharsets.US_ASCII), 0, pkt, len, 4);
          len += 4;
        }
        out.send(new DatagramPacket(pkt, len, lo, port));
        int n = dgd.read(got);
        if (seqs[i] < 0) {
          assertEquals("RTCP packet skipped", 0, n);
        } else {
          assertEquals("payload of packet " + i, "pkt" + i, new String(got, 0, n, StandardCharsets.US_ASCII));
          assertEquals("packets to fill before packet " + i, fills[i], dgd.getFillNum());
        }
      }
    } finally {
      dgd.close();
    }
  }
}
