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
 * Streams Sun AU audio, or audio from an input pipe, as RTP packets to a
 * unicast or multicast host, and optionally copies the played samples to an
 * output pipe.
 */
public class nmucast extends Primitive implements Keyable {

  private boolean loaded = false;
 
  private Player player=null;

  private int decimate = 0;
  private double AUbaseTime = 0;	/* basetime set by /AUBASETIME */
  private double PSDbaseTime = 0;	/* psdbasetime set by /PSDBASETIME */
  private double baseTime = 0.0;	/* full basetime, set by BASETIME */

  private String psd_filename = null;
  private DataFile audio_in = null;	/* input audio data pipe */
  private DataFile df = null;	/* output audio data pipe, to psd */
  private Data data = null;	/* buffer for psd */
  private Data auMidasData=null;

  private boolean ahPLAY = true; /* true (default) means stream the input pipe audio.
				    to make "silent listening," issue an AHSTOP. */

  /* INVERSION */
  private static final double twopi=6.2831853071795862;
  private static final int INVERT_OFFSET = 1;
  private static final byte auType = 'I';
  private boolean invert = false;	/* true means invert */
  private float hilbert[] = getHilbertCoefficients (INVERT_OFFSET);
  private int hilbSize = hilbert.length - 1;	/* -1 for offset */
  private int invOutOffset = hilbSize - 1;	/* N */
  private float flipout[];   /* flipped output, sized for at least 800 samples */

  /* input samples, plus the invOutOffset samples kept from the previous
     block, plus one for the offset. */
  private float finvInSave[];
  private Complex audio_lo=new Complex(1.0,0.0);	/* inversion local oscillator */
  private Complex audio_lo_inc=new Complex(0.0,0.0);	/* increment to local oscillator. */
  private int hilb_ncoefs;
  private float flip_freq;		/* differs from audio_lo_inc by a sample_rate factor */
  private boolean DEBUG_INVERT = false;		/* DEBUG */


  public int open() {
    player = new Player(this);
    decimate   = MA.getL("/BLK",1024);
    player.rthost = MA.getS("HOST").toLowerCase();
    player.rtport = MA.getL("PORT");
    player.port = MA.getL("/PORT",7101);
    player.prange = MA.getL("/PRANGE",8);
    /*-- The output */
    psd_filename = MA.getS("OUT",null);

    /*-- INVERSION stuff */
    setInvert(MA.getState("/INVERT",invert));
    // player must already exist here, because setFlipFreq passes the call on to it.
    setFlipFreq (MA.getF ("/FF", 0.0F));
    // this is the number of head and tail coefficients
    hilb_ncoefs = (hilbSize+1)/2 - 1;

    // make flipout big enough to do the job
    int nin = 800;
    // This is 800 samples, plus invOutOffset history samples, plus one unused leading slot.
    int flipSize = nin+1+invOutOffset;
    finvInSave = new float[flipSize];	/* 800 plus invOutOffset plus one spare */
    flipout = new float[flipSize];

    // open the audio input pipe, if one is given
    if (MA.isPresent("IN")){
      audio_in = MA.getDataFile("IN");
      audio_in.open();
      auMidasData = audio_in.getDataBuffer(800,auType);
      player.initPipeAudio();
    }
 
    if (psd_filename != null) {
      M.info("Opening pipe " + psd_filename);
      df = new DataFile();
      // The output pipe is written at a fixed spacing of 1/8000 s, matching 8 kHz samples.
      df.init(M, psd_filename, "1000", "SI", 0);
      double ad = 0.000125; /* same as fmax 4000 */
      df.setXDelta(ad);
      df.open(2);
      data = df.getDataBuffer(8000, auType);
    }

    M.info("NMUCAST Player Host is " + player.rthost + ":" + player.rtport + " "+ player.port + " " + player.multicast);
    player.start();
    return 0;
  }

  /** Ends the Player thread, then sends the RTCP BYE and closes the socket, so nothing runs on after the primitive. */
  public int close() {
    if (player != null) {
      player.run = false;
      try {
        player.join(5000);
      } catch (InterruptedException e) { }
      if (player.dsock != null || player.msock != null) player.close();
    }
    return 0;
  }

  public int process() {
    if(audio_in == null)
      return -1;

    byte[] auBData = null;

    if (audio_in.avail() < 800){ 
      return -1;
    }

    // Whole 800-sample blocks are drained while that many are available. Each one is sent after
    // the 16-byte header in rtbuf2, and seq advances even when AHSTOP silences the send.
    while(audio_in.avail() >= 800.0){
    int inAu = audio_in.read(auMidasData);
    if (inAu > 0){   
      auBData = auMidasData.castB(false);
      System.arraycopy(auBData,0,player.rtbuf2,player.DATA,auBData.length); 
      // The packet covers the 16-byte header and the payload; the header carries this seq.
      player.rtpack2.setData(player.rtbuf2, 0, auBData.length);
      player.rtpack2.setLength(player.DATA + auBData.length);
      player.pack(player.rtbuf2, player.SEQ, player.seq, 2);
      player.pack(player.rtbuf2, player.TS, player.ts, 4);
      try{ 
      if (ahPLAY) { if (player.multicast) player.msock.send(player.rtpack2); else player.dsock.send(player.rtpack2); }
      } catch (Exception e) {}
      player.seq++;
      player.ts += auBData.length / Data.getBPS(auType);
    }
    }
    return 0;
  }

  /* 31-tap anti-symmetric Hilbert transform coefficients, stored from index offset */
  public float[] getHilbertCoefficients (int offset) {
    // Index 0 is left empty so the taps can be addressed from INVERT_OFFSET. Odd offsets are zero
    // and the taps are anti-symmetric about the centre.
    float coeff[] = new float[offset + 31];
    coeff[offset + 0] = -0.0033953045f;
    coeff[offset + 1] = 0.0f;
    coeff[offset + 2] = -0.005865184f;
    coeff[offset + 3] = 0.0f;
    coeff[offset + 4] = -0.013438462f;
    coeff[offset + 5] = 0.0f;
    coeff[offset + 6] = -0.028142288f;
    coeff[offset + 7] = 0.0f;
    coeff[offset + 8] = -0.05348362f;
    coeff[offset + 9] = 0.0f;
    coeff[offset + 10] = -0.09803945f;
    coeff[offset + 11] = 0.0f;
    coeff[offset + 12] = -0.19356379f;
    coeff[offset + 13] = 0.0f;
    coeff[offset + 14] = -0.6302204f;
    coeff[offset + 15] = 0.0f;
    coeff[offset + 16] = 0.6302204f;
    coeff[offset + 17] = 0.0f;
    coeff[offset + 18] = 0.19356379f;
    coeff[offset + 19] = 0.0f;
    coeff[offset + 20] = 0.09803945f;
    coeff[offset + 21] = 0.0f;
    coeff[offset + 22] = 0.05348362f;
    coeff[offset + 23] = 0.0f;
    coeff[offset + 24] = 0.028142288f;
    coeff[offset + 25] = 0.0f;
    coeff[offset + 26] = 0.013438462f;
    coeff[offset + 27] = 0.0f;
    coeff[offset + 28] = 0.005865184f;
    coeff[offset + 29] = 0.0f;
    coeff[offset + 30] = 0.0033953045f;
    return coeff;
  }

  public void setInvert (boolean state) {
    invert = state;
  }
  public boolean getInvert () {
    return invert;
  }
  public void setInvert (String stateStr) {
    String temp = stateStr.toUpperCase();
    boolean newval = false;
    if (temp.equals("ON") || temp.equals("TRUE")) newval = true;
    setInvert(newval);
  }
  public void setFlipFreq (float newff) {
    player.setFlipFreq(newff);
  }
  public float getFlipFreq () {
    return flip_freq;
  }

  private class Complex {
    float real;
    float imag;
    
    public Complex (float r, float i) {
      real = r;
      imag = i;
    }
    public Complex (double r, double i) {
      this ((float) r, (float) i);
    }
    
    public float real () {
      return real;
    }
    public void real (float in) {
      real = in;
    }
    public float imag () {
      return imag;
    }
    public void imag (float in) {
      imag = in;
    }
    public void div (float in) {
      real/=in;
      imag/=in;
    }
    public float abs () {
      return (float) Math.sqrt (real*real+imag*imag);
    }
    // add complex numbers.
    // otherwise, this class is just a data wrapper.
    public void add (Complex in) {
      real(real()+in.real());
      imag(imag()+in.imag());
    }
    // multiply complex numbers
    // otherwise, this class is just a data wrapper.
    public void mult (Complex in) {
      // to avoid evaluation order problems
      float real = real()*in.real()-imag()*in.imag();
      float imag = real()*in.imag()+imag()*in.real();
      this.real = real;
      this.imag = imag;
    }
    
   } /* Complex */   
    
 public String getPtime() {
    double rate = player.BytesPerSec;
    String tstr = Time.toString(player.dataHead / rate + baseTime, 9);
    // Only the part after "::" is kept, which drops the date from the time string.
    tstr = tstr.substring(tstr.indexOf("::") + 2); 
    return tstr;
  }
  public double getJtime() {
    // This fixes the rate at 8000, while getPtime uses the player's BytesPerSec. The two differ
    // for 2-byte streams.
    double rate = 8000;	
    return (player.dataHead / rate + baseTime);
  }



  public void play() {
    if (player!=null) {
      player.play();
    }
  }
  public void stop() {
    if (player!=null) {
      player.pstop();
    }
  }
  public void position(int value) {
    if (player!=null){
      player.setPosition(value*decimate);
    }
  }
  public void selstart(float value) {
    if (player!=null){
      player.selStart = value*decimate;
    }
  }
  public void selstop(float value) {
    if (player!=null){
      player.selStop = value*decimate;
    }
  }
  public void load(String name) {
    if (player!=null){
      player.load(name);
    }
  }

  public Object setKey(String name, Object value) {
    if(name.equals("PLAY")) {
      player.play();
    } else if(name.equals("STOP")) {
      player.pstop();
    } else if(name.equals("AHPLAY")) {
      ahPLAY=true;
    } else if(name.equals("AHSTOP")) {
      ahPLAY=false;
    } else if(name.equals("MARKER")) {
      player.marker=(Feature)value;
    } else if(name.equals("TIMECODE")){
      player.TimeCode=(GPrompt)value;
    } else if(name.equals("PSDMARKER")) {
      player.psdmarker=(Feature)value;
    } else if(name.equals("PSDMARKER1")) {
      player.psdmarker1=(Feature)value;
    } else if(name.equals("PSDMARKER2")) {
      player.psdmarker2=(Feature)value;
    } else if(name.equals("PSDMARKER3")) {
      player.psdmarker3=(Feature)value;
    } else if(name.equals("PSDMARKER4")) {
      player.psdmarker4=(Feature)value;
    } else if(name.equals("PSDMARKER5")) {
      player.psdmarker5=(Feature)value;
    } else if(name.equals("PSDMARKER6")) {
      player.psdmarker6=(Feature)value;
    } else if(name.equals("PSD2MARKER")) {
      player.psd2marker=(Feature)value;
    } else if (name.equals("AUBASETIME")) {
      AUbaseTime = Convert.o2d(value);
    } else if (name.equals("PSDBASETIME")) {
      PSDbaseTime = Convert.o2d(value);
    } else if (name.equals("BASETIME")) {
      baseTime = Convert.o2d(value);
    } else if(name.equals("LOAD")) {	
      
      /* Search each AUX.READ area for the file; a '+' in an area path
	 stands for the current user's directory. */
      
      String fileToLoad = (String) value;
      
      // Every name listed in AUX.READ must resolve to an AUX entry. A '+' in that entry cuts the
      // path and puts the user's directory in its place.
      String aux_read  = (String) MR.get("AUX.READ");
      

      StringTokenizer st = new StringTokenizer( aux_read, "|" );      
      String part;
      
      while (st.hasMoreElements()) {
	part = st.nextToken();
	        
	String sub_aux = (String) MR.get("AUX."+part);
	
	int badchar = sub_aux.indexOf('+');
	if ( badchar != -1) {
	  String user = (String) MR.get("ENV.USER");
	  sub_aux = new String(sub_aux.substring(0,badchar) + user + "/");
	}
	
	File myFile = new File((sub_aux+fileToLoad).toLowerCase());	/* the path loaded below */
	if(myFile.exists()) {
	  String outFile = new String (sub_aux+fileToLoad);	  	
       	  outFile = outFile.toLowerCase();   
       	  player.load(outFile);
         break;
	}
      }
    } else if(name.equals("SETPOS")) {
      // set to a display cell position
      int ival = Convert.o2l(value);
      player.setPosition(ival * decimate);
    } else if (name.equals("SELSTART")){
      double sample = Convert.o2d(value);
      player.selStart = sample*decimate;
    } else if(name.equals("SELSTOP")) {
      double sample = Convert.o2d(value);
      player.selStop = sample*decimate;
    } else if(name.equals("SCLEAR")) {
      player.old_marker = 0.0;
    } else if(name.equals("BLK")) {
      decimate = Convert.o2l(value);
    } else if(name.equals("TIME")) {
      // set to value seconds of time
      double targettime = Convert.o2d(value);
      player.gotoTime(targettime);
    } else {
      return null;
    }
    return value;
  }
  public Object getKey(String name) {
    return null;
  }
  
  private static String[] keys = {
    "NUMROWS", "NUMCOLS", "COLVECSIZE", "CURROW", "CURCOL",
    "SCELL", "CELL", "COLUMNVECTOR"};
  public String[] getKeys() {
    return keys;
  }
  
  /* --------------------------------------------------------------------------- */
  public class Player extends Thread{

    public nmucast nmplayer = null;

    private FileInputStream fis = null;

    private boolean playing = false;	/* playing -- actively streaming to RTP; the Player Thread sets this
				   in response to play and stop requests.
				*/
    private boolean loaded = false;	/* loaded -- file has been read into memory. */
    // control variables for run
    private boolean run = true;	/* run -- is used to shutdown the thread; only cleared by close. */
    private boolean play = false;	/* play is set on by play, and turned off upon acting on it. */
    private boolean stop = false;	/* stop is set on by pstop, and turned off upon acting on it. */
    private boolean setPos = false;	/* setPos is set on by setPosition, and turned off upon acting on it. */
    // data variables
    private String currentName = null;	/* currentName -- name of the last loaded file. */
    private int magicNum=0;	/* magicNum -- is set upon load. */
    private int dataLocation=0;	/* dataLocation -- is set upon load.  It is the offset
				   to where the data actually starts. 
				*/
    private int dataSize=0;	/* dataSize -- is set upon load.*/
    private int dataFormat=0;	/* dataFormat -- is set upon load; 1 (mu-law) or 3 (16-bit linear). */
    private int sampleRate=0;	/* sampleRate -- is set upon load. */
    private int channelCount=0;	/* channelCount -- is set upon load. */
    private double duration=0.0;/* duration -- is set upon load. */
    private double time=0.0;	/* time*/
    private double timeLast=0.0;	/* time*/
    private double old_marker=0.0;
    private double selStart=0.0;
    private double selStop=0.0;
    final static int OFFSET=32;
    static final boolean DEBUG = false;
    private byte[] auData=null;
    private byte[] zeroData=null;
    private int dataChunk = 0;	/* dataChunk is the number of bytes moved from auData to the socket buffer */
    /* in the current pass of Player.run. */
    private boolean rollOver = false; /* tells Player we've reached the end of file. */


    private short newval = 0;
    private short adjval = 0;



    // RTP socket variables
    private String rthost;
    private int port;
    private int rtport;
    private int prange;
    private int seq = 43981; //0xABCD
    private int src;
    private int ts = 1193046;
    private DatagramPacket rtpack;
    private DatagramPacket rtpack2;
    private DatagramSocket dsock;
    private MulticastSocket msock;
    private boolean multicast = false;
    /* ttl = 3:
       0: Restricted to the same host
       1: Restricted to the same subnet
       32: Restricted to the same site
       64: Restricted to same region
       128: Restricted to same continent
       255: Unrestricted in scope
    */
    private int ttl = 3;

    private Random rng = new Random();

    private InetAddress rtaddr;
    private byte rtbuf[];
    private byte rtbuf2[];
    private short decodeTable[]; // for mu-law decoding

    private short[] outbuf;

    // constants for rtps:
    private static final String typeList="LIN16,MULAW";
    private static final int T_LIN16 = 1;
    private static final int T_MULAW = 2;

    private static final int RTP_PT_LIN8 = 11;
    private static final int RTP_PT_LIN16 = 96;
    private static final int RTP_PT_PCMU = 0;
    private static final int RTP_VERSION = 2;
    private static final int RTP_BYE = 203;
    private static final int RTP_CC = 1;

    private static final int VER = 0;
    private static final int SEQ = 2;
    private static final int TS = 4;
    private static final int SSRC = 8;
    private static final int CHAN = 12;
    private static final int DATA = 16;
    private static final int PLEN = 2048;
    private boolean sockisok = false;
    private int mode;
    private int chan = 3;
    /* twotl = payload buffer length, twice the chunk */
    private int tl;
    private int twotl; 
    private double scale = 1.0;
    private int type;
    private int dataHead = 0;	/* dataHead is the next byte read from the loaded file data */
    private int dataStop = 0;
    public int BytesPerSec = 8000;
    byte[] rdata = null;
    byte[] newdata = null;
    private Feature marker = null;	// marks progress
    private Feature psdmarker = null;
    private Feature psdmarker1 = null;
    private Feature psdmarker2 = null;
    private Feature psdmarker3 = null;
    private Feature psdmarker4 = null;
    private Feature psdmarker5 = null;
    private Feature psdmarker6 = null;
    private Feature psd2marker = null;
    private GPrompt TimeCode = null;
    private int chunk; /* bytes sent per RTP packet */
    private int markermultiply = 1;

    /*-----------------------------------------------------------------------
      ** public Player(nmucast nmplayer)
      **
      ** Constructor for Player
      **-----------------------------------------------------------------------*/
    public Player(nmucast nmplayer){
      this.nmplayer=nmplayer;
      this.playing=false;
      rtbuf2 = new byte[8192];

    }

    /*-----------------------------------------------------------------------
      ** public void initPipeAudio()
      **
      ** caller: nmucast open().
      **
      ** Sets up the socket and the packet used to stream the input pipe audio.
      **
      **-----------------------------------------------------------------------*/
    public void initPipeAudio() {
      basicInit();
      init3();
    }
    /*-----------------------------------------------------------------------
      ** public boolean load(Object o)
      ** 
      ** It reads in a file, populates auData, magicNum, dataLocation, dataSize, dataFormat,
      ** sampleRate, channelCount, duration, and loaded.
      **
      **-----------------------------------------------------------------------*/
    public boolean load(Object object){
      byte[] header_buf = new byte[OFFSET];
      File fobject = new File((String) object);
      currentName = new String((String) object);
      try{
	fis = new FileInputStream(fobject);
      } catch(Exception e) {
        throw new MidasException("Trouble OPENNING "+currentName,e);
      }
      try{
	fis.read(header_buf, 0, OFFSET);
      } catch(Exception e) {
        throw new MidasException("Exception reading AU Header",e);
      }
      magicNum = readIEEEBytes(header_buf, 0);
      dataLocation = readIEEEBytes(header_buf, 4);//how many bytes into the file are with the header info.
      dataSize = readIEEEBytes(header_buf, 8);//how many bytes of data can be expected after the header.
      
      dataFormat = readIEEEBytes(header_buf, 12);
      sampleRate = readIEEEBytes(header_buf, 16);
      channelCount = readIEEEBytes(header_buf, 20);
      
      // A bad header is rejected before any allocation. A negative size, one larger than the file,
      // or a zero rate or channel count all count as bad.
      if (dataSize < 0 || dataSize > fobject.length() || channelCount <= 0 || sampleRate <= 0) {
        try {
          fis.close();
        } catch (Exception e) { }
        M.error("AU File header of "+currentName+" not valid: size "+dataSize
                +" rate "+sampleRate+" channels "+channelCount);
        return(false);
      }
      
      try {
        /*+OFFSET here -- the samples go in behind OFFSET unused bytes. */
        auData = new byte[dataSize+OFFSET];
      } catch(Exception e) {
        throw new MidasException("AU RTP Player could not allocate buffer", e);
      }
      try{
	fis.getChannel().position(dataLocation);	/* the data start at the header's offset */
	fis.read(auData, OFFSET, dataSize);
	fis.close();
      } catch(Exception e) {
        throw new MidasException("Exception reading or closing AU Data", e);
      }

      // This is integer division, so the result is whole seconds. The long cast keeps
      // channelCount*sampleRate from overflowing before the divide.
      duration = (dataSize)/((long) channelCount*sampleRate);
      
      switch(dataFormat) {
      case 1:
    	type=T_MULAW;
    	break;
      case 3:
    	type=T_LIN16;
    	break;
      default:
    	M.error("AU File format "+dataFormat + " not supported");
    	return(false);
      }
      
      /* chunk holds 100 ms of samples */
      chunk = sampleRate/10;
      // Names containing gcs or pipecut, and 16-bit linear data, are treated as two bytes per
      // sample. Chunk, BytesPerSec and the marker scale all double so that marker positions still
      // count 8000-rate samples.
      if ((currentName.indexOf("gcs") > 0) || (currentName.indexOf("pipecut") > 0) || (type == T_LIN16)) {
	/* this means the stream goes out twice as fast, multiply marker-relevant data by 2 */
	chunk = chunk*2;
	BytesPerSec = 16000;
	markermultiply = 2;
      } else {
	BytesPerSec = 8000;
	markermultiply = 1;
      }

      twotl = chunk * 2;
      rdata = new byte[chunk];	
      newdata = new byte[chunk * 2];
      if (finvInSave.length < chunk/2 + 1 + invOutOffset) {
        finvInSave = new float[chunk/2 + 1 + invOutOffset];
        flipout = new float[chunk/2 + 1 + invOutOffset];
      }
      
      /* zeroData holds silence */
      zeroData = new byte[dataSize+10];
      for (int z=0; z < dataSize+10; z++) zeroData[z] = 0;
      
      loaded=true;
      // auData holds the samples behind OFFSET unused bytes, so playback begins at OFFSET.
      this.dataHead=OFFSET;
      init();
      init2();
      return true;
    } //--- Close load() ---//
    
    /*-----------------------------------------------------------------------
      ** public void init()
      **
      ** Opens the socket and allocates the RTP buffer for the loaded file.
      **
      ** caller: load
      **-----------------------------------------------------------------------*/
    public void init(){
      basicInit();
      rdata = new byte[chunk];
      rtbuf = new byte[DATA + twotl];

    }
    public void basicInit(){
      //*--- Start up the Sockets---*/
      try {
    	rtaddr = InetAddress.getByName(rthost);
    	// Multicast is detected from the first three characters of the host as a number from 224
    	// to 239. A host that does not start with three digits fails to parse and stays unicast.
    	int iprefix = Integer.parseInt(rthost.substring(0,3));
    	if (iprefix >= 224 && iprefix <= 239) multicast = true;
      } catch (Exception e) { }
      if (multicast) {
    	try {
    	  InetSocketAddress isa = new InetSocketAddress(rthost,port);
    	  msock = new MulticastSocket(isa);
    	  msock.joinGroup(isa, msock.getNetworkInterface());
    	  msock.setTimeToLive(ttl);
    	} catch (Exception e) {
    	  M.info("Opening socket: " + e.getMessage());
    	}
      } else {
    	// Each failed bind tries the next port, for up to prange attempts. If all of them fail,
    	// dsock stays null and the mu-law table is not built.
    	while (dsock==null) {
    	  try {
    	    dsock=new DatagramSocket(port);
    	  } catch (Exception e) {
    	    M.info("Opening socket: " + e.getMessage());
    	    if ( --prange == 0) return;
    	    port++;
    	  }
    	}
      }
      decodeTable = build_mu_decode_table();
    }
    public void init2(){
      rtpack = new DatagramPacket(rtbuf, rtbuf.length, rtaddr, rtport);
      this.mode=3;
      src = Math.abs(rng.nextInt());
      // The sequence number starts from the low 16 bits of the random SSRC.
      seq = src & 0xFFFF;
      makeHeader();
    }

    /*-----------------------------------------------------------------------
      ** public void init3()
      **
      ** Creates the packet and header used to stream the input pipe audio.
      **
      ** caller: initPipeAudio
      **-----------------------------------------------------------------------*/
    public void init3(){
      rtpack2 = new DatagramPacket(rtbuf2, rtbuf2.length, rtaddr, rtport);
      this.mode=3;
      src = Math.abs(rng.nextInt());
      seq = src & 0xFFFF;
      makeHeader2();
    }
    /*-----------------------------------------------------------------------
      ** public void play() 
      **
      ** Requests playback of the loaded file from the Player thread.
      **-----------------------------------------------------------------------*/
    public void play(){
      try { 
	if(loaded && !playing) 
	  {		dataStop=dataSize+OFFSET;
	rollOver = false;
	init2();
	play=true;
	  }
	
      } catch(Exception ex) {
	M.info("Exception in play "+ex);
      }
    }
    public void pstop(){
      if(loaded && playing) stop=true;
    }
    /*-----------------------------------------------------------------------
      ** public void setFlipFreq(float newff)
      **
      ** calculate the hilbert variables for a frequency shift "newff",
      ** limited to half the sample rate.
      ** 
      ** See also flip(float[],float[],int), which applies the algorithm.
      **
      ** ---------------------------------------------------------------------*/
    public void setFlipFreq(float newff) {

      /* Without a loaded file the sample rate is 0, so fall back to a default. */
      float new_rate = sampleRate;
      // Without a loaded file there is no sample rate, so 8000 is used to compute the increment.
      if (sampleRate == 0.0) {
	new_rate = 8000.0f;
	System.out.println ("warning: (setFlipFreq), sample rate = 0, using default = " + new_rate);
      }
      // problems if frequency shift is so high, it wraps around.  Just use as high frequency possible.
      if (newff < -new_rate/2.0) flip_freq = - new_rate/2.0f;
      else if (newff > new_rate/2.0) flip_freq = new_rate/ 2.0f;
      else flip_freq = newff;

      /* real, then imaginary; the sign flip sets the direction of rotation */
      audio_lo_inc = new Complex ((float) Math.cos(twopi*flip_freq/new_rate),
				  (float) -Math.sin (twopi*flip_freq/new_rate));
    }


    public void run(){
      /** The Player acts on PLAY requests only for a loaded file, and ignores
	  them while already playing.
	  It works directly off the state values set by PLAY and STOP */

      while(run){
        try{
          // Requests are applied here on the player thread. A play request while already playing
          // or unloaded stays set, and stop only clears while playing.
          if (play && !playing && loaded) { 
	    play=false;
	    playing = true;
          } else if (playing && stop) {
	    playing=false;
	    stop=false;
          }
          
	  if(auData == null){
	    sleep(100);
	  } else if (!loaded || !playing) {
	    sleep(100);
	  } else {

            time=Time.current();
	    // The loop polls every 10 ms and sends once more than 92 ms have passed. That keeps the
	    // packets near the 100 ms that one chunk holds.
	    if((time - timeLast) > .092) { 
	      /* waits about 100-ms between packets */
	      if (setPos) {
		sleep(400);
		setPos = false;
	      }
	      /*-- test whether about to roll over --*/
              if(dataHead + chunk > dataStop) {
		/* where dataChunk is the chunk to write to socket and the
		   last set-marker position for PSDs buffers. */
		dataChunk = dataStop - dataHead;
		rollOver = true;
		playing = false;
		System.arraycopy(zeroData,0,rtbuf,DATA,chunk);
		System.arraycopy(auData,dataHead,rtbuf,DATA,dataChunk);
	      } else {
		dataChunk = chunk; 
		System.arraycopy(auData,dataHead,rtbuf,DATA,dataChunk);
	      }

	      /*  ---- Invert: shift the spectrum using the audio_lo oscillator and
		  the hilbert coefficients, allocated during open */
	      if (invert) {
		/* unpack the input samples */

                int nin = dataChunk / Data.getBPS (auType);

		if (DEBUG_INVERT) {		/* DEBUG */
		  System.out.println ("-> START sampleRate " + sampleRate);

		  System.out.println ("dataChunk " + dataChunk + " nin " + nin + " invOutOffset " + invOutOffset + " rtbuf.len " + rtbuf.length);
		  System.out.println (" BYTES at [DATA] " + rtbuf[DATA] + " [DATA+1] " + rtbuf[DATA + 1] + " [DATA+2] " + rtbuf[DATA + 2] + " dataChunk-1 " + rtbuf[dataChunk - 1] +
				      " dataChunk " + rtbuf[dataChunk] + " dataChunk+2 " + rtbuf[dataChunk + 2] + " last " + rtbuf[rtbuf.length - 1]);
		  System.out.println (" audio_lo_inc " + audio_lo_inc.real() + " " + audio_lo_inc.imag());
		}

		for (int i = 0; i < nin; i++) {
		  int byteOffset = DATA + i * Data.getBPS (auType);
		  short sval = Convert.unpackI (rtbuf, byteOffset, (byte)'I');	/* AU 16-bit data is big-endian */
		  // New samples go in after the invOutOffset history samples and the unused slot at index
		  // 0. load sizes finvInSave to hold a whole chunk of samples.
		  finvInSave[invOutOffset+1+i] = (float) sval;
		}

		if (DEBUG_INVERT) {
		  System.out.println ("finvInSave[0] " + finvInSave[0] + " [1] " + finvInSave[1] + " [2] " + finvInSave[2] + " [invOutOffset] " + finvInSave[invOutOffset] + " [invOutOffset+1] " + finvInSave[invOutOffset+1] + " [nin-1] " + finvInSave[nin-1] + " [nin] " + finvInSave[nin] + " [nin+1] " + finvInSave[nin+1] + " last " + finvInSave[finvInSave.length - 1]);
		}


		//--- FLIP ---//
  		flip (finvInSave, flipout, nin);

		if (DEBUG_INVERT) {
		  System.out.println ("flipout  [0] " + flipout[0] + " [1] " + flipout[1] + " [2] " + flipout[2] + " [invOutOffset] " + flipout[invOutOffset] + " [invOutOffset+1] " + flipout[invOutOffset+1] + " [nin-1] " + flipout[nin-1] +
				      " [nin] " + flipout[nin] + " [nin+1] " + flipout[nin+1] + " last " + flipout[flipout.length - 1]);
		}

                /*--- GET FROM flipout now  ---*/
		int byteOffset = DATA;  /* start in next byte to be modified */
		/* flip() writes its output starting at index 1 */
  		int flipOffset = 1;
		for (int i = 0; i < nin; i++) {
		  // The float result is cast straight to short, which truncates it. Values beyond the
		  // short range are not clamped.
		  short shortVal = (short) flipout[flipOffset + i];
		  pack (rtbuf, byteOffset, shortVal, 2);	/* big-endian, as read */
		  byteOffset+= Data.getBPS (auType);
		}

		if (DEBUG_INVERT) {
		  System.out.println ("--- END BYTES at  [DATA] " + rtbuf[DATA] + " [DATA+1] " + rtbuf[DATA + 1] + " [DATA+2] " + rtbuf[DATA + 2] + " dataChunk-1 " + rtbuf[dataChunk - 1] + " dataChunk " + rtbuf[dataChunk] + " dataChunk+2 " + rtbuf[dataChunk + 2] + " last " + rtbuf[rtbuf.length - 1]);
		}

	      }


              // The packet length is set to chunk+DATA after setData, so the packet covers the
              // 16-byte header plus chunk payload bytes. rtbuf is DATA+2*chunk bytes long, so that
              // length always fits.
              rtpack.setData(rtbuf,0,chunk);
              // The sequence number and timestamp are written just before each send. Both advance
              // after the send, with the timestamp moving by chunk.
              pack(rtbuf, SEQ, seq, 2);
              pack(rtbuf, TS, ts, 4);
              rtpack.setLength(chunk+DATA);

              if (multicast) {
		msock.send(rtpack);
	      } else {
		dsock.send(rtpack);
	      }
	      // write a copy of data to the output data pipe if required. 
	      if (df != null) {			/* payload starts after the RTP header */
		try {
		  short[] buf2 = data.castI(false);
		  // Mu-law bytes are decoded through decodeTable; 16-bit linear payload is read as whole
		  // big-endian samples, as the AU file holds them.
		  int n = (type == T_LIN16) ? chunk/2 : chunk;
		  for (int i = 0; i < n; i++) {
		    buf2[i]=(type == T_LIN16) ? Convert.unpackI(rtbuf, DATA+2*i, (byte)'I') : decodeTable[rtbuf[DATA+i] & 0xFF];
		  }
		  data.uncast(buf2, true);
		  df.write(data, n);
		} catch (Exception ex) {
		  M.info("Exception in mcData "+ex);
		}
	      }
              seq++;
              ts+=chunk;
	      mymarker(dataHead);

	      /*--- at the end of the file, rewind and report PLAYDONE --- */
	      if (rollOver) {
		dataHead = OFFSET;
		rollOver = false;
		init2();
		nmplayer.MQ.put("PLAYDONE", 1, null, "MAIN");
	      } else {		
		dataHead += dataChunk; /* dataChunk is guaranteed to be chunk or a smaller value */
	      }
	      
	      timeLast=time;
            } else {
              sleep(10);
            }
	  }//-- close else for loaded *and* playing
        } catch(Exception e){
	  nmplayer.M.info("Exception in PLAYER.run() "+e);
	  e.printStackTrace();
	  try {
	    sleep(1000);
	  } catch (Exception ignore) {
	  } //--- waste a second sleeping
        }
      }
    }

    /**
     * flip frequency spectrum of in[] into out[].
     * @param nin nin must be < in.length. in[] already set.
     */
    public void flip (float[] in, float[] out, int nin) {
    
      if (flip_freq != 0.0) {
	// in[1..invOutOffset] holds the last samples of the previous block
	for (int i = 1 + hilb_ncoefs; i <= nin + hilb_ncoefs; i++) {
	  /* Hilbert transform: the filter is anti-symmetric, so group the
	     positive and negative index values */
	  float flipsum = hilbert[INVERT_OFFSET + hilb_ncoefs - 1] * (in[i + 1] - in[i - 1]);
	  for (int j = 3; j <= hilb_ncoefs; j+=2) {
	    flipsum+= hilbert[INVERT_OFFSET + hilb_ncoefs - j] * (in[i + j] - in[i - j]);
	  }
	  out[i - hilb_ncoefs] = audio_lo.real() * in[i] + audio_lo.imag() * flipsum;
	  audio_lo.mult (audio_lo_inc);
	}
	// Repeated multiplication lets |audio_lo| drift away from 1. Dividing by its magnitude once
	// per block keeps the oscillator at unit amplitude without resetting its phase.
	audio_lo.div (audio_lo.abs());	/* fix accumulated round off errors */
      } else {
	/* no shift: copy the input, delayed by invOutOffset */
	for (int i = 1; i <= nin; i++) {
	  // With no shift the output is still delayed by invOutOffset samples, so both branches keep
	  // the same timing.
	  out[i] = in[i + invOutOffset];
	}
      }

      /* keep the last invOutOffset samples for the next block */
      for (int i = 1; i <= invOutOffset; i++) {
	in[i] = in[i + nin];
      }
    } /* flip() */




    /**
     *Sets the dataHead to a certain TIME within the file.
     *
     *@param targetTime a JULIAN TIME in Seconds
     *
     */
    public void gotoTime (double targetTime) {
      /*
	baseTime is the value which corresponds to the start of the AU data.
	(targetTime - baseTime) * BytesPerSec gives the position in bytes.
      */
      int newHead = 0;
      // For example, targetTime 1000.5 with baseTime 1000 at 8000 bytes/s gives a head of 4000.
      newHead = (int) ((targetTime - baseTime) * BytesPerSec);
      /* too small, set for start */
      if (newHead < OFFSET) {
	M.info ("Caught bad position, " + newHead + " fixing");
	newHead = OFFSET;
      } else if (newHead > dataSize-800) { /* or too big: the head goes 800 past it */
	M.info ("Caught bad position, " + newHead + " fixing");
	newHead = dataSize-800;
      }
      dataHead = newHead + 800;
      mymarker (dataHead);
    }

    
    /*-----------------------------------------------------------------------
      ** public void mymarker(int head) {
      **
      ** Moves the markers to the new position.
      **
      ** Caller: run, gotoTime, setPosition.
      **
      **-----------------------------------------------------------------------*/
    public void mymarker(int head) {
      if(marker!=null) { 
	// Dividing by BytesPerSec/8000 turns bytes into 8 kHz samples, and dividing by decimate turns
	// those samples into display cells. With 16000 bytes/s and decimate 1024, a head of 32768
	// gives cell 16.
	marker.setX(head / (BytesPerSec / 8000) / nmplayer.decimate);
      }

      /* PSD markers use the y-axis time value */
      if (psdmarker != null) { 
	double target = nmplayer.baseTime + ( double) head / (double) BytesPerSec;
	psdmarker.setY(target);
	if (psdmarker1 != null) psdmarker1.setY(target);
	if (psdmarker2 != null) psdmarker2.setY(target);
	if (psdmarker3 != null) psdmarker3.setY(target);
	if (psdmarker4 != null) psdmarker4.setY(target);
	if (psdmarker5 != null) psdmarker5.setY(target);
	if (psdmarker6 != null) psdmarker6.setY(target);
      }

      if (psd2marker != null) { 
	double target = nmplayer.baseTime + ( double) head / (double) BytesPerSec;
	psd2marker.setY(target);
      }

      if (TimeCode != null) {
	String tstr = Time.toString((double)dataHead/(double) BytesPerSec + nmplayer.baseTime, 9);
        tstr = tstr.substring(tstr.indexOf("::") + 2);  
        TimeCode.setValue(tstr);
      }
    }//-----end of marker code---------

    /*-----------------------------------------------------------------------
      ** private int readIEEEBytes(byte[] bytes, int offset)
      **
      ** Takes an array and outputs a big-endian integer.
      **
      ** Caller: load.
      **
      **-----------------------------------------------------------------------*/

    private int readIEEEBytes(byte[] bytes, int offset) {
      /* bytes must be treated as unsigned, therefore apply a 0xff to each. */
      return ( (bytes[offset] & 0xFF) << 24) |
	((bytes[offset+1] & 0xFF) << 16) |
	((bytes[offset+2] & 0xFF) <<  8) |
	(bytes[offset+3] & 0xFF);
    }
    /*-----------------------------------------------------------------------------
      **private short[] build_mu_decode_table()
      **
      ** Builds the mu-law to 16-bit linear decoding table.
      **
      **-----------------------------------------------------------------------------*/

    private short[] build_mu_decode_table() {

      short [] convbuf = new short[256];
      for (int i = 0; i < 256; i++)
	{
	  // Each byte is complemented into its sign bit, 3 exponent bits and 4 mantissa bits. The
	  // result is scaled so that a full-scale input maps near 32767.
	  int j=i-128;
	  int x=j ^ 127;
	  int S1=1-2*((x & 128)/128);
	  int L=(x & 112)/16;
	  int V=(x & 15);
	  convbuf[i] = (short) Math.round (S1 * (Math.pow(2,L) * (2*V+33) -33) * 32767.0 / 8031.0);
	  //...scale factor for 15 bit lin
	}
      return convbuf;
    }



    /*-----------------------------------------------------------------------
      ** public void setPosition(int value)
      **
      ** This sets the dataHead pointer to point to the new byte, which takes effect immediately
      ** as far as marker is concerned.
      **
      **-----------------------------------------------------------------------*/

    public void setPosition(int value){
      value *= markermultiply;	/* samples to bytes, then clamp */
      /* made sure we are set to an actual place within file */
      if (value < OFFSET) {
	nmplayer.M.info("Caught bad position, " + value + " fixing");
	value = OFFSET;
      } else if (value > dataSize) {
	nmplayer.M.info("Caught bad position, " + value + " fixing " + dataSize);
	// Any value past dataSize is pulled back 800 bytes from the end.
	value = dataSize-800;
      }
      this.dataHead=value;
      setPos = true;

      /* If not playing, move the markers now; while playing, run moves them. */
      if (!playing) mymarker(dataHead);
    }

    /*-----------------------------------------------------------------------------
      ** private void setMode( int value)
      ** This sets the mode for the RTP header.
      ** Caller: makeHeader
      **-----------------------------------------------------------------------------*/
    private void setMode(int value){
      // Mode 5 flips only the high bit of the sequence number and leaves the channel and mode
      // unchanged.
      if (value == 5) {
	seq ^= 0x8000;
	return;
      }
      // Mode 4 sends channel 0, and any other mode sends its own value as the channel.
      if (value == 4) chan = 0;
      else chan = value;
      this.mode = value;
      pack(rtbuf, CHAN, chan, 4);
      sockisok = true;
    }

    /*-----------------------------------------------------------------------------
      ** private void setMode2( int value)
      ** This sets the mode for the input pipe RTP header.
      ** Caller: makeHeader2
      **-----------------------------------------------------------------------------*/
    private void setMode2(int value){
      if (value == 5) {
	seq ^= 0x8000;
	return;
      }
      if (value == 4) chan = 0;
      else chan = value;
      this.mode = value;
      pack(rtbuf2, CHAN, chan, 4);
      sockisok = true;
    }
    /*-----------------------------------------------------------------------------
      ** private void makeHeader2()
      **
      ** This makes a new input pipe header dependent upon the type, and
      ** setMode2(...).
      **
      ** Caller: init3
      **
      **-----------------------------------------------------------------------------*/

    private void makeHeader2(){
      // 0x81 means RTP version 2 with one CSRC, whose four bytes sit at CHAN (offset 12). The
      // payload starts at DATA (16).
      rtbuf2[VER]=(byte)0x81;
      if (Data.getBPS(auType) == 2) rtbuf2[1]=(byte)RTP_PT_LIN16;
      else rtbuf2[1]=(byte)RTP_PT_PCMU;
      pack(rtbuf2, SSRC, src, 4);
      pack(rtbuf2, CHAN, chan, 4);
      pack(rtbuf2, SEQ, seq, 2);
      setMode2(mode);
    }

  /*-----------------------------------------------------------------------------
      ** private void makeHeader()
      **
      ** This makes a new header dependent upon the type, and
      ** setMode(...).
      **
      ** Caller: init2
      **
      **-----------------------------------------------------------------------------*/

    private void makeHeader(){
      // 0x81 means RTP version 2 with one CSRC at offset 12. The payload type is 96 for 16-bit
      // linear and 0 (PCMU) otherwise.
      rtbuf[VER]=(byte)0x81;
      if(type == T_LIN16) rtbuf[1]=(byte)RTP_PT_LIN16;
      else rtbuf[1] = (byte)RTP_PT_PCMU;
      // rtpack must already exist here, so init2 creates the packet before calling this.
      rtpack.setLength(DATA + twotl);
      pack(rtbuf, SSRC, src, 4);
      pack(rtbuf, CHAN, chan, 4); /* This sets the channel # to 3 arbitrarily. */
      pack(rtbuf, SEQ, seq, 2);
      setMode( mode);
    }


    /*-----------------------------------------------------------------------------
      ** public void setType( String value)
      **
      ** This function sets the 'type' variable from its name.
      **-----------------------------------------------------------------------------*/
    public void setType( String value){
      setType( Parser.find(typeList,value,type));
    }

    /*-----------------------------------------------------------------------------
      ** private void setType( int value)
      **
      ** This function sets the 'type' variable
      **
      ** Caller: setType( String value)
      **-----------------------------------------------------------------------------*/

    private void setType( int value){
      type=value;
      sockisok = true;
    }
    /*-----------------------------------------------------------------------------
      ** private void pack(byte[] buf, int boff, int value, int bytes)
      **
      ** Writes value big-endian into bytes bytes of buf at boff.
      **
      **-----------------------------------------------------------------------------*/

    private void pack (byte[] buf, int boff, int value, int bytes) {

      // Bytes are written last to first, which gives big-endian order. Higher bits of value beyond
      // the given byte count are dropped.
      for (int i=bytes-1; i>=0; i--) {
	buf[boff+i]=(byte) (value & 0xff);
	value >>= 8;
      }

    }
    /*-----------------------------------------------------------------------------------
      ** public int close()
      **
      ** This stops the Player thread, sends an RTCP BYE and closes the socket.
      **-----------------------------------------------------------------------------------*/

    public int close() {
      loaded=false;
      auData=null;
      run = false; 
      try {
	rtbuf[VER]=(byte)0x81;
	rtbuf[1] = (byte)RTP_BYE;
	pack(rtbuf, SEQ, 2,2);
	// The BYE goes to rtport+1, the RTCP port next to the RTP port, as an 8-byte packet.
	pack(rtbuf, 4, src, 4);	/* RTCP BYE carries the SSRC at offset 4 */
	rtpack.setPort(rtport+1);
	rtpack.setLength(8);
	if (multicast) msock.send(rtpack); else dsock.send(rtpack);
      } catch(Exception e) { }
      if (multicast) {
	try {
	  InetSocketAddress isa = new InetSocketAddress(rthost,port);
	  msock.leaveGroup(isa, msock.getNetworkInterface());
	  msock.close();
	} catch (Exception e) {
	  System.out.println("Really dead");
	}
	msock = null;
      } else {
	dsock.close();
      }
      return(0);
    }
  } //Inner Class Player.

} //--------------------- end of nmucast class
