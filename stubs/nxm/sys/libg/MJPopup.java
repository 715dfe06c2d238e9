// Stand-in for the host framework's class MJPopup: holds only the members this code base calls.
package nxm.sys.libg;

/** Popup helpers: a popup that returns a value. */
public class MJPopup {
  /** A popup with a result: info (submit/cancel/not set) and value. */
  public interface HasValue {
    int getInfo();
    Object getValue();
  }
}
