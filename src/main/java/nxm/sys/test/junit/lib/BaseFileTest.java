/*
 * Tests BaseFile against the equals/hashCode contract, its file-name case handling under the two
 * Midas behaviours, and its Closeable type. Each equality check first opens both files from their
 * paths, then compares them, then closes them. The path lists are fixed arrays built on the
 * inherited urlDat prefix.
 */
package nxm.sys.test.junit.lib;

import java.io.Closeable;

import nxm.sys.lib.BaseFile;
import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;

public class BaseFileTest extends NMTestCase {

    public BaseFileTest(String methodName) {
        this(methodName, null);
    }
    public BaseFileTest(String methodName, Midas midas){
        super(methodName, midas);
    }
    
    /**
     * The first loop of testHashCode opens each path twice, and the third loop pairs each path
     * with the next one. So the order of entries decides which pairs get compared.
     */
    private static final String[] test_files = {
        urlDat+"test1000.prm",
        urlDat+"test2000_cf.prm",
        urlDat+"test2000_tcprec.prm",
        urlDat+"test3000.prm",
        urlDat+"test6000.prm",
        urlDat+"testxy3000.prm",
        urlDat+"testxy6000.prm",
        urlDat+"world.prm"
    };
    
    /**
     * The second loop of testHashCode reads this array and test_files_2 with the same index, up to
     * test_files_1.length. Both arrays must therefore keep equal length and matching order.
     */
    private static final String[] test_files_1 = {
        urlDat+"test1000_eeei.prm",
        urlDat+"test3000_eeei.prm"
    };
    
    private static final String[] test_files_2 = {
        urlDat+"test1000_ieee.prm",
        urlDat+"test3000_ieee.prm"
    };
    
    public void testHashCode() {
        
        for (int i=0; i<test_files.length; i++) {
            BaseFile bf1 = new BaseFile(null, test_files[i]);
            BaseFile bf2 = new BaseFile(null, test_files[i]);
            bf1.open();
            bf2.open();
            boolean areEqual = bf1.equals(bf2);
            int hash1 = bf1.hashCode();
            int hash2 = bf2.hashCode();
            this.assertTrue("testHashCode: BaseFiles Equal", areEqual);
            this.assertTrue("testHashCode: BaseFile HashCodes Equal", hash1==hash2);
            bf1.close();
            bf2.close();
        }
        
        // Hash codes are compared only when equals reports true, since files from different paths
        // may rightly differ; only equal objects are required to hash alike.
        for (int i=0; i<test_files_1.length; i++) {
            BaseFile bf1 = new BaseFile(null, test_files_1[i]);
            BaseFile bf2 = new BaseFile(null, test_files_2[i]);
            bf1.open();
            bf2.open();
            if ( bf1.equals(bf2)) {
                int hash1 = bf1.hashCode();
                int hash2 = bf2.hashCode();
                this.assertTrue("testHashCode: BaseFile HashCodes Equal", hash1==hash2);
            }
            bf1.close();
            bf2.close();
        }
        
        // The loop stops at length-1 so that i+1 stays in range; with eight paths it checks seven
        // neighbour pairs. Inequality is asserted only when the hashes differ, because differing
        // hashes must rule out equality while equal hashes prove nothing.
        for (int i=0; i<test_files.length-1; i++) {
            BaseFile bf1 = new BaseFile(null, test_files[i]);
            BaseFile bf2 = new BaseFile(null, test_files[i+1]);
            bf1.open();
            bf2.open();
            int hash1 = bf1.hashCode();
            int hash2 = bf2.hashCode();
            if (hash1!=hash2){
                this.assertFalse("testHashCode: BaseFile Not Equal", bf1.equals(bf2));
            }
            bf1.close();
            bf2.close();
        }
    }
    /**
     * Test that a BaseFile preserves the case of the filename regardless of Java
     * or Macro usage and that it preserves the Fortran "natural case"
     */
    public void testJavaVsMidasKeepCase(){
        String[] testCasingFiles = new String[] { "ALL_UPPER_CASE_FN_20230417", "MixedCaseFileName.txt", "lowercasefn.tmp"};
        Midas midasMacro = new Midas();
        midasMacro.setIfJavaBehavior( false );
        this.checkCase(testCasingFiles, midasMacro);
        Midas midasJava = new Midas();
        midasJava.setIfJavaBehavior( true );
        this.checkCase(testCasingFiles, midasJava);
    }

    /**
     * Under macro behaviour a name written wholly in upper case is expected back in lower case,
     * and any name with a lower-case letter is kept as given. Under Java behaviour every name is
     * kept as given.
     */
    private void checkCase(String [] filenames, Midas thismidas) {
        String usage;
        String expected;
        String actual;
        for (String fn: filenames) {
            BaseFile bf = new BaseFile(thismidas, fn);
            boolean isJavaUsage = thismidas.isJavaBehavior();
            usage = isJavaUsage ? "Java" : "Macro";
            expected = fn;
            actual = bf.getFileName().toString();
            // Example: "MixedCaseFileName.txt" upper-cases to a different string, so it is
            // expected unchanged even under macro behaviour.
            if ( !isJavaUsage && fn.toUpperCase().equals( fn ) ){
                expected = expected.toLowerCase();
            }
            assertEquals( usage + " usage BaseFile name:" + bf.getFileName(), expected, actual );
            bf.close();
        } 
         
    }

    public void testIsCloseable() {
        // The no-argument instance is closed without ever being opened.
        BaseFile bfile = new BaseFile();
        this.assertTrue("testCloseable BaseFile is instance of Closeable ", bfile instanceof Closeable);
        bfile.close();
    }



}
