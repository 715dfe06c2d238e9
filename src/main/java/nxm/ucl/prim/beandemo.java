/*
 * A graphics primitive that opens a 600 by 600 window with a 2 by 2 grid: instruction text in the
 * top-left, then displays for a world plot, a list and an sd360 bean. open creates the three beans
 * and then rewires the plot bean to draw fftdemo as a line, with fixed bounds that match the text.
 * Closing the window or receiving an EXIT message disposes the frame and sets isDone. After that,
 * process returns 9, and close shuts every bean created in open.
 */
package nxm.ucl.prim;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import nxm.sys.lib.Message;
import nxm.sys.libg.GPrimitive;
import nxm.sys.libg.MBox;
import nxm.sys.libg.MJFrame;
import nxm.sys.libg.MWindow;
import nxm.sys.libg.MidasBean;
import nxm.sys.libg.MidasDisplay;
import nxm.sys.prim.plot;

public class beandemo extends GPrimitive {  
    private boolean isDone = false; // keeps track if we are done or not

    final MJFrame frame = new MJFrame("beandemo", new MBox(MWindow.DEFAULT_WINDOW_POSITION));
    final JPanel panel = new JPanel();
    /**
     * Holds every bean created in open, so that close can shut them all down.
     */
    private ArrayList<MidasBean> midasBeans = new ArrayList<MidasBean>();
    
    public beandemo() { }

    // implements GPrimitive
    public int open(){
        // open up the window and create the sub-beans
    	String text="\nYou should see:\n   Top-Right: a line plot with a \n              Y min/max of 0 to 1,\n   Bottom-Left: a List2, and \n   Bottom-Right: a sd360 \n\nYou should not see any errors:\n\n";
        panel.setLayout(new GridLayout(2,2));
        frame.setContentPane(panel);
        frame.setSize(600, 600);
        
        MW = new MWindow("BEANDEMO", this);
        frame.setMWindow(MW);
        frame.addWindowListener(new WindowCloser());
        
        JTextArea textArea = new JTextArea(text);
        panel.add(textArea);
        textArea.setBackground(Color.black);
        textArea.setForeground(Color.white);
        
        MidasDisplay world = new MidasDisplay();
        // GridLayout fills rows left to right in add order, so this display lands top-right, list
        // bottom-left and sd360 bottom-right, as the text says.
        panel.add(world);
        MidasDisplay list = new MidasDisplay();
        panel.add(list);
        MidasDisplay sd360 = new MidasDisplay();
        panel.add(sd360);
        
        frame.setVisible(true);
        MidasBean bean;
        
        // The world bean is also kept in a local so that its plot command can be changed after it
        // is created.
        bean = MidasBean.createBean(M, "plot world ",world, "worldID"); midasBeans.add(bean);
        midasBeans.add(MidasBean.createBean(M, "list2 fftdemo", list, "listID"));
        midasBeans.add(MidasBean.createBean(M, "sd360/beanid=beandemo_bean 3e10", sd360, "sd360ID"));
        
        // The cast holds because this bean was created from a plot command.
        alterWorldPlot(bean, (plot)bean.getCommand());
        
        return 0;
    }
    private void alterWorldPlot(MidasBean bean, final plot plotPrim){
        plotPrim.setType("LINE");
        // Closes every open file, including the world file the bean started with, before opening
        // fftdemo.
        plotPrim.closeFile("*");
        plotPrim.openFile("fftdemo");
        plotPrim.MP.setAxis("FRAME");
        plotPrim.MP.setScale("FIX");
        plotPrim.MP.setXBounds(2.0e6, 3.0e6);
        plotPrim.MP.setYBounds(0.0, 1.0);
        plotPrim.MP.setReadout("+ONAXIS");
        plotPrim.MP.setAxis("+LNUMBERS|+TNUMBERS|-GRID");
    }
    public int process(){
        if (isDone) return 9; // exit
        return -1; // continue
    }
    public int close(){
        //  clean up
        for (MidasBean bean: midasBeans)
            bean.close();
        return 0;
    }

    // implements MessageHandler
    public int processMessage(final Message msg) {
        System.out.println("Got msg " + msg);
        // The name test ignores case, and every message returns 0.
        if (msg.getName().equalsIgnoreCase("EXIT")) { graphicsDone(); }
        return 0;
    }
    private void graphicsDone() {
        // close the gui
        if (frame != null){ frame.setVisible(false); frame.dispose(); }
        isDone = true;
    }
    private class WindowCloser extends WindowAdapter {
        public void windowClosing(final WindowEvent e) {
            graphicsDone();
        }
    }
}
