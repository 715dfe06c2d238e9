/*
 * Stand-in for the audio device: there is no sound card here, so this javax.sound.sampled mixer,
 * registered as a MixerProvider service (META-INF/services/javax.sound.sampled.spi.MixerProvider),
 * serves the source data lines. A line accepts every byte written to it at once and counts it:
 * available() is the whole buffer, getLongFramePosition() the number of frames written so far.
 * Each line has a MASTER_GAIN (dB) and a PAN control.
 */
package nxm.audio.device;

import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class CountingMixerProvider extends MixerProvider {

  static final Mixer.Info INFO = new Mixer.Info("Counting mixer", "stand-in", "Audio device stand-in: lines count the bytes written", "1.0") { };

  private static final CountingMixer MIXER = new CountingMixer();

  @Override
  public Mixer.Info[] getMixerInfo() {
    return new Mixer.Info[] { INFO };
  }

  @Override
  public Mixer getMixer(Mixer.Info info) {
    if (info == null || info.equals(INFO)) return MIXER;
    throw new IllegalArgumentException("Mixer not supported: " + info);
  }

  /** The mixer: up to MAX_LINES source data lines, no target lines. */
  static class CountingMixer implements Mixer {
    static final int MAX_LINES = 8;
    static final AudioFormat DEFAULT_FORMAT = new AudioFormat(8000f, 16, 1, true, false);
    private final List<CountingLine> lines = new ArrayList<>();
    private boolean open;

    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] { new DataLine.Info(SourceDataLine.class, DEFAULT_FORMAT) }; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0]; }
    public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(SourceDataLine.class); }
    public int getMaxLines(Line.Info info) { return isLineSupported(info) ? MAX_LINES : 0; }

    public Line getLine(Line.Info info) {
      if (!isLineSupported(info)) throw new IllegalArgumentException("Line not supported: " + info);
      CountingLine line = new CountingLine(this, info);
      synchronized (lines) { lines.add(line); }
      return line;
    }

    public Line[] getSourceLines() {
      synchronized (lines) {
        List<Line> l = new ArrayList<>();
        for (CountingLine c : lines) if (c.isOpen()) l.add(c);
        return l.toArray(new Line[0]);
      }
    }

    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] l, boolean maintainSync) { throw new IllegalArgumentException("Synchronization not supported"); }
    public void unsynchronize(Line[] l) { throw new IllegalArgumentException("Synchronization not supported"); }
    public boolean isSynchronizationSupported(Line[] l, boolean maintainSync) { return false; }
    public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
    public void open() { open = true; }
    public void close() { open = false; }
    public boolean isOpen() { return open; }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type type) { return false; }
    public Control getControl(Control.Type type) { throw new IllegalArgumentException("Control not supported: " + type); }
    public void addLineListener(LineListener listener) { }
    public void removeLineListener(LineListener listener) { }
  }

  /** A source line that takes every byte written to it at once and counts them. */
  static class CountingLine implements SourceDataLine {
    private final Mixer mixer;
    private final Line.Info info;
    private AudioFormat format = CountingMixer.DEFAULT_FORMAT;
    private int bufferSize;
    private boolean open, running;
    private long bytes;
    private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 24f, 0.01f, -1, 0f, "dB") { };
    private final FloatControl pan = new FloatControl(FloatControl.Type.PAN, -1f, 1f, 1f / 64, -1, 0f, "") { };

    CountingLine(Mixer mixer, Line.Info info) {
      this.mixer = mixer;
      this.info = info;
      if (info instanceof DataLine.Info) {
        DataLine.Info di = (DataLine.Info) info;
        if (di.getFormats().length > 0 && di.getFormats()[0] != null) format = di.getFormats()[0];
        bufferSize = di.getMaxBufferSize();
      }
      bufferSize = defaultSize(format, bufferSize);
    }

    /** One second of frames when no size is given. */
    private static int defaultSize(AudioFormat f, int size) {
      if (size > 0) return size;
      return Math.max(1, (int) f.getFrameRate()) * Math.max(1, f.getFrameSize());
    }

    public synchronized void open(AudioFormat f, int size) {
      format = f;
      bufferSize = defaultSize(f, size);
      bytes = 0;
      open = true;
    }
    public void open(AudioFormat f) { open(f, AudioSystem.NOT_SPECIFIED); }
    public void open() { open(format, bufferSize); }

    public synchronized int write(byte[] b, int off, int len) {
      int frame = Math.max(1, format.getFrameSize());
      if (len % frame != 0) throw new IllegalArgumentException("Not a whole number of frames: " + len);
      if (off < 0 || len < 0 || off + len > b.length) throw new ArrayIndexOutOfBoundsException(off + len);
      if (!open) return 0;
      bytes += len;
      return len;
    }

    /**
     * Stays at the full buffer size however much has been written, whereas a javax.sound.sampled
     * line reports only its free space. A caller waiting for room therefore finds it at once.
     */
    public synchronized int available() { return open ? bufferSize : 0; }
    public synchronized long getLongFramePosition() { return bytes / Math.max(1, format.getFrameSize()); }
    public int getFramePosition() { return (int) getLongFramePosition(); }
    public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
    /**
     * Both return at once and do nothing. On a real SourceDataLine, drain blocks until queued data
     * has played and flush discards queued data; here nothing is queued, and the frame position
     * keeps every byte written.
     */
    public void drain() { }
    public void flush() { }
    public synchronized void start() { running = true; }
    public synchronized void stop() { running = false; }
    public synchronized boolean isRunning() { return open && running; }
    public boolean isActive() { return isRunning(); }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferSize; }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return info; }
    public synchronized void close() { open = false; running = false; }
    public synchronized boolean isOpen() { return open; }
    public Control[] getControls() { return new Control[] { gain, pan }; }
    public boolean isControlSupported(Control.Type type) { return type == FloatControl.Type.MASTER_GAIN || type == FloatControl.Type.PAN; }
    public Control getControl(Control.Type type) {
      if (type == FloatControl.Type.MASTER_GAIN) return gain;
      if (type == FloatControl.Type.PAN) return pan;
      throw new IllegalArgumentException("Control not supported: " + type);
    }
    /**
     * Listeners are not kept, so no OPEN, CLOSE, START or STOP LineEvent is ever sent, unlike
     * javax.sound.sampled lines, which deliver these events to their registered listeners.
     */
    public void addLineListener(LineListener listener) { }
    public void removeLineListener(LineListener listener) { }
    @Override
    public String toString() { return "Counting line of " + mixer.getMixerInfo().getName() + ": " + format; }
  }
}
