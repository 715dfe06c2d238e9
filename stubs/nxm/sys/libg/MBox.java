// Stand-in for the host framework's class MBox: holds only the members this code base calls.
package nxm.sys.libg;

/** A box in pixels: position x,y and size w,h. */
public class MBox {
  public int x, y, w, h;

  public MBox() { }

  /** From a spec "x,y,w,h" (missing or bad numbers stay 0). */
  public MBox(String spec) {
    String[] s = (spec == null) ? new String[0] : spec.split(",");
    int[] v = new int[4];
    for (int i = 0; i < 4 && i < s.length; i++) {
      try { v[i] = Integer.parseInt(s[i].trim()); } catch (NumberFormatException e) { v[i] = 0; }
    }
    x = v[0]; y = v[1]; w = v[2]; h = v[3];
  }
}
