package nxm.sys.test.junit.lib;

import nxm.sys.lib.Foreign;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import nxm.sys.test.junit.NMTestCase;

/**
 * JUnit tests for <code>nxm.sys.lib.Foreign</code>.
 * @see nxm.sys.lib.Foreign
 * 
 */
public final class ForeignTest extends NMTestCase {
    
    /**
     * Kept separately because the one-argument constructor passes null, so M may be null when
     * tests run.
     */
    private Midas M;
    
    /**
     * The command name is chosen so that no such executable is expected to exist, forcing the
     * failure path.
     */
    private static final String NON_EXISTENT_CMD = "NON_EXISTENT_CMD_NXMXXX arg1 arg2 arg3";
    
    /**
     * Construct a ForeignTest object and associate it with a JUnit
     * test suite.
     * @param   name                     Name of the JUnit test
     */
    public ForeignTest(String name) {
        this(name,null);
    }
    
    public ForeignTest(String testName, Midas midas) {
        super(testName,midas);
        M = midas;
    }
    
    public void testRunInternal() {
        String cmdline = NON_EXISTENT_CMD;
        try {
            Foreign.runInternal( M, cmdline);
            fail("should not be able to execute command: "+cmdline);
        }
        catch( MidasException e ) {
            String errMsg = e.getMessage();
            // The message must contain the full command line, arguments included, not just the
            // program name.
            assertTrue("Exception should contain the command to execute: "+e
                            , (errMsg!=null && errMsg.contains(cmdline)));
        }
    }
    public void testRun() {}
    public void testToString() {}
    public void testRunExternal() {}
}
