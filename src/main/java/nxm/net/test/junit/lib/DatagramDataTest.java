/*
 * Exercises DatagramData by running four multicast writer/reader thread pairs and checking that
 * each reader sees every message count. Pair i shares group 232.0.1.i and port 9000. Writers send
 * small XML messages that carry a name and a running count. Readers parse them back, record the
 * counts in a shared static map keyed by name, and keep the longest packet read in a shared static
 * field. doTest starts the readers before the writers, waits for the writers to finish, then stops
 * the readers and checks the map. testRead runs doTest twice with different DatagramData packet
 * buffer sizes, and main runs it once with per-packet logging instead of assertions.
 */
package nxm.net.test.junit.lib;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import nxm.net.lib.DatagramData;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.lib.XmlFile;
import nxm.sys.test.junit.NMTestCase;

public final class DatagramDataTest extends NMTestCase {
    /**
     * Set only by main. When true, readers log each packet and check arrival order, and doTest
     * logs progress instead of asserting on the results.
     */
    private static boolean runFromMain = false;

    /**
     * Each reader thread fills this at the end of its run with the distinct COUNT values it
     * parsed. A later run with the same reader names replaces the earlier entries rather than
     * adding to them.
     */
    private static HashMap<String, TreeSet<Integer>> results = new HashMap<String, TreeSet<Integer>>();

    /**
     * Set before the second doTest run so that an exception there is handled as the outcome
     * expected of the small buffer rather than as a failure.
     */
    private boolean expectFail = false;
    /**
     * Longest byte array returned by any reader's read. All reader threads update it, and it is
     * reset to zero before the small-buffer run.
     */
    private static int maxBufLength = 0;

    static private final int MAXPKTBUF = 0x8000;
    /**
     * Messages with COUNT 0 to 9 are 43 bytes, 10 to 99 are 44 and 100 to 127 are 45, so with this
     * size the last 28 messages of each writer do not fit.
     */
    static private final int SMALLPKTBUF = 44;
    /**
     * Captured once when the class loads, so the finally block in testRead can put the global
     * DatagramData setting back after both runs.
     */
    static private int origPktBufSize = DatagramData.getPktBufferSize();

    public DatagramDataTest(String name) {
        super(name, null);
    }

    public DatagramDataTest(String name, Midas _midas) {
        super(name, _midas);
    }



    // Runs with a large buffer first, then with a small one that is expected to cap the packet length
    public void testRead() {
// Skip testing multicast for NeXt
	if (Shell.isNeXtOpt()) {
		return;
	}
        try {
            int bufToSet = MAXPKTBUF;
            DatagramData.setPktBufferSize(bufToSet);
            doTest();
            // Reset before the second run so the catch below sees only reads made with the small
            // buffer.
            expectFail = true;
            maxBufLength = 0;
            bufToSet = SMALLPKTBUF;
            DatagramData.setPktBufferSize(bufToSet);
            doTest();
        } catch (Exception e) {
            if (!expectFail) {
                fail("Failed with exception:" + e);
            } else {
                // Reached only when the small-buffer run throws. The longest read must then equal
                // the 44-byte buffer size.
                assertEquals("Setting max paket buf size", SMALLPKTBUF, maxBufLength);
            }
        } finally {
            DatagramData.setPktBufferSize(origPktBufSize);
        }
    }

    /**
     * Sends count XML messages to one multicast group and port. Any exception is kept in error
     * instead of escaping the thread, so waitFor can rethrow it on the test thread.
     */
    static public class MulticastWriter extends Thread {
        String name;
        int count;
        double pause;
        DatagramSocket socket;
        InetAddress address;
        int port;
        boolean done;
        Throwable error;


        /**
         * Start a writer thread that writes 'count' XML packets
         *  to the socket
         */
        public MulticastWriter(String name,
                          int count,
                          double pause,
                          InetAddress address,
                          MulticastSocket socket,
                          int port) throws Exception {
            super("MulticastWriter: "+name);
            this.name = name;
            this.count = count;
            this.pause = pause;   //Pause between sends
            this.socket = socket;
            this.address = address;
            this.port = port;
            done    = false;
            error   = null;
            //Make me a reader of the multicast address
            socket.joinGroup(new InetSocketAddress(address, port),
                             socket.getNetworkInterface());
        }

        @Override
        public void run() {
            try {
                for (int i = 0; i < count; i++) {
                    // With name NUM0 and i equal to 3 this builds <XML><MESSAGE NAME="NUM0"
                    // COUNT="3"/></XML>, 43 bytes, which the reader parses back into MESSAGE.NAME
                    // and MESSAGE.COUNT.
                    byte[] buf=("<XML><MESSAGE NAME=\""+
                                name+"\" COUNT=\""+i+"\"/></XML>").getBytes();
                    DatagramPacket pkt = new DatagramPacket(buf, buf.length,
                                                            address, port);
                    socket.send(pkt);
                    Time.sleep(pause);
                }
            } catch (Exception e) {
                error = e;
            }
            // Set after both normal completion and a caught exception, so waitFor returns in
            // either case.
            done = true;
        } // end run method

        /**
         * Wait until the thread calling this method is done
         *  writing.
         */
        public void waitFor() {
            // Polls every 0.1 rather than joining the thread. An error recorded by run is rethrown
            // wrapped in a RuntimeException.
            while (!done) {
                Time.sleep(0.1);
            }
            if (error != null) {
                throw new RuntimeException("Error writing to socket on thread "+ this,
                                           error);
            }
        } // end waitFor method
    } // end class MulticastWriter

    /**
     * Receives messages from one group through DatagramData until waitFor sets stop. The COUNT
     * values go into a sorted set, so duplicates collapse and the highest is last().
     */
    static public class MulticastReader extends Thread {
        String name;
        DatagramData dgd;
        boolean stop;
        boolean done;
        Throwable error;
        TreeSet<Integer> packetValues;

        /**
         * Create a reader thread that receives XML packets from the multicast address
         */
        public MulticastReader(String name, String ip, int port) {
            super("MulticastReader: "+name);
            this.name = name;
            dgd = new DatagramData(ip, port);
            done = false;
            error = null;
            packetValues = new TreeSet<Integer>();
            // Reads use a timeout of 100 and run skips null results, so the loop can come round to
            // check stop. The writers send bare XML, so SAP and RTP are switched off.
            dgd.setTimeOut(100);
            dgd.setSAP(false);
            dgd.setRTP(false);
            // A failed open throws from the constructor, so doTest aborts before any thread is
            // started.
            if (!dgd.open()) {
                throw new MidasException("Could not open DatagramData "+
                                         "with host=" + ip + " port=" + port);
            }
        }

        @Override
        public void run() {
            try {
                // first is the expected name and firstCount the next expected COUNT. Outside main,
                // firstCount only counts packets.
                String first = name;
                int firstCount = 0;
                while (!stop) {
                    byte[] buf = dgd.read();
                    if (buf != null) {
                        if (buf.length > maxBufLength) {
                            maxBufLength = buf.length;
                        }
                        Table table = XmlFile.fastXmlToTable(new String(buf), "_", "CDATA", 0, true);
                        // Missing attributes fall back to "ERROR" and -1. A -1 still goes into
                        // packetValues and would raise the set's size.
                        String n = table.getS("MESSAGE.NAME", "ERROR");
                        int c = table.getL("MESSAGE.COUNT", -1);
                        packetValues.add(c);
                        if (DatagramDataTest.runFromMain) {

                            // A name or count mismatch only logs a warning and does not advance
                            // firstCount. So after one lost packet, every later packet from that
                            // writer is reported too.
                            if (!n.equals(first)) {
                                Shell.warning(this.name+": expected "+first+" "+firstCount+" got "+n+" "+c);
                            } else if (c != firstCount) {
                                Shell.warning(this.name+": expected "+first+" "+firstCount+" got "+n+" "+c);
                            } else {
                                Shell.info(this.name+": got "+n+" "+c);
                                firstCount++;
                            }
                        } else {
                            firstCount++;
                        }
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            done = true;
            // Publishes this reader's counts under its name into the shared map that doTest
            // checks.
            DatagramDataTest.results.put(this.name, this.packetValues);
        } // end run method

        /**
         * Stop the thread that is reading and wait for it to terminate.
         */
        public void waitFor() {
            // Unlike the writer's waitFor, this one also ends the thread by setting stop. A reader
            // error is rethrown the same way as a writer's.
            stop = true;
            while (!done) {
                Time.sleep(0.1);
            }
            if (error != null) {
                throw new RuntimeException("Error writing to socket on thread "+ this,
                                           error);
            }
        } // end waitFor method
    } // end reader class

    /**
     * Runs one pass with logging and ordering warnings instead of assertions, using whatever
     * buffer size DatagramData already has.
     */
    public static void main(String[] args) throws Exception {
        DatagramDataTest.runFromMain = true;
        DatagramDataTest.doTest();
    }
    
    static public void doTest() throws Exception {
        final MulticastWriter[] writer = new MulticastWriter[4];
        final MulticastReader[] reader = new MulticastReader[writer.length];
        // Each writer sends 128 messages with COUNT 0 to 127. The final checks expect them back as
        // 128 distinct values ending at 127.
        int ntimes = 128;  //Number to send/receive on regular run (from shell)
        double pause = 0.01;
        for (int i= 0; i < writer.length; i++) {
            String s = "NUM"+i;
            String net = "232.0.1."+i;
            int port = 9000;
            if (DatagramDataTest.runFromMain) {
                Shell.info("host = "+net+" port = "+port);
            }
            InetAddress address = InetAddress.getByName(net);
            // The writer's socket is bound to the same port and joins the group in the writer
            // constructor before it sends.
            MulticastSocket socket = new MulticastSocket(port);
            writer[i] = new MulticastWriter(s, ntimes, pause,
                                            address, socket, port);
            reader[i] = new MulticastReader(s, net, port);
        }
        if (DatagramDataTest.runFromMain) {
            Shell.info("START");
        }

        // Readers start first so they are already reading when the first message goes out.
        // Messages sent before that would be missed and fail the count check.
        for (int i = 0; i < reader.length; i++) {
            reader[i].start();
        }
        for (int i = 0; i < writer.length; i++) {
            writer[i].start();
        }
        // Writers are awaited before readers are stopped, because stopping a reader sets its stop
        // flag at once.
        for (int i = 0; i < writer.length; i++) {
            writer[i].waitFor();
        }
        for (int i = 0; i < reader.length; i++) {
            reader[i].waitFor();
        }
        if (DatagramDataTest.runFromMain) {
            Shell.info("DONE");
        } else {
            for (Map.Entry<String, TreeSet<Integer>> entry : DatagramDataTest.results.entrySet()) {
                // An empty set only warns. Any non-empty set must hold exactly ntimes distinct
                // counts, with ntimes-1, here 127, the highest.
                if (entry.getValue().size() == 0) {
                    Shell.getMidasContext().warning("************************************************************\n"+
                               "       DatagramData.doTest() NO PACKETS RECEIVED\n"+
                               "        May be test environment issue\n"+
                               "      ************************************************************");
                } else {
                    assertEquals("Messages recieved should be "+ntimes+" for thread "+entry.getKey(), 
                               ntimes, entry.getValue().size());
                    assertEquals("The last highest count found in the message should be "+entry.getValue().last()+" for thread "+entry.getKey(), 
                               ntimes-1, entry.getValue().last().intValue());
                }
            }
        }
    }
    
}
// end class DatagramDataTest
