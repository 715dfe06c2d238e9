package nxm.net.lib;

import nxm.sys.lib.DataFile;

/**
 * A cache of received RTP packets indexed by sequence number modulo the cache size, from which a
 * subclass rebuilds the stream in order and writes it to an output pipe.
 */
public class RTPPacketsCache {

  /** The receiver the packets come from (sequence number, length, headers). */
  protected final DatagramData dgd;
  /** Where the rebuilt stream is written. */
  protected final DataFile pipeOut;
  /** Number of packet slots; a packet with sequence number s goes in slot s % cacheSize. */
  protected final int cacheSize;

  /** Lowest sequence number still held, highest received, and last written; -1 for none yet. */
  protected int lowestValidPkt = -1, highestPkt = -1, lastPacketOutput = -1;
  /** How far a packet may run ahead of the last written one before missing packets are assumed. */
  protected int maxAheadBeforeAssumeSomeMissing;

  /** The packet data of each slot. */
  protected final byte[][] storeBuf;
  /** Whether a slot holds a packet not yet written. */
  protected final boolean[] viablePackets;
  /** The sequence number held in each slot. */
  protected final int[] packetInStore;
  /** The byte written in place of missing packets. */
  protected byte missingFillValue;

  public RTPPacketsCache(DatagramData dgd, DataFile pipeOut, int cacheSize, byte fillValue) {
    this.dgd = dgd;
    this.pipeOut = pipeOut;
    this.cacheSize = cacheSize;
    this.missingFillValue = fillValue;
    // By default a packet may run a whole cache ahead before missing packets are assumed.
    this.maxAheadBeforeAssumeSomeMissing = cacheSize;
    // Slot buffers start null.
    storeBuf = new byte[cacheSize][];
    viablePackets = new boolean[cacheSize];
    packetInStore = new int[cacheSize];
    // -1 marks an empty slot, because 0 is a valid sequence number.
    java.util.Arrays.fill(packetInStore, -1);
  }

  public void setMaxAheadBeforeAssumeSomeMissing(int maxAhead) {
    maxAheadBeforeAssumeSomeMissing = maxAhead;
  }

  public void setMissingFillValue(byte fillValue) {
    missingFillValue = fillValue;
  }
}
