package nxm.ice.lib;

/**
 * A signal-processing core. Life cycle: construct, set halo.impl/halo.vbpr, init(), set(key,value)...,
 * open(), process(in,out) as long as data flows (get and set allowed any time), close().
 * Keys are typed: "D:NAME" double, "L:NAME" int, "F:NAME" float, "S:NAME" string or list item.
 */
public abstract class Core extends CoreComponent {

  /** The core's shared state block. */
  public static class Halo {
    /** -1 after init, 0 while opening or closed, 1 open. */
    public int state;
    /** Verbosity bits: 1 setup prints, 2 extra prints. */
    public int vbpr;
    /** Implementation: 5 and above is a card's FPGA. */
    public int impl;
  }

  /**
   * One block per core; `init`, `open` and `close` move only `halo.state`, and nothing else here
   * resets it.
   */
  public final Halo halo = new Halo();
  /** Flow control mode (1 = self-paced). */
  protected int flow;

  public void setFlow(int f) { flow = f; }

  /**
   * The base keeps no setup of its own. -1 marks the window between `init` and `open` in which
   * keys are set.
   */
  public int init() { halo.state = -1; return 0; }
  public int open() { halo.state = 1; return 0; }
  public int close() { halo.state = 0; return 0; }
  /** Status poll; &gt;0 when there is something to report. */
  public int poll() { return 0; }
  /**
   * The base moves no words, so a caller that loops until the streams stop moving (as
   * `DUCTest.run` does) ends after one pass.
   */
  public int process(Stream in, Stream out) { return 0; }
  /** A key the core does not know: -1. */
  public int set(String key, Value v) { return -1; }
  /**
   * An unknown key returns -1 and leaves `v` as it was.
   */
  public int get(String key, Value v) { return -1; }

  /** Pushes the named fields to a hardware copy; the Java core is its own copy, so nothing to do. */
  public void putVars(String names) { }
  /** Pulls the named fields from a hardware copy; nothing to do in Java. */
  public void getVars(String names) { }
}
