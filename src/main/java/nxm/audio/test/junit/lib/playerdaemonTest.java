package nxm.audio.test.junit.lib;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import nxm.audio.net.PlayerIntf;
import nxm.sys.test.junit.NMTestCase;

/**
 * playerdaemon's main, run as its own program, binds "HWPlayer" in the RMI registry on
 * 127.0.0.1:1099 that this test starts; a client adds a reader channel, sets its volume and lists
 * the channels over RMI; shutdown unbinds the player, then the program exits.
 */
public class playerdaemonTest extends NMTestCase {

  public playerdaemonTest(String name) { super(name); }

  public void testMainServesRmiUntilShutdown() throws Exception {
    Registry reg;
    try {
      // The socket factory binds the registry to loopback only; if 1099 is already bound,
      // createRegistry throws ExportException and the test is skipped.
      reg = LocateRegistry.createRegistry(1099, null, port -> new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
    }
    catch (ExportException e) {
      warn("playerdaemonTest skipped: port 1099 is taken (" + e.getMessage() + ")");
      return;
    }
    File log = Files.createTempFile("playerdaemon", ".log").toFile();
    // The daemon runs in its own JVM with this classpath, so its exit on shutdown does not end the
    // test JVM; the hostname property makes its exported stubs point at 127.0.0.1.
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Djava.awt.headless=true", "-Djava.rmi.server.hostname=127.0.0.1",
        "-cp", System.getProperty("java.class.path"), "nxm.audio.lib.playerdaemon")
        .redirectErrorStream(true).redirectOutput(log).start();
    try {
      // Polls up to 300*50 ms = 15 s for the daemon to bind HWPlayer.
      for (int i = 0; i < 300 && !Arrays.asList(reg.list()).contains("HWPlayer"); i++) Thread.sleep(50);
      PlayerIntf player = (PlayerIntf)reg.lookup("HWPlayer");
      int ch = player.addReader("127.0.0.1", 47311, "ULAW", 16000);
      assertTrue("channel " + ch, ch >= 0);
      player.setVolumeRemote(75, ch, true);
      assertEquals("75 of 100 is +10 dB", 10f, player.getVolume(ch));
      assertTrue(player.getPlayerChannelInfo().contains("port: 47311"));
      // The call may end in RemoteException because the program exits before replying.
      try { player.shutdown(); } catch (java.rmi.RemoteException e) { /* the program exits during the call */ }
      assertTrue("program ended", p.waitFor(20, TimeUnit.SECONDS));
      assertEquals(new String(Files.readAllBytes(log.toPath())), 0, p.exitValue());
      assertFalse("HWPlayer unbound", Arrays.asList(reg.list()).contains("HWPlayer"));
    }
    finally {
      // Runs even when an assertion fails; unexporting the registry frees port 1099.
      p.destroyForcibly();
      UnicastRemoteObject.unexportObject(reg, true);
      log.delete();
    }
  }
}
