// Stand-in for the host framework's class Primitive: holds only the members this code base calls.
package nxm.sys.lib;

import nxm.sys.inc.Chainable;
import nxm.sys.inc.MessageHandler;

/** A command that streams: open(), process() until 9, close(). See {@link Command}. */
public class Primitive extends Command implements MessageHandler, Chainable {
  /** True when the command was run with /VERBOSE. */
  public boolean verbose;
  /** Transfer length in elements (/TL, else bufSize). */
  public int xfer;
  /** Default transfer length. */
  public int bufSize = 4096;

  public Primitive() { }

  @Override
  public int open() { return 0; }

  @Override
  public int process() { return 9; }

  @Override
  public int close() { return 0; }

  @Override
  public int processMessage(Message msg) { return -1; }
}
