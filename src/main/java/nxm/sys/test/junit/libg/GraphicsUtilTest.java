package nxm.sys.test.junit.libg;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.libg.MJPanel;
import nxm.sys.libg.MWindow;
import nxm.sys.libg.MidasFrame;
import nxm.sys.test.junit.NMTestCase;

import org.junit.Before;

/**
 * Graphics util tester class.
 */
public class GraphicsUtilTest extends NMTestCase {
    
    MWindow mw;
    MJPanelTester mjpExtendsInc;
    MJPanel    mjpExtendsLibg;

    /** Constructor for GraphicsUtilTest. */
    public GraphicsUtilTest (String methodName) {
        this (methodName, null);
    } // end Constructor

    /** Constructor for GraphicsUtilTest. */
    public GraphicsUtilTest (String methodName, Midas midas) {
        super(methodName, midas);
    } // end Constructor
    
    /**
     * Set in setUp when the shell is headless. The window and panels are then never built, so
     * every test must check this flag before touching them.
     */
    boolean skippingBecauseHeadless = false;
    @Override
    @Before 
    public void setUp() {
        // setUp runs before each test method, so each test gets its own window and panels.
        if (Shell.isHeadless()) {
            skippingBecauseHeadless = true;
            return;
        } // end if
        
        mw = new MWindow();
        mjpExtendsInc  = new MJPanelTester();
        mjpExtendsLibg = new MJPanel();
        
        // Both panels share the one MWindow, so each reflection lookup below is expected to return
        // that same mw.
        mjpExtendsInc.setMWindow(mw);
        mjpExtendsLibg.setMWindow(mw);
    } // end setUp

    /**
     * Check that both test panels are recognized by <code>MidasFrame.isMidasFrame</code>.
     */    
    public void testIsMidasFrame() {
        if (skippingBecauseHeadless) {
            getMidas().info("Skipping testIsMidasFrame because HEADLESS");
            return;
        } // end if
        
        assertTrue("This is an instance of inc.MidasFrame",  MidasFrame.isMidasFrame(mjpExtendsInc));
        assertTrue("This is an instance of libg.MidasFrame", MidasFrame.isMidasFrame(mjpExtendsLibg));
    } // end testIsMidasFrame
    
    
    /**
     * Check that <code>MidasFrame.getMidasFrameMWindowViaReflection</code> returns the MWindow set on each test panel.
     */ 
    public void testGetMidasFrameMWindowViaReflection() {
        
        if (skippingBecauseHeadless) {
            getMidas().info("Skipping testGetMidasFrameMWindowViaReflection because HEADLESS");
            return;
        } // end if 
        
        assertEquals("Should get the correct MWindow from the MidasFrame", mw, MidasFrame.getMidasFrameMWindowViaReflection(mjpExtendsInc));
        assertEquals("Should get the correct MWindow from the MidasFrame", mw, MidasFrame.getMidasFrameMWindowViaReflection(mjpExtendsLibg));
    } // end testGetMidasFrameMWindowViaReflection

    
} // end GraphicsUtilTest
