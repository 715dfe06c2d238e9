package nxm.net.lib;

import java.util.Arrays;
import java.util.logging.Level;

import nxm.sys.inc.InternalUseOnly;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.ICEPacket;
import nxm.sys.lib.LogUtilities;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.TimeLine;
import nxm.sys.libm.Tolerance;

/**
 * An extension of the {@link RTPPacketsCache} class that is specifically built
 * on Midas RTP data that has ICE headers.
 * <p>
 * The cache size should be at least about float(frame
 * size)/(max UDP packet size). For example, if the max UDP packet size is 8192
 * bytes, and you know your streaming data has frame size that is the same
 * always, that is greater than 8192, then your cache size should be at least 3.
 * This needs to be large enough to hold all "out of order" and "missed" packets
 * that may occur while the cache is fill and output will not restart until all
 * of these packets are correctly differentiated and placed in order. The more
 * packets a user can afford to miss, the bigger their cache size needs to be.
 * <p>
 * When a packet is added to the cache, it will also be determined if any
 * combination of the packets makes a full frame output on the output pipe. If a
 * full frame can be added, those frames will be output. If a packet with an
 * incorrect number of bytes or with x start, x delta, or y delta values
 * different from the current initialization is received, a restart will occur
 * and needs to be handled by the user properly if necessary for their data
 * stream situation.
 * <p>
 * See {@link #RTPICEPacketsCache(nxm.net.lib.DatagramData, nxm.sys.lib.DataFile)
 * RTPICEPacketsCache} for more information
 *
 */
public class RTPICEPacketsCache extends RTPPacketsCache {
  /**
   * This evaluates to -127.
   */
  @InternalUseOnly
  /**
   * The default fill value that is used when filling in frame data for missed
   * packets.
   */
  public static final byte FRAME_FILL_DEFAULT = Byte.MIN_VALUE + 1;

  /**
   * Used in internally based methods to let users of the methods know if/what
   * type of restart is needed for this packet/frame from the beginning - ie
   * downstream from where the methods are called.
   */
  static final int NO_RESTART_NEEDED = 0;
  static final int RESTART_NEEDED_XSTART = 1;
  static final int RESTART_NEEDED_XDELTA = 2;
  static final int RESTART_NEEDED_YDELTA = 3;
  static final int RESTART_NEEDED_FRAMESIZE = 4;

  static final Class<?> THIS_CLASS = RTPICEPacketsCache.class; // for
                                                               // logging
  @InternalUseOnly
  /**
   * The default number of frames that can be missing before missing frames must be
   * inserted into the data stream to output data to the pipe
   */
  public static final int DEFAULT_MAX_MISSING_FRAMES = 3;


  private ICEPacket[] associatedICEPackets;

  private ICEPacket previousICEPacket = null;

  /**
   * -1.0 marks a y delta that is not yet known.
   */
  private double previousYDelta = -1.0;
  private double currentYDelta = -1.0;


  private double xStartToleranceRestart = Tolerance.getTolerance();
  private double xDeltaToleranceRestart = Tolerance.getTolerance();
  /**
   * The y delta tolerance is absolute, 0.1 by default. The x tolerances default to
   * Tolerance.getTolerance().
   */
  private double yDeltaToleranceRestart = .1;

  // A warning is logged every logFactor packets dropped or missing
  private long packetsDroppedOrMissingForLogging = 0;
  private int logFactor = 50;
  private static final int MINIMUM_DROPPED_PACKETS_PER_FRAME_LOG = 10;

  private byte[] frameToWrite;

  /**
   * -1 means unknown, until frame detection or fill information supplies a count.
   */
  private int packetsPerFrame = -1;

  /**
   * This holds one expected byte count per position in a frame, -1 while unknown. It is sized to
   * cacheSize, so packetsPerFrame must not exceed cacheSize.
   */
  private int[] bytesDataPerPacket;
  // Used for determining frame size if FILL info is available
  private static int FRAME_START_BYTES_INDEX = 0;

  private boolean usePacketSizePattern = true;
  private boolean cacheFullyInitialized = false;
  private boolean firstRun = true;

  private boolean dataPerPacketsRecheck = false;
  private int maxMissingFrames = DEFAULT_MAX_MISSING_FRAMES;

  private ICEPacket icePacketRestart;
  private boolean isHardRestart = false;
  /**
   * A new ICE count at or below this, and lower than the previous one, can mark a restarted stream
   * in smartCheckForStreamChange.
   */
  private static final int MAX_ICE_COUNT_RESTART = 10;

  // ICE Packet count is 32-bit unsigned number
  private static long MAX_AHEAD_ICE_COUNT = 0x07fff_ffff;
  /**
   * Count gaps larger than this are too far apart for a y delta estimate in calcYDelta and
   * isValidICEPacketPairForYDelta.
   */
  private static long MAX_ICE_COUNT_DIFF_CALC_YDELTA = 10;


  private static Level mainLogLevel = Level.FINER;
  private static Level detailLogLevel = Level.FINEST;

  private LoggerUtilityMethods logMethods = new LoggerUtilityMethods();

  /**
   * Constructor for creating a very simple streaming UDP ICE packet cache.
   * Every packet that is received with an ICE header will have an associated
   * non-null ICE Packet available in the associatedICEPackets buffer. Note,
   * however, that cache size should be <em>at least</em> about float(frame
   * size)/(max UDP packet size). This will allow the cache to hold all packets
   * necessary to fill a given frame.
   *
   * @param dgd
   *          The {@link DatagramData} object that will be handling the data
   *          received from the UDP client on that port.
   * @param pipeOut
   *          The output pipe to write packets to.
   */
  public RTPICEPacketsCache(DatagramData dgd, DataFile pipeOut) {
    // The default cache size is 8 packets.
    this(dgd, pipeOut, 8);
  }

  /**
   * Constructs and initialize the cache with a known frame size. See
   * {@link #RTPICEPacketsCache(nxm.net.lib.DatagramData, nxm.sys.lib.DataFile)
   * here} for more specific information.
   *
   * @param dgd
   *          The {@link DatagramData} object that will be handling the data
   *          received from the UDP client on that port.
   * @param frameSize
   *          The initial size, in bytes of the frames to be written to the pipe
   *          based on the type of data expected.
   * @param pipeOut
   *          The output pipe to write packets to.
   */
  public RTPICEPacketsCache(DatagramData dgd, int frameSize, DataFile pipeOut) {
    this(dgd, pipeOut, 8);
    // frameToWrite is set after the delegated constructor, so initCacheBasedOnPkt keeps this size
    // instead of taking it from the first ICE header.
    frameToWrite = new byte[frameSize];
  }

  /**
   * The constructor for this {@code RTPICEPacketsCache} object. The fill value
   * used for missing packets defaults to <b>FRAME_FILL_DEFAULT</b>.
   *
   * @param dgd
   *          The {@link DatagramData} object that will be handling the data
   *          received from the UDP client on that port.
   * @param pipeOut
   *          The {@link DataFile} object that will be written to once the data is
   *          formatted correctly.
   * @param cacheSize
   *          The size this cache should be.
   */
  public RTPICEPacketsCache(DatagramData dgd, DataFile pipeOut, int cacheSize) {
    this(dgd, pipeOut, cacheSize, FRAME_FILL_DEFAULT);
  }

  /**
   * Constructor for creating a very simple streaming UDP ICE packet cache.
   * Every packet that is received with an ICE header will have an associated
   * non-null ICE Packet available in the associatedICEPackets buffer. Note,
   * however, that cache size should be <em>at least</em> about float(frame
   * size)/(max UDP packet size). This will allow the cache to hold all packets
   * necessary to fill a given frame.
   *
   * @param dgd
   *          The {@link DatagramData} object that will be handling the data
   *          received from the UDP client on that port.
   * @param pipeOut
   *          The output pipe to write packets to.
   * @param cacheSize
   *          The size this cache should be.
   * @param frameFillValue
   *          The number used to fill in frame holes during cleaning up of out of
   *          sequence packets.
   */
  public RTPICEPacketsCache(DatagramData dgd, DataFile pipeOut, int cacheSize, byte frameFillValue) {
    super(dgd, pipeOut, cacheSize, frameFillValue);
    associatedICEPackets = new ICEPacket[cacheSize];
    // Prefill with -1 to indicate need of further processing

    bytesDataPerPacket = new int[cacheSize];
    Arrays.fill(bytesDataPerPacket, -1);

  }

  /**
   * Returns true when a stream change or a y delta change needs a restart. Returns false
   * otherwise, including when the packet is dropped as old.
   */
  @InternalUseOnly
  /**
   * Adds a packet to the cache, and writes the full frames out, dropping old frames that are not
   * used if necessary.
   */
  public boolean addPacketAndOutputFullFrames(byte[] buf, int len) {
    boolean restartNeeded = false;

    int seq = dgd.getSeq();
    int numPktsAheadOfLowest = RTPHeader.computeNumPktsAhead(seq, lowestValidPkt);
    int numPktsAheadOfLastOut = RTPHeader.computeNumPktsAhead(seq, lastPacketOutput);
    int numPktsAheadOfHighest = RTPHeader.computeNumPktsAhead(seq, highestPkt);

    LogUtilities.log(THIS_CLASS, detailLogLevel,
        "Number of Packet Ahead Calculations for pipe out = {0} sequence number = {1}\n" +
        "   lowest = {2}, ahead lowest = {3}, highest = {4}, ahead highest = {5}",
        pipeOut.getName(), seq, lowestValidPkt, numPktsAheadOfLowest, highestPkt, numPktsAheadOfHighest, lastPacketOutput, numPktsAheadOfLastOut);


    // A stream change returns true before the packet is stored or any frame is written.
    if (smartCheckForStreamChange(numPktsAheadOfLastOut, numPktsAheadOfHighest)) {
      return true;
    }

    if (!cacheFullyInitialized) {
      // Try to initialize the cache by making sure to get a full set of values
      initCacheBasedOnPkt(seq, len);
    }

    // Distances go through computeNumPktsAhead, which allows for sequence number wrap. Zero or
    // negative means the packet is at or before the last one written.
    if (numPktsAheadOfLastOut <= 0) {
      // This is old stuff, so it should be ignored.
      logMethods.logDropped();
      return false;
    }

    boolean needFillOldFrames = numPktsAheadOfLastOut > maxAheadBeforeAssumeSomeMissing;

    if (needFillOldFrames) {
      // The +1 brings the new packet back within the limit. For example, with 4 packets per frame
      // and maxMissingFrames 3 the limit is 12. A packet 15 ahead gives 15 - 12 + 1 = 4 packets to
      // clear, and ceil(4 / 4) = 1 frame is filled and sent.
      int numPacketsNeedToClearOut = numPktsAheadOfLastOut - maxAheadBeforeAssumeSomeMissing + 1;

      LogUtilities.log(THIS_CLASS, detailLogLevel, "Need to fill out and send out old frames for pipe out = {0} sequence number = {1}\n" +
          "   numPktsAheadOfLastOut = {2}, maxAheadBeforeAssumeSomeMissing = {3}, packetsPerFrame = {4}, numPacketsNeedToClearOut = {5}",
      pipeOut.getName(), seq, numPktsAheadOfLastOut, maxAheadBeforeAssumeSomeMissing, packetsPerFrame, numPacketsNeedToClearOut);

      if (packetsPerFrame != -1) {
        // Try to fill in numFramesNeedToClearOut frames
        int numFramesToOutput = (int) Math.ceil(((double)numPacketsNeedToClearOut)/packetsPerFrame);

        fillAndSendOutOldFrames(numFramesToOutput);
      } else {
        // No data on reliability of this pipe is available yet so drop the old packets
        clearPackets(lowestValidPkt, numPacketsNeedToClearOut);
      }
    }

    boolean thisPacketHasICEHeader = addPacketToCache(buf, len);

    int seqOfICEFullFrame = -1;
    if (firstRun) {
      // This is a special case that only occurs when the class first runs and the initial setup is happening

      seqOfICEFullFrame = checkIfHaveFullFrame(true, RTPHeader.incrementAndWrapSeqNum(lastPacketOutput));

      firstRun = false;
    } else if (!cacheFullyInitialized) {
      // Use the ICE header packet and packets around it to try to build out a frame without using the
      // packets-per-frame information
      if (thisPacketHasICEHeader && (dgd.lastICE.getBytes() <= len)) {
        // If this packet has an ice header and it is long enough to contain a full frame,
        // it is the only packet being used to populate the frame
        packetsPerFrame = 1;

        if (usePacketSizePattern) {
          bytesDataPerPacket[0] = dgd.lastICE.getBytes();
        }

        seqOfICEFullFrame =  seq;
      } else if ((thisPacketHasICEHeader && numPktsAheadOfHighest < 0) ||
          (!thisPacketHasICEHeader && numPktsAheadOfLowest > 0)) {
        // Note that this leaves out case of packet ahead of current high with an ICE packet.
        // This helps prevent defective ICE headers from causing an unnecessary restart
        seqOfICEFullFrame = checkIfHaveFullFrame(thisPacketHasICEHeader, seq);
      }

      LogUtilities.log(THIS_CLASS, mainLogLevel,"Cache was not fully initialized - pipe out = {0} Sequence Number = {1},\n" +
          " thisPacketHasICEHeader = {2}, seqOfICEFullFrame = {3},numPktsAheadOfHighest = {4}, numPktsAheadOfLowest = {5}",
      pipeOut.getName(), seq, thisPacketHasICEHeader, seqOfICEFullFrame, numPktsAheadOfHighest, numPktsAheadOfLowest);

    } else if (needFillOldFrames || RTPHeader.computeNumPktsAhead(seq, lastPacketOutput) <= packetsPerFrame) {
      // Normal case - packet is within a viable range - the cache is fully initialized

      int seqNumOfNextPkt = RTPHeader.incrementAndWrapSeqNum(lastPacketOutput);

      // In recheck mode the frame is searched by data length from its ICE header, which refreshes
      // the per-packet size pattern. Otherwise only the packet count is checked.
      if (dataPerPacketsRecheck) {
        // Check the full frame to handle updating and checking number of bytes per packet
        seqOfICEFullFrame = checkIfHaveFullFrame(true, seqNumOfNextPkt);
      } else {
        if (thisPacketHasICEHeader) {
          // Only do the y delta calculations when this packet carries an ICE header
          updateYDelta(seq % cacheSize);
          // The cache slot is seq % cacheSize, so the ICE header examined is the one just stored
          // for this packet.
          restartNeeded = checkIfNeedsYDeltaRestart(seq % cacheSize);
        }


        // A y delta restart returns before any frame is written. checkIfNeedsYDeltaRestart has
        // already reset the frame layout.
        if (restartNeeded) {
          return restartNeeded;
        }
        // isNextFrameComplete only checks that the packetsPerFrame slots after lastPacketOutput
        // are filled; it does not check their sizes.
        seqOfICEFullFrame = isNextFrameComplete() ? seqNumOfNextPkt : -1;
      }
    }

    if (seqOfICEFullFrame == -1) {
      LogUtilities.log(THIS_CLASS, detailLogLevel, "Just added packet to cache, but did not have full frame - sequence number = {0}", seq);
      // Did not detect enough packets for that one to trigger filling a whole
      // frame so just carry on
      return false;
    } else {
      // Frames are written only if the complete frame starts right after lastPacketOutput. A
      // complete frame found further ahead stays cached.
      restartNeeded = outputFullFrames(seqOfICEFullFrame, restartNeeded);
    }

    return restartNeeded;
  }

  /**
   * This determines if a stream change has taken place, in which case a restart is needed from the current
   * ICE Header packet and frame. These checks help prevent outputting bad streams after a server restart.
   * These checks happen in the following order:
   * <ol>
   * <li> First, it is checked if the current packet is well ahead of the highest available packet while carrying
   * a lower ICE count than the previous ICE packet.</li>
   * <li>Otherwise several of the {@link DataFile} elements of the output pipe are checked against the current ICE
   * header. If any do not match, a hard restart will occur. See
   * {@link #isHardRestart() isHardRestart} for more information. The following four changes are
   * screened for:
   * <ul>
   * <li>If the frame size of the ICE header does not match the pipe output frame size, this is indicative
   * of a change from one pipe output frame size to a new one.</li>
   * <li>If a x start change is detected, this means the data at the x axis location has changed</li>
   * <li>A x delta change indicates that the layout (what domain and interval the data belongs to) has changed.</li>
   * <li>A sudden out of range timestamp indicates that this information is from a different stream or the ICE count
   * has cycled back to zero</li>
   * </ul>
   * Otherwise, currently it is left up to the user to implement more complex logic as to when/whether
   * a restart is required.</li>
   *</ol>
   * @param numPktsAheadOfLastOut
   *          How many packets the current packet is from the packet related to
   *          the last output pipe.
   * @param numPktsAheadOfHighest
   *          How many packets the current packet is from the highest valid
   *          packet.
   * @return
   *         Whether or not {@link #addPacketAndOutputFullFrames(byte[], int)} should
   *         return true and have the packet dropped by the user of this class.
   */
  private boolean smartCheckForStreamChange(int numPktsAheadOfLastOut, int numPktsAheadOfHighest) {

    boolean newStreamRestartNeeded = false;
    boolean frameSizeChange = false;

    // Note - a previous ICE packet is needed to do these checks
    if (!dgd.isValidIceHdrPacket() || previousICEPacket == null || !cacheFullyInitialized || lastPacketOutput < 0) {
      return false;
    }

    // When highestPkt is negative, nothing is cached, so the distance is measured from the last
    // output packet instead.
    numPktsAheadOfHighest = (highestPkt >= 0) ? numPktsAheadOfHighest : RTPHeader.computeNumPktsAhead(dgd.getSeq(), lastPacketOutput);
    long currentICECount = dgd.lastICE.getUnsignedCount();
    long previousIceCount = previousICEPacket.getUnsignedCount();
    // A lower count only counts when the new count is at most MAX_ICE_COUNT_RESTART and the drop
    // is under 1073741823. A count that wrapped from near the top of the 32-bit range is therefore
    // not taken as a restarted stream.
    boolean lowerICECount = (currentICECount < previousIceCount)  && (currentICECount <= MAX_ICE_COUNT_RESTART) &&
        (previousIceCount - currentICECount) <  1073741823L;

    // Note - if frames are being dropped in large batches the cache size may have to be big for this check to work
    if (numPktsAheadOfHighest > cacheSize && lowerICECount) {
      frameSizeChange =dgd.lastICE.getBytes() != pipeOut.getBPE();
      LogUtilities.log(THIS_CLASS, mainLogLevel, "Stream Change Restart based on larger sequence number with lower ICE count - Sequence Number = {0}", dgd.getSeq());
      newStreamRestartNeeded = true;
    } else {
      // Check for any of the restarts currently associated with a stream change
      frameSizeChange =dgd.lastICE.getBytes() != pipeOut.getBPE();

      // User data slot 1 is compared as x start and slot 0 as x delta, each with an absolute
      // tolerance.
      double currentXStart = dgd.lastICE.getUserDataD(1);
      double currentXDelta = dgd.lastICE.getUserDataD(0);

      boolean xStartChange =  !(Tolerance.equalsWithAbsTol(currentXStart, pipeOut.getXStart(), xStartToleranceRestart));
      boolean xDeltaChange = !(Tolerance.equalsWithAbsTol(currentXDelta, pipeOut.getXDelta(), xDeltaToleranceRestart));


      double icePTime = dgd.lastICE.getTC().getSec();
      // The timestamp is out of range when a newer packet carries a time before the pipe's YStart,
      // or an older packet carries a time later than the last written frame's ICE header.
      boolean timestampOutOfRange = (numPktsAheadOfLastOut > 0 && icePTime < pipeOut.getYStart()) ||
          (numPktsAheadOfLastOut < 0 && icePTime > previousICEPacket.getTC().getSec());

      newStreamRestartNeeded = frameSizeChange || xStartChange || xDeltaChange || timestampOutOfRange;

      if (newStreamRestartNeeded) {
        logStreamChangeRestart(frameSizeChange, xStartChange, xDeltaChange, timestampOutOfRange, dgd.getSeq());
      }
    }

    if (newStreamRestartNeeded) {
      // Save this information upon return from the method
      isHardRestart = true;
    }

    return newStreamRestartNeeded;
  }

  private boolean outputFullFrames(int seqOfICEFullFrame, boolean restartNeeded) {
    // Output the full frame and any following full frames already in the cache

    while (!restartNeeded && seqOfICEFullFrame == RTPHeader.incrementAndWrapSeqNum(lastPacketOutput)) {
      restartNeeded = fillFullFrame(true);
       if (!restartNeeded) {
        int indexOfIceHdrPacket = seqOfICEFullFrame % cacheSize;
        LogUtilities.log(THIS_CLASS, mainLogLevel,"WRITING FRAME that starts with packet {0} to output pipe {1} ",
            seqOfICEFullFrame, pipeOut.getName());
         if (associatedICEPackets[indexOfIceHdrPacket] != null) {
           // The frame time comes from its ICE header and is set before the write. A frame whose
           // first slot has no ICE header is written without setting a time.
           pipeOut.setTimeAt(associatedICEPackets[indexOfIceHdrPacket].getTC(), TimeLine.NotifyInvalidEntry.WARNING);
           // previousICEPacket feeds the next y delta and stream change checks, so it only moves
           // when a frame is written.
           previousICEPacket = associatedICEPackets[indexOfIceHdrPacket];
         }
         pipeOut.write(frameToWrite, 0, frameToWrite.length);

          // This advances lastPacketOutput by packetsPerFrame, which the next-frame check below
          // relies on.
          clearFrameFromCache();
          // The next frame may be a full frame - so check it
          int nextPktToCheck = RTPHeader.incrementAndWrapSeqNum(lastPacketOutput);

          if (dataPerPacketsRecheck) {
            seqOfICEFullFrame = checkIfHaveFullFrame(true, nextPktToCheck);
          } else {
            seqOfICEFullFrame = isNextFrameComplete() ? nextPktToCheck : -1;
          }
       }
     }

    return restartNeeded;
  }


  @InternalUseOnly
  public boolean addPacketToCache(byte[] buf, int len) {
    int seq = dgd.getSeq();
    if (lowestValidPkt == -1 || RTPHeader.computeNumPktsAhead(seq, lowestValidPkt) < 0) {
      lowestValidPkt  = seq;
      LogUtilities.log(THIS_CLASS, detailLogLevel,"for output pipe {0} adding packet {1} which is now the lowestValidPkt", pipeOut.getName(), seq);
    }
    if (RTPHeader.computeNumPktsAhead(seq, highestPkt) > 0) {
      highestPkt  = seq;
      LogUtilities.log(THIS_CLASS, detailLogLevel, "for output pipe {0} adding packet {1} which is now the highestPkt", pipeOut.getName(), seq);
    }
    // Slots are seq % cacheSize, so a packet cacheSize numbers later lands in the same slot and
    // replaces the earlier one.
    int indexForStore = seq % cacheSize;
    // A fresh array is made per packet, holding dgd.getLen() bytes. The frame builders use each
    // array's length as that packet's data size.
    storeBuf[indexForStore] = new byte[dgd.getLen()];
    logMethods.logCacheAddInformation(seq);
    System.arraycopy(buf, 0, storeBuf[indexForStore], 0, dgd.getLen());
    viablePackets[indexForStore] = true;
    packetInStore[indexForStore] = seq;

    // A header announcing zero bytes is treated as no header, since the frame size comes from it.
    boolean thisPacketHasValidICEHeader = dgd.isValidIceHdrPacket() && dgd.lastICE.getBytes() > 0;

    int currentFrameSize = (frameToWrite == null) ? -1 : frameToWrite.length;

    LogUtilities.log(THIS_CLASS, detailLogLevel, "For output pipe {0} with frame size {1}, added packet with sequence number {2}",
        pipeOut.getName(), currentFrameSize, seq);
    if (thisPacketHasValidICEHeader) {
      LogUtilities.log(THIS_CLASS, detailLogLevel," ICE Header associated with packet: \n {0}", dgd.lastICE);
    }

    if (thisPacketHasValidICEHeader) {
      associatedICEPackets[indexForStore] = dgd.lastICE;
    }

    return thisPacketHasValidICEHeader;
  }


  /**
   * Unlike addPacketAndOutputFullFrames, this only keeps the window of cacheSize packets current
   * and writes no frames.
   */
  @InternalUseOnly
  public boolean addPacketToCacheAndDropOld(byte[] buf, int len)  {
    int seq = dgd.getSeq();
    int numPktsAheadOfLowest = RTPHeader.computeNumPktsAhead(seq, lowestValidPkt);
    int numPktsAheadOfHighest = RTPHeader.computeNumPktsAhead(seq, highestPkt);

    LogUtilities.log(THIS_CLASS, detailLogLevel,
        "Number of Packet Ahead Calculations for pipe out = {0} sequence number = {1}\n" +
        "   lowest = {2}, ahead lowest = {3}, highest = {4}, ahead highest = {5}",
    pipeOut.getName(), seq, lowestValidPkt, numPktsAheadOfLowest, highestPkt, numPktsAheadOfHighest);

    if (!cacheFullyInitialized) {
      // Try to initialize the cache by making sure to get a full set of values
      initCacheBasedOnPkt(seq, len);
    }

    // A packet cacheSize or more behind the highest would take a slot still needed by newer
    // packets, so it is dropped.
    if (numPktsAheadOfHighest <= -cacheSize) {
      // This is old stuff, so it should be ignored.
      logMethods.logDropped();
      return false;
    }

    // This clears just enough of the oldest packets for this one to fit the window. For example,
    // cacheSize 8, lowest 100 and seq 110 give 10 - 8 + 1 = 3. Packets 100 to 102 are cleared, and
    // 103 to 110 fit in the 8 slots.
    int numPacketsToClear = numPktsAheadOfLowest - cacheSize + 1;

    if (numPacketsToClear > 0) {
      int potentialLowest = clearPackets(lowestValidPkt, numPacketsToClear);
      // This counts the sequence numbers from the first uncleared one up to highestPkt. Zero or
      // less means everything cached was cleared.
      int numOfPotentiallyValidPkts = RTPHeader.computeNumPktsAhead(highestPkt, potentialLowest) + 1;

      // Special case where the lowestValidPkt becomes the only available valid packet
      if (numOfPotentiallyValidPkts == 1) {
        lowestValidPkt = highestPkt;
      } else if (numOfPotentiallyValidPkts >= 1) {
        // run through all the potentially valid packets, starting with the
        // new potential lowest packet, and take the first viable one as the
        // lowest valid packet
        for (int i = 0; i < numOfPotentiallyValidPkts; i++) {
          int indexToCheck = potentialLowest % cacheSize;
          if (viablePackets[indexToCheck]) {
            lowestValidPkt = potentialLowest;
            // This returns at the first viable packet. If none is viable, the loop ends and
            // lowestValidPkt keeps its old value.
            return addPacketToCache(buf, len);
          }
          potentialLowest = RTPHeader.incrementAndWrapSeqNum(potentialLowest);
        }
      } else {
        // This is only hit if no packets remain potentially valid
        highestPkt = -1;
        lowestValidPkt = -1;
      }
    }

    return addPacketToCache(buf, len);
  }




  /**
   * Fills the given number of frames, starting after the last packet written,
   * with the available packet data, fills in missing packets and writes them
   * out to the output pipe
   *
   * @param numFramesToOutput
   *          The number of frames that we are writing out
   */
  @InternalUseOnly
  public void fillAndSendOutOldFrames(int numFramesToOutput) {

    int f = 0;

    for (f = 0; f < numFramesToOutput; f++) {
      // If possible to use packet size pattern, use it over packets per
      // frame method

      if (usePacketSizePattern && (bytesDataPerPacket[0] != -1)) {
        createFilledFrameUsingPktSizePattern();
      } else {
        createFilledFrameUsingOnlyPktsPerFrame();
      }

      // The frame's first packet is the one after lastPacketOutput. Its ICE header, if still
      // cached, supplies the frame time.
      int iceHeaderIndex = (RTPHeader.incrementAndWrapSeqNum(lastPacketOutput)) % cacheSize;

      LogUtilities.log(THIS_CLASS, mainLogLevel,"WRITING FRAME that starts with packet {0} to output pipe {1} ",
          RTPHeader.incrementAndWrapSeqNum(lastPacketOutput), pipeOut.getName());
      if (associatedICEPackets[iceHeaderIndex] != null) {
        pipeOut.setTimeAt(associatedICEPackets[iceHeaderIndex].getTC(), TimeLine.NotifyInvalidEntry.WARNING);
        previousICEPacket = associatedICEPackets[iceHeaderIndex];
      }

      pipeOut.write(frameToWrite, 0, frameToWrite.length);

      // Each pass advances lastPacketOutput by one frame, so the next pass builds the following
      // frame.
      clearFrameFromCache();
    }
  }

  /**
   * This method puts a full frame filled with bytes into the frame it is writing out and returns whether it detects any
   * changes that would require setting up a restart.
   * @param checkForRestart
   *          Whether to check if a y delta change requires a restart.
   * @return Whether a restart is needed due to detection of a y delta change.
   */
  @InternalUseOnly
  public boolean fillFullFrame(boolean checkForRestart)  {

    int fillLoc = 0;

    int thisICESequenceNum = RTPHeader.incrementAndWrapSeqNum(lastPacketOutput);

    int seqPkt;
    int pktIdx;

    // The y delta is updated first, so the check compares this frame's header with the last
    // written one.
    updateYDelta(thisICESequenceNum % cacheSize);

    // With checkForRestart false, the y delta is still updated but never triggers a restart.
    boolean restartNeeded = checkForRestart && checkIfNeedsYDeltaRestart(thisICESequenceNum % cacheSize);

    // Currently only doing y delta check here, to focus on the performance aspects of this class

    if (!restartNeeded) {

      int bytesToWrite;

      for (int posInFrame = 0; posInFrame < packetsPerFrame; posInFrame++) {
        seqPkt = RTPHeader.addToSeqNumberWithWrap(thisICESequenceNum, posInFrame);
        pktIdx = seqPkt % cacheSize;

        // The last packet is cut to fit the frame. For example, a 10000 byte frame built from two
        // 8192 byte packets takes 8192 bytes and then 1808.
        bytesToWrite = (fillLoc + storeBuf[pktIdx].length <= frameToWrite.length) ? storeBuf[pktIdx].length : frameToWrite.length - fillLoc;
        System.arraycopy(storeBuf[pktIdx], 0, frameToWrite, fillLoc, bytesToWrite);
        fillLoc += bytesToWrite;

        if (!cacheFullyInitialized || dataPerPacketsRecheck) {
          // Update packet information as needed
          updateDataPerPacket(posInFrame, storeBuf[pktIdx].length);
        }

      }
    }
    return restartNeeded;
  }

  /**
   * This method builds the next frame from the packets found, using the known packet size pattern to fill in
   * dropped packets. The users' {@link #setMissingFillValue(byte) missing fill value}
   * is used for the dropped data - the default value is {@link #FRAME_FILL_DEFAULT}.
   */
  @InternalUseOnly
  public void createFilledFrameUsingPktSizePattern() {
	  int fillLoc = 0;

      int bytesToWrite;
	  int thisICESequenceNumber = RTPHeader.incrementAndWrapSeqNum(lastPacketOutput);

	  int packetIndex;
	  int currentCount = 0;

	  for (int posInFrame = 0; posInFrame < packetsPerFrame; posInFrame++) {

		  packetIndex = RTPHeader.addToSeqNumberWithWrap(thisICESequenceNumber, posInFrame) % cacheSize;
		  if (viablePackets[packetIndex]) {
			  bytesToWrite = (fillLoc + storeBuf[packetIndex].length <= frameToWrite.length) ? storeBuf[packetIndex].length : frameToWrite.length - fillLoc;
			  System.arraycopy(storeBuf[packetIndex], 0, frameToWrite, fillLoc, bytesToWrite);
          } else {
			  // Dropped packet - fill its expected size with the missing fill value
			  currentCount++;
			  logMethods.logDropped();
			  // A missing packet is padded to the length recorded for its position, clamped at the
			  // frame end, so the packets after it land at their usual offsets.
			  bytesToWrite = (fillLoc + bytesDataPerPacket[posInFrame] <= frameToWrite.length) ? bytesDataPerPacket[posInFrame] : frameToWrite.length - fillLoc;
			  Arrays.fill(frameToWrite, fillLoc, fillLoc + bytesToWrite, missingFillValue);
		  }

		  fillLoc += bytesToWrite;
      }
      logMethods.logDroppedInFrame(currentCount);
    }

  /**
   * This method places the packets found for first part of frame and last part of frame and fills in dropped packets
   * for each of these frames inside a given frame. As part of this packet, the users' {@link #setMissingFillValue(byte) missing fill value}
   * needs to be specified - the default value is {@link #FRAME_FILL_DEFAULT}.
   *
   */
  @InternalUseOnly
  public void createFilledFrameUsingOnlyPktsPerFrame() {

    // Example: a 1000 byte frame of four 250 byte packets with the third missing. The forward pass
    // writes bytes 0 to 499. The backward pass writes 750 to 999 and stops at the gap. Bytes 500
    // to 749 get missingFillValue.
    int fillLoc = 0;

    int thisICESequenceNumber = RTPHeader.incrementAndWrapSeqNum(lastPacketOutput);
    int lastSequenceNumberForFrame = RTPHeader.addToSeqNumberWithWrap(thisICESequenceNumber, packetsPerFrame-1);

    int packetIndex = thisICESequenceNumber%cacheSize;
    int posInFrame = 0;


    // places data of first part of this frame
    while (viablePackets[packetIndex] && posInFrame < packetsPerFrame) {
      int bytesToWrite = (fillLoc + storeBuf[packetIndex].length <= frameToWrite.length) ? storeBuf[packetIndex].length : frameToWrite.length - fillLoc;
      System.arraycopy(storeBuf[packetIndex], 0, frameToWrite, fillLoc, bytesToWrite);
      fillLoc += bytesToWrite;
      // The slot index steps directly around the cache here, not through the sequence number.
      packetIndex = (packetIndex + 1) % cacheSize;
      posInFrame++;
    }

    // The next part fills the end of the frame by working backwards from
    // the end. This tells you where to stop filling in the first part
    posInFrame = packetsPerFrame - 1;
    int endBeginFill = fillLoc - 1;
    packetIndex = lastSequenceNumberForFrame % cacheSize;

    fillLoc = frameToWrite.length;

    // places data of last part of this frame
    while (viablePackets[packetIndex] && posInFrame >= 0) {
      int previousFillLoc = fillLoc;
      int expectedFillLoc = fillLoc - storeBuf[packetIndex].length;
      // The backward write never starts below endBeginFill + 1, so it cannot overwrite data from
      // the forward pass. When the forward pass already filled the frame, this writes zero bytes.
      fillLoc = (expectedFillLoc > endBeginFill) ? expectedFillLoc : endBeginFill + 1;

      int bytesToWrite = previousFillLoc - fillLoc;


      System.arraycopy(storeBuf[packetIndex], 0, frameToWrite, fillLoc, bytesToWrite);


      posInFrame--;
      packetIndex = decrementAndWrapCacheSize(packetIndex);
    }


    // Fill in the data that was not filled in from forward and backward processing

    int firstEndFill = fillLoc;
    // These are the bytes neither pass reached. The count is zero when the two passes meet.
    int numRemainingToFill = firstEndFill - (endBeginFill + 1);

    if (numRemainingToFill > 0) {
      Arrays.fill(frameToWrite, endBeginFill+1, endBeginFill+1 + numRemainingToFill, missingFillValue);
    }
  }




  /**
   * Utility method that is currently used to determine the y delta seen by two ICE packets.
   * A special case of the packet with the same count having the same time is not screened for by this method,
   * and instead will be handled by the method's user if that occurs.
   *
   * @param currentICEPacket
   *          The current ICE packet.
   * @param previousICEPacket
   *          The previous ICE packet.
   * @param defaultYDelta
   *         A default y delta to return if determining the y delta fails for some reason.
   * @return the y delta of the input pipe seen by the ICE packets
   */
  @InternalUseOnly
  public static double calcYDelta(ICEPacket currentICEPacket, ICEPacket previousICEPacket, double defaultYDelta) {

    if (currentICEPacket == null || previousICEPacket == null) {return defaultYDelta;}

    double newYDelta;

    // Only count gaps from 1 to MAX_ICE_COUNT_DIFF_CALC_YDELTA give a y delta; equal counts or
    // larger gaps return defaultYDelta. The later time minus the earlier one is divided by the
    // positive gap. For example, counts 100 and 103 with times 0.3 apart give 0.1.
    long countDiff = numIcePacketsAhead(currentICEPacket.getUnsignedCount(), previousICEPacket.getUnsignedCount());

    if (Math.abs(countDiff) <= MAX_ICE_COUNT_DIFF_CALC_YDELTA && countDiff != 0)  {
      if (countDiff > 0) {
        newYDelta = currentICEPacket.getTC().diff(previousICEPacket.getTC())/countDiff;
      } else {
        newYDelta = previousICEPacket.getTC().diff(currentICEPacket.getTC())/-countDiff;
      }
    } else {
      newYDelta = defaultYDelta;
    }

    return newYDelta;
  }

  /**
   * This method returns whether or not two time corrected ICE packets can be used to successfully create a new
   * Y-Delta value. They can be used if the counts differ by a non-zero amount within the supported constant amount
   * and they do not have the same time stamp.
   * @param currentICE
   *          The current ICE packet.
   * @param previousICE
   *          The previous ICE packet.
   * @return Whether these two ICE packets can be used to produce a new YDelta
   */
  @InternalUseOnly
  public static boolean isValidICEPacketPairForYDelta(ICEPacket currentICE, ICEPacket previousICE) {

    long currentCount = currentICE.getUnsignedCount();
    long previousCount = previousICE.getUnsignedCount();

    long numAhead = numIcePacketsAhead(currentCount, previousCount);

    double timeDiffSeconds = currentICE.getTC().diff(previousICE.getTC());


    // A zero time difference would give a y delta of zero, so such pairs are rejected.
    return (numAhead != 0) && (Math.abs(numAhead) <= MAX_ICE_COUNT_DIFF_CALC_YDELTA) && (timeDiffSeconds != 0);
  }



  /**
   * This method assumes that two ICE counts differ by less than an unsigned int.
   * It uses some guesswork to try to determine the difference between the two ICE counts.
   * @param currentCount
   *          one count to compare
   * @param previousCount
   *          other count to compare
   * @return A number representing how much ahead the current count is ahead of the
   *          previous count. If it is before the previous count, it is a negative number.
   */
  private static long numIcePacketsAhead(long currentCount, long previousCount) {
    // Count gaps under 0x7fffffff are taken as they are. A larger gap is read as the 32-bit count
    // having wrapped, so 2^32 is added to the smaller side. For example, current 5 and previous
    // 0xfffffffe give 5 + 4294967296 - 4294967294 = 7 ahead; with the two swapped the result is
    // -7.
    long pktsAhead;

    if ( Math.abs(currentCount-previousCount) < MAX_AHEAD_ICE_COUNT) {
      pktsAhead = currentCount - previousCount;
    } else if (currentCount < previousCount) {
      // The 32-bit count has wrapped around

      long adjustedCurrent = currentCount + 0xffff_ffffL+1;
      pktsAhead = adjustedCurrent - previousCount;
    } else {
      long adjustedOld = previousCount + 0xffff_ffffL+1;
      pktsAhead = currentCount - adjustedOld;
    }
    return pktsAhead;
  }


  private void exceptionInvalidFrameSize(int seqNumOfIceHdrForThisFrame, int bytesOfDataFound) {
    String frameSizeMismatchWarn =
        "Packets related to ICE Header only had " + bytesOfDataFound + " bytes of data,\n"
            + "which is not enough to match initial frame size * BPA of " + frameToWrite.length + "\n"
            + "Current ICE Header:\n" + associatedICEPackets[seqNumOfIceHdrForThisFrame%cacheSize];
    throw new MidasException(frameSizeMismatchWarn);
  }

  private void logStreamChangeRestart(boolean frameSizeChange, boolean xStartChange,
      boolean xDeltaChange, boolean timestampOutOfRange, int seq) {
    StringBuilder logStr = new StringBuilder(32768);
    logStr.append("Stream Change Detected based on: ");

    if (frameSizeChange) {
      logStr.append(" frame size change,");
    }

    if (xStartChange) {
      logStr.append(" XStart change,");
    }

    if (xDeltaChange) {
      logStr.append(" XDelta change,");
    }

    if (timestampOutOfRange) {
      logStr.append(" out of range timestamp,");
    }


    logStr.append(" based on packet with seq # " + seq);

    LogUtilities.log(THIS_CLASS, mainLogLevel, logStr.toString());
  }


  /**
   * Used to initialize the cache based on the information available from this packet
   * @param seqNum
   *          The sequence number of the packet.
   * @param len
   *          The length of the packet.
   */
  private void initCacheBasedOnPkt(int seqNum, int len)
  {
    if (dgd.getFill() && bytesDataPerPacket[0] == -1) {
      // With fill information, every packet is assumed to be the same length as this one, so the
      // whole pattern takes this length.
      Arrays.fill(bytesDataPerPacket, dgd.getLen());
      usePacketSizePattern = true;
    }

    // Only a packet whose own sequence number carries the last valid ICE header can set up the
    // frame.
    boolean isValidICEHeader = dgd.getLastValidIceHeader() == seqNum && dgd.lastICE.getBytes() > 0;

    if (isValidICEHeader) {
      if (frameToWrite == null) {
        frameToWrite = new byte[dgd.lastICE.getBytes()];
      }

      // lastPacketOutput is placed just before this header packet, so the frame it starts is the
      // next one written. An existing value is kept.
      lastPacketOutput = lastPacketOutput == -1 ? RTPHeader.decrementAndWrapSeqNum(seqNum) : lastPacketOutput;

      // With fill information, assume every packet carries the same amount of bytes
      if (dgd.getFill() && packetsPerFrame == -1 && len > 0) {
        // This is integer division. A 16384 byte frame in 8192 byte packets gives 2; 20000 bytes
        // would also give 2.
        setPacketsPerFrame(dgd.lastICE.getBytes()/len);
      }
    }

    LogUtilities.log(THIS_CLASS, detailLogLevel, "Tried to initialize cache for pipe output = {0} using sequence number = {1},\n"
    + " with data length = {2}, isValidICEHeader = {3}, lastPacketOutput = {4}, packetsPerFrame = {5}",
    pipeOut.getName(), seqNum, len, isValidICEHeader, lastPacketOutput, packetsPerFrame);

    updateCacheFullyInitialized();
  }


  /**
   * Used to update the value of cacheFullyInitialized to indicate if data storage and tracking is properly
   * initialized
   */
  private void updateCacheFullyInitialized()
  {
    // Setup is complete only with a frame buffer, a last output position, a packet count and, when
    // the pattern is used, a size for position 0.
    cacheFullyInitialized = !(frameToWrite == null || lastPacketOutput == -1 || packetsPerFrame == -1 ||
        (usePacketSizePattern && bytesDataPerPacket[0] == -1));
  }

  /**
   * Utility method that helps in determining if have full frame given a possible new one. This method does not
   * fill in the frames to be written - it only detects this.
   *
   * @param thisPacketHasICEHeader
   *          Whether this packet has ICE header information.
   * @param seq
   *          The sequence number of the packet currently being checked
   * @return An integer that contains the sequence number of the packet that is
   *         the ICE header of a full frame if the frame is full, or -1 if not.
   */
  private int checkIfHaveFullFrame(boolean thisPacketHasICEHeader, int seq)  {
    LogUtilities.log(THIS_CLASS, detailLogLevel,"Checking if have full frame for pipe output = {0} and current sequence number = {1},\n"
        + " with data length = {2}, thisPacketHasICEHeader = {3}", pipeOut.getName(), seq,
        thisPacketHasICEHeader, lastPacketOutput, packetsPerFrame);

    // With one packet per frame no header search is needed; the packet's own slot decides.
    if (packetsPerFrame == 1) {
      return (viablePackets[seq % cacheSize]) ? seq : -1;
    }


    // need to figure out if there is already an ice packet for the frame we
    // are possibly adding to, and what packet it was
    int seqNumOfIceHdrFullFrame = -1;
    int seqNumOfIceHdrForThisFrame = -1;

    // The search walks back from the packet before seq to lowestValidPkt and takes the nearest
    // stored ICE header. If none is found, -1 is returned.
    if (!thisPacketHasICEHeader) {
      // find the packet that is the ice header for the frame this packet
      // could possibly be added to, if it exists
      // need to loop over all possible previous packets until roll under
      // lowestValidPkt

      for (int pktNum = RTPHeader.decrementAndWrapSeqNum(seq); RTPHeader.computeNumPktsAhead(pktNum, lowestValidPkt) >= 0; pktNum = RTPHeader
          .decrementAndWrapSeqNum(pktNum)) {
        if (associatedICEPackets[pktNum % cacheSize] != null) {
          seqNumOfIceHdrForThisFrame = pktNum;

          LogUtilities.log(THIS_CLASS, detailLogLevel, "Sequence number of ice header for output pipe {0} is {1}", pipeOut.getName(), seqNumOfIceHdrForThisFrame);

          break;
        }
      }
    } else {
      seqNumOfIceHdrForThisFrame = seq;
    }

    // there was an ice header found for the frame associated with the
    // current packet added
    if (seqNumOfIceHdrForThisFrame != -1) {
      // start with this packet being in the sequence
      int packetsThisFrame = 1;

      // get the data needed for the frame associated with seqNumOfIceHDr, if know

      int indexOfIceHdrPacket = seqNumOfIceHdrForThisFrame % cacheSize;

      // The slot can be empty when seq was passed in as a header but no ICE header is stored
      // there, as on the first pass.
      if (associatedICEPackets[indexOfIceHdrPacket] == null) { return -1;}

      int dataNeededForFrame = associatedICEPackets[indexOfIceHdrPacket].getBytes();
      LogUtilities.log(THIS_CLASS, detailLogLevel, "ouput pipe {0} dataNeededForFrame is {1}", pipeOut.getName(), dataNeededForFrame);

      // The header packet's own data counts toward the frame. A header packet at least as long as
      // the frame forms a frame by itself.
      dataNeededForFrame -= storeBuf[indexOfIceHdrPacket].length;

      if (dataNeededForFrame <= 0) {
        // an entire frame is in the header packet
        setPacketsPerFrame(packetsThisFrame);

        // set for return the sequence number of the ice header for the frame,
        // if a full frame
        seqNumOfIceHdrFullFrame = seqNumOfIceHdrForThisFrame;
      } else {
        LogUtilities.log(THIS_CLASS, detailLogLevel, "ouput pipe {0} dataNeededForFrame after subtracting header packet is {1}", pipeOut.getName(), dataNeededForFrame);

        // check the packets following the ice header packet for the rest of the frame data
        dataNeededForFrame = checkIfHaveAllData(dataNeededForFrame, packetsThisFrame, seqNumOfIceHdrForThisFrame);

        // if dataNeededForFrame > 0, the frame is not yet complete

        seqNumOfIceHdrFullFrame = (dataNeededForFrame > 0) ? -1 : seqNumOfIceHdrForThisFrame;
      }
    }

    return seqNumOfIceHdrFullFrame;

  }

  /**
   * This method checks whether all packets of the next frame, based on the current packets per frame, have
   * arrived.
   * @return
   *         {@code true} if the next frame is complete; {@code false} otherwise.
   */
    private boolean isNextFrameComplete() {
      for (int i = 1; i <= packetsPerFrame; i++) {
        if (!viablePackets[RTPHeader.addToSeqNumberWithWrap(lastPacketOutput, i) % cacheSize]) {
          return false;
        }
      }
      return true;
    }

    /**
     * This method iterates through packets following the ICE header packet of a frame to check if they
     * have enough data to fill one frame. When a full frame is found, the packets per frame and the
     * data per packet pattern are updated.
     * @param dataNeededForFrame
     *          The amount of data left to be needed to fill the frame currently being processed.
     *          This is the initial frame size reduced by the first packet size since it always
     *          starts a detected frame.
     * @param packetsThisFrame
     *          The number of packets already counted in the current frame, initially 1.
     * @param seqNumOfIceHdrForThisFrame
     *          The packet that begins the frame being created. An exception is thrown if another
     *          ICE header packet is found before the current frame is filled.
     * @return how much data is still needed for frame to be filled
     */
    private int checkIfHaveAllData(int dataNeededForFrame, int packetsThisFrame, int seqNumOfIceHdrForThisFrame)
    {

      int seqNumOfNextPkt = RTPHeader.incrementAndWrapSeqNum(seqNumOfIceHdrForThisFrame);

      // keep an index to track which packets compose the frame at the end of loop
      int packetToReference;

      // The walk stops at highestPkt or at the first missing packet. A gap leaves the frame
      // incomplete until that packet arrives.
      while ((dataNeededForFrame > 0) && RTPHeader.computeNumPktsAhead(seqNumOfNextPkt, highestPkt) <= 0 && viablePackets[seqNumOfNextPkt % cacheSize]) {
        // any associated header packet before the frame is filled
        // indicates the frame size does not match the data
        if (associatedICEPackets[seqNumOfNextPkt % cacheSize] != null){

          // A second ICE header before the frame is full means the announced frame size does not
          // match the data. The MidasException propagates out of the add methods.
          exceptionInvalidFrameSize(seqNumOfIceHdrForThisFrame, frameToWrite.length - dataNeededForFrame);
        }

        packetsThisFrame++;
        dataNeededForFrame -= (storeBuf[seqNumOfNextPkt % cacheSize].length);
        LogUtilities.log(THIS_CLASS, detailLogLevel, "ouput pipe {0} dataNeededForFrame while in loop is {1}", pipeOut.getName(), dataNeededForFrame);

        // Found that have full frame
        if (dataNeededForFrame <= 0) {
          setPacketsPerFrame(packetsThisFrame);

          // record the packet sizes of this frame as the pattern
          packetToReference = seqNumOfNextPkt;

          // The pattern is recorded backwards from the packet that completed the frame, so
          // position 0 gets the header packet's length.
          for (int index = packetsPerFrame - 1; index >= FRAME_START_BYTES_INDEX; index--) {
            bytesDataPerPacket[index] = storeBuf[packetToReference % cacheSize].length;
            packetToReference = RTPHeader.decrementAndWrapSeqNum(packetToReference);
          }

          if (!cacheFullyInitialized) {
            updateCacheFullyInitialized();
          }
        }
        // need to check next packet
        seqNumOfNextPkt = RTPHeader.incrementAndWrapSeqNum(seqNumOfNextPkt);
      }

      return dataNeededForFrame;
    }

    /**
     * This method marks the given packets as no longer valid and drops their
     * associated ICE packets.
     *
     * @param startingSeqNum
     *          The starting sequence number that will be cleared out.
     * @param numPacketsToClear
     *          The number of packets to clear out.
     * @return the sequence number following the last packet cleared
     */
    private int clearPackets(int startingSeqNum, int numPacketsToClear){

      LogUtilities.log(THIS_CLASS, detailLogLevel, "clearing {0} packets for output pipe {1} packets starting with sequence number {2}",
          numPacketsToClear, pipeOut.getName(), startingSeqNum);

      // reject packets as being valid from startingSeqNum on

      int seqForPktToClear = startingSeqNum;

      for (int clearCnt = 1; clearCnt <= numPacketsToClear; clearCnt++) {

        int index = seqForPktToClear % cacheSize;

        // Only the viable flag and the ICE entry are reset; the stored bytes stay until
        // overwritten. lowestValidPkt is not moved here, and the returned sequence number lets
        // callers do that.
        viablePackets[index] = false;
        associatedICEPackets[index] = null;

        logMethods.logDropped();

        seqForPktToClear = RTPHeader.incrementAndWrapSeqNum(seqForPktToClear);
      }

      return seqForPktToClear;
    }


  /**
   * This method sets the number of packets that occur in a given frame
   * currently being output by the pipe. This also sets a max number of
   * packets that can be received before having to start outputting missing
   * frames immediately
   *
   * @param packetsPerFrame
   *          The number of packets per frame
   * @return {@code true} if a previously set packets per frame value was changed, {@code false} otherwise.
   */
  boolean setPacketsPerFrame(int packetsPerFrame){
    if (this.packetsPerFrame != -1  && this.packetsPerFrame != packetsPerFrame) {
      LogUtilities.log(THIS_CLASS, Level.WARNING, "Changing packets per frame after it has already been set.");
    }
    // changed is false when the count was still unset (-1). The limit set below is packetsPerFrame
    // * maxMissingFrames, e.g. 4 * 3 = 12 packets.
    boolean changed = this.packetsPerFrame != -1 && this.packetsPerFrame != packetsPerFrame;


    // set this value so when packets are being dropped in "lots", have
    // maxMissingFrames frames missing before start forcing the outputting of the
    // missing frames
    setMaxAheadBeforeAssumeSomeMissing(packetsPerFrame * maxMissingFrames);

    this.packetsPerFrame = packetsPerFrame;
    return changed;
  }

  /**
   * When a frame is written to the output pipe, the
   * cache packets associated with the frame should be written over and ignored
   * to recycle the frame.
   */
  private void clearFrameFromCache(){

    // get seq number of ice header of last frame output before updating lastPacketOutput
    int seqOfICEForFrameJustWritten = RTPHeader.incrementAndWrapSeqNum(lastPacketOutput);

    // lastPacketOutput moves to the last packet of the frame just written. For example, from 99
    // with 4 packets per frame it moves to 103.
    lastPacketOutput = RTPHeader.addToSeqNumberWithWrap(lastPacketOutput, packetsPerFrame);


    int seqForPkt = seqOfICEForFrameJustWritten;
    int index;

    // This invalidates each slot from the frame's first packet through the new lastPacketOutput.
    while (RTPHeader.computeNumPktsAhead(seqForPkt, lastPacketOutput) <= 0) {
      index = seqForPkt % cacheSize;
      viablePackets[index] = false;
      associatedICEPackets[index] = null;
      seqForPkt = RTPHeader.incrementAndWrapSeqNum(seqForPkt);
    }

    // update lowestValidPkt to the first viable packet after the frame just written

    int startSequence;

    if (lastPacketOutput != highestPkt) {
      // At most cacheSize sequence numbers after the frame are searched for the next viable
      // packet. If none is found, lowestValidPkt keeps its old value.
      for (startSequence = RTPHeader.incrementAndWrapSeqNum(lastPacketOutput); startSequence != RTPHeader
          .addToSeqNumberWithWrap(RTPHeader.incrementAndWrapSeqNum(lastPacketOutput), cacheSize); startSequence = RTPHeader
              .incrementAndWrapSeqNum(startSequence)) {
        index = startSequence % cacheSize;
        if (viablePackets[index]) {
          lowestValidPkt = startSequence;
          break;
        }
      }
    }
    else {
      // no packets remain in the cache
      lowestValidPkt = -1;
      // -1 marks both ends as unset; addPacketToCache checks lowestValidPkt for this.
      highestPkt = -1;
    }
  }


  /**
   * Updates the recorded amount of data for the packet at the given position in a frame.
   * @param posInFrame
   *          Which packet in the frame is acquiring data.
   * @param dataSizeInBytes
   *          How much data the packet contains.
   * @return Whether the recorded value was changed.
   */
  private boolean updateDataPerPacket(int posInFrame, int dataSizeInBytes){
    boolean updated = false;



    boolean wasUninitialized = bytesDataPerPacket[posInFrame] == -1;


    if(bytesDataPerPacket[posInFrame] != dataSizeInBytes) {
      // A warning is logged only when an already known size changes. Filling an unset (-1)
      // position is silent.
      if (!wasUninitialized) {
        LogUtilities.log(THIS_CLASS, Level.WARNING, "The pattern of how much data is in each packet within a frame has changed. " +
            "Packet in position {0} used to contain {1} bytes, and now contains {2} bytes.",
        posInFrame, bytesDataPerPacket[posInFrame], dataSizeInBytes);
      }

      bytesDataPerPacket[posInFrame] = dataSizeInBytes;
      updated = true;
    }
    return updated;
  }

  private int decrementAndWrapCacheSize(int index){
    // Negative indices are returned unchanged; slot 0 wraps to cacheSize - 1.
    if (index < 0) {
      return index;
    } else if (index == 0) {
      return cacheSize - 1;
    }

    return index - 1;
  }

  /**
   * Checks whether yDelta has changed significantly enough between the most recent ICE packet and the one before it to be
   * a restart.
   * @param indexICEHeader
   *          The index of the ICE header for the frame in the sequence number array
   * @return
   *          {@code true} if YDelta has changed enough to be considered a restart, {@code false} if not.
   */
  protected boolean checkIfNeedsYDeltaRestart(int indexICEHeader){
    ICEPacket thisICEPacket = associatedICEPackets[indexICEHeader];
    // No ICE header at this index
    if (thisICEPacket == null) {return false;}

    // -1.0 marks an unset y delta, so no restart happens until two estimates exist or
    // setInitialYDelta seeded them. The tolerance is absolute.
    if (previousYDelta > -1.0 && ! (Tolerance.equalsWithAbsTol(currentYDelta, previousYDelta, yDeltaToleranceRestart))) {
      LogUtilities.log(THIS_CLASS, mainLogLevel, "output pipe {0} RESTARTING due to YDelta change on ICE with count {1} - " +
          "current YDelta = {2}, previous YDelta = {3}", pipeOut.getName(), thisICEPacket.getUnsignedCount(), currentYDelta,
          previousYDelta);


      icePacketRestart = thisICEPacket;

      // The frame size is kept, but packets per frame and the size pattern are learned again.
      // firstRun makes the next packet probe for a full frame.
      resetFrameInformation(false);

      return true;
    }
    return false;
  }

  /**
   * Resets frame information if the YDelta has changed or if the frame no longer matches previous frames
   * @param frameSizeChange
   *          If the frame size has changed. If this has occurred, the frameToWrite byte array
   *          is nullified so that a different frame size can be used.
   */
  private void resetFrameInformation(boolean frameSizeChange){

    Arrays.fill(bytesDataPerPacket, -1);

    // Only a frame size change drops the buffer; otherwise the existing frame length is kept.
    if (frameSizeChange) {
      frameToWrite = null;
    }

    cacheFullyInitialized = false;

    packetsPerFrame = -1;

    firstRun = true;

  }

  /**
   * This method updates the value of the YDelta from the ICE packet at the given index and the
   * previous ICE packet, if the ICE packet at the index is ahead of the previous one.
   * @param indexICEHeader
   *          The index of the ICE header for the frame in the sequence number array
   * @return True if the YDelta was updated, false if not.
   */
  private boolean updateYDelta(int indexICEHeader)  {

    ICEPacket thisICEPacket = associatedICEPackets[indexICEHeader];

    if (thisICEPacket == null || previousICEPacket == null) {
      // Need two valid ICE packets to try to determine if the YDelta has changed
      return false;
    }

    long countDiff = numIcePacketsAhead(thisICEPacket.getUnsignedCount(), previousICEPacket.getUnsignedCount());

    // Only a header later than the last written one updates the y delta. An equal or earlier count
    // leaves both values unchanged.
    if (countDiff <= 0) {return false;}

    // The old current value becomes the previous one, so the restart check compares the two latest
    // estimates. Unlike calcYDelta, there is no upper limit on the count gap here.
    previousYDelta = currentYDelta;
    if (countDiff > 1) {
      currentYDelta = thisICEPacket.getTC().diff(previousICEPacket.getTC())/countDiff;
    } else if (countDiff == 1) {
      currentYDelta = thisICEPacket.getTC().diff(previousICEPacket.getTC());
    }


    return true;
  }

  /**
   * Sets the initial previous and current YDelta values.
   * It will not allow the values to be changed if they have already been initialized
   * @param yDelta The value of the y delta to be set
   * @return true if the value has been set, or false if couldn't be set
   */
  @InternalUseOnly
  public boolean setInitialYDelta(double yDelta) {
    // Seeding is refused once either value has left the -1 sentinel, which already happens after
    // the first updateYDelta.
    if (previousYDelta != -1d || currentYDelta != -1d){
      return false;
    }

    previousYDelta = yDelta;
    currentYDelta = yDelta;

    return true;
  }

  /**
   * An accessor for the value that says whether to use a pattern associated
   * with each packets corresponding offset from the header packet of a frame.
   *
   * @return whether to use the packet size pattern
   */
  @InternalUseOnly
  public boolean isUsePacketSizePattern() {
    return usePacketSizePattern;
  }

  /**
   * A utility setter strictly for internal use for setting whether to use a pattern
   * for the data each packet gets.
   * @param usePacketSizePattern
   *          Whether to use the packet size pattern
   */
  @InternalUseOnly
  public void setUsePacketSizePattern(boolean usePacketSizePattern) {
    this.usePacketSizePattern = usePacketSizePattern;
  }

  /**
   * Gets the tolerance of the parameters of yDelta to trigger a restart of the output pipe for the data going to the output pipe.
   * @return
   *          The value of the current yDeltaToleranceRestart.
   */
  @InternalUseOnly
  public double getYDeltaToleranceRestart() {
    return yDeltaToleranceRestart;
  }


  /**
   * Sets the tolerance of the parameters of yDelta to trigger a restart of the output pipe for the data going to the output pipe.
   *
   * @param yDeltaToleranceRestart
   *          The value the new yDeltaToleranceRestart will be set to.
   */
  @InternalUseOnly
  public void setYDeltaToleranceRestart(double yDeltaToleranceRestart) {
    this.yDeltaToleranceRestart = yDeltaToleranceRestart;
  }

  /**
   * Gets the tolerance of the parameters of xDelta to trigger a restart of the output pipe for the data going to the output pipe.
   * @return
   *          The value of the current xDeltaToleranceRestart.
   */
  @InternalUseOnly
  public double getXDeltaToleranceRestart() {
    return xDeltaToleranceRestart;
  }

  /**
   * Sets the tolerance of the parameters of XDelta to trigger a restart of the output pipe for the data going to the output pipe.
   *
   * @param xDeltaToleranceRestart
   *          The value the new xDeltaToleranceRestart will be set to.
   */
  @InternalUseOnly
  public void setXDeltaToleranceRestart(double xDeltaToleranceRestart) {
    this.xDeltaToleranceRestart = xDeltaToleranceRestart;
  }

  /**
   * Gets the tolerance of the parameters of xStart to trigger a restart of the output pipe for the data going to the output pipe.
   * @return
   *          The value of the current xStartToleranceRestart.
   */
  @InternalUseOnly
  public double getXStartToleranceRestart() {
    return xStartToleranceRestart;
  }

  /**
   * Sets the tolerance of the parameters of xStart to trigger a restart of the output pipe for the data going to the output pipe.
   *
   * @param xStartToleranceRestart
   *          The value the new xStartToleranceRestart will be set to.
   */
  @InternalUseOnly
  public void setStartToleranceRestart(double xStartToleranceRestart) {
    this.xStartToleranceRestart = xStartToleranceRestart;
  }


  /**
   * Gets whether the user wants to recheck every packet for the frame size - incurs additional overhead to update data.
   * @return
   *          whether the user wants to recheck every packet for number of bytes within a frame
   */
  @InternalUseOnly
  public boolean isDataPerPacketsRecheck() {
    return dataPerPacketsRecheck;
  }

  /**
   * Sets whether the user wants to recheck every packet for the frame size - incurs additional overhead to update data.
   * @param dataPerPacketsRecheck
   *          whether the user wants to recheck every packet for number of bytes within a frame
   */
  @InternalUseOnly
  public void setDataPerPacketsRecheck(boolean dataPerPacketsRecheck) {
    this.dataPerPacketsRecheck = dataPerPacketsRecheck;
  }

  /**
   * Used for debugging the framework - allows the log level of the main methods run to be changed
   * @param newLevel
   */
  @InternalUseOnly
  public static void setDebugLevel(Level newLevel){
    mainLogLevel = newLevel;
  }

  /**
   * Used for debugging the framework - allows the log level of the detailed log messages
   * @param newLevel
   */
  @InternalUseOnly
  public static void setDetailLogLevel(Level newLevel){
    detailLogLevel = newLevel;
  }

  @InternalUseOnly
  public void setMaxMissingFrames(int maxMissingFrames) {
    // The value is only stored here. The missing-packet limit is recomputed from it at the next
    // setPacketsPerFrame call.
    this.maxMissingFrames = maxMissingFrames;
  }

  @InternalUseOnly
  /**
   * Sets after how many dropped or missing packets a logging message is printed
   */
  public void setLogFactor(int logFactor) {
    // logFactor is used as a modulus in logDropped, so a value of zero there throws
    // ArithmeticException.
    this.logFactor = logFactor;
  }

  @InternalUseOnly
  /**
   * Gets the ICE packet at which the last y delta restart occurred
   */
  public ICEPacket getIcePacketRestart() {
    return icePacketRestart;
  }

  public void setIcePacketRestart(ICEPacket icePacketRestart) {
    this.icePacketRestart = icePacketRestart;
  }

  /**
   * A flag that stores whether a restart is considered a "hard-restart",
   * which is set when a stream change has been detected.
   */
  public boolean isHardRestart() {
    return isHardRestart;
  }


  private class LoggerUtilityMethods
  {
    private LoggerUtilityMethods(){}

    /**
     * This logs information about adding the current packet to the buffers.
     * @param seq
     *          The sequence number of the packet
     */
    private void logCacheAddInformation(int seq) {
      // The string is only built if the message is actually logged
      LogUtilities.log(THIS_CLASS, detailLogLevel, () -> logCacheHelper(seq));
    }

    private String logCacheHelper(int seq) {
      StringBuilder debugStr = new StringBuilder(32768);
      int indexForStore = seq % cacheSize;
      debugStr.append("RTPICEPacketsCache adding packet: \n");
      debugStr.append("  Sequence          = ").append(seq ).append('\n');
      debugStr.append("  cacheSize         = ").append(cacheSize ).append('\n');
      debugStr.append("  indexForStore     = ").append(indexForStore ).append('\n');
      debugStr.append("  length of buffers = ").append(dgd.getLen() ).append('\n');
      return debugStr.toString();
    }

    private void logDropped() {
      packetsDroppedOrMissingForLogging += 1;
      // only logging a message periodically to avoid performance hits
      if ((packetsDroppedOrMissingForLogging % logFactor == 0)) {
        LogUtilities.log(THIS_CLASS, Level.WARNING, "Currently dropped or missing {0} packets overall on output pipe {1}",
            packetsDroppedOrMissingForLogging, pipeOut.getName());
      }
    }

    private void logDroppedInFrame(int currentCount){
      if (currentCount <= 0) {
       return;
      }
      // A warning is logged only when the count is a multiple of
      // MINIMUM_DROPPED_PACKETS_PER_FRAME_LOG, e.g. at 10 or 20 but not at 15.
      if (currentCount % MINIMUM_DROPPED_PACKETS_PER_FRAME_LOG == 0) {
        LogUtilities.log(THIS_CLASS, Level.WARNING, "Currently dropped {0} packets in a frame on output pipe {1}", currentCount, pipeOut.getName());
      }
    }
  }
}
