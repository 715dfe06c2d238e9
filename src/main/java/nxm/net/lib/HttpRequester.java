package nxm.net.lib;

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
import java.util.Base64;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Results;
import nxm.sys.lib.SSLUtilities;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;

/**
 *  This is a class to make HTTP POST or GET request of a web server.
 *  <p>
 *  It also sets a default Authenticator for credentials, and has method to set proxy.
 *
 *
 */
public class HttpRequester  {

    /**
     * Request method names. doRequest upper-cases the type before sending, so callers may pass
     * these in any case.
     */
    public static final String GET  = "GET";
    public static final String POST = "POST";
    public static final String PUT  = "PUT";
    public static final String DELETE  = "DELETE";
    /**
     * In milliseconds and used for both the open and the read timeout unless set otherwise; 60000
     * is 60 seconds.
     */
    public static final int DEFAULT_TIMEOUT = 60000;

    //  Credentials for http
	private String user                = null;
	private String pass                = null;
	private Proxy proxy                = null;          // Proxy
	private static Base64.Encoder encode = Base64.getEncoder();
    private int openTimeout                    = DEFAULT_TIMEOUT;
    private int readTimeout                    = DEFAULT_TIMEOUT;
	private boolean DEBUG              = false;
	private boolean timing             = false;
	private long startTime             = 0;
	private boolean printWarn          = true;         //  printout warning
	private boolean timeoutDebug          = false;         //  printout timeout messages
	/**
	 * Status of the most recent request. It is reset to -1 at the start of every doRequest and
	 * stays -1 when no status line was received.
	 */
	private int code                   = -1;
	private String contentType         = null;
	private Midas M ; private Results MR;
	private HostnameVerifier originalHostnameVerifier ;
	private boolean anyHost            = false;

	/**
	 * Constructor with Midas context
	 *
	 * @param M midas process
	 */
	public HttpRequester(Midas M) {
        this.M = M;
        if ( M != null ) {
            MR = M.results;
        }
        //  remember the default hostname verifier
        originalHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

	}

    /**
     *
     * Constructor for when HttpRequester is directly instantiated by a user
     * outside of a Midas context.
     * Underlying Midas context used is from Shell for thread reentrancy
     *
     * @param openTimeoutMillis open timeout length in millisecond
     * @param readTimeoutMillis read timeout length in millisecond
     */
    public HttpRequester(int openTimeoutMillis, int readTimeoutMillis){
        // Uses the shell's shared Midas context, so an instance built this way can log without its
        // own process.
        this(Shell.getSharedMidasContext());
        this.openTimeout = openTimeoutMillis;
        this.readTimeout = readTimeoutMillis;
    }

    public String getPage(String httpurl) {
        return doRequest(httpurl, null, openTimeout, readTimeout, GET);
    }

    public String doRequest(String httpurl){
        return doRequest(httpurl, null, openTimeout, readTimeout, GET);
    }

    public String doRequest(String httpurl, String body) {
        // A null body means GET and any non-null body means POST.
        return doRequest(httpurl, body, openTimeout, readTimeout, ((null == body) ? GET : POST));
    }

    public String doRequest(String httpurl, String body, String requestType) {
        return doRequest(httpurl, body, openTimeout, readTimeout, requestType);
    }

    public String doPost(String httpurl, String body) {
        return doRequest(httpurl, body, openTimeout, readTimeout, POST);
    }

    /**
     *  HTTP POST or GET request.
     *
     *  If body is non null and the request type is not GET, then the body is sent
     *  with the given request type. Else the request is sent without a body.
     *
     *  As a convenience the user can do
     *  <code>
     *  hg.setUserPass(<user>, <pass>);
     *  hg.doRequest(url, body);
     *  </code>
     *  to set the user and the password.
     *
     * @param httpurl http url to post or get
     * @param body  body to post to httpurl
     * @param openTimeout open timeout length in millisecond
     * @param readTimeout read timeout length in millisecond
     * @param requestType type of request: one of GET PUT POST DELETE
     * @return String data read from the given url
     */
    public String doRequest(String httpurl, String body, int openTimeout, int readTimeout, String requestType) {
        // Every failure is logged through M and returns null. A read timeout is rethrown into the
        // outer catch, which also returns null. Credentials go in an Authorization header on each
        // request, so the first request carries them without waiting for a challenge. Credentials
        // and body are encoded with the platform default charset.
        try {
            //  reset
            code = -1;

            if ( httpurl == null ) {
                M.warning("Null httpurl to httpdata");
                return null;
            }

            // elapsedTime prints nanoseconds since this startTime. Timing lines from a call that
            // skips this step measure from an earlier request.
            if ( DEBUG || timing ) {
                startTime = System.nanoTime();
                M.info("***Starting " + httpurl + " Request: " + startTime );
            }

            // A malformed URL throws here and ends in the outer catch.
            URL url = new URI(httpurl).toURL();

            HttpURLConnection hcon;

            //  set up the proxy if defined
            if ( (proxy != null) ) {
                // The proxy comes from setProxy. Without one, the JVM's default proxy selection
                // applies.
                hcon = (HttpURLConnection) url.openConnection(proxy);
            } else {
               hcon = (HttpURLConnection) url.openConnection();
            }

            if ( DEBUG || timing ) {
                elapsedTime("  Created HTTP Connection   ");

            }

            if ( hcon == null ) {
                M.warning("Failed to get Page for User=" + user + ". Cannot open connection for " + httpurl);
                return null;
            }

            //  accept any host name on this connection if requested
            if ( anyHost && (hcon instanceof HttpsURLConnection) ) {
                ((HttpsURLConnection) hcon).setHostnameVerifier(new SSLUtilities.AcceptAllHostNameVerifier());
            }

            //  Set up the timeouts
            if ( openTimeout > 0 ) {
                // A value of 0 or below leaves the connection's existing setting in place.
                hcon.setConnectTimeout(openTimeout);
            }
            if ( readTimeout > 0 ) {
                hcon.setReadTimeout(readTimeout);
            }
            //  Set up accessibility if needed
            if ( user != null ) {
				//  username and password for basic authentication
				hcon.setRequestProperty("Authorization", "Basic " +
						encode.encodeToString((user+":"+pass).getBytes()));
				if ( DEBUG || timing ) {
					elapsedTime("  Set HTTP Properties       ");
				}

            }

            if ( contentType != null ) {
                // Sent lower-cased, so "Application/JSON" goes out as "application/json".
                hcon.setRequestProperty("Content-Type", contentType.toLowerCase());
            }

            if ( requestType == null ) {
            	requestType = GET;
            }
            //           HTTP  POST
            //  =====================
            if ((body != null) && (!requestType.equalsIgnoreCase(GET))) {
                if ( DEBUG || timing ) {
                    elapsedTime("  Starting HTTP " + requestType + "  ");
                }
                byte[] bodyBytes = body.getBytes();
                hcon.setRequestMethod(requestType.toUpperCase());
                // The Content-Length is the encoded byte count, not the character count; one
                // non-ASCII character can take several bytes. This must be set before
                // getOutputStream.
                hcon.setFixedLengthStreamingMode(bodyBytes.length);
                // Must be set before getOutputStream, or opening the stream fails.
                hcon.setDoOutput(true);

                try {
                    OutputStream posting = hcon.getOutputStream();
                    posting.write(bodyBytes);
                    posting.flush();
                    posting.close();
                } catch (Exception e) {
                    M.warning("Failed to write data for User=" + user + ". Cannot POST to " + httpurl);
                    M.warning(e);
                    return null;
                }
                if ( DEBUG || timing ) {
                    elapsedTime("  End HTTP " + requestType + "  ");
                }

            } else {
                //                                        HTTP GET
                //  =============================================
                //  Set the Request method to either GET, PUT or Delete
                hcon.setRequestMethod(requestType.toUpperCase());

                if ( DEBUG || timing ) {
                    elapsedTime("  Starting HTTP " + "connect     ");
                }
                try {
                    hcon.connect();
                } catch (SocketTimeoutException sockEx) {
                	if ( timeoutDebug ) {
                		M.info("Failed to get Page (connect timeout) for User=" + user + ". Cannot connect for " + httpurl + "\t" + sockEx);
                	}
                	return null;
                } catch (Exception e) {
                    M.warning("Failed to get Page (connect) for User=" + user + ". Cannot connect for " + httpurl);
                    return null;
                }

                if ( DEBUG || timing ) {
                    elapsedTime("  End      HTTP " + "connect     ");
                }

            }

            //  Check code before reading data
            //  ==============================

            if ( DEBUG || timing ) {
                elapsedTime("  Starting HTTP " + "ResponseCode");
            }
            try {
                // This sends the request if it has not gone yet and waits for the status line, so
                // the read timeout applies here too.
                code = hcon.getResponseCode();
            } catch (Exception e) {
                M.warning("Failed to get Page (Response code) for User=" + user + ". Cannot get response code for url=" + httpurl + ". " + e);
                if ( hcon != null ) {
                    hcon.disconnect();
                }
                return null;
            }
            if ( DEBUG || timing ) {
                elapsedTime("  End      HTTP " + "ResponseCode(" + code + ")");
            }

            // Only 200, 201, 202 and 204 count as success. Any other status returns null, and
            // getResponseCode() still reports it.
            if ((code == HttpURLConnection.HTTP_ACCEPTED) || (code == HttpURLConnection.HTTP_OK)
                    || (code == HttpURLConnection.HTTP_CREATED) || (code == HttpURLConnection.HTTP_NO_CONTENT)) {
                //  OK
            } else {
                M.warning("Failed to get Page (Bad code) for User=" + user + ". Due to " + code + " " + hcon.getResponseMessage() + " for " + httpurl);
                hcon.disconnect();

                if (DEBUG || timing) {
                    elapsedTime("***End HTTP");
                }
                return null;
            }

            //  Read in the Data
            //  ================
            try {

                if ( DEBUG || timing ) {
                    elapsedTime("  Start HTTP " + "Results read   ");
                }

                // Decoded with the platform default charset. readLine drops the line endings.
                BufferedReader in = new BufferedReader(new InputStreamReader(hcon.getInputStream()));
                String inputLine;

                //  read in the data
                StringBuilder shttpdata = new StringBuilder(1000);
                // Each line is re-terminated with '\n', so "a\r\nb" becomes "a\nb\n" before
                // trimming.
                while ((inputLine = in.readLine()) != null) {
                    shttpdata.append(inputLine).append('\n');
                }

                //  remove last newline (if we have more than one char)
                if ( shttpdata.length() > 1 ) {
                    shttpdata.deleteCharAt(shttpdata.length() - 1);
                }

                in.close();

                if ( DEBUG ) {
                    M.info("Response=" + shttpdata);
                }

                if ( DEBUG || timing ) {
                    elapsedTime("  End   HTTP " + "Results read   ");
                }

                if ( hcon != null ) {
                    hcon.disconnect();
                }

                if ( DEBUG || timing ) {
                    elapsedTime("***End HTTP");
                }
                // An empty response, such as a 204, gives "" rather than null, so null always
                // means failure.
                return ((shttpdata.length() < 1) ? "" : shttpdata.toString());
            } catch (SocketTimeoutException sockEx) {
            	if ( timeoutDebug ) {
            		M.info("Failed to read Page (Read timeout) for User=" + user + ". Cannot read from " + httpurl + ". (code=" + code + ")");
            	}
            	// The rethrown timeout ends in the outer catch, which logs it and returns null.
            	hcon.disconnect();
            	//  fail on read time out.
            	throw sockEx;
            } 
        } catch (Exception e) {
            M.error("Error:" + e);
            // The stack trace prints unless both DEBUG and printWarn are off.
            if (DEBUG || printWarn) {
                e.printStackTrace();
            }
            M.warning("Page=" + httpurl);
            return null;
        }
    }

    /**
     *
     * @param table - table with input parameters
     * @return response string, or null on failure
     */
    public String doRequest(Table table) {

        // Table keys are upper-case. A USER without a PASS returns null before any connection is
        // made.
        String url = table.getS("URL");
        String user = table.getS("USER");
        String pass = table.getS("PASS");
        if (user != null) {
            if (pass == null) {
                M.info("When user is defined, pass must also be defined");
                return null;
            }
            // The credentials stay on this instance for later calls and are also installed as the
            // JVM-wide default Authenticator.
            setUserPass(user, pass);
        }
        // OPENTIMEOUT and READTIMEOUT fall back to TIMEOUT, which falls back to DEFAULT_TIMEOUT.
        // For example, TIMEOUT=5000 alone gives 5000 for both.
        int timeout = table.getL("TIMEOUT", DEFAULT_TIMEOUT);
        int openTimeout = table.getL("OPENTIMEOUT", timeout);
        int readTimeout = table.getL("READTIMEOUT", timeout);
        // When REQUEST is absent, doRequest treats the call as GET even if BODY is set. This
        // differs from doRequest(url, body).
        String request = table.getS("REQUEST", null);

        //  Set the content type, if any
        setContentType(table.getS("CONTENTTYPE"));

        //  Proxy setup
        setProxy(table.getS("PROXYHOST"), table.getL("PROXYPORT"));

        String body = table.getS("BODY");
        // For JSON bodies every single quote becomes a double quote, so {'a':'b'} is sent as
        // {"a":"b"}. Apostrophes inside values are replaced too.
        if ( contentType != null && contentType.equalsIgnoreCase("application/json") && body != null ) {
            body = body.replaceAll("'", "\"");
        }
        String label = table.getS("LABEL");

        //   accept any host name if requested
        anyHost = table.getZ("ANYHOST", false);

        String response = doRequest(url, body, openTimeout, readTimeout, request);

        // The response is stored in the results only on success and only when LABEL is given.
        if ( response != null && label != null )
            MR.put(label, response);

        return response;

    }

    /**
     * Table data method for simple "get" commands over http
     * <br>
     *
     * @param table
     * <li>Label       - Label to store the response under in the results, if given</li>
     * <li>url         - url of host (i.e. http://www.example.example)</li>
     * <li>User        - User name for secured requests</li>
     * <li>Pass        - Password for secured requests</li>
     * <li>Request     - Request type, either GET, POST, PUT or DELETE</li>
     * <li>Timeout     - Default timeout if not set in either openTimeout or readTimeout</li>
     * <li>OpenTimeout - Set the timeout when opening a connection to the web server</li>
     * <li>ReadTimeout - Set the timeout read from the socket stream</li>
     * <li>Body        - request data</li>
     * <li>ContentType - The format of the body data.</li>
     * <li>proxyHost   - Proxy host name</li>
     * <li>proxyPort   - Proxy host port #</li>
     * <li>AnyHost     - Accept any host name for HTTPS</li>
     * @return  response string    
     */
    public String doRequest(Map<String, ?> table) {
        Table tbl = new Table(table);
        return (doRequest(tbl));

    }

    public static void main(String[] args)  {
        boolean runSSLConfigure = false;
        try {
            if (args.length < 1) {
                Midas.log("Usage: URL=<url> USER=<user> PASS=<pass> TIMEOUT=<timeout> OPENTIMEOUT=<opentimeout> READTIMEOUT=<readtimeout> BODY=<body> REQUEST=<request> CONTENTTYPE=<contenttype>", 0);
                return;
            }

            Table tbl = new Table();

            // Arguments are KEY=value, split at the first '=' only, so BODY=a=b keeps "a=b". Keys
            // are upper-cased, and the first occurrence wins through putIfAbsent.
            for (String arg : args) {
            	String[] keyval = arg.split("=", 2);
                // SSLCONFIGURE is a flag for this method and is not passed into the table.
                if ( keyval[0].equalsIgnoreCase("sslconfigure")) {
                    runSSLConfigure = true;
                    continue;
                }
                if (keyval.length == 1) {
                    // A bare ANYHOST stores true, so the putIfAbsent below finds the key already
                    // present.
                    if ( keyval[0].equalsIgnoreCase("anyhost") ) {
                        tbl.putIfAbsent(keyval[0].toUpperCase(), true);
                    } else {
                        Midas.log("Ignoring parameter " + keyval[0].toUpperCase() + " because no value was assigned to it", 1);
                        continue;
                    }
                }

                // "KEY=" stores an empty string.
                tbl.putIfAbsent(keyval[0].toUpperCase(), (keyval.length == 2) ? keyval[1] : "");
            }

            if ( runSSLConfigure ) {
                // The sslconfigure command runs before the request is made.
                Shell.setPriv(1);
                Shell.execCommandAndWait(Shell.getSharedMidasContext(), "sslconfigure");

            }
            HttpRequester hg = new HttpRequester(Shell.getSharedMidasContext());

            String response = hg.doRequest(tbl);

            Midas.log("HTTP RESPONSE = " + response, 0);

        } catch (Exception e) {
        	e.printStackTrace(System.err);
            System.exit(1);
        }
        // Exits 0 even when the response is null; only an exception gives exit code 1.
        System.exit(0);

    }

    public void setTimeout(int timeoutMillis) {
        this.readTimeout = timeoutMillis;
        this.openTimeout = timeoutMillis;
    }

    /**
     * @return the openTimeout
     */
    public int getOpenTimeout() {
        return openTimeout;
    }
    /**
     * @return the readTImeout
     */
    public int getReadTimeout() {
        return readTimeout;
    }
    /**
     * @param timeout - the Open Timeout length in milliseconds to set
     */
    public void setOpenTimeout(int timeout) {
        this.openTimeout = timeout;
    }
    /**
     * @param timeout - the Read Timeout length in milliseconds to set
     */
    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    /**
     * @return the response code
     */
    public int getResponseCode() {
        return code;
    }

    public Proxy getProxy() {
        return proxy;
    }

    /**
     * Method to set the proxy host and port
     * @param phost   - proxy host
     * @param pport   - proxy port
     */
    public void setProxy(String phost, int pport) {
        // A null host or a port below 1 clears the proxy. If building the address throws, for
        // example for a port above 65535, a warning is logged and the previous proxy is kept.
        if ( (phost != null) && (pport >= 1)) {

            if ( DEBUG ) {
                M.info("Setting proxy " + phost + ":" + pport);
            }

            try {
                InetSocketAddress isa = new InetSocketAddress(phost, pport);
                proxy = new Proxy(Proxy.Type.HTTP, isa);
            } catch (Exception e) {
                e.printStackTrace();
                M.warning("httpgetdata: Exception setting proxy=" + e);
            }

        } else {
            proxy = null;
        }

    }

    /**
     * Method to get the content type, if any
     *
     * @return type of content
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Method to set the contents type, as a string. "application/xml" for example
     *
     * @param contentType type of content
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setUserPass(String user, String pass) {

        this.user = user;
        this.pass = pass;

        if ( DEBUG ) {
            M.info("Setting user:" + user + " and password");
        }

        if ((user != null) && (pass != null)) {
            // setDefault is JVM-wide and affects every connection in the process. A null user or
            // password keeps the earlier default, but the values are still stored on this
            // instance.
            Authenticator.setDefault(new  MyAuthenticator(user, pass));
        } else {
            M.warning("httpgetdata: Bad Credentials - Null user or Null password");
        }

    }

    public void setDEBUG(boolean dbg) {
    	DEBUG = dbg;
    }
    
    public void setShowWarn(boolean b) {
    	printWarn = b;
    }
    
    public boolean isDEBUG() {
    	return DEBUG;
    }
    
    public boolean isTiming() {
    	return timing;
    }
    
    public boolean isShowWarn() {
    	return printWarn;
    }
    
    public boolean isTimeoutDebug() {
    	return timeoutDebug;
    }
    
    public void setTimeoutDebug(boolean b) {
    	timeoutDebug = b;
    }
    
    /**
     * Prints nanoseconds since startTime, which doRequest sets only when DEBUG or timing is on.
     */
    final void elapsedTime(String prefixMessage) {
        M.info(prefixMessage + ": " + (System.nanoTime() - startTime));
    }

    public void startTiming(){
        // Turns on the elapsed-time trace without the full DEBUG response dump.
        timing = true;
    }

    public void stopTiming(){
        timing = false;
    }

    /**
     * Whether any host name is accepted on HTTPS connections.
     * @return true to accept any host
     */
    public boolean isAnyHost() {
        return anyHost;
    }

    /**
     * Set to true to accept any host name on HTTPS connections.
     * @param anyHost true to accept any host
     */
    public void setAnyHost(boolean anyHost) {
        this.anyHost = anyHost;
    }
}
