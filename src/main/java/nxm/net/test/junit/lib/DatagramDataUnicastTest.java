/*
 * Each test opens a DatagramData on a loopback port that was free a moment before and builds RTP
 * packets with dgnetsend.setRTPHeader. It sends them from a plain DatagramSocket and reads once
 * after each send, so every read sees exactly one datagram.
 */
package nxm.net.test.junit.lib;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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
    // Binding port 0 lets the system pick a free port; the probe is closed at once so DatagramData
    // can bind that port itself.
    try (DatagramSocket probe = new DatagramSocket(0, lo)) { port = probe.getLocalPort(); }
    DatagramData dgd = new DatagramData("127.0.0.1", port);
    dgd.setFill(true);
    assertTrue("open", dgd.open());
    // Sequence numbers 65534, 65535, then an RTCP sender report, then 1: number 0 is missing.
    int[] seqs = {65534, 65535, -1, 1};
    // Only packet 3 skips a number: 65535 wraps to 0, which never arrives, so 1 is one past the
    // expected number and getFillNum reports 1.
    int[] fills = {0, 0, 0, 1};
    byte[] got = new byte[64];
    try (DatagramSocket out = new DatagramSocket()) {
      for (int i = 0; i < seqs.length; i++) {
        byte[] pkt = new byte[28];
        int len;
        if (seqs[i] < 0) {
          // An RTCP header: version 2 in byte 0, packet type 200 (sender report), and length 6,
          // which counts 32-bit words minus one, so (6 + 1) * 4 = 28 bytes.
          pkt[0] = (byte) 0x80;
          pkt[1] = (byte) 200;
          pkt[3] = 6;
          len = 28;
        } else {
          // With no ICE header and no signature there is no extension, so the header is 12 fixed
          // bytes plus one CSRC word, and len is 16.
          len = new dgnetsend().setRTPHeader(pkt, null, 0, (byte) 16, null, 0, (byte) 18, (short) 97, 1, seqs[i], 0, 2);
          System.arraycopy(("pkt" + i).getBytes(StandardCharsets.US_ASCII), 0, pkt, len, 4);
          len += 4;
        }
        out.send(new DatagramPacket(pkt, len, lo, port));
        int n = dgd.read(got);
        if (seqs[i] < 0) {
          // The RTCP packet yields no payload, and the loop goes on to the next data packet.
          assertEquals("RTCP packet skipped", 0, n);
        } else {
          assertEquals("payload of packet " + i, "pkt" + i, new String(got, 0, n, StandardCharsets.US_ASCII));
          assertEquals("packets to fill before packet " + i, fills[i], dgd.getFillNum());
        }
      }
    } finally {
      // The socket is released even when an assertion fails part way.
      dgd.close();
    }
  }

  /** An encrypted payload (setEncrypt, no ICE header in the pipe) is read back decrypted. */
  public void testDecrypt() throws Exception {
    Cipher c = Cipher.getInstance("PBEWithSHA1AndDESede");
    // The cipher, password, salt and 1000 iterations set here must match what DatagramData uses
    // for setEncrypt, or the read gives different bytes.
    c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("PBEWithSHA1AndDESede")
        .generateSecret(new PBEKeySpec("key".toCharArray())), new PBEParameterSpec("saltsalt".getBytes(), 1000));
    byte[] data = c.doFinal("secret payload".getBytes(StandardCharsets.US_ASCII));
    byte[] pkt = new byte[64];
    int len = new dgnetsend().setRTPHeader(pkt, null, 0, (byte) 16, null, 0, (byte) 18, (short) 97, 1, 1, 0, 2);
    System.arraycopy(data, 0, pkt, len, data.length);
    DatagramData dgd = new DatagramData("127.0.0.1", 0);
    dgd.setEncrypt(true, "key", "saltsalt");
    assertEquals("secret payload", sendAndRead(dgd, pkt, len + data.length));
  }

  /** A signed packet whose compound extension ends with the signature (no time sub-header) is accepted. */
  public void testSignedCompoundExtension() throws Exception {
    byte[] pkt = new byte[64];
    // A 4-byte header and a 20-byte signature make a compound extension of 4 + 8 + 24 = 36 bytes,
    // so len is 52, and the signature sits in pkt[32..52).
    int len = new dgnetsend().setRTPHeader(pkt, new byte[4], 4, (byte) 4, "00000000000000000000".getBytes(), 20,
        (byte) 18, (short) 97, 1, 1, 0, 2);
    System.arraycopy("signed".getBytes(StandardCharsets.US_ASCII), 0, pkt, len, 6);
    Mac mac = Mac.getInstance("HmacSHA1");
    mac.init(new SecretKeySpec("key".getBytes(), "HmacSHA1"));
    mac.update(pkt, 0, len + 6);
    // HMAC-SHA1 gives 20 bytes; they are computed over the whole packet with the signature field
    // still holding its first contents, then written over that field.
    System.arraycopy(mac.doFinal(), 0, pkt, len - 20, 20);
    DatagramData dgd = new DatagramData("127.0.0.1", 0);
    dgd.setMac(true, "key");
    assertEquals("signed", sendAndRead(dgd, pkt, len + 6));
  }

  /** Opens dgd on a free port of 127.0.0.1, sends pkt[0..len) to it and returns what one read gives. */
  private static String sendAndRead(DatagramData dgd, byte[] pkt, int len) throws Exception {
    InetAddress lo = InetAddress.getByName("127.0.0.1");
    // The port must be set before open, which binds it.
    try (DatagramSocket probe = new DatagramSocket(0, lo)) { dgd.setPort(probe.getLocalPort()); }
    assertTrue("open", dgd.open());
    byte[] got = new byte[64];
    try (DatagramSocket out = new DatagramSocket()) {
      out.send(new DatagramPacket(pkt, len, lo, dgd.getPort()));
      int n = dgd.read(got);
      // Math.max keeps a negative read from making the String constructor throw; the result is
      // then empty.
      return new String(got, 0, Math.max(n, 0), StandardCharsets.US_ASCII);
    } finally {
      dgd.close();
    }
  }
}
