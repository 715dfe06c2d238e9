package nxm.sys.test.junit.libg;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JPanel;

import nxm.sys.inc.InternalUseOnly;
import nxm.sys.lib.Shell;
import nxm.sys.libg.MBox;
import nxm.sys.libg.MPanel;
import nxm.sys.libg.MWindow;
import nxm.sys.libg.MidasFrame;

/**
 * MidasFrame implementation on a Swing JPanel, for testing.
 * Methods include
 *   - paintComponent() -- passes drawing along to the bound MWindow, or draws a basic border and title
 *   - setBounds(MBox) to position the panel
 *   - window events forwarded to the MWindow as SHOWN/EXIT
 *   - setTitle() and getTitle() for the panel title
 */
@InternalUseOnly
public class MJPanelTester extends JPanel implements MidasFrame {
	private static final long serialVersionUID = 2012021080311L;
	
	/**
	 * The Window Interface
	 */
	public MWindow MW;

	private String title;
	
	/**
	 * Set when a basic paint happens before an MWindow is bound, so that setMWindow can ask the
	 * new window to repaint.
	 */
	private boolean needrefresh=false;
	
	public MJPanelTester() {
		this((String) null);
	}
	/**
	 * Constructor
	 * @param name Title for the panel
	 */
	public MJPanelTester(String name) {
		setLayout(null);
		setOpaque(true);

		setTitle(name);
	}

	void setTitle(String t) {
		title = t;
	}

	String getTitle() {
		return title;
	}

    /**
     * Optimized drawing is only enabled when the option
     * EnableGraphicsOptimizationRequiringNoOverlappingPanes is set,
     * since a single component cannot know whether panes overlap it.
     *
     * @return boolean true to request optimized drawing from JPanel.paint()
     */
    public boolean isOptimizedDrawingEnabled() {
        // The options string is read again on every call, so changing the option takes effect at
        // the next paint.
        String opts=Shell.getMidasContext().io.getOptions();
    	if (opts.indexOf("EnableGraphicsOptimizationRequiringNoOverlappingPanes")>-1) {
    		return true;
    	}
    	return false;
    }

    public MWindow getMWindow() {
    	return MW;
    }
    
    /**
     * Binds the MWindow to this frame, refreshing it if a basic paint already happened.
     * @param mw MWindow to bind
     * @see MWindow
     */
    public void setMWindow(MWindow mw) {
    	// The REFRESH below goes through MW, so mw must be non-null whenever a basic paint already
    	// happened.
    	MW=mw;
    	
    	if (needrefresh) {
    		MW.process("REFRESH",0,null);
    	}
    	// Cleared either way, so at most one REFRESH is sent per basic paint.
    	needrefresh=false;
    	
    }

    /**
     * Paint without the default clear
     */
    public void update(Graphics g) {
    	// Calls paint directly instead of JComponent.update, which would clear the background
    	// first.
    	paint(g);
    }
    
    public void paintComponent(Graphics g) {
    	if (MW == null) { 
    		paintComponentBasic(g,title);
    	}
    	else { if (MW.status != -2) { MW.paintComponent(g); }
    	   	   else  { MW.process("PAINT",0,g); }
    	}
    	    	
    }
    
    /**
     * Basic Paint method - show title String and border
     * @param g the graphics context
     * @param title The Title String
     */
	void paintComponentBasic(Graphics g,String title) {
    	
    	Dimension d=getSize();
    	// The clip is reset to the full panel so the clear and the border cover all of it,
    	// whatever clip the caller passed.
    	g.setClip(0,0,d.width,d.height);
    	g.clearRect(0,0,d.width,d.height);
    	
    	// Inset by 4 pixels on each side, so the rectangle is width minus 8 by height minus 8; a
    	// 100x50 panel draws from (4,4) at 92x42.
    	g.drawRect(4,4,d.width-8,d.height-8);
    	if (title != null) {
    		g.drawString(title, 10,20);
    	}
    	//Refresh once an MWindow gets bound
    	needrefresh=true;
    }
    
	/**
	 * Replacement for setBounds(x,y,w,h)
	 * @param pos The position and size
	 * @see MBox
	 */
    public void setBounds(MBox pos) {
    	setBounds(pos.x,pos.y,pos.w,pos.h);
    }
    
	public void resizePanel() {

	}
    
	public void display(int mode) {
	}

	public void componentMoved(ComponentEvent e) {
	}

	public void componentResized(ComponentEvent e) {
	}

	public void componentShown(ComponentEvent e) {
	}

	public void componentHidden(ComponentEvent e) {
	}

	public void windowOpened(WindowEvent e) {
		if (MW != null)  {
			MW.process("SHOWN",1);
		}
	}

	public void windowActivated(WindowEvent e) {
	}

	public void windowDeactivated(WindowEvent e) {
	}

	public void windowIconified(WindowEvent e) {
		if (MW != null)  {
			MW.process("SHOWN",-1);
		}
	}

	public void windowDeiconified(WindowEvent e) {
		//Request a repaint through the event queue when the window is de-iconified
		repaint();
		if (MW != null)  {
			MW.process("SHOWN",1);
		}
	}

	public void windowClosing(WindowEvent e) {
        if (MW != null)  {
  			MW.process("EXIT",0);
  		}
	}

	public void windowClosed(WindowEvent e) {
        if (MW != null)  {
        	// Every direct MPanel child is told it is hidden (SHOWN -1), the same as for iconify.
        	for (int ic=0;ic<MW.panel.getComponentCount();ic++) {

        		Object sub=MW.panel.getComponent(ic);
        		if (sub instanceof MPanel) ((MPanel) sub).MW.process("SHOWN",-1); 
        	  } 
		}
	}
	
	@Override
	public Graphics getGraphics() {
		Graphics g = super.getGraphics();
		// The background is set only on a Graphics2D, so that clearRect fills with this panel's
		// background colour.
		if (g instanceof Graphics2D) {
			((Graphics2D)g).setBackground(getBackground());
		}
		return g;
	}
}
