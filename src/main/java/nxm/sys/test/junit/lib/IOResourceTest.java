/*
 * Tests two ways IOResource creates resources. A private static handler lookup is expected to
 * return an HttpResource for an https string, a TarResource for a tar string, and null for plain
 * http. getInstance builds a resource from a mode, a name, a buffer type and a qualifier table.
 * setUp stores the test's Midas context, so the test can check that getInstance hands that same
 * context to the resource it creates.
 */
package nxm.sys.test.junit.lib;

import java.lang.reflect.Method;

import nxm.sys.lib.HttpResource;
import nxm.sys.lib.IOResource;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.lib.TarResource;
import nxm.sys.test.junit.NMTestCase;

/**
 * Tests for {@link IOResource}.
 *
 */
public class IOResourceTest extends NMTestCase {
    private Midas M;
    public IOResourceTest(String testName) {
        this(testName, new Midas());
    }
    public IOResourceTest(String testName, Midas midas) {
        super(testName, midas);
    }
    @Override
    public void setUp() {
        M = getMidas();
    }

    public void testGetUserResource() {
        // Uses the shell's current context instead of the stored field; it serves only to log the
        // skip warning under a Gradle build.
        Midas M = Shell.getMidasContext();
        if(Shell.isGradleBuild()) {
            M.warning("nxm.sys.junit.lib.IOResourceTest skipping testGetUserResource() because fails in Gradle build");
            return;
        }
        Class<IOResource> ioResource = IOResource.class;
        try { 
            // The handler is private and static, so it is fetched by reflection, made accessible
            // and invoked with a null receiver.
            Method method = ioResource.getDeclaredMethod("getUserResourceHandler", String.class);
            method.setAccessible(true);
            String testHttps = "https://somesite.com/somepage";
            String testHttp = "http://somesite.com";
            String tarFile = "tar://somesite.com";
            // set to return the actual resource when a resource passed in
            assertTrue("getUserResource() will fail if the https resource is not defined.", 
                    method.invoke(null, testHttps) instanceof HttpResource );
            assertTrue("getUserResource() will fail if the tar resource is not defined.", 
                    method.invoke(null, tarFile) instanceof TarResource );
            assertNull("getUserResource() should return null for undefined resource", 
                    method.invoke(null, testHttp ));
        } catch (Exception e) { 
            fail("Failed test with exception:" + e );
        }

    }

    public void testGetInstance() {
        // With an HTTPS resource group qualifier, the created resource must report the same Midas
        // object passed in as its context.
        Table t = new Table("{RG=HTTPS}");
        // mode 5 and buffer type 1 as raw values
        IOResource ior = IOResource.getInstance(M, 5, 
                "http://files.example/test/hugefile.tmp", 
                1, t);
        assertEquals("getInstance() with quals with RG (Resource Group) gets fully initialized.", M, ior.getContext());
    }
}
