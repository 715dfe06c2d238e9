// Stand-in for the host framework's class MJTextField: holds only the members this code base calls.
package nxm.sys.libg;

import javax.swing.JTextField;

/** A JTextField. */
public class MJTextField extends JTextField {
  private static final long serialVersionUID = 1L;

  public MJTextField(String text, int columns) { super(text, columns); }
}
