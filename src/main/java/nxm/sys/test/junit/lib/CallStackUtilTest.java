/*
 * Checks CallStackUtil.getCaller, which the assertions expect to return the stack frame that
 * called into the given class, skipping further listed classes, or null when the class is not on
 * the stack. testGetCaller reaches the two checking methods through the Wrapper subclasses. The
 * expected caller is therefore always testGetCaller in this class. testLogSpeedMetrics drives
 * LogUtilities.log with a message supplier many times. Both tests scale their loop counts through
 * the shared static logCount.
 */
package nxm.sys.test.junit.lib;

import java.lang.reflect.Method;
import java.util.logging.Level;

import nxm.sys.lib.CallStackUtil;
import nxm.sys.lib.LogUtilities;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

import org.hamcrest.CoreMatchers;
import org.hamcrest.MatcherAssert;
import org.junit.Test;

/**
 * Test class for the CallStackUtil class
 */
public class CallStackUtilTest extends NMTestCase {

    /**
     * ctor
     * @param testName
     */
    public CallStackUtilTest(final String testName) {
        this(testName, null);
    }
    /**
     * Static and shared by every instance and test method. Once a metrics run raises it to 100000,
     * it stays raised for any later test in the same JVM.
     */
    private static int logCount = 1;
    /**
     * ctor
     * @param testName
     * @param caller
     */
    public CallStackUtilTest(final String testName, Midas caller) {
        super(testName, caller);
        caller = (caller==null) ? getMidas() : caller;
    }

    /**
     * Returns the caller of this class.
     */
    static StackTraceElement heWhoCalledMe() {
        // Passes this class as the one to look past, so the result is whatever frame called into
        // CallStackUtilTest.
        return CallStackUtil.getCaller(CallStackUtilTest.class);
    }

    /**
     * Test method for {@link nxm.sys.lib.CallStackUtil#getCaller}.
     * @throws Exception . . .
     */
    @Test
    public void testGetCaller() throws Exception {
        // isUnittestMetrics is inherited from NMTestCase; when it returns true the loops below run
        // 100000 times instead of once.
        if ( isUnittestMetrics("running metrics for "+this.getName()+"()") ){
            logCount = 100000;
        }
        // Wrapper1 calls runTestFromWrapper1 5 × logCount times directly, then once more through
        // reflection.
        new Wrapper1().runTest(this);

        for (int i=0; i<logCount; i++) {
            new Wrapper2().runTest(this);
        }

    }
    /**
     * The expected class name in every caller assertion is the fully qualified one from getName,
     * not the simple name.
     */
    static String thisClassName = CallStackUtilTest.class.getName();

    public void testLogSpeedMetrics(){
        if ( isUnittestMetrics("running metrics for "+this.getName()+"()") ){
            logCount = 100000;
        }

        String propsFileName = "propsFileName";
        String keyStoreFile = "keyStoreFile";
        String trustStoreFile = "trustStoreFile";
        String keyStorePasswd = "keyStorePasswd";
        String trustStorePasswd = "trustStorePasswd";
        String keyStorePasswdFile = "keyStorePasswdFile";
        String capiEnabled = "capiEnabled";
        String nssEnabled = "nssEnabled";
        String pkcs11Config = "pkcs11Config";
        String pksc11Provider = "pksc11Provider";
        String sslContextType = "sslContextType";
        String keyStoreType = "keyStoreType";
        String trustStoreType = "trustStoreType";
        String keyMgrAlgorithm = "keyMgrAlgorithm";
        String trustMgrAlgorithm = "trustMgrAlgorithm";
        String certFilterClass = "certFilterClass";
        String certSelector = "certSelector";

        // The outer loop runs once, so the total is logCount calls at FINEST.
        for (int j=0; j<1; j++){
            for (int i=0; i<logCount; i++){
                metricsWrapperSupplier(Level.FINEST,
                        propsFileName,
                        keyStoreFile,
                        trustStoreFile,
                        keyStorePasswd,
                        trustStorePasswd,
                        keyStorePasswdFile,
                        capiEnabled,
                        nssEnabled,
                        pkcs11Config,
                        pksc11Provider,
                        sslContextType,
                        keyStoreType,
                        trustStoreType,
                        keyMgrAlgorithm,
                        trustMgrAlgorithm,
                        certFilterClass,
                        certSelector);
            }
        }

    }

    /**
     * Takes the seventeen values as parameters and forwards them to supplyLog inside a lambda. The
     * text is built only if LogUtilities invokes the supplier.
     */
    private static void metricsWrapperSupplier(final Level logLevel, String propsFileName,
            String keyStoreFile, String trustStoreFile, String keyStorePasswd, String trustStorePasswd,
            String keyStorePasswdFile, String capiEnabled, String nssEnabled, String pkcs11Config,
            String pksc11Provider, String sslContextType, String keyStoreType, String trustStoreType,
            String keyMgrAlgorithm, String trustMgrAlgorithm, String certFilterClass, String certSelector) {
        propsFileName = "TEST";
        // A lambda may capture only effectively final locals, and propsFileName is reassigned
        // above. So all values go through this final array. String.valueOf on a String argument
        // resolves to valueOf(Object), which turns null into "null".
        final String[] loggingValues = { propsFileName,
                keyStoreFile,
                trustStoreFile,
                keyStorePasswd,
                trustStorePasswd,
                keyStorePasswdFile,
                String.valueOf( capiEnabled ),
                String.valueOf( nssEnabled ),
                pkcs11Config,
                pksc11Provider,
                sslContextType,
                keyStoreType,
                trustStoreType,
                keyMgrAlgorithm,
                trustMgrAlgorithm,
                certFilterClass,
                certSelector };

        // Passes the class as the logging source and the lambda as a Supplier, so building the
        // message can be skipped or deferred.
        LogUtilities.log(CallStackUtilTest.class,
                logLevel,
                () -> supplyLog(loggingValues[0],
                        loggingValues[1],
                        loggingValues[2],
                        loggingValues[3],
                        loggingValues[4],
                        loggingValues[5],
                        loggingValues[6],
                        loggingValues[7],
                        loggingValues[8],
                        loggingValues[9],
                        loggingValues[10],
                        loggingValues[11],
                        loggingValues[12],
                        loggingValues[13],
                        loggingValues[14],
                        loggingValues[15],
                        loggingValues[16]));
    }

    private static String supplyLog(String propsFileName,
            String keyStoreFile,
            String trustStoreFile,
            String keyStorePasswd,
            String trustStorePasswd,
            String keyStorePasswdFile,
            String capiEnabled,
            String nssEnabled,
            String pkcs11Config,
            String pksc11Provider,
            String sslContextType,
            String keyStoreType,
            String trustStoreType,
            String keyMgrAlgorithm,
            String trustMgrAlgorithm,
            String certFilterClass,
            String certSelector){

        // The initial capacity of 32768 chars lets all the appends below fit without regrowing the
        // buffer.
        StringBuilder debugStr = new StringBuilder( 32768 );

        final char NEWLINE = '\n';

        debugStr.append( "\n+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" );
        // The system properties, both password values and both queries are written as fixed
        // literal text. The corresponding parameters are never read into the output.
        debugStr.append( "Java System Properties:" ).append( "toStr(System.getProperties())" ).append( NEWLINE );
        debugStr.append( "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" );
        debugStr.append( "SSLUtilities.initSSLContext(..) initializing with:\n" );
        debugStr.append( "  props              = " ).append( propsFileName       ).append( NEWLINE );
        debugStr.append( "  keyStoreFile       = " ).append( keyStoreFile        ).append( NEWLINE );
        debugStr.append( "  trustStoreFile     = " ).append( trustStoreFile      ).append( NEWLINE );
        debugStr.append( "  keyStorePasswd     = " ).append( "passwdToStr(keyStorePasswd)" ).append( NEWLINE );
        debugStr.append( "  trustStorePasswd   = " ).append( "passwdToStr(trustStorePasswd)" ).append( NEWLINE );
        debugStr.append( "  keyStorePasswdFile = " ).append( keyStorePasswdFile  ).append( NEWLINE );
        debugStr.append( "  capiEnabled        = " ).append( capiEnabled         ).append( NEWLINE );
        debugStr.append( "  nssEnabled         = " ).append( nssEnabled          ).append( NEWLINE );
        debugStr.append( "  pkcs11Config       = " ).append( pkcs11Config        ).append( NEWLINE );
        debugStr.append( "  pksc11Provider     = " ).append( pksc11Provider      ).append( NEWLINE );
        debugStr.append( "  sslContextType     = " ).append( sslContextType      ).append( NEWLINE );
        debugStr.append( "  keyStoreType       = " ).append( keyStoreType        ).append( NEWLINE );
        debugStr.append( "  trustStoreType     = " ).append( trustStoreType      ).append( NEWLINE );
        debugStr.append( "  keyMgrAlgorithm    = " ).append( keyMgrAlgorithm     ).append( NEWLINE );
        debugStr.append( "  trustMgrAlgorithm  = " ).append( trustMgrAlgorithm   ).append( NEWLINE );
        debugStr.append( "  certFilterClass    = " ).append( certFilterClass     ).append( NEWLINE );
        debugStr.append( "  certSelector       = " ).append( certSelector        ).append( NEWLINE );
        debugStr.append( "  -------------------------------------------------------------------------\n" );
        debugStr.append( "  userQuery          = " ).append( "userQuery"  ).append( NEWLINE );
        debugStr.append( "  groupQuery         = " ).append( "groupQuery" ).append( NEWLINE );
        debugStr.append( "+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++\n" );

        return debugStr.toString();

    }

    /**
     * Called from a different class than CallStackUtilTest => caller is the Wrapper class
     * unless we explicitly exclude it.
     */
    void runTestFromWrapper1() {
        StackTraceElement caller = CallStackUtil.getCaller(Wrapper1.class);
        MatcherAssert.assertThat(caller.getClassName(), CoreMatchers.is( thisClassName ));
        MatcherAssert.assertThat(caller.getFileName(), CoreMatchers.is("CallStackUtilTest.java"));
        MatcherAssert.assertThat(caller.getMethodName(), CoreMatchers.is("testGetCaller"));
        MatcherAssert.assertThat(caller.isNativeMethod(), CoreMatchers.is(false));

        // Wrapper is abstract and never has a frame of its own. Adding it, or Integer below, which
        // is not on the stack, as an extra class must leave the result unchanged.
        caller = CallStackUtil.getCaller(Wrapper1.class, Wrapper.class);
        MatcherAssert.assertThat(caller.getClassName(), CoreMatchers.is( thisClassName ));
        MatcherAssert.assertThat(caller.getFileName(), CoreMatchers.is("CallStackUtilTest.java"));
        MatcherAssert.assertThat(caller.getMethodName(), CoreMatchers.is("testGetCaller"));
        MatcherAssert.assertThat(caller.isNativeMethod(), CoreMatchers.is(false));

        caller = CallStackUtil.getCaller(Wrapper1.class, Integer.class);
        MatcherAssert.assertThat(caller.getClassName(), CoreMatchers.is( thisClassName ));
        MatcherAssert.assertThat(caller.getFileName(), CoreMatchers.is("CallStackUtilTest.java"));
        MatcherAssert.assertThat(caller.getMethodName(), CoreMatchers.is("testGetCaller"));
        MatcherAssert.assertThat(caller.isNativeMethod(), CoreMatchers.is(false));
    }

    /**
     * Called through the ignored Hidden class; excluding a class that is not
     * on the stack yields no caller.
     */
    void runTestFromWrapper2() {
        // Integer never appears on the stack, so no caller exists and the result is expected to be
        // null.
        StackTraceElement caller = CallStackUtil.getCaller(Integer.class);
        MatcherAssert.assertThat(caller, CoreMatchers.nullValue());

        // The stack runs testGetCaller → Wrapper2.runTest → Hidden.runTest → here. The frame that
        // called into Wrapper2 is testGetCaller, and the frames below Wrapper2 are passed over.
        caller = CallStackUtil.getCaller(Wrapper2.class);
        MatcherAssert.assertThat(caller.getClassName(), CoreMatchers.is( thisClassName ));
        MatcherAssert.assertThat(caller.getFileName(), CoreMatchers.is("CallStackUtilTest.java"));
        MatcherAssert.assertThat(caller.getMethodName(), CoreMatchers.is("testGetCaller"));
        MatcherAssert.assertThat(caller.isNativeMethod(), CoreMatchers.is(false));
    }

    /**
     * A common supertype lets a test name all the wrappers at once as an extra class to skip.
     */
    abstract static class Wrapper {
        abstract void runTest(CallStackUtilTest that) throws Exception;
    }

    static class Wrapper1 extends Wrapper {
        @Override
        void runTest(CallStackUtilTest that) throws Exception {
            for (int i=0; i<5; i++){
                for (int j=0; j<logCount; j++){
                    that.runTestFromWrapper1();
                }
            }
            // getDeclaredMethod finds the package-private method. The reflective frames then lie
            // between Wrapper1 and the checking method, below Wrapper1 on the stack. The same
            // assertions must still hold there.
            Method m = CallStackUtilTest.class.getDeclaredMethod("runTestFromWrapper1");
            m.invoke(that);
        }
    }

    private static class Wrapper2 extends Wrapper {
        @Override
        void runTest(CallStackUtilTest that) throws Exception {
            new Hidden().runTest(that);
        }
    }

    /**
     * Marked with CallStackUtil.IgnoreStackElement. Its frame sits between Wrapper2.runTest and
     * runTestFromWrapper2 whenever the Wrapper2 checks run.
     */
    @CallStackUtil.IgnoreStackElement
        private static class Hidden {
            void runTest(CallStackUtilTest that) {
                that.runTestFromWrapper2();
            }
        }


}
