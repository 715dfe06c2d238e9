/*
 * Tests FileName parsing and resolution by pairing inputs with expected results and asserting on
 * each pair, including URL conversion, qualifier and trimmer indexes, relative names,
 * basename/root/extension under each FNCase, cloning, and case handling of nxm dot syntax. The
 * QUAL_TESTS table is read by four test methods, so one row fixes the expected index, string and
 * table for the same input at once. testToURL may rewrite the AUX.DAT entry in the Midas results
 * and later puts it back. testFileName defines an option tree in the Midas context and removes it
 * in a finally block. Several test methods have empty bodies and pass without asserting anything.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;

import nxm.sys.lib.Convert;
import nxm.sys.lib.Data;
import nxm.sys.lib.FileName;
import nxm.sys.lib.IOResource;
import nxm.sys.lib.Midas;
import nxm.sys.lib.NeXtMidas;
import nxm.sys.lib.OptionTree;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;

/**
 * Test FileName class from nxm.sys.lib.
 */
public final class FileNameTest extends NMTestCase
{
  /**
   * Constructor.
   * @param methodName The name of the test method to perform.
   */
  public FileNameTest(String methodName)
  {
    // Uses the shared Midas context from Shell, so these tests see and change the same results and
    // option trees as other users of that context.
    this(methodName, Shell.getSharedMidasContext());
  }

  /**
   * Constructor.
   * @param methodName The name of the test method to perform.
   * @param midas The Midas context to use.
   */
  public FileNameTest(String methodName, Midas midas)
  {
    // Hands the method name and context to the base test case, whose getMidas() and
    // getMidasContext() are used by the tests below.
    super(methodName, midas);
  }

  //-----------------------------------------------------------------------------------------------
  // Test Methods
  //-----------------------------------------------------------------------------------------------

  /**
   * Test the FileName.toURL() methods.
   * @throws MalformedURLException  Thrown if any URL are bad.
   */
  @SuppressWarnings("unused")
  public void testToURL() throws MalformedURLException
  {
    // URI construction throws URISyntaxException. The catch below rethrows it as
    // MalformedURLException, so the method only has to declare that one exception.
    try
    {
      final boolean   isWindowsOS = Shell.isWindows();
      // Backslashes in a Windows root are turned into slashes so the root can be concatenated
      // directly into the URL strings built below.
      final String    nmroot      = isWindowsOS ? Shell.getNmRoot().replace('\\', '/') : Shell.getNmRoot();
      // Saved so the AUX.DAT entry can be restored after the loop, when it was changed for the
      // test data directory.
      final String    origAuxDir  = Shell.getAuxPath("DAT");
      // point AUX.DAT at the test data directory while this test runs
      if (urlDat.contains("nxm/sys/test/dat"))
      {
        getMidas().results.put("AUX.DAT", urlDat);
      }
      // Resolves urlDat through IOResource to get a concrete URL string. When the root is a jar or
      // classpath location, the expected URLs are built from this string instead of from nmroot.
      final String    sysDatUrlString = IOResource.getInstance(Shell.getMidasContext(), 0, urlDat, 0, null).getURL();
      final String    sysTestUrlString= IOResource.getInstance(Shell.getMidasContext(), 0, Shell.getOptPath("SYS", "TEST"), 0, null).getURL();
      // Under a jar, Web Start or classpath root, the data files are not plain files below nmroot,
      // so concatenating the root would not give the URL FileName produces.
      final boolean   isJarFile       = nmroot.startsWith("jar:") || Shell.isWebStart() || nmroot.startsWith("classpath:");
      final String    prependFileScheme = isJarFile ? "" : isWindowsOS ? "file:/" : "file://";
      final URL       expectedApennyURL   = isJarFile ? new URI(sysDatUrlString + "apenny.prm").toURL() : new URI(prependFileScheme + nmroot + datDirSlash + "/apenny.prm").toURL();
      URL             expectedHiddenURL   = isJarFile ? new URI(sysTestUrlString + ".test_hidden").toURL() : new URI(prependFileScheme + nmroot + "nxm/sys/test/.test_hidden").toURL();

      // Gradle builds expect the hidden test file with a ".prm" suffix, resolved against the SYS
      // TEST URL regardless of OS or root type.
      if (Shell.isGradleBuild())
      {
        expectedHiddenURL   = new URI(sysTestUrlString + ".test_hidden.prm").toURL();
      }

      final String          apennyURLstr                = expectedApennyURL.toString();
      final File            apennyFile                  = new File(apennyURLstr);
      final String          apennyFilePlusQualStr       = apennyFile + "{FG=PRM}";
      final boolean         isNeXtOpt                   = Shell.isNeXtOpt();
      final URL             expectedFileURL             = expectedApennyURL;
      // With NeXtOpt the two "{AUX=DAT}" inputs get a null expectation, and the loop then skips
      // them entirely.
      final URL             expectedWithDatQuals        = isNeXtOpt ? null : expectedApennyURL;

      // Inputs cover a FileName, dot syntax, a File, URL strings, and trailing qualifiers or a
      // "(0:128)" trimmer. The http entries carry {EXIST=none}, so they are not expected to exist.
      final Object[] fileNames = new Object[] {
          new FileName(datDir + ".apenny.prm"), 
          datDir + ".apenny.prm", 
          apennyFile, 
          apennyFilePlusQualStr,
          apennyURLstr, 
          apennyURLstr + "{FG=PRM}", 
          "apenny.prm{AUX=DAT}",
          "apenny.prm(0:128){AUX=DAT}",
          "http://localhost:9999/nxmxxx/nxm/sys/dat/apenny.prm{EXIST=none}",
          "http://localhost:9999/nxmxxx/nxm/sys/dat/apenny.prm{FG=PRM}{EXIST=none}",
          "http://localhost:9999/nxmxxx/nxm/sys/dat/apenny.prm(0:128){FG=PRM}{EXIST=none}",
          expectedHiddenURL.toString()
      };

      // Must match fileNames index for index. Qualifiers and trimmers are expected to be dropped
      // from the URL, so all three http spellings expect the same bare URL.
      final URL expectedURLs[] = new URL[] {
          expectedApennyURL, 
          expectedApennyURL, 
          expectedFileURL, 
          expectedFileURL, 
          expectedApennyURL, 
          expectedApennyURL,           
          expectedWithDatQuals, 
          expectedWithDatQuals, 
          new URI("http://localhost:9999/nxmxxx/nxm/sys/dat/apenny.prm").toURL(),
          new URI("http://localhost:9999/nxmxxx/nxm/sys/dat/apenny.prm").toURL(),
          new URI("http://localhost:9999/nxmxxx/nxm/sys/dat/apenny.prm").toURL(),
          expectedHiddenURL
      };

      for (int ii = 0; ii < fileNames.length; ii++)
      {
        final URL expectedURL = expectedURLs[ii];
        // A null entry marks an input that has no defined expectation in this environment; that
        // case is skipped rather than failed.
        if (expectedURL != null)
        {
          final Object testObj = fileNames[ii];
          // The same input is checked through both the static toURL and the instance method.
          // toString() turns the File and FileName entries into strings for the constructor.
          final FileName fn = new FileName(testObj.toString());
          final URL actual1 = FileName.toURL(null, testObj, -1);
          final URL actual2 = fn.toURL(-1);

          // In jar mode and on Windows, the number of slashes after the scheme can differ between
          // equivalent URLs. Other platforms compare the URL objects exactly in the else branch.
          if (isJarFile || Shell.isWindows())
          {
            // compare as strings with repeated slashes collapsed
            final String expected = expectedURL.toString().replaceAll("/+", "/");
            assertEquals("FileName.toURL(null, '" + testObj + "', DIR_INPUT)", expected, actual1.toString().replaceAll("/+", "/"));
            assertEquals("FileName.toURL(DIR_INPUT) with '" + testObj + "'",    expected, actual2.toString().replaceAll("/+", "/"));
          }
          else
          {
            assertEquals("FileName.toURL(null, '" + testObj + "', DIR_INPUT)", expectedURL, actual1);
            assertEquals("FileName.toURL(DIR_INPUT) with '" + testObj + "'",    expectedURL, actual2);
          }
        }
      }

      if (urlDat.contains("nxm/sys/test/dat"))
      {
        // Uses the same condition as the earlier put, so AUX.DAT is restored only when this test
        // changed it.
        getMidas().results.put("AUX.DAT", origAuxDir);
      }
    }
    catch (final URISyntaxException | MalformedURLException e)
    {
      // Folds both URI and URL failures into the exception type the method declares, keeping the
      // original message.
      throw new MalformedURLException("Forming URL via URI failed:" + e.getMessage() + " " + e.getStackTrace());
    }
  }


  /**
   * One row of expected parse results for a single file name string. toString returns the input,
   * so assertion messages show which row failed.
   */
  private static final class QualsTest
  {
    final String url;
    /**
     * Both indexes are -1 when the section is absent. In "apenny.prm(0:128){...}" the '(' is at
     * 10, and the 7-character "(0:128)" puts '{' at 17.
     */
    final int trimIndex;
    final int qualIndex;
    /**
     * Null when there are no qualifiers. An empty "{}" is still returned as "{}", and several
     * brace groups are returned concatenated as written.
     */
    final String qualString;
    /**
     * Expected parsed table. Separate brace groups must merge into the same table as one combined
     * group, as the EXP_TABLE4 rows require.
     */
    final Table qualTable;

    public QualsTest(final String url, final int trimIndex, final int qualIndex, final String qualString, final Table qualTable)
    {
      this.url        = url;
      this.trimIndex  = trimIndex;  // trimmersIndex
      this.qualIndex  = qualIndex;  // qualifiersIndex
      this.qualString = qualString;
      this.qualTable  = qualTable;
    }

    @Override
    public String toString()
    {
      return url;
    }
  }

  /**
   * EMPTY_TABLE is the expectation both with no qualifiers and with "{}", so getQualifierTable is
   * expected to return an empty table rather than null.
   */
  private static final Table EMPTY_TABLE = new Table();
  private static final Table EXP_FG_TABLE = new Table("{FG=PRM}");
  private static final Table EXP_AUX_TABLE = new Table("{AUX=RAM}");
  private static final Table EXP_AUXDAT_TABLE = new Table("{AUX=DAT}");

  private static final Table EXP_FG_TAG_TABLE = new Table("{FG=PRM,TAG=PENNY}");
  private static final Table EXP_TABLE4     = new Table("{AUX=RAM,FG=PRM,LAYER={LT=2D},TAG=PENNY}");

  /**
   * Tar rows count only what follows '!'. For example, "tar:mytar.tar{FG=TAR}!" plus "apenny.prm"
   * is 32 characters, so the archive's own {FG=TAR} is never reported. Rows at the end use the
   * parenthesised form "(AUX=DAT)" as qualifiers, which must be told apart from a "(0:128)"
   * trimmer.
   */
  private static final QualsTest[] QUAL_TESTS = new QualsTest[] {
    // url, trimIndex, qualIndex, qualString, qualifiersTable
    new QualsTest("nxm.sys.dat.apenny.prm",                     -1, -1, null,       EMPTY_TABLE),
    new QualsTest("nxm.sys.dat.apenny.prm{}",                   -1, 22, "{}",       EMPTY_TABLE),
    new QualsTest("nxm.sys.dat.apenny.prm{FG=PRM}",             -1, 22, "{FG=PRM}", EXP_FG_TABLE),

    new QualsTest("apenny.prm",                           -1, -1, null,                         EMPTY_TABLE),
    new QualsTest("apenny.prm{AUX=RAM}",                  -1, 10, "{AUX=RAM}",                  EXP_AUX_TABLE),
    new QualsTest("apenny.prm{AUX=RAM,FG=PRM,LAYER={LT=2D},TAG=PENNY}",          -1, 10, "{AUX=RAM,FG=PRM,LAYER={LT=2D},TAG=PENNY}",  EXP_TABLE4),
    new QualsTest("apenny.prm{AUX=RAM}{FG=PRM}{LAYER={LT=2D},TAG=PENNY}",        -1, 10, "{AUX=RAM}{FG=PRM}{LAYER={LT=2D},TAG=PENNY}",  EXP_TABLE4),

    new QualsTest("apenny.prm(0:128){AUX=RAM,FG=PRM,LAYER={LT=2D},TAG=PENNY}",   10, 17, "{AUX=RAM,FG=PRM,LAYER={LT=2D},TAG=PENNY}",  EXP_TABLE4),
    new QualsTest("apenny.prm(0:128){AUX=RAM}{FG=PRM}{LAYER={LT=2D},TAG=PENNY}", 10, 17, "{AUX=RAM}{FG=PRM}{LAYER={LT=2D},TAG=PENNY}",  EXP_TABLE4),

    new QualsTest("tar:mytar.tar{FG=TAR}!apenny.prm{FG=PRM}", -1, 32, "{FG=PRM}", EXP_FG_TABLE),
    new QualsTest("tar:mytar.tar{FG=TAR}!apenny.prm{FG=PRM}{TAG=PENNY}", -1, 32, "{FG=PRM}{TAG=PENNY}", EXP_FG_TAG_TABLE),

    new QualsTest("tar:mytar.tar{FG=TAR}!apenny.prm(0:128){FG=PRM}", 32, 39, "{FG=PRM}", EXP_FG_TABLE),
    new QualsTest("tar:mytar.tar{FG=TAR}!apenny.prm(0:128){FG=PRM}{TAG=PENNY}", 32, 39, "{FG=PRM}{TAG=PENNY}", EXP_FG_TAG_TABLE),

    // qualifiers given in parentheses
    new QualsTest("apenny.prm",                     -1, -1, null,       EMPTY_TABLE),
    new QualsTest("apenny.prm(AUX=DAT)",            -1, 10, "(AUX=DAT)",       EXP_AUXDAT_TABLE),
    new QualsTest("apenny.prm(0:128)(AUX=DAT)",     10, 17, "(AUX=DAT)",       EXP_AUXDAT_TABLE),

  };
  /**
   * Check FileName.getQualifiersIndex()
   */
  public void testGetQualifiersIndex()
  {
    for (final QualsTest qt : QUAL_TESTS)
    {
      // Compares against the static index lookup on the raw string; no FileName object is built
      // here.
      assertEquals("getQualifiersIndex(" + qt + ")", qt.qualIndex, FileName.getQualifiersIndex(qt.url));
    }
  }

  /**
   * Check FileName.getTrimmersIndex()
   */
  public void testGetTrimmersIndex()
  {
    for (final QualsTest qt : QUAL_TESTS)
    {
      // Rows without a trimmer expect -1, including those whose parenthesised group holds
      // qualifiers, such as "apenny.prm(AUX=DAT)".
      assertEquals("getTrimmersIndex(" + qt + ")", qt.trimIndex, FileName.getTrimmersIndex(qt.url));
    }
  }


  /**
   * Check FileName.getQualifierString()
   */
  public void testGetQualifierString()
  {
    for (final QualsTest qt : QUAL_TESTS)
    {
      // Expected strings keep their original delimiters, braces or parentheses, exactly as they
      // appear in the input.
      assertEquals("getQualifierString(" + qt + ")", qt.qualString, FileName.getQualifierString(qt.url));
    }
  }

  /**
   * Check FileName.getQualifierTable()
   */
  public void testGetQualifierTable()
  {
    for (final QualsTest qt : QUAL_TESTS)
    {
      // Unlike the static checks, the table comes from a constructed FileName, so parsing in the
      // constructor is what is under test.
      final FileName fn = new FileName(qt.url);
      final Table qualsTable = fn.getQualifierTable();
      // Rows without qualifiers must still return a table. The null check runs first so an empty
      // expectation cannot hide a null.
      assertNotNull("getQualifierTable(" + qt + ") is not null => " + qualsTable, qualsTable);
      assertEquals("getQualifierTable(" + qt + ") contents: " + qualsTable, qt.qualTable, qualsTable);
    }
  }

  /**
   * Check FileName.getQualifier()
   */
  public void testGetQualifier()
  {

  }

  /**
   * Check FileName.setQualifier()
   */
  public void testSetQualifier()
  {

  }
  
  public void testSetQualifiers()
  {
      // Builds a name with no qualifiers, then adds them through setQualifiers and setQualifier.
      FileName fn = new FileName("testfile.tmp");
      // C appears twice; the test expects the later value 3 to win.
      fn.setQualifiers("{A=first,B=Second,C=4,C=3}");
      fn.setQualifier("D", "Last");
      assertEquals("setQualifiers(.) A tag","first",  fn.getQualifier("A"));
      assertEquals("setQualifiers(.) B tag","Second", fn.getQualifier("B"));
      // A numeric value is expected back as Data(3), not the string "3", while A and B come back
      // as strings.
      assertEquals("setQualifiers(.) C tag",new Data(3),    fn.getQualifier("C"));
      assertEquals("setQualifiers(.) D tag","Last", fn.getQualifier("D"));
      // X was never set, so the two-argument getter must return the supplied default.
      assertEquals("setQualifiers(.) X tag","defvalue", fn.getQualifier("X","defvalue"));
  }
  /**
   * Check FileName.setDefaultQualifier()
   */
  public void testSetDefaultQualifier()
  {

  }
  
  public void testSetDefaultQualifiers()
  {
      HashMap<String,Object> map = new HashMap<String,Object>();
      // Quoted values in the constructor string are expected back without their quotes.
      FileName fn = new FileName("testfile.tmp{A=\"first\",B=\"Second\",C=3}");
      // C already has the value 3 from the name, so this default must not replace it.
      fn.setDefaultQualifier("C","4");
      fn.setDefaultQualifier("D","Last");
      map.put("E","Sixth");
      // D already received "Last" from setDefaultQualifier, so the map's D must be ignored. E is
      // new and must be added.
      map.put("D","D should not be overriden with this");
      fn.setDefaultQualifiers(map);            
      assertEquals("setQualifiers(.) A tag","first",  fn.getQualifier("A"));
      assertEquals("setQualifiers(.) B tag","Second", fn.getQualifier("B"));
      assertEquals("setQualifiers(.) C tag",new Data(3),    fn.getQualifier("C"));
      assertEquals("setQualifiers(.) D tag","Last", fn.getQualifier("D"));
      assertEquals("setQualifiers(.) E tag","Sixth", fn.getQualifier("E"));
  }




  /**
   * Check FileName.relativeTo().
   * Validate the result using the returned FileName's getFullName() result.
   *  getFullName = path+basename+ext+trimmers+qualifiers
   *  
   * @throws MalformedURLException
   * 
   */
  public void testRelativeTo() throws MalformedURLException
  {
    
    // relativeTo depends on the OPTION command. Without it the whole check is skipped and only
    // logged.
    final boolean optionCmdExists = getMidas().dictionary.isDictionaryEntry("OPTION");

    if (optionCmdExists)
    {
      String nmroot = Shell.getNmRoot();

      // Base names cover a slash path, dot syntax, an absolute path, and jar URLs with and without
      // a trailing slash.
      final String[] fileNames = new String[] {
          "nxm/sys/hlp/concepts.hlp",
          "nxm.sys.mcr.demo.mm",
          "jar:http://myserver/nxm/jars/nxm-sys.jar!/nxm/sys/test/test_include.mm",
          "/path/to/filename.ext",
          "jar:http://myserver/nxm/jars/nxm-sys.jar!/nxm/sys/test/",
          "jar:http://myserver/nxm/jars/nxm-sys.jar!/nxm/sys/test",
      };

      // The names cover a plain file, a subdirectory, a name with no extension, and
      // space-separated forms that add an area or an area and a tree.
      final String[] names = new String[] {
          "plot.hlp",
          "exp/ffp.exp",
          "jay/exp/foot.exp",
          "include_file",
          "fft.exp exp",
          "commands.cnf cfg dsp"
      };

      if (nmroot.equals("classpath:"))
      {
        // derive the real root from the location of the SYS DAT area
        final String urlSysDatString = IOResource.getInstance(Shell.getMidasContext(), 0, Shell.getOptPath("SYS", "DAT"), 0, null).getURL();
        // trim off "nxm/sys/dat/" == 12 chars
        nmroot = urlSysDatString.substring(0, urlSysDatString.length() - 12);

        // Registers the DSP option tree with the classpath before the "commands.cnf cfg dsp" case
        // is resolved.
        NeXtMidas.getGlobalInstance().addOptionTreeToPathClasspath("DSP", NeXtMidas.OptionFlags.ADD_PLUS);
      }

      // Expected paths are built with the platform separator. The assertion turns backslashes into
      // slashes before comparing.
      final String sep = File.separator;

      for (final String filename : fileNames)
      {
        final FileName fn = new FileName(filename);
        final String fnExt = fn.getExt();
        final boolean fnHasExt = (fnExt.equals("")) ? false : true;
        final String path = fn.getPath();

        for (final String name : names)
        {
          // This name is not checked under Gradle builds.
          if (name.equalsIgnoreCase("commands.cnf cfg dsp") && Shell.isGradleBuild())
          {
            continue;
          }
          final FileName relativefn = fn.relativeTo(name);
          // The default expectation is the base file's path with the name appended, so the base
          // name itself is replaced.
          String expected = path + name;

          // A name without an extension takes the base file's extension. For example,
          // "include_file" against "/path/to/filename.ext" must end with "include_file.ext".
          if (name.equals("include_file") && fnHasExt)
          {
            expected = expected + "." + fnExt;
          }
          else if (name.equals("fft.exp exp"))
          {
            // The area form ignores the base path and resolves under the root, e.g. root +
            // "nxm/sys/exp/fft.exp".
            expected = nmroot + "nxm" + sep + "sys" + sep + "exp" + sep + "fft.exp";
          }
          else if (name.equals("commands.cnf cfg dsp"))
          {
            // In jar mode the first "sys" in the root becomes "dsp". For example,
            // "jar:file:/lib/nxm-sys.jar!/" becomes "jar:file:/lib/nxm-dsp.jar!/".
            final String dsproot = nmroot.startsWith("jar:") ? nmroot.replaceFirst("sys", "dsp") : nmroot;
            expected = dsproot + "nxm" + sep + "dsp" + sep + "cfg" + sep + "commands.cnf";
          }

          // Only the suffix is compared, so any prefix getFullName adds ahead of the expected path
          // does not matter.
          assertTrue("relativeTo(" + name + ")  relfn=" + relativefn.getFullName() + " ends with " + expected.replace("\\", "/"),
              relativefn.getFullName().endsWith(expected.replace("\\", "/"))
              );
        }
      }
    }
    else
    {
      info("Skipping relativeTo(..) test, seem to be in LIBNXM mode without OPTION command");
    }
  }

  /**
   * Check basename, root and extension of FileName with various spellings.
   */
  public void testGetBasename()
  {
    // Columns are input, basename, root and extension. A trailing '/' means a directory, so all
    // three are empty. For "!" archive paths, only the part after the last '!' is used.
    final String[][] testcases = new String[][] {
      // URL, expBasename, expRoot, expExtension,
      { "myfile.prm", "myfile.prm", "myfile", "prm" },
      { "/home/smith/myfile", "myfile", "myfile", "" },
      { "/home/smith/myfile.prm", "myfile.prm", "myfile", "prm" },
      { "\\data\\myfile.tmp", "myfile.tmp", "myfile", "tmp" },
      { "home/smith/MyFile.abc", "MyFile.abc", "MyFile", "abc" },
      { "file:///home/smith/myfile.txt", "myfile.txt", "myfile", "txt" },
      { "http://server/data/myfile.tbl", "myfile.tbl", "myfile", "tbl" },
      { "nxm.sys.test.MyFile.xyz", "MyFile.xyz", "MyFile", "xyz" },
      { "nxm.sys.test.sub.myFILE.dat", "myFILE.dat", "myFILE", "dat" },
      { "/home/smith/mydir/", "", "", "" }, // directory
      { "nxm.opt.area.fname.ext", "fname.ext", "fname", "ext" },      
      { "/Home/Smith/myfile.prm", "myfile.prm", "myfile", "prm" }, // mixed case directory
      { "/home/smith/MyFile.prm", "MyFile.prm", "MyFile", "prm" }, // mixed case filename
      { "/home/smith/myfile.Prm", "myfile.Prm", "myfile", "Prm" }, // mixed case extension
      { "/Home/Smith/MyFile.Prm", "MyFile.Prm", "MyFile", "Prm" }, // all mixed
      { "/HOME/SMITH/myfile.prm", "myfile.prm", "myfile", "prm" }, // all uppercase directory
      { "/home/smith/MYFILE.prm", "MYFILE.prm", "MYFILE", "prm" }, // all uppercase filename
      { "/home/smith/myfile.PRM", "myfile.PRM", "myfile", "PRM" }, // all uppercase extension
      { "/HOME/SMITH/MYFILE.PRM", "MYFILE.PRM", "MYFILE", "PRM" }, // all uppercase
      
      { "tar:file:nxm.sys.test.mytar.tar!myfile.prm", "myfile.prm", "myfile", "prm" },
      { "nxm.sys.test.mytar.tar!dir1/myfile.prm", "myfile.prm", "myfile", "prm" },
      { "/home/smith/mytar.tar!/dir2/myfile.prm", "myfile.prm", "myfile", "prm" },
      { "myjar.jar!/dir/myfile.class", "myfile.class", "myfile", "class" }      
   };

    for (final String[] testcase : testcases)
    {
      final String path = testcase[0];
      final String expBasename = testcase[1];
      final String expRoot = testcase[2];
      final String expExtension = testcase[3];
      // test static methods
      assertEquals("getBasename(String)", expBasename, FileName.getBasename(path));
      assertEquals("getRoot(String)", expRoot, FileName.getRoot(path));
      assertEquals("getExt(String)", expExtension, FileName.getExt(path));
      
      // now test object w/ and w/o {FNCASE} qualifier
      for (FileName.FNCase fnCase : FileName.FNCase.values())
      {        
        // Expectations are reset from the row's originals for each FNCase, so one case's changes
        // never carry into the next.
        String _expBasename = expBasename, _expRoot = expRoot, _expExtension = expExtension; // save original values
        // Any FNCase value other than the two handled below, such as KeepCase, expects the strings
        // unchanged.
        switch (fnCase)
        {          
          case LowerCase:
            _expBasename = _expBasename.toLowerCase();
            _expRoot = _expRoot.toLowerCase();
            _expExtension = _expExtension.toLowerCase();            
            break;
          // Root and extension are lowercased separately, and only when all uppercase. For
          // example, "MYFILE.Prm" expects root "myfile", extension "Prm", basename "myfile.Prm".
          case AutoCase:
            // note: "myfile.prm" will return "myfile.prm"
            // but "Myfile.PRM" would return "Myfile.prm"
            if (_expRoot.toUpperCase().equals(_expRoot))
              _expRoot = _expRoot.toLowerCase();
            if (_expExtension.toUpperCase().equals(_expExtension))
              _expExtension = _expExtension.toLowerCase();
            // The basename is rebuilt without a dot when the extension is empty, so
            // "/home/smith/myfile" expects "myfile".
            _expBasename = _expExtension.isEmpty() ? _expRoot : _expRoot + "." + _expExtension;
          break;
        }        
        
        // first create FileName object with {FNCASE} qualifier
        FileName fn = new FileName(path + "{FNCASE=" + fnCase + "}");
        // The FNCASE qualifier is appended after the path, so the case handling is applied through
        // qualifier parsing.
        assertEquals("getBasename() with {FNCASE=" + fnCase + "}", _expBasename, fn.getBasename());        
        assertEquals("getRoot() with {FNCASE=" + fnCase + "}", _expRoot, fn.getRoot());
        assertEquals("getExt() with {FNCASE=" + fnCase + "}", _expExtension, fn.getExt());        
        
        // now test fnCase constructor
        fn = new FileName(path, fnCase);
        // The FNCase constructor must give the same results as the qualifier form above.
        assertEquals("getBasename()", _expBasename, fn.getBasename());
        assertEquals("getRoot()", _expRoot, fn.getRoot());
        assertEquals("getExt()", _expExtension, fn.getExt());
      }
    }    
  }

  /**
   * Check FileName.getRoot().
   */
  public void testGetRoot()
  {

  }

  /**
   * Check FileName.getExt().
   */
  public void testGetExt()
  {
      
  }

  /**
   * test FileName.cloneOf()
   */
  public void testGetCloneOf()
  {
    // Flattened in groups of four. The "ram:" protocol stays in the full name, while trimmers and
    // qualifiers are split out of it.
    final String[] testcases = new String[] { 
        // fileName, fullName, trimmers, qualifiers  ---> qualifiers to table, then a string of the table
      // regular file name, no qualifiers
      "/data/midas/myfile.tmp", "/data/midas/myfile.tmp", null, null,
      // regular file name + qualifiers
      "myfile.tmp{AUX=DAT}", "myfile.tmp", null, "{AUX=DAT}",
      // ram file name via qualifiers
      "myfile{AUX=RAM}", "myfile", null, "{AUX=RAM}",
      // ram file name + protocol
      "ram:myfile", "ram:myfile", null, null,
      // regular file name + trimmers
      "/data/midas/myfile.tmp(2:4)", "/data/midas/myfile.tmp", "(2:4)", null,
      // regular file name + trimmers +  qualifiers
      "myfile.tmp(2:4){AUX=DAT}", "myfile.tmp", "(2:4)","{AUX=DAT}",
      // ram file name trimmers + qualifiers
      "myfile(2:4){AUX=RAM}", "myfile", "(2:4)","{AUX=RAM}",
      // ram file name + protocol + trimmers
      "ram:myfile(2:4)", "ram:myfile", "(2:4)", null,
    };
    
    // Steps by four to read one group per iteration.
    for (int i = 0; i < testcases.length; i += 4)
    {
      final String fileName = testcases[i];
      final String fullName = testcases[i + 1];
      final String trimmers = testcases[i + 2];
      final Table qualTbl = Convert.o2t(testcases[i + 3]); // keep for comparison
      if (qualTbl != null)
      {
        // The expected qualifier string comes from this table's toString after setMode(6), so
        // getQualifiers() must render in that same form.
        qualTbl.setMode(6);
      }
      // With no qualifiers, the FileName is still expected to give an empty Table, while
      // getQualifiers() is expected to give null.
      final Table qualifierTable =  qualTbl == null ? new Table() : qualTbl;
      final String qualifiers = qualTbl == null ? null : qualTbl.toString();   // show the string that it will be via toString()      

      // create object and clone it
      final FileName fn = new FileName(fileName, FileName.FNCase.KeepCase);
      // The original is asserted alongside the clone, so cloning must not change the source
      // object.
      final FileName f2 = fn.cloneOf();
      
      // verify both objects
      assertEquals("cloneOf() with " + fileName + ": initial full name", fullName, fn.getFullName());
      assertEquals("cloneOf() with " + fileName + ": initial trimmers", trimmers, fn.getTrimmers());
      assertEquals("cloneOf() with " + fileName + ": initial qualifiers", qualifiers, fn.getQualifiers());
      assertEquals("cloneOf() with " + fileName + ": initial qualifierTable", qualifierTable, fn.getQualifierTable());
      assertEquals("cloneOf() with " + fileName + ": cloneOf full name", fullName, f2.getFullName());
      assertEquals("cloneOf() with " + fileName + ": cloneOf trimmers", trimmers, f2.getTrimmers());
      assertEquals("cloneOf() with " + fileName + ": cloneOf qualifiers", qualifiers, f2.getQualifiers());
      assertEquals("cloneOf() with " + fileName + ": cloneOf qualifierTable", qualifierTable, f2.getQualifierTable());
    }    
  }
  
  
  /**
   * Check handling of lower and Upper cased nxm dot style file names wrt rel path/tree definition case
   */
  public void testFileName()
  {
    // Passing null as the second argument uses the constructor without a Midas context.
    final FileName fnLC = new FileName("NXM.SYS.CFG.HANDLERS.TBL",null);
    final FileName fnUC = new FileName("nxm.sys.cfg.handlers.tbl",null);

    // Uppercase and lowercase nxm dot names must compare equal.
    assertEquals("all lower and all UPPER case nxm dot syntax are equal", fnLC, fnUC);
    
    //-----------------
    final Midas midas = getMidasContext();
    final String optName = "testopt987654321";
       
    final String nxmdotFilenameLC = "nxm.testopt987654321.docs.filename.tbl";
    final String nxmdotFilenameUC = "nxm.testopt987654321.docs.filename.tbl".toUpperCase();    

    // define a MixedCase option tree path for the test option tree name
    OptionTree.defineOptionTree(midas, "testopt987654321", "/MixedCase/path/");
    
    // The finally block removes the test tree even when the assertion fails. Otherwise the
    // definition would stay in the shared context for later tests.
    try
    {
      final FileName fn1 = new FileName("nxm.testopt987654321.docs.filename.tbl",null);
      final FileName fn2 = new FileName(nxmdotFilenameUC,null);

      // Both spellings must resolve to the same FileName even though the tree is defined with a
      // mixed-case path.
      assertEquals("UPPER CASE nxm dot syntax to a Mixed Case option tree path", fn1, fn2);
    }
    finally
    {
      final boolean cleaned = OptionTree.removeOptionTree(midas, "testopt987654321");
      if (!cleaned)
      {
        // Failure to remove the tree is reported as a warning, so it never fails the test.
        midas.warning("Unable to remove test option tree definition for testopt987654321");
      }
    }
  }
}
