package nxm.audio.net;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * <code>PlayerIntf</code> is the PlayerIntf interface for a computer that 
 * receives audio data from network on one or more channels
 *
 */
public interface PlayerIntf extends Remote {
	/**
	 * Create a new channel to a producer
	 * 
	 * @param host - the host name
	 * @param port - the host port
	 * @param audiotype - the audio type
	 * @param bufferSize - buffer length to read data
	 * @return - the channel number assigned by the player
	 * @throws RemoteException
	 */
	public int addReader(String host, int port, String audiotype, int bufferSize) throws RemoteException;
	
	/**
	 * Disable/stop the producer if channel is valid
	 * 
	 * @param ndx - the player channel number
	 * @throws RemoteException
	 */
	public void removeReader(int ndx) throws RemoteException;
	
	/**
	 * What is the line specific volume setting
	 * 
	 * @param lineNum line number
	 * @return line specific setting
	 * @throws RemoteException
	 */
	public float getVolume(int lineNum) throws RemoteException;

	/**
	 * What is the line specific pan setting
	 * 
	 * @param lineNum line number
	 * @return line specific setting
	 * @throws RemoteException
	 */
	public float getPan(int lineNum) throws RemoteException;
	
	
	/**
	 * What is the line specific off setting
	 * 
	 * @param lineNum line number
	 * @return line specific setting
	 * @throws RemoteException
	 */
	public boolean getOff(int lineNum) throws RemoteException;
	
	

	/**
	 * set the volume of a line (remote)
	 * @param vol the volume
	 * @param line
	 */	
	public void setVolumeRemote(int vol, int line) throws RemoteException;
	/**
	 * set the volume of a line (remote)
	 * 0 = min, 100 = max, 50 = unity
	 * @param vol, (0 - 100)
	 * @param line
	 * @param convert - true to convert private scale to absolute db
	 */
	public void setVolumeRemote(int vol, int line, boolean convert) throws RemoteException;

	
	/**
	 * set the pan to line (remote)
	 * @param pan the pan value
	 * @param line the line number 
	 */	
	public void setPanRemote(float pan, int line) throws RemoteException;
	/**
	 * set the pan to line (remote)
	 * @param pan valid range (-100.00 to 100.00)
	 * @param line the line number 
	 * @param convert - true to convert private scale to absolute pan (-1.0 to 1.0)
	 */	
	public void setPanRemote(float pan, int line, boolean convert) throws RemoteException;
	
	/**
	 * set the off/on to line (remote)
	 * @param onoff true/false
	 * @param line the line number
	 */	
	public void setOffRemote(boolean onoff, int line) throws RemoteException;
	
	
	/**
	 * Flush and close all producer channels and playarmy
	 * @throws RemoteException
	 */
	public void close() throws RemoteException;

	/**
	 * shut all producer channels, playarmy, playerdaemon and playerUI
	 * @throws RemoteException
	 */
	public void shutdown() throws RemoteException;
	
	/**
	 * is the player alive
	 * @throws RemoteException
	 */
	public void isAlive() throws RemoteException;
	
	/**
	 * set the channel host and port
	 * 
	 * @param host remote host to make connection to
	 * @param port remote host port
	 * @param pnum producer channel number
	 * @param mode the audio type
	 * @param auto - flag to start/stop the channel
	 */
	public void setHostPort(String host, int port, int pnum, String mode, boolean auto) throws RemoteException;
	
	/**
	 * get the name of this remote object
	 * @return the name of this remote object
	 * @throws RemoteException
	 */
	public String getName() throws RemoteException;
	
	/**
	 * get the player producer channels' status
	 * @return player producer channels' status info
	 * @throws RemoteException
	 */
	public String getPlayerChannelInfo() throws RemoteException;
	

}
