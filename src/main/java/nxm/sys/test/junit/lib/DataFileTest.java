/*
 * JUnit tests for DataFile, run against sample data files reached through urlDat and urlSysTest
 * and against temporary files that the tests create and then delete. Most tests construct a
 * DataFile, open it, check one behaviour (equality and hashing, name casing and extension rules,
 * record limits and definitions, reading and writing data and keywords, units lookup, time
 * duration, or file-type detection), and close it before the next step. The midasMacro context,
 * set to non-Java behaviour in the constructor, is shared by tests that need that name handling.
 * Tests that depend on a real file system return early under Gradle, Web Start or jar roots.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;

import nxm.sys.inc.InternalUseOnly;
import nxm.sys.inc.Units;
import nxm.sys.lib.BaseFile;
import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.IOResource;
import nxm.sys.lib.Keywords;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

/**
 * Test class for {@link DataFile} lib classes.
 */
public class DataFileTest extends NMTestCase {
    /**
     * Delegates with a null Midas, so NMTestCase is left to supply the context.
     */
    public DataFileTest(String methodName) {
        this(methodName, null);
    }

    public DataFileTest(String methodName, Midas midas) {
        super(methodName, midas);
        // Field initializers run after super() and before this line, so midasMacro already holds
        // its clone here and this switch affects only the clone, not the shared context returned
        // by getMidas().
        midasMacro.setIfJavaBehavior(false);
    }

    /**
     * Sample files for testEquals: each one is opened twice and the two handles must be equal.
     */
    private static final String[] test_files = {
      urlDat+"test1000.prm",
      urlDat+"test2000_cf.prm",
      urlDat+"test2000_tcprec.prm",  // Extended Header
      urlDat+"test3000.prm",
      urlDat+"test6000.prm",
      urlDat+"testxy3000.prm",
      urlDat+"sv1.prm",
      urlDat+"testxy6000.prm",
      urlDat+"world.prm",
      };

    /**
     * Indexed in parallel with test_files_2, so both arrays must have the same length and matching
     * order, because testEquals pairs element ii of one with element ii of the other.
     */
    private static final String[] test_files_1 = {
      urlDat+"test1000_eeei.prm",
      urlDat+"test3000_eeei.prm",
      };

    private static final String[] test_files_2 = {
      urlDat+"test1000_ieee.prm",
      urlDat+"test3000_ieee.prm",
      };

    /**
     * This set tracks files which should be skipped when running as Java Web Start.
    */
    private static final HashSet<String> skipInWebStart = new HashSet<String>();

    /**
     * A private copy of the context, so changing its Java-behaviour setting does not alter the
     * context that other tests use.
     */
    Midas midasMacro = getMidas().cloneOf();

    /**
     * Tests the implementation of the <code>equals</code> and <code>hashCode</code> methods
     */
    public void testEquals() {
        Midas M = getMidasContext();
        final boolean runningInWebStart = Shell.isWebStart();
        // Checks reflexive equality: two independent opens of one file must compare equal and give
        // the same hash.
        for (String testfile : test_files) {
            if (runningInWebStart && skipInWebStart.contains(testfile)) {
                warn("Skipping file with extended header until Bug 1899 is fixed: "+testfile);
                continue;
            }
            DataFile df1 = new DataFile(M, testfile);
            DataFile df2 = new DataFile(M, testfile);
            df1.open();
            df2.open();
            boolean areEqual = df1.equals(df2);
            int hash1 = df1.hashCode();
            int hash2 = df2.hashCode();
            assertTrue("testHashCode: DataFiles Equal for " + testfile, areEqual);
            assertEquals("testHashCode: DataFile HashCodes Equal for " + testfile, hash1, hash2);
            df1.close();
            df2.close();
        }
        // Compares each file with its counterpart in test_files_2; equality is optional here, but
        // if equals holds then hashCode must match, as the equals/hashCode contract requires.
        for (int ii=0; ii<test_files_1.length; ii++) {
            String testfile1 = test_files_1[ii];
            String testfile2 = test_files_2[ii];
            if (runningInWebStart) {
                if (skipInWebStart.contains(testfile1)) {
                    warn("Skipping file with extended header until Bug 1899 is fixed: "+testfile1);
                    continue;
                }
                if (skipInWebStart.contains(testfile2)) {
                    warn("Skipping file with extended header until Bug 1899 is fixed: "+testfile2);
                    continue;
                }
            }
            DataFile df1 = new DataFile(M, testfile1);
            DataFile df2 = new DataFile(M, testfile2);
            df1.open();
            df2.open();
            // Only an equal pair is checked for hash agreement, because unequal objects may still
            // share a hash.
            if (df1.equals(df2)) {
                int hash1 = df1.hashCode();
                int hash2 = df2.hashCode();
                assertEquals("testHashCode: DataFile HashCodes Equal for " + testfile1 + " and " + testfile2, hash1, hash2);
            }
            df1.close();
            df2.close();
        }
        // Compares neighbouring files in test_files_1 using the contrapositive of the contract:
        // different hashes must mean not equal. Equal hashes prove nothing, so that case is not
        // asserted.
        for (int ii=0; ii<test_files_1.length-1; ii++) {
            String testfile1 = test_files_1[ii];
            String testfile2 = test_files_1[ii+1];
            if (runningInWebStart) {
                if (skipInWebStart.contains(testfile1)) {
                    warn("Skipping file with extended header until Bug 1899 is fixed: "+testfile1);
                    continue;
                }
                if (skipInWebStart.contains(testfile2)) {
                    warn("Skipping file with extended header until Bug 1899 is fixed: "+testfile2);
                    continue;
                }
            }
            DataFile df1 = new DataFile(M, testfile1);
            DataFile df2 = new DataFile(M, testfile2);
            df1.open();
            df2.open();
            int hash1 = df1.hashCode();
            int hash2 = df2.hashCode();
            if (hash1 != hash2) {
                assertFalse("testHashCode: DataFile Not Equal for " + testfile1 + " and " + testfile2, df1.equals(df2));
            }
            df1.close();
            df2.close();
        }
    }

    /**
     * Checks creation of DataFile name between Java and Midas modes.
     */
    public void testJavaVsMidasKeepCase() {
        // One name in each casing style. The first contains only upper-case letters, digits and
        // underscores, so toUpperCase() returns it unchanged and the lower-casing rule applies to
        // it; the other two are mixed or lower case and are expected to come back unchanged.
        String[] testCasingFiles = new String[] {"ALL_UPPER_CASE_FN_20230417","MixedCaseFileName.txt","lowercasefn.tmp"};
        // This local shadows the midasMacro field, so these checks use a fresh context and not the
        // clone made at construction.
        Midas midasMacro = new Midas();
        midasMacro.setIfJavaBehavior(false);
        // creation using midas setting
        check2ArgCase(testCasingFiles, midasMacro);
        // 524288 is 0x80000, the bit that checkFlagArgCases treats as keep-case, so each context
        // is tested once without that flag and once with it.
        checkFlagArgCases(testCasingFiles, midasMacro, 0);
        checkFlagArgCases(testCasingFiles, midasMacro, 524288);

        Midas midasJava = new Midas();
        midasJava.setIfJavaBehavior(true);
        // creation using midas setting
        check2ArgCase(testCasingFiles, midasJava);
        checkFlagArgCases(testCasingFiles, midasJava, 0);
        checkFlagArgCases(testCasingFiles, midasJava, 524288);

        // test same using null midas reference
        Midas midasNull = null;
        // A null Midas reference must be accepted by every constructor and treated like macro
        // behaviour in the two-argument case.
        check2ArgCase(testCasingFiles, midasNull);
        checkFlagArgCases(testCasingFiles, midasNull, 0);
        checkFlagArgCases(testCasingFiles, midasNull, 524288);
    }

    /**
     * Checks the DataFile(ref, name) constructor, where only the context decides casing: Java
     * behaviour keeps the name as given, while macro behaviour or a null context lowercases an
     * all-upper-case name. For example, ALL_UPPER_CASE_FN_20230417 is expected as
     * all_upper_case_fn_20230417 under macro behaviour.
     */
    private void check2ArgCase(String[] filenames, Midas thismidas) {
        for (String fn : filenames) {
            DataFile df = new DataFile(thismidas, fn);
            String expected = fn;
            String actual = df.getFileName().toString();
            // A null context counts as macro usage, so the expected name for it is computed the
            // same way as for a context with Java behaviour off.
            boolean isJavaUsage = thismidas != null && thismidas.isJavaBehavior();
            String usage = isJavaUsage ? "Java" : "Macro";
            // if Macro (and null is treated as macro) case not kept
            if (!isJavaUsage && fn.toUpperCase().equals(fn))
                expected = expected.toLowerCase();
            assertEquals(usage + " usage DataFile name:" + df.getFileName(), expected, actual);
            df.close();
        }
    }

    /**
     * Checks the four constructors that take a flags argument; here only the keep-case bit decides
     * casing, whatever the context, so the same expected name is used for all three contexts.
     */
    private void checkFlagArgCases(String[] filenames, Midas thismidas, int flags) {
        boolean keepCase = (flags & 0x80000) != 0; // maintain case flag
        for (String fn : filenames) {
            String expected = fn;
            // without keep case, an all upper case name is lower cased
            if (!keepCase && fn.toUpperCase().equals(fn))
                expected = expected.toLowerCase();
            // Each constructor is closed before the next is built with the same name, so handles
            // are never left open between checks.
            DataFile df = new DataFile(thismidas, fn, flags );
            String actual = df.getFileName().toString();
            assertEquals("DataFile(ref,fileName,flags) with MAINTAINCASE="+keepCase+"  name:" + df.getFileName(), expected, actual);
            df.close();
            df = new DataFile(thismidas, fn, "1000", "SF", flags);
            actual = df.getFileName().toString();
            assertEquals("DataFile(ref,fileName,types,formats,flags) with MAINTAINCASE="+keepCase+" name:" + df.getFileName(), expected, actual);
            df.close();
            // A null hcbin argument must still yield the same file name as the other constructors.
            df = new DataFile(thismidas, fn, null, flags);
            actual = df.getFileName().toString();
            assertEquals("DataFile(ref,fileName,hcbin,flags) with MAINTAINCASE="+keepCase+" name:" + df.getFileName(), expected, actual);
            df.close();
            df = new DataFile(thismidas, fn, "1000", "SF", flags, 1.0d, null);
            actual = df.getFileName().toString();
            assertEquals("DataFile(ref,fileName,types,formats,flags,size,hcbin) with MAINTAINCASE="+keepCase+" name:" + df.getFileName(), expected, actual);
            df.close();
        }
    }

    /**
     * Test the DataFile Constructor:
     * <pre>
     *      DataFile(Object ref, Object name, String types, String formats, int flags)
     * </pre>
     * (deprecated)
     * */
    public void testDeprecatedContructor() {
        DataFile dfNew = null;
        try {
            // dfNew is still null here, so null is passed as the ref argument; the ram: prefix
            // keeps the created file in memory and off the disk.
            dfNew = new DataFile(dfNew, "ram:DeprecatedConstructorT1000", "1000", "CF", 2);
            // open() returns a success flag, which is asserted before keywords are written.
            boolean opened = dfNew.open();
            assertTrue("DataFile creation using 5 arg deprecated constructor", opened);
            Keywords kw = dfNew.getKeywordsObject();
            kw.setKey("S:TESTKEY", "This is a test");
            dfNew.close();
            assertTrue("Write to DataFile created using 5 arg deprecated constructor", true);
        } catch (Exception e) {
            // The stack trace is printed only when a context is available; fail() runs either way.
            Midas M = getMidasContext();
            if(M != null) {
                M.printStackTrace(e);
            }
            fail("test deprecated constructor: DataFile"
                 + " (Object ref,Object name,String types,String formats,int flags)");
        }
    }

    public void testFileName() {
        Midas M = Shell.getMidasContext();
        // Files are created in the directory named by the cwd aux path, which is why this test
        // returns early under Gradle.
        if(Shell.isGradleBuild()) {
            // skipped when tests are run from within gradle
            M.warning("nxm.sys.junit.lib.DataTest skipping testFileName() because fails in Gradle build");
            return;
        }
        // Saved so that the IO options changed by the second loop can be put back after each case.
        String options = getMidasContext().io.getOptions();

        // inputs and results are parallel arrays of 14 entries: entries 0 to 3 go with the flags
        // array, 4 to 10 with coreIO, and 11 to 13 rely on qualifiers written in braces inside the
        // name.
        String[] inputs = new String[]{
               "AXABCXX100101Q",
               "AXABCXX100101Q",
               "AXABCXX100101Q",
               "axabcxx100101q.tmp",
               "THISSHOULDBELOWERAFTERCREATION",
               "THISSHOULDBEUPPERCASE",
               "SHOULDBELOWERWITHEXTENSION",
               "SHOULDBEUPPERWITHEXTENSION",
               "THISSHOULDBEUPPERCASE",
               "SHOULDBELOWERWITHEXTENSION",
               "SHOULDBEUPPERWITHEXTENSION.tmp",
               "TESTFILETHATWILLREMAINALLCAPSWITHOUTEXTENSION{FLAGS=DONOTADDEXTENSION, FNCASE=KEEPCASE}",
               "TESTFILETHATWILLREMAINALLCAPSWITHEXTENSION{FNCASE=KEEPCASE}",
               "TESTFILETHATWILLREMAINLOWERCASEWITHOUTEXTENSION{FLAGS=DONOTADDEXTENSION}"
        };

        // Expected on-disk names. For example, entry 4 has no flags, no extra options and no
        // qualifiers, so the all-upper-case input is lowercased and given .tmp, giving
        // thisshouldbeloweraftercreation.tmp.
        String[] results = new String[]{
                "AXABCXX100101Q",
                "AXABCXX100101Q.tmp",
                "axabcxx100101q",
                "axabcxx100101q.tmp",
                "thisshouldbeloweraftercreation.tmp",
                "THISSHOULDBEUPPERCASE",
                "shouldbelowerwithextension",
                "SHOULDBEUPPERWITHEXTENSION.tmp",
                "THISSHOULDBEUPPERCASE",
                "shouldbelowerwithextension",
                "SHOULDBEUPPERWITHEXTENSION.tmp",
                "TESTFILETHATWILLREMAINALLCAPSWITHOUTEXTENSION",
                "TESTFILETHATWILLREMAINALLCAPSWITHEXTENSION.tmp",
                "testfilethatwillremainlowercasewithoutextension"
        };
        // Paired with results 0 to 3: 1572864 expects the name kept upper case with no .tmp,
        // 524288 upper case with .tmp, 1048576 lower case with no .tmp, and 0 lower case with
        // .tmp.
        int[] flags = new int[]{
                1572864,
                524288,
                1048576,
                0
        };
        // IO option strings for entries 4 to 10; the single "|" sets neither option and gives the
        // lowercased name with .tmp.
        String[] coreIO = new String[] {
                "|",
                "+CreateFileMaintainCase|+CreateFileWithoutTmpExtenstion",
                "+CreateFileWithoutTmpExtenstion",
                "+CreateFileMaintainCase",
                "+CreateFileMaintainCase|+CreateFileWithoutTmpExtenstion",
                "+CreateFileWithoutTmpExtenstion",
                "+CreateFileMaintainCase"
        };
        // The index is declared outside the loops so that each of the three loops continues where
        // the previous one stopped.
        int i=0;
        for (; i<flags.length; i++) {
            // The {aux=cwd} qualifier puts the file in the cwd aux area, which is the path later
            // built with Shell.getAuxPath("cwd").
            File file = new File(inputs[i] + "{aux=cwd}");
            // No context is given, so only the flags argument governs casing and the extension.
            DataFile df = new DataFile(null, file, flags[i]);
            // open(2) creates the file on disk, so its final name can be checked with
            // File.exists().
            df.open(2);
            df.close();
            String fileName = Shell.getAuxPath("cwd") + results[i];
            // The aux path may come back as a file: URL; removing those 5 characters leaves a path
            // that java.io.File can use.
            if(fileName.startsWith("file:")) {
                fileName = fileName.substring(5);
            }
            file =new File(fileName);
            assertTrue("The file " + file.getName() + " exists at " + file.getPath(), file.exists());
            if(!file.delete()) {
                System.out.println("unable to delete file");
            }

        }
        for(;i< flags.length + coreIO.length; i++){
            // coreIO is indexed from zero, so the flags length is subtracted from the running
            // index.
            getMidasContext().io.setOptions(coreIO[i-flags.length]);
            File file = new File(inputs[i] + "{aux=cwd}");
            // Uses the macro-behaviour context without flags, so the IO options set just above
            // decide the name.
            DataFile df = new DataFile(midasMacro, file);
            df.open(2);
            df.close();
            String fileName = Shell.getAuxPath("cwd") + results[i];
            if(fileName.startsWith("file:")) {
                fileName = fileName.substring(5);
            }
            file = new File(fileName);
            assertTrue("The file " + file.getName() + " exists", file.exists());
            // Restores the saved options before the next case sets its own.
            getMidasContext().io.setOptions(options);
            if(!file.delete()) {
                System.out.println("unable to delete file");
            }
        }
        // The final three inputs carry their own FLAGS and FNCASE qualifiers in braces, and the
        // expected names show the braces removed from the file name.
        for(;i<results.length; i++){
            File file = new File(inputs[i] + "{aux=cwd}");
            DataFile df = new DataFile(midasMacro, file);
            df.open(2);
            df.close();
            String fileName = Shell.getAuxPath("cwd") + results[i];
            if(fileName.startsWith("file:")) {
                fileName = fileName.substring(5);
            }
            file = new File(fileName);
            assertTrue("The file " + file.getName() + " exists", file.exists());
            if(!file.delete()) {
                System.out.println("unable to delete file");
            }
        }
    }
    /**
     * Uses test6000.prm, whose records begin with zero limits. It sets the minimum on record 1 and
     * the maximum on record 2 and reads each one back.
     */
    public void testSetRecMinimum() {
        Midas M = getMidasContext();
        String testFileName = urlDat+"test6000.prm";
        final boolean runningInWebStart = Shell.isWebStart();
        if (runningInWebStart && skipInWebStart.contains(testFileName)) {
            warn("Skipping file with extended header until Bug 1899 is fixed: "+testFileName);
            return;
        }
        DataFile df = new DataFile(M, testFileName);
        df.open();
        double expectedZero = 0.0;
        double expectedMin = 19.2;
        double expectedMax = 999.2;

        // Both limits start at 0.0, so the later asserts show that the setters changed them.
        assertEquals("initial getRecMinimum", expectedZero, df.getRecMinimum(1));
        assertEquals("initial getRecMaximum", expectedZero, df.getRecMaximum(2));

        df.setRecMinimum(1, expectedMin);
        df.setRecMaximum(2, expectedMax);

        assertEquals("setRecMinimum", expectedMin, df.getRecMinimum(1));
        assertEquals("setRecMaximum", expectedMax, df.getRecMaximum(2));

        df.close();
    }

    public void testSetRecMaximum() {

    }

    public void testGetRecMinimum() {

    }

    public void testGetRecMaximum() {

    }

    /**
     * Reads the first row of t6000_xm.prm, which has four sub-records of different sizes, in three
     * ways: by sub-record name, by zero-based index, and as a whole Table.
     */
    public void testGetDataTable() {
        // Test with a file with 4 records of data elements of different sizes

        Midas M = getMidasContext();
        String xmTestFileName = urlSysTest+"t6000_xm.prm";
        final boolean runningInWebStart = Shell.isWebStart();
        if (runningInWebStart && skipInWebStart.contains(xmTestFileName)) {
            warn("Skipping file with extended header until Bug 1899 is fixed: "+xmTestFileName);
            return;
        }
        DataFile dataFile = new DataFile(M, xmTestFileName);
        dataFile.open();
        // Expected values: SUBREC1 and SUBREC3 hold single shorts, SUBREC2 holds three shorts and
        // SUBREC4 holds four.
        Table expectedGetDataTable0 = new Table();
        short[] subRec2List = {1,2,3};
        short[] subRec4List = {1,1,1,1};
        Data expDataSubRec1, expdataSubRec2, expDataSubRec3, expDataSubRec4;
        expDataSubRec1 = new Data((short)1);
        expdataSubRec2 = new Data(subRec2List);
        expDataSubRec3 = new Data((short)3);
        expDataSubRec4 = new Data(subRec4List);
        expectedGetDataTable0.put("SUBREC1", expDataSubRec1);
        expectedGetDataTable0.put("SUBREC2", expdataSubRec2);
        expectedGetDataTable0.put("SUBREC3", expDataSubRec3);
        expectedGetDataTable0.put("SUBREC4", expDataSubRec4);
        // All of the following, do the same operation and return the same result of the datatable
        assertEquals("getData(0, SUBREC1)", expDataSubRec1,  dataFile.getData(0.0, "SUBREC1"));
        // Index 0 and the name SUBREC1 must give the same Data; indices follow sub-record order,
        // so index 3 is SUBREC4.
        assertEquals("getData(0, 0)"      , expDataSubRec1,  dataFile.getData(0.0, 0));
        assertEquals("getData(0, SUBREC2)", expdataSubRec2,  dataFile.getData(0.0, "SUBREC2"));
        assertEquals("getData(0, 1)"      , expdataSubRec2,  dataFile.getData(0.0, 1));
        assertEquals("getData(0, SUBREC3)", expDataSubRec3,  dataFile.getData(0.0, "SUBREC3"));
        assertEquals("getData(0, 2)"      , expDataSubRec3,  dataFile.getData(0.0, 2));
        assertEquals("getData(0, SUBREC4)", expDataSubRec4,  dataFile.getData(0.0, "SUBREC4"));
        assertEquals("getData(0, 3)"      , expDataSubRec4,  dataFile.getData(0.0, 3));
        // The whole-row Table must equal the four sub-records keyed by name.
        assertEquals("getDataTable(0)"    , expectedGetDataTable0, dataFile.getDataTable(0.0));
        dataFile.close();
    }

    public void testGetData() {

    }




    /**
     * Checks the default definition of record 0 of test6000.prm, then replaces all record
     * definitions and reads them back.
     */
    public void testSetRecordDefs() {
        Midas M = getMidasContext();
        String testFileName = urlDat+"test6000.prm";
        final boolean runningInWebStart = Shell.isWebStart();
        if (runningInWebStart && skipInWebStart.contains(testFileName)) {
            warn("Skipping file with extended header until Bug 1899 is fixed: "+testFileName);
            return;
        }
        DataFile df = new DataFile(M, testFileName);
        df.open();

        // Default definition expected for record 0: name F1, format 1A, zero offset, no type or
        // units, zero limits and one element.
        Table getRecordDefInitial = new Table();
        Table setRecordDefInnerTable = new Table();
        Table setRecordDefOutterTable = new Table();
        Data nxmIntegerZero = new Data((short)0);
        String[] RecordNames = {"F1", "R1", "CC", "FF", "GG"};
        double[] RecordMinVal = {0,1,2,3,4};
        double[] RecordMaxVal = {10,11,12,13,14};

        getRecordDefInitial.put("NAME", "F1");
        getRecordDefInitial.put("FORMAT", "1A");
        getRecordDefInitial.put("OFFSET", nxmIntegerZero);
        getRecordDefInitial.put("TYPE", "UNDEFINED");
        getRecordDefInitial.put("UNITS", "NONE");
        getRecordDefInitial.put("MINVAL", 0.0);
        getRecordDefInitial.put("MAXVAL", 0.0);
        getRecordDefInitial.put("NUM_ELTS", 1);
        getRecordDefInitial.put("UPREFIX", "000");
        getRecordDefInitial.put("RESERVED", "000");

        assertEquals("initial getRecordDef: ", getRecordDefInitial, df.getRecordDef(0));

        // setup table for making comparison
        for (int i = 0; i < 5; i++) {
            // The inner table is reused and overwritten on each pass; only its copy is stored in
            // the outer table.
            setRecordDefInnerTable.put("NAME", RecordNames[i]);
            setRecordDefInnerTable.put("FORMAT", "1A");
            setRecordDefInnerTable.put("OFFSET", nxmIntegerZero);
            setRecordDefInnerTable.put("TYPE", "UNDEFINED");
            setRecordDefInnerTable.put("UNITS", "NONE");
            setRecordDefInnerTable.put("MINVAL", RecordMinVal[i]);
            setRecordDefInnerTable.put("MAXVAL", RecordMaxVal[i]);
            setRecordDefInnerTable.put("NUM_ELTS", 1);
            setRecordDefInnerTable.put("UPREFIX", "111");
            setRecordDefInnerTable.put("RESERVED", "111");
            // Storing a copy gives each outer entry its own values. For example, entry CC keeps
            // MINVAL 2 and MAXVAL 12 after the next pass writes 3 and 13 into the shared inner
            // table.
            Table copyofTable = setRecordDefInnerTable.copy();
            setRecordDefOutterTable.put(RecordNames[i], copyofTable);
        }
        // The outer table is keyed by record name, and each value is a full definition table.
        df.setRecordDefs(setRecordDefOutterTable);

        // getRecordDefs must return exactly the table that was set.
        assertEquals("setRecordDefs called to change values: ", setRecordDefOutterTable, df.getRecordDefs());

        df.close();

    }


    public void testGetRecordDef(int i) {

    }


    public void testGetRecordDefs() {
        // get table containing all recorddefs for the datafile
        //done in testSetRecordDefs()
    }


      @SuppressWarnings("deprecation")
      public void testSetData() {
          Midas M = getMidasContext();
          if(Shell.isGradleBuild()) {
              // skipped when tests are run from within gradle
              M.warning("nxm.sys.junit.lib.DataFileTest skipping testSetData() because fails in Gradle build");
              return;
          }

          // The WAVEFORM command creates the 256-element file that the first part of the test then
          // changes.
          String waveCmd = "WAVEFORM tmp_wave_file.tmp FORM=CF ELEM=256 SHAPE=SINE ";
          Shell.runCommand(M, waveCmd);

          // Test setData(km,obj)
          DataFile dfWave = new DataFile(M, "tmp_wave_file.tmp");
          // The file is opened with flags 3 here and reopened later with flags 1 to read back what
          // was written.
          dfWave.open(3);
          Keywords kw = dfWave.getKeywordsObject();
          kw.setKey("S:TESTKEY","This is a test");
          // Replacement values for elements 0 and 1, compared later through their toString forms.
          Data newFirstElem = new Data( 0.25, 0.5 );
          Data newSecondElem = new Data( 1.25, 1.5 );
          dfWave.setData( 0.0 , newFirstElem );
          dfWave.setData( 1.0 , newSecondElem );
          dfWave.close();

          // Test setData(km,name,obj)
          DataFile example3000 = new DataFile(M, urlDat+"test3000.prm");
          example3000.open();
          // The new file is built from the open test3000.prm handle and opened with flags 2, so
          // the template must stay open until the new file is closed.
          DataFile new3000File = new DataFile(M, "tmp_3000_file.tmp", example3000, 2 );
          new3000File.open();
          Keywords kw3000 = new3000File.getKeywordsObject();
          kw3000.setKey("S:3000KEY","3000 test value");
          // Defines two sub-records, SR2A with format 2A and SRSL with format SL, before any
          // setData call names them.
          new3000File.setSubRecords("(SR2A|2A,SRSL|SL)");
          new3000File.setData( 0.0 , "SR2A", "FIRST" );
          new3000File.setData( 0.0 , "SRSL", 1 );
          new3000File.setData( 1.0 , "SR2A", "SECOND" );
          new3000File.setData( 1.0 , "SRSL", 2 );
          new3000File.close();
          example3000.close();

          // Check if setdata was successful for both functions
          // Type 1000
          DataFile checkDfWave = new DataFile(M, "tmp_wave_file.tmp");
          // Reopening the file after close() shows that the keyword and data writes reached the
          // file and were not only kept in the closed handle.
          checkDfWave.open(1);
          Keywords checkKw = checkDfWave.getKeywordsObject();
          // The keyword was written as S:TESTKEY but is read back by its bare name TESTKEY.
          String kwValue = checkKw.getKey("TESTKEY").toString();
          assertEquals( "setData Keyword set correctly in Type 1000 file: ", "This is a test" , kwValue);
          Data firstElem = checkDfWave.getData(0.0);
          Data secondElem = checkDfWave.getData(1.0);
          assertEquals( "setData First Data element set correctly in Type 1000 file: ", newFirstElem.toString(), firstElem.toString());
          assertEquals( "setData Second Data element set correctly in Type 1000 file: ", newSecondElem.toString(), secondElem.toString());
          checkDfWave.close();

          // The first temporary file is deleted once its checks pass; the 3000 file is deleted at
          // the end.
          BaseFile.delete("tmp_wave_file.tmp");

          // Type 3000
          DataFile check3000File = new DataFile(M, "tmp_3000_file.tmp");
          check3000File.open(1);
          Keywords check3000Kw = check3000File.getKeywordsObject();
          String kw3000Value = check3000Kw.getKey("3000KEY").toString();
          assertEquals( "setData Keyword set correctly in Type 3000 file: ", "3000 test value" , kw3000Value);
          Data row0Col1 = check3000File.getData(0.0, "SR2A");
          Data row0Col2 = check3000File.getData(0.0, "SRSL");
          Data row1Col1 = check3000File.getData(1.0, "SR2A");
          Data row1Col2 = check3000File.getData(1.0, "SRSL");
          assertEquals( "setData Top Left Data element set correctly in Type 3000 file: ", "FIRST", row0Col1.toString());
          assertEquals( "setData Bottom Left Data element set correctly in Type 3000 file: ", "SECOND", row1Col1.toString());
          // The SL values are compared as Data objects, while the 2A values are compared as
          // strings.
          assertEquals( "setData Top Right Data element set correctly in Type 3000 file: ", new Data(1), row0Col2);
          assertEquals( "setData Bottom Right Data element set correctly in Type 3000 file: ", new Data(2), row1Col2);
          check3000File.close();

          BaseFile.delete("tmp_3000_file.tmp");
      }

      /**
       * Helper that writes test5000Units.prm into datDir: one record definition per unit, all with
       * format VD and type GEODETIC, and a single data row. Record i gets the value "(i,i,i)", so
       * units[2], POTENTIAL_DIFF, is written as (2,2,2).
       */
      @InternalUseOnly
      public void create5000FileForUnitsTesting() {
          // Flags 2 here creates the file; testFileUnitsName opens a file of the same name with
          // flags 1 to read it.
          DataFile df = new DataFile(getMidasContext(), datDir + "test5000Units.prm", "5000", "NH", 2);
          df.open();
          // create multirecord units
          String[] units = {"BAUD","BIT_RATE","POTENTIAL_DIFF","CURRENT","RESISTANCE","CAPACITANCE","INDUCTANCE",
                            "TEMPERATURE","PRESSURE","RELATIVE_POWER","RELATIVE_POWER_DENSE"};
          int i =0;
          Table recDefs = new Table();
          Table row = new Table();
          for(String u:units) {
              Table getRecordDefInitial = new Table();
              getRecordDefInitial.put("NAME", u);
              getRecordDefInitial.put("FORMAT", "VD");
              getRecordDefInitial.put("TYPE", "GEODETIC");
              getRecordDefInitial.put("UNITS", u);
              recDefs.put(u, getRecordDefInitial);
              row.put(u, "("+i+","+i+","+i+")");
              i++;
          }
          // Record definitions must be set before writeDataTable, because the row is keyed by the
          // record names they define.
          df.setRecordDefs(recDefs);
          df.writeDataTable(row);
          df.close();
      }

      /**
       * For each UNITS_INFO row from 1 on that has a column-1 name, getUnitsName(i) must equal
       * that name followed by the column-2 short form in parentheses, or by (U) when column 2 is
       * null.
       */
      public void testGetUnitsName() {
          for(int i = 1; i < Units.UNITS_INFO.length; i++) {
              if(Units.UNITS_INFO[i][1] != null) {
                  assertEquals("The units name should be " + Units.UNITS_INFO[i][1] + " (" + (Units.UNITS_INFO[i][2] != null ? Units.UNITS_INFO[i][2] : "U") + ")",
                          Units.UNITS_INFO[i][1] + " (" + (Units.UNITS_INFO[i][2] != null ? Units.UNITS_INFO[i][2] : "U") + ")",
                          DataFile.getUnitsName(i));
              }
          }
      }
      /**
       * Round trip: looking up the column-0 name of row i must return i, checked for rows that
       * have a column-1 name.
       */
      public void testGetUnitsID() {
          for(int i = 0; i < Units.UNITS_INFO.length; i++) {
              if(Units.UNITS_INFO[i][1] != null) {
                  assertEquals("The unit id should be equalt to " + i, i, DataFile.getUnitsID(Units.UNITS_INFO[i][0]));
              }
          }
      }
      /**
       * Reads the first row of test5000Units.prm and expects every unit record to hold three equal
       * values.
       */
      public void testFileUnitsName() {
          DataFile df = new DataFile(getMidasContext(), urlDat+"test5000Units.prm", "5000", "NH", 1);
          df.open();
          String[] units = {"BAUD","BIT_RATE","POTENTIAL_DIFF","CURRENT","RESISTANCE","CAPACITANCE","INDUCTANCE",
                            "TEMPERATURE","PRESSURE","RELATIVE_POWER","RELATIVE_POWER_DENSE"};
          Table t = df.getRecord(0.0);
          for(int i=0; i<units.length; i++) {
              // The values are read back as doubles, so "(2,2,2)" written for POTENTIAL_DIFF is
              // expected to print as (2.0,2.0,2.0).
              assertEquals("("+i+".0,"+i+".0,"+i+".0)", t.get(units[i]).toString());
          }
          df.close();
      }

      /**
       * Row i's column-2 short name must come back from getUnitsNameShort(i) wherever it is
       * non-null.
       */
      public void testGetUnitsNameShort() {
          for(int i = 0; i < Units.UNITS_INFO.length; i++) {
              if(Units.UNITS_INFO[i][2] != null) {
                  assertEquals("The unit id should be equalt to " + i, Units.UNITS_INFO[i][2], DataFile.getUnitsNameShort(i));
              }
          }
      }
      /**
       * Row i's column-0 variable name must come back from getUnitsVarName(i) wherever it is
       * non-null.
       */
      public void testGetUnitsVarName() {
          for(int i = 0; i < Units.UNITS_INFO.length; i++) {
              if(Units.UNITS_INFO[i][0] != null) {
                  assertEquals("The unit id should be equalt to " + i, Units.UNITS_INFO[i][0], DataFile.getUnitsVarName(i)) ;
              }
          }        
      }
      /**
       * Changes the time-code keywords of copies of two sample files and checks that keywords are
       * updated in one and added to the other.
       */
      public void testModifyKeywords() {
          String nmroot = Shell.getNmRoot();
          // Files.copy and Paths.get need plain file-system paths, so the test returns early when
          // the root is a jar or classpath URL, or under Web Start or Gradle.
          boolean isJarFile = nmroot.startsWith("jar:") || Shell.isWebStart() || nmroot.startsWith("classpath:") || Shell.isGradleBuild();
          if (isJarFile) {
              getMidasContext().info("Skipping modifying timeline keywords test, since running from jar");
              return;
          }
          String urlSysTestString = IOResource.getInstance(Shell.getMidasContext(), 0, Shell.getOptPath("SYS","TEST"), 0, null).getURL();
          // Removes the URL scheme so Paths.get sees a plain path; on Windows the slash after the
          // colon goes as well, so file:/C:/dir/ becomes C:/dir/.
          if (Shell.isWindows()) {
              urlSysTestString = urlSysTest.replace("file:/","");
          } else {
              urlSysTestString = urlSysTest.replace("file:","");
          }
          String test_file_tc_keywords_orig = "fft_wavechirp_tc.prm";
          String test_file_no_tc_keywords_orig = "fft_wavechirp_no_tc.prm";
          String test_file_tc_keywords = "fft_wavechirp_tc";
          String test_file_no_tc_keywords = "fft_wavechirp_no_tc";
          Path tcOutFile = null;
          Path noTCOutFile = null;
          try {
              // Only temporary copies are changed, so the sample files in the test directory stay
              // as they are.
              tcOutFile = Files.createTempFile(test_file_tc_keywords, ".tmp");
              noTCOutFile = Files.createTempFile(test_file_no_tc_keywords, ".tmp");
              Files.copy(Paths.get(urlSysTestString+test_file_tc_keywords_orig), 
                      tcOutFile, 
                      StandardCopyOption.REPLACE_EXISTING);
              Files.copy(Paths.get(urlSysTestString+test_file_no_tc_keywords_orig), 
                      noTCOutFile, 
                      StandardCopyOption.REPLACE_EXISTING);
          } catch (IOException ioe) {
              fail("unable to copy files needed for testModifyKeywords()"+ioe);
          }
          // A failed copy ends the test in fail() above, so both paths are set when this line
          // runs.
          testUpdateAndAdditionOfTCKeywords(tcOutFile, noTCOutFile);
      }
      
      private void testUpdateAndAdditionOfTCKeywords(Path tcOutFile, Path noTCOutFile){
          Midas M = getMidasContext();
          // The D: prefix gives the time-code keywords a double type; NEWSTR is a plain string
          // keyword.
          Table kwdsForUpdate = new Table("{NEWSTR=testString,D:TCSAMPLE_2=2.0,D:TC_WHOLE_2=2.146032E9,D:TC_FRAC_2=0.9}");

          // Note: There are two interesting subtleties below about using 'try with resources' (TWR):
          // 1) The first is to more clearly understand that the try statements ensure that the variables declared as
          //    resources of type AutoCloseable will be 'sequentially' closed in the reverse order with which they were
          //    opened (so, variable dfNoTCKeywords [the second declared resource] will be closed before variable
          //    dfTCKeywords [the first declared resource] is closed).
          // 2) The second is to more clearly understand that TWR handles exceptional cases of the 'try' block in a safe
          //    manner, closing all the resources appropriately, so handling a 'finally' block is unnecessary.
          try  (DataFile dfTCKeywords = new DataFile(M, tcOutFile);
                DataFile dfNoTCKeywords = new DataFile(M, noTCOutFile)) {
              
              // The temporary copies are removed when the JVM exits, however the assertions turn
              // out.
              tcOutFile.toFile().deleteOnExit();
              noTCOutFile.toFile().deleteOnExit();
              
              // Get timeline from DataFile with timecode in timeline and then add keywords to DataFile
              dfTCKeywords.setFlags(3);
              // open() needs the flags from setFlags(3), set just above, so the keyword changes
              // can be written back.
              dfTCKeywords.open();
              
              // The original time code is kept so the no-TC file can be given the same timeline.
              Time origTimeCode = dfTCKeywords.getTime();
              Keywords kwTCFile = dfTCKeywords.getKeywordsObject();

              kwTCFile.putAll(kwdsForUpdate);
              // Rebuilds the timeline from the keywords just added, which changes TCSAMPLE_2 to
              // 2.0 in the file that already had time-code keywords.
              dfTCKeywords.updateTimeLineFromKeywords();
              // The scope is set before makeTable and close so that the new keywords are saved
              // with the file.
              kwTCFile.setScope("EXT"); //to save keywords
              
              // The full keyword set, including the updated time-code entries, is taken before
              // close so it can be copied to the second file.
              Table origKwds = kwTCFile.makeTable();
              dfTCKeywords.close();

              // Use timeline and add keywords to DataFile with no timecode in timeline to test addition to timeline
              dfNoTCKeywords.setFlags(3);
              // The second file is opened only after the first is closed, and the TWR statement
              // closes both handles again at the end.
              dfNoTCKeywords.open();
              //Setting original timecode to make these two files  closer to being equal. Once are files have equality, we can go back to comparing
              //file vs file
              dfNoTCKeywords.setTimeCode(origTimeCode);
              
              Keywords kwNoTCFile = dfNoTCKeywords.getKeywordsObject();
              // Copies every keyword of the first file, including TC_FRAC_2, into a file that had
              // no time-code keywords.
              kwNoTCFile.putAll(origKwds);
              dfNoTCKeywords.close();
              
              // Check the modified and the added keywords
              dfTCKeywords.open();
              // The first file is reopened to check the updated value and the second to check the
              // added one, showing that both changes were saved on close.
              assertEquals( "DataFile with TC Keywords had TC Keyword modified:", 
                            new Data(2.0), dfTCKeywords.getKeyWord("TCSAMPLE_2"));
              dfTCKeywords.close();

              dfNoTCKeywords.open();
              assertEquals( "DataFile with No TC Keywords had TC Keywords added:", 
                             new Data(0.9), dfNoTCKeywords.getKeyWord("TC_FRAC_2"));
              dfNoTCKeywords.close();
              
          }
      }
                      
      /**
       * Creates a 256-element waveform in RAM with DELTA=2, so the expected duration is 256 × 2 =
       * 512.
       */
      public void testGetTimeDuration() {
          Midas M = getMidasContext();
          if(Shell.isGradleBuild()) {
              // skipped when tests are run from within gradle
              M.warning("nxm.sys.junit.lib.DataTest skipping testGetTimeDuration() because fails in Gradle build");
              return;
          }
          int numElements = 256;
          // The {aux=ram} qualifier keeps the generated file in memory, so this test creates
          // nothing on disk.
          String waveCmd = "WAVEFORM tmp_wave_file.tmp{aux=ram} FORM=CF ELEM=" + numElements + " SHAPE=SINE DELTA=2 ";
          Shell.runCommand(M, waveCmd);
          DataFile df = new DataFile(M, "tmp_wave_file.tmp{aux=ram}");
          df.open();
          assertEquals("The time duration should be " + numElements, df.getTimeDuration(), numElements*2);
          df.close();
      }

      /**
       * A name with an unknown extension is rejected, while the sample apenny file is accepted.
       */
      public void testIsBlueFile() {
          assertFalse(DataFile.isBlueFile(null, "test.badext"));
          // sysDatFull decides whether the sample is stored with or without the .prm extension.
          String apennyName = sysDatFull?"apenny":"apenny.prm";
          assertTrue(DataFile.isBlueFile(null, urlDat+apennyName));
      }

      /**
       * Each listed extension must be accepted by its name alone, and .badext must be rejected.
       */
      public void testIsBlueFileName() {
          String[] fileNames = {
                  "test.tmp","test.prm","test.bdif","test.cdif","test.cwdw","test.ncwdw","test.npdw",
                  "test.pdw","test.ppdw","test.rpdw","test.sdw","test.spdw","test.wpdw","test.wcwdw" };
          for(String file : fileNames) {
              assertTrue(DataFile.isBlueFileName(file));
          }
          assertFalse(DataFile.isBlueFileName("test.badext"));
      }

      public void testIsBlueFileMagic() throws IOException{
          // Every valid magic is BLUE followed by two 4-character groups, each IEEE or EEEI; the
          // invalid ones break the prefix, one group, or both.
          String[] validMagic = {"BLUEIEEEIEEE", "BLUEIEEEEEEI", "BLUEEEEIIEEE", "BLUEEEEIEEEI"};
          String[] invalidMagic = {"BLUE--------", "BLUEIEEE----", "BLUE----IEEE", "----IEEEIEEE", "ABCDEFGHIJKL"};
          // The .junk extension is not among the names testIsBlueFileName accepts, so isBlueFile
          // below is tested on header contents.
          File temp = File.createTempFile("myfile", ".junk");
          try {
              for(String magic : validMagic) {
                  //packs the magic into the array at index 0 with length 12
                  byte[] header = new byte[512];
                  // Only the first 12 bytes hold the magic; the rest of the 512-byte header stays
                  // zero.
                  Convert.packS(header, 0, 12, magic);
                  // Initialize OutputStream and write byte array to file
                  try (FileOutputStream out = new FileOutputStream(temp)) {
                      // A new FileOutputStream truncates the file, so each pass tests only its own
                      // header.
                      out.write(header);
                  }
                  // Both the header-only check and the general isBlueFile check must agree for
                  // each magic.
                  assertTrue("isBlueFileMagic(null," + temp + ") with '" + magic + "'", DataFile.isBlueFileMagic(null, temp));
                  assertTrue("isBlueFile(null," + temp + ") with '" + magic + "'", DataFile.isBlueFile(null, temp));
              }
              for(String magic : invalidMagic) {
                  byte[] header = new byte[512];
                  Convert.packS(header, 0, 12, magic);
                  try (FileOutputStream out = new FileOutputStream(temp)) {
                      out.write(header);
                  }
                  assertFalse("isBlueFileMagic(null," + temp + ") with '" + magic + "'", DataFile.isBlueFileMagic(null, temp));
                  assertFalse("isBlueFile(null," + temp + ") with '" + magic + "'", DataFile.isBlueFile(null, temp));
              }
          } finally {
              // The temporary file is removed even when an assertion fails.
              temp.delete();
          }
      }
}
