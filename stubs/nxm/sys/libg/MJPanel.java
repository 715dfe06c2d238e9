// Stand-in for the host framework's class MJPanel: holds only the members this code base calls.
package nxm.sys.libg;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JPanel;

/** A JPanel drawing for an MWindow. */
public class MJPanel extends JPanel implements MidasFrame {
  private static final long serialVersionUID = 1L;
  private transient MWindow MW;

  public MJPanel() { }

  public void setMWindow(MWindow mw) { MW = mw; }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    throw new UnsupportedOperationException("nxm.sys.libg.MJPanel does NOT currently support Java Serialization");
  }
}
