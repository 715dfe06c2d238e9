/*
 * Exercises the Args accessors by building Args objects from command strings with
 * Shell.parseCommand and asserting what each accessor returns for missing, empty-valued, valued
 * and defaulted parameters and switches. Most tests return early after a warning when Shell
 * reports a Gradle build, so nothing is asserted in that case. The numeric tests share one command
 * line and check the same three-level default rule (no default, primary default, primary plus
 * secondary) for each boxed type. testParseCommand points the log of a cloned context at a
 * MessageQueue and drains it through assertContainsWarnMsg after each parse, so the order of parse
 * and check calls matters. The file tests pair a name table with an expected-class table by index.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nxm.sys.inc.ListFile;
import nxm.sys.inc.PlotFile;
import nxm.sys.lib.Args;
import nxm.sys.lib.BaseFile;
import nxm.sys.lib.CsvFile;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.DbfFile;
import nxm.sys.lib.ImageFile;
import nxm.sys.lib.Keywords;
import nxm.sys.lib.MaskValue;
import nxm.sys.lib.Message;
import nxm.sys.lib.MessageQueue;
import nxm.sys.lib.Midas;
import nxm.sys.lib.ShapeFile;
import nxm.sys.lib.Shell;
import nxm.sys.lib.TextFile;
import nxm.sys.lib.Util;
import nxm.sys.test.ChildDataFile;
import nxm.sys.test.junit.NMTestCase;

/**
 * Test class for nxm.sys.lib.Args
 */
public final class ArgsTest extends NMTestCase {
  
  /**
   * Set from Shell.isGradleBuild() in the two-argument constructor; each guarded test reads it
   * first and skips its body when it is true.
   */
  private boolean isGradleBuild = false ;
  
  /**
   * This initializer runs after super(...) returns, and the two-argument constructor then replaces
   * the value, so the constructor's choice is what the tests see; the field is used only for the
   * skip warnings, since testChildDataFile declares its own local M.
   */
  private Midas M = getMidasContext();
  
  /**
   * Delegates with a null context, so the field falls back to Shell.getMidasContext().
   */
  public ArgsTest(String methodName) {
    this(methodName, null);
  }
  
  public ArgsTest(String methodName, Midas midas){
    super(methodName, midas);
    // A supplied context wins; null selects whatever Shell.getMidasContext() returns.
    this.M= (midas != null) ? midas : Shell.getMidasContext();
    this.isGradleBuild= Shell.isGradleBuild();
  }
  
  /**
   * Sample files from urlDat, one per expected reader class; entry i must line up with
   * FILE_TYPES[i], so a new name needs a type at the same index.
   */
  private static final String[] FILE_NAMES = {
    urlDat+"apenny.prm",
    urlDat+"airports.csv",
    urlDat+"Sunset.jpg",
    urlDat+"cities.prm",
    urlDat+"cities.txt",
    urlDat+"network.png",
    urlDat+"world.prm",
    urlDat+"world.dbf",
    urlDat+"world.shp",
  };
  /**
   * Exact runtime class expected from Args.getFile for the name at the same index, e.g. index 1,
   * airports.csv, must yield CsvFile and index 5, network.png, must yield ImageFile. The class is
   * compared with assertEquals on getClass(), so a subclass would not pass.
   */
  private static final Class<?>[] FILE_TYPES = {
    DataFile.class,
        CsvFile.class,
        ImageFile.class,
        DataFile.class,
        TextFile.class,
        ImageFile.class,
        DataFile.class,
        DbfFile.class,
        ShapeFile.class,
  };
  
  /**
   * For each sample file, parses a command whose fourth comma-separated token is the file name,
   * reads the argument at position 3 and under key P1, and checks that the untyped and typed
   * getFile overloads agree with getFileName for the same position or key.
   */
  public void testGetFile() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetD() because fails in Gradle build");
      return;
    }
    for (int i = 0; i < FILE_NAMES.length; ++i) {
      String name = FILE_NAMES[i];
      Class<?> type = FILE_TYPES[i];
      Args args = Shell.parseCommand(getMidasContext(),
          "FILE;SYS,OPEN,TAG,"+name);
      
      // These names are the reference: every getFile result below must report the same name as
      // getFileName for the same position or key.
      String fnIndex = args.getFileName(3).toString();
      String fnName = args.getFileName("P1").toString();
      
      BaseFile bfIndex = args.getFile(3);
      BaseFile bfName = args.getFile("P1");
      
      assertEquals("Got expected file using getFile(3) for "+name,
          fnIndex, bfIndex.getName().toString());
      
      assertEquals("Got expected file using getFile(P1) for "+name,
          fnName, bfName.getName().toString());
      
      // Both lookups must produce the reader class listed for this name, e.g. world.dbf must open
      // as DbfFile while world.prm opens as DataFile.
      assertEquals("Got expected class using getFile(3) for "+name,
          type, bfIndex.getClass());
      
      assertEquals("Got expected class using getFile(P1) for "+name,
          type, bfName.getClass());
      
      // Each of these blocks only runs when the expected file type implements or extends the
      // requested class; the typed getFile overloads are checked only in that case.
      if(ListFile.class.isAssignableFrom(type)) {
        ListFile lfIndex = args.getFile(3, ListFile.class);
        ListFile lfName = args.getFile("P1", ListFile.class);
        
        assertEquals("Got expected file using getFile(3,ListFile.class) for "+name,
            fnIndex, lfIndex.getName().toString());
        
        assertEquals("Got expected file using getFile(P1,ListFile.class) for "+name,
            fnName, lfName.getName().toString());
        
        assertTrue("Got instance of ListFile using getFile(3,ListFile.class) for "+name,
            lfIndex instanceof ListFile);
        
        assertTrue("Got instance of ListFile using getFile(P1,ListFile.class) for "+name,
            lfName instanceof ListFile);
      }
      if(PlotFile.class.isAssignableFrom(type)) {
        PlotFile pfIndex = args.getFile(3, PlotFile.class);
        PlotFile pfName = args.getFile("P1", PlotFile.class);
        
        assertEquals("Got expected file using getFile(3,PlotFile.class) for "+name,
            fnIndex, pfIndex.getName().toString());
        
        assertEquals("Got expected file using getFile(P1,PlotFile.class) for "+name,
            fnName, pfName.getName().toString());
        
        assertTrue("Got instance of ListFile using getFile(3,PlotFile.class) for "+name,
            pfIndex instanceof PlotFile);
        
        assertTrue("Got instance of ListFile using getFile(P1,PlotFile.class) for "+name,
            pfName instanceof PlotFile);
      }
      if(ImageFile.class.isAssignableFrom(type)) {
        ImageFile ifIndex = args.getFile(3, ImageFile.class);
        ImageFile ifName = args.getFile("P1", ImageFile.class);
        
        assertEquals("Got expected file using getFile(3,ImageFile.class) for "+name,
            fnIndex, ifIndex.getName().toString());
        
        assertEquals("Got expected file using getFile(P1,ImageFile.class) for "+name,
            fnName, ifName.getName().toString());
        
        assertTrue("Got instance of ListFile using getFile(3,ImageFile.class) for "+name,
            ifIndex instanceof ImageFile);
        
        assertTrue("Got instance of ListFile using getFile(P1,ImageFile.class) for "+name,
            ifName instanceof ImageFile);
      }
    }
  }
  
  /**
   * Selection targets for testGetSelection; ORANGE exists in both enums so the same switch text
   * can be resolved against each type.
   */
  private enum FavColor {
    RED, YELLOW, GREEN, BLUE, ORANGE
  }
  
  private enum FavFruit {
    APPLE, BANANA, ORANGE
  }
  
  /**
   * Checks getSelection: the enum type searched comes from the default argument, unquoted
   * upper-case text and quoted lower-case text both match, and a missing switch returns the
   * default itself.
   */
  public void testGetSelection() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetSelection() because fails in Gradle build");
      return;
    }
    // First pass uses the exact constant names, e.g. /COLOR=GREEN must select GREEN.
    for (FavColor c : FavColor.values()) {
      Args args = Shell.parseCommand(getMidasContext(),
          "RESULTS;SYS/COLOR="+c.toString());
      // The default both fixes which enum is searched and is the fallback value.
      FavColor sel = args.getSelection("/COLOR", FavColor.BLUE);
      assertSame("Got expected selection /COLOR="+c+" (case-sensitive)",
          c, sel);
      
    }
    // Second pass quotes the lower-cased name, e.g. /COLOR="green", which must still map to GREEN.
    for (FavColor c : FavColor.values()) {
      Args args = Shell.parseCommand(getMidasContext(),
          "RESULTS;SYS/COLOR=\""+c.toString().toLowerCase()+"\"");
      FavColor sel = args.getSelection("/COLOR", FavColor.BLUE);
      assertSame("Got expected selection /COLOR="+c+" (case-insensitive)",
          c, sel);
      
    }
    
    // No /COLOR switch at all, so BLUE must come back; assertSame works because enum constants are
    // singletons.
    Args args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS");
    FavColor sel = args.getSelection("/COLOR", FavColor.BLUE);
    assertSame("Got expected default value for /COLOR=", FavColor.BLUE, sel);
    
    // the same switch value selected from two different enum types
    {
      // ORANGE resolves against whichever enum the default belongs to, giving FavColor.ORANGE for
      // a FavColor default and FavFruit.ORANGE for a FavFruit default from the same Args.
      Args args1 = Shell.parseCommand(getMidasContext(),
          "RESULTS;SYS/COLOR=ORANGE");
      FavColor c = args1.getSelection("/COLOR", FavColor.BLUE);
      FavFruit f = args1.getSelection("/COLOR", FavFruit.APPLE);
      assertSame("Different enum types (FavColor)", FavColor.ORANGE, c);
      assertSame("Different enum types (FavFruit)", FavFruit.ORANGE, f);
    }
  }
  
  /**
   * Checks getMaskValue, where, as the traced cases show, the second argument is the base that
   * relative edits start from and the third is returned for a missing switch and stands for the
   * DEF token. toString lists members between bars in enum declaration order, whatever order they
   * were named in.
   */
  public void testGetMaskValue() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetMaskValue() because fails in Gradle build");
      return;
    }
    
    // Base set {RED, YELLOW, BLUE} for edits that name no starting token, such as ~BLUE.
    MaskValue<FavColor> PRIMARY = MaskValue.constant(FavColor.RED, FavColor.YELLOW, FavColor.BLUE);

    // Value for a missing switch and for the DEF token.
    MaskValue<FavColor> ONLY_BLUE = MaskValue.constant(FavColor.BLUE);
    
    Args args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS/COLORS=|RED|YELLOW|GREEN");
    // An absolute list replaces the base: RED, YELLOW and GREEN print as "|RED|YELLOW|GREEN|",
    // with a closing bar added although the input had none.
    MaskValue<FavColor> mask = args.getMaskValue("/COLORS", PRIMARY, ONLY_BLUE);    
    assertEquals("Mask value with "+args, "|RED|YELLOW|GREEN|", mask.toString());
    
    args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS");
    mask = args.getMaskValue("/COLORS", PRIMARY, ONLY_BLUE);  
    // No switch, so the third argument comes back; compared with equals, not by rendered text.
    assertEquals("Mask value with "+args, ONLY_BLUE, mask);
    
    args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS/COLORS=DEF|+YELLOW|-ORANGE");
    // DEF yields {BLUE}, +YELLOW adds YELLOW, and -ORANGE removes a member that is not there, so
    // the result {YELLOW, BLUE} prints in enum order as "|YELLOW|BLUE|".
    mask = args.getMaskValue("/COLORS", PRIMARY, ONLY_BLUE);    
    assertEquals("Mask value with "+args, "|YELLOW|BLUE|", mask.toString());
    
    args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS/COLORS=ALL|-ORANGE");
    // ALL is all five FavColor constants; removing ORANGE leaves RED, YELLOW, GREEN and BLUE.
    mask = args.getMaskValue("/COLORS", PRIMARY, ONLY_BLUE);    
    assertEquals("Mask value with "+args, "|RED|YELLOW|GREEN|BLUE|", mask.toString());
    
    args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS/COLORS=NONE|+RED");
    // NONE empties the set before +RED adds the only member.
    mask = args.getMaskValue("/COLORS", PRIMARY, ONLY_BLUE);    
    assertEquals("Mask value with "+args, "|RED|", mask.toString());
    
    args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS/COLORS=~BLUE"); // interpret ~ as - (minus)
    // With no starting token the removal applies to PRIMARY: {RED, YELLOW, BLUE} minus BLUE leaves
    // {RED, YELLOW}.
    mask = args.getMaskValue("/COLORS", PRIMARY, ONLY_BLUE);    
    assertEquals("Mask value with "+args, "|RED|YELLOW|", mask.toString());

    args = Shell.parseCommand(getMidasContext(),
        "RESULTS;SYS/COLORS=+MANGO"); // unknown value must be rejected
    try {
      // MANGO is not a FavColor constant, so this call must throw IllegalArgumentException.
      mask = args.getMaskValue("/COLORS", PRIMARY, ONLY_BLUE); 
      // Reached only if no exception was thrown; the assertion error it raises is not an
      // IllegalArgumentException, so the catch below does not swallow it.
      assertTrue("Caught exception with "+args, false);
    }
    catch (IllegalArgumentException e){
      assertTrue("Caught exception with "+args, true);
    }

  }
  
  /**
   * Checks the string getters and getState for three layouts: name missing, switch given without
   * =, and name or switch given with = and nothing after it. The expected results show getS and
   * getU returning an upper-cased default while getCS keeps the default's case.
   */
  public void testGetString() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetString() because fails in Gradle build");
      return;
    }
    
    String defvalue = "outfile.tmp";
    String defValUpcase = defvalue.toUpperCase() ;
    boolean defBool = false ;
    
    Args args ;
    
    // *****************************************************************
    //  each test case one-by-one, so commands are visible in testcase
    // ******************************************************************
    
    // [empty] case: paramNotPresent and /switchNotPresent
    {
      args = Shell.parseCommand(getMidasContext(), "GET");
      
      // The default "outfile.tmp" comes back as "OUTFILE.TMP", and the state of a missing name is
      // false.
      assertEquals("getS(..)     for paramNotPresent",   defValUpcase, args.getS("PARAMNOTPRESENT", "outfile.tmp"));
      assertEquals("getState(..) for paramNotPresent",   defBool, args.getState("PARAMNOTPRESENT", false));
      
      assertEquals("getS(..)     for /switchNotPresent", defValUpcase, args.getS("/SWITCHNOTPRESENT", "outfile.tmp"));
      assertEquals("getState(..) for /switchNotPresent", defBool, args.getState("/SWITCHNOTPRESENT", false));
    }
    
    // [empty] case: /emptySwitch
    {
      args = Shell.parseCommand(getMidasContext(), "GET/EMPTYSWITCH");

      // LABEL does not appear on this command line, so the default is returned and its state is
      // false.
      assertEquals("getU(..)     for empty (LABEL=) param",     defValUpcase, args.getU("LABEL", "outfile.tmp"));
      assertEquals("getState(..) for empty (LABEL=) param",     defBool, args.getState("LABEL"));

      // A bare switch counts as present with an empty value: the two-argument getU returns ""
      // rather than the default, and getState reports true.
      assertEquals("getU(..)     for /emptyswitch",   "", args.getU("/EMPTYSWITCH", "outfile.tmp"));
      // In the three-argument form the third value is what a bare switch yields, upper-cased to
      // "OUTFILE.TMP".
      assertEquals("getU(...)    for /emptyswitch",   defValUpcase, args.getU("/EMPTYSWITCH", (String)null, "outfile.tmp"));
      assertEquals("getState(..) for /emptyswitch",   true, args.getState("/EMPTYSWITCH"));
    }
    
    // [empty] case: param= and /switch=
    {
      args = Shell.parseCommand(getMidasContext(), "GET/SWITCHEQBLANK= PARAMEQBLANK= ");
      
      // A key with = and a blank value counts as unset: getCS returns the default with its case
      // unchanged and getState is false.
      assertEquals("getCS(..)    for paramEqBlank ",    "outfile.tmp", args.getCS("PARAMEQBLANK", "outfile.tmp"));
      assertEquals("getState(..) for paramEqBlank ",    false, args.getState("PARAMEQBLANK"));
      
      // A switch written with = and a blank value returns "" and reports true.
      assertEquals("getCS(..)    for /switchEqBlank",   "", args.getCS("/SWITCHEQBLANK", "outfile.tmp"));
      assertEquals("getState(..) for /switchEqBlank",   true, args.getState("/SWITCHEQBLANK"));
      // Unlike the bare /EMPTYSWITCH above, a switch written with = keeps its empty value even
      // when a third, secondary default is passed.
      assertEquals("getCS(...)   for /switchEqBlank",   "", args.getCS("/SWITCHEQBLANK", "outfile.tmp", "SDEFVAL"));
    }
    
  }
  
  public void testGetS() {
    
  }
  
  public void testGetU() {
    
  }
  
  public void testGetCS() {
    
  }
  
  public void testGetState() {
    
  }
  
  /**
   * Checks getD: a missing switch gives -1 without a default and the default with one; a bare or
   * empty switch gives 1; a valued switch or key gives its number. The boxed overloads are checked
   * by identity: the primary default for a missing name, Args.STATE_SWITCH_D for an empty switch
   * without a secondary default, and the secondary default itself when one is passed.
   */
  public void testGetD() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetD() because fails in Gradle build");
      return;
    }
    // Same command line as the getF, getX, getL, getI and getB tests; VALUE resolves to the
    // positional 3.14 and /NONE is left out so it reads as missing.
    Args args =  Shell.parseCommand(getMidasContext(), "SET/EMPTY1/EMPTY2=/SWITCH=42.75 FOO 3.14");
    
    // Boxed once so assertSame can confirm that the very default object passed in is returned, not
    // an equal copy.
    Double TEN= 10.0, TWO= 2.0;
    
    /* No Defaults Specified */
    assertEquals("getD for /NONE    def=n/a         ",  -1.0D, args.getD("/NONE"));
    // /EMPTY1 has no = and /EMPTY2 has = with nothing after it, and both read as 1.
    assertEquals("getD for /EMPTY1  def=n/a         ",   1.0D, args.getD("/EMPTY1"));
    assertEquals("getD for /EMPTY2  def=n/a         ",   1.0D, args.getD("/EMPTY2"));
    assertEquals("getD for /SWITCH  def=n/a         ",  42.75D, args.getD("/SWITCH"));
    assertEquals("getD for VALUE    def=n/a         ",       3.14D, args.getD("VALUE"));
    
    /* Simple Defaults Specified */
    assertEquals("getD for /NONE    def=10          ",  10.0D, args.getD("/NONE", 10.0D));
    // A present switch ignores the primitive default even when its value is empty: 1, not 10.
    assertEquals("getD for /EMPTY1  def=10          ",   1.0D, args.getD("/EMPTY1", 10.0D));
    assertEquals("getD for /EMPTY2  def=10          ",   1.0D, args.getD("/EMPTY2", 10.0D));
    assertEquals("getD for /SWITCH  def=10          ",  42.75D, args.getD("/SWITCH", 10.0D));
    assertEquals("getD for VALUE    def=10          ",   3.14D, args.getD("VALUE", 10.0D));
    
    /* Primary/Secondary Defaults Specified */
    assertSame("getD for /NONE    def=10  sdef=n/a",    TEN, args.getD("/NONE", TEN));
    // With only a boxed default, an empty switch returns the constant Args.STATE_SWITCH_D, not
    // TEN.
    assertSame("getD for /EMPTY1  def=10  sdef=n/a",    Args.STATE_SWITCH_D, args.getD("/EMPTY1", TEN));
    assertSame("getD for /EMPTY2  def=10  sdef=n/a",    Args.STATE_SWITCH_D, args.getD("/EMPTY2", TEN));
    assertEquals("getD for /SWITCH  def=10  sdef=n/a",  Double.valueOf(42.75D), args.getD("/SWITCH", TEN));
    assertEquals("getD for VALUE    def=10  sdef=n/a",  Double.valueOf(3.14D), args.getD("VALUE", TEN));
    
    assertSame("getD for /NONE    def=10  sdef=2",    TEN, args.getD("/NONE", TEN, TWO));
    // A secondary default takes the place of STATE_SWITCH_D for empty switches, while missing
    // names still get the primary TEN.
    assertSame("getD for /EMPTY1  def=10  sdef=2",    TWO, args.getD("/EMPTY1", TEN, TWO));
    assertSame("getD for /EMPTY2  def=10  sdef=2",    TWO, args.getD("/EMPTY2", TEN, TWO));
    assertEquals("getD for /SWITCH  def=10  sdef=2",     Double.valueOf(42.75D), args.getD("/SWITCH", TEN, TWO));
    assertEquals("getD for VALUE    def=10  sdef=2",      Double.valueOf(3.14D), args.getD("VALUE", TEN, TWO));
  }
  
  /**
   * Same matrix as testGetD for float values, with Args.STATE_SWITCH_F returned for empty
   * switches.
   */
  public void testGetF() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetF() because fails in Gradle build");
      return;
    }
    Args args =  Shell.parseCommand(getMidasContext(), "SET/EMPTY1/EMPTY2=/SWITCH=42.75 FOO 3.14");
    
    // Boxed once for the identity checks, as in testGetD.
    Float TEN= 10.0F, TWO= 2.0F;
    
    /* No Defaults Specified */
    assertEquals("getF for /NONE    def=n/a         ",  -1.0F, args.getF("/NONE"));
    assertEquals("getF for /EMPTY1  def=n/a         ",   1.0F, args.getF("/EMPTY1"));
    assertEquals("getF for /EMPTY2  def=n/a         ",   1.0F, args.getF("/EMPTY2"));
    assertEquals("getF for /SWITCH  def=n/a         ",  42.75F, args.getF("/SWITCH"));
    assertEquals("getF for VALUE    def=n/a         ",       3.14F, args.getF("VALUE"));
    
    /* Simple Defaults Specified */
    assertEquals("getF for /NONE    def=10          ",  10.0F, args.getF("/NONE", 10.0F));
    assertEquals("getF for /EMPTY1  def=10          ",   1.0F, args.getF("/EMPTY1", 10.0F));
    assertEquals("getF for /EMPTY2  def=10          ",   1.0F, args.getF("/EMPTY2", 10.0F));
    assertEquals("getF for /SWITCH  def=10          ",  42.75F, args.getF("/SWITCH", 10.0F));
    assertEquals("getF for VALUE    def=10          ",   3.14F, args.getF("VALUE", 10.0F));
    
    /* Primary/Secondary Defaults Specified */
    assertSame("getF for /NONE    def=10  sdef=n/a",    TEN, args.getF("/NONE", TEN));
    assertSame("getF for /EMPTY1  def=10  sdef=n/a",    Args.STATE_SWITCH_F, args.getF("/EMPTY1", TEN));
    assertSame("getF for /EMPTY2  def=10  sdef=n/a",    Args.STATE_SWITCH_F, args.getF("/EMPTY2", TEN));
    assertEquals("getF for /SWITCH  def=10  sdef=n/a",  Float.valueOf(42.75F), args.getF("/SWITCH", TEN));
    assertEquals("getF for VALUE    def=10  sdef=n/a",  Float.valueOf(3.14F), args.getF("VALUE", TEN));
    
    assertSame("getF for /NONE    def=10  sdef=2",    TEN, args.getF("/NONE", TEN, TWO));
    assertSame("getF for /EMPTY1  def=10  sdef=2",    TWO, args.getF("/EMPTY1", TEN, TWO));
    assertSame("getF for /EMPTY2  def=10  sdef=2",    TWO, args.getF("/EMPTY2", TEN, TWO));
    assertEquals("getF for /SWITCH  def=10  sdef=2",     Float.valueOf(42.75F), args.getF("/SWITCH", TEN, TWO));
    assertEquals("getF for VALUE    def=10  sdef=2",      Float.valueOf(3.14F), args.getF("VALUE", TEN, TWO));
  }
  
  /**
   * Checks getList on a parenthesized list: "(1,2,3,4)" must read as the Double list [1.0, 2.0,
   * 3.0, 4.0] by key VALUE and by argument 2, and a missing key returns the default list passed
   * in.
   */
  public void testGetList() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetList() because fails in Gradle build");
      return;
    }
    Args args =  Shell.parseCommand(getMidasContext(), "RESULT MYDATA (1,2,3,4)");
    
    // Expected elements are Doubles, so List.equals would fail if the same digits came back as
    // Integers or Strings.
    List<Double> myList = new ArrayList<Double>();
    myList.add(1.0);
    myList.add(2.0);
    myList.add(3.0);
    myList.add(4.0);
    
    List<String> defList = new ArrayList<String>();
    defList.add("default");
    defList.add("list");
    
    /* Use of key and without defaults */
    assertEquals("getList for key VALUE ",    args.getList("VALUE"), myList);
    // Argument 2 and key VALUE are expected to name the same (1,2,3,4) argument.
    assertEquals("getList for argument 2 ",   args.getList(2), myList);
    
    assertEquals("getList for key VALUE, default list set",  args.getList("VALUE", defList), myList);
    // BOGUS is absent, so the result must equal the default list.
    assertEquals("getList for key BOGUS, default list returned ",  args.getList("BOGUS", defList), defList);
  }
  
  /**
   * Same matrix as testGetD for long values via getX: the fractional part is dropped, 42.75 giving
   * 42 and 3.14 giving 3, and empty switches return Args.STATE_SWITCH_X.
   */
  public void testGetX() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetX() because fails in Gradle build");
      return;
    }
    Args args =  Shell.parseCommand(getMidasContext(), "SET/EMPTY1/EMPTY2=/SWITCH=42.75 FOO 3.14");
    
    Long TEN= 10L, TWO= 2L;
    
    /* No Defaults Specified */
    assertEquals("getX for /NONE    def=n/a         ",  -1L, args.getX("/NONE"));
    assertEquals("getX for /EMPTY1  def=n/a         ",   1L, args.getX("/EMPTY1"));
    assertEquals("getX for /EMPTY2  def=n/a         ",   1L, args.getX("/EMPTY2"));
    assertEquals("getX for /SWITCH  def=n/a         ",  42L, args.getX("/SWITCH"));
    assertEquals("getX for VALUE    def=n/a         ",       3L, args.getX("VALUE"));
    
    /* Simple Defaults Specified */
    assertEquals("getX for /NONE    def=10          ",  10L, args.getX("/NONE", 10L));
    assertEquals("getX for /EMPTY1  def=10          ",   1L, args.getX("/EMPTY1", 10L));
    assertEquals("getX for /EMPTY2  def=10          ",   1L, args.getX("/EMPTY2", 10L));
    assertEquals("getX for /SWITCH  def=10          ",  42L, args.getX("/SWITCH", 10L));
    assertEquals("getX for VALUE    def=10          ",   3L, args.getX("VALUE", 10L));
    
    /* Primary/Secondary Defaults Specified */
    assertSame("getX for /NONE    def=10  sdef=n/a",    TEN, args.getX("/NONE", TEN));
    assertSame("getX for /EMPTY1  def=10  sdef=n/a",    Args.STATE_SWITCH_X, args.getX("/EMPTY1", TEN));
    assertSame("getX for /EMPTY2  def=10  sdef=n/a",    Args.STATE_SWITCH_X, args.getX("/EMPTY2", TEN));
    assertEquals("getX for /SWITCH  def=10  sdef=n/a",  Long.valueOf(42L), args.getX("/SWITCH", TEN));
    assertEquals("getX for VALUE    def=10  sdef=n/a",  Long.valueOf(3L), args.getX("VALUE", TEN));
    
    assertSame("getX for /NONE    def=10  sdef=2",    TEN, args.getX("/NONE", TEN, TWO));
    assertSame("getX for /EMPTY1  def=10  sdef=2",    TWO, args.getX("/EMPTY1", TEN, TWO));
    assertSame("getX for /EMPTY2  def=10  sdef=2",    TWO, args.getX("/EMPTY2", TEN, TWO));
    assertEquals("getX for /SWITCH  def=10  sdef=2",     Long.valueOf(42L), args.getX("/SWITCH", TEN, TWO));
    assertEquals("getX for VALUE    def=10  sdef=2",      Long.valueOf(3L), args.getX("VALUE", TEN, TWO));
  }
  
  /**
   * Same matrix for int values via getL, with the same dropped fractions and Args.STATE_SWITCH_L
   * for empty switches.
   */
  public void testGetL() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetL() because fails in Gradle build");
      return;
    }
    Args args =  Shell.parseCommand(getMidasContext(), "SET/EMPTY1/EMPTY2=/SWITCH=42.75 FOO 3.14");
    
    Integer TEN= 10, TWO= 2;
    
    /* No Defaults Specified */
    assertEquals("getL for /NONE    def=n/a         ",  -1, args.getL("/NONE"));
    assertEquals("getL for /EMPTY1  def=n/a         ",   1, args.getL("/EMPTY1"));
    assertEquals("getL for /EMPTY2  def=n/a         ",   1, args.getL("/EMPTY2"));
    assertEquals("getL for /SWITCH  def=n/a         ",  42, args.getL("/SWITCH"));
    assertEquals("getL for VALUE    def=n/a         ",       3, args.getL("VALUE"));
    
    /* Simple Defaults Specified */
    assertEquals("getL for /NONE    def=10          ",  10, args.getL("/NONE", 10));
    assertEquals("getL for /EMPTY1  def=10          ",   1, args.getL("/EMPTY1", 10));
    assertEquals("getL for /EMPTY2  def=10          ",   1, args.getL("/EMPTY2", 10));
    assertEquals("getL for /SWITCH  def=10          ",  42, args.getL("/SWITCH", 10));
    assertEquals("getL for VALUE    def=10          ",   3, args.getL("VALUE", 10));
    
    /* Primary/Secondary Defaults Specified */
    assertSame("getL for /NONE    def=10  sdef=n/a",    TEN, args.getL("/NONE", TEN));
    assertSame("getL for /EMPTY1  def=10  sdef=n/a",    Args.STATE_SWITCH_L, args.getL("/EMPTY1", TEN));
    assertSame("getL for /EMPTY2  def=10  sdef=n/a",    Args.STATE_SWITCH_L, args.getL("/EMPTY2", TEN));
    assertEquals("getL for /SWITCH  def=10  sdef=n/a",  Integer.valueOf(42), args.getL("/SWITCH", TEN));
    assertEquals("getL for VALUE    def=10  sdef=n/a",  Integer.valueOf(3), args.getL("VALUE", TEN));
    
    assertSame("getL for /NONE    def=10  sdef=2",    TEN, args.getL("/NONE", TEN, TWO));
    assertSame("getL for /EMPTY1  def=10  sdef=2",    TWO, args.getL("/EMPTY1", TEN, TWO));
    assertSame("getL for /EMPTY2  def=10  sdef=2",    TWO, args.getL("/EMPTY2", TEN, TWO));
    assertEquals("getL for /SWITCH  def=10  sdef=2",     Integer.valueOf(42), args.getL("/SWITCH", TEN, TWO));
    assertEquals("getL for VALUE    def=10  sdef=2",      Integer.valueOf(3), args.getL("VALUE", TEN, TWO));
  }
  
  /**
   * Same matrix for short values via getI, with Args.STATE_SWITCH_I for empty switches; the casts
   * keep the expected values typed as short.
   */
  public void testGetI() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetI() because fails in Gradle build");
      return;
    }
    
    Args args =  Shell.parseCommand(getMidasContext(), "SET/EMPTY1/EMPTY2=/SWITCH=42.75 FOO 3.14");
    
    Short TEN= 10, TWO= 2;
    
    /* No Defaults Specified */
    assertEquals("getI for /NONE    def=n/a         ",  (short)-1, args.getI("/NONE"));
    assertEquals("getI for /EMPTY1  def=n/a         ",   (short)1, args.getI("/EMPTY1"));
    assertEquals("getI for /EMPTY2  def=n/a         ",   (short)1, args.getI("/EMPTY2"));
    assertEquals("getI for /SWITCH  def=n/a         ",  (short)42, args.getI("/SWITCH"));
    assertEquals("getI for VALUE    def=n/a         ",       (short)3, args.getI("VALUE"));
    
    /* Simple Defaults Specified */
    assertEquals("getI for /NONE    def=10          ",  (short)10, args.getI("/NONE", (short)10));
    assertEquals("getI for /EMPTY1  def=10          ",   (short)1, args.getI("/EMPTY1", (short)10));
    assertEquals("getI for /EMPTY2  def=10          ",   (short)1, args.getI("/EMPTY2", (short)10));
    assertEquals("getI for /SWITCH  def=10          ",  (short)42, args.getI("/SWITCH", (short)10));
    assertEquals("getI for VALUE    def=10          ",   (short)3, args.getI("VALUE", (short)10));
    
    /* Primary/Secondary Defaults Specified */
    assertSame("getI for /NONE    def=10  sdef=n/a",    TEN, args.getI("/NONE", TEN));
    assertSame("getI for /EMPTY1  def=10  sdef=n/a",    Args.STATE_SWITCH_I, args.getI("/EMPTY1", TEN));
    assertSame("getI for /EMPTY2  def=10  sdef=n/a",    Args.STATE_SWITCH_I, args.getI("/EMPTY2", TEN));
    assertEquals("getI for /SWITCH  def=10  sdef=n/a",  Short.valueOf((short)42), args.getI("/SWITCH", TEN));
    assertEquals("getI for VALUE    def=10  sdef=n/a",  Short.valueOf((short)3), args.getI("VALUE", TEN));
    
    assertSame("getI for /NONE    def=10  sdef=2",    TEN, args.getI("/NONE", TEN, TWO));
    assertSame("getI for /EMPTY1  def=10  sdef=2",    TWO, args.getI("/EMPTY1", TEN, TWO));
    assertSame("getI for /EMPTY2  def=10  sdef=2",    TWO, args.getI("/EMPTY2", TEN, TWO));
    assertEquals("getI for /SWITCH  def=10  sdef=2",     Short.valueOf((short)42), args.getI("/SWITCH", TEN, TWO));
    assertEquals("getI for VALUE    def=10  sdef=2",      Short.valueOf((short)3), args.getI("VALUE", TEN, TWO));
  }
  
  /**
   * Same matrix for byte values via getB, with Args.STATE_SWITCH_B for empty switches; every value
   * used fits in a byte.
   */
  public void testGetB() {
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testGetB() because fails in Gradle build");
      return;
    }
    Args args =  Shell.parseCommand(getMidasContext(), "SET/EMPTY1/EMPTY2=/SWITCH=42.75 FOO 3.14");
    
    Byte TEN= 10, TWO= 2;
    
    /* No Defaults Specified */
    assertEquals("getB for /NONE    def=n/a         ",  (byte)-1, args.getB("/NONE"));
    assertEquals("getB for /EMPTY1  def=n/a         ",   (byte)1, args.getB("/EMPTY1"));
    assertEquals("getB for /EMPTY2  def=n/a         ",   (byte)1, args.getB("/EMPTY2"));
    assertEquals("getB for /SWITCH  def=n/a         ",  (byte)42, args.getB("/SWITCH"));
    assertEquals("getB for VALUE    def=n/a         ",       (byte)3, args.getB("VALUE"));
    
    /* Simple Defaults Specified */
    assertEquals("getB for /NONE    def=10          ",  (byte)10, args.getB("/NONE", (byte)10));
    assertEquals("getB for /EMPTY1  def=10          ",   (byte)1, args.getB("/EMPTY1", (byte)10));
    assertEquals("getB for /EMPTY2  def=10          ",   (byte)1, args.getB("/EMPTY2", (byte)10));
    assertEquals("getB for /SWITCH  def=10          ",  (byte)42, args.getB("/SWITCH", (byte)10));
    assertEquals("getB for VALUE    def=10          ",   (byte)3, args.getB("VALUE", (byte)10));
    
    /* Primary/Secondary Defaults Specified */
    assertSame("getB for /NONE    def=10  sdef=n/a",    TEN, args.getB("/NONE", TEN));
    assertSame("getB for /EMPTY1  def=10  sdef=n/a",    Args.STATE_SWITCH_B, args.getB("/EMPTY1", TEN));
    assertSame("getB for /EMPTY2  def=10  sdef=n/a",    Args.STATE_SWITCH_B, args.getB("/EMPTY2", TEN));
    assertEquals("getB for /SWITCH  def=10  sdef=n/a",  Byte.valueOf((byte)42), args.getB("/SWITCH", TEN));
    assertEquals("getB for VALUE    def=10  sdef=n/a",  Byte.valueOf((byte)3), args.getB("VALUE", TEN));
    
    assertSame("getB for /NONE    def=10  sdef=2",    TEN, args.getB("/NONE", TEN, TWO));
    assertSame("getB for /EMPTY1  def=10  sdef=2",    TWO, args.getB("/EMPTY1", TEN, TWO));
    assertSame("getB for /EMPTY2  def=10  sdef=2",    TWO, args.getB("/EMPTY2", TEN, TWO));
    assertEquals("getB for /SWITCH  def=10  sdef=2",     Byte.valueOf((byte)42), args.getB("/SWITCH", TEN, TWO));
    assertEquals("getB for VALUE    def=10  sdef=2",      Byte.valueOf((byte)3), args.getB("VALUE", TEN, TWO));
  }
  
  /**
   * Tests Args.getRawArgs(), which returns the raw arguments of a command.
   */
  public void testGetRawArgs() {
    // The table includes PLOT commands, so the checks run only when the dictionary has a PLOT
    // entry; otherwise an info line is logged.
    boolean plotCmdExists= getMidas().dictionary.isDictionaryEntry("PLOT");
    if (plotCmdExists){
    // Flat pairs: a command at an even index and its expected getRawArgs() text right after it.
    // The expected text drops the command name, its leading switches and only the one separator
    // after them, so "/TEST    1" leaves "   1"; inner spaces and commas stay as typed, and a
    // trailing switch such as /ALL or /DEBUG=TRUE is dropped along with the separator before it.
    final String[] TEST_CASES= {
      "SET/EMPTY1/EMPTY2=/SWITCH=42.75 FOO 3.14",   "FOO 3.14",                        // simple test case with a key-value pair and a switch with a value
      "SET/EMPTY1/EMPTY2=/SWITCH=42.75,FOO,3.14",   "FOO,3.14",                        // simple test case with commas with a key-value pair and a switch with a value

      // simple case of string with spaces
      "PLOT/BG/WTITLE=\"My Plot\" apenny.prm",      "apenny.prm",                 // simple case of string with spaces
      "PLOT/BG/WTITLE=\"My Plot\",apenny.prm",      "apenny.prm",                 // simple case of string with spaces
      // string with commas and spaces
      "PLOT/BG/WTITLE=\"My, Way Cool, Plot\" apenny.prm",  "apenny.prm",                 // string with commas and spaces
      "PLOT/BG/WTITLE=\"My, Way Cool, Plot\",apenny.prm",  "apenny.prm",                 // string with commas and spaces
      // two similar examples (with external Unix style file, ending with /ALL)      
      "PLOT/BG/WTITLE=\"My Plot\" /home/xmmgr/apenny.prm /ALL",  "/home/xmmgr/apenny.prm",
      "PLOT/BG/WTITLE=\"My Plot\",/home/xmmgr/apenny.prm /ALL",  "/home/xmmgr/apenny.prm",
      // simple case of plot x,y theme example
      "PLOT/BG/THEME={CWBG=RED,CWFG=BLUE} apenny.prm", "apenny.prm",
      "PLOT/BG/THEME={CWBG=RED,CWFG=BLUE},apenny.prm", "apenny.prm",

      "ASSERT/TEXT=\"some junk text\"/TEST    1    eq    1",   "   1    eq    1",            // simple test with 3 params, spaces           
      "ASSERT/TEXT=\"some junk text\"/TEST 1 eq 1",          "1 eq 1",                       // simple test with 3 params, single spaces
      "ASSERT/TEXT=\"some junk text\"/TEST,1,eq,1",          "1,eq,1",                       // simple test with 3 params, single commas
      // 3 parms + debug switch
      "ASSERT/TEXT=\"some junk text\"/TEST 1 eq 1 /DEBUG",   "1 eq 1",                       // simple test with 4 params, single spaces  
      "ASSERT/TEXT=\"some junk text\"/TEST,1,eq,1,/DEBUG",   "1,eq,1",                       // simple test with 4 params, single commas  
      // 3 parms + debug=true switch
      "ASSERT/TEXT=\"some junk text\"/TEST 1 eq 1 /DEBUG=TRUE",   "1 eq 1",                 // simple test with 4 params, single spaces  
      "ASSERT/TEXT=\"some junk text\"/TEST,1,eq,1,/DEBUG=TRUE",   "1,eq,1",                 // simple test with 4 params, single commas  
      // 3 parms + delta switch
      "ASSERT/TEXT=\"my test\"/TEST 3.14 eq 3.14159265 /DELTA=0.01",   "3.14 eq 3.14159265",
      "ASSERT/TEXT=\"my test\"/TEST,3.14,eq,3.14159265,/DELTA=0.01",   "3.14,eq,3.14159265",

      // single argument, rawargs, regression test
      "TIMEX/PREC=( 2 ) now",                       "now",         
      "OS cd /tmp",                                 "cd /tmp",           
      "$cd /tmp",                                   "cd /tmp",
      "$ls -al",                                    "ls -al",
      
    };
    
    // Steps by two through the pairs; i+1 stays in range only while the table length is even.
    for (int i= 0; i < TEST_CASES.length; i+= 2){
      Args args = Shell.parseCommand(getMidasContext(), TEST_CASES[i]);
      
      String exp;
      String act;
    // first test: args.getRawArgs()
      exp= TEST_CASES[i+1] ;
      // Compared as exact text, so leading or inner whitespace must match too.
      act= args.getRawArgs();
      
      assertEquals("getRawArgs() for '"+TEST_CASES[i]+"'", exp, act);
    }
    }
    else {
      info("Skipping getRawArgs(..) test, seem to be in LIBNXM mode without PLOT command");
    }
  }

  public void testParseArgs() {
  }
  
  /**
   * Checks that parseCommand warns when a key repeats among the parameters, but not when a switch
   * repeats or a name is used both as a switch and as a key. After every parse
   * assertContainsWarnMsg drains the queue, so each check sees only that command's messages.
   */
  public void testParseCommand() {
    // The clone, not the test context, is the one whose msglog is redirected below.
    Midas m= this.getMidasContext().cloneOf();
    MessageQueue mq= new MessageQueue(m, this);
    String msgid= Util.getClassName(getClass()).toUpperCase();
    // msglog must name the registered queue, so the id returned by putInstance is the one kept.
    msgid= m.registry.putInstance(msgid, mq);
    m.msglog= msgid;
    
    // First test: command without duplicate keys
    Args args= Shell.parseCommand(m, "noop "+urlDat+"sinewave.prm ram:data");
    // A null expected text makes any warning fail this check.
    assertContainsWarnMsg(mq, "No duplicate keys warning issued for NOOP command", null);
    // Five later parses are expected to warn: the two headermod lines and the three plot lines
    // that repeat X1.
    m.info("5 Warnings for 'Duplicate keys entered...' are expected below");
    
    // XSTART appears twice among the keys, so a warning is expected; the later mirrored headermod
    // line checks that the order of the two values makes no difference.
    args= Shell.parseCommand(m, "headermod ram:data XSTART=123 TYPE=2000 FS=32768 XSTART=456");
    assertContainsWarnMsg(mq, "Duplicate keys warning issued for keys XSTART", "Duplicate keys entered");

    args= Shell.parseCommand(m, "plot apenny X1=2 X1=20");
    assertContainsWarnMsg(mq, "Duplicate keys warning issued for keys X1", "Duplicate keys entered");

    args= Shell.parseCommand(m, "calc x 3.0 4 +");
    assertContainsWarnMsg(mq, "No duplicate keys warning issued for CALC", null);
    
    args= Shell.parseCommand(m, "headermod ram:data TYPE=2000 FS=32768 XSTART=456 XSTART=123");
    assertContainsWarnMsg(mq, "Duplicate keys warning issued for keys XSTART", "Duplicate keys entered");

    args= Shell.parseCommand(m, "plot/CMAP=GrayScale apenny X1=2 X1=20 CM=20Log");
    assertContainsWarnMsg(mq, "Duplicate keys warning issued for keys X1", "Duplicate keys entered");

    // CMAP=.. is a switch (!), not a key-value pair, this should not lead to a duplicate keys warning
    args= Shell.parseCommand(m, "plot/CMAP=GrayScale apenny X1=2 X1=20 CM=20Log /CMAP=GrayScale");
    assertContainsWarnMsg(mq, "Duplicate keys warning issued for keys X1, not for duplicate switches CMAP", "Duplicate keys entered");

    // CM=.. is parameter, and switch also with the same name (!), should be fine
    args= Shell.parseCommand(m, "plot/CM=20Log apenny X1=2 Y1=20 CM=20Log");
    assertContainsWarnMsg(mq, "No duplicate keys warning issued for switch and key CM", null);

    // CM=.. is parameter, and switch also with the same name (!), no duplicate key warning should be issued
    args= Shell.parseCommand(m, "plot/CM=20Log apenny X1=2 Y1=20 CM=20Log /CM=20Log");
    assertContainsWarnMsg(mq, "No duplicate keys warning issued for switches and key CM", null);
  }

  /** 
   * Drains the MessageQueue and checks each
   * 
   * {name: "LOG", info: WARNING} entry:
   * 
   * fails if one is found while none is expected (contains == null), or if its
   * data does not contain the expected text.
   */
  private void assertContainsWarnMsg(MessageQueue mq, final String assertMessage, final String contains){
    // Loops until get() returns null, taking every queued message, so messages left by an earlier
    // command cannot pass or fail a later check.
    for(Message msg= mq.get(); msg!= null; msg= mq.get()){
      // Messages with other names are skipped whatever their info value.
      if("LOG".equals(msg.getName())){
        if (msg.getInfo() == 1) {
          if(contains == null) {
            // fail throws, so when contains is null the data check below is never reached.
            fail(assertMessage);
          }
          Object msgData= msg.getData();
          if(msgData == null || !msgData.toString().contains(contains)) {
            fail(assertMessage + " contains=" + contains + " actual=" + msgData);
          }
        }
      }
    }
    // Reached only when no entry failed; asserting true records the named check without changing
    // the outcome.
    assertTrue(assertMessage, true);
  }
  
  /**
   * Test for ChildDataFile
   */
  public void testChildDataFile() {
    // Local context that shadows the field M inside this test.
    Midas M = getMidasContext();
    if (isGradleBuild) {
      M.warning("nxm.sys.junit.lib.ArgsTest skipping testChildDataFile() because fails in Gradle build");
      return;
    }
    // Arrange
    String cldName = "ChildDataFile1000{AUX=RAM}";
    // The same name string is reused as the NOOP input below, so the two must match.
    File file = new File(cldName);
    ChildDataFile cldDf = new ChildDataFile(M, file, "1000", "CF", 2, "hello");
    cldDf.open(2);
    Keywords cldDfKw = cldDf.getKeywordsObject();
    // The keyword is written in prefixed form here and read back below under the bare name
    // TESTKEY.
    cldDfKw.setKey("S:TESTKEY", "This is a test");
    Data newFirstElem = new Data(0.25, 0.5);
    Data newSecondElem = new Data(1.25, 1.5);
    // Two elements are written at positions 0.0 and 1.0, each holding two values.
    cldDf.setData(0.0, newFirstElem);
    cldDf.setData(1.0, newSecondElem);
    // Closed before the NOOP command reads the file.
    cldDf.close();
    
    // Act
    String cldNoopName = "ChildDataFile1000Noop{AUX=RAM}";
    String noopCmd = "NOOP "+cldName+" "+cldNoopName;
    // NOOP is run with the child file and the second name; the check below only confirms that the
    // keyword reached the second file.
    Shell.runCommand(M, noopCmd);
    DataFile cldDfNoop = new DataFile(M, cldNoopName);
    cldDfNoop.open(1);
    Keywords cldDfNoopKw = cldDfNoop.getKeywordsObject();
    // A null from getKey means the keyword did not carry over, and the assertion fails.
    Object cldDfNoopKwTest = cldDfNoopKw.getKey("TESTKEY");

    // Assert
    assertTrue("The file "+cldDfNoop.getName()+" contains the test key", 
        cldDfNoopKwTest != null);
    cldDfNoop.close();
  }
}
