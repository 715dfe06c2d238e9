/*
 * Receives audio packets through a DatagramData socket on its own thread and writes them to a
 * SourceDataLine. Settings given before open are held in fields and pushed to the socket when open
 * creates it; after that each setter forwards its value at once. run calls read in a loop, idling
 * while no socket exists and pausing after a read that yields nothing. For an audio type of zero
 * or less each received byte is expanded through the decode table into a 16-bit sample; otherwise
 * the bytes play as received.
 */
package nxm.audio.lib;

import javax.sound.sampled.SourceDataLine;

import nxm.net.lib.DatagramData;

public class DataReader extends Thread {

  private DatagramData dgd = null;

  private String host = null;

  private int port = 0;

  /**
   * Passed to the socket as its time-out, and also the pause in milliseconds that run takes while
   * no socket is open.
   */
  private int timeout = 1000;

  /**
   * Pause in milliseconds after a read that returns false.
   */
  private int sleeptime = 250;

  private int audiotype = 0;

  private int lineNumber = -1;

  private short[] decodeTable = null;

  private boolean verbose = false;

  private boolean packetDebug = false;

  /**
   * Loop flag for run; cleared by shutdown.
   */
  private boolean run = true;

  private boolean rtp = true;

  private byte buf[] = new byte[64 * 1024];

  /**
   * Twice the size of buf, since each received byte becomes a two-byte sample.
   */
  private byte ndata[] = new byte[64 * 1024 * 2];

  private boolean off = false;

  private float pan = 0.0f;

  private int volume = 0;

  private SourceDataLine line = null;

  public DataReader(int lineNumber, short[] dt, int atype, SourceDataLine line) {
    this.lineNumber = lineNumber;
    decodeTable = dt;
    audiotype = atype;
    this.line = line;
  }

  public String getHost() {
    return host;
  }

  public int getPort() {
    return port;
  }

  public int getVolume() {
    return volume;
  }

  public float getPan() {
    return pan;
  }

  public SourceDataLine getLine() {
    return line;
  }

  public int getLineNumber() {
    return lineNumber;
  }

  public int getAudioType() {
    return audiotype;
  }

  public void setHost(String host) {
    this.host = host;
    if (dgd != null) {
      dgd.setHost(host);
    }
  }

  public void setPort(int port) {
    this.port = port;
    if (dgd != null) {
      dgd.setPort(port);
    }
  }

  public void setRTP(boolean rtp) {
    this.rtp = rtp;
    if (dgd != null) {
      dgd.setRTP(rtp);
    }
  }

  public void setTimeOut(int timeout) {
    this.timeout = timeout;
    if (dgd != null) {
      dgd.setTimeOut(timeout);
    }
  }

  public void setPacketDebug(boolean packetDebug) {
    this.packetDebug = packetDebug;
    if (dgd != null) {
      dgd.setPacketDebug(packetDebug);
    }
  }

  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
    if (dgd != null) {
      dgd.setVerbose(verbose);
    }
  }

  public void setVolume(int vol) {
    volume = vol;
  }

  public void setPan(float pan) {
    this.pan = pan;
  }

  public void setAudioType(int audiotype) {
    this.audiotype = audiotype;
  }

  public SourceDataLine setLine(SourceDataLine line) {
    this.line = line;
    return line;
  }

  public void setOff(boolean off) {
    this.off = off;
  }

  public void setLineNumber(int lineNumber) {
    this.lineNumber = lineNumber;
  }

  public boolean open(String host, int port) {
    try {
      this.host = host;
      this.port = port;
      dgd = new DatagramData(host, port);
      if (dgd == null) {
        System.err.println("DataReader: Could not open socket");
        return false;
      }
      // Re-applies the stored settings through the setters now that dgd exists, so values set
      // before open reach the socket before it is opened.
      setVerbose(verbose);
      setPacketDebug(packetDebug);
      setTimeOut(timeout);
      setRTP(rtp);
      dgd.open();
      return true;
    }
    catch (Exception e) {
      System.err.println("DataReader: open failed -- " + e);
      return false;
    }
  }

  // Returns after it reads a single packet from DatagramData,
  // saves it into buf[]
  // does processing on it using either one or two byte data
  // depending on the audio type that was set when
  // this DataReader was created
  // then writes the contents to the audio device "line"

  public boolean read() {
    int outlen = 0;
    short newval = 0;
    try {
      if (dgd == null) {
        return false;
      }

      // buf filled by reads
      int offset = 0;

      // read a packet, get the length back, verify there is some data
      int len = dgd.read(buf);
      if (len < 1) {
        return false;
      }

      // simple sanity check
      if (len > 0 && line != null) {
        // byte data - samples exist as 1 byte, 8 bits
        if (audiotype <= 0) {
          for (int i = 0, j = 0; i < len; i++, j += 2) {
            // Bytes are signed, so adding 128 maps -128..127 onto indices 0..255; the decode table
            // must hold 256 entries, e.g. byte 0x80 (-128) reads entry 0.
            newval = decodeTable[buf[i] + 128];

            // store the decoded 16 bit sample as two bytes, low byte first
            ndata[j] = (byte) (newval & 0xff);
            // The shift keeps the sign, e.g. -2 (0xFFFE) is stored as 0xFE then 0xFF.
            ndata[j + 1] = (byte) (newval >> 8);
          }

          // so double up length for info to play out
          outlen = len * 2;
          if (line == null) {
            // if for some reason line has disappeared, keep trying
            System.err.println("Null Line to play");
            return true;
          }
          try {
            int playla = line.available();
            int playoutsize;
            // Writes no more than the line reports free, so the write does not wait for room; the
            // rest of the packet is dropped, e.g. 1000 bytes free and 1600 decoded gives 1000
            // written and 600 lost.
            if (playla < outlen) {
              playoutsize = playla;
            }
            else {
              playoutsize = outlen;
            }
            if (verbose && playoutsize < outlen) {
              System.err.println("Truncated data. Playoutsize=" + playoutsize + ". Len=" + outlen);
            }
            line.write(ndata, 0, playoutsize);
          }
          catch (Exception e) {
            System.err.println("Play Failed: " + e);
            e.printStackTrace();
          }
          return true;
        }
        else {
          if (line != null) {
            try {
              int playla = line.available();
              int playoutsize;
              if (playla < len) {
                playoutsize = playla;
              }
              else {
                playoutsize = len;
              }
              if (verbose && playoutsize < len) {
                System.err.println("Truncated data. Playoutsize=" + playoutsize + ". Len=" + len);
              }
              // Raw path: bytes go to the line unchanged, trimmed the same way to the free space.
              line.write(buf, 0, playoutsize);
            }
            catch (Exception e) {
              System.err.println("Play Failed: " + e);
              e.printStackTrace();
            }
          }
          else {
            System.err.println("Null Line to play");
          }
          return true;
        }
      }
      // Reached when the line is null: returns false so run pauses before the next packet.
      return false;
    }
    catch (Exception e) {
      System.err.println("DataReader: Read failed. " + e);
      e.printStackTrace();
    }
    // A failed read still returns true, so run retries at once without pausing.
    return true;
  }

  @Override
  public void run() {
    // Any exception, including an interrupt during a sleep, ends the loop and the thread quietly.
    try {
      run = true;
      // called once upon starting the thread
      //      effective loop
      while (run) {
        if (dgd == null) {
          Thread.sleep(timeout);
          continue;
        }

        // read a packet off the socket and play it
        if (!read()) {
          Thread.sleep(sleeptime);
        }
      }
    }
    catch (Exception e) {
      // do nothing -- assume killed by close
    }
  }

  /**
   * Releases the socket but leaves run set, so the thread keeps idling and open can attach a new
   * socket.
   */
  public void close() {
    try {
      // dgd is the Datagram object
      if (dgd != null) {
        dgd.leave();
        dgd.close();
        dgd = null;
      }
    }
    catch (Exception ex) {
      System.err.println("Exception in DataReader close()" + ex);
    }
  }

  public void shutdown() {
    // Clearing the flag first lets the loop end; join then waits for the thread to finish its
    // current read or sleep.
    run = false;
    try {
      if (dgd != null) {
        dgd.leave();
        dgd.close();
        dgd = null;
      }
    }
    catch (Exception ex) {
      System.err.println("Exception in shutdown()" + ex);
    }

    try {
      join();
    }
    catch (Exception e) {
      System.err.println("Exception waiting for thread to end: " + e);
    }
  }

  /**
   * Stores the low bytes of value big-endian, last byte lowest, e.g. value 0x1234 with bytes 2 at
   * boff 0 gives buf[0]=0x12, buf[1]=0x34.
   */
  private void pack(byte[] buf, int boff, int value, int bytes) {
    for (int i = bytes - 1; i >= 0; i--) {
      buf[boff + i] = (byte) (value & 0xff);
      value >>= 8;
    }
  }
}
