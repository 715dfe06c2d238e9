/*
 * Reads and writes a multicast socket's loopback option through an inverted flag, where true means
 * loopback disabled.
 */
package nxm.net.lib;

import java.net.MulticastSocket;
import java.net.StandardSocketOptions;

class MulticastSocketOptionsSwap {

	//  Sets the IP_MULTICAST_LOOP option on the socket.
	static void setLoopBackMode(MulticastSocket msock, boolean disable) {
		try {
			msock.setOption(StandardSocketOptions.IP_MULTICAST_LOOP, !disable);
		} catch (Exception e)  {
			e.printStackTrace();
		}
	}

	
	static boolean getLoopBackMode(MulticastSocket msock) {
		try {
			return !msock.getOption(StandardSocketOptions.IP_MULTICAST_LOOP);
		} catch (Exception e)  {
			e.printStackTrace();
		}
		// Reached only when reading the option throws; reports loopback as enabled.
		return false;
	}
}
