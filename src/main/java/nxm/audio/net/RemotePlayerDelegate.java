package nxm.audio.net;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import nxm.audio.lib.hwplayer;
import nxm.audio.lib.playerdaemon;

/**
 * <code>RemotePlayerDelegate</code> implements the PlayerIntf interface by
 * forwarding the calls to a playerdaemon and its player
 * 
 * @see nxm.audio.net.PlayerIntf
 * 
 */
public class RemotePlayerDelegate extends UnicastRemoteObject implements
		PlayerIntf {

	/**
	 * Build a RemotePlayerDelegate
	 * @param playerThread playerdaemon
	 * @throws java.rmi.RemoteException
	 *             if communications fail
	 */
	public RemotePlayerDelegate(playerdaemon playerThread)
			throws RemoteException {
		controller = playerThread;
		// The player comes from the static playerdaemon.getPlayer(), not from the playerThread
		// argument.
		thePlayer = playerdaemon.getPlayer();
	}

	/**
	 * get the name of this RMI object
	 */
	public String getName() throws RemoteException {
		return "HWPlayer";
	}

	/**
	 * set the channel host and port
	 * 
	 * @param host
	 *            remote host to make connection to
	 * @param port
	 *            remote host port
	 * @param pnum
	 *            producer channel number
	 * @param mode
	 *            the audio type
	 * @param auto
	 *            - flag to start/stop the channel
	 */
	public void setHostPort(String host, int port, int pnum, String mode,
			boolean auto) throws RemoteException {
		controller.setHostPort(host, port, pnum, mode, auto);
	}

	/**
	 * shutdown all producer channels, playarmy, playerdaemon and playerUI
	 * 
	 * @throws RemoteException
	 */
	public void shutdown() throws RemoteException {
		// The controller closes the channels and unbinds "HWPlayer" first, because the player's
		// shutdown ends the JVM (System.exit).
		controller.shutdown();
		controller = null;
		thePlayer.shutdown();
		thePlayer = null;
	}

	/**
	 * Flush and close all producer channels and playarmy
	 * @throws java.rmi.RemoteException if fail to send command to remote player
	 */
	public void close() throws RemoteException {
		// Only the controller is closed, but both references are cleared, so every later call on
		// this object throws NullPointerException.
		controller.close();
		controller = null;
		thePlayer = null;
	}

	/**
	 * get the player producer channels' status
	 * @return player producer channels' status info
	 * @throws java.rmi.RemoteException if fail to send command to remote player
	 */
	public String getPlayerChannelInfo() throws RemoteException {
		return controller.getPlayerChannelInfo();
	}

	/**
	 * Create a new channel to a producer
	 * 
	 * @param host
	 *            - the host name
	 * @param port
	 *            - the host port
	 * @param mode
	 *            - the audio type
	 * @param bufSize
	 *            - buffer length to read data
	 * @return - the channel number assigned by the player
	 * @throws java.rmi.RemoteException
	 *             if fail to send command to remote player
	 */
	public int addReader(String host, int port, String mode, int bufSize)
			throws RemoteException {
		// The second argument is passed on unchanged in the port position, and the constant 1 is
		// always added as the last argument.
		return controller
				.addReader(host, port, mode, bufSize, 1);
	}

	/**
	 * Disable/stop the producer if channel is valid
	 * 
	 * @param ndx
	 *            - the player channel number
	 * @throws java.rmi.RemoteException
	 *             if fail to send command to remote player
	 */
	public void removeReader(int ndx) throws RemoteException {
		controller.removeReader(ndx);
	}

	/**
	 * is the player alive
	 * @throws java.rmi.RemoteException if communications fail
	 */
	public void isAlive() throws RemoteException {
	}

	/**
	 * @param line
	 *            the line number or 0
	 * @return the volume variable from the player
	 * @see nxm.audio.lib.hwplayer#getVolume
	 * @throws java.rmi.RemoteException
	 *             if communications fail
	 */
	public float getVolume(int line) throws RemoteException {
		return thePlayer.getVolume(line);
	}

	/**
	 * @param line
	 *            the line number or 0
	 * @return the pan variable from the player
	 * @see nxm.audio.lib.hwplayer#getPan
	 * @throws java.rmi.RemoteException
	 *             if communications fail
	 */
	public float getPan(int line) throws RemoteException {
		return thePlayer.getPan(line);
	}

	/**
	 * @param line
	 *            the line number or 0
	 * @return the off variable from the player
	 * @see nxm.audio.lib.hwplayer#getOff
	 * @throws java.rmi.RemoteException
	 *             if communications fail
	 */
	public boolean getOff(int line) throws RemoteException {
		return thePlayer.getOff(line);
	}

	/**
	 * set the volume for a line
	 * @param vol the desired volume in the player's units
	 * @param line the line number to set
	 * @see setVolumeRemote(int vol, int line, boolean convert)
	 * @throws java.rmi.RemoteException if communications fail
	 */
	public void setVolumeRemote(int vol, int line) throws RemoteException {
		setVolumeRemote(vol, line, false);
	}



	/**
	 * set the volume for a line
	 * with convert, 0 = min, 100 = max, 50 = unity
	 * @param vol player's unit volume
	 * @param line the line number to set
	 * @param convert true to convert vol from UI units to player units
	 * @see nxm.audio.lib.playerdaemon#setVolume
	 * @throws java.rmi.RemoteException if communications fail
	 */
	public void setVolumeRemote(int vol, int line, boolean convert)
			throws RemoteException {
		// With convert, 0..50 maps linearly to -40..0 and 50..100 maps to 0..20. For example, 0
		// gives -40, 25 gives -20, 50 gives 0 and 100 gives 20. Values outside 0..100 are not
		// clamped, so 150 gives 40.
		double cvol=vol;
		if (convert) {
			if (vol > 50) {
				cvol = 0.4 * (vol - 50);
			} else {
				cvol = 0.8 * vol - 40.0;
			}
			// The cast truncates toward zero, so 49 (-0.8) and 51 (0.4) both become 0, and 99
			// (19.6) becomes 19.
			vol = (int) cvol;
		}
		controller.setVolume(vol, line);
	}

	/**
	 * set the pan of a line to player's unit pan
	 * @param pan the desired pan value in player units
	 * @param line the line number to set
	 * @see setPanRemote(float pan, int line, boolean convert)
	 * @throws java.rmi.RemoteException if communications fail
	 */
	public void setPanRemote(float pan, int line) throws RemoteException {
		setPanRemote(pan, line, false);
	}



	/**
	 * set the pan of a line
	 * @param pan the desired pan value
	 * @param line the line number to set
	 * @param convert true to convert pan from UI units to units expected by the player
	 * @see nxm.audio.lib.playerdaemon#setPan
	 * @throws java.rmi.RemoteException if communications fail
	 */
	public void setPanRemote(float pan, int line, boolean convert)
			throws RemoteException {
		double p=pan;
		if (convert) {
			// With convert, -100..100 becomes -1.0..1.0, so 25 gives 0.25. Out-of-range values are
			// passed through unclamped.
			p = pan / 100.0;
		}
		pan=(float)p;
		controller.setPan(pan, line);
	}

	/**
	 * set the off/on state for a line
	 * @param onoff off (true) or on (false)
	 * @param line the line number to set
	 * @see nxm.audio.lib.playerdaemon#setOff
	 * @throws java.rmi.RemoteException if communications fail
	 */
	public void setOffRemote(boolean onoff, int line) throws RemoteException {
		controller.setOff(onoff, line);
	}

	// instance variables
	
	/**
	 * playerdaemon running the HWplayer software on this remote machine
	 */
	private playerdaemon controller;
	/**
	 * underlying hardware player
	 */
	private hwplayer thePlayer;

	/**
	 * This is kept fixed so the serialized form of this remote object stays compatible between
	 * builds.
	 */
	static final long serialVersionUID = 5578538881323037726L;
}
