// Stand-in for the host framework's class MessageHandler: holds only the members this code base calls.
package nxm.sys.inc;

import nxm.sys.lib.Message;

/** Something that takes messages: returns 0 when handled, -1 when not. */
public interface MessageHandler {
  int processMessage(Message msg);
}
