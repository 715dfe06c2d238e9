// Stand-in for the host framework's class MidasFrame: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.Graphics;

/** A component that draws for an MWindow. */
public interface MidasFrame {
  Graphics getGraphics();

  static boolean isMidasFrame(MidasFrame f) { throw new UnsupportedOperationException(); }
  static MWindow getMidasFrameMWindowViaReflection(MidasFrame f) { throw new UnsupportedOperationException(); }
}
