package nxm.ucl.prim;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Iterator;
import java.util.Vector;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Time;

/**
 * zpipe moves data between a file and sockets:
 * <ol>
 * <li>server writer with a number of connections all getting the same data</li>
 * <li>client reader writing the received data to the file</li>
 * </ol>
 * Server reader and client writer are not supported yet.
 */
public class zpipe extends Primitive
{
// -------------------------------------------------------------------------
// constants & members

  private DataFile hcb;
  private Data d;
  private int port;
  private String host;
  private Vector<SocketConnection> connections = new Vector<SocketConnection>();
  private ServerSocket server;
  private Socket client;
  private InputStream inStream = null;
  private ConnectionThread connThread = null;

  private boolean   isServer = false;
  private boolean   isSocketWriter = true;
  private double  connRestartTime = 1.0; // in sec
  private int   NumBytesRead = 0;
  private int   tot_byte_to_read = 0;
  private int   qlinger = 1;
  private int   sockBufferSize = 0;
  private double  socketTimeout = 2; // in sec

  private boolean   warnings = true;
  private boolean   have_tswitch = false;
  public int dbg = 0;

// -------------------------------------------------------------------------
// Primitive methods ...

  public int open()
  {
    dbg = MA.getL("/DEBUG",0);
    
    warnings = MA.getState("/WARN", warnings);
    
    boolean xm_input = MA.getState("/XM_IN",false);
    boolean xm_output = MA.getState("/XM_OUT",false);
    // Exactly one direction is allowed; with neither switch given, it acts as socket writer.
    if( xm_input && xm_output )
      M.error("You can not be both a socket reader and writer");
    if ( !xm_input && !xm_output )
    {
      isSocketWriter = true;
    }
    else 
      isSocketWriter = xm_output;
  
  
    
    host= MA.getCS("HOST",host);
    port = MA.getL("PORT",port);
    
    info("writer? " + isSocketWriter + " host " + host + " port " + port);
    
    // parse user options
    /* ACCEPTTIME
     * Sets the period between server socket accepting connections,
     * in seconds. Default is 1.0 sec. 
     */
    connRestartTime = MA.getD("/ACCEPTTIME",connRestartTime);
    
    boolean reuseAddress = MA.getState("/REUSEADDR", true);
    	
    /* TIMEOUT
     * Timeout period for the socket in seconds. Default == 2 sec. 
     */
    socketTimeout = MA.getD("/TIMEOUT", socketTimeout);
    
    qlinger = MA.getL("/LINGER", qlinger);
    sockBufferSize = MA.getL("/SOCKBUF", sockBufferSize);
    String format = MA.getS("/FORMAT","SB");
    
    // Acts as server when HOST is null, empty or the text NULL; /SERVER overrides this.
    isServer = isEmptyString(host);
    isServer = MA.getState("/SERVER", isServer );
    
    have_tswitch = MA.find("/TL");       
    int tlen = MA.getL("/TL", 32*1024);
    
    hcb = MA.getDataFile("IN");
    hcb.setFormat(format);
        
    if(isSocketWriter)
    {
      M.info("Opening " + hcb.getURL() + " for INPUT");
      // As socket writer the file is the source, so it is opened for input; as reader it is the
      // sink.
      hcb.open(1);
    }
    else
    {
      M.info("Opening " + hcb.getURL() + " for OUTPUT");
      hcb.open(2);
    }    

    if ( !hcb.isOpen() )
    {
      M.warning("'"+hcb.getFileName().getFullName()+"' does not exist");
      return 9;
    }
        
    // Without /TL the buffer is sized to about 32 KiB, and always at least one element; dbpe 8
    // gives 4096.
    if( !have_tswitch )
      tlen = Math.max(1, (int)(32*1024/hcb.dbpe ));

    // allocate the transfer buffer
    d = hcb.getDataBuffer(tlen);

    // The client reader collects exactly this many bytes before each file write.
    tot_byte_to_read = d.buf.length;

    debug("xfer " + tlen + " format " + format + " dbpe " + hcb.dbpe +
        " buffer length " + tot_byte_to_read);   
        
        
    info("server? " + isServer);
    if(isServer)
    {
      try
      {
        server = new ServerSocket();
        server.setReuseAddress(reuseAddress);
        server.bind(new java.net.InetSocketAddress(port));
        // The timeout makes accept() return periodically, so the accept thread can notice the
        // socket being closed; 2 seconds becomes 2000 ms.
        server.setSoTimeout((int)(socketTimeout * 1000));   
        
        int rsz = server.getReceiveBufferSize();
        // The receive buffer is only ever raised; the default 0 keeps the system size.
        if( sockBufferSize > rsz )
        {
          server.setReceiveBufferSize( sockBufferSize );
        }

        // start listening to the server
        acceptConnections();
      } 
      catch (Exception e) 
      {
         throw new MidasException("Unable to open server socket on port " + port, e );
      }
    }
    else
    {
      // A null client is retried from process().
      client = connectToSocket(host, port); // OK if null
    }

    return 0;
  }

  
  public int process()
  {
    int ret = 0;
    
    if(isServer)
    {
      if(isSocketWriter)
      {
        ret = processServerSocketWriter();
      }
      else 
      {
        warn("Server socket reader is TBD");
        ret = 9;
      } 
    }
    else
    {
      if(isSocketWriter)
      {
        M.warning("Client socket writer is TBD");
        ret = 9;
      }
      else  // I am socket client reader
      {    
        ret = processClientSocketReader();
        // Code 7 means no connection or end of stream: drop the socket, wait, reconnect, and
        // report -1 instead of 7.
        if(ret == 7)
        {
          if(client != null)
          {
            closeConnection(client);
          }
          // socket not connected. OK - try to connect at a later date
          Time.sleep(connRestartTime);
          client = connectToSocket(host, port); // OK if this fails with null
          ret = -1;
        }
      }
    }
    return ret;
  }

  public int close()
  {
    info("close()::closing...");
    if( hcb != null )
      hcb.close();
    
      // close any open connections
    if(getNumConnections() > 0)
      closeAllConnections();
    
    if( connThread != null )
      connThread.interrupt();
    
    // Closing the server socket makes accept() throw and the loop condition false, which ends the
    // accept thread.
    closeConnection(server);    
    closeConnection(client);
    return 0;
  }

// -------------------------------------------------------------------------

  private int processClientSocketReader()
  {    
    int ret = -1;

    if(client == null)
    {
      ret = 7;
    }
    else // I am a client that has a valid connection
    {
      int numRead = 0;
      try 
      {
        
        // A buffer may fill across several process() calls, so only the remainder is requested;
        // with 32768 bytes and 10000 held, at most 22768 are read.
        int numToReadThisPass = tot_byte_to_read - NumBytesRead;
     
        debug("reading from socket: have ("+NumBytesRead+") of ("+tot_byte_to_read+
            ") bytes, with ("+inStream.available()+") bytes avail",1);
        // Blocks up to the socket timeout; a timeout keeps the partial buffer and returns -1,
        // other exceptions discard it.
        numRead = inStream.read(d.buf, NumBytesRead, numToReadThisPass);
 

        // A zero-byte read leaves ret at -1.
        if(numRead > 0)
          NumBytesRead += numRead;
        debug("Num bytes read "+NumBytesRead,1);
        if(numRead > 0)
          ret = 0;
        else if(numRead == -1)
          ret = 7; // end of stream, reconnect
        
        // write a full buffer to the output file
        if(NumBytesRead == tot_byte_to_read)
        {
          hcb.write(d);
          if(verbose)
            System.out.println("Writing to file NumBytesRead = "+NumBytesRead);
          NumBytesRead = 0;
        }
        // end of stream in the middle of a buffer drops the partial data
        else if(numRead < 0)
        {
          // Partial data is dropped, so the next connection starts on a fresh buffer boundary.
          if(NumBytesRead != 0) // oops, we were in the middle copying
          {
            warn("End of socket: connection is in middle of read.");
            NumBytesRead = 0;
          }
        }
      }        
      catch(SocketTimeoutException e)
      {
        debug("Socket read timeout: have ("+NumBytesRead+") bytes", 1);
      }
      catch(Exception e) 
      {
        warn("Exception "+e+" reading input stream");
        NumBytesRead = 0;
        if(e instanceof IOException)
          ret = 7; // broken connection, reconnect
      }
    }
    return ret;  
  }
  
  private int processServerSocketWriter()
  {
    // get the data
    int nelem = hcb.read(d);
    if(nelem > 0)
    {      
      SocketConnection sc;
      Socket sock;
      OutputStream os;
      boolean wroteToSocket = false;

      // Sends only the elements just read, starting at the buffer's byte offset.
      int numBytes = (int)hcb.getBPE() * nelem;
      int offset = d.boff;
      debug("Got "+nelem+" elements and "+numBytes+" bytes", 2);
      
      // check all connections
      for(int i = (connections.size() - 1); i >= 0; i--)
      {        
        sc = connections.get(i);
        os = sc.getOutputStream();
        sock = sc.getSocket();
        if(sock.isClosed())
        {
          debug("------> SOCKET CLOSED removing a connection at "+i);
          connections.remove(i);
          continue;
        }
        else if(!sock.isConnected())
        {
          debug("------> SOCKET not CONNECTED removing a connection at "+i);
          connections.remove(i);
          closeConnection(sc);
          continue;
        }
        else if(!sock.isBound())
        {
          debug("------> SOCKET not BOUND removing a connection at "+i);
          connections.remove(i);
          closeConnection(sc);
          continue;
        }
        
        try 
        {
          os.write(d.buf, offset, numBytes);
          debug("Wrote "+nelem+" elements "+numBytes+" (bytes) to "+sc, 1);
          wroteToSocket = true;
        } 
        catch (IOException e) 
        {
          M.warning("Unable to write to socket output stream number "+i+" for "+sc);
          if(sock != null)
          {
            debug("Connected? "+sock.isConnected()+" bound? "+sock.isBound()+" closed? "+sock.isClosed());
            // A failed write drops just this client; the others still get the buffer.
            connections.remove(i);
            closeConnection(sc);
          }
          // "Connection Reset" means that the socket client Broke the connection
          // this can happen in normal events.
          if("Connection reset".equalsIgnoreCase(e.getMessage()) || 
              "Broken pipe".equalsIgnoreCase(e.getMessage()) )
          {
            debug("Client Side Broke connection", 1);
          }
          else
            e.printStackTrace();
        }
      }
      // Returns 0 only if at least one client received data. Data read while no client is
      // connected is not kept for later clients.
      if( wroteToSocket == true )
        return 0;
      else
        return -1;
    }
    else // We read no data from hcb
    {
      debug("No data ... FINISHING");
      // 9 when the file yields no more elements.
      return 9;
    }
  }
// -------------------------------------------------------------------------
// socket connection stuff ...
  
  private Socket connectToSocket(String host, int port) 
  {
    Socket sock = null;
    info("Attempting to connect to " + host + " port "+port);
    try
    {
      sock = new Socket(host, port);  
      sock.setSoTimeout((int)(socketTimeout * 1000));    
      // Close lingers up to qlinger seconds to flush unsent data.
      sock.setSoLinger(true, qlinger);
      
      int rsz = sock.getReceiveBufferSize();
      if( sockBufferSize > rsz )
      {
        sock.setReceiveBufferSize( sockBufferSize );
      }
      // Each new connection replaces the stream that processClientSocketReader reads.
      inStream = new BufferedInputStream(sock.getInputStream());
      M.info("Created socket to remotehost '" +host+ " port "+port+"', client "+sock);
    }
    catch (Exception e)
    {
      debug("Unable to open client socket to host "+host+
          " port "+port+", is server up?");
      // A failed attempt waits here as well as in process(), so a failed retry waits twice
      // connRestartTime.
      Time.sleep(connRestartTime);
    }
    return sock;
  }
  
  
  
  private void openConnection(Socket sock)
  {
    try
    {
      // If getOutputStream() throws, the socket is never added to the list.
      SocketConnection sc = new SocketConnection(sock);
      connections.add(sc);
    }
    catch (Exception e)
    {
      M.warning("Unable to open a connection for socket"+sock);
    }
  }
  
  /**
   * Null is ignored, and close errors are only warned, never thrown.
   */
  private void closeConnection(Socket sock)
  {
    if(sock != null)
    {
      try
      {
        sock.close();
      }
      catch (Exception e)
      {
        warn("Unable to socket connection to "+sock);
      }
    }
  }
  
  private void closeConnection(ServerSocket sock)
  {
    if(sock != null)
    {
      try
      {
        sock.close();
      }
      catch (Exception e)
      {
        warn("Unable to socket connection to "+sock);
      }
    }
  }
  
  private void closeConnection(SocketConnection sc)
  {
    // NB unlike server ConnectionThread, we only
    // write to the socket on a process(), so if the client broke the connection
    // we will never know .. so we have to close this ourselves using
    // the SocketConnection.
    M.info("Closing SocketConnection "+sc);
    Socket sock = sc.getSocket();
    if(!sock.isClosed())
    {
      try
      {
        sock.close();
      }
      catch (Exception e)
      {
        M.warning("Unable to close connection to socket "+sc);
      }
    }
  }
  
  /**
   * Closes every socket first, then empties the list.
   */
  private synchronized void closeAllConnections()
  {
    for (Iterator<SocketConnection> it = connections.iterator(); it.hasNext();) 
    { 
      closeConnection(it.next() );
    }
    connections.clear();
  }

// -------------------------------------------------------------------------
// various stuff ...
  
  
  private boolean isEmptyString(String str)
  { return (str==null || (str.length()==0) ||
    (str.equalsIgnoreCase("NULL"))); }

  
  private void debug(String str)
  {
    debug(str,0);
  }
  
  /**
   * Printed only when dbg exceeds indbg, so debug(str) needs /DEBUG of at least 1.
   */
  private void debug(String str, int indbg)
  { if(dbg>indbg) {System.out.println("ZPIPE: "+str); } }
  
  private void info(String str)
  { if(verbose) M.info("ZPIPE: "+str); }
  
  private void warn(String str)
  { if(warnings) M.warning("ZPIPE: "+str); }

// -------------------------------------------------------------------------
// ConnectionThread

  /**
   * Starts a thread that accepts connections from clients on the server
   * socket and adds them to the list of connections.
   */ 
  
  public void acceptConnections()
  {
    M.info("Starting ACCEPT connections thread, server closed? "+server.isClosed());
    try
    {
      connThread = new ConnectionThread();
      connThread.start();
    }
    catch (Exception e)
    {
      // warn the user that we couldn't start a thread
      M.warning("acceptConnections() failed to start ConnectionThread");
    }
  }
  
  private class ConnectionThread extends Thread
  {
    public ConnectionThread()
    {
      super("ConnectionThread");
    }

    public void run()
    {
      Socket sock;
      
      M.info("ConnectionThread: running ...");
      // Runs until close() closes the server socket.
      while (!server.isClosed())
      {
        try
        {
          if(verbose)
            M.info("Waiting for socket ...");
          sock = server.accept();
          if (sock != null)
          {
            M.info("Accepted a socket "+sock);
            openConnection(sock);
          }
          else
            M.info("No socket ... ");
       }
        catch (SocketTimeoutException e) 
        {
          // Routine: the accept timeout expires whenever no client connects.
          debug("Accept timeout exception: "+e, 2);
        }
        // handle all socket exceptions here:
        catch (SocketException e) 
        {
          if(server != null)
          {
            // This is the expected exception once close() shuts the server, so it is logged only
            // at debug level.
            if("socket closed".equalsIgnoreCase(e.getMessage()))
            {
              debug("Server Socket closed",1);
            }
          }
          else
          {
            System.out.println("Socket Exception trying to accept connection: "+e);
            e.printStackTrace();
          }
        }
        catch (IOException e)
        {
          System.out.println("Error trying to accept connection: "+e);
          e.printStackTrace();
        }

      } // end while
    } // end run
  } // end ConnectionThread inner thread class 

// -------------------------------------------------------------------------
// SocketConnection inner class
  
  private class SocketConnection 
  {
    private Socket socket;
    private OutputStream os;
    
    /**
     * Create a new socket connection and setup the output stream
     * @param s Socket the socket connection
     * @throws IOException
     */
    public SocketConnection(Socket s) throws IOException
    {
      socket = s;
      // create an output stream for the socket
      os = socket.getOutputStream();
    }
    
    /**
     * Get the socket connection
     * @return Socket the socket connection
     */
    public Socket getSocket()
    { return socket; }
    
    /**
     * Get the output stream tied to the socket
     * @return OutputStream the output stream tied to the socket
     */
    public OutputStream getOutputStream()
    { return os; }

    /**
     * Get a textual representation of the SocketConnection
     * @return String a textual representation of the SocketConnection
     */
    public String toString()
    { return "SocketConnection: socket="+socket+" address="+socket.getInetAddress(); }
  }
  
// -------------------------------------------------------------------------
// convenience methods ...
  
  
  /** Returns the current number of connection of the server */
  public int getNumConnections()
  { return connections.size(); }
  
  /** 
   * Get the wait time between connection attempts
   * @return double time in seconds
   */
  public double getAcceptTime()
  { return connRestartTime; }
  
  /**
   * Set the wait time between connection attempts
   * @param t double time in seconds
   */
  public void setAcceptTime(double t)
  { connRestartTime = t; }
  
}
