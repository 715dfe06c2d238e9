package nxm.net.lib;

import java.net.Authenticator;
import java.net.InetAddress;
import java.net.PasswordAuthentication;

/**
 * Hands out one fixed credential for every host, port and scheme.
 */
public class MyAuthenticator extends Authenticator {

	/**
	 * These fields are static, so each new instance replaces the credentials returned by all
	 * instances and by the static methods.
	 */
	private static String user;
	private static String pass;
	public static PasswordAuthentication pa = null;

	/**
	 * Constructor for MyAuthenticator
	 *
	 * @param puser my user name
	 * @param ppass my password
	 */
	public MyAuthenticator(String puser, String ppass) {
		user = puser;
		pass = ppass;
		// ppass must not be null, because toCharArray is called on it.
		pa   = new PasswordAuthentication(user, pass.toCharArray());
	}

	/**
	 * getPasswordAuthentication from authenticator
	 * @return PasswordAuthentication
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		return pa;

	}

	/**
	 * requestPasswordAuthentication from authenticator
	 * @param host - host
	 * @param addr - adress
	 * @param port - port
	 * @param protocol - protocol
	 * @param prompt  - prompt
	 * @param scheme - scheme
	 * @return PasswordAuthentication
	 */
	public static PasswordAuthentication
	requestPasswordAuthentication(
			final String host,
			final InetAddress addr,
			final int port,
			final String protocol,
			final String prompt,
			final String scheme
			) {

		// Ignores all arguments and returns the latest credential, or null before any instance has
		// been built.
		return pa;
	}

	/**
	 * requestPasswordAuthentication from authenticator
	 * @param addr - adress
	 * @param port -  port
	 * @param protocol - protocol
	 * @param prompt - prompt
	 * @param scheme - scheme
	 * @return PasswordAuthentication
	 */
	public static PasswordAuthentication
	requestPasswordAuthentication(
			final InetAddress addr,
			final int port,
			final String protocol,
			final String prompt,
			final String scheme
			) {
		return pa;
	}

}
