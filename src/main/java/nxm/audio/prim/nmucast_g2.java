/*
 * Streams audio as RTP packets over UDP, to one host or a multicast group, along two paths that
 * share the socket chosen in basicInit. In process(), samples read from the IN data file go out in
 * 800-sample packets through rtbuf2 and rtpack2. The Player thread plays a loaded AU file a tenth
 * of a second per packet through rtbuf and rtpack. It can frequency-shift the audio with a Hilbert
 * filter and local oscillator, copy each chunk to the OUT pipe, and move display markers and a
 * time code. Other primitives steer playback through setKey, which writes Player fields that run()
 * polls. open must run before any control call, and close stops the thread before it sends the
 * RTCP BYE.
 */
package nxm.audio.prim;

import java.io.File;
import java.io.FileInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Random;
import java.util.StringTokenizer;

import nxm.sys.inc.Keyable;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Time;
import nxm.sys.libg.Feature;
import nxm.sys.libg.GPrompt;

/**
 * Implements Keyable so controls arrive by name through setKey; getKey answers null for every
 * name.
 */
public class nmucast_g2 extends Primitive implements Keyable 
{
  private Player player = null;
  /**
   * Display block size from /BLK, default 1024; position, SETPOS, selstart and selstop multiply by
   * it and mymarker divides by it, so display units and byte positions stay in step.
   */
  private int decimate = 0;
  /**
   * baseTime is the absolute time in seconds added to or subtracted from byte-derived offsets by
   * getPtime, getJtime, gotoTime and mymarker.
   */
  private double AUbaseTime=0, PSDbaseTime=0, baseTime=0.0;
  private String psd_filename = null;
  private DataFile audio_in = null;
  private DataFile df = null;	/* pipe for "looking" at the play auds */
  private Data data = null;	/* buffer for pipe io */
  private Data auMidasData = null; /* data from IN file */

  /**
   * Gates only the IN path in process; seq and ts still advance while it is false, so a receiver
   * sees a gap in both after AHPLAY.
   */
  private boolean ahPLAY = true;
  private final static double twopi=6.283185307179586;
  private final static int INVERT_OFFSET = 1;/* don't change this- will break */
  private final static byte auType = 73;
  private boolean invert = false;
  /**
   * Field order matters: hilbert is built during construction, and hilbSize and invOutOffset come
   * from its length, 32 for an offset of 1, giving 31 and 30.
   */
  private float[] hilbert = getHilbertCoefficients(INVERT_OFFSET);
  private int hilbSize=hilbert.length-1;
  private int invOutOffset=hilbSize-1;/* audio delay in samples */
  /**
   * finvInSave keeps 30 history samples at indexes 1..30 followed by the new block; flip writes
   * results to flipout[1..nin].
   */
  private float[] flipout, finvInSave;
  /**
   * Oscillator phasor, starting at 1+0j and carried from block to block; audio_lo_inc is the
   * per-sample rotation set by Player.setFlipFreq.
   */
  private Complex audio_lo = new Complex(1.0d,0.0d);
  private Complex audio_lo_inc = new Complex(0.0d,0.0d);
  /**
   * Set in open to (31+1)/2-1 = 15, the filter's reach on each side of a sample.
   */
  private int hilb_ncoefs;
  private float flip_freq;
  private boolean DEBUG_INVERT = false;

  public int open()
  {
    // The Player must exist before setFlipFreq below, which forwards to it.
    player = new Player(this);
    decimate=MA.getL("/BLK", 1024);

    // HOST is lowercased and its first three characters later decide multicast; PORT is the
    // destination, /PORT the local port to bind, /PRANGE how many local ports to try.
    player.rthost = MA.getS("HOST").toLowerCase();
    player.rtport = MA.getL("PORT");
    player.port = MA.getL("/PORT", 7101);
    player.prange=MA.getL("/PRANGE", 8);
    psd_filename = MA.getS("OUT", null);
    setInvert(MA.getState("/INVERT", invert));
    // No file is loaded yet, so Player.setFlipFreq sees sampleRate 0 and computes the oscillator
    // step for 8000 Hz.
    setFlipFreq(MA.getF("/FF", 0.0f));
    hilb_ncoefs = (hilbSize+1)/2 - 1;
    int nin = 800;	/* larger block size makes it faster, quality? */
    // 800+1+30 = 831 entries: index 0 unused, 1..30 history, 31..830 the new block.
    int flipSize = nin + 1 + invOutOffset;
    finvInSave = new float[flipSize];
    flipout = new float[flipSize];
    // With IN present, the socket and the rtbuf2 header are built now, and process then forwards
    // whatever the file offers.
    if(MA.isPresent("IN")) {
      audio_in = MA.getDataFile("IN");
      audio_in.open();
      auMidasData = audio_in.getDataBuffer(nin, auType);
      player.initPipeAudio();
    }

    if(psd_filename != null) {
      // IN_NPTS is hardcoded at 8000
      M.info("Openning pipe " + psd_filename);
      df = new DataFile();
      // The pipe receives the decoded 16-bit samples of every chunk the Player sends, spaced
      // 1/8000 s apart.
      df.init(M, psd_filename, "1000", "SI", 0);
      double ad=1.0d/8000.0d;
      df.setXDelta(ad);
      df.open(2);
      data = df.getDataBuffer(8000, auType);
    }

    M.info("NMUCAST Player Host is " + player.rthost + ":" + player.rtport + " " +
      player.port + " " + player.multicast);
    // The thread starts idle and sends nothing until a file is loaded and play is requested.
    player.start();

    return 0;
  }

  /** Ends the Player thread, then sends the RTCP BYE and closes the socket, so nothing runs on after the primitive. */
  public int close() {
    if (player != null) {
      player.run = false;
      try {
        // Waits up to 5 s for run() to leave its loop, so the sockets are not closed under a send.
        player.join(5000);
      } catch (InterruptedException e) { }
      // Player.close needs a socket; when basicInit ran out of ports or never ran, nothing is sent
      // or closed.
      if (player.dsock != null || player.msock != null) player.close();
    }
    return 0;
  }

  public int process()
  {
    byte[] auBData = null;

    // Without IN only the Player thread sends; -1 is also returned whenever no full 800-sample
    // block is waiting.
    if(audio_in == null) return -1;

    // send 800 samples at a time
    if(audio_in.avail() < 800.0d) return -1;
    
    // Drains every full block now available; a shorter remainder waits for a later call.
    while(audio_in.avail() >= 800.0d) {
      int inAu = audio_in.read(auMidasData);
      if(inAu <= 0) continue;
      
      // The payload lands right after the 16-byte header that makeHeader2 wrote once; only SEQ and
      // TS change per packet.
      auBData = auMidasData.castB(false);
      System.arraycopy(auBData, 0, player.rtbuf2, player.DATA, auBData.length);
      player.rtpack2.setData(player.rtbuf2, 0, auBData.length);
      player.rtpack2.setLength(player.DATA + auBData.length);	/* header and payload, with this seq */
      // pack keeps the low 2 bytes of seq, so the wire sequence wraps at 65536 while the int keeps
      // counting.
      player.pack(player.rtbuf2, player.SEQ, player.seq, 2);
      player.pack(player.rtbuf2, player.TS, player.ts, 4);
      try {
	// Send failures are dropped so one bad packet does not end the loop; the multicast flag from
	// basicInit picks the socket.
	if(ahPLAY)
	  if(player.multicast) player.msock.send(player.rtpack2); else player.dsock.send(player.rtpack2);
      } catch(Exception ee) { /* ignore errors */ }
      player.seq++;
      // The RTP timestamp advances by samples: payload bytes divided by the bytes per sample of
      // auType.
      player.ts += auBData.length / Data.getBPS(auType);
    }
    
    return 0;
  }

  /**
   * Returns offset leading zeros and then 31 taps odd-symmetric about index offset+15: tap
   * offset+k is minus tap offset+30-k, and every odd k is zero. flip reads only the left half and
   * forms the right half through its in[i+j]-in[i-j] difference.
   */
  public float[] getHilbertCoefficients(int offset) {
    float[] coeff = new float[offset+31];
    coeff[offset+0] = -0.0033953045f;
    coeff[offset+1] = 0.000000000e+00f;
    coeff[offset+2] = -0.005865184f;
    coeff[offset+3] = 0.000000000e+00f;
    coeff[offset+4] = -0.013438462f;
    coeff[offset+5] = 0.000000000e+00f;
    coeff[offset+6] = -0.028142288f;
    coeff[offset+7] = 0.000000000e+00f;
    coeff[offset+8] = -0.05348362f;
    coeff[offset+9] = 0.000000000e+00f;
    coeff[offset+10] = -0.09803945f;
    coeff[offset+11] = 0.000000000e+00f;
    coeff[offset+12] = -0.19356379f;
    coeff[offset+13] = 0.000000000e+00f;
    coeff[offset+14] = -0.6302204f;
    coeff[offset+15] = 0.000000000e+00f;
    coeff[offset+16] = 0.6302204f;
    coeff[offset+17] = 0.000000000e+00f;
    coeff[offset+18] = 0.19356379f;
    coeff[offset+19] = 0.000000000e+00f;
    coeff[offset+20] = 0.09803945f;
    coeff[offset+21] = 0.000000000e+00f;
    coeff[offset+22] = 0.05348362f;
    coeff[offset+23] = 0.000000000e+00f;
    coeff[offset+24] = 0.028142288f;
    coeff[offset+25] = 0.000000000e+00f;
    coeff[offset+26] = 0.013438462f;
    coeff[offset+27] = 0.000000000e+00f;
    coeff[offset+28] = 0.005865184f;
    coeff[offset+29] = 0.000000000e+00f;
    coeff[offset+30] = 0.0033953045f;
    return(coeff);
  }


  public void setInvert(boolean state) {
    invert = state;
  }

  public boolean getInvert() {
    return invert;
  }

  /**
   * Only ON or TRUE, in any letter case, turn inversion on; every other string turns it off.
   */
  public void setInvert(String stateStr) {
    String temp = stateStr.toUpperCase();
    boolean newval = false;
    if(temp.equals("ON") || temp.equals("TRUE")) {
      newval = true;
    }
    setInvert(newval);
  }

  /**
   * The Player clamps the value, stores it in flip_freq and recomputes the oscillator step, so
   * getFlipFreq returns the clamped value; the Player must already exist.
   */
  public void setFlipFreq(float newff) {
    player.setFlipFreq(newff);
  }

  public float getFlipFreq() {
    return flip_freq;
  }

  /**
   * Mutable complex number used as the oscillator phasor; mult and div change this instance in
   * place.
   */
  private class Complex {
    float real;
    float imag;

    public Complex(float r, float i) {
      real = r;
      imag = i;
    }

    public Complex(double r, double i) {
      this((float)r, (float)i);
    }

    public float real() {
      return real;
    }

    public void real(float in) {
      real = in;
    }

    public float imag() {
      return imag;
    }

    public void imag(float in) {
      imag = in;
    }

    public void div(float in) {
      real /= in;
      imag /= in;
    }

    public float abs() {
      return (float)(Math.sqrt(real*real + imag*imag));
    }

    public void add(Complex in) {
      real(real() + in.real());
      imag(imag() + in.imag());
    }

    public void mult(Complex in) {
      // Both parts come from the old values before either field is stored, so the product never
      // mixes in a half-updated value.
      float real = (real() * in.real()) - (imag() * in.imag());
      float imag = (real() * in.imag()) + (imag() * in.real());
      this.real = real;
      this.imag = imag;
    }

  }

  /**
   * Play position as a time string: dataHead over the file's byte rate plus baseTime, with
   * everything up to and including "::" stripped; dataHead counts the 32 leading bytes of auData
   * too.
   */
  public String getPtime()
  {
    double rate=player.BytesPerSec;
    String tstr = Time.toString(((player.dataHead/rate+baseTime)),9);
    tstr = tstr.substring(tstr.indexOf("::")+2);
    return(tstr);
  }

  /**
   * Same position in seconds at a fixed 8000 bytes per second; for example dataHead 16032 with
   * baseTime 0 gives 2.004 s.
   */
  public double getJtime()
  {
    double rate=8000.0;	/* must always be 8ksps */
    return ((player.dataHead/rate+baseTime));
  }

  public void play() { if(player != null) player.play(); }
  public void stop() { if(player != null) player.pstop(); }
  /**
   * position(10) with decimate 1024 asks setPosition for 10240, which it scales again by
   * markermultiply.
   */
  public void position(int value) { if(player != null) player.setPosition(value*decimate);}
  public void selstart(float value) { if(player != null) player.selStart=value*decimate;}
  public void selstop(float value) { if(player != null) player.selStop=value*decimate;}
  public void load(String name) { if(player != null) player.load(name); }

  /**
   * Unknown names return null and recognised ones return value, LOAD included whether or not a
   * file was found; names that reach the Player need open to have run.
   */
  public Object setKey(String name, Object value)
    {
      if(name.equals("PLAY"))
      {
        player.play();
      }
      else if(name.equals("STOP"))
      {
        player.pstop();
      }
      else if(name.equals("AHPLAY"))
      {
	ahPLAY=true;
      }
      else if(name.equals("AHSTOP"))
      {
	ahPLAY=false;
      }
      else if(name.equals("MARKER"))
      {
        // Markers set here are moved by Player.mymarker as the head advances or jumps.
        player.marker = (Feature)value;
      }
      else if(name.equals("TIMECODE"))
      {
        player.TimeCode = (GPrompt)value;
      }
      else if(name.equals("PSDMARKER"))
      {
        player.psdmarker = (Feature)value;
      }
      else if(name.equals("PSDMARKER1"))
      {
        player.psdmarker1 = (Feature)value;
      }
      else if(name.equals("PSDMARKER2"))
      {
        player.psdmarker2 = (Feature)value;
      }
      else if(name.equals("PSDMARKER3"))
      {
        player.psdmarker3 = (Feature)value;
      }
      else if(name.equals("PSDMARKER4"))
      {
        player.psdmarker4 = (Feature)value;
      }
      else if(name.equals("PSD2MARKER"))
      {
        player.psd2marker = (Feature)value;
      }
      else if(name.equals("AUBASETIME"))
      {
        AUbaseTime = Convert.o2d(value);
      }
      else if(name.equals("PSDBASETIME")) 
      {
	PSDbaseTime = Convert.o2d(value);
      }
      else if(name.equals("BASETIME")) 
      {
	baseTime = Convert.o2d(value);
      }
      else if(name.equals("LOAD"))
      {
        // Each name in AUX.READ, split on '|', is looked up as AUX.<name> to get a directory; the
        // first directory holding the file wins and later ones are not checked.
        String fileToLoad = (String) value;
	String aux_read = (String) MR.get("AUX.READ");

	StringTokenizer st = new StringTokenizer(aux_read,"|");
	while (st.hasMoreElements()) {
	  String part=st.nextToken();
	  String sub_aux=(String) MR.get("AUX."+part);
		// A '+' cuts the path there and appends the user name and a slash; "/data/+" with ENV.USER
		// "u" becomes "/data/u/".
		int badchar=sub_aux.indexOf('+');
		if (badchar != -1) {
		  String user=(String) MR.get("ENV.USER");
		  sub_aux = new String(sub_aux.substring(0,badchar) + (user + "/"));
		}

	  File myFile = new File((sub_aux + fileToLoad).toLowerCase());	/* the path loaded below */
	  if(myFile.exists()) {
	    // Loads the same lowercased path that was just tested.
	    String outFile = new String(sub_aux + fileToLoad);
	    outFile = outFile.toLowerCase();
	    System.out.println("Found the file, loading " + outFile + ", exiting.");
	    player.load(outFile);
	    return value;
	  }
	}
	return value;
      }
      else if(name.equals("SETPOS"))
      {
        int ival = Convert.o2l(value);
        // value times decimate reaches setPosition in samples, which turns it into a byte
        // position.
        player.setPosition(ival*decimate);
      }
      else if(name.equals("SELSTART"))
      {
        double sample = Convert.o2d(value);
        player.selStart=sample*decimate;
      }
      else if(name.equals("SELSTOP"))
      {
        double sample = Convert.o2d(value);
        player.selStop=sample*decimate;
      }
      else if(name.equals("SCLEAR"))
      {
        player.old_marker=0.0;
      }
      else if(name.equals("BLK"))
      {
        // Only later positions and marker updates use the new size; markers already placed stay
        // where they are.
        decimate=Convert.o2l(value);
      }
      else if(name.equals("TIME"))
      {
	double targettime=Convert.o2d(value);
        // TIME is in absolute seconds; gotoTime removes baseTime before converting.
        player.gotoTime(targettime);
      }
      else
      {
        return(null);
      }
      return(value);
    }

  public Object getKey(String name)
    {
      return(null);
    }

  private static String keys[]={"NUMROWS","NUMCOLS","COLVECSIZE","CURROW","CURCOL","SCELL","CELL","COLUMNVECTOR"};

  public String [] getKeys()
    {
      return(keys);
    }

  /**
   * Reads and writes fields of the enclosing primitive (invert, the filter buffers, baseTime,
   * decimate, the OUT pipe) and is steered through flags: play and stop are requests that run()
   * turns into the playing state.
   */
  public class Player extends Thread
  {
    public nmucast_g2 nmplayer = null;
    private FileInputStream fis = null;
    /**
     * play and stop are set from other threads and consumed in run(), which alone changes playing;
     * clearing run ends the loop.
     */
    private boolean playing = false, loaded = false, run=true, play=false, stop=false, setPos = false;
    private String currentName = null;
    private int magicNum = 0, dataLocation = 0, dataSize = 0, dataFormat = 0;
    private int sampleRate = 0, channelCount = 0;
    private double duration = 0.0, time=0.0, timeLast=0.0, old_marker=0;
    private double selStart=0.0, selStop=0.0;
    static final int OFFSET = 32;
    static final boolean DEBUG = false;
    /**
     * auData holds the samples from index OFFSET on; the first 32 entries stay zero.
     */
    private byte[] auData = null,  zeroData=null;
    private int  dataChunk=0;
    private boolean rollOver=false;

    private String rthost;
    /**
     * port is the local bind port and rtport the destination; init2 and init3 replace the starting
     * seq with the low 16 bits of a fresh random SSRC.
     */
    private int port, rtport,  prange, seq=0xabcd, src, ts=1193046, mode;
    private DatagramPacket rtpack, rtpack2;
    private DatagramSocket dsock;
    private MulticastSocket msock;
    private boolean multicast = false;
    private int ttl = 3;
    private Random rng = new Random();
    private InetAddress rtaddr;
    /**
     * rtbuf carries the Player's AU packets and rtbuf2 the IN packets from process; each has its
     * own header.
     */
    private byte[] rtbuf, rtbuf2;
    private short[] decodeTable;

    private static final String typeList = "LIN16,MULAW";
    private static final int T_LIN16   = 1;
    private static final int T_MULAW    = 2;

    private static final int RTP_PT_LIN8 = 11;
    private static final int RTP_PT_LIN16 = 96;
    private static final int RTP_PT_PCMU = 0;
    private static final int RTP_VERSION = 2;
    private static final int RTP_BYE = 203;

    private static final int RTP_CC = 1;  // packet will have one csrc value

    // defines for byte offsets within our UDP packet + RTP headers
    private static final int VER = 0;
    private static final int SEQ = 2;
    private static final int TS = 4;
    private static final int SSRC = 8;
    private static final int CHAN = 12; // non-standard
    /**
     * The fixed RTP header is 12 bytes and RTP_CC=1 adds one 4-byte CSRC word, which holds the
     * channel number at CHAN, so the payload starts at 16.
     */
    private static final int DATA = 16;
    private static final int PLEN = 2048;

    private boolean sockisok=false;
    private int chan=3;

    private int twotl;
    private int type;

    /**
     * Next byte of auData to send, running from OFFSET up to dataStop = dataSize+OFFSET.
     */
    private int dataHead=0;
    private int dataStop=0;
    public int BytesPerSec = 8000;

    byte[] rdata=null;
    byte[] newdata=null;

    private Feature marker=null;
    private Feature psdmarker=null;
    private Feature psdmarker1=null;
    private Feature psdmarker2=null;
    private Feature psdmarker3=null;
    private Feature psdmarker4=null;
    private Feature psd2marker=null;
    private GPrompt TimeCode=null;

    /**
     * Bytes per packet, a tenth of a second of audio; set by load.
     */
    private int chunk;
    private int markermultiply=1;	/* set to 2 when extracting PSDs */

    public Player(nmucast_g2 nmplayer)
    {
      this.nmplayer=nmplayer;
      this.playing = false;
      rtbuf2 = new byte[8192];
    }

    /**
     * Needs rthost and the ports set first, as open does, and prepares rtbuf2 for process.
     */
    public void initPipeAudio() 
    {
      basicInit();
      init3(); 
    }

    /**
     * Parses the 32-byte AU header of six big-endian ints, reads the samples into auData, sizes
     * the packet buffers and rewinds the head. Returns false for a bad data size or unsupported
     * encoding; I/O failures throw MidasException.
     */
    public boolean load(Object object)
    {
      int z;
      byte[] header_buf = new byte[OFFSET];
      File fobject = new File( (String)object );

      currentName = new String((String)object);

      try {
        fis = new FileInputStream(fobject);
      } catch( Exception e ) {
        throw new MidasException( "Trouble OPENNING " + currentName, e);
      }

      try {
        fis.read( header_buf, 0, OFFSET );
      } catch (Exception e) {
        throw new MidasException("Exception reading AU Header", e);
      }

      magicNum = readIEEEBytes(header_buf,0);
      dataLocation = readIEEEBytes(header_buf,4);
      dataSize = readIEEEBytes(header_buf,8);
      dataFormat = readIEEEBytes(header_buf,12);
      sampleRate = readIEEEBytes(header_buf,16);
      channelCount = readIEEEBytes(header_buf,20);

      // A negative size or one past the file length is rejected before the buffer below is
      // allocated.
      if((dataSize < 0) || ((long)dataSize > fobject.length())) {
        try { fis.close(); } catch (Exception ignore) {}
        M.error("AU File data size " + dataSize + " not valid for " + currentName);
        return(false);
      }

      try {
        auData = new byte[dataSize+OFFSET];
      } catch (Exception e) {
        throw new MidasException("AU RTP Player could not allocate buffer", e);
      }

      try {
        fis.getChannel().position(dataLocation);	/* the data start at the header's offset */
        fis.read( auData, OFFSET, dataSize );
        fis.close();
      } catch (Exception e) {
        throw new MidasException("Exception reading or closing AU Data", e);
      }
    
      // Integer division: 16000 bytes, 1 channel at 8000 Hz give 2.
      duration = dataSize / (channelCount * sampleRate);

      switch(dataFormat)
      {
        // AU encoding 1 is 8-bit mu-law and 3 is 16-bit linear PCM; any other is refused after the
        // data have already been read.
        case 0x01: type=T_MULAW; break;
        case 0x03: type=T_LIN16; break;
        default:
            M.error("AU File format " + dataFormat + " not supported");
            return(false);
      }

      // A tenth of a second is sampleRate/10 bytes, doubled for 16-bit data and for names
      // containing gcs or pipecut after their first character. At 8000 Hz mu-law that is 800
      // bytes; doubled it is 1600, with BytesPerSec 16000 and markermultiply 2.
      chunk=(sampleRate/10);
      if((currentName.indexOf("gcs") > 0) || (currentName.indexOf("pipecut") > 0) || (type == T_LIN16)) {
        chunk=2*chunk;
        BytesPerSec=16000;
        markermultiply=2;
      } else {
        BytesPerSec=8000;
      	markermultiply=1;
      }
      // rtbuf gets twice the chunk as payload room.
      twotl = chunk*2;

      rdata = new byte[chunk];
      newdata = new byte[chunk*2];
      // Grows the inversion buffers when a chunk holds more 16-bit samples than the 800 open sized
      // them for.
      if(finvInSave.length < chunk/2 + 1 + invOutOffset) {
        finvInSave = new float[chunk/2 + 1 + invOutOffset];
        flipout = new float[chunk/2 + 1 + invOutOffset];
      }
      // Used by run() to blank the payload before copying the last, short chunk.
      zeroData = new byte[dataSize+10];

      for(z=0;z<dataSize+10;z++) zeroData[z]=0;
        
      loaded = true;
      // Playback restarts at the first sample; init must run before init2 because init2 wraps the
      // rtbuf that init creates.
      dataHead=OFFSET;
      init();
      init2();
      return(true);
    }


    /**
     * Needs chunk and twotl from load; rtbuf gets the header plus twotl bytes.
     */
    public void init()
    {
      basicInit();

      rdata = new byte[chunk];
      rtbuf = new byte[DATA+twotl];
    }

    public void basicInit() 
    {
      int iprefix;

      try	/* try to determin if this is mcast */
      {
        rtaddr = InetAddress.getByName(rthost);
	iprefix=Integer.parseInt(rthost.substring(0,3));
	if((iprefix >= 224) && (iprefix <= 239)) multicast=true;
      }
      catch(Exception e) {}

      if(multicast) {
        try {
	  InetSocketAddress isa = new InetSocketAddress(rthost, port);
          // Binds to the group address and port, joins the group and sets a TTL of 3.
          msock = new MulticastSocket(isa);
	  msock.joinGroup(isa,msock.getNetworkInterface());
          msock.setTimeToLive(ttl);
        } catch(Exception e) {
	  M.info("Opening socket: "+e.getMessage());
        }
      } else {
        // Tries up to prange local ports upward from port: 7101 with 8 tries 7101 to 7108, then
        // returns with no socket and no decodeTable. An existing socket is kept on later calls.
        while(dsock==null) {
          try {
            dsock = new DatagramSocket(port);
          } catch(Exception e) {
  	    M.info("Opening socket: "+e.getMessage());
            if(--prange == 0) return;
            port++;
          }
        }
      }

      decodeTable=build_mu_decode_table();
    }

    /**
     * Wraps rtbuf for the destination and picks a fresh random SSRC; play and each rollover call
     * this, so every playback appears as a new RTP source. Mode 3 puts channel 3 in the header.
     */
    public void init2()
    {
      // get RTP packet
      rtpack = new DatagramPacket(rtbuf, rtbuf.length, rtaddr, rtport);
      mode=3;
      src = Math.abs(rng.nextInt());
      seq = src & 0xffff;
      makeHeader();
    }

    /**
     * Same setup as init2 for rtbuf2, the IN path of process.
     */
    public void init3()
    {
      // get RTP packet
      rtpack2 = new DatagramPacket(rtbuf2, rtbuf2.length, rtaddr, rtport);
      mode=3;
      src = Math.abs(rng.nextInt());
      seq = src & 0xffff;
      makeHeader2();
    }


    /**
     * Only queues a start for run(); the head is not moved, so playback resumes where it stopped
     * and restarts only after reaching the end.
     */
    public void play() 
    {
      try {
        if(loaded && (!playing)) {
	  dataStop=dataSize+OFFSET;
	  rollOver=false;
	  init2();
          play = true;
        }
      } catch(Exception ex) {
        M.info("Exception in play " + ex);
      }
    }

    public void pstop()
    {
      if(loaded && playing) stop = true;
    }

    /**
     * Clamps to half the sample rate either way and sets the step to exp(-j·2π·f/fs); 1000 Hz at
     * 8000 Hz gives an angle of π/4 and a step of (0.7071, -0.7071).
     */
    public void setFlipFreq(float newff) 
    {
      float new_rate = sampleRate ;
      if(sampleRate == 0) {
	new_rate = 8000.0f;
	System.out.println("warning: (setFlipFreq), sample rate = 0, using default = " + new_rate);
      }
      if(newff < -(new_rate/2.0)) {
	flip_freq = -(new_rate/2.0f);
      } else if(newff > (new_rate/2.0)) {
	flip_freq = new_rate/2.0f;
      } else {
	flip_freq = newff;
      }
      audio_lo_inc = new Complex((float)(Math.cos(twopi*flip_freq/((double)(new_rate)))), (float)(-Math.sin(twopi*flip_freq/((double)(new_rate)))));
    }

    public void run()
    {

      while (run) {
        try {

	  // Requests become state here, on this thread, so play and stop set elsewhere take effect on
	  // the next pass.
	  if(play && (!playing) && loaded)
	  {
	    play=false;
	    playing=true;
	  } else if(playing && stop) {
	    playing=false;
	    stop=false;
	  }

	  if((auData != null) && loaded && playing)
	  {
	    time=Time.current();
	    // A chunk is 0.1 s of audio; sending once at least 0.092 s has passed, polled every 10 ms,
	    // keeps the stream near real time.
	    if((time-timeLast) > 0.092)
	    {
	      // After a seek, the thread waits 400 ms once before sending from the new position.
	      if(setPos) 
	      {
	        sleep(400);
                setPos=false;
	      }

	      // The last chunk is padded with silence and ends playback: dataStop 10032, chunk 800 and
	      // head 9632 give dataChunk 400. When the data end exactly on a chunk boundary, the next
	      // pass finds dataChunk 0 and sends one silent packet.
	      if((dataHead+chunk) > dataStop)
	      {
	        dataChunk=dataStop-dataHead;
		rollOver=true;
		playing=false;
                System.arraycopy(zeroData,0,rtbuf,DATA,chunk);
                System.arraycopy(auData,dataHead,rtbuf,DATA,dataChunk);
	      }
	      else
	      {
		dataChunk=chunk;
                System.arraycopy(auData,dataHead,rtbuf,DATA,dataChunk);
	      }

	      // The payload is treated as big-endian 16-bit samples, shifted, and written back over
	      // the same bytes before sending.
	      if(invert) {// then copy the relevant portion
		// of the input and process it
		int nin = dataChunk/Data.getBPS(auType);
		if(DEBUG_INVERT) {
		  System.out.println("-> START sampleRate " + sampleRate);
		  System.out.println("dataChunk "+dataChunk+" nin "+nin+" invOutOffset "+invOutOffset+" rtbuf.len "+rtbuf.length);
		  System.out.println(" BYTES at [DATA] "+rtbuf[DATA]+" [DATA+1] "+rtbuf[DATA+1]+" [DATA+2] "+rtbuf[DATA+2]+" dataChunk-1 "+rtbuf[dataChunk-1]+" dataChunk "+rtbuf[dataChunk]+" dataChunk+2 "+rtbuf[dataChunk+2]+" last "+rtbuf[rtbuf.length-1]);
		  System.out.println(" audio_lo_inc "+audio_lo_inc.real()+" "+audio_lo_inc.imag());
		}

		// copy the input
		for(int i=0; i<nin; i++) {
		  int byteOffset = DATA + i*Data.getBPS(auType);
		  short sval = Convert.unpackI(rtbuf, byteOffset, (byte)'I');	/* AU 16-bit data is big-endian */
		  // New samples go to index 31 onward, behind the 30 kept from the previous block.
		  finvInSave[invOutOffset + INVERT_OFFSET + i] = (float)(sval);
		}

		// process the audio
		if(DEBUG_INVERT) {
		  System.out.println("finvInSave[0] "+finvInSave[0]+" [1] "+finvInSave[1]+" [2] "+finvInSave[2]+" [invOutOffset] "+finvInSave[invOutOffset]+" [invOutOffset+1] "+finvInSave[invOutOffset+1]+" [nin-1] "+finvInSave[nin-1]+" [nin] "+finvInSave[nin]+" [nin+1] "+finvInSave[nin+1] +" last "+finvInSave[finvInSave.length-1]);
		}
		flip(finvInSave, flipout, nin);
		if(DEBUG_INVERT) {
		  System.out.println("flipout  [0] "+flipout[0]+" [1] "+flipout[1]+" [2] "+flipout[2]+" [invOutOffset] "+flipout[invOutOffset]+" [invOutOffset+1] "+flipout[invOutOffset+1]+" [nin-1] "+flipout[nin-1]+" [nin] "+flipout[nin]+" [nin+1] "+flipout[nin+1]+ " last "+flipout[flipout.length-1]);
		}

		// copy the output
		int byteOffset = DATA;
		int flipOffset = INVERT_OFFSET;
		short shortVal;
		for(int i=0; i<nin; i++) {
		  // The float-to-short cast does not saturate, so results beyond the short range wrap.
		  shortVal = (short)(flipout[flipOffset + i]);
		  pack(rtbuf, byteOffset, shortVal, 2);	/* big-endian, as read */
		  byteOffset += Data.getBPS(auType);
		}
		if(DEBUG_INVERT) {
		  System.out.println("--- END BYTES at  [DATA] "+rtbuf[DATA]+" [DATA+1] "+rtbuf[DATA+1]+" [DATA+2] "+rtbuf[DATA+2]+" dataChunk-1 "+rtbuf[dataChunk-1]+" dataChunk "+rtbuf[dataChunk]+" dataChunk+2 "+rtbuf[dataChunk+2]+" last "+rtbuf[rtbuf.length-1]);
		}
	      }

              // The packet is always DATA+chunk bytes; a short final chunk is filled out by the
              // zero padding.
              rtpack.setData(rtbuf, 0, chunk);
              pack(rtbuf, SEQ, seq, 2);
              pack(rtbuf, TS, ts, 4);
              rtpack.setLength(DATA+chunk);
              if(multicast) msock.send(rtpack);
              else dsock.send(rtpack);


	      // The pipe gets the payload as sent, after any inversion: chunk/2 big-endian samples for
	      // LIN16, otherwise one mu-law byte per sample through decodeTable. A failure here is
	      // logged and playback goes on.
	      if(df != null) {	/* then postit to pipe controller */
		try {
		  short[] buf2 = data.castI(false);
		  int i;
		  int n = (type == T_LIN16) ? chunk/2 : chunk;
		  for(i=0; i<n; i++) buf2[i] = (type == T_LIN16) ? Convert.unpackI(rtbuf, DATA+2*i, (byte)'I') : decodeTable[rtbuf[DATA+i] & 0xff];	/* payload starts after the RTP header */
		  data.uncast(buf2, true);
		  df.write( data, n);
		} catch(Exception ex) {
		  M.info("Exception in mcData " + ex);
		}
	      }

              // The timestamp advances by chunk bytes, not by samples.
              seq++; ts += chunk;
	      // Markers show the chunk just sent, before the head moves on.
	      mymarker(dataHead);

	      // At the end the head rewinds, init2 gives a new SSRC and sequence, and PLAYDONE goes to
	      // the MAIN queue.
	      if(rollOver)
	      {
	        dataHead = OFFSET;
	        rollOver = false;
                init2();
		nmplayer.MQ.put("PLAYDONE",1,null,"MAIN");
	      }
	      else
	      {
                dataHead = dataHead + dataChunk;
	      }

              timeLast=time;
	    }
	    else
	    {
	      sleep(10);
	    }
	  }
	  else
	  {
	    // Idle poll while nothing is playing.
	    sleep(100);
	  }
        } catch (Exception e) {
	  // Exceptions are logged and the loop resumes after 1 s, so one failed send does not end the
	  // thread.
	  M.info("Exception in PLAYER.run() " + e);
	  e.printStackTrace();
	  try { sleep(1000); } catch(Exception ee) {}
        }
      }
    }

    /**
     * Writes the low `bytes` bytes of value big-endian at boff: pack(buf, 2, 0x1234ABCD, 2) stores
     * 0xAB and 0xCD in buf[2] and buf[3].
     */
    private void pack(byte[] buf, int boff, int value, int bytes)
    {
      for (int i = bytes-1; i >= 0; i--) {
        buf[boff+i] = (byte)(value & 0xff);
        value >>= 8;
      }
    }

    public void flip(float[] in, float[] out, int nin) {
      // now there's a delay of INVERT_OFFSET samples between
      // the input and the modified output.  Don't know why the
      // first point of the output buffer = 0.
      // And it seems that out[1]=in[1+hilb_ncoefs] and
      // out[nin]=in[nin+hilb_ncoefs]
      // when there's no flipping: still don't understand the syntax
      // but it works. (previously, output had the correct size,
      // but it didn't line up right: the first (nin-1) output
      // samples were all zero...
      if(flip_freq != 0.0) {
	// Each output is in[i]·Re(lo) plus Im(lo) times the Hilbert sum over odd lags 1 to 15, reading
	// in[1] through in[nin+30]. The oscillator advances once per sample and is rescaled to unit
	// magnitude after the block, so float rounding cannot make it grow or decay.
	for(int i=1+hilb_ncoefs; i<=nin+hilb_ncoefs; i++) {
	  // hilbert[15] is the lag-1 tap; the right-half taps are the negatives of the left, so only
	  // the difference of the two samples is needed.
	  float flipsum = (hilbert[hilb_ncoefs+INVERT_OFFSET-1])*(in[i+1] - in[i-1]);
	  for(int j=3; j<=hilb_ncoefs; j=j+2) {
	    flipsum = flipsum + (hilbert[hilb_ncoefs+INVERT_OFFSET-j])*(in[i+j] - in[i-j]);
	  }
	  // Index i-15 places the block at out[1..nin].
	  out[i-hilb_ncoefs] = ((audio_lo.real())*in[i] + (audio_lo.imag())*flipsum);
	  // advance the local oscillator
	  audio_lo.mult(audio_lo_inc);
	}
	// renormalize the local oscillator to unit magnitude
	audio_lo.div(audio_lo.abs());
      } else {
	// Without a shift the block passes through with a 30-sample delay.
	for(int i=1; i<=nin; i++) {
	  out[i] = in[i+invOutOffset];
	}
      }

      // The last 30 inputs become the history for the next call; with nin 800, in[801..830] move
      // to in[1..30].
      for(int i=1; i<=invOutOffset; i++) {
	in[i] = in[i+nin];
      }
    }
 
    public void gotoTime(double targetTime)
   {
     int newHead=0;
     // baseTime is removed before converting to bytes at BytesPerSec.
     newHead=(int)((targetTime-baseTime)*BytesPerSec);
     if(newHead < OFFSET) 
     {
       M.info("Caught bad position, "+newHead+" fixing");
       newHead=OFFSET;
     }
     else if(newHead > dataSize-800) 
     {
       M.info("Caught bad position, "+newHead+" fixing");
       newHead=dataSize-800;
     }
     // Clamps to [32, dataSize-800] and then skips 800 bytes. Example: 2.5 s past baseTime at 8000 B/s
     // gives 20000, so the head lands at 20800.
     dataHead=newHead+800;	/* skip ahead 800 bytes */
     // Markers move at once, whether or not playback is running.
     mymarker(dataHead);
   }

    
    /**
     * With head 20800 at 16000 B/s and decimate 1024, marker x is 10400/1024 = 10 by integer
     * division and the PSD markers' y is baseTime + 1.3 s.
     */
    public void mymarker(int head)
    {
      if(marker != null) marker.setX(head/(BytesPerSec/8000)/decimate);
      // psdmarker1 to psdmarker4 follow only while psdmarker is set.
      if(psdmarker != null) {
	double target=baseTime+(double)head/(double)BytesPerSec;
	psdmarker.setY(target);
	if(psdmarker1 != null) psdmarker1.setY(target);
	if(psdmarker2 != null) psdmarker2.setY(target);
	if(psdmarker3 != null) psdmarker3.setY(target);
	if(psdmarker4 != null) psdmarker4.setY(target);
      }
      if(psd2marker != null) {
	double target=baseTime+(double)head/(double)BytesPerSec;
	psd2marker.setY(target);
      }
      if(TimeCode != null) 
      {
	// Reads the dataHead field rather than the head argument.
	String tstr = Time.toString(((((double)dataHead/(double)BytesPerSec)+baseTime)),9);
	tstr=tstr.substring(tstr.indexOf("::")+2);
	TimeCode.setValue(tstr);
      }
    }

    /**
     * Big-endian 32-bit read: bytes 00 00 1F 40 give 8000.
     */
    private int readIEEEBytes(byte[] bytes, int offset) {
      return ((bytes[offset] & 0xFF) << 24) |
             ((bytes[offset+1] & 0xFF) << 16) |
             ((bytes[offset+2] & 0xFF) << 8) |
              (bytes[offset+3] & 0xFF);
    }

    /**
     * Indexed by the unsigned payload byte; the index is shifted by 128 before decoding, so entry
     * 0 comes out as -32767 and entry 255 as 0.
     */
    private short[] build_mu_decode_table()	// user defaults to mulaw
    {
      short[] convbuf=new short[256];

      int i,j;
    
      for(i=0;i<256;i++)
      {
        // mu-law byte to 16-bit linear
        j=i-128;
        int x = j ^ 0x7F, S, L, V;
        S = 1 - 2 * ((x & 0x80) / 0x80);
        L = (x & 0x70) / 0x10;
        V = x & 0x0F;
        convbuf[i] = (short) Math.round(S * (Math.pow(2.0, L) * (2*V + 0x21) - 0x21) * Short.MAX_VALUE/8031.0);
      }
      return(convbuf);
    }
      
    /**
     * value is in samples and becomes bytes through markermultiply before clamping. Values past
     * dataSize land 800 before the end.
     */
    public void setPosition(int value)
    {
      // 500 samples with markermultiply 2 become byte 1000; anything below 32 is raised to 32.
      value *= markermultiply;
      if(value < OFFSET) 
      {
        M.info("Caught bad position, " + value + " fixing");
        value=OFFSET;
      }
      else if(value > dataSize) 
      {
        M.info("Caught bad position, " + value + " fixing "+dataSize);
        value=dataSize-800;
      }
      dataHead=value;

      // setPos makes run() pause 400 ms before the next send; markers move here only while
      // stopped, because run() moves them while playing.
      setPos=true;
      if(!playing) mymarker(dataHead);
    }

    /**
     * Mode 5 flips the top bit of seq; 4 selects channel 0, and any other value becomes the
     * channel number written into the CHAN word of rtbuf.
     */
    private void setMode(int value)
    {
      if(value == 5) seq = seq ^ (1<<15);
      else
      {
        if(value==4) chan=0; 
        else chan=value;
        mode=value;
        pack(rtbuf, CHAN, chan, 4);
        sockisok=true;
      }
    }

    private void setMode2(int value)
    {
      if(value == 5) seq = seq ^ (1<<15);
      else
      {
        if(value==4) chan=0; 
        else chan=value;
        mode=value;
        pack(rtbuf2, CHAN, chan, 4);
        sockisok=true;
      }
    }
    /**
     * 0x81 is RTP version 2 with no padding or extension and one CSRC; the payload type follows
     * the bytes per sample of auType. Only SSRC, CHAN and SEQ are written, and process fills SEQ
     * and TS per packet.
     */
    private void makeHeader2()
    {
      // RTP version 2, no padding, 1 CSRC
      rtbuf2[VER] = (byte) 0x81;

      if(Data.getBPS(auType) == 2) rtbuf2[1] = (byte) RTP_PT_LIN16;
      else rtbuf2[1] = (byte) RTP_PT_PCMU;

      // SSRC
      pack(rtbuf2, SSRC, src, 4);

      // channel #:
      pack(rtbuf2, CHAN, chan, 4);

      // Seq:
      pack(rtbuf2, SEQ, seq, 2);

      setMode2(mode);
    }

    /**
     * Sets the packet length, so rtpack must already exist, as init2 ensures; LIN16 gets payload
     * type 96, everything else PCMU.
     */
    private void makeHeader()
    {
      // RTP version 2, no padding, 1 CSRC
      rtbuf[VER] = (byte) 0x81;

      if(type == T_LIN16) rtbuf[1] = (byte) RTP_PT_LIN16;
      else rtbuf[1] = (byte) RTP_PT_PCMU;

      // total packet size
      rtpack.setLength(DATA+twotl);

      // SSRC
      pack(rtbuf, SSRC, src, 4);

      // channel #:
      pack(rtbuf, CHAN, chan, 4);

      // Seq:
      pack(rtbuf, SEQ, seq, 2);

      setMode(mode);
    }


    /**
     * Looks the name up in typeList, keeping the current type when it is not found.
     */
    public void setType(String value)
    {
      setType(Parser.find(typeList,value,type));
    }

    private void setType(int value)
    {
      type=value;
      sockisok=true;
    }

    /**
     * Sends an 8-byte RTCP BYE, packet type 203 with the SSRC in bytes 4-7, to rtport+1, the RTCP
     * port by RTP convention. Errors there, including an rtpack that was never built, are ignored
     * before the socket is closed.
     */
    public int close()
    {
      loaded=false;
      auData=null;

      run = false;

      try {
        rtbuf[VER] = (byte) 0x81;
        rtbuf[1] = (byte) RTP_BYE;
        pack(rtbuf, SEQ, 2, 2);
        pack(rtbuf, TS, src, 4);
        rtpack.setPort(rtport+1);
        rtpack.setLength(8);
        if(multicast) msock.send(rtpack); else dsock.send(rtpack);
      } catch(Exception ignore) {
      }

      if(multicast) 
      {
        try {
	  InetSocketAddress isa = new InetSocketAddress(rthost, port);
	  msock.leaveGroup(isa,msock.getNetworkInterface());
          msock.close();
        } catch(Exception e) {
	  System.out.println("Really dead");
        }
        msock = null;
      } else dsock.close();
      return(0);
    }


  }

}
