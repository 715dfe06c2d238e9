// Stand-in for the host framework's class MJFrame: holds only the members this code base calls.
package nxm.sys.libg;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JFrame;

/** A JFrame placed at an MBox and tied to an MWindow. */
public class MJFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  private transient MWindow MW;

  public MJFrame(String title, MBox pos) {
    super(title);
    if (pos != null && pos.w > 0 && pos.h > 0) setBounds(pos.x, pos.y, pos.w, pos.h);
  }

  public void setMWindow(MWindow mw) { MW = mw; }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    throw new UnsupportedOperationException("nxm.sys.libg.MJFrame does NOT currently support Java Serialization");
  }
}
