package nxm.audio.lib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class AudioSystem {

  /* The write method writes a stream of bytes containing audio data from an
   * AudioInputStream into an external file in au format.
   * 
   * stream => source of the audio data. 
   * fileType => file type of the resulting file. 
   * out => external file to be written. 
   *
   * Note: mulaw_f is true for using MuLaw option, otherwise it is false.
   */
  public static int write(AudioInputStream stream, AudioFileFormat.Type fileType, File out,
    boolean mulaw_f) throws IOException {
    //get audio format.
    AudioFormat format = stream.getFormat();
    long frameLength = stream.getFrameLength();

    // The frame length is taken as a byte count, so the whole stream must fit in one int-sized
    // array.
    byte audioData[] = new byte[(int) frameLength];
    int nread = stream.read(audioData);

    // header parameter.
    int magic = (('.' << 24) + ('s' << 16) + ('n' << 8) + 'd');
    // Sample data starts right after the 32-byte header, which includes 8 trailing info bytes.
    int dataLocation = 32;
    int dataSize = nread;
    int dataFormat = 0;
    // AU encoding code: 1 is 8-bit mu-law, 2 is 8-bit linear and 3 is 16-bit linear.
    if (mulaw_f) {
      dataFormat = 1;
    }
    else {
      dataFormat = (format.getSampleSizeInBits() == 16) ? 3 : 2;
    }
    int samplingRate = (int) format.getSampleRate();
    int channelCount = format.getChannels();
    byte[] info = new byte[4];
    for (int i = 0; i < info.length; i++) {
      info[i] = 0;
    }

    // format the au header.
    byte header_buf[] = new byte[32];
    // Every header word is stored big-endian, as the AU format requires.
    intToIEEEBytes(header_buf, 0, magic);
    intToIEEEBytes(header_buf, 4, dataLocation);
    intToIEEEBytes(header_buf, 8, dataSize);
    intToIEEEBytes(header_buf, 12, dataFormat);
    intToIEEEBytes(header_buf, 16, samplingRate);
    intToIEEEBytes(header_buf, 20, channelCount);
    // Bytes 24 to 31 form the zero-filled info field that the data offset of 32 skips over.
    for (int i = 0; i < info.length; i++) {
      header_buf[24 + i] = info[i];
    }
    for (int i = 28; i < 32; i++) {
      header_buf[i] = 0;
    }

    byte mulaw_data[] = new byte[dataSize];
    //write au format to file.
    BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(out));
    fos.write(header_buf);
    fos.write(audioData);
    fos.close();

    return header_buf.length + mulaw_data.length;
  }

  // insert integer value into specified position of byte data.
  protected static void intToIEEEBytes(byte bytes[], int offset, int intVal) {

    bytes[offset] = (byte) (intVal >> 24 & 0xff);
    bytes[offset + 1] = (byte) (intVal >> 16 & 0xff);
    bytes[offset + 2] = (byte) (intVal >> 8 & 0xff);
    bytes[offset + 3] = (byte) (intVal & 0xff);
  }
  public static final int BIAS = 0x84;

  public static final int CLIP = 32635;

  public static final int OFFSET = 335;

  public static final int SCALE = 32768;

}
