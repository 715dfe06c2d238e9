// Stand-in for the host framework's class MJTextArea: holds only the members this code base calls.
package nxm.sys.libg;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.swing.JTextArea;

/** A JTextArea. */
public class MJTextArea extends JTextArea {
  private static final long serialVersionUID = 1L;

  public MJTextArea(String text) { super(text); }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    throw new UnsupportedOperationException("nxm.sys.libg.MJTextArea does NOT currently support Java Serialization");
  }
}
