// Stand-in for the card library's class CoreNative: holds only the members this code base calls.
package nxm.ice.lib;

/**
 * The card and its native library are a device and are not here: the CPU/ICE/VHS variants
 * declare their own native alloc(), which is not linked, so open() fails with UnsatisfiedLinkError.
 */
public abstract class CoreNative extends Core {
  protected long handle;

  /** Allocates the native core. */
  public abstract long alloc();

  @Override
  public int open() { handle = alloc(); halo.state = 1; return 0; }
}
