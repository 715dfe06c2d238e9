/*
 * Builds a tab panel with a button strip above a vertical split of two Midas displays, and
 * attaches two plot beans that both read _fftaudio: a line plot in the upper pane and a raster in
 * the lower one. The constructor hands the Midas context, queue and colours to WHTabPanel, builds
 * the GUI on the event dispatch thread, and only then creates the beans. MUTE toggles a flag and
 * posts LIVEAUDIO messages on the shared queue. processMessage answers SWAPRASTER by replacing the
 * raster bean with one that reads the file named in the message.
 */
package nxm.ucl.libg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

import nxm.sys.inc.InternalUseOnly;
import nxm.sys.inc.MessageHandler;
import nxm.sys.lib.Message;
import nxm.sys.lib.MessageQueue;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Results;
import nxm.sys.libg.MidasBean;
import nxm.sys.libg.MidasDisplay;

/**
 * @since 3.5.2
 */
@InternalUseOnly("Since NeXtMidas 3.5.2")
public class PsdPanelLive extends WHTabPanel implements MessageHandler{
	private static final long serialVersionUID = 2012122804331L;
private MidasDisplay rasterDisplay = new MidasDisplay();
 private MidasDisplay lineDisplay = new MidasDisplay();
  public transient MidasBean rasterBean = null;
  public transient MidasBean lineplotBean = null;
  private JSplitPane jSplitPane1=null;
  private JButton jMute=new JButton("MUTE");
  private boolean muted =false;
  private Color jmcolor=null;
  public PsdPanelLive(Midas M, MessageQueue mq, Results mr, Color bg, Color fg, String name, int tabID) {
    super(M,mq,mr,bg,fg,name,tabID);
    setup();
  }

  private void setup() {
    try {
      buildGUI();
    } catch (Exception e) {
      e.printStackTrace();
    }
     // This runs even if building failed, because the displays are fields that already exist.
     createBeans();
  }

   private void buildGUI() throws Exception {
     // invokeAndWait blocks until the layout is built on the event dispatch thread, so the
     // constructor must run off that thread; called on it, invokeAndWait throws an Error.
     SwingUtilities.invokeAndWait(new Runnable() {public void run(){
    PsdPanelLive.this.setBackground(PsdPanelLive.this.bg);
    PsdPanelLive.this.setForeground(PsdPanelLive.this.fg);
    PsdPanelLive.this.setLayout(new java.awt.BorderLayout());
     JPanel panelSub = new JPanel();
    panelSub.setLayout(new BoxLayout(panelSub, BoxLayout.Y_AXIS));
    panelSub.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
    panelSub.add(PsdPanelLive.this.buildPlayStop());
    PsdPanelLive.this.add(panelSub, BorderLayout.NORTH);
 jSplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,PsdPanelLive.this.lineDisplay, PsdPanelLive.this.rasterDisplay);
    PsdPanelLive.this.add(PsdPanelLive.this.jSplitPane1, java.awt.BorderLayout.CENTER);
    PsdPanelLive.this.addComponentListener(new ComponentAdapter() {
         public void componentShown(final ComponentEvent e) {
           // The divider is reset to half on every show, because a proportional divider location
           // needs the split pane to have a size.
           jSplitPane1.setDividerLocation(0.50);
         }
     });

      jSplitPane1.setVisible(true); 


  }});
    }
  private void createBeans() {
	    // Create PSD viewer with the data and organize

	 rasterBean = MidasBean.createBean(M,  "plot/msgid=main/lps=600 options=+contrast file=_fftaudio axis=BRframe cmap=RAMP " +
	                                                 "readout=SHOW|ONAXIS|T ", rasterDisplay, "rtpsd");

	    // This bean reads the same source as the raster bean but under its own ID, so both panes
	    // show the same data.
	    lineplotBean = MidasBean.createBean(M,  "plot/msgid=main options=+contrast file=_fftaudio axis=frame type=line cmap=RAMP " +
	                                                 "readout=0x10009 ", lineDisplay, "rtpsd2");

  }
  private JPanel buildPlayStop(){
	  JPanel panel = new JPanel();
	    panel.setLayout(new GridLayout(1, 0));
	    panel.setBorder(new EtchedBorder(
	                EtchedBorder.LOWERED));

	    JButton jg=new JButton("G");
	    jg.setForeground(Color.green);
	    jg.setMargin(new Insets(0,1,0,1));
	    panel.add(jg);

	    jMute.setForeground(Color.gray);
	    jMute.setFont(new Font("Sans",Font.BOLD,12));
	    jMute.setMargin(new Insets(0,1,0,1));
	    jMute.setToolTipText("Mutes the LIVE stream audio");
	    panel.add(jMute);
	    
	    jMute.addMouseListener(new MouseAdapter(){
			public void mouseClicked(final MouseEvent e){
				if (!muted){//unmuted originally
					muted=true;
					jMute.setForeground(Color.red);
					jMute.setBackground(Color.LIGHT_GRAY);
					// Muting posts the value 0 and unmuting posts 1, both on the queue passed to
					// the constructor.
					MQ.put("LIVEAUDIO", 0, "NONE","MAIN");
					
				} else {//muted originally
					muted=false;
					jMute.setForeground(Color.gray);
					jMute.setBackground(jmcolor);
					MQ.put("LIVEAUDIO", 1, "NONE","MAIN");
				}
				
			}
		});
	    // This is read inside the same event dispatch task that builds the button, so it is
	    // captured before any click can be handled.
	    jmcolor=jMute.getBackground();
	    return panel;
  }
  public int processMessage(final Message msg) {
	  int status = -1;
	  // Returns 0 after a swap, and -1 if no raster bean exists yet or the message has another
	  // name.
	  if (msg.name.equals("SWAPRASTER")) { 
		  if (rasterBean != null) {
			  // The old bean is closed before the new one is created on the same display and ID,
			  // and the line plot keeps its file.
			  rasterBean.close();
		      // our new data needs a different file
			  
		      rasterBean = MidasBean.createBean(M,  "plot/msgid=main/lps=600 options=+contrast file="+msg.data+" axis=BRframe cmap=RAMP " +
		                                                  "readout=SHOW|ONAXIS|T ", rasterDisplay, "rtpsd");
		      return 0;
		  } else {
			  return -1;
		  }
	  }
	  return status;
  }
}
