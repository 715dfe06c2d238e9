/*
 * Shows HTML pages in a Swing frame that can be moved between the attached screens with a combo
 * box. The constructor orders the screen configurations so the screen at the global origin sits at
 * index 0, then builds the first frame. createFrame rebuilds the frame, editor pane and selector
 * for a given display, and runs again whenever the display changes. Content arrives in one of
 * three ways: the editor pane loads a URL itself, the page is fetched over HTTP with optional
 * basic authentication, or a ready-made string is passed in. Clicked links are followed in the
 * same pane, and a registered callback hears when the window is being closed.
 */
package nxm.ucl.lib;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import nxm.net.lib.MyAuthenticator;

/**
 * <p>This class provides a web page display for a workspace.
 */
public class HttpWin {


   /**
    * Replaced each time createFrame runs, so listeners and loaders always address the pane inside
    * the current frame.
    */
   private JEditorPane hpane;
   /**
    * Set to the pane's previous URL before each new page load, or null when no page was shown.
    */
   private String lastpage;
   private JFrame sframe = null;

   /**
    * Used for the Authorization header in the two-argument setPage and cleared when that request
    * fails.
    */
   private String user, pass;
   private String failreason;
   private encoder encode;
   private GraphicsDevice[] screens;
   /**
    * Number of filled entries in gwins; after construction it equals the number of screen devices.
    */
   private int screencount = 1;
   /**
    * Index of the display the current frame was built on; show compares against it to decide
    * whether to rebuild.
    */
   private int curdisplay = 0;
   /**
    * One configuration per screen, reordered so index 0 is the screen at the global origin.
    */
   private GraphicsConfiguration[] gwins;

   private JComboBox displays = null;
   
   /**
    * Notified from the frame's window-closing event; may stay null.
    */
   private HttpWinCallBackIF callBack = null;
   
   public void registerCallBack(HttpWinCallBackIF cb) {
      callBack = cb;
   }

   public HttpWin () {
      encode = new encoder();
      screens = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
      int slen = screens.length;

      Rectangle virtualBounds = new Rectangle();
      screencount = 0;

      gwins = new GraphicsConfiguration[slen];
      for ( int i = 0; i < slen; i++ ) {
         GraphicsDevice gd = screens[i];
         GraphicsConfiguration[] gc =  gd.getConfigurations();
         // Find the max x and max y location for each display location
         // Only the primary display has 0 for offsets
         // All other displays are setup so the offset is there uniqued
         // There is no guarantee of what order he displays will be returned :-(
         int maxx = 0;
         int maxy = 0;
         // For each configuration the last non-zero x and y offsets are kept; a screen whose
         // offsets all stay zero is taken as the one at the global origin.
         for ( int j = 0; j < gc.length; j++ ) {
            // This is the bounds in global coords
            virtualBounds = gc[j].getBounds();

            if ( virtualBounds.x != 0 )
               maxx = virtualBounds.x;

            if ( virtualBounds.y != 0 )
               maxy = virtualBounds.y;
         }

         // If the origin screen is found after another screen has already taken slot 0, the two
         // are swapped. For example, if the screens come back as one at x=1920 and then one at
         // 0,0, the first lands in slot 0; the second step moves it to slot 1 and puts the origin
         // screen in slot 0.
         gwins[screencount] = gc[0];
         // The primary display (0 offsets) is kept as Display 0, where the window first opens
         if ( maxx == 0 && maxy == 0 && (gwins[0].getBounds().x != 0 || gwins[0].getBounds().y != 0) ) {
            gwins[screencount] = gwins[0];
            gwins[0] = gc[0];
         }
         screencount++;
      }

      // Builds the initial frame on display 0, which is the origin screen after the reordering
      // above.
      sframe = createFrame(0);
   }

   public void destroyFrame() {
      if (sframe != null) {
         sframe.dispose();
         sframe = null;
      }

   }

   public void setTitle(String title){
      sframe.setTitle(title);


   }
   /**
    * Also resets curdisplay and lastpage and creates a fresh editor pane, so earlier content is
    * lost unless the caller reloads it, as the display listener does.
    */
   public JFrame createFrame(int display) {
      int gs = gwins.length;

      curdisplay = display;

      // Sanity check

      if ( gs > 0 && display < screencount && display <= gs ) {
         // A new frame is created only when the display index passes the check above; otherwise
         // the frame already held in sframe is reused and filled again.
         sframe = new JFrame ("HTML", gwins[display]);
         sframe.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
               if (callBack != null) {
                  callBack.httpWinClosed();
               }
            }
         });
      }

      // Frames hide rather than dispose on close by default; exitOnClose switches this to ending
      // the JVM.
      sframe.toFront();
      hideOnClose();

      Container scontent = sframe.getContentPane();
      scontent.setLayout(new BorderLayout(0, 1));

      hpane = new JEditorPane();
      hpane.setEditable(false);
      hpane.setContentType("text/html");
      Hyperactive ha = new Hyperactive();
      hpane.addHyperlinkListener(ha);

      Font ff = new Font("Dialog", Font.BOLD, 12);

      JPanel buttonpanel = new JPanel();
      buttonpanel.setLayout(new FlowLayout());

      displays = new JComboBox();
      displays.setToolTipText("Set Display Window");
      // Item labels must keep the form "Display N", because DisplayActionListener parses N
      // starting from the ninth character.
      displays.addItem("Display 0");

      for ( int i = 1; i < screencount; i++ ) {
         displays.addItem("Display " + i);
      }

      // Setting the selection before the listener is attached keeps this initial choice from
      // firing a rebuild.
      displays.setSelectedIndex(display);
      displays.addActionListener(new DisplayActionListener());
      buttonpanel.add(displays, BorderLayout.NORTH);
      scontent.add(buttonpanel, BorderLayout.NORTH);


      JScrollPane sscrollPane = new JScrollPane(hpane);
      scontent.add(sscrollPane, BorderLayout.CENTER);
      scontent.validate();
      lastpage = null;

      sframe.setSize(600, 800);
      return sframe;
   }

   public void hideOnClose() {
      sframe.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
   }

   public void exitOnClose() {
      sframe.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
   }

   /**
    * Loads the URL given as the first argument and shows the window; any failure, including a
    * missing argument, is printed rather than thrown.
    */
   public static void main(String[] args) {
      try {
         HttpWin h = new HttpWin();
         h.setPage(args[0]);
         h.show();
      }
      catch(Exception e) {
         e.printStackTrace();
      }
   }

   /*
    * This sets the user and password which are used if the website requires
    * authentication.
    */
   public void setUserPass(String puser, String ppass) {
      this.user = puser;
      this.pass = ppass;
      // The default Authenticator is JVM-wide, so these credentials also answer authentication
      // challenges for connections opened elsewhere in the process.
      Authenticator.setDefault(new MyAuthenticator(puser, ppass));
   }

   public void show() {
      show(curdisplay);
   }

   
   public void show(final int sdisplay) {        
      try {
         // The frame work is queued onto the Swing event thread, so the window may not be visible
         // yet when show returns. A negative or unchanged display index keeps the current frame;
         // any other index disposes it and builds a new one on that screen.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               if (sframe == null) return;
               if (sframe.getState() == JFrame.ICONIFIED) {
                  sframe.setState(JFrame.NORMAL);
               }
               if (sdisplay >= 0 && sdisplay != curdisplay) {
                  sframe.dispose();
                  sframe = createFrame(sdisplay);
               }
               if (!sframe.isVisible()) {
                  sframe.setVisible(true);
               }
            }
         });
      }
      catch (Exception e) {
         System.err.println("Error:" + e);
      }

   }

   public void hide() {
      try {
         if (sframe != null) sframe.setVisible(false);
      }
      catch(Exception e) {
         System.err.println("Error:" + e);
      }
   }


   /*
    * Set the web page with any html data.
    */
   public void setText(String httpdata, String mimetype) {
      try  {
         // With a null mimetype nothing is shown and the pane keeps its previous content.
         if (mimetype == null) {
            System.out.println("Null mimetype to setText");
            return;
         }

         // Display the page
         hpane.setContentType (mimetype);
         hpane.setText(httpdata);
      }
      catch(Exception e) {
         System.err.println("Error:" + e);
         e.printStackTrace();
         System.err.println("Page=" + httpdata);
      }
   }

   /*
    * Set the web page
    */
   public void setPage(String httpurl, String mimetype) {

      try  {
         if (httpurl == null) {
            System.out.println("Null httpurl to setPage");
            return;
         }
         if (mimetype == null) {
            System.out.println("Null mimetype to setPage");
            return;
         }

         // Unlike the one-argument setPage, this variant fetches the body itself, so credentials
         // from setUserPass are sent as a basic Authorization header whenever a user is set.
         URL url = new URI(httpurl).toURL();

         HttpURLConnection hcon = (HttpURLConnection)url.openConnection();

         String encoding = encode.encodeBase64(user + ":" + pass);

         if (user != null) hcon.setRequestProperty ("Authorization", "Basic " + encoding);


         // Get the result code. if successful (200 or 202) we go with the data
         // Else we take the codeValue as a failure reason.
         hcon.connect();
         int codeValue = hcon.getResponseCode();

         // Only 200 and 202 are accepted. On any other code the stored user and password are
         // cleared, so later fetches go out without the header until setUserPass is called again.
         if ( codeValue != 202 && codeValue != 200 ) {
            System.err.println("Failed to get Page for User=" + user + ". Due to " +
                  codeValue + " " + hcon.getResponseMessage() + " for " + httpurl);

            this.user = null;
            this.pass = null;
            return;
         }


         // Display the page
         hpane.setContentType (mimetype);

         InputStream his =  hcon.getInputStream();
         // The whole response is read into memory and decoded with the platform default charset
         // before it is handed to the pane.
         byte hisdata[] = his.readAllBytes();

         String shttpdata = new String(hisdata, 0, hisdata.length);

         hpane.setText(shttpdata);
      }
      catch(Exception e) {
         System.err.println("Error:" + e);
         e.printStackTrace();
         System.err.println("Page=" + httpurl);
      }
   }

   public void setPage(String httpdata) {

      try  {
         if (httpdata == null) {
            System.out.println("Null setPage");
            return;
         }

         // The current URL is saved before loading, so lastpage names the page that was replaced.
         if (hpane.getPage() == null)
            lastpage = null;
         else
            lastpage = hpane.getPage().toString();

         hpane.setPage(httpdata);

      }
      catch(Exception e) {
         System.err.println("Error:" + e);
         e.printStackTrace();
         System.err.println("Page=" + httpdata);
      }
   }

   class SWMouse extends MouseAdapter {
      public void mouseClicked(MouseEvent event) {
         Object source =  event.getSource();

      }
   }

   class Hyperactive implements HyperlinkListener {
      public void hyperlinkUpdate(HyperlinkEvent e) {

         // Only activations (clicks) act; hover enter and exit events are ignored.
         if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            hpane = (JEditorPane) e.getSource();

            // Links inside a frameset are passed to the HTML document so only the target frame
            // reloads; any other link replaces the whole pane's page.
            if(!(e instanceof HTMLFrameHyperlinkEvent)) {

               try {
                  if(e.getURL()!=null){

                     if (hpane.getPage() == null)
                        lastpage = null;
                     else
                        lastpage = hpane.getPage().toString();

                     hpane.setPage(e.getURL());
                  }
               } catch (Throwable t) {
                  t.printStackTrace();
               }

            }else{
               HTMLFrameHyperlinkEvent evt =(HTMLFrameHyperlinkEvent)e;
               HTMLDocument doc = (HTMLDocument)hpane.getDocument();
               doc.processHTMLFrameHyperlinkEvent(evt);
            }
         }
      }
   }

   class DisplayActionListener implements ActionListener {
      public void actionPerformed (ActionEvent ae) {
         Object object = ae.getSource();
         if (object == displays) {
            String chosensetting = "";
            try {
               chosensetting = (String)displays.getSelectedItem();
               // Removes the eight-character prefix "Display ", so "Display 2" yields 2.
               chosensetting = chosensetting.substring(8);
               int display = Integer.parseInt(chosensetting);

               // The shown URL is captured before the old frame goes away, because createFrame
               // replaces hpane with an empty pane.
               URL tu = hpane.getPage();
               if ( sframe != null )
                  sframe.dispose();

               sframe = createFrame(display);

               if ( tu != null )
                  hpane.setPage(tu.toString());

               // createFrame has already set curdisplay to this index, so show only makes the new
               // frame visible instead of rebuilding it again.
               show(display);
            }
            catch(Exception e) {
               // Any failure during the rebuild, not only a bad number, ends here and leaves
               // whatever frame state had been reached.
               System.err.println("Invalid Display:" + chosensetting);
            }
         }
      }
   }

   /**
    * Implemented by owners that need to react when the user closes the window; by default the
    * frame is only hidden on close, not disposed.
    */
   public interface HttpWinCallBackIF {
      public void httpWinClosed();
   }
}
