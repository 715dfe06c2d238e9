// Stand-in for the host framework's class MPanel: holds only the members this code base calls.
package nxm.sys.libg;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JPanel;

/** A panel with its own MWindow. */
public class MPanel extends JPanel {
  private static final long serialVersionUID = 1L;
  public transient MWindow MW;

  public MPanel() { }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    throw new UnsupportedOperationException("nxm.sys.libg.MPanel does NOT currently support Java Serialization");
  }
}
