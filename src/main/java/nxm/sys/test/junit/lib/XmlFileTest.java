/*
 * Tests XmlFile's conversions between XML text and Table or MapKBT structures by comparing each
 * result with a fixed expected form. Most cases turn one shared three-row XML document into tables
 * and compare toString output with tables built from literal strings, so key order, row numbering
 * and value quoting all count. File-based cases each write their own temporary copy of the XML
 * through createTestXmlFile and erase it when done. testFastXmlFileToTable first creates a probe
 * file and runs its sub-tests only if that succeeds. Two cases instead read the
 * test_convert_dot_in_key.xml fixture under urlSysTest to check keys that contain dots.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import nxm.sys.inc.MapKBT;
import nxm.sys.lib.FileName;
import nxm.sys.lib.MaskValue;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.lib.TextFile;
import nxm.sys.lib.XmlFile;
import nxm.sys.lib.XmlFile.Xml2TblConversionOptions;
import nxm.sys.test.junit.NMTestCase;

/**
 *  test class for fastTableToXML method + others
 *  
 */
public final class
XmlFileTest extends NMTestCase {
    /**
     * Expected table when TESTDATA is passed as the wrapping name: each cell's text sits one level
     * down under a TESTDATA key, and rows are keyed ROW_0, ROW_1, ROW_2. It is the expected result
     * in 2.1 to 2.3, 3.3 and 3.6, and the input to testFastTableToXml.
     */
    private final String sampleTableStringWithCNameCompressionFalse =
        "{ROW_0={ID={TESTDATA=\"1\"},DATE={TESTDATA=\"2008-07-18\"},ITEM={TESTDATA=" +
        "\"GOOD Morning\"}},ROW_1={ID={TESTDATA=\"2\"},DATE={TESTDATA=\"2008-07-24\"}," +
        "ITEM={TESTDATA=\"HI THERE\"}},ROW_2={ID={TESTDATA=\"3\"},DATE={TESTDATA=" +
        "\"2008-07-18\"},ITEM={TESTDATA=\"Hello World\"}}}";
    
    /**
     * Expected table from the file readers that take no options: values sit directly under ID,
     * DATE and ITEM, and rows are numbered from ROW_1, not ROW_0.
     */
    private final String sampleTableStringCompressionTrue =
        "{ROW_1={ID=\"1\",DATE=\"2008-07-18\",ITEM=\"GOOD Morning\"},ROW_2={ID=\"2\"," +
        "DATE=\"2008-07-24\",ITEM=\"HI THERE\"},ROW_3={ID=\"3\",DATE=\"2008-07-18\"," +
        "ITEM=\"Hello World\"}}";
    
    /**
     * Expected table from the MaskValue file readers given no name argument (3.4 and 3.5): each
     * value is wrapped under a CDATA key and rows are numbered from ROW_1.
     */
    private final String sampleTableStringWithCNameNullCompressionFalse =
        "{ROW_1={ID={CDATA=\"1\"},DATE={CDATA=\"2008-07-18\"},ITEM={CDATA=" + 
        "\"GOOD Morning\"}},ROW_2={ID={CDATA=\"2\"},DATE={CDATA=\"2008-07-24\"}," +
        "ITEM={CDATA=\"HI THERE\"}},ROW_3={ID={CDATA=\"3\"},DATE={CDATA=" +
        "\"2008-07-18\"},ITEM={CDATA=\"Hello World\"}}}";
    
    /**
     * Source XML for every conversion: root RESULTS holding three ROW elements with ID, DATE and
     * ITEM children. It has no declaration and no whitespace between tags, because
     * testFastTableToXml needs the generated XML to equal it character for character.
     */
    private final String sampleXmlString =
        "<RESULTS><ROW><ID>1</ID><DATE>2008-07-18</DATE><ITEM>GOOD Morning</ITEM>" +
        "</ROW><ROW><ID>2</ID><DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW>" +
        "<ID>3</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>";
    
    /**
     * Compared with the ROOTNAME entry that 2.3 asks for through IncludeRootName.
     */
    private final String sampleXmlRootName = "RESULTS";
    
    //default boolean properties for fastXmlFileToTable methods using MaskValue as parameter
    private static final MaskValue<Xml2TblConversionOptions> DEF_XML2TBL_CONVERSION_OPTIONS = 
        MaskValue.constant(Xml2TblConversionOptions.class);
   
    /**
     * Constructor    
     */
    public
    XmlFileTest(
        String methodName) {
        this(methodName, null);
    }    
    /**
     * Constructor
     */
    public
    XmlFileTest(
        String methodName,
        Midas midas) {
        super(methodName, midas);
    }

    
    /** 1. Ctest for XmlFile.fastTableToXml */
    public void testFastTableToXml(){
        Table table = new Table(sampleTableStringWithCNameCompressionFalse);
        String myXml=new String();
        // Arguments are root "RESULTS", null, wrapper name "TESTDATA" and two false flags. For the
        // exact match to hold, the TESTDATA level must become plain element text, and the ROW_0 to
        // ROW_2 keys must each be written as a bare ROW element in table order.
        myXml = XmlFile.fastTableToXml(table, "RESULTS", null, "TESTDATA", false, false);
        this.assertEquals("Test XmlFile.fastTableToXml", sampleXmlString, myXml);
    }
    
    
    /** 2. Tests for XmlFile.fastXmlToTable methods */
    public void testFastXmlToTable(){
        /** 2.1 test fastXmlToTable(String xml, String cName, String kName, int dimension, boolean checkWS)
            checks without root name inclusion  */
        fastXmlToTable1();
        
        /** 2.2 test fastXmlToTable(String xml, String cName, String kName, int dimension,
            MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions)
            checks without root name inclusion */
        fastXmlToTable2();
        /** 2.3 test fastXmlToTable(String xml, String cName, String kName, int dimension,
          * MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions) with root name inclusion */        
        fastXmlToTable3();

    }
    
    
    /** 3. Tests for XmlFile.fastXmlFileToTable methods */
    public void testFastXmlFileToTable() {
                
        // Probe file, used only to find out whether the write-aux directory is writable. Each
        // sub-test below makes and erases its own file, and this one is erased after all of them
        // have run.
        TextFile testXmlFile = createTestXmlFile(sampleXmlString);

        if(testXmlFile != null) {
            /** 3.1 test fastXmlFileToTable(Object context, String filnam) */
            fastXmlFileToTable1();
             
            /** 3.2 test fastXmlFileToTable(TextFile tf) */
            fastXmlFileToTable2();
             
            /** 3.3 test fastXmlFileToTable(TextFile tf, String rootName, String cName,
              * int dimension, boolean checkWS) 
              * with defined cName*/
            fastXmlFileToTable3();
            
            /** 3.4 test fastXmlFileToTable(Object context, String filnam,
              * MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions) with default options */
            fastXmlFileToTable4();
            
            /** 3.5 test fastXmlFileToTable(TextFile tf, MaskValue<Xml2TblConversionOptions>
                 * xml2TblconversionOptions) with default options */
            fastXmlFileToTable5();
            /** 3.6 test fastXmlFileToTable(TextFile tf, String rootName, String cName,
                     * int dimension, MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions )
              * with defined cName*/
            fastXmlFileToTable6();
            
            /** 3.7 test fastXmlFileToTable with '.' in keys */
            fastXmlFileToTable7();
            
            // delete test Xml file
            testXmlFile.erase(true);
        } else {
            // A null probe means the directory was not writable or the write failed, so the whole
            // group is skipped with a warning rather than failing.
            Shell.warning("testFastXmlFileToTable: " +
                          "No write permission for temporary file. " +
                          "Skipping fastXmlFileToTable tests");
        }

    }    
    
    
    /** 3.1 tests fastXmlFileToTable(Object context, String filnam) */
    public void fastXmlFileToTable1() {
        // No null check here: this runs only after the caller's probe succeeded, so the directory
        // is taken to be writable.
        TextFile testXmlFile = createTestXmlFile(sampleXmlString);
        Table expTable = new Table(sampleTableStringCompressionTrue);
        // Reads the file back by URL through the Midas context instead of through the TextFile
        // object. The expected result is the plain-value form, with rows starting at ROW_1.
        Table resultsTable = XmlFile.fastXmlFileToTable(getMidasContext(), 
            testXmlFile.getURL());
        this.assertEquals("Test XmlFile.fastXmlFileToTable(Object,String)", 
            expTable.toString(), resultsTable.toString());
        // Erasing with true right after the assertion keeps temporary files from building up. A
        // failed assertion throws first, so that file is left behind.
        testXmlFile.erase(true);       
    }
    
    /** 3.2 tests fastXmlFileToTable(TextFile tf) */
    public void fastXmlFileToTable2() {
        TextFile testXmlFile = createTestXmlFile(sampleXmlString);
        Table expTable = new Table(sampleTableStringCompressionTrue);
        // Takes the TextFile overload and expects the same plain-value table as 3.1.
        Table resultsTable = XmlFile.fastXmlFileToTable(testXmlFile);
        this.assertEquals("Test XmlFile.fastXmlFileToTable(TextFile)",
            expTable.toString(), resultsTable.toString());
        testXmlFile.erase(true);        
    }

    /** 3.3 Ctest for  fastXmlFileToTable(TextFileT tf, String rootName,
         String cName,int dimension, boolean checkWS) */
    public void fastXmlFileToTable3(){
        TextFile testXmlFile = createTestXmlFile(sampleXmlString);
        Table expTable = new Table(sampleTableStringWithCNameCompressionFalse);
        // Root name null, wrapper name "TESTDATA", dimension 0, checkWS false. With a wrapper name
        // given, the result moves to the ROW_0-numbered, TESTDATA-wrapped form.
        Table resultsTable = XmlFile.fastXmlFileToTable(testXmlFile, null, 
            "TESTDATA", 0, false);
        this.assertEquals("Test fastXmlFileToTable(TextFile, String, String, int , boolean ) ",
            expTable.toString(), resultsTable.toString());
        testXmlFile.erase(true);        
    }
    
    /** 3.4 Ctest for fastXmlFileToTable(Object context, String filnam, 
     *      MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions) */
    public void fastXmlFileToTable4(){
        TextFile testXmlFile = createTestXmlFile(sampleXmlString);
        Table expTable = new Table(sampleTableStringWithCNameNullCompressionFalse);
        // Each options test calls copy() on the shared default rather than passing the static
        // constant itself. 2.3 calls set on its instance, so one case's flags stay out of the
        // others.
        MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions = 
            DEF_XML2TBL_CONVERSION_OPTIONS.copy();
        // With default options and no wrapper name, values come back under CDATA and rows start at
        // ROW_1, unlike the plain form from 3.1.
        Table resultsTable = XmlFile.fastXmlFileToTable(getMidasContext(),
            testXmlFile.getURL(), xml2TblconversionOptions);
        this.assertEquals("Test fastXmlFileToTable(Object, String, MaskValue<Xml2TblConversionOptions>)",
            expTable.toString(), resultsTable.toString());
        testXmlFile.erase(true);        
    }
    
    /* 3.5 Ctests for fastXmlFileToTable(TextFile tf, 
     * MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions) */
    public void fastXmlFileToTable5(){
        TextFile testXmlFile = createTestXmlFile(sampleXmlString);
        Table expTable = new Table(sampleTableStringWithCNameNullCompressionFalse);
        MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions = 
            DEF_XML2TBL_CONVERSION_OPTIONS.copy();
        // Same expectation as 3.4, reached through the TextFile overload instead of context plus
        // URL.
        Table resultsTable = XmlFile.fastXmlFileToTable(testXmlFile, 
            xml2TblconversionOptions);
        this.assertEquals("Test fastXmlFileToTable(TextFile, String, MaskValue<Xml2TblConversionOptions>)",
            expTable.toString(), resultsTable.toString());
        testXmlFile.erase(true);        
    }
    
    /** 3.6 Ctest for  fastXmlFileToTable(TextFileT tf, String rootName,
         String cName,int dimension, MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions )
         with defined cName*/
    public void fastXmlFileToTable6(){
        TextFile testXmlFile = createTestXmlFile(sampleXmlString);
        Table expTable = new Table(sampleTableStringWithCNameCompressionFalse);
        MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions = 
            DEF_XML2TBL_CONVERSION_OPTIONS.copy();
        // Same arguments as 3.3, but the MaskValue overload replaces checkWS. Default options must
        // give the same TESTDATA-wrapped table.
        Table resultsTable = XmlFile.fastXmlFileToTable(testXmlFile, null, 
            "TESTDATA", 0, xml2TblconversionOptions);
        this.assertEquals("Test fastXmlFileToTable(TextFile, String, String, int, MaskValue<Xml2TblConversionOptions>)",
            expTable.toString(), resultsTable.toString());
        testXmlFile.erase(true);        
    }
    
    /** 3.7 Ctest for  fastXmlFileToTable(TextFileT tf, String rootName,
         String cName,int dimension, MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions )
         with '.' in keys*/
    public void fastXmlFileToTable7(){
        // Reads a fixture shipped under urlSysTest, not a temporary file, so this case needs no
        // write access and erases nothing.
        final TextFile testXmlFile = 
            new TextFile(getMidas(), urlSysTest + "test_convert_dot_in_key.xml");
         // Element names in the fixture contain dots. The expected table keeps each dotted name as
         // one key, and the repeated RELEASE.SERIES rows get _0 and _1 suffixes.
         String expectedTblStr = 
             "{RELEASE.SERIES_0={VERSION.NUMBER=\"4.0.X\",TYPE.OF.RELEASE=\"stable series\"},"+
              "RELEASE.SERIES_1={VERSION.NUMBER=\"4.1.X\",TYPE.OF.RELEASE=\"beta series\"}}";
        final Table expSuggestedTable = new Table(expectedTblStr);
        MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions = 
            DEF_XML2TBL_CONVERSION_OPTIONS.copy();
        // Called with the same arguments as 3.6, yet the expected rows hold plain values with no
        // TESTDATA level.
        final Table actTable= 
            XmlFile.fastXmlFileToTable(testXmlFile, null, "TESTDATA", 0, xml2TblconversionOptions);       
        
        assertEquals("Test fastXmlFileToTable with '.' in keys table", 
                expSuggestedTable.toString(), actTable.toString());       
        
        // Looks up the second row by its full dotted key. The two checks below require the lookup
        // to return that row, as a Table, with its dotted inner keys intact.
        final Object entry = actTable.get("RELEASE.SERIES_1");
        assertEquals("Test fastXmlFileToTable with '.' in keys entry", 
                        "{VERSION.NUMBER=\"4.1.X\",TYPE.OF.RELEASE=\"beta series\"}",
                        entry.toString());
        
        // Compares the runtime class name as a string, so the entry must be exactly
        // nxm.sys.lib.Table and not a subclass.
        assertEquals("Test fastXmlFileToTable with '.' in keys entry", 
                "class nxm.sys.lib.Table",
                entry.getClass().toString());
    }
    
    /** 2.1 test fastXmlToTable(String xml, String cName, String kName, int dimension, boolean checkWS) */
    public void fastXmlToTable1() {
        Table resultsTable = new Table();
        Table expTable = new Table(sampleTableStringWithCNameCompressionFalse);
        // Here null is the first name argument and "TESTDATA" the second, with dimension 0 and
        // whitespace checking off. The result must match the ROW_0, TESTDATA-wrapped fixture.
        resultsTable = XmlFile.fastXmlToTable(sampleXmlString, null, "TESTDATA", 0, false);
        this.assertEquals("Test fastXmlToTable(String, String, String, int, boolean)  ", 
            expTable.toString(), resultsTable.toString());
        
    }

    /** 2.2 test fastXmlToTable(String xml, String cName, String kName, 
     * int dimension, MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions)*/
    public void fastXmlToTable2() {
        Table expTable = new Table(sampleTableStringWithCNameCompressionFalse);
        MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions = 
            DEF_XML2TBL_CONVERSION_OPTIONS.copy();
        // The MaskValue form with default options must give the same table as the boolean form in
        // 2.1.
        Table resultsTable = XmlFile.fastXmlToTable(sampleXmlString, null, "TESTDATA", 0, 
            xml2TblconversionOptions);
        this.assertEquals("Test fastXmlToTable(String, String, String, int, MaskValue<Xml2TblConversionOptions>)",
            expTable.toString(), resultsTable.toString());
        
    }
    
    /** 2.3 test fastXmlToTable(String xml, String cName, String kName, int dimension, 
     * MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions) 
     * setting Xml2TblConversionOptions.IncludeRootName */
    public void fastXmlToTable3() {
        Table expTable = new Table(sampleTableStringWithCNameCompressionFalse);
        MaskValue<Xml2TblConversionOptions> xml2TblconversionOptions = 
            DEF_XML2TBL_CONVERSION_OPTIONS.copy();

        // Turning on IncludeRootName adds a ROOTNAME entry to the result besides the rows.
        xml2TblconversionOptions.set(Xml2TblConversionOptions.IncludeRootName);
        Table resultsTable = XmlFile.fastXmlToTable(sampleXmlString, null, "TESTDATA", 0, 
            xml2TblconversionOptions);
                
        // The root name is read and then removed before the table comparison. Otherwise the extra
        // ROOTNAME key would make the table differ from the fixture that has no root.
        String rootName = resultsTable.getS("ROOTNAME");
        resultsTable.remove("ROOTNAME");
        this.assertEquals("Test fastXmlToTable(String, String, String, int, " +
           "MaskValue<Xml2TblConversionOptions>) IncludeRootName=true", 
            sampleXmlRootName, rootName);
        
        assertEquals("Test fastXmlToTable(String, String, String, int, " +
           "MaskValue<Xml2TblConversionOptions>) IncludeRootName=true", 
            expTable.toString(), resultsTable.toString());
        
    }
    
    /**
     * Writes xmlString to a new temporary .xml file in the Midas write-aux directory and wraps it
     * as a TextFile. Returns null when the directory is not writable or any step throws; the
     * exception's message is logged as a warning. Callers own the file and must erase it.
     */
    private TextFile createTestXmlFile(String xmlString) {
        TextFile tf = null;
        try {
            //create test Xml file
            String writeAuxPath = getMidasContext().io.
                getAuxPath(getMidasContext().io.getWriteAux());
            File path = new File (writeAuxPath);
            if(path.canWrite()) {
                // createTempFile picks a unique name with the xmlfiletest_ prefix, so the probe
                // and the sub-test files can exist side by side.
                File newTextFile = File.createTempFile("xmlfiletest_", ".xml", path);
                FileWriter fileWriter = new FileWriter(newTextFile);
                fileWriter.write(xmlString);
                // The writer is closed before the TextFile is built, so the content is flushed to
                // disk before any reader opens the file.
                fileWriter.close();

                FileName fn = new FileName(newTextFile);
                tf = new TextFile(getMidasContext(), fn);
            }
            // Still null here if canWrite was false; nothing is written in that case.
            return tf;
        } catch (Exception e) {
            Shell.warning("Unable to create XML for test: " + e.getMessage());
            return null;
        }
    }

    /** tests for fromXML method*/
    public void testFromXML() {
        // The input ends with an XML comment after the RESULTS element. The assertions below pass
        // only if parsing still gives the full RESULTS tree.
        MapKBT mkbt = XmlFile.fromXML("<RESULTS><ROW><ID>1</ID><DATE>" +
            "2008-07-18</DATE><ITEM>GOOD Morning</ITEM></ROW><ROW><ID>2</ID>" +
            "<DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW><ID>3" +
            "</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>" +
            "<!--this is commented out-->");
        
        // The navigation path shows the result's shape: RESULTS maps to a MapKBT, its repeated ROW
        // children form an ArrayList in document order, and each list entry is a MapKBT from child
        // name to text. Index 0 is the first ROW.
        this.assertEquals("The should hold the same data " +
                "- mapkbt="+mkbt+ " |||| xmlstring =" +
                "<RESULTS><ROW><ID>1</ID><DATE>" +
                "2008-07-18</DATE><ITEM>GOOD Morning</ITEM></ROW><ROW><ID>2</ID>" +
            "<DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW><ID>3" +
            "</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>", 
            "1",
            ((MapKBT) ((ArrayList)((MapKBT) mkbt.get("RESULTS")).
                get("ROW")).get(0)).get("ID"));
        
        this.assertEquals("The should hold the same data " +
                "- mapkbt="+mkbt+ " |||| xmlstring =" +
                "<RESULTS><ROW><ID>1</ID><DATE>" +
                "2008-07-18</DATE><ITEM>GOOD Morning</ITEM></ROW><ROW><ID>2</ID>" +
            "<DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW><ID>3" +
            "</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>", 
            "GOOD Morning",
            ((MapKBT) ((ArrayList)((MapKBT) mkbt.get("RESULTS")).
                get("ROW")).get(0)).get("ITEM"));
        
        // Index 1 selects the second ROW element, whose ID text is "2".
        this.assertEquals("The should hold the same data " +
                "- mapkbt="+mkbt+ " |||| xmlstring =" +
                "<RESULTS><ROW><ID>1</ID><DATE>" +
                "2008-07-18</DATE><ITEM>GOOD Morning</ITEM></ROW><ROW><ID>2</ID>" +
            "<DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW><ID>3" +
            "</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>", 
            "2",
            ((MapKBT) ((ArrayList)((MapKBT) mkbt.get("RESULTS")).
                get("ROW")).get(1)).get("ID"));
        
        this.assertEquals("The should hold the same data " +
                "- mapkbt="+mkbt+ " |||| xmlstring =" +
                "<RESULTS><ROW><ID>1</ID><DATE>" +
                "2008-07-18</DATE><ITEM>GOOD Morning</ITEM></ROW><ROW><ID>2</ID>" +
            "<DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW><ID>3" +
            "</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>", 
            "HI THERE",
            ((MapKBT) ((ArrayList)((MapKBT) mkbt.get("RESULTS")).
                get("ROW")).get(1)).get("ITEM"));
        
        // Index 2 is the last of the three ROW elements; all indices follow source order.
        this.assertEquals("The should hold the same data " +
                "- mapkbt="+mkbt+ " |||| xmlstring =" +
                "<RESULTS><ROW><ID>1</ID><DATE>" +
                "2008-07-18</DATE><ITEM>GOOD Morning</ITEM></ROW><ROW><ID>2</ID>" +
            "<DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW><ID>3" +
            "</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>", 
            "3",
            ((MapKBT) ((ArrayList)((MapKBT) mkbt.get("RESULTS")).
                get("ROW")).get(2)).get("ID"));
        
        this.assertEquals("The should hold the same data " +
                "- mapkbt="+mkbt+ " |||| xmlstring =" +
                "<RESULTS><ROW><ID>1</ID><DATE>" +
                "2008-07-18</DATE><ITEM>GOOD Morning</ITEM></ROW><ROW><ID>2</ID>" +
            "<DATE>2008-07-24</DATE><ITEM>HI THERE</ITEM></ROW><ROW><ID>3" +
            "</ID><DATE>2008-07-18</DATE><ITEM>Hello World</ITEM></ROW></RESULTS>", 
            "Hello World",
            ((MapKBT) ((ArrayList)((MapKBT) mkbt.get("RESULTS")).
                get("ROW")).get(2)).get("ITEM"));
        
        /** Test conversion for keys with '.'*/
        final TextFile testXmlFile = new TextFile(this.urlSysTest +
                "test_convert_dot_in_key.xml");
        // The file is opened before readAll, and closed at the end once the checks have passed.
        testXmlFile.open();
        final String xmlString = testXmlFile.readAll();
        mkbt = XmlFile.fromXML(xmlString);
        // In this fixture the root element is XML and RELEASE.SERIES repeats, so it maps to a
        // list. Index 1 takes the second series, still under its dotted name.
        final Object entry = 
            ((ArrayList)((MapKBT) mkbt.get("XML")).get("RELEASE.SERIES")).get(1);
        
        // Checks that a nested entry is the MapKBT inner class AbstractMapKBT; the test matches
        // that exact class-name string.
        assertEquals("MapKBT with '.' in Keys inner class is MapKBT", 
                "class nxm.sys.inc.MapKBT$AbstractMapKBT",
                entry.getClass().toString());
        
        assertEquals("MapKBT with '.' in Keys values correct",
                "beta series",((MapKBT) entry).get("TYPE.OF.RELEASE")); 
        // Only reached when every assertion passed; a failure throws first and skips this close.
        testXmlFile.close(); 
    }
    
}
