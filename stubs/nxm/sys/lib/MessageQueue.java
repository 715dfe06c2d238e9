// Stand-in for the host framework's class MessageQueue: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.Iterator;
import java.util.LinkedList;

/** The queue of messages waiting for one command (or other owner); thread safe. */
public class MessageQueue {
  private final LinkedList<Message> queue = new LinkedList<Message>();
  private final Midas M;
  private final Object owner;

  public MessageQueue(Midas M, Object owner) { this.M = M; this.owner = owner; }

  public Object getOwner() { return owner; }

  public synchronized void put(Message msg) { if (msg != null) queue.addLast(msg); }

  /**
   * Posts a message (name, info, data) to the queue registered under the id to (e.g. "MAIN"),
   * or to this queue when there is none.
   */
  public void put(String name, int info, Object data, String to) {
    MessageQueue q = (M == null || to == null) ? null : M.registry.get(to);
    ((q == null) ? this : q).put(new Message(name, info, data, to));
  }

  /** The oldest message, removed from the queue; null when empty. */
  public synchronized Message get() { return queue.isEmpty() ? null : queue.removeFirst(); }

  /** Drops the queued messages with that name. */
  public synchronized void remove(String name) {
    for (Iterator<Message> it = queue.iterator(); it.hasNext(); ) if (it.next().name.equalsIgnoreCase(name)) it.remove();
  }

  public synchronized int size() { return queue.size(); }
}
