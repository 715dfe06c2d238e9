// Stand-in for the host framework's class GPrompt: holds only the members this code base calls.
package nxm.sys.libg;

import javax.swing.JLabel;

/** A prompt widget showing a value. */
public class GPrompt extends GWidget {
  private static final long serialVersionUID = 1L;
  private final JLabel text = new JLabel();
  private Object value;

  public GPrompt() { setLayout(new java.awt.BorderLayout()); add(text); }

  /** Shows the value (as text). */
  public void setValue(Object value) { this.value = value; text.setText(String.valueOf(value)); }
  public Object getValue() { return value; }
}
