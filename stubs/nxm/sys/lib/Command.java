// Stand-in for the host framework's class Command: holds only the members this code base calls.
package nxm.sys.lib;

/**
 * A command run by name from the shell: the common part of primitives and intrinsics.
 * The shell fills M, MA, MR and MQ, then drives open(), process() and close() (see {@link Shell}).
 */
public abstract class Command {
  /** State values: made, running, finished (setting 9 from outside stops the command). */
  public static final int LOADED = 0, RUNNING = 1, FINISH = 9;
  public Midas M;
  public Args MA;
  public Results MR;
  public MessageQueue MQ;
  public volatile int state = LOADED;
  /** Id the command's queue is registered under. */
  public String id;
  volatile boolean interrupt;
  volatile boolean opened;
  volatile boolean done;

  /** 0 = go on to process(), 9 = finish now. */
  public int open() { return 0; }

  /** 0 = did work, -1 = nothing to do yet (poll later), 9 = finished. */
  public int process() { return 9; }

  /** Frees resources and publishes results. */
  public int close() { return 0; }

  /** 0 = handled, -1 = not handled. */
  public int processMessage(Message msg) { return -1; }

  /** True once the user asked the command to stop. */
  public boolean getInterrupt() { return interrupt || state == FINISH; }

  /** True once close() has run. */
  public boolean isDone() { return done; }

  /** Waits up to the given seconds for the command to finish; true if it did. */
  public boolean waitDone(double seconds) {
    long end = System.currentTimeMillis() + (long)(seconds * 1000);
    while (!done && System.currentTimeMillis() < end) {
      try { Thread.sleep(10); } catch (InterruptedException e) { return done; }
    }
    return done;
  }
}
