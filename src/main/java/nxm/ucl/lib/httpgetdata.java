package nxm.ucl.lib;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import nxm.net.lib.MyAuthenticator;

/** Class to do HTTP GET (or POST) operations and retrieve the characters found at the given address.
* Includes username/password with Base64 encoding (which is better than sending clear, but only marginally)*/ 
public class httpgetdata {
    /** Current username being used*/ private String user	= null;
    /** Current password being used */ private String pass	= null;
	private Proxy proxy			 	= null;
	private nxm.ucl.lib.encoder encode;
	/** Timeout for java.net.URLConnection.connect() - See setTimeout() */ private int openTimeout = 60*1000;
	/** Timeout for java.net.URLConnection.getInputStream() - See setTimeout() */ private int readTimeout = 60*1000;
    /** DEBUGging printout option */		private boolean DEBUG 		= false;
    /** Timing printout option */			private boolean timing 		= false;
    /** Time when last call started */ 	private long startTime 		= 0;
    /** Print a warning if errors */		private boolean printWarn 	= true;
    /** Debug timeouts.*/					private boolean timeoutDebug = false;
    
    /** HTTP Response code set after a call to doRequest(). Defaults to -1 if invalid response code */
    private int code = -1;
    /** HTTP Request method to use - "GET" default or "POST" */
    private String reqmethod = "GET";
   
    /** Default constructor. <BR>Default open and read Timeout to 60000. 
     * @see #setTimeout(int)*/
	public httpgetdata() {
	   this.encode = new nxm.ucl.lib.encoder();
	}
	/** Default constructor. <BR>Setup open and read Timeout to given millis (0 = no timeout). 
     * @see #setTimeout(int)*/
	public httpgetdata(int timeoutMillis) {
		this.encode = new nxm.ucl.lib.encoder();
		this.readTimeout = timeoutMillis;
		this.openTimeout = timeoutMillis;
	}
	/** Default constructor. <BR>Setup open and read Timeout to given millis (0 = no timeout). 
     * @see #setTimeout(int)*/
	public httpgetdata(int openTimeoutMillis, int readTimeoutMillis) {
		this.encode = new nxm.ucl.lib.encoder();
		this.openTimeout = openTimeoutMillis;
		this.readTimeout = readTimeoutMillis;
	}
	/** Test HTTP Data request.*/ 
	public static void main(String args[]) {
		try {
		    // Two or four arguments are rejected because a user needs a password and a proxy host
		    // needs a port.
		    if (args.length < 1 || args.length == 2 || args.length == 4) {
				println("Usage: <url> [user] [password] [proxyhost] [proxyport] [timeout DEF=5000ms] [postdata DEF=null]");
				return;
			}
			String url = args[0];
			String user = (args.length > 1? args[1] : null);
			String pass = (args.length > 2? args[2] : null);
			String  proxyhost = (args.length > 3? args[3] : null);
			int  proxyport = (args.length > 4? Integer.parseInt(args[4]) : 80);
			int  timeout = (args.length > 5? Integer.parseInt(args[5]) : 5000);
			String  postdata = (args.length > 6? args[6] : null);
			
			
			httpgetdata hg = new httpgetdata(timeout);
			if (user != null)
				hg.setUserPass(user, pass);
			if (proxyhost != null)
				hg.setProxy(proxyhost,proxyport);
			String response = hg.doRequest(url, postdata);
			println("HTTP RESPONSE = \n" + response);
			
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}
	}
	/** Set the username and password to Base 64 encode for server authentication */
	public void setUserPass(String puser, String ppass) {
		this.user = puser;
		this.pass = ppass;
		if (DEBUG) println("Setting user:"+puser+" and password");
		if (user != null && pass != null) {
			// The default Authenticator is JVM-wide and answers authentication challenges for
			// every connection in the process.
			Authenticator.setDefault(new MyAuthenticator(puser, ppass));
		} else
			warning("httpgetdata: Bad Credentials - Null user or Null password");
	}
	/** DEBUGging printout option */
	public void setDEBUG(boolean dbg) {
		DEBUG = dbg;
	}
	/** DEBUGging printout option */
	public boolean isDEBUG() { return DEBUG; }
	
    /** Print a warning if errors */
    public void setShowWarn(boolean b) { printWarn=b;}
    public boolean isShowWarn() { return printWarn; }
   
    /** Show Debug on timeouts */
    public void setTimeoutDebug(boolean b) { timeoutDebug=b;}
    /** Show Debug on timeouts */
    public boolean isTimeoutDebug() { return timeoutDebug; }
    
    /** Turn on Timing time printout at key points of the Request */
    public void startTiming() { timing = true; }
    /** Turn off Timing time printout */
    public void stopTiming() { timing = false; }
    /** True if Timing time printout is on */
    public boolean isTiming() { return timing; }
	
	/**
	 * Prints nanoseconds since startTime, which is set only when DEBUG or timing was on at the
	 * start of the request.
	 */
	final void elapsedTime(String prefixMessage) {
		println(prefixMessage+": "+(System.nanoTime() - startTime));
	 }
	 
	 /** Set the timeout for connection, read and open to the same millis (0 = no timeout) */
	public void setTimeout(int timeoutMillis) {
		this.readTimeout = timeoutMillis;
		this.openTimeout = timeoutMillis;
	}
	/** Open connection timeout in milliseconds */
	public int getOpenTimeout() { return openTimeout; }
	/** Read from connection timeout in milliseconds */
	public int getReadTimeout() { return readTimeout; }
	/** Open connection timeout in milliseconds */
	public void setOpenTimeout(int timeout) { openTimeout = timeout; }
	/** Read from connection timeout in milliseconds */
	public void setReadTimeout(int timeout) { readTimeout = timeout; }
	
	/** Set the method to send the request. Default is "GET". can be reset to "POST" */
	public void setRequestMethod(String method) { reqmethod = method; }
	/** Get the method to send the request. Default is "GET". can be reset to "POST" */
	public String getRequestMethod() { return reqmethod; }
	/** Get HTTP code from java.net.HttpURLConnection.getResponseCode() of the last request, -1 if none. */
	public int getResponseCode() { return code; }
	/** Get the current Proxy. Can be <B>null</B> for direct. e.g. <B>print(getProxy().toString());</B> */
	public Proxy getProxy() { return proxy; }
	/** Set a Proxy for the connection - paranoid operation */
	public void setProxy(String phost, int pport) {
		// A null host or a port below 1 clears the proxy, so requests go direct.
		if (phost == null || pport < 1) {
			this.proxy=null;
			return;
		}
		if (DEBUG) println("Setting proxy "+phost+ ":"+pport);
		
		try {
			// A port above 65535 throws here; the warning is printed and the previous proxy is
			// kept.
			InetSocketAddress isa = new InetSocketAddress(phost, pport);
			proxy=new Proxy(Proxy.Type.HTTP, isa);
		} catch (Exception e) { e.printStackTrace(); warning("httpgetdata: Exception setting proxy="+e);}
		return;
	}
	
	public String getPage(String httpurl) {
		return doRequest(httpurl, null, this.openTimeout, this.readTimeout);
	}
	/** Do a request to the given URL (which should be encoded with any required parameters) and return 
	 * result as a String. Return null if error (use {@link #setShowWarn(boolean)} to see messages)<BR>
	 * @param httpurl	URL to read data from - must be properly URL encoded
	 * @see #setOpenTimeout(int) 
	 * @see #setReadTimeout(int)
	 */
	public String doRequest(String httpurl) {
		return doRequest(httpurl, null, this.openTimeout, this.readTimeout);
	}
	/** Do a request to the given URL (which should be encoded with any required parameters) and return 
	 * result as a String. Return null if error (use {@link #setShowWarn(boolean)} to see messages)<BR>
	 * @param httpurl	URL to read data from - must be properly URL encoded
	 * @param post	if not null, do a POST and send this text
	 * @see #setOpenTimeout(int) 
	 * @see #setReadTimeout(int)
	 */
	public String doRequest(String httpurl, String post) {
		return doRequest(httpurl, post, this.openTimeout, this.readTimeout);
	}
	/** Do a request to the given URL (which should be encoded with any required parameters) and return 
	 * result as a String. Return null if error (use {@link #setShowWarn(boolean)} to see messages)<BR>
	 * @param httpurl	URL to read data from - must be properly URL encoded
	 * @param post	if not null, do a POST and send this text
	 * @see #setOpenTimeout(int) 
	 * @see #setReadTimeout(int)
	 */
	public String doPost(String httpurl, String post) {
		// A null post falls back to the current request method, so this can issue a GET.
		return doRequest(httpurl, post, this.openTimeout, this.readTimeout);
	}
	
	/** Do a request to the given URL with the given open and read timeouts (0 or less = not set).
	 * A non-null post is sent as a POST, otherwise the current request method is used.
	 * Returns the response body, or null on error or a response code other than 200/201/202/204.
	 */
	public String doRequest(String httpurl, String post, final int openTimeout, final int readTimeout) {

	    try {
			// Reset first so getResponseCode() reports -1 for any request that fails before a
			// response arrives.
			code = -1;
			if (httpurl == null) {
				warning("Null httpurl to httpdata");
				return null;
			}
			if (DEBUG||timing) {
				startTime = System.nanoTime();
				println("***Starting "+httpurl+" Request: "+startTime);
			}
			// Parsing through URI rejects unencoded characters such as spaces; the outer catch
			// then returns null.
			URL url = new URI(httpurl).toURL();
			
			
			HttpURLConnection hcon;
			
			// A non-HTTP scheme fails this cast with ClassCastException, which also ends in the
			// outer catch and returns null.
			if (proxy != null)
				hcon =  (HttpURLConnection) url.openConnection(proxy);
			else
				hcon =  (HttpURLConnection) url.openConnection();
			if (DEBUG||timing) elapsedTime("  Created HTTP Connection   ");
			if (hcon == null) {
				warning("Failed to get Page for User="+user+". Cannot open connection for "+httpurl);
				return null;
			}
			// A timeout of zero or less is not set, so the connection keeps its own default.
			if (openTimeout > 0) hcon.setConnectTimeout(openTimeout);
			if (readTimeout > 0) hcon.setReadTimeout(readTimeout);
	        // The Authorization header is sent on every request, without waiting for a challenge
	        // from the server.
	        if (user != null) {
	        	hcon.setRequestProperty(
	        	"Authorization", "Basic " + encode.encodeBase64(user + ":" + pass));
	        	if (DEBUG||timing) elapsedTime("  Set HTTP Properties       ");
	        }
	        if (contentType!=null) {
	        	hcon.setRequestProperty("Content-Type", contentType);
	        }
		
			// A non-null post always uses POST, whatever setRequestMethod() chose.
			if (post != null) {
				if (DEBUG||timing) elapsedTime("  Starting HTTP POST        ");
				hcon.setRequestMethod("POST");
				// This uses the platform default charset. The fixed length must count bytes, not
				// chars: "é" is one char but two bytes in UTF-8.
				byte[] postBytes = post.getBytes();
				// Must be set before getOutputStream(), and exactly postBytes.length bytes must
				// then be written.
				hcon.setFixedLengthStreamingMode(postBytes.length);
				hcon.setDoOutput(true);
				OutputStream posting;
				try {
					posting = hcon.getOutputStream();
					posting.write(postBytes);
					posting.flush();
					posting.close();
				} catch (Exception e) {
					warning("Failed to write data for User="+user+". Cannot POST to "+httpurl);
					return null;
				}
				if (DEBUG||timing) elapsedTime("  End      HTTP POST        ");

			} else {
				// Only this branch calls connect(); on the POST branch getOutputStream() opens the
				// connection itself.
				hcon.setRequestMethod(reqmethod);
		        if (DEBUG||timing) elapsedTime("  Starting HTTP connect     ");
				try {
					hcon.connect();
				} catch (SocketTimeoutException sockEx) {
					if (timeoutDebug)
						println("Failed to get Page (connect timeout) for User="+user+". Cannot connect for "+httpurl + "\t" + sockEx);
					return null;
				} catch (Exception e) {
					warning("Failed to get Page (connect) for User="+user+". Cannot connect for "+httpurl);
					return null;
				}
				if (DEBUG||timing) elapsedTime("  End      HTTP connect     ");
			}
			
			if (DEBUG||timing) elapsedTime("  Starting HTTP ResponseCode");
			try {
				code = hcon.getResponseCode();
			} catch (Exception e) {
				warning("Failed to get Page (Response code) for User="+user+". Cannot get response code for url="+httpurl+". "+e);
				if (hcon != null) hcon.disconnect();
				return null;
			}
			if (DEBUG||timing) elapsedTime("  End      HTTP ResponseCode("+code+")");
			// Only 200, 201, 202 and 204 count as success; any other code returns null with code
			// still recorded.
			if (code != 202 && code != 200 && code != 201 && code != 204) {
				warning("Failed to get Page (Bad code) for User="+user+". Due to "+code+" "+hcon.getResponseMessage()+" for "+httpurl);
				hcon.disconnect();
				if (DEBUG||timing) elapsedTime("***End HTTP");
				return null;
			}
			try {
				if (DEBUG||timing) elapsedTime("  Start HTTP Results read   ");
				// The body is decoded with the platform default charset, whatever charset the
				// response declares.
				BufferedReader in = new BufferedReader(new InputStreamReader(hcon.getInputStream()));
				String inputLine;
				StringBuilder shttpdata = new StringBuilder(1000);
				// readLine() strips line endings and '\n' is appended to each line, so "a\r\nb"
				// comes back as "a\nb\n".
				while ((inputLine = in.readLine()) != null) 
					shttpdata.append(inputLine).append('\n');
				in.close();
				if (DEBUG) println("Response="+shttpdata);
				if (DEBUG||timing) elapsedTime("  End   HTTP Results read   ");
				if (hcon != null) hcon.disconnect();
				if (DEBUG||timing) elapsedTime("***End HTTP");
				// An empty body returns "" rather than null, so callers can tell an empty success
				// from a failure.
				return (shttpdata.length() < 1? "" : shttpdata.toString());
			} catch (SocketTimeoutException sockEx) {
				if (timeoutDebug)
					println("Failed to read Page (Read timeout) for User="+user+". Cannot read from "+httpurl+". (code="+code+")");
				hcon.disconnect();
				// Rethrown so the outer catch prints the warning and returns null.
				throw sockEx;
			}
	
		} catch (Exception e) { 
			// Every failure path ends in null; the stack trace prints when DEBUG or printWarn is
			// on.
			warning("Error:" + e);
			if(DEBUG || printWarn) e.printStackTrace();
			warning("Page="+httpurl);
			return null;
		}

	}	

	
    final void warning(String msg) { if (printWarn) System.err.println(msg); }
    static final void println (String msg) { System.out.println(msg); } 
    
    /** The Content-Type header sent with the request, if not null */
	private String contentType 	= null;
	/** The Content-Type header sent with the request, if not null */
	public String getContentType() { return contentType; 	}
	/** The Content-Type header sent with the request, if not null */
	public void setContentType(String contentType) { this.contentType = contentType; 	}
}
