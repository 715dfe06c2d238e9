package nxm.net.lib;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;
import java.util.logging.Level;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import nxm.sys.lib.Convert;
import nxm.sys.lib.ICEPacket;
import nxm.sys.lib.LogUtilities;
import nxm.sys.lib.Shell;

/**
 *  <font color="green"> DatagramData - This class receives unicast or multicast datagrams and will
    optionally:
    <ul><li>
    Do RTP checks and strip off the RTP header
    <li>
    SAP: listen to SAP announcements
    <li>
    Pick up ICE or SDDS time from RTP extension headers and report it through callbacks
    <li>
    Track missing packets and skip out of order or duplicate packets
    <li>
    Decompress the datagram data
    <li>
    Check the HMAC signature of the packets and throw away bad packets
    <li>
    Decrypt the packets using password based Triple DES
	</ul>

    <p>
    This class has many debugging flags that you can turn on for debugging:
    <ul>
    <li> setVerbose
    <li> setPacketDebug
    <li> setPacketDataDebug
    </ul>
 */
public class DatagramData
{
    /** local variables **/
    private int timeOut=200;

    /** <b>default:</b> false */
    private boolean verbose=false;

    /**
     * <b>default:</b> false
     * <br><b>Note:</b> This should only be used for debugging and server development.
     */
    private boolean packetDebug=false;

    /**
     * <b>default:</b> false
     * <br><b>Note:</b> This may print exception on binary packet data and should only be
     * used for debugging and server development.
     */
    private boolean packetDataDebug=false;

    private boolean multicast=false;

    /** <b>default:</b> true */
    private boolean rtp=true;

    /** <b>default:</b> false */
    private boolean checkhdr=false;

    /** <b>default:</b> false */
    private boolean sap=false;

    /** <b>default:</b> false */
    private boolean fill=false;

    /** bind to all local addresses <b>default:</b> false */
    private boolean alladdr=false;

    /** Is the DatagramSocket open or closed */
    private boolean isOpen=false;

    /** Socket error flag, suppresses the null socket warning when set */
    private boolean socketerror=false;

    /** Header in Pipe */
    private boolean icehdrinpipe=false;

    /** <b>Parse ICE header data even without time callbacks</b>*/
    private boolean geticedata=false;
 
    private String host="127.0.0.1";
    private int port=18800;
    private String osname=System.getProperty("os.name").toUpperCase();
    private boolean windows=osname.startsWith("WINDOWS");
    private boolean ignore_rtcp=true;

    /**  Last packet ICE time that was found **/
    private double wsec,fsec,tcoff,dp1,dp2;
    private float fp1,fp2,fp3,fp4;

    String ifrmt="";
    int isize=0,ibpa=0;

    ICEPacket lastICE=null;

    private static final int MAXPKTBUF = 32768;
    /**
     * buf is allocated when an instance is created, so a new size applies only to instances
     * created later.
     */
    private static int pktBufferSize = MAXPKTBUF;

    private InetAddress addr;
    private DatagramSocket dsock;
    private MulticastSocket msock;

    /** length of incoming packet from DatagramPacket.getLength */
    private int len,offset,ci,boff,ccs,extendflag,xtype,xlen,sublen,temp;
    private int ipver,state,encrypt,compress,authlen,datapos,pos,i;

    private int lastseq=-1,llseq=-1,seq=-1,hi,lo,fillnum=0;

    /** last header pos packet sequence number(S,T,U records) **/
    private int lasthdr=-1,llhdr=-1;
    
    private int timepacktype=-1, timepackpos=0,timepacklen=0;
    private int complen=0;
    private int rtpfiltertype=-1;  // Filter on RTP header type (-1 is off)
    
    /**
     * If the sequence number goes back by at most this amount, accept it
     * as the new last sequence number. This is useful as an automatic
     * way to handle a server that was reinitialized and
     * reverted back to a lower seq.. Default = 0 (off).
     */
    private int seqreset=0;

    private IceTimeCallBack timeCB=null;
    private IceTimeFloatDataCallBack timeDCB=null;
    private SDDSTimeDataCallBack timeSCB=null;
    private RTCPCallBack rtcpCB=null;

    private int packetStart=0;

    /** The RTPHeader packet position if exists (S,T,U records) **/
    private int packetPos=-1;
    
    public static final int COMPOUND_PACKET = 255; 
    public static final int ICE1_PACKET = 1;
    public static final int ICE2_PACKET = 8;
    public static final int ICE3_PACKET = 16;
    public static final int SDDS_PACKET = 17;
    public static final int XSTREAM_PACKET = 4;
    public static final int MAC_PACKET = 18;
    
    /** Decompressor. Set to non-null to decompress **/
    private Inflater decompressor=null;
    /** Decryptor. Set to non-null to decrypt **/
    private Cipher cipher = null;
    private Key cipherkey = null;
    private PBEKeySpec pbeKeySpec;
    private AlgorithmParameterSpec pbeParamSpec;
    private String ciphertype = "PBEWithSHA1AndDESede";
    /** Generate a digest for the message and compare it to the received digest**/
    private Mac mac = null;
    private int ITERATIONS = 1000;
    private SecretKeySpec signingkey = null;
    /** HMAC algorithm used for the packet signatures **/
    private String hmactype = "HmacSHA1";
    private byte[] signature = new byte[20];
    /**
     * The placeholder written over the received signature before the HMAC is computed.
     */
    private byte[] fakesignature = "00000000000000000000".getBytes();
    private byte[] bufholder = new byte[20];
    private boolean sigpass;
    private byte[] tcbuf=new byte[8];

    private static final long ticsPerSecond = 4000000000L;
    long tics,lwsec,lfsec;
 
    /** Packet data buffer **/
    private byte buf[] = new byte[pktBufferSize];
    private byte rtcpbuf[];
    
    /** datagrampacket buffer **/
    private DatagramPacket   dpacki=new DatagramPacket(buf,buf.length);

    //ICE packet variables
    private int lastValidIceHeader;

    /** Logger instance **/
    private LoggerUtilityMethods logMethods = new LoggerUtilityMethods();

    private static final Class<?> THIS_CLASS = DatagramData.class;


    /** RTP Header position for specific value in buf variable **/
    private static final byte RTPCVPXCC = 0; // First byte pos of Contributing Sources
    private static final byte RTPCMPT = 1; // Second byte pos of Marker and Payload Type
    private static final byte RTPCSQH = 2; // Third byte pos of Sequence Number High digits
    private static final byte RTPCSQL = 3; // Fourth byte pos of Sequence Number Low digits


    /** SAP Header position for specific value in buf variable **/
    private static final byte SAPVARTEC = 0;  // First byte pos of Version Type Encryption?
    private static final byte SAPAUTHLEN = 1; // Second byte pos of Authentication Length
    private static final byte SAPMSGHASHH = 2; // Third byte pos of Message ID Hash High digits
    private static final byte SAPMSHHASHL = 3; // Fourth byte pos of Message ID Hash Low digits
    private static final byte SAPORIG1 = 4;
    private static final byte SAPORIG2 = 5;
    private static final byte SAPORIG3 = 6;
    private static final byte SAPORIG4 = 7;
    private static final byte SAPDATA = 8;  // pos of buf where the data begins


//*** Public Methods *******************************************************

    public DatagramData()
    {
        // An existing format property is left alone, so one configured outside this class takes
        // precedence.
        if(System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty ("java.util.logging.SimpleFormatter.format",
                   "%1$tF %1$tT %4$s %2$s %5$s%6$s%n");            
        }
    }

    public DatagramData(String phost, int pport)
    {
        this();
        host=phost;
        port=pport;
    }

    /**
     * register an IceTimeCallBack object to get new packet time and
     * other ICE level info
     */
    public void registerTimeCB(IceTimeCallBack cb)
    {
        timeCB=cb;
    }

    /**
     * register an IceTimeFloatDataCallBack object to get new packet time and
     * other ICE level info
     */
    public void registerTimeFloatDataCB(IceTimeFloatDataCallBack cb)
    {
        timeDCB=cb;
    }

    /**
     * register an SDDSTimeDataCallBack object to get new packet time and
     * other SDDS level info
     */
    public void registerSDDSTimeDataCB(SDDSTimeDataCallBack cb)
    {
        timeSCB=cb;
    }

    /**
     * register an RTCPCallBack object that handles all the different packet types
     */
    public void registerRTCPCB(RTCPCallBack cb)
    {
        rtcpCB=cb;
    }

    /**
     * Timeout for socket read.
     * <b>default:</b> 200
     */
    public int getTimeOut()
    {
        return timeOut;
    }
    
 /**
     * This function returns the last valid instance of the ICE header
     * @return the last valid instance of the ICE header
     */

    public int getLastValidIceHeader()
    {
        return lastValidIceHeader;
    }
    
    
    /**
     * Timeout for socket read.
     * <b>default:</b> 200
     */
    public void setTimeOut(int pTimeOut)
    {
        timeOut=pTimeOut;
        if(verbose)
            System.out.println("DatagramData: setting TimeOut "+pTimeOut);
    }

    /** <b>default:</b> false */
    public boolean getVerbose()
    {
        return verbose;
    }

    /**
     * Verbose output.
     * <br><b>Note:</b> This should only be used for debugging and server development.
     */
    public void setVerbose(boolean pVerbose)
    {
        verbose=pVerbose;
        if(verbose)
            System.out.println("DatagramData: setting Verbose "+pVerbose);
    }

    /** <b>default:</b> false */
    public boolean getPacketDebug()
    {
        return packetDebug;
    }

    /**
     * Packet Debugging output.
     * <br><b>Note:</b> This should only be used for debugging and server development.
     */

    public void setPacketDebug(boolean pPacketDebug)
    {
        packetDebug=pPacketDebug;
        if(verbose)
            System.out.println("DatagramData: setting PacketDebug "+pPacketDebug);
    }

    /** <b>default:</b> false */
    public boolean getPacketDataDebug()
    {
        return packetDataDebug;
    }

    /**
     * Packet Data Debugging output.
     * <br><b>Note:</b> This should only be used for debugging and server development.
     */

    public void setPacketDataDebug(boolean pPacketDataDebug)
    {
        packetDataDebug=pPacketDataDebug;
        if(verbose)
            System.out.println("DatagramData: setting PacketDataDebug "+pPacketDataDebug);
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String phost)
    {
        host=phost;
        if(verbose)
            System.out.println("DatagramData: setting host "+phost);
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int pport)
    {
        port=pport;
        if(verbose)
            System.out.println("DatagramData: setting port "+pport);
    }

    /**
     * RTP handling for the dataserver <b>default:</b> true
     * <br><b>Note:</b> Setting this to false, will cause the RTP header bytes
     * to be returned in the data to the user.
     */
    public boolean getRTP()
    {
        return rtp;
    }

    /**
     * RTP handling for the dataserver <b>default:</b> true
     * <br><b>Note:</b> Setting this to false, will cause the RTP header bytes
     * to be returned in the data to the user.
     */
    public void setRTP(boolean prtp)
    {
        rtp=prtp;
        if(verbose)
            System.out.println("DatagramData: setting RTP "+prtp);
    }

    /** <b>default:</b> -1 */
    public int getRTPFilter()
    {
        return rtpfiltertype;
    }

    /**
     * Filter on RTP header type (-1 is off)
     */
    public void setRTPFilter(int filterType)
    {
        rtpfiltertype=filterType;
        if(verbose)
            System.out.println("DatagramData: setting RTP Filter to handle only "+filterType);
    }

    public boolean getRTCPIgnore()
    {
        return ignore_rtcp;
    }

    /**
     * Ignore RTCP packets <b>default:</b> true
     */
    public void setRTCPIgnore(boolean pri)
    {
        ignore_rtcp=pri;
        if(verbose)
            System.out.println("DatagramData: setting RTCP Ignore "+pri);
    }

    /** <b>default:</b> false */
    public boolean getFill()
    {
        return fill;
    }

    /**
     * Track missing packets (see getFillNum) and skip out of order or
     * duplicate packets <b>default:</b> false.
     */
    public void setFill(boolean pfill)
    {
        fill=pfill;
        if(verbose)
            System.out.println("DatagramData: setting fill "+fill);
    }

    /**  sap handling for the dataservers <b>default:</b> false */
    public boolean getSAP()
    {
        return sap;
    }

    /** Listen to SAP multicast packets. <b>default:</b> false */
    public void setSAP(boolean psap)
    {
        sap=psap;
        if(sap) {
            // These overwrite any host and port set earlier. Call setHost or setPort afterwards to
            // use others.
            host="224.2.127.254";
            port=9875;
        }
        if(verbose)
            System.out.println("DatagramData: setting sap "+sap+".host="+host+".port="+port);
    }

    /** <b>default:</b> false */
    public boolean getCheck()
    {
        return checkhdr;
    }

    /** <b>default:</b> false */
    public void setCheck(boolean pcheck)
    {
        checkhdr=pcheck;
        if(verbose)
            System.out.println("DatagramData: setting check "+checkhdr);
    }

    /** <b>default:</b> false */
    public boolean getIceHdrInPipe()
    {
        return icehdrinpipe;
    }

    /**
     * Set to get header with transfered data. The first bytes (size 64) will have
     *  1 ICE header in it and the remaining part of the pipe contains the data.
     *  <b>default:</b> false
     */
    public void setIceHdrInPipe(boolean parm)
    {
        icehdrinpipe=parm;
        if(verbose)
            System.out.println("DatagramData: setting ice hdr in pipe "+icehdrinpipe);
    }

    public void setAutoSeqResetMAX(int srm)
    {
        seqreset=srm;
        // Negative values are stored as their magnitude.
        if(seqreset < 0)seqreset=-seqreset;
    }

    public int getAutoSeqResetMAX()
    {
        return seqreset;
    }

    /** Is ICE header data parsed even without time callbacks **/
    public boolean getIceData()
    {
        return geticedata;
    }

    /** Parse ICE header data even without time callbacks **/
    public void setIceData(boolean parm)
    {
        geticedata=parm;
        if(verbose)
            System.out.println("DatagramData: setting icedata available "+geticedata);
    }

  	public static int getPktBufferSize() {
  		return DatagramData.pktBufferSize;
  	}

  	public static void setPktBufferSize(int pktBufferSize) {
  		DatagramData.pktBufferSize = pktBufferSize;
  	}

    /** Is decompression on **/
    public boolean getDecompress()
    {
        if( decompressor != null) return true;
        return false;
    }

    /** Should I try to decompress the data in a packet **/
    public void setDecompress(boolean pdecompress)
    {
        if(pdecompress){ decompressor=new Inflater(); }
        else { decompressor=null; }
        if(verbose)System.out.println("DatagramData: setting decompress "+pdecompress+","+decompressor);
    }

    /** Is Mac turned on **/
    public boolean getMac()
    {
        if( mac != null) return true;
        return false;
    }

    public void setMac(int dpmac, String key)
    {
    	// 1 turns signature checking off, and any other value turns it on.
    	if(dpmac == 1){
    		setMac(false,key);
    	} else {
    		setMac(true,key);
    	}
    }
    
    public void setMac(boolean pmac, String key)
    {
         if(verbose)System.out.println("DatagramData: setting mac "+pmac);
         if(pmac == false){ mac=null; return; }
         try{
	         mac = Mac.getInstance(hmactype);
	         signingkey = new SecretKeySpec(key.getBytes(), hmactype);
	         mac.init(signingkey);
         } catch(Exception e){ 
         	// On failure mac stays null, so no signature checks are made.
         	e.printStackTrace(); 
         	mac=null;
         }
    }


    /** Is encryption turned on **/
    public boolean getEncrypt()
    {
        if( cipher != null) return true;
        return false;
    }

    public void setEncrypt(int dpcipher, String key, String salt)
    {
    	// 1 turns decryption off, and any other value turns it on.
    	if(dpcipher == 1){
    		setEncrypt(false,key,salt);
    	} else {
    		setEncrypt(true,key,salt);
    	}
    }

    /** Should I try to decrypt the data in a packet **/
    public void setEncrypt(boolean pcipher, String key, String salt)
    {
        if(verbose)System.out.println("DatagramData: setting cipher "+pcipher);
        if(pcipher == false){ cipher=null; return; }

        try {
        	if(verbose)System.out.println("DatagramData: setEncrypt");

       		// The salt bytes and 1000 iterations must match the sender's, or doFinal fails.
       		pbeParamSpec = new PBEParameterSpec(salt.getBytes(), ITERATIONS);
       		pbeKeySpec = new PBEKeySpec(key.toCharArray());
       		cipherkey = SecretKeyFactory.getInstance(ciphertype).generateSecret(pbeKeySpec);
       		cipher = Cipher.getInstance(cipherkey.getAlgorithm());
       		cipher.init(Cipher.DECRYPT_MODE, cipherkey, pbeParamSpec);

            if(verbose)System.out.println("DatagramData: Done setEncrypt");
        } catch(Exception e){ 
        	// On failure cipher stays null and packets are returned without decryption.
        	e.printStackTrace(); 
        	cipher=null;
        }
    }

    public int getFillNum()
    {
        return fillnum;
    }

    public int getLastHdrSeq()
    {
        return llhdr;
    }

    public int getCurHdrSeq()
    {
        return lasthdr;
    }

    public int getSeq()
    {
        return seq;
    }

    public int getLastSeq()
    {
        return llseq;
    }

    public void setLastSeq(int pseq)
    {
        lastseq=pseq;
    }

    /**
     * Get ICE time of last packet with ICE in the header
     */
    public double getICETime()
    {
        return wsec+fsec;
    }


    /**
     * Get whole seconds of the ICE time of last packet with ICE in the header
     */
    public double getWSEC()
    {
        return wsec;
    }

    /**
     * Get fractional seconds of the ICE time of last packet with ICE in the header
     */
    public double getFSEC()
    {
        return fsec;
    }

    /**
     * Get ICE time of last packet with ICE in the header, corrected by the
     * header time code offset times xdelta
     */
    public double getICETimeTCOFF(double xdelta)
    {
        // Example: wsec 100, fsec 0.25, tcoff 10 and xdelta 0.001 give 100.24.
        return wsec+fsec-(tcoff*xdelta);
    }

    public double getDU1()
    {
        if(lastICE==null) return 0.0;
        return lastICE.getUserDataD(0);
    }

    public double getDU2()
    {
        if(lastICE==null) return 0.0;
        return lastICE.getUserDataD(1);
    }

    public double getFU1()
    {
        if(lastICE==null) return 0.0;
        return lastICE.getUserDataF(0);
    }

    public double getFU2()
    {
        if(lastICE==null) return 0.0;
        return lastICE.getUserDataF(1);
    }


    public double getFU3()
    {
        if(lastICE==null) return 0.0;
        return lastICE.getUserDataF(2);
    }


    public double getFU4()
    {
        if(lastICE==null) return 0.0;
        return lastICE.getUserDataF(3);
    }

    public boolean isIceHdrPacket()
    {
        // True only when the last packet carried an ICE or SDDS header record.
        return (seq==lasthdr);
    }

    public boolean isValidIceHdrPacket()
    {
        return (seq==lastValidIceHeader);
    }
    
    public ICEPacket getICE()
    {
        return lastICE;
    }

    public String getFormat()
    {
        return ifrmt;
    }

    public int getSize()
    {
        return isize;
    }

    public int getBPA()
    {
        return ibpa;
    }

    public int getBytes()
    {
        // Example: bpa 2 and size 512 give 1024 bytes.
        return ibpa*isize;
    }

    public void setAllHosts(boolean palladdr)
    {
        alladdr=palladdr;
        if(verbose)
            System.out.println("DatagramData: setting ALL hosts "+alladdr+".port="+port);
    }

    public boolean getAllHosts()
    {
        return alladdr;
    }

    public boolean isOpen()
    {
        return isOpen;
    }

    public int getType()
    {
        // Reads the payload type of the last datagram still in buf.
        return RTPHeader.parsePayloadType(buf,0);
    }

    /**
     * Open the host and port to receive.
     * Returns true if the open worked.
     */
    public boolean open(String phost, int pport)
    {
        host=phost;
        port=pport;
        return open();
    }

    /**
     * Open the host and port to receive.
     * Returns true if the open worked.
     */
    public boolean open( )
    {
        // Sequence and header tracking restart on every open, so a reopened stream is not compared
        // with old sequence numbers.
        isOpen=false;
        socketerror=false;
        lastseq=-1;
        llseq=-1;
        seq=-1;
        lasthdr=-1;
        llhdr=-1;
        fillnum=0;
        if(host==null && alladdr==false) {
            System.err.println("DatagramData: No Host to open");
            return isOpen;
        }
        try {
            if(alladdr)multicast=false;
            else {
                addr=InetAddress.getByName(host);
                multicast=addr.isMulticastAddress();
            }
            if(verbose) {
                System.out.println("DatagramData: HOST:"+host+". PORT:"+port);
                if(multicast)System.out.println("DatagramData: Multicast");
            }
            try {
                if(multicast) {
                    /* Multicast, join group */
                    InetSocketAddress isa = new InetSocketAddress(host, port);

                 	// On Windows the multicast socket binds to the port alone. Elsewhere it binds
                 	// to the group address and port.
                 	if (windows) {
                 	   	msock = new MulticastSocket(port);
                 	} else {
                 	     msock = new MulticastSocket(new InetSocketAddress(host, port));
                 	}
                    msock.joinGroup(isa,msock.getNetworkInterface());
                    dsock=msock;
                }
                else if (alladdr) {
                    dsock=new DatagramSocket(port);
                }
                else {
                    dsock=new DatagramSocket(port,addr);
                }

                // The timeout makes receive return periodically, and read reports each timeout as
                // 0.
                dsock.setSoTimeout(timeOut);
                if(verbose)
                    System.out.println("DatagramData: Connected to Socket. Host:"+host+". Port:"+port);
            } catch(Exception e) {
                System.err.println("DatagramData: Open Error: "+e+". For IP="+host+". Port="+port);

            	// On systems with dual IPv4 and IPv6 stacks the bind may fail with
            	// "Cannot assign requested address"; preferring the IPv4 stack
            	// (java -Djava.net.preferIPv4Stack=true) may avoid it.

        		if (e instanceof BindException && "Cannot assign requested address".equals(e.getMessage())) {
            		System.err.println("DatagramData: On RHEL4+ (system with dual IPv4 and IPv6 stacks), try defining\n              java.net.preferIPv4Stack=true system property to use IPv4 stack.");            		
            	}

                e.printStackTrace();
                return isOpen;
            }
        } catch (Exception e) {
            System.err.println("DatagramData: Problem with stream address:"+host+":"+port+" ->"+e);
            e.printStackTrace();
            return isOpen;
        }
        if(verbose)
            System.out.println("DatagramData: Done HOST:"+host+". PORT:"+port);
        isOpen=true;
        return true;
    }

    public void leave( )
    {
         if(verbose)
            System.out.println("DatagramData: Leave Group");
         try {
             InetSocketAddress isa = new InetSocketAddress(host, port);
             
             if(multicast) msock.leaveGroup(isa,msock.getNetworkInterface());
             if(dsock!=null)dsock.close();
             isOpen=false;
             socketerror=false;
         } catch (Exception e) {
         }
         if(verbose)
            System.out.println("DatagramData: Done Leave Group");
    }

    public void close( )
    {
         if(verbose)
            System.out.println("DatagramData: Closing");

        isOpen=false;
        socketerror=false;

        try {
            InetSocketAddress isa = new InetSocketAddress(host, port);
            if(multicast) msock.leaveGroup(isa,msock.getNetworkInterface());
            if(dsock!=null)dsock.close();
        }
        catch (Exception e) {
        }
    }

    public int read(byte[] tbuf)
    {
        return read(tbuf,0);
    }

    public int read(byte[] tbuf, int poffset)
    {
        len=0;
        offset=0;
        try { 
			int retCode = receivePacket();
			// -1 means there is no socket, and 0 means the receive timed out.
			if( retCode < 1){ return retCode; }

			if(rtp) {
			   // 0 means the packet was RTCP, filtered, a duplicate, or failed the signature
			   // check. The caller should just read again.
			   if(processRTP(buf, poffset)==0){ return 0; }
	        } else if(sap) {
				processSAP(poffset);
			} else {
			    offset=poffset;
                logMethods.packetDebug();
                len-=offset;
			}
			
			len = processDecompress(tbuf);
	        logMethods.packetDataDebug(tbuf == null);
			
			return len;
        } catch (Exception e) {
       		if(e instanceof InterruptedIOException) {
       			if(verbose)LogUtilities.log(THIS_CLASS,  Level.WARNING, "DatagramData: Interrupted:", e);
            } else if (e instanceof SocketException) {
            	if(verbose)LogUtilities.log(THIS_CLASS,  Level.WARNING, "DatagramData: Socket Closed: ", e);
            } else {
                LogUtilities.log(THIS_CLASS, Level.WARNING, "DatagramData: Exception: ", e);
                LogUtilities.log(THIS_CLASS, Level.WARNING, "DatagramData: values: len={0} offset={1}", len, offset);
                e.printStackTrace();
            }
            // Any other failure is reported to the caller as 0 bytes.
            len=0;
        }

        return len;
    }

    public byte[] read(int poffset)
    {
        temp=read(null,poffset);
        if(temp < 1) return null;
        byte[] tbuf=new byte[temp];
        // Copies from the shared buffer at the offset left by the last read. The next read
        // overwrites both.
        System.arraycopy(buf,offset,tbuf,0,temp);
        return tbuf;
    }

    public byte[] read()
    {
        temp=read(null,0);
        if(temp < 1) return null;
        byte[] tbuf=new byte[temp];
        System.arraycopy(buf,offset,tbuf,0,temp);
        return tbuf;
    }

	private int processDecompress(byte[] tbuf) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
        if(tbuf != null && len > 0 ) {
            /* Check for Header in pipe. The first 64 bytes of tbuf hold the ICE header */
           	if(icehdrinpipe && packetPos > -1) {
                // The first 64 bytes of tbuf receive the ICE header. tbuf must hold 64 plus the
                // payload length.
                System.arraycopy(buf,packetPos,tbuf,0,64);

                if(cipher != null) {
    				if(verbose)System.out.println("Do Decrypt "+offset+","+len+",64");
    				// Decryption is done in place, and len becomes the plaintext length, which may
    				// be shorter because of padding.
    				len=cipher.doFinal(buf,offset,len,buf,offset);
    				if(verbose)System.out.println("Done Decrypt");
    			}
                if(decompressor==null) {
                	    System.arraycopy(buf,offset,tbuf,64,len);
                }
                else {
                    decompressor.setInput(buf,offset,len);
                    try {
                        // Inflated output is limited to the space after the header, so a larger
                        // result is cut at the tbuf length.
                        complen=decompressor.inflate(tbuf,64,tbuf.length-64);
                        len=complen;
                    } catch(DataFormatException dfe){
                        if(verbose)System.out.println("No Decompress, just pass");
                        System.arraycopy(buf,offset,tbuf,64,len);
                    }
                    // Reset after every packet, so each datagram has to be a complete compressed
                    // block of its own.
                    decompressor.reset();

                    if(packetDataDebug) {
                      String tmp=new String(buf,offset,len);
                      System.out.println("DatagramData: Data="+tmp);
                    }
                }
                // The returned count includes the 64 header bytes.
                return len+64;
            }

            if(cipher != null) {
                // Decryption runs before decompression, so senders must compress first and then
                // encrypt.
                len=cipher.doFinal(buf,offset,len,buf,offset);
            }
            if(decompressor==null) {
                	System.arraycopy(buf,offset,tbuf,0,len);
            }
            else {
                decompressor.setInput(buf,offset,len);
                try {
                    complen=decompressor.inflate(tbuf);
                    len=complen;
                } catch(DataFormatException dfe){
                    if(verbose)System.out.println("No Decompress, just pass");
                    System.arraycopy(buf,offset,tbuf,0,len);
                }
                decompressor.reset();
            }
        }
		return len;
	}

    /** Parse RTCP packet and do callbacks. This methods is public for testing */
    public void parseRTCP(byte[] buf, int poffset, int len)
    {
        xlen=0;
        pos=poffset;
        // Fewer than 4 bytes left cannot hold an RTCP header. This method needs a registered
        // RTCPCallBack, because every branch calls it.
        if(pos+4 > len) return;
        for(;;) {
            xlen=RTCPHeader.parseLength(buf,pos);
            xlen++;
            // The RTCP length field counts 32-bit words minus one, so a value of 6 means 28 bytes.
            // The result is clamped to the bytes remaining.
            xlen*=4;
            if(xlen > len-pos) xlen=len-pos;
            xtype=buf[pos+1]&0xFF;

            if(xtype != 203) {
                // BYE packets get no copy. rtcpbuf keeps the previous record's bytes for them.
                rtcpbuf=new byte[xlen];
                System.arraycopy(buf,pos,rtcpbuf,0,xlen);
            }
            if(xtype == 200) { // (SR (RTCP_PT_SR)
                rtcpCB.RTCP_SR(rtcpbuf);
            }
            else if(xtype == 201) { // RR (RTCP_PT_RR)
                rtcpCB.RTCP_RR(rtcpbuf);
            }
            else if(xtype == 202) { // SDES (RTCP_PT_SDES)
                rtcpCB.RTCP_SDES(rtcpbuf);
            }
            else if(xtype == 203) {  // (BYE (RTCP_PT_BYE)
                /* 32 bit SSRC is next in BYE packets */
                ccs=buf[pos+0]&0x1F;
                // Without room for a reason after the SSRC list, "DONE" is reported instead.
                if((ccs*4)+4 < xlen) {
                    int npos=pos+(ccs*4)+4;
                    int rlen=(int)(buf[npos]);
                    try { rtcpCB.RTCP_BYE(new String(buf,npos+1,rlen,"US-ASCII")); }
                    catch (Exception e) {}
                }
                else rtcpCB.RTCP_BYE("DONE");
            }
            else if(xtype == 204) { // (APP (RTCP_PT_APP)
                rtcpCB.RTCP_APP("APP",rtcpbuf);
            }
            else {
					rtcpCB.RTCP_Other(buf[pos+1],rtcpbuf);
            }
            pos+=xlen;
            if(pos+4 > len) return;
        }
    }

	private int calcNumFill(RTPHeader rtpH){
		seq=rtpH.getSequenceNumber();
		/* if there were missed packets compute how many */
		fillnum=0;
		// lastseq -1 means no packet seen yet, so the first packet is accepted with fillnum 0.
		if(lastseq > -1) {
			// A drop of more than half the 16-bit space is taken as a wrap past 65535, not as an
			// old packet.
			if(lastseq-seq > 32767) {
				// Example: lastseq 65530 and seq 2 give 7 missed packets (65531 to 65535, then 0
				// and 1).
				fillnum=65535-lastseq+seq;
	    		if(verbose)LogUtilities.log(THIS_CLASS, Level.INFO, "Rollover condition {0} to {1} for host {2}. determined fill num of {3}", lastseq, seq, host, fillnum);
	    	}
			else if(lastseq < seq ) { /* last seq number is less then current! */
				if(lastseq+1 != seq) {
			  		// Example: lastseq 10 and seq 14 give 3 missed packets.
			  		fillnum=seq-lastseq-1; /* 1 less as cur packet will also be filled */
			  		if(verbose)LogUtilities.log(THIS_CLASS, Level.INFO, "Missed packets from {0} to {1} for host {2} so fill {3}", lastseq, seq, host, fillnum);
				}
			}
			else {
				if(verbose)LogUtilities.log(THIS_CLASS, Level.INFO, "Skip Out of order or duplicate packet {0} to {1} for host {2}", lastseq, seq, host);
				if(seqreset > 0) {
					// Example: with seqreset 100, lastseq 5000 and seq 4950, lastseq becomes 4950.
					// The packet itself is still skipped, and the next one counts from there.
					if(seq >= (lastseq-seqreset))lastseq=seq;
				}
				return 0;
			}
	 	}
	 	llseq=lastseq;
		lastseq=seq;		/* curent sequence number is now last seq */
		return 1;
	}
	
	private int processExtended(RTPHeader rtpH){
        sigpass=false;
        if(extendflag > 0) {
            xtype=rtpH.getExtensionType();
            xlen=rtpH.getExtensionLengthWords();
			// Skips the 4-byte extension header. packetStart then marks the first byte of
			// extension payload, and datapos ends just past the extension.
			datapos+=4;
			packetStart=datapos;
			datapos+=rtpH.getExtensionLengthBytes();
			/* check for microheader of sdds or ice data */
			if(xtype == COMPOUND_PACKET) { /* value of 255. is a compound header ext */
				/* scan through the whole thing. Track last avaiable time header only
					(if more then one in this packet */
				timepacktype=0;
				timepacklen=0;
				timepackpos=-1;
				while(packetStart < datapos) {
					xtype=unpackINet(buf,packetStart);
					// Each sub-record has a 4-byte header of type and length, with the length in
					// 32-bit words. For example, type 16 with length 16 is 64 bytes, so the next
					// record starts 68 bytes further on.
					sublen=unpackINet(buf,packetStart+2)*4;
					if(xtype == SDDS_PACKET || xtype == ICE3_PACKET) {
						timepacktype=xtype;
						timepacklen=sublen;
						timepackpos=packetStart+4;
					}
					else if(xtype == MAC_PACKET && mac != null){ /* 0x0012 signature data  */
						if(verbose)System.out.println("Checking packet signature "+bufholder.length);
						// Only the first 20 bytes are compared, the size of an HmacSHA1 result. A
						// shorter record fails because its length must equal signature.length.
						if(sublen > bufholder.length)sublen=bufholder.length;
						System.arraycopy(buf,packetStart+4,bufholder,0,sublen);
						// The received signature is saved in bufholder and then overwritten in buf
						// with the placeholder bytes. This changes buf for everything read
						// afterwards.
						System.arraycopy(fakesignature,0,buf,packetStart+4,sublen);
						// The HMAC covers the whole datagram as received, RTP header included,
						// with the signature field already replaced by the placeholder. The sender
						// must sign it the same way. len is still the full received length at this
						// point.
						mac.update(buf,0,len);
	         			signature=mac.doFinal();
						sigpass=(sublen == signature.length) && MessageDigest.isEqual(signature,bufholder);
            			if(sigpass == false){ 
            				if(verbose) System.err.println("DatagramData: Packet did not pass signature check");
            				return 0;
            			}
					}
					packetStart+=(4+sublen);
				}
				// Only the last SDDS or ICE3 record in a compound extension is kept. Its position
				// and type are moved into packetStart and xtype so the branches below handle it
				// like a plain extension.
				if(timepackpos >= 0) {
					packetStart=timepackpos;
					xtype=timepacktype;
					sublen=timepacklen;					
				}
			}

			/* nxm ice states check */
			if(xtype == ICE1_PACKET || xtype == ICE2_PACKET || xtype == ICE3_PACKET) { /* ICE header record */
				llhdr=lasthdr;
				lasthdr=seq;
				// The time fields are read only when the sync marker is present.
				if(ICEPacket.hasSync(buf,packetStart)) { /* marker check, need 64 more bytes */
					packetPos=packetStart;
					// Byte 18 of the ICE header is the data representation passed to every unpack
					// call below.
					byte rep = buf[packetPos+18];
					// The header is decoded only when a time callback is registered or ICE data
					// was requested. Otherwise wsec, fsec and lastICE keep values from an earlier
					// packet.
					if(timeCB != null || timeDCB != null || geticedata){
						lastValidIceHeader=lasthdr;
						wsec=Convert.unpackD(buf,packetPos+32,rep);
						fsec=Convert.unpackD(buf,packetPos+40,rep);
						ibpa=buf[packetPos+19];
						tcoff=Convert.unpackD(buf,packetPos+24,rep);
						if(verbose)Shell.info("DGData: Time set "+wsec+","+fsec+","+tcoff);
						lastICE=new ICEPacket(buf,packetPos);
						isize=lastICE.getSize();
						ifrmt=lastICE.getFormat();
						// timeCB takes precedence, and timeDCB is called only when timeCB is null.
						// Exceptions from either callback are caught so the packet is still
						// delivered.
						if(timeCB != null) {
							dp1=Convert.unpackD(buf,packetPos+48,rep);
							dp2=Convert.unpackD(buf,packetPos+56,rep);
							try { timeCB.dgramTime((wsec+fsec),dp2,dp1); }
							catch(Exception ex) {
								System.err.println("DatagramData: Error while making ICE time call back to '"+timeCB+"'.");
							}
						}
						else if(timeDCB != null) {
							fp1=Convert.unpackF(buf,packetPos+48,rep);
							fp2=Convert.unpackF(buf,packetPos+52,rep);
							fp3=Convert.unpackF(buf,packetPos+56,rep);
							fp4=Convert.unpackF(buf,packetPos+60,rep);
							try { timeDCB.dgramTimeFloatData((wsec+fsec),fp1,fp2,fp3,fp4); }
							catch(Exception ex) {
								System.err.println("DatagramData: Error while making ICE time call back to '"+timeDCB+"'.");
							}
						}
					}
				}
			}
			else if(xtype == XSTREAM_PACKET) { /* 0x0004, nothing to do */
			}
			else if(xtype == SDDS_PACKET) { /* 0x0011 SDDS record */
				llhdr=lasthdr;
				lasthdr=seq;
				packetPos=packetStart;
				// The time tag is used only when one of the top two bits of byte 12 is set.
				if(timeSCB != null && (buf[packetPos+12]&0xC0) != 0){
					System.arraycopy(buf,packetPos+16,tcbuf,0,8);
					Convert.swap8(tcbuf,0,1);
					tics=Convert.unpackX(tcbuf,0);
    				// The time is counted at 4e9 tics per second, so 2.5e-10 s per tic. For
    				// example, 10,000,000,000 tics gives lwsec 2 and lfsec 2,000,000,000, which is
    				// 2.5 s.
    				lwsec = (tics/ticsPerSecond);
    				lfsec = (tics-(lwsec*ticsPerSecond));
					timeSCB.dgramTime((double)lwsec+((double)lfsec*2.5e-10));
    			}
			}
			else if(xtype == MAC_PACKET) { /* 0x0012 signature data */
				if(mac != null && sigpass == false) {
					if(verbose)LogUtilities.log(THIS_CLASS, Level.INFO, "Checking packet signature");
					// The record length is in 32-bit words, so xlen 5 gives 20 bytes.
					sublen=xlen*4;
					if(sublen > bufholder.length)sublen=bufholder.length;
					System.arraycopy(buf,packetStart,bufholder,0,sublen);
					System.arraycopy(fakesignature,0,buf,packetStart,sublen);
					mac.update(buf,0,len);
					signature=mac.doFinal();
					sigpass=(sublen == signature.length) && MessageDigest.isEqual(signature,bufholder);
					if(sigpass == false){ 
						if(verbose) System.err.println("DatagramData: Packet did not pass signature check");
						return 0;
					}
					// A verified standalone signature record returns here and skips the final
					// check below.
					return 1;
				}
			}
			else {
	            System.err.println("DatagramData: Unknown packet xtype ("+xtype+"), expected COMPOUND, ICE1(1), ICE2(8), ICE3(16), SDDS(17), or MAC(18) packet.");
			}
		}
		else {
			xtype=0;
			xlen=0;
		}
		// With a Mac configured, a packet with no verified signature record is dropped, including
		// packets that have no header extension.
		if(mac != null && sigpass == false) return 0;
		return 1;
    }
	
	private int receivePacket() throws IOException{
		if(dpacki!=null && dsock!=null) {
			// The packet length shrinks to the size of each received datagram. Without this reset,
			// a later larger datagram would be truncated.
			dpacki.setLength(buf.length);
			try {
				dsock.receive(dpacki);
			} catch (SocketTimeoutException ste) {
				if(packetDebug)LogUtilities.log(THIS_CLASS, Level.INFO, "SocketTimeOutException {0}", ste);
				return 0;
			}
   			len=dpacki.getLength();
		} else {
			if(!socketerror) LogUtilities.log(THIS_CLASS, Level.WARNING, "DatagramData: Null Socket or buffer for host {0}", host);
        	return -1;
    	} 
    	return 1;
	}

	private void processSAP(int poffset) {
        ipver=buf[SAPVARTEC]&0x10; // [0]
        state=buf[SAPVARTEC]&0x04; // [0]
        encrypt=buf[SAPVARTEC]&0x02; // [0]
        compress=buf[SAPVARTEC]&0x01; // [0]
        authlen=buf[SAPAUTHLEN]; // [1]
        datapos=SAPDATA;
        // An IPv6 origin address is 16 bytes instead of 4, hence 12 extra. authlen counts 32-bit
        // words.
        if(ipver > 0) datapos+=(authlen*4)+12;
        else datapos+=authlen*4;
        
        logMethods.packetDebugSAP(poffset);
        // The 7 bytes just before the payload are overwritten with "STOP=0\n" or "STOP=1\n", so
        // the returned text begins with the state bit. The header fields were already read, so the
        // overwrite loses nothing needed.
        if(datapos > 7) {
            buf[datapos-7]=(byte)'S';
            buf[datapos-6]=(byte)'T';
            buf[datapos-5]=(byte)'O';
            buf[datapos-4]=(byte)'P';
            buf[datapos-3]=(byte)'=';
            if(state > 0) buf[datapos-2]=(byte)'1';
            else buf[datapos-2]=(byte)'0';
            buf[datapos-1]=(byte)'\n';
            datapos-=7;
        }
        // Example: IPv4 with authlen 0 gives datapos 8, which becomes 1 after the prefix. With
        // poffset 0 the offset is 1.
        offset=datapos+poffset;
        if(len > datapos) len-=offset;
        else len=0;
	}
	
	private int processRTP(byte[] tbuf, int poffset) {
        logMethods.packetDebugRTP(null,1);
        int parseRtcp = RTCPHeader.isRtcpPacket(tbuf, ignore_rtcp, rtcpCB);

        // Values below 2 mean the datagram is not passed on as data. 1 additionally hands it to
        // parseRTCP.
        if(parseRtcp < 2){ 
        	if(parseRtcp == 1) parseRTCP(buf,0,len); 
    		return 0; 
    	}

        RTPHeader rtpH = new RTPHeader();
		rtpH.parseHeader(tbuf,offset,len);
		
		// Packets dropped here never reach calcNumFill, so with fill on their sequence numbers
		// show up later as a gap.
		if(rtpfiltertype >=0 && rtpH.getPayloadType() != rtpfiltertype){ return 0; }

		if(fill && calcNumFill(rtpH) == 0) return 0;

    	ccs=rtpH.getCSRCCount();
    	extendflag=rtpH.getExtensionFlag();
    	datapos=rtpH.getHeaderLength();
	
		// Cleared for every packet so processDecompress never copies an ICE header position left
		// over from an earlier packet.
		packetPos=-1;
		seq=rtpH.getSequenceNumber();
		/* if extension ought to look for a subheader "header on header". SDDS or ICE */
		if(processExtended(rtpH) == 0) return 0;
		
		logMethods.packetDebugRTP(rtpH,2);
		offset=datapos+poffset;
		// Keeps offset inside the received data when the headers claim more bytes than arrived.
		if(offset > len) offset=len;
		
		// Example: a 1036-byte packet with a 12-byte header, no extension and poffset 0 gives
		// offset 12 and len 1024.
		if(len > datapos) len-=offset;
        else len=0;
        
		return 1;
	}
 
    /**
     * Unpacking for the internet portable
     * encodings to actual Java ints for return.
     */

    public static int unpackINet(byte[] buf, int off)
    {
        int xtype;
        // Reads a big-endian unsigned 16-bit value. For example, bytes 0x80 and 0x01 give 32769.
        if(buf[off] < 0) xtype=(buf[off]+256)<<8;
        else xtype=buf[off]<<8;
        if(buf[off+1] < 0) xtype+=(buf[off+1]+256);
        else xtype+=buf[off+1];
        return xtype;
    }

    /**
     * Get packet length.
     */
    public int getLen()
    {
        return len;
    }

    public int getDatapos()
    {
        return datapos;
    }

//*** Interfaces *******************************************************
    /**
     * ICE Time Callback Interface
     */
    public interface IceTimeCallBack {
        /**
         * Call back fired when the ice time is found in a packet
         * with the two double user data values of the header
         */
        public void dgramTime(double time, double userData2, double userData1);
    }
 
 /**
     * Ice Time and four float values callback interface
     */
    public interface IceTimeFloatDataCallBack {
        /**
         * Call back fired when the ice time is found in a packet
         * with the four float user data values of the header
         */
        public void dgramTimeFloatData(double time, float f1, float f2, float f3, float f4);
    }


    /**
     * SDDS Time Callback Interface
     */
    public interface SDDSTimeDataCallBack {
        /**
         * Call back fired when the sdds time is found in a packet
         */
        public void dgramTime(double time);
    }

    /**
     * Callbacks for the RTCP packets found in a datagram packet
     */
    public interface RTCPCallBack {
        /**
         * Call back for RTCP_SR packet.<br>
         */
        public void RTCP_SR(byte[] data);

        /**
         * Call back for RTCP_RR packet.<br>
         */
        public void RTCP_RR(byte[] data);

        /**
         * Call back for RTCP_SDES packet.<br>
         */
        public void RTCP_SDES(byte[] data);

        /**
         * Call back for RTCP_BYE packet.<br>
         */
        public void RTCP_BYE(String msg);

        /**
         * Call back for RTCP_APP packet.<br>
         */
        public void RTCP_APP(String name, byte[] data);

        /**
         * Call back for Unknown packet.<br>
         */
        public void RTCP_Other(byte type, byte[] data);
    }

//*** LOGGER Methods *******************************************************

    private class LoggerUtilityMethods {
 
    	private void packetDataDebug(boolean decrypt) throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            if(packetDataDebug == false) return;
            // Called with decrypt true only when read had no target buffer, because
            // processDecompress already decrypted in the other case.
            if(cipher != null && decrypt) {
       			byte[] dcbuf = new byte[pktBufferSize];
	            LogUtilities.log(THIS_CLASS, Level.INFO, "Do Decrypt  {0},{1}", offset, len);
	            System.arraycopy(buf,offset,dcbuf,0,len);
    			len=cipher.doFinal(dcbuf,0,len,buf,offset);
    			LogUtilities.log(THIS_CLASS, Level.INFO, "Done Decrypt");
			}

			if(decompressor==null) {
                String tmp=new String(buf,offset,len);
                System.out.println("DatagramData: Nobuffer="+tmp);
            }
            else {
                byte[] dcbuf = new byte[pktBufferSize];
                decompressor.setInput(buf,offset,len);
                try {
                    complen=decompressor.inflate(dcbuf);
                    len=complen;
                } catch(DataFormatException dfe){
                    LogUtilities.log(THIS_CLASS, Level.INFO, "No Decompress, just pass");
                    System.arraycopy(buf,offset,dcbuf,0,len);
                }
                decompressor.reset();
                String tmp=new String(dcbuf);
     			LogUtilities.log(THIS_CLASS, Level.INFO, "DatagramData: Data={0}", tmp);
            }
        }
    
        private void packetDebug() {
            if(packetDebug == false){ return; }
            String tmp=new String(buf,0,len);
            LogUtilities.log(THIS_CLASS, Level.INFO, "received from:{0} {1} bytes ", dpacki.getAddress(), len);
            LogUtilities.log(THIS_CLASS, Level.INFO, "DatagramData: Data={0}", tmp);
        }
    
        private void packetDebugRTP(RTPHeader rtpH, int debugNum) {
            if(packetDebug == false) { return; }
	
    		if(debugNum == 1) {
            	for(i=0;i<len;i++){
            		LogUtilities.log(THIS_CLASS, Level.INFO, "BUF["+i+"]="+buf[i]);
        		}
        	} else if(debugNum == 2) {            
    			LogUtilities.log(THIS_CLASS, Level.INFO, rtpH.toString());
                if(xlen > 0) {
                    LogUtilities.log(THIS_CLASS, Level.INFO, "DatagramData: Header Type="+xtype+"\nDatagramData: Header Len (4 byte words)="+xlen+"\n");
                    if(packetPos>0) {
                        if(lastICE!=null)LogUtilities.log(THIS_CLASS, Level.INFO, "DatagramData: ICE/SDDS Header starting at {0}\n TC={1}", packetPos, lastICE.getTC());
                        lastICE=new ICEPacket(buf,packetPos);
    					LogUtilities.log(THIS_CLASS, Level.INFO, () -> packetDebugRTPHelperLastIce());      
                    }
                }
				LogUtilities.log(THIS_CLASS, Level.INFO, () -> packetDebugRTPHelperRtpH(rtpH));
    		}
    	}

        private String packetDebugRTPHelperLastIce(){
        	return "BPA="+lastICE.getBPA()+"\nFormat="+lastICE.getFormat()+"\nSize="+lastICE.getSize()
				   +"\nSize="+lastICE.getSize()+"\nData1="+lastICE.getUserDataD(0)+"\nData2="+lastICE.getUserDataD(1)+"\n";
		}
		
		private String packetDebugRTPHelperRtpH(RTPHeader rtpH){
	        return "DatagramData: Marked="+rtpH.getMarker()+"\nDatagramData: Payload="+rtpH
	        	   .getPayloadType()+"\nDatagramData: Sequence="+rtpH.getSequenceNumber()+"\nDatagramData: SSRC="+rtpH
	        	   .getSSRC()+"\n"+rtpH.crscsToString();
		}

        private void packetDebugSAP(int poffset) {
            if(packetDebug == false) { return; }
			LogUtilities.log(THIS_CLASS, Level.INFO, () -> packetDebugSAPHelper());

        	temp=0;
            if(buf[SAPMSGHASHH] < 0) temp=(buf[SAPMSGHASHH]+256)*256;
            else temp=buf[SAPMSGHASHH]*256;
            if(buf[SAPMSHHASHL] < 0) temp+=buf[SAPMSHHASHL]+256;
            else temp+=buf[SAPMSHHASHL];
            System.out.println("DatagramData: Msg ID hash="+temp);
            if(ipver > 0) {
            	LogUtilities.log(THIS_CLASS, Level.INFO, () -> packetDebugIPHelper());
            }
            else LogUtilities.log(THIS_CLASS, Level.INFO, "DatagramData: IP4={0}-{1}-{2}-{3}", buf[SAPORIG1], buf[SAPORIG2], buf[SAPORIG3], buf[SAPORIG4]);
            if(authlen > 0) {
               pos=0;
                for(i=0;i<authlen;i++,pos+=4) {
                    	LogUtilities.log(THIS_CLASS, Level.INFO, "DatagramData: Authdata {0}={1}-{2}-{3}-{4}", i, buf[SAPDATA+pos], buf[SAPDATA+pos+1], buf[SAPDATA+pos+2], buf[SAPDATA+pos+3]);
                }
            }
                // The SAP payload is copied from datapos, after the STOP prefix was written, so
                // the logged text begins with it.
                byte[] xbuf=new byte[len-poffset];
            System.arraycopy(buf,datapos,xbuf,0,len-datapos-poffset);
            String sdp=new String(xbuf);
            LogUtilities.log(THIS_CLASS, Level.INFO, "DatagramData: SAP Data={0}", sdp);
      }
		
		private String packetDebugSAPHelper(){
			/* SAP Debugging */
		    return "DatagramData: **SAP Version="+((buf[SAPVARTEC]&0xE0)>>5)+"\nDatagramData: IP Version="+(ipver>>4)+"\nDatagramData: Start/Stop="+(state>>2)
		        +"\nDatagramData: Encryption="+(encrypt>>1)+"\nDatagramData: Compressed="+compress+"\nDatagramData: Authentication Length="+authlen;
		}
		
		private String packetDebugIPHelper(){
			/* IP6 Debugging */
       		return "DatagramData: IP6.1="+buf[SAPORIG1]+"-"+buf[SAPORIG2]
                    +"-"+buf[SAPORIG3]+"-"+buf[SAPORIG4]
                    +"\nDatagramData: IP6.2="+buf[SAPDATA]+"-"+buf[SAPDATA+2]
                       +"-"+buf[SAPDATA+4]+"-"+buf[SAPDATA+6]
                    +"\nDatagramData: IP6.3="+buf[SAPDATA+4]+"-"+buf[SAPDATA+6]
                       +"-"+buf[SAPDATA+8]+"-"+buf[SAPDATA+10]
                    +"\nDatagramData: IP6.4="+buf[SAPDATA+8]+"-"+buf[SAPDATA+10]
                       +"-"+buf[SAPDATA+12]+"-"+buf[SAPDATA+14]+"\n";
		}
    }
}
