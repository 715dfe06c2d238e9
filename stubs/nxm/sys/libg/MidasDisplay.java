// Stand-in for the host framework's class MidasDisplay: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/** The component a bean shows in: a panel with a text naming what runs in it. */
public class MidasDisplay extends JPanel {
  private static final long serialVersionUID = 1L;
  private final JLabel text = new JLabel("", SwingConstants.CENTER);

  public MidasDisplay() {
    super(new BorderLayout());
    add(text, BorderLayout.CENTER);
  }

  void setText(String s) { text.setText(s); }
}
