package nxm.net.prim;

import java.util.Arrays;
import java.util.logging.Level;

import nxm.net.lib.DatagramData;
import nxm.net.lib.RTPICEPacketsCache;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.ICEPacket;
import nxm.sys.lib.Message;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.TimeLine;

/**
 * sourcedg - receives RTP datagrams that carry ICE headers and writes their data to a file.
 * <pre>
 *   sourcedg HOSTPORT=[host]:port OUT=file [/OUTOFORDER] [/FTYPE=2000] [switches]
 * </pre>
 * HOSTPORT is where to listen (host 127.0.0.1 when left out; a multicast group is joined).
 * The output opens at the first packet with an ICE header, which gives its format, frame size,
 * x delta (user data 0), x start (user data 1) and start time; the frames run along Y in seconds
 * (TIME_S). Packets before it are only kept for reordering.
 * <p>
 * With /OUTOFORDER the packets go through an {@link RTPICEPacketsCache}, which puts them back in
 * order, fills missing ones and writes whole frames. Its switches: /CACHESIZE=8 packets, /FILL
 * (missing-data byte), /USEPACKETSIZEPATTERN=true, /MAXMISSINGFRAMES=3, /XDELTA_RESTART_TOLERANCE,
 * /XSTART_RESTART_TOLERANCE, /YDELTA_RESTART_TOLERANCE=0.1, /DATAPERPACKETSRECHECK, /INITIALYDELTA,
 * /LOGFACTOR=50, /DEBUGLEVEL and /DETAILLOGLEVEL (log level names). When the cache reports a
 * restart (a change of frame size, x start, x delta, y delta or time, or a new stream), the
 * output is opened anew, so it holds the data from the restart on.
 * Without /OUTOFORDER the packets are written as they come; late or repeated ones are dropped,
 * missing ones filled, and a new format or frame size restarts the output.
 * <p>
 * The message EXITNET takes what has already arrived, closes the output and stops.
 */
public class sourcedg extends Primitive {

  private DatagramData dgd;
  private RTPICEPacketsCache cache;
  private DataFile out;
  private byte[] buf;
  private boolean outOfOrder;
  private int ftype, frameBytes;
  private byte fill;

  @Override
  public synchronized int open() {
    String hostPort = MA.getS("HOSTPORT");
    int colon = hostPort.lastIndexOf(':');
    String host = (colon > 0) ? hostPort.substring(0, colon) : "127.0.0.1";
    // Integer.parseInt throws NumberFormatException on a port that is not a number.
    int port = Integer.parseInt(hostPort.substring(colon + 1).trim());
    ftype = MA.getL("/FTYPE", 2000);
    outOfOrder = MA.getState("/OUTOFORDER");
    // Only the low byte of /FILL is kept.
    fill = (byte) MA.getL("/FILL", RTPICEPacketsCache.FRAME_FILL_DEFAULT);
    if (MA.isPresent("/DEBUGLEVEL")) RTPICEPacketsCache.setDebugLevel(Level.parse(MA.getU("/DEBUGLEVEL")));
    if (MA.isPresent("/DETAILLOGLEVEL")) RTPICEPacketsCache.setDetailLogLevel(Level.parse(MA.getU("/DETAILLOGLEVEL")));
    buf = new byte[DatagramData.getPktBufferSize()];
    out = MA.getDataFile("OUT", (DataFile) null, 2);
    dgd = new DatagramData(host, port);
    dgd.setIceData(true);
    // The receiver counts gaps only when packets are written as they come; with /OUTOFORDER the
    // cache fills missing packets itself.
    dgd.setFill(!outOfOrder);
    if (!dgd.open()) {
      M.error("sourcedg: cannot receive on " + host + ":" + port);
      // Cleared so process, processMessage and stop do nothing with the receiver.
      dgd = null;
      return 9;
    }
    return 0;
  }

  @Override
  public synchronized int process() {
    if (dgd == null) return 9;
    int n = dgd.read(buf);
    if (n < 0) return 9;
    // A read with no data bytes, such as a skipped RTCP packet, gives -1 rather than 0.
    if (n == 0) return -1;
    take(n, true);
    return 0;
  }

  /** Handles one received packet of n data bytes in buf; after a restart the new output takes it again. */
  private void take(int n, boolean again) {
    ICEPacket ice = dgd.isValidIceHdrPacket() ? dgd.getICE() : null;
    if (outOfOrder) {
      // The cache writes to the current out, so it is built anew after each restart, which clears
      // it.
      if (cache == null) cache = newCache(out);
      // The output opens at the first ICE header; the cache still takes the earlier packets for
      // reordering.
      if (ice != null && !out.isOpen()) startOutput(ice);
      boolean restart;
      try {
        restart = cache.addPacketAndOutputFullFrames(buf, n);
      } catch (MidasException e) {
        M.warning("sourcedg: " + e.getMessage());
        // A cache error is handled as a restart, so the stream carries on in a new output.
        restart = true;
      }
      if (restart) restartOutput(n, again);
      return;
    }
    // A new frame size or format closes this output and opens another, which takes this packet.
    if (ice != null && out.isOpen() && (ice.getBytes() != frameBytes || !ice.getFormat().equals(out.getFormat()))) {
      restartOutput(n, again);
      return;
    }
    if (!out.isOpen()) {
      // Without /OUTOFORDER, packets before the first ICE header are dropped.
      if (ice == null) return;
      startOutput(ice);
    }
    if (ice != null) out.setTimeAt(ice.getTC(), TimeLine.NotifyInvalidEntry.WARNING);
    // Each missing packet is written as n fill bytes, the size of the packet that follows the gap.
    if (dgd.getFillNum() > 0) {
      byte[] missing = new byte[n];
      Arrays.fill(missing, fill);
      for (int i = 0; i < dgd.getFillNum(); i++) out.write(missing, 0, n);
    }
    out.write(buf, 0, n);
  }

  private RTPICEPacketsCache newCache(DataFile pipe) {
    RTPICEPacketsCache c = new RTPICEPacketsCache(dgd, pipe, MA.getL("/CACHESIZE", 8), fill);
    c.setUsePacketSizePattern(MA.getState("/USEPACKETSIZEPATTERN", true));
    c.setMaxMissingFrames(MA.getL("/MAXMISSINGFRAMES", RTPICEPacketsCache.DEFAULT_MAX_MISSING_FRAMES));
    c.setDataPerPacketsRecheck(MA.getState("/DATAPERPACKETSRECHECK"));
    c.setXDeltaToleranceRestart(MA.getD("/XDELTA_RESTART_TOLERANCE", c.getXDeltaToleranceRestart()));
    c.setStartToleranceRestart(MA.getD("/XSTART_RESTART_TOLERANCE", c.getXStartToleranceRestart()));
    c.setYDeltaToleranceRestart(MA.getD("/YDELTA_RESTART_TOLERANCE", c.getYDeltaToleranceRestart()));
    if (MA.isPresent("/INITIALYDELTA")) c.setInitialYDelta(MA.getD("/INITIALYDELTA", 0.0));
    c.setLogFactor(MA.getL("/LOGFACTOR", 50));
    return c;
  }

  /** Opens the output with the layout and time of this ICE header. */
  private void startOutput(ICEPacket ice) {
    out.setType(ftype);
    out.setFormat(ice.getFormat());
    // Only type 2000 files (2000 to 2999) get a frame size.
    if (ftype / 1000 == 2) out.setFrameSize(ice.getSize());
    out.setXDelta(ice.getUserDataD(0));
    out.setXStart(ice.getUserDataD(1));
    out.setTime(ice.getTC());
    out.setYStart(ice.getTC().getSec());
    // The default y delta is frame size times x delta; for example 1024 samples at 1e-6 s give
    // 1.024e-3 s per frame.
    out.setYDelta(MA.getD("/INITIALYDELTA", ice.getSize() * ice.getUserDataD(0)));
    out.setYUnits(1);
    out.open();
    // Kept to spot a change of frame size in later headers.
    frameBytes = ice.getBytes();
  }

  /** Closes the output and starts a new one, which takes the packet again. */
  private void restartOutput(int n, boolean again) {
    if (verbose) M.info("sourcedg: stream change at sequence number " + dgd.getSeq() + ", output restarted");
    out.close();
    out = MA.getDataFile("OUT", (DataFile) null, 2);
    // The old cache is bound to the closed output.
    cache = null;
    // The retry passes again as false, so a packet that causes a restart again is dropped instead
    // of recursing without end.
    if (again) take(n, false);
  }

  @Override
  public synchronized int processMessage(Message msg) {
    if (!"EXITNET".equalsIgnoreCase(msg.name)) return super.processMessage(msg);
    if (dgd != null) {
      // Draining stops at the first read with no data bytes, such as a skipped RTCP packet, or at
      // an error.
      for (int n; (n = dgd.read(buf)) > 0; ) take(n, true);
    }
    stop();
    return 0;
  }

  @Override
  public synchronized int close() {
    stop();
    return 0;
  }

  private void stop() {
    if (out != null) out.close();
    if (dgd != null) dgd.close();
    dgd = null;
  }
}
