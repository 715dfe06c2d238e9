/*
 * Wraps raw sample bytes in a mono, signed, little-endian AudioFormat at the given rate and sample
 * size, and has AudioSystem.write store them as an AU file, mu-law coded or linear as mulaw_f
 * selects.
 */
package nxm.audio.lib;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;

public class AudioWriter {

  private AudioWriter() {
    // Hide
  }

  public static void write(String filename, boolean mulaw_f, byte[] data, float rate, int size) throws IOException {
    AudioFormat af = new AudioFormat(rate, size, 1, true, false);
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    AudioInputStream ais = new AudioInputStream(bais, af, data.length);
    AudioSystem.write(ais, AudioFileFormat.Type.AU, new File(filename), mulaw_f);
  }

  public static void write(String filename, boolean mulaw_f, byte[] data, float rate) throws IOException {
    // Defaults to 8-bit samples.
    write(filename, mulaw_f, data, rate, 8);
  }

}
