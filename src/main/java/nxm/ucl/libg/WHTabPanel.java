/*
 * Holds the Midas context, message queue, results, colours, name and tab ID that tab panels share,
 * and can move the panel into its own frame on a chosen screen. undock builds a centred frame
 * around the panel and clears docked. Closing that frame, or calling redock, hides the frame and
 * sets docked again. Java serialization is refused by throwing UnsupportedOperationException on
 * both write and read.
 */
package nxm.ucl.libg;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import javax.swing.JFrame;
import javax.swing.JPanel;

import nxm.sys.inc.InternalUseOnly;
import nxm.sys.lib.MessageQueue;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Results;
import nxm.sys.libg.MidasBean;
import nxm.sys.libg.MidasDisplay;

@InternalUseOnly("Since NeXtMidas 3.5.2")
public class WHTabPanel extends JPanel{
	private static final long serialVersionUID = 2012122803331L;
  
  
  protected Color bg = null;
  protected Color fg = null;
  public JFrame jFrame = null;
  protected Results MR = null;
  protected transient MessageQueue MQ = null;
  protected MidasDisplay rasterDisplay = new MidasDisplay();
  protected transient MidasBean rasterBean = null;
  protected transient Midas M=null;
  protected String name=null;
  protected int tabID=0;
  /**
   * This is false only after undock is called with a screen of 0 or more, until the next redock.
   */
  public boolean docked=true;
  
  @InternalUseOnly
  public static final String UNSERIALIZABLE_WHTABPANEL_OBJECT_MESSAGE = "nxm.ucl.libg.WHTabPanel does NOT currently support Java Serialization";
  
  public WHTabPanel(Midas M, MessageQueue mq, Results mr, Color bg, Color fg, String name, int tabID) {
	  this.M = M;
	  this.bg = bg;
    this.fg = fg;
    MR = mr;
    MQ = mq;
    this.name = name;
    this.tabID = tabID;
  }
  public void redock(){
  	// This needs an earlier undock with a screen of 0 or more, because jFrame is otherwise null;
  	// the frame is only hidden, not disposed.
  	this.jFrame.setVisible(false);
  	docked=true;
  }
  public GraphicsConfiguration undock(int screen,int width) {
	  GraphicsConfiguration gc = null;
	  // A negative screen does nothing and returns null, and any earlier frame is disposed before
	  // a new one is built.
	  if (screen > -1.) {
		  gc = getDisplay(screen);
		  if (jFrame != null) {
			  jFrame.setVisible(false);
			  jFrame.dispose();
			  jFrame=null;
		  }
		 
		  // gc is null if the screen lookup failed, and then the frame uses the default
		  // configuration; adding the panel takes it out of any container it was in.
		  jFrame = new JFrame(this.name,gc);
		  jFrame.add(this,java.awt.BorderLayout.CENTER);
		  // The height is fixed at 855 and clamped to the screen size, then the frame is centred.
		  // For example, width 1200 on a 1920-wide screen places it 360 from that screen's left edge.
		  jFrame.setSize(width, 855);
		  Rectangle screenBounds = jFrame.getGraphicsConfiguration().getBounds();
		  Dimension screenSize = screenBounds.getSize();
		  Dimension frameSize = jFrame.getSize();
		  if (frameSize.height > screenSize.height) {
			  frameSize.height = screenSize.height;
		  }
		  if (frameSize.width > screenSize.width) {
			  frameSize.width = screenSize.width;
		  }
		  jFrame.setLocation(screenBounds.x + (screenSize.width - frameSize.width) / 2, screenBounds.y + (screenSize.height - frameSize.height) / 2);
		  jFrame.addWindowListener(
                  new WindowAdapter() {
                      public void windowClosing(final WindowEvent e) {
                          redock();
                      }
                  }
          );
		  jFrame.setVisible(true);
		  docked=false;
	  }
	  // The returned configuration can be null even when a frame was shown.
	  return gc;
  }
  private GraphicsConfiguration getDisplay(final int display) {
	  GraphicsConfiguration gconf = null;
	  if (display > -1) {
		  try {
			  // Uses the device's first configuration; an index past the last screen throws, which
			  // is reported as a warning and gives null.
			  gconf = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[display].getConfigurations()[0];
		  } catch (Exception e) {
			  M.warning("WHTabPaneL: Unable to connect to display '" + display + "': " + e);
		  }
	  }
	  return gconf;
  }
  public int getTabID(){
	  return tabID;
  }
  /**
   * Returns the tab name given to the constructor, not the name Swing stores through setName.
   */
  public String getName(){
	  return this.name;
  }
	private void writeObject( ObjectOutputStream oos ) throws IOException {
		throw new UnsupportedOperationException(UNSERIALIZABLE_WHTABPANEL_OBJECT_MESSAGE);
	}
	
	private void readObject( ObjectInputStream ois ) throws IOException, ClassNotFoundException {
		throw new UnsupportedOperationException(UNSERIALIZABLE_WHTABPANEL_OBJECT_MESSAGE);
	}
  
}
