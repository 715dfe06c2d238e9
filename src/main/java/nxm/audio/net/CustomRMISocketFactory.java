package nxm.audio.net;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

/**
 * <code>CustomRMISocketFactory</code>
 * 
 */
public class CustomRMISocketFactory extends RMISocketFactory {

	/**
	 * Constructor:  just use the superclass
	 * 
	 */
	public CustomRMISocketFactory() {
		super();
	}
	
	/**
	 * create a client socket connected to the specified host and port
	 * set the 5 sec timeout and set reuse address
	 * 
	 * @param host	- the host name
	 * @param port	- the port to connect to
	 * @return		- a socket connected to the specified host and port
	 * @throws <code>IOException</code> - if fails to create a socket
	 */	
	@Override
	public Socket createSocket(String host, int port) throws IOException {
		Socket sock=new Socket(host, port);
		// Reads on this socket throw SocketTimeoutException after 5 seconds with no data, so a
		// stalled peer cannot block an RMI call forever.
		sock.setSoTimeout(5000);
		sock.setReuseAddress(true);
		return sock;
	}

	/**
	 * create a server socket on the specified port (port 0 indicates
	 * an anonymous port)
	 * set the 5 sec timeout and set reuse address
	 * 
	 * @param port	- the port
	 * @return	a server socket on the specified port
	 * @throws IOException	- if fails to create a server socket
	 */
	@Override
	public ServerSocket createServerSocket(int port) throws IOException {
		ServerSocket ssock=new ServerSocket(port);
		// The timeout here bounds accept(): it throws SocketTimeoutException if no client connects
		// within 5 seconds.
		ssock.setSoTimeout(5000);
		ssock.setReuseAddress(true);
		return ssock;
	}
	
	/**
	 * Any two factories of the same class are considered equal.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality is by class only, so RMI treats every instance of this factory as the same one.
		if(obj!=null && this.getClass().equals(obj.getClass()))
			return true;
		return false;
	}
	
	/**
	 * a hash code for this object is arbitrary
	 */
	@Override
	public int hashCode() {
		// All instances are equal, so one shared constant keeps hashCode consistent with equals.
		return CLASS_HASH;
	}

	private static final int CLASS_HASH = 67827773;
}
