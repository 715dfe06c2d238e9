/*
 * Checks that GPrimitive recognizes plot primitives and can reach, by reflection, the window and
 * graphics container they hold. Setup builds one MWindow holding an MJPanel and assigns it to both
 * a plottester and a plot, so each test expects the same window and panel back from either object.
 * When the shell reports a headless environment, setup builds nothing, and every test logs a skip
 * message and returns without asserting.
 */
package nxm.sys.test.junit.lib;

import java.awt.Container;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.libg.GPrimitive;
import nxm.sys.libg.MJPanel;
import nxm.sys.libg.MWindow;
import nxm.sys.prim.plot;
import nxm.sys.test.junit.NMTestCase;
import nxm.sys.test.plottester;

import org.junit.Before;

public class GPrimitiveTest extends NMTestCase {
    Midas midas = getMidas();
    plottester pt;
    plot plot;
    MWindow mw;
    Container panel;
    public GPrimitiveTest(String testMethodName) {
        this(testMethodName, null);
    }

    public GPrimitiveTest(String testMethodName, Midas midas) {
        super(testMethodName, midas);
    }

    /**
     * Set only by setUp; each test checks it first, because the plot objects, window and panel
     * stay null when headless.
     */
    boolean skippingBecauseHeadless = false;

    @Override
    @Before
    public void setUp() {
        if(Shell.isHeadless()) {
            skippingBecauseHeadless = true;
            return;
        }
        pt = new plottester();
        plot = new plot();
        panel = new MJPanel();
        mw = new MWindow();
        // The panel is attached to the window before it is shared, since the container lookups
        // must return exactly this instance for both objects.
        mw.panel = panel;
        pt.MW = mw;
        plot.MW = mw;
    }
    

    public void testIsInstance() {
        if(skippingBecauseHeadless) {
            getMidas().info("Skipping testIsInstance because HEADLESS");
            return;
        }
        assertTrue(GPrimitive.isInstance(pt));
        assertTrue(GPrimitive.isInstance(plot));
    }

    public void testGetMWindowViaReflection() {
        if(skippingBecauseHeadless) {
            getMidas().info("Skipping testGetMWindowViaReflection because HEADLESS");
            return;
        }
        assertEquals(mw, GPrimitive.getMWindowViaReflection(plot));
        assertEquals(mw, GPrimitive.getMWindowViaReflection(pt));
    }

    public void testGetGraphicsContainerViaReflection() {
        if(skippingBecauseHeadless) {
            getMidas().info("Skipping testGetGraphicsContainerViaReflection because HEADLESS");
            return;
        }
        assertEquals(panel, GPrimitive.getGraphicsContainerViaReflection(plot));
        assertEquals(panel, GPrimitive.getGraphicsContainerViaReflection(pt));
    }
}
