/*
 * Opens a window, builds a PsdPanelLive with the window's colours, and places it as the middle of
 * three tabs, assembling the Swing tree on the event thread. processMessage offers each message to
 * the live panel first. It handles window, resize, refresh and move messages itself only when the
 * panel does not return 0, requeueing layout messages while the window is not ready.
 */
package nxm.ucl.prim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import nxm.sys.inc.Chainable;
import nxm.sys.lib.Message;
import nxm.sys.libg.GPrimitive;
import nxm.sys.libg.MWindow;
import nxm.ucl.libg.PsdPanelLive;

/* ------------------------------------------------------------------

 psdpanel

 ------------------------------------------------------------------ */
public class psdpanel  extends GPrimitive implements Chainable
{


    /**
     * The only child of the window panel; it holds the tabbed pane in its center.
     */
    private JPanel mainPanel = new JPanel(new BorderLayout());
    /**
     * Stays null until init0 runs; processMessage checks for that, so early messages skip it.
     */
    private PsdPanelLive livePsdPanel = null;
    private JTabbedPane tabbedPane = new JTabbedPane();
    private JPanel blankPane1 = new JPanel();
    private JPanel blankPane2 = new JPanel();


    /**
     *
     *
     *   OPEN
     *
     *
     */
    public int open()
    {
        // The window is opened first because init0 reads its panel colours.
        MW = new MWindow("PsdPanel", this);
        MW.open();
        MW.setSize(200,250);
        MW.addTo(this);
        init(MW);
        return 0;
    }


    /**
     *
     *
     *      CLOSE
     *
     *
     */
    public int close()
    {
        if(MW != null)
        {
            MW.close();
        }
        return 0;
    }


    private void init(final MWindow mw)
    {
        init0(mw);
    }


    private void init0(final MWindow mw)
    {
        Color bg = MW.panel.getBackground();
        Color fg = MW.panel.getForeground();
        // The live panel is built on the calling thread, and only placing it in the tabs runs on
        // the event thread.
        livePsdPanel = new PsdPanelLive(M, MQ, MR, bg, fg, "Live", 1);

        try 
        {
            // invokeAndWait blocks open until the tabs exist; any exception is printed and open
            // still returns 0.
            SwingUtilities.invokeAndWait(new Runnable()
             {
                 public void run() 
                 {
                     setupPanels(mw);
                 }
             });
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    private void setupPanels(final MWindow mw)
    {
        mainPanel.add(tabbedPane, BorderLayout.CENTER);

        tabbedPane.addTab("BLANK",    null, blankPane1);
        tabbedPane.addTab("LIVE",     null, livePsdPanel);
        tabbedPane.addTab("BLANK",    null, blankPane2);

        if (mw != null)
        {
            // A 1x1 grid makes mainPanel fill the whole window panel.
            mw.getPanel().setLayout(new GridLayout(1, 1));
            mw.getPanel().add(mainPanel);

            mainPanel.setBounds(mw.getPanel().getBounds());
            mw.getPanel().setBounds(mw.getPanel().getBounds());
        }
    }


    /**
     *
     *
     *   PROCESS MESSAGE
     *
     *
     */
    public int processMessage(Message msg)
    {
        int status = -1;

        // Chain to the live panel
        if(livePsdPanel != null)
        {
            // The live panel returns 0 when it has consumed the message.
            status = livePsdPanel.processMessage(msg);
        }

        // Status is set to 0 when the livePsdPanel handled the message
        if(status == 0)
        {
            return status;
        }

        // POTENTIALLY CLOSING WINDOW -- SPECIAL HANDLING
        if(msg.name.equals("WINDOW"))
        {
            if(msg.data.equals("CLOSING"))
            {
                close();
            }

            // Toggle window state
            else if(msg.data.equals("TOGGLE"))
            {
                // TOGGLE, PUSH and POP pass -1, 0 and 1 to MW.pop.
                MW.pop(-1);
            }
            else if(msg.data.equals("PUSH"))
            {
                MW.pop(0);
            }
            else if(msg.data.equals("POP"))
            {
                MW.pop(1);
            }
        }

        // NORMAL WINDOW HANDLING
        else if( msg.name.equals("RESIZE") ||
            msg.name.equals("REFRESH") ||
            msg.name.equals("MOVED") )
        {
            // While the window is missing, not open or not this primitive's, any pending message
            // of the same name is removed and this one requeued, so only the latest waits; -1 is
            // returned.
            if ((MW == null) || (MW.status == 0) || (!thisIsMe()))
            {
                MQ.remove(msg.name);
                MQ.put(msg);
                return -1;
            }
            else if(msg.name.equals("REFRESH"))
            {
                MW.refresh();
            }
            else if(msg.name.equals("RESIZE") ||  msg.name.equals("MOVED"))
            {
                // Resizes mainPanel to the window's size and repaints it at once.
                mainPanel.setBounds(0, 0, MW.pos.w, MW.pos.h);
                mainPanel.paintAll(mainPanel.getGraphics());
            }
        }

        // THESE MESSAGES ARE IGNORED
        else if(msg.name.equals("POINTER") ||
            msg.name.equals("PAINT"))
        {
            // Do Nothing
        }

        // UNHANDLED MESSAGES
        else
        {
            M.warning("PSDPANEL unhandled msg: " + msg);
        }


        // Messages handled here still return the -1 left over from the live panel.
        return status;
    }



}
