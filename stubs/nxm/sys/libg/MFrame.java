// Stand-in for the host framework's class MFrame: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.Frame;
import java.io.IOException;
import java.io.ObjectOutputStream;

/** An AWT frame placed at an MBox. */
public class MFrame extends Frame {
  private static final long serialVersionUID = 1L;

  public MFrame(String title, MBox pos) { super(title); }

  private void writeObject(ObjectOutputStream oos) throws IOException {
    throw new UnsupportedOperationException("nxm.sys.libg.MFrame does NOT currently support Java Serialization");
  }
}
