// Stand-in for the host framework's class GWidget: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JPanel;

import nxm.sys.inc.MessageHandler;
import nxm.sys.lib.Message;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;

/**
 * A widget: a component holding {@link #panel}, placed in a parent container or MWindow. Its
 * messages go to the MessageHandler given; a mouse press on the panel records {@link #button} and
 * calls processEventMessage("MOUSE", button, event).
 */
public class GWidget extends JComponent {
  private static final long serialVersionUID = 1L;
  public transient Midas M;
  public JPanel panel;
  public MBox pos = new MBox();
  protected Font font = new Font(Font.DIALOG, Font.PLAIN, 12);
  public Theme theme = Theme.global();
  /** Last mouse button pressed (MouseEvent.BUTTON1..3). */
  public int button;
  /** The widget name, also the name of the messages it sends. */
  public String label = "";
  public int fixHeight, tw, bw, th, ta;
  protected int flags;
  protected transient MessageHandler mh;
  private boolean listening;

  public GWidget() { M = Shell.getSharedMidasContext(); }

  public GWidget(String type, Object parent, String name, int flags, MessageHandler mh) {
    this();
    this.label = (name == null) ? type : name;
    this.flags = flags;
    this.mh = mh;
  }

  public void setupBean(String name, Object parent, String title, int flags, MessageHandler mh, Table params) {
    this.label = (name == null) ? "" : name;
    this.flags = flags;
    this.mh = mh;
  }

  /** Makes the panel and measures the font. */
  public void open() {
    if (panel == null) {
      panel = new JPanel();
      panel.setOpaque(false);   // the widget paints the background, so its paintComponent runs
      setOpaque(true);
      setLayout(new BorderLayout());
      add(panel, BorderLayout.CENTER);
    }
    FontMetrics fm = panel.getFontMetrics(font);
    tw = fm.charWidth('M');
    th = fm.getHeight();
    ta = fm.getAscent();
    bw = 2;
    fixHeight = th + 2 * bw;
    panel.setFont(font);
    setForeground(theme.getWidgetForeground());
    setBackground(theme.getWidgetBackground());
    addListeners();
  }

  public void addListeners() {
    if (listening || panel == null) return;
    listening = true;
    panel.addMouseListener(new MouseAdapter() {
      @Override public void mousePressed(MouseEvent e) { button = e.getButton(); processEventMessage("MOUSE", button, e); }
    });
  }

  /** Puts the widget in a Container, or in the panel of an MWindow. */
  public void addTo(Object parent) {
    Container c = (parent instanceof MWindow) ? ((MWindow)parent).getPanel() : (parent instanceof Container) ? (Container)parent : null;
    if (c == null) return;
    setSize(Math.max(pos.w, 1), Math.max(pos.h, 1));
    setPreferredSize(getSize());
    c.add(this);
    c.validate();
  }

  public boolean is(int mask) { return (flags & mask) != 0; }

  public void refresh() { revalidate(); repaint(); }

  /** Takes the widget out of its parent. */
  public void close() {
    Container c = getParent();
    setVisible(false);
    if (c != null) { c.remove(this); c.validate(); c.repaint(); }
  }

  @Override
  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (isOpaque()) { g.setColor(getBackground()); g.fillRect(0, 0, getWidth(), getHeight()); }
  }

  public int processMessage(Message msg) { return processEventMessage(msg.name, msg.info, msg.data); }

  /** Handles a widget event; -1 = not handled. */
  protected int processEventMessage(String name, int info, Object data) { return -1; }

  public void setWidgetTheme(Object o) {
    if (o instanceof Theme) theme = (Theme)o;
    setForeground(theme.getWidgetForeground());
    setBackground(theme.getWidgetBackground());
  }

  /** Sends message (name, info, data) to the widget's handler. */
  public void sendWidgetMessage(String name, int info, Object data) {
    if (mh != null) mh.processMessage(new Message(name, info, data));
  }
}
