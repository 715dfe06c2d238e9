package nxm.ucl.test.junit.prim;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.test.junit.NMTestCase;

/** zpipe: a client reader in the background, then a server writer, as two shell commands. */
public class zpipeTest extends NMTestCase {

    public zpipeTest(String name) { this(name, (Midas)null); }

    public zpipeTest(String name, Midas midas) { super(name, midas); }

    public void testServerToClient() throws Exception {
        File dir = Files.createTempDirectory("zpipeTest").toFile();
        Midas M = new Midas();
        byte[] in = new byte[6400];
        // Every 64-byte block differs from every other, so a tail taken at the wrong offset fails
        // the compare; 6400 bytes is 100 blocks of /TL=64.
        for (int i = 0; i < in.length; i++) in[i] = (byte)(i * 7 + i / 256);
        DataFile f = new DataFile(M, dir + "/in.tmp", null, 2);
        f.setFormat("SB");
        f.open();
        f.write(in, 0, in.length);
        f.close();
        int port;
        // Only finds a free port number; the socket is closed before zpipe binds to it.
        try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
        // The client runs in the background as ZCLIENT and writes to out.tmp.
        Shell.run(M, "zpipe IN=" + dir + "/out.tmp /XM_IN HOST=127.0.0.1 PORT=" + port + " /TL=64 /ACCEPTTIME=0.05 /BG /ID=ZCLIENT");
        // Gives the client 300 ms to start before the server side begins.
        Thread.sleep(300);
        assertEquals(0, Shell.run(M, "zpipe IN=" + dir + "/in.tmp /XM_OUT PORT=" + port + " /TL=64"));
        // Gives the client 1 s to write what it got before it is stopped.
        Thread.sleep(1000);
        byte[] out = stopAndRead(M, "ZCLIENT", dir);
        // what the server read before the client was connected is not kept: the output is a tail of whole buffers
        assertTrue("received " + out.length, out.length > 0 && out.length % 64 == 0);
        assertTrue(Arrays.equals(out, Arrays.copyOfRange(in, in.length - out.length, in.length)));
        for (File x : dir.listFiles()) x.delete();
        dir.delete();
    }

    /** A pause longer than /TIMEOUT in the middle of a buffer keeps the bytes already read. */
    public void testPauseMidBuffer() throws Exception {
        File dir = Files.createTempDirectory("zpipeTest").toFile();
        Midas M = new Midas();
        byte[] in = new byte[16];
        for (int i = 0; i < in.length; i++) in[i] = (byte)(i + 1);
        try (ServerSocket s = new ServerSocket(0)) {
            // Here the test itself is the server, and zpipe connects to s as a client.
            Shell.run(M, "zpipe IN=" + dir + "/out.tmp /XM_IN HOST=127.0.0.1 PORT=" + s.getLocalPort() + " /TL=8 /TIMEOUT=0.2 /ACCEPTTIME=0.05 /BG /ID=ZCLIENT2");
            try (java.net.Socket c = s.accept()) {
                c.getOutputStream().write(in, 0, 3);
                // A 600 ms pause, longer than /TIMEOUT=0.2, after 3 of 8 bytes; all 16 bytes must
                // still arrive in order.
                Thread.sleep(600);
                c.getOutputStream().write(in, 3, 13);
                // Lets the client store the last buffer before the socket closes.
                Thread.sleep(300);
            }
        }
        byte[] out = stopAndRead(M, "ZCLIENT2", dir);
        assertEquals(Arrays.toString(in), Arrays.toString(out));
        for (File x : dir.listFiles()) x.delete();
        dir.delete();
    }

    /** Stops the client reader id, waits for it to end, and returns what it wrote to dir/out.tmp. */
    private static byte[] stopAndRead(Midas M, String id, File dir) throws Exception {
        Shell.run(M, "STOP " + id);
        // Up to 5 s for the id to leave the registry, so that out.tmp is complete when read.
        for (int i = 0; i < 100 && M.registry.get(id) != null; i++) Thread.sleep(50);
        DataFile o = new DataFile(M, dir + "/out.tmp");
        o.open();
        byte[] out = new byte[(int)o.getSize()];
        o.read(out, 0, out.length);
        o.close();
        return out;
    }
}
