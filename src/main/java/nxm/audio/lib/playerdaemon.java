/*
 * Runs an audio playback daemon that turns network audio streams into local sound output. The
 * constructor opens an hwplayer, reads its line limit, fills a pool of free channel numbers,
 * builds a mu-law decode table and, by default, binds a RemotePlayerDelegate under "HWPlayer" in
 * an RMI registry. addReader takes numbers from that pool, gets a SourceDataLine from hwplayer for
 * each, and starts a DataReader on a host and consecutive ports; removeReader returns the number
 * to the pool. The per-channel setters look the DataReader up in readers, change it and put it
 * back, some also applying the change to the hwplayer line. run idles until stopPlayer clears its
 * flag, and close stops everything and unbinds the name.
 */
package nxm.audio.lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.SourceDataLine;

import nxm.audio.net.CustomRMISocketFactory;
import nxm.audio.net.RemotePlayerDelegate;

public class playerdaemon implements Runnable,Serializable {
  private static final long serialVersionUID = 4487655833304615810L;
  /**
   * Static, so getPlayer returns the player of the most recently built daemon, and close on any
   * instance sets it to null for all.
   */
  private static hwplayer hwp;
  /**
   * Channel number to "host:port" text, kept in step with readers by addReader and removeReader.
   */
  private TreeMap<Integer,String> readerLookup = new TreeMap<Integer,String>();
  /**
   * Transient, so default serialization skips it; writeObject and readObject carry it separately
   * after the other fields.
   */
  private transient Map<Integer,DataReader> readers = Collections.synchronizedMap(new TreeMap<Integer,DataReader>());
  /**
   * Pool of free channel numbers; only the keys matter, the values are empty strings.
   */
  private TreeMap<Integer,String> openChannels = new TreeMap<Integer,String>();
  /**
   * Comes from hwp.getMaxLines; AudioSystem.NOT_SPECIFIED turns off the limit check in addReader
   * and leaves the pool empty.
   */
  private static int maxChannels;
  private static String rmiHost = "127.0.0.1";
  private static int rmiPort= 1099;
  private boolean DEBUG=false;
  /**
   * Loop flag for run; only stopPlayer clears it.
   */
  private boolean run=true;
  /**
   * 256-entry mu-law table built once and handed to every DataReader.
   */
  private short [] decodeTable;
  /**
   * Set only by main, which also sets play; close interrupts it.
   */
  private static Thread daemon=null;  
  private static playerdaemon play=null;
  private RemotePlayerDelegate playerDelegate;

  public void setVerbose(boolean verbose) {
    DEBUG=verbose;
  }

  public static hwplayer getPlayer() {
    return(hwp);
  }

  /**
   * Applies the flag to every reader; an exception from any reader is printed and ends the loop,
   * leaving later readers unchanged.
   */
  public void setSocketDebug(boolean debug) {
    try {
      Iterator<Integer> spi=readers.keySet().iterator();
      DataReader dr=null;
      Integer key;
      while (spi.hasNext()) {
        key=spi.next();
        dr=readers.get(key);
        dr.setVerbose(debug);
        // Stores the same object under the same key, so the map's keys and order stay the same
        // during the iteration.
        readers.put(key,dr);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * For a channel with no reader dr is null, so the call throws NullPointerException, which is
   * caught and printed; the other per-channel setters below behave the same way.
   */
  public void setSocketDebug(boolean debug,int channel) {
    try {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      dr.setVerbose(debug);
      readers.put(key,dr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void setPacketDebug(boolean packetDebug) {
    try {
      Iterator<Integer> spi=readers.keySet().iterator();
      DataReader dr=null;
      Integer key;
      while (spi.hasNext()) {
        key=spi.next();
        dr=readers.get(key);
        dr.setPacketDebug(packetDebug);
        readers.put(key,dr);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setPacketDebug(boolean packetDebug,int channel) {
    try {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      dr.setPacketDebug(packetDebug);
      readers.put(key,dr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setRTP(boolean rtp) {
    try {
      Iterator<Integer> spi=readers.keySet().iterator();
      DataReader dr=null;
      Integer key;
      while (spi.hasNext()) {
        key=spi.next();
        dr=readers.get(key);
        dr.setRTP(rtp);
        readers.put(key,dr);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setRTP(boolean rtp,int channel) {
    try {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      dr.setRTP(rtp);
      readers.put(key,dr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setTimeOut(int ptimeout) {
    try {
      Iterator<Integer> spi=readers.keySet().iterator();
      DataReader dr=null;
      Integer key;
      while (spi.hasNext()) {
        key=spi.next();
        dr=readers.get(key);
        dr.setTimeOut(ptimeout);
        readers.put(key,dr);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setTimeOut(int ptimeout,int channel) {
    try {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      dr.setTimeOut(ptimeout);
      readers.put(key,dr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setHost(String host,int channel) {
    try {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      dr.setHost(host);
      readers.put(key,dr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  public void setPort(int port,int channel) {
    try {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      dr.setPort(port);
      readers.put(key,dr);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /**
   * Detaches and closes the reader before changing its target, then setOff either reopens it on a
   * new hwplayer line with its stored volume and pan or leaves it closed.
   */
  public void setHostPort(String host,int port,int channel,String audiotype,boolean on) {
    try {
      if (DEBUG) {
	System.out.println("playerdaemon: (setHostPort) "+host+"/"+port+".type:"+audiotype+".chan:"+channel);
      }
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      dr.setLine(null);
      dr.close();
      dr.setHost(host);
      dr.setPort(port);
      int audiotypenum=1;
      // "ULAW" in any case gives type 0; anything else, null included, gives 1.
      if ((audiotype!=null) && (audiotype.compareToIgnoreCase("ULAW")==0)) {
	audiotypenum=0;
      }
      dr.setAudioType(audiotypenum);
      readers.put(key,dr);
      if (on) {
	setOff(false,channel);
      } else {
	setOff(true,channel);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void main(String[] args) {
    try {
      play = new playerdaemon();
      daemon = new Thread(play);
      // Runs the idle loop one priority below the caller; at MIN_PRIORITY this throws
      // IllegalArgumentException, which is caught below.
      daemon.setPriority(Thread.currentThread().getPriority()-1);
      daemon.start();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Binds a RemotePlayerDelegate wrapping this daemon under "HWPlayer"; rebind replaces any
   * earlier binding, and a failure is only printed, leaving the daemon unbound.
   */
  private void registerPlayer() {
    String name="HWPlayer";
    StringBuffer nameBuf=new StringBuffer("//");
    nameBuf.append(rmiHost);
    nameBuf.append(":");
    nameBuf.append(rmiPort);
    nameBuf.append("/"+name+":");
    nameBuf.append("localhost");
    if (DEBUG) System.out.println("binding player with name: "+name);
    try {
      playerDelegate = new RemotePlayerDelegate(this);
      Registry reg = getRMIRegistry();
      reg.rebind(name, playerDelegate);
    } catch (Exception e) {
      e.printStackTrace();
    }
 }

  /**
   * Any RemoteException, ConnectException included, leaves retry true, so this loops with no pause
   * until list() succeeds and returns only a working registry.
   */
  private Registry getRMIRegistry() {
    Registry reg = null;
    // Get a handle to the RMI Registry
    // keep trying until it is up and running
    boolean retry = true;
    while (retry) {
      try {
        reg = LocateRegistry.getRegistry(rmiHost, rmiPort, new CustomRMISocketFactory());
        reg.list();
        retry = false;
      } catch (ConnectException ce) {
        retry = true;
      } catch (RemoteException re) {
      }
    }

    return reg;
  }

  /**
   * Returns the last channel number assigned, or -1 when the limit blocks the request or
   * numChannels is zero or less. Example: maxChannels 4 with channels 0 and 2 in use and
   * numChannels 2 takes channels 1 and 3 on ports iport and iport+1, returning 3.
   */
  public int addReader(String ihost,int iport,String audiotype,int pbufsize,int numChannels) {
    int index=-1;
    String val=ihost+":"+iport;
    synchronized(readers) {
    int currentSize = readers.size();
    // The whole request fails when it would exceed the limit, so no channel is opened in part.
    if (maxChannels!=javax.sound.sampled.AudioSystem.NOT_SPECIFIED && currentSize+numChannels>maxChannels) {
      System.err.println("Cannot open "+ihost+":"+iport+"...");
      System.err.println("Insufficient number of open channels remaining...");
    } else {
      int audiotypenum=1;
      if ((audiotype!=null) && (audiotype.compareToIgnoreCase("ULAW")==0)) {
	audiotypenum=0;
      }
      DataReader dataReader=null;
      if (DEBUG) System.out.println("addReader host: "+ihost+".port="+iport+".Type="+audiotype+". size="+pbufsize+".chans="+numChannels+". num="+audiotypenum);
      for (int i=0;i<numChannels;i++) {
        // Each channel takes the lowest free number. With no line limit (NOT_SPECIFIED) the pool
        // starts empty, and when no number is free the next one is readers.size().
        Integer key=openChannels.isEmpty() ? Integer.valueOf(readers.size()) : openChannels.firstKey();
        // Each channel gets its own hwplayer line under the same number, and the reader writes
        // decoded audio to it.
        SourceDataLine line=hwp.addChannel(key.intValue(),null,pbufsize);
        dataReader=new DataReader(key,decodeTable,audiotypenum,line);
        dataReader.open(ihost,(iport+i));
        dataReader.start();
        readers.put(key,dataReader);
        // Removing the key after the put makes the next pass take a different number, both from
        // the pool and, with no limit, from the grown readers.size().
        openChannels.remove(key);
        val=ihost+":"+(iport+i);
        readerLookup.put(key,val);
        index=key.intValue();
      }
    }
    }
    return(index);
  }


  /**
   * Autoboxes the channel; for a channel with no reader the NullPointerException reaches the
   * caller.
   */
  public String getHostPort(int channel) {
    DataReader dr=readers.get(channel);
    StringBuffer hostPort=new StringBuffer(dr.getHost());
    hostPort.append(":");
    hostPort.append(dr.getPort());
    return(hostPort.toString());
  }



  /**
   * Uses RMI by default, so the daemon is published as "HWPlayer".
   */
  public playerdaemon() {
    this(true);

  }

  public playerdaemon(boolean useRMI) {
    try {
      if (DEBUG) System.out.println("Opening hwplayer");
      hwp =new hwplayer();
      hwp.open();
      
      // Static, so each new daemon overwrites the limit for all instances.
      maxChannels = hwp.getMaxLines();
      // This replaces the map from the field initializer with a fresh synchronized TreeMap, and
      // addReader and removeReader lock it while they also change openChannels.
      readers = Collections.synchronizedMap(new TreeMap<Integer, DataReader>());
      initializeOpenChannels();
      decodeTable=build_mu_decode_table();
      // Bound only now, so that remote calls find the channels and readers set up.
      if(useRMI)  {
        registerPlayer();
      }
      if (hwp==null) {
        System.err.println("Error-Could not open audio player");
	return;
      }
    } catch (Exception e) {
      // Any failure while opening is printed, and the object is still returned with whatever was
      // set up before it.
      System.err.println("Error creating:"+e);
      e.printStackTrace();
    }
    if (DEBUG) System.out.println("DONE Opening hwplayer");
  }

  /**
   * Turns off the line, shuts down the reader and returns its number to the pool, all under the
   * lock that addReader takes, so the number can't be reused halfway.
   */
  public void removeReader(int channel) {
    // readers is null after close, so the call does nothing then.
    if (readers==null) return;
    synchronized(readers) {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      hwp.setOff(true,channel);
      dr.shutdown();
      readerLookup.remove(key);
      readers.remove(key);
      openChannels.put(key, "");
    }
  }

  /**
   * Numbers 0 to maxChannels-1; with NOT_SPECIFIED, which is -1, the loop doesn't run.
   */
  private void initializeOpenChannels() {
    for(int i=0; i<maxChannels; i++) {
      openChannels.put(i, "");
    }
  }

  public void shutdown() {
    close();
  }

  /**
   * stopPlayer goes first because it needs hwp and readers still set; an unbind failure is printed
   * and doesn't stop the rest.
   */
  public void close() {
    try {
      stopPlayer();
      hwp=null;
      if (readers!=null) readers.clear();
      readers=null;
      // run ignores the interrupt, but stopPlayer has already cleared its flag, so the loop ends
      // after its current sleep.
      if (daemon!=null) daemon.interrupt();
      daemon=null;
      try {
	Registry reg = LocateRegistry.getRegistry(rmiHost, rmiPort, new CustomRMISocketFactory());
	reg.unbind("HWPlayer");
	if (DEBUG) System.out.println("HWPLAY unbound from:"+rmiHost+":"+rmiPort);
      } catch (Exception e) {
	System.err.println("Close Unbind Exception:"+e);
      }
    } catch (Exception e) {
      System.err.println("Close Exception:"+e);
    }
  }

  public String getPlayerChannelInfo() {
    StringBuffer buff=new StringBuffer();
    DataReader dr=null;
    // Iterating a synchronizedMap view needs the map's own lock; without it a concurrent addReader
    // or removeReader could break the iteration.
    synchronized(readers) {
    for(Integer key :readers.keySet()) {
      dr=readers.get(key);
      buff.append("channel: "+key+"\n");
      buff.append("host: "+dr.getHost()+"\n");
      buff.append("port: "+dr.getPort()+"\n\n");
    }
    }
    return(buff.toString());
  }

  /**
   * Clears run first so the idle thread ends; the inner try lets readers still be shut down if
   * closeAll fails. Readers stay in the map.
   */
  public void stopPlayer() {
    try {
      run=false;
      try {
	hwp.closeAll();
      } catch (Exception e) {
	System.err.println("Error stopping hwp:"+e);
	e.printStackTrace();
      }
      synchronized(readers) {
      for (DataReader dr:readers.values()) {
	hwp.setOff(true,dr.getLineNumber());
	dr.shutdown();
      }
      }
    } catch (Exception e) {
      System.err.println("Error stopping:"+e);
      e.printStackTrace();
    }
    if (DEBUG) System.out.println("Stopped Player");
  }

  /**
   * Checks the flag every 200 ms and ignores interrupts, so only stopPlayer ends the loop.
   */
  public void run() {
    while (run) {
      try {
	Thread.sleep(200);
      } catch (InterruptedException ie) {
      }
    }
  }

  // mu-law byte to 16-bit linear sample lookup table
  private short[] build_mu_decode_table() {
    short[] convbuf=new short[256];
    int i;
    for(i=0;i<256;i++){
      // Entry i is the table slot for a signed mu-law byte b with i = b+128, so callers index with
      // (b+128). XOR with 255 inverts all eight bits, as mu-law stores them.
      int j=i-128;
      int x=j^(255);
      // Bit 7 of x gives the sign: set gives -1, clear gives +1.
      int S1=1-2*((x&0x80)/128);
      // Bits 4 to 6 are the exponent L and bits 0 to 3 the mantissa V.
      int L=((x&0x70)/16);
      int V=(x&0xF);
      // Standard mu-law expansion: the 8031 peak magnitude is rescaled to 32767. Example: for i=0,
      // j=-128 and x=-129, so S1=1, L=7, V=15 and ds=(128*63-33)*32767/8031, which rounds to
      // 32767.
      double ds=(S1*((Math.pow(2,L)*(2*V+33))-33)*32767)/8031;
      convbuf[i]=(short)(Math.round(ds));
    }
    return(convbuf);
  }


  /**
   * Turning on takes a fresh line from hwp, reapplies the reader's stored volume and pan, and
   * reopens the reader on its stored host and port; turning off detaches and closes the reader.
   */
  public void setOff(boolean off,int channel) {
    try {
      Integer key=new Integer(channel);
      DataReader dr=readers.get(key);
      if (dr==null) {
        System.err.println("playerdaemon: setOff: no channel exits for:"+channel);
	return;
      }
      SourceDataLine line=hwp.setOff(off,channel);
      if (off==false) {
        hwp.setVolume(line,dr.getVolume());
        hwp.setPan(line,dr.getPan());
	dr.setLine(line);
	dr.open(dr.getHost(),dr.getPort());
	readers.put(key,dr);
      } else {
        dr.setLine(null);
	dr.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The pan is stored in the reader so a later setOff(false) reapplies it to the new line, then
   * applied to the current line.
   */
  public void setPan(float pan,int channel) {
    Integer key=new Integer(channel);
    DataReader dr=readers.get(key);
    if (dr==null) return;
    dr.setPan(pan);
    readers.put(key,dr);
    hwp.setPan(dr.getLine(),pan);
  }


  /**
   * The volume is kept in the reader in the same way so it outlives line changes.
   */
  public void setVolume(int volume,int channel) {
    Integer key=new Integer(channel);
    DataReader dr=readers.get(key);
    if (dr==null) return;
    dr.setVolume(volume);
    readers.put(key,dr);
    hwp.setVolume(dr.getLine(),volume);
  }


  /** Writes the non-transient fields by calling defaultWriteObject, then the readers map. */
  private void writeObject(ObjectOutputStream oos) throws IOException {
    oos.defaultWriteObject();    
    // Write out and save transient fields
    oos.writeObject(readers);
  }
    
  /** Reads the non-transient fields by calling defaultReadObject, then the readers map. */
  @SuppressWarnings("unchecked")
  private void readObject(ObjectInputStream ois) throws ClassNotFoundException,IOException {
    ois.defaultReadObject();
    // Read back transient fields
    readers = (Map<Integer,DataReader>)ois.readObject();
  }
}
