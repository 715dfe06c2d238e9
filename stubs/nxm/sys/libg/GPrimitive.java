// Stand-in for the host framework's class GPrimitive: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.Container;

import javax.swing.SwingUtilities;

import nxm.sys.lib.Primitive;

/**
 * A primitive with a window. process() polls (-1) until the window has been closed, then ends (9);
 * subclasses that have their own process() decide for themselves.
 */
public class GPrimitive extends Primitive {
  /** The primitive's window, made by the subclass in open(). */
  public MWindow MW;
  /** The thread that drives the primitive: the first one other than the Swing thread to ask. */
  private transient Thread owner;

  public GPrimitive() { }

  /** True on the thread that drives this primitive (never on the Swing event thread). */
  public synchronized boolean thisIsMe() {
    if (owner == null && !SwingUtilities.isEventDispatchThread()) owner = Thread.currentThread();
    return Thread.currentThread() == owner;
  }

  @Override
  public int process() { thisIsMe(); return (MW != null && MW.status < 0) ? 9 : -1; }

  public static boolean isInstance(Object o) { throw new UnsupportedOperationException(); }
  public static MWindow getMWindowViaReflection(Object o) { throw new UnsupportedOperationException(); }
  public static Container getGraphicsContainerViaReflection(Object o) { throw new UnsupportedOperationException(); }
}
