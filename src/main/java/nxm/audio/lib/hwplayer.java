/*
 * Plays raw PCM audio through Java Sound on the first mixer the system lists, keeping an array of
 * source data lines indexed by a caller-chosen line number. open must run first: it builds the
 * default format from the sample fields, reads the mixer's line limit and sizes the lines array.
 * addChannel then gets, opens and starts a line at a number, and play, the volume and pan methods,
 * close and setOff act on lines by number or by line object. Most methods catch and print errors
 * rather than throwing them. The mixer, format and lines are transient, so readObject rebuilds
 * them from the serialized format fields, leaving every line slot empty.
 */
package nxm.audio.lib;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import nxm.audio.net.RemotePlayerDelegate;

public class hwplayer implements Serializable
{
	private static final long serialVersionUID = -8957109363449453351L;
	/**
	 * These handles are null until open or readObject runs, except format, which setDefaultFormat
	 * can also set.
	 */
	private transient Mixer mixer=null;
	private transient javax.sound.sampled.AudioFormat format=null;
	private transient DataLine.Info lineInfo=null;
    private transient SourceDataLine lines[]=null;
    /**
     * One past the highest line number passed to addChannel, or -1 before any, so loops bounded by
     * it run zero times until a line is added.
     */
    private int curline=-1;
    /**
     * Set by open or readObject to a positive limit, 0, or AudioSystem.NOT_SPECIFIED.
     */
    private int maxlines=0;
    /**
     * Requested buffer in bytes for addChannel(linenum). With the default 8000 Hz, 16-bit mono
     * format a frame is 2 bytes, so 16000 bytes hold one second of audio.
     */
    private int defaultBufferSize=16000;
    
    /**
     * These fields, unlike format, are serialized, and open and readObject build the default
     * format from them.
     */
    private int sampleSizeInBits=16;
    private int channels=1;
    private float sampleRate=8000.0f;
    private boolean signed=true;
    private boolean bigEndian=false;
    
    private boolean DEBUG=false;
    
    /**
     * Working values for play, shared by every play call on this instance.
     */
    private int playla,playoffset,playoutsize;	
    private RemotePlayerDelegate playerDelegate;
    
    public void open()
    {
    	try
    	{		
            Mixer.Info[] minfo=javax.sound.sampled.AudioSystem.getMixerInfo();	
            if(DEBUG)
            {
		        System.out.println("Mixer count=" + minfo.length);              
		   	 	for(int i=0;i<minfo.length;i++)
				    System.out.println("Mixer" + i + " =" + minfo[i]);
            }
            
	        // Takes the first mixer in the list; an empty list throws here, and the outer catch
	        // only prints it.
	        mixer=javax.sound.sampled.AudioSystem.getMixer(minfo[0]);
	        try
	        {
	        	// Rebuilds format from the fields, replacing any format given to setDefaultFormat
	        	// before open, so setDefaultFormat must come after open for addChannel to use it.
	        	format = new javax.sound.sampled.AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian); 
	            if(DEBUG)
	            {
	                System.out.println("AudioFormat: " + format);
	                System.out.println("channels: " + format.getChannels());
	                System.out.println("sampleRate: " + sampleRate);
	                System.out.println("sampleSizeInBits: " + sampleSizeInBits);
	                System.out.println("signed: " + signed);
	                System.out.println("bigEndian: " + bigEndian);
	                System.out.println(" framesize: " + format.getFrameSize());
	                System.out.println(" framerate: " + format.getFrameRate());
	                System.out.println("***********************************");
	            }            
	        }
	        catch(Exception e)
	        {
	        	System.out.println("Error opening format:" + format + ". Exception=" + e);
	        	e.printStackTrace();
	        }
	        if(DEBUG)
	        	System.out.println("Default Buffsize=" + defaultBufferSize);
	        
	        // This lineInfo carries no buffer size; addChannel later replaces it with one that
	        // does.
	        lineInfo=new DataLine.Info(SourceDataLine.class, format);
	        // getMaxLines returns AudioSystem.NOT_SPECIFIED (-1) when there is no fixed limit.
	        // With 0 no array is made and addChannel refuses every line number; with -1 the array
	        // grows as lines are added.
	        maxlines=mixer.getMaxLines(lineInfo);
	        if(maxlines>0)
	        	lines=new SourceDataLine[maxlines];
	        else if(maxlines==javax.sound.sampled.AudioSystem.NOT_SPECIFIED)
	        	lines=new SourceDataLine[0];
	        if(DEBUG)
	       		System.out.println("Max lines=" + mixer.getMaxLines(lineInfo)+ ". Max buffer=" + lineInfo.getMaxBufferSize() + ". Min Buffer=" + lineInfo.getMinBufferSize() + ". No limit=-1" );
	
	        // Only prints when no installed mixer supports the format; open still finishes
	        // normally.
	        if (!javax.sound.sampled.AudioSystem.isLineSupported(lineInfo)) 
	        	System.out.println("Line matching " + lineInfo + " not supported.");
	    } 
	    catch (Exception e)
	    {
	        System.out.println("HWPlayer Open Failed: " + e);
	        e.printStackTrace();
	    }
	}
    
    public void setSampleRate(float psampleRate)
	{
		sampleRate = psampleRate;
	}

	/**
	 * @return Returns the sampleRate.
	 */
	public float getSampleRate()
	{
		return sampleRate;
	}
	
	public void setChannels(int pchannels)
	{
		channels = pchannels;
	}

	/**
	 * @return Returns the channels.
	 */
	public int getChannels()
	{
		return channels;
	}
	
	public void setSigned(boolean psigned)
	{
		signed = psigned;
	}

	/**
	 * @return Returns the signed.
	 */
	public boolean getSigned()
	{
		return signed;
	}
	
	/**
	 * @param pbigEndian The bigEndian to set.
	 */
	public void setBigEndian(boolean pbigEndian)
	{
		bigEndian = pbigEndian;
	}

	/**
	 * @return Returns the bigEndian.
	 */
	public boolean getBigEndian()
	{
		return bigEndian;
	}
	
	public void setDefaultBufferSize(int pbufferSize)
	{
		defaultBufferSize = pbufferSize;
	}

	/**
	 * @return Returns the defaultBufferSize.
	 */
	public int getDefaultBufferSize()
	{
		return defaultBufferSize;
	}
	
	/**
	 * Format is transient and not derived from the fields here, so the next open replaces it and
	 * serialization loses it.
	 */
	public void setDefaultFormat(javax.sound.sampled.AudioFormat pformat)
	{
		format = pformat;
	}

	public void setDefaultFormat(float psampleRate, int psampleSizeInBits, int pchannels, boolean psigned, boolean pbigEndian)
	{
		format = new javax.sound.sampled.AudioFormat(psampleRate, psampleSizeInBits, pchannels, psigned, pbigEndian);
	}

	public void setPlayerDelegate(RemotePlayerDelegate delegate)
	{
		this.playerDelegate = delegate;
	}
	
	public void setDebug(boolean pdebug)
    {
    	DEBUG=pdebug;
    }
      
    public int getMaxLines()
    {
    	return this.maxlines;
    }
    
    // Assumes the playback is done on linenum=0
    public int getBufferSize()
    {
    	return getBufferSize(0);
    }
    
    /**
     * Size in bytes the line actually got when opened, which can differ from the bufsize requested
     * in addChannel.
     */
    public int getBufferSize(int linenum)
    {
    	return lines[linenum].getBufferSize();
    }
    
    public SourceDataLine getSourceDataLine(int linenum)
    {
    	return lines[linenum];
    }
    
    public boolean isOpen(int linenum)
    {
    	// Out-of-range numbers and empty slots read as closed instead of throwing.
    	if (linenum >= 0 && linenum < lines.length && lines[linenum] != null)
    		return lines[linenum].isOpen();
    	else
    		return false; 
    }
    
	public String toString()
    {
    	return "hwplayer" +
    	"-Left/Right=PCM_SIGNED" +
    	"-" + sampleRate +
    	"-" + sampleSizeInBits +
    	"-" + channels +
    	"-" + signed +
    	"-" + bigEndian +
    	"-" + defaultBufferSize ;
    }
    
	public SourceDataLine addChannel(int linenum)
	{
		return addChannel(linenum, null, defaultBufferSize);
	}
	
	public SourceDataLine addChannel(int linenum, int bufsize)
	{
		return addChannel(linenum, null, bufsize);
	}
	
	/**
	 * Gets a line for linenum from the mixer, opens it with bufsize bytes and starts it, then
	 * returns what the slot holds. On LineUnavailableException it prints and returns whatever the
	 * slot then holds, which may be unopened or null. An IllegalArgumentException from getLine for
	 * an unsupported format reaches the caller.
	 */
	public SourceDataLine addChannel(int linenum, javax.sound.sampled.AudioFormat pformat, int bufsize)
    {
    	try
    	{
    		if(DEBUG)
    			System.out.println("addChannel: linenum=" + linenum + ". bufsize=" + bufsize + ". Format=" + pformat);
    		// Valid line numbers run from 0 to maxlines-1, unless the mixer sets no limit.
    		if(maxlines != javax.sound.sampled.AudioSystem.NOT_SPECIFIED && linenum >= maxlines)
    		{
    			System.out.println("Too many Audio Lines. Max=" + maxlines + " and requested=" + linenum);
    			return null;
    		}
    		
    		// Only with no mixer limit can linenum reach past the array. For example, length 0 and
    		// linenum 2 give an array of 3 whose slots 0 and 1 stay null.
    		if(lines.length <= linenum)
    			lines=Arrays.copyOf(lines, linenum+1);
    		// pformat, when given, selects the line from the mixer and is the format it is opened
    		// with; otherwise the default format is used.
    		if(pformat == null)
    			lineInfo=new DataLine.Info(SourceDataLine.class, format, bufsize);
    		else
    			lineInfo=new DataLine.Info(SourceDataLine.class, pformat, bufsize);
	            	
    		if(DEBUG)
    			System.out.println("Bufsize=" + lineInfo.getMinBufferSize() + ". Max=" + lineInfo.getMaxBufferSize() + ".linenum=" + linenum);
    		
    		lines[linenum]=(SourceDataLine)mixer.getLine(lineInfo); 			
    		if(linenum >= curline) curline=linenum+1; // closeAll and setVolumeAll loop over lines 0..curline-1
	           	
			if(lines[linenum] != null)
			    lines[linenum].open(pformat == null ? format : pformat, bufsize);
			
			if (lines[linenum].isOpen()) 
			{
		    	// start begins playback, so bytes passed to play are heard as they are written.
		    	lines[linenum].start();	
		    }
			else
				System.out.println(linenum + " line not opened");
			
			if(DEBUG)
			{
			    System.out.println("Buffer after start=" + lines[linenum].getBufferSize());	
		    	System.out.println("available after start=" + lines[linenum].available());
			}
			
    	} 
	    catch (LineUnavailableException e)
	    {
	    	System.out.println("Unable to open the line: " + e); 
	    }
	   	return lines[linenum]; 
	}

    public void shutdown()
    {
    	closeAll();   	 
    	// Closes every line and then ends the whole JVM, not only this player.
    	System.exit(0);  
    } 
    
    public void close(SourceDataLine line)
    {
    	try 
    	{
    		if(DEBUG)
    			System.out.println("Releasing AudioLine");  
		 	// A null or already closed line is left alone.
		 	if(line != null && line.isOpen())
		    {
		 		line.stop();
		        line.close(); 
		    }
    	} 
		catch (Exception e)
		{
	    	System.out.println("close Failed: " + e);
	    	e.printStackTrace();
	    }
    }
    public void close(int linenum)
    {
    	try 
    	{
    		if(DEBUG)
    			System.out.println("Releasing AudioLine:" + linenum) ;   
    		close(lines[linenum]);
    	} 
		catch (Exception e)
		{
	    	System.out.println("close Failed: " + e);
	    	e.printStackTrace();
	    }
    }
    /**
     * Writes at most what the line can take without blocking. When n exceeds available(), the
     * start of the data is dropped and only its tail is written: with n=4000 and 1500 bytes free,
     * playoffset=2500 and bytes 2500 to 3999 are written.
     */
    public void play(SourceDataLine line, byte[] inBuf, int n)
	{
    	if(line == null)
    	{
    		System.out.println("Null Line to play");
    		return;
    	}	
        try 
        {     
            playla = line.available();
            if(playla < n)
            {
                playoffset = n - playla;
                playoutsize = playla;
	        }
            else
            {
                playoffset = 0;
                playoutsize = n;
	        }
            	        
    	    if(DEBUG && playoutsize < n)
    	    	System.out.println("Truncated data. Playoutsize=" + playoutsize + ". Len=" + n);
	        
            line.write(inBuf, playoffset, playoutsize);
        } 
        catch (Exception e) 
        {
        	System.out.println("Play Failed: " + e);
        	e.printStackTrace();
        }
	}
    
    /**
     * A number with no line reaches the null check in play, and an index outside the array is
     * caught and printed.
     */
    public void play(byte[] inBuf, int n, int linenum)
	{
        try 
        {
        	play(lines[linenum], inBuf, n);
        } 
        
        catch (Exception e) 
        {
        	System.out.println("Play Failed: " + e);
        	e.printStackTrace();
        }
	}
	
	public void closeAll()
    {
    	try
        {
    	    // Closed lines stay in the array, so isOpen and getOff report them closed and
    	    // setOff(false) can replace them.
    	    for(int i=0; i < curline; i++)
    	    {
    		    if(lines[i] != null && lines[i].isOpen())
    		    {
    		    	lines[i].stop();
    		        lines[i].close();
    		    }
    		}
    	} 
    	catch (Exception e)
		{
    	    e.printStackTrace();
    	}  
    }
	
	public void setVolumeAll(int volume)
	{	
		try
		{
		    FloatControl gainControl=null;
		    // One try covers the whole loop, so the first line that fails, such as an empty slot
		    // or one with no gain control, stops the loop and later lines keep their gain.
		    for(int i=0; i < curline; i++)
		    {
	    	    gainControl=(FloatControl)lines[i].getControl(FloatControl.Type.MASTER_GAIN);
	    	    // MASTER_GAIN is in decibels, so the int is taken as dB, and a value outside the
	    	    // control's range throws and is printed.
	    	    gainControl.setValue(volume);
	    	}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
	}	
	public void setVolume(SourceDataLine line, int volume)
	{
		setVolume(line, ((float)volume));
	}
	
	public void setVolume(SourceDataLine line, float volume)
	{	
		try
		{
			if (line != null)
			{
				FloatControl gainControl = (FloatControl)line.getControl(FloatControl.Type.MASTER_GAIN);
				gainControl.setValue(volume);
			}
		}
		
		catch (Exception e)
		{
			e.printStackTrace();
		} 
	}	
	public void setVolume(int volume, int linenum)
	{
		setVolume(((float)volume), linenum);
	}
	public void setVolume(float volume, int linenum)
	{	
		try
		{
			FloatControl gainControl=(FloatControl)lines[linenum].getControl(FloatControl.Type.MASTER_GAIN);
			gainControl.setValue(volume);
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
	}
	
	/**
	 * Returns 0.0f when the slot is empty or the line has no gain control, which reads the same as
	 * a real 0 dB gain.
	 */
	public float getVolume(int linenum)
	{
		try
		{
			FloatControl gainControl=(FloatControl)lines[linenum].getControl(FloatControl.Type.MASTER_GAIN);
			return (gainControl.getValue());
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		return 0.0f;
	}
	
	public void setPan(SourceDataLine line, int pan)
	{
		setPan(line, ((float)pan));
	}
	
	public void setPan(SourceDataLine line, float pan)
	{
		try 
		{       
			if(line != null)
			{
				// PAN runs from -1.0 for full left to 1.0 for full right; a line without a pan
				// control throws and is printed.
				FloatControl panControl=(FloatControl)line.getControl(FloatControl.Type.PAN);
			    panControl.setValue(pan);
			}
		}
		catch (Exception e)
		{
			System.out.println("Error setting Balance for line:" + line);
			e.printStackTrace();
		}
	}
	
	public void setPan(int pan, int linenum)
	{
		setPan(((float)pan), linenum);
	}
	
	public void setPan(float pan, int linenum)
	{
		try 
		{       
			FloatControl panControl=(FloatControl)lines[linenum].getControl(FloatControl.Type.PAN);
		    panControl.setValue(pan);
		}
		catch (Exception e)
		{
			System.out.println("Error setting Balance for linenum:" + linenum);
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns 0.0f, the centre position, on any failure, so a failure looks like a centred line.
	 */
	public float getPan(int linenum)
	{
		try 
		{       
			FloatControl panControl=(FloatControl)lines[linenum].getControl(FloatControl.Type.PAN);
		    return panControl.getValue();
		}
		catch (Exception e)
		{
			System.out.println("Error getting Pan for linenum:" + linenum);
			e.printStackTrace();
		}
		return 0.0f;
	}
	
	/**
	 * With off true, it stops and closes the slot's line and returns null. With off false, it gets
	 * a fresh line from the mixer using the current lineInfo rather than reopening the old one. It
	 * opens that line with the format and buffer size the line reports before opening, starts it
	 * and returns it, or null on failure.
	 */
	public SourceDataLine setOff(boolean off, int linenum)
	{
		try
		{
			if(off)	        
			{
			    lines[linenum].stop();
			    lines[linenum].close();
			}
			else
			{
				lines[linenum]=(SourceDataLine)mixer.getLine(lineInfo); 
				javax.sound.sampled.AudioFormat pformat = lines[linenum].getFormat();
				int pbufsize=lines[linenum].getBufferSize();
				if(DEBUG)
					System.out.println("In setOnOff: bufsize=" + pbufsize + ". format=" + pformat) ;
		    	lines[linenum].open(pformat, pbufsize);
		    	lines[linenum].start();
		    	return lines[linenum];
			}  
		}
		catch (LineUnavailableException e)
		{
	    	System.out.println("Unable to set On/Off: " + e);
	    }
		catch (Exception e)
		{
			System.out.println("Error setting On/Off for linenum:" + linenum);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * An index error lands in the catch and returns false, so a number outside the array reads as
	 * on.
	 */
	public boolean getOff(int linenum)
	{
		try
		{
			if(lines[linenum] == null || !lines[linenum].isOpen())	        
			    return true;
			else
				return false;
		}
		catch (Exception e)
		{
			System.out.println("Error getting Off for linenum:" + linenum);
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Rebuilds the transient state the way open does, on the first mixer. Lines from before
	 * serialization are not restored and curline keeps its serialized value, so addChannel must be
	 * called again for each line.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
    	ois.defaultReadObject();
    	Mixer.Info[] minfo=javax.sound.sampled.AudioSystem.getMixerInfo();
    	mixer=javax.sound.sampled.AudioSystem.getMixer(minfo[0]);
		format = new javax.sound.sampled.AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);       
        lineInfo=new DataLine.Info(SourceDataLine.class, format);
        maxlines=mixer.getMaxLines(lineInfo);
        if(maxlines>0)
        	lines=new SourceDataLine[maxlines];
        else if(maxlines==javax.sound.sampled.AudioSystem.NOT_SPECIFIED)
        	lines=new SourceDataLine[0];
    }

}
