// Stand-in for the host framework's class MWindow: holds only the members this code base calls.
package nxm.sys.libg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import nxm.sys.lib.Primitive;

/**
 * The window of a graphics primitive: a JFrame whose content is {@link #panel}. Closing the frame
 * posts WINDOW (data CLOSING) to the owner's message queue; resizing and moving post RESIZE and
 * MOVED. status is 0 before open(), 1 while open and -1 once closed.
 */
public class MWindow {
  /** Position spec "x,y,w,h" for windows that give none (see MBox(String)). */
  public static final String DEFAULT_WINDOW_POSITION = "100,100,400,300";

  public Container panel;
  public MBox pos = new MBox(DEFAULT_WINDOW_POSITION);
  public int status = 0;
  private String name;
  private Object owner;
  private JFrame frame;

  public MWindow() { }

  public MWindow(String name, Object owner) {
    this.name = name;
    this.owner = owner;
    // Anything added after the window shows is laid out at once.
    panel = new JPanel(new BorderLayout()) {
      private static final long serialVersionUID = 1L;
      @Override protected void addImpl(Component c, Object cons, int i) { super.addImpl(c, cons, i); revalidate(); repaint(); }
    };
  }

  /** Makes and shows the frame. */
  public void open() {
    if (frame != null) return;
    frame = new JFrame(name);
    frame.setDefaultCloseOperation(owner instanceof Primitive ? WindowConstants.DO_NOTHING_ON_CLOSE : WindowConstants.DISPOSE_ON_CLOSE);
    frame.setContentPane(panel);
    frame.setBounds(pos.x, pos.y, pos.w, pos.h);
    frame.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) { post("WINDOW", "CLOSING"); }
    });
    frame.addComponentListener(new ComponentAdapter() {
      @Override public void componentResized(ComponentEvent e) { keepPos(); post("RESIZE", null); }
      @Override public void componentMoved(ComponentEvent e) { keepPos(); post("MOVED", null); }
    });
    frame.setVisible(true);
    status = 1;
  }

  private void keepPos() {
    Component c = panel;
    pos.x = frame.getX(); pos.y = frame.getY(); pos.w = c.getWidth(); pos.h = c.getHeight();
  }

  /** Sends a message to the owning primitive; without one a WINDOW message closes the window. */
  private void post(String msg, Object data) {
    if (owner instanceof Primitive && ((Primitive)owner).MQ != null) ((Primitive)owner).MQ.put(msg, 0, data, null);
    else if (msg.equals("WINDOW")) close();
  }

  public void setSize(int w, int h) {
    pos.w = w; pos.h = h;
    if (frame != null) frame.setSize(w, h);
  }

  /** Attaches the window to its owner. */
  public void addTo(Object owner) { this.owner = owner; }

  public Container getPanel() { return panel; }

  /** -1 toggles (iconify/restore), 0 pushes behind, 1 pops in front. */
  public void pop(int mode) {
    if (frame == null) return;
    if (mode < 0) frame.setExtendedState(frame.getExtendedState() ^ Frame.ICONIFIED);
    else if (mode == 0) frame.toBack();
    else { frame.setExtendedState(frame.getExtendedState() & ~Frame.ICONIFIED); frame.toFront(); }
  }

  public void refresh() {
    if (panel == null) return;
    panel.validate();
    panel.repaint();
  }

  /** Closes the window; safe to call again. */
  public void close() {
    if (frame != null) { frame.setVisible(false); frame.dispose(); frame = null; }
    status = -1;
  }

  public void paintComponent(Graphics g) { throw new UnsupportedOperationException(); }
  public void process(String name, int info) { throw new UnsupportedOperationException(); }
  public void process(String name, int info, Graphics g) { throw new UnsupportedOperationException(); }
}
