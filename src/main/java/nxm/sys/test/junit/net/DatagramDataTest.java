/*
 * Sends numbered XML messages over four multicast groups and checks that DatagramData readers get
 * each group's messages in order. doTest builds one writer thread (a MulticastSocket joined to the
 * group) and one reader (a DatagramData opened on the same host and port) per group. It starts
 * every reader before any writer, waits for all writers to finish, then stops the readers. Each
 * thread keeps the exception that ended it, and its waitFor rethrows it wrapped in a
 * RuntimeException on the calling thread. The static runFromMain flag switches reader checks from
 * JUnit assertions to Shell warning and info lines.
 */
package nxm.sys.test.junit.net;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.lib.XmlFile;
import nxm.net.lib.DatagramData;
import nxm.sys.test.junit.NMTestCase;

public final class DatagramDataTest extends NMTestCase {

    /**
     * Set only by main; when true, readers log mismatches instead of asserting, and doTest prints
     * hosts and progress.
     */
    private static boolean runFromMain = false;
	
    public DatagramDataTest(String name){ super(name, null); }

    public DatagramDataTest(String name, Midas m) { super(name,m); }

    public void testRead(){
        // When Shell.isNeXtOpt() is true the test does nothing and passes.
        boolean isNeXtOpt = Shell.isNeXtOpt();
        if(!isNeXtOpt) {
            try { 
                // Any exception, including one rethrown by a waitFor, becomes a JUnit failure
                // here.
                doTest();
            }
            catch(Exception e){ fail("Failed with exception:" + e); }
        }
    }
	
    /**
     * Sends count messages carrying its name and counts 0 to count-1, sleeping pause seconds after
     * each send.
     */
    public static class MulticastWriter extends Thread {
		
        String name;
        int count;
        double pause;
        DatagramSocket socket;
        InetAddress address;
        int port;
        /**
         * Set at the end of run whether or not a send failed; waitFor polls it.
         */
        boolean done;
        Throwable error;

        public MulticastWriter(String name, int count, double pause, InetAddress address, MulticastSocket socket, int port) 
            throws Exception {
            super("MulticastWriter: " + name);
            this.name = name;
            this.count = count;
            this.pause = pause;
            this.socket = socket;
            this.address = address;
            this.port = port;
            done = false;
            error = null;
            // Joining in the constructor means a join failure surfaces in doTest before any thread
            // starts.
            socket.joinGroup(address);
        }

        public void run(){
            try { 
                for(int i=0; i<count; i++){
                    // For name NUM2 and i=5 this gives <XML><MESSAGE NAME="NUM2"
                    // COUNT="5"/></XML>, the attributes the reader parses back.
                    String xml = "<XML><MESSAGE NAME=\"" + name + "\" COUNT=\"" + i + "\"/></XML>";
                    byte[] buf = xml.getBytes();
                    DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);
                    socket.send(packet);
                    Time.sleep(pause);
                }
            } catch(Exception e){
                error = e;
            }
            done = true;
        }

        /**
         * Polls every 0.1 s until run has finished, then rethrows any stored send error.
         */
        public void waitFor(){
            while(!done){
                Time.sleep(0.1);
            }
            if( error != null ){
                throw new RuntimeException("Error writing to socket on thread " + this, error);
            }
        }

    }

    /**
     * Reads through DatagramData until stop is set, checking that each message has its own name
     * and that counts arrive as 0, 1, 2 and so on.
     */
    public static class MulticastReader extends Thread {
	
        String name;
        DatagramData dgd;
        boolean stop;
        boolean done;
        Throwable error;
		
        public MulticastReader(String name, String host, int port){
            super("MulticastReader: " + name);
            this.name = name;
            dgd = new DatagramData(host, port);
            done = false;
            error = null;
            // The short read timeout keeps the loop from blocking for long, so it keeps
            // re-checking stop; a null buffer is skipped.
            dgd.setTimeOut(100);
            dgd.setSAP(false);
            dgd.setRTP(false);
            // A failed open throws from the constructor, which aborts doTest before any thread is
            // started.
            if(!dgd.open()){
                throw new MidasException("Could not open DatagramData with host=" + host + " port=" + port);
            }
        }
		
        public void run(){
            try {
                String expName = name;
                int expCount = 0;
                while(!stop){
                    byte[] buf = dgd.read();
                    if(buf != null){
                        String xml = new String(buf);
                        // Missing attributes fall back to "ERROR" and -1, which can never match
                        // the expected name and count.
                        Table tbl = XmlFile.fastXmlToTable(xml, "_", "CDATA", 0, true);
                        String actName = tbl.getS("MESSAGE.NAME", "ERROR");
                        int actCount = tbl.getL("MESSAGE.COUNT", -1);
                        // In this mode a mismatch only warns and expCount does not advance, so
                        // after one lost packet every later message warns: expecting 3 but getting
                        // 4, then 5, and so on.
                        if(runFromMain){
                            if(!actName.equals(expName)){
                                Shell.warning(name + ": expected " + expName + " " + expCount + " got " + actName + " " + actCount);
                            }
                            else if(actCount != expCount){
                                Shell.warning(name + ": expected " + expName + " " + expCount + " got " + actName + " " + actCount);
                            }
                            else {
                                Shell.info(name + ": got " + actName + " " + actCount);
                                expCount++;
                            }
                        }
                        else{
                            // A failed assertion throws out of the loop, is caught below as a
                            // Throwable, and is rethrown by waitFor on the test thread.
                            assertEquals("message name", expName, actName);
                            assertEquals("message conut", expCount, actCount);
                            expCount++;
                        }
                    }
                }
            }
            catch(Throwable e){
                error = e;
            }
            done = true;
        }
		
        /**
         * Setting stop first lets the loop end on its next pass; doTest calls this only after all
         * writers are done.
         */
        public void waitFor(){
            stop = true;
            while(!done){
                Time.sleep(0.1);
            }
            if(error != null){
                throw new RuntimeException("Error writing to socket on thread " + this, error);
            }
        }
		
    }

    public static void main(String[] args) throws Exception {
        runFromMain = true;
        doTest();
    }

    /**
     * Four groups of 128 messages with a 0.01 s pause each, so each writer runs for at least about
     * 1.28 s.
     */
    public static void doTest() throws Exception {
        MulticastWriter writers[] = new MulticastWriter[4];
        MulticastReader readers[] = new MulticastReader[writers.length];
        int count = 128;
        double pause = 0.01;
        for(int i=0; i<writers.length; i++){
            String name = "NUM" + i;
            String host = "232.0.1." + i;
            int port = 9000;
            if(runFromMain) Shell.info("host = " + host + " port = " + port);
            InetAddress address = InetAddress.getByName(host);
            // All four sockets bind port 9000; MulticastSocket enables address reuse before
            // binding, which lets them share it.
            MulticastSocket socket = new MulticastSocket(port);
            writers[i] = new MulticastWriter(name, count, pause, address, socket, port);
            readers[i] = new MulticastReader(name, host, port);
        }
        if (runFromMain) Shell.info("START");
        // Readers start first so that no writer's early packets go out before a reader is
        // listening.
        for(int i=0; i<readers.length; i++){ readers[i].start(); }
        for(int i=0; i<writers.length; i++){ writers[i].start(); }
        for(int i=0; i<writers.length; i++){ writers[i].waitFor(); }
        for(int i=0; i<readers.length; i++){ readers[i].waitFor(); }
        if(runFromMain) Shell.info("DONE");
    }
	
}
