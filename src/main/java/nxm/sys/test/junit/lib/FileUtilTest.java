/*
 * Tests the static path, URL, filter and record-definition helpers of FileUtil as JUnit methods on
 * the NMTestCase base, which supplies the Midas context, warn/info reporting and data-directory
 * fields. Most tests walk parallel arrays of inputs and expected outputs by a shared index, so
 * those arrays must keep the same length and order. PATHS_TO_TEST and LOCAL_PATHS are read
 * together by testToLocalFileName and testIsLocalFileName, where a null local path means the input
 * is expected not to be a local file name. Several tests branch on the platform separator or
 * Shell.isWindows(), or skip themselves when run from Web Start, the classpath or a Gradle build.
 * testToUrl flips a global FileUtil flag and sets it back, so later tests see the original value.
 */
package nxm.sys.test.junit.lib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import nxm.sys.lib.BaseFile;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.FileName;
import nxm.sys.lib.FileUtil;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.NeXtMidas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.StringUtil;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;

import org.junit.Assert;

/**
 * JUnit tests for <code>nxm.sys.lib.FileUtil</code>.
 * @see nxm.sys.lib.FileUtil
 * 
 */
public final class FileUtilTest extends NMTestCase   {

    /**
     * Takes the Midas from the global NeXtMidas instance, so that global instance must exist
     * before this constructor runs.
     */
    public FileUtilTest(String s) {
        this(s, NeXtMidas.getGlobalInstance().getMidas());
    }
    
    /**
     * Hands the test name and Midas to NMTestCase, which provides the context later read through
     * getMidasContext().
     */
    public FileUtilTest(String s, Midas midas) {
        super(s,midas);
    }

    /**
     * Covers POSIX, tilde, bare, file URL, http URL, RAM-disk and both drive-letter cases; entry i
     * pairs with LOCAL_PATHS[i], so add or remove entries in both arrays together.
     */
    private static final String[] PATHS_TO_TEST = {
        "/home/smith/myfile.prm",               // Posix
        "~smith/myfile.prm",                    // Posix with ~ in front
        "myfile.prm",                           // Simple
        "file:/home/smith/myfile.prm",          // Valid URL
        "file:///home/smith/myfile.prm",        // Valid URL
        "http://localhost/",                    // Valid URL
        "http://localhost:8080",                // Valid URL
        "http://alice.com/myfile.prm",          // Valid URL
        "ramd:/midas/icedisk/myfile.tmp",       // RAM-Disk URL
        "c:\\data\\myfile.prm",                     // lower-case Windows filename
        "file:/c:/data/myfile.prm",                 // File URL
        "Z:\\data\\myfile.prm",                     // upper-case Windows filename
    };

    /**
     * Expected toLocalFileName result for the same index of PATHS_TO_TEST; either slash may be
     * used because the test rewrites both to the platform separator. A null entry marks an input
     * expected to have no local name and to fail isLocalFileName, e.g. the three http entries at
     * indexes 5 to 7, while the "file:" and "ramd:" URLs at 3, 4 and 8 lose their scheme and keep
     * the path.
     */
    private static final String[] LOCAL_PATHS = {
        "/home/smith/myfile.prm",           // Posix
        "~smith/myfile.prm",                // Posix with ~ in front
        "myfile.prm",                       // Simple
        "/home/smith/myfile.prm",           // Valid URL
        "/home/smith/myfile.prm",           // Valid URL
        null,                               // Valid URL
        null,                               // Valid URL
        null,                               // Valid URL
        "/midas/icedisk/myfile.tmp",        // RAM-Disk URL
        "c:\\data\\myfile.prm",                 // lower-case Windows filename
        "c:\\data\\myfile.prm",                 // File URL
        "Z:\\data\\myfile.prm",                 // upper-case Windows filename
    };

    
    
    public void testGetCanonicalFile() {
    }
    
    
    /** Test getRelativeDir(String,String). */
    public void testGetRelativeDir() {
        // Index i of srcInput, destInput and solution forms one case: the same directory gives "",
        // descending two levels gives "sys/lib/", and climbing two levels gives "../../".
        String[] srcInput = {
            "/home/smith/nxm230/nxm/sys/lib/",
            "/home/smith/nxm230/nxm/",
            "/home/smith/nxm230/nxm/sys/lib/",
        };
        String[] destInput = {
            "/home/smith/nxm230/nxm/sys/lib/",
            "/home/smith/nxm230/nxm/sys/lib/",
            "/home/smith/nxm230/nxm/",
        };
        String[] solution = {
            "",
            "sys/lib/",
            "../../",
        };
        // Skips by emptying all three arrays so the loop below runs zero times, instead of
        // returning early.
        if (Shell.isWindows()) {
            warn("No unit test for FileUtil.getRelativeDir(..) on Windows.");
            srcInput = destInput = solution = new String[] {};
        }
        // Each case is asserted three ways: as written, with the source's trailing slash removed,
        // and with the destination's trailing slash removed, so the expected answer must not
        // depend on whether a directory name ends with a separator.
        for( int i=0; i<srcInput.length; i++ ) {
            assertEquals("getRelativeDir("+srcInput[i]+","+destInput[i]+")",solution[i],FileUtil.getRelativeDir(new File(srcInput[i]),new File(destInput[i])));
            assertEquals("getRelativeDir("+removeLast(srcInput[i])+","+destInput[i]+")",solution[i],FileUtil.getRelativeDir(new File(removeLast(srcInput[i])),new File(destInput[i])));
            assertEquals("getRelativeDir("+srcInput[i]+","+removeLast(destInput[i])+")",solution[i],FileUtil.getRelativeDir(new File(srcInput[i]),new File(removeLast(destInput[i]))));
        }
    }


    /** Test getRelativeUrl(URL,URL). */
    public void testGetRelativeUrl() {

        // Rows 0 to 4 share scheme, host and port with their destination and expect a relative
        // path; rows 5 to 8 differ in port, host address, scheme or host name and expect the
        // destination URL back unchanged.
        String[] srcInput = {
            "http://alice.com/nextmidas/",
            "http://alice.com/nextmidas/snapshots/",
            "http://alice.com/nextmidas/snapshots/",
            "http://alice.com/nextmidas/",
            "http://alice.com/",
            "http://alice.com:8080/nextmidas/",
            "http://203.0.113.136/nextmidas/",
            "http://alice.com/nextmidas/",
            "http://alice.com/nextmidas/",
        };

        String[] destInput = {
            "http://alice.com/nextmidas/",
            "http://alice.com/nextmidas/",
            "http://alice.com/",
            "http://alice.com/nextmidas/snapshots/",
            "http://alice.com/nextmidas/snapshots/",
            "http://alice.com/nextmidas/",
            "http://alice.com/nextmidas/",
            "ftp://alice.com/nextmidas/",
            "http://www.vendor.example/",
        };
        
        // Worked case: row 2 goes from the "nextmidas/snapshots/" directory to the host root, two
        // levels up, hence "../../"; row 4 goes from the root down two levels, hence
        // "nextmidas/snapshots/".
        String[] solution = {
            "",
            "../",
            "../../",
            "snapshots/",
            "nextmidas/snapshots/",
            "http://alice.com/nextmidas/",   // Different host:port, no relative URL
            "http://alice.com/nextmidas/",   // Different host IP, no relative URL
            "ftp://alice.com/nextmidas/",   // Different URL scheme, no relative URL
            "http://www.vendor.example/",     // Different host name, no relative URL
        };

        try {
            for (int i=0; i<srcInput.length; i++ ) {
                assertEquals("getRelativeUrl("+srcInput[i]+","+destInput[i]+")",
                                solution[i], FileUtil.getRelativeUrl( new URI(srcInput[i]).toURL(),
                                                                      new URI(destInput[i]).toURL() ) );
                // The unterminated forms must give the same answer as the slash-terminated ones,
                // e.g. row 3 with source ".../nextmidas" still expects "snapshots/".
                assertEquals("getRelativeUrl("+removeLast(srcInput[i])+","+destInput[i]+")",
                                solution[i], FileUtil.getRelativeUrl( new URI(removeLast( srcInput[i])).toURL(),
                                                                      new URI(destInput[i]).toURL() ) );
                assertEquals("getRelativeUrl("+srcInput[i]+","+removeLast(destInput[i])+")",
                                solution[i], FileUtil.getRelativeUrl( new URI(srcInput[i]).toURL(),
                                                                      new URI(removeLast(destInput[i])).toURL() ) );
            }
        } catch (URISyntaxException | MalformedURLException e) {
            // Wraps the checked URI and URL exceptions in the unchecked MidasException so the test
            // method needs no throws clause.
            throw new MidasException( "Problem in FileUtilTest.testGetRelativeUrl()", e);  
        }  
        
    }
    
    /**
     * Drops the final character; callers pass only strings ending in "/", giving the unterminated
     * form. An empty string would make substring throw.
     */
    private String removeLast(String str) {
        return str.substring(0,str.length()-1);
    }
    
    /** Test changePathSeparator(String, String). */
    public void testChangePathSeparator() {

        // Flat triples of input, target separator and expected output; separators of either kind
        // are rewritten to the target, and a drive prefix such as "c:" passes through untouched.
        String[] values = {
            "myfile.prm",           "/", "myfile.prm",
            "../home/myfile.prm",   "/", "../home/myfile.prm",
            "../home/myfile.prm",   "\\", "..\\home\\myfile.prm",
            "..\\home\\myfile.prm", "/", "../home/myfile.prm",
            "..\\home\\myfile.prm", "\\", "..\\home\\myfile.prm",
            "/home/smith/myfile.prm", "/", "/home/smith/myfile.prm",
            "/home/smith/myfile.prm", "\\", "\\home\\smith\\myfile.prm",
            "c:\\home\\myfile.prm", "/", "c:/home/myfile.prm",
        };

        // Steps by three through the triples, so values.length must stay a multiple of three.
        for (int i=0; i<values.length; i+=3) {
            assertEquals("changePathSeparator("+values[i]+","+values[i+1]+")",
                         values[i+2],FileUtil.changePathSeparator(values[i],values[i+1]));
        }
    }
    
    /** Test toLocalFileName(String). */
    public void testToLocalFileName() {

        // The separator is used as a replaceAll replacement, where a backslash is an escape
        // character, so it is first passed through textToReplacement before use on Windows.
        final String localSeparator = StringUtil.textToReplacement(File.separator);

        for (int i=0; i < PATHS_TO_TEST.length; i++) {

            // A null expected value stays null and is compared directly, so inputs without a local
            // form must make toLocalFileName return null.
            String expected = LOCAL_PATHS[i];
            String actual   = FileUtil.toLocalFileName(PATHS_TO_TEST[i]);

            if (expected != null) {
                // The pattern "[/\\\\]" matches one forward or back slash; only the expected value
                // is normalised, so the actual result must already use the platform separator.
                expected = expected.replaceAll("[/\\\\]",localSeparator);
            }
            
            // This comparison allows null if both are null
            assertEquals( "toLocalFileName("+PATHS_TO_TEST[i]+")", expected, actual );
        }

        // Test with URL
        try {
            
            boolean isWindowsOS = Shell.isWindows();

            String str = ("/home/smith/myfile.prm").replaceAll("[/\\\\]",localSeparator);
            URL url = isWindowsOS ? (new URI("file://"+str.replace('\\','/')).toURL() ) : (new URI( "file://"+str).toURL() );
            // Both sides end up in the platform separator form before comparison, so only the path
            // content is tested here.
            String localized = FileUtil.toLocalFileName(url).replaceAll("[/\\\\]",localSeparator);
            assertEquals( "toLocalFileName(URL)", str, localized );

        } catch (URISyntaxException | MalformedURLException e) {

            // Prints the trace and fails rather than letting the exception escape, so a bad URL
            // shows up as a test failure.
            e.printStackTrace();
            fail(e.getMessage());

        }
    
    }

    public void testToUrl() throws MalformedURLException{

        // The flag is global FileUtil state that selects how URLs are built, and other code
        // reading it during the test sees the changed value.
        boolean usingDeprecatedConstructor = FileUtil.getUseDeprecatedUrlAPI();
        toUrl2ArgTest(usingDeprecatedConstructor);

        // Runs the same cases with the flag inverted so both URL construction paths are covered,
        // then puts the saved value back.
        FileUtil.setUseDeprecatedUrlAPI(!usingDeprecatedConstructor);
        toUrl2ArgTest(!usingDeprecatedConstructor);
        FileUtil.setUseDeprecatedUrlAPI(usingDeprecatedConstructor);

        // Has effect only on Windows; elsewhere it returns without asserting.
        toUrlWindowsTest();

    }

    /**
     * The boolean only labels the assertion messages; the caller must already have set the
     * matching FileUtil flag.
     */
    private void toUrl2ArgTest(boolean usingDeprecatedConstructor) throws MalformedURLException{

        // Contexts mix a relative path, an absolute path, jar URLs ending with a file, a directory
        // with a slash and a directory without one, and an http directory, to check how the parent
        // path is taken from each.
        String[] contexts = new String[]{
                        "nxm/sys/hlp/concepts.hlp",
                        "jar:http://myserver/nxm/jars/nxm-sys.jar!/nxm/sys/test/test_include.mm",
                        "/path/to/filename.ext",
                        "jar:http://myserver/nxm/jars/nxm-sys.jar!/nxm/sys/test/",
                        "jar:http://myserver/nxm/jars/nxm-sys.jar!/nxm/sys/test",
                        "http://myfolder/"
        };

        // names that aren't fully qualified are expected to appended to context
        // path + filename
        String names[] = new String[]{
                        "plot.hlp",
                        "exp/ffp.exp",
                        "jay/exp/foot.exp",
                        "fft.exp",
                        "commands.cnf",
                        "jar:http://myserver/nxm/jars/nxm-sys.jar!/nxm/sys/test/joy.txt",
                        "https://myserver/to.txt",
                        "jar:file:/nxm/jars/nxm-sys.jar!/nxm/sys/test/the.txt",
                        "file:world.txt"
        };

        // For each context the expected prefix is FileName.getPath() of that context; any name
        // containing ":" is treated as already qualified and must come back as itself, otherwise
        // the URL must end with path plus name.
        for( String context : contexts ){
            FileName fn = new FileName(context);
            String path = fn.getPath();
            for( String name : names ){
                URL url = FileUtil.toURL(context, name);
                String expected = path+name;
                // A colon anywhere counts as qualified, so "file:world.txt" is expected unchanged
                // even though its path is relative.
                if(name.contains(":") )
                    expected = name; // the result should just be the name, fully quallifed
                String dep =  usingDeprecatedConstructor ? "Deprecated " : "";
                // Only endsWith is asserted, so whatever scheme or prefix toURL puts in front of
                // the path is not checked; backslashes in the expectation become "/" to match URL
                // form.
                assertTrue( dep+"toURL("+context+","+name+")  relURL="+url.toString()+" ends with "+expected.replace( "\\", "/" ),
                        url.toString().endsWith(expected.replace( "\\", "/" ) ) );
            }
        }
    }

    private void toUrlWindowsTest() throws MalformedURLException{

        // Test String Path
        if(Shell.isWindows()){
            String original, expPrefix, expSuffix, relativeTo;
            URL act;

            // single argument
            original = "C:\\foo\\bar.txt";
            // Only the "file:" start and the "/foo/bar.txt" end are checked, leaving the exact
            // drive-letter spelling in between free.
            expPrefix = "file:";
            expSuffix = "/foo/bar.txt";
            act = FileUtil.toURL(original);
            assertTrue( "URL"+act.toString()+" starts with "+expPrefix, act.toString().startsWith(expPrefix) );
            assertTrue( "URL"+act.toString()+" ends with "+expSuffix, act.toString().endsWith(expSuffix) );

            // relative to another path
            original = "bar.txt";
            // The name "bar.txt" is expected to replace the last element "car.txt" of relativeTo,
            // giving the same "/foo/bar.txt" suffix as the single-argument case.
            relativeTo = "C:\\foo\\car.txt";
            act = FileUtil.toURL(relativeTo, original);
            assertTrue( "relativeTo URL"+act.toString()+" starts with "+expPrefix, act.toString().startsWith(expPrefix) );
            assertTrue( "relativeTo URL"+act.toString()+" ends with "+expSuffix, act.toString().endsWith(expSuffix) );
        }
    }

    /** Test isLocalFileName(String). */
    public void testIsLocalFileName() {

        // The expected boolean is simply whether LOCAL_PATHS has a non-null entry, so RAM-disk and
        // file URLs must count as local and http URLs must not.
        for (int i=0; i < PATHS_TO_TEST.length; i++)
            assertEquals( "isLocalFileName("+PATHS_TO_TEST[i]+")",
                          (LOCAL_PATHS[i] != null), FileUtil.isLocalFileName(PATHS_TO_TEST[i]) );

    }

    /** Test startsWithRootDir(String). */
    public void testStartsWithRootDir() {

        // The trailing comments give the intended results; the actual expectations are set in the
        // solutions array below.
        String[] values = {
            "/home/smith/myfile.prm",           // Unix, Linux, Mac OS X...
            "\\home\\smith\\myfile.prm",        // Windows
            "c:\\home\\myfile.prm",             // Return true
            "c:home\\myfile.prm",               // Return true b/c this is root for drive C
            "Z:\\home\\myfile.prm",             // Return true
            "myfile.prm",                       // Return false
            "home/myfile.prm",                  // No leading separator, return false
            "../home/myfile.prm",               // Return false
            "..\\home\\myfile.prm",             // Return false
            "http://alice.com/myfile.prm",      // This is a URL, return false
            "file:/home/smith/myfile.prm",      // A URL using protocol "file:" and single /, return false
            "file:///home/smith/myfile.prm",    // A URL using protocol "file:" and triple /, return false
            "dd:\\home\\myfile.prm",            // Return false
            "ramd:/midas/icedisk/,RAM,372M,128M"   // A path to a RAM-disk spec. Return false.
        };

        // Indexes 2 to 4 are true on every platform, including "c:home\\myfile.prm" with no slash
        // after the drive; index 0 is true only where the separator is "/" and index 1 only where
        // it is "\\", so a rooted path in the other platform's style must be reported false. A
        // two-letter prefix such as "dd:" does not count as a drive.
        boolean[] solutions = new boolean[values.length];
        solutions[2] = true;
        solutions[3] = true;
        solutions[4] = true;
        if (File.separator.equals("/")) {
            solutions[0] = true;
        } else if (File.separator.equals("\\")) {
            solutions[1] = true;
        }

        // Test
        for (int i=0; i<values.length; i++)
            assertEquals( "startsWithLocalPathSeparator("+values[i]+")",
                          solutions[i], FileUtil.startsWithRootDir(values[i]) );
    }

    public void testCreateFnFilter() {

        // ALL and NONE serve as accept or reject lists in the final cases; NONE is empty, so its
        // loop asserts nothing.
        final String[] ALL = new String[] {
            "temp.tmp",
            "myFile.prm",
            "myfile.prm",
            "junk.xml",
            "junk.csv",
        };

        final String[] NONE = new String[] {
        };

        try {

            // A plain pattern list is expected to replace the default entirely, so names matching
            // only the default "*.tmp|*.prm" and unmatched names such as "CVS" are rejected.
            filtTest( "*.xml|*.csv" , "*.tmp|*.prm"
                    , new String[] { "myfile.xml"
                                   , "myFile.xml"
                                   , "junk.xml"
                                   , "temp.csv"
                                   }
                    , new String[] { "temp.tmp"
                                   , "myfile.prm"
                                   , "crap.txt"
                                   , "CVS"
                                   } );

            // A leading "+" is expected to add the patterns to the default rather than replace it,
            // so both .xml and the default types pass.
            filtTest( "+*.xml" , "*.tmp|*.prm"
                    , new String[] { "myfile.xml"
                                   , "myFile.xml"
                                   , "junk.xml"
                                   , "temp.tmp"
                                   , "myfile.prm"
                                   }
                    , new String[] { "crap.txt"
                                   , "temp.csv"
                                   , "CVS"
                                   } );

            // The token "DEF" inside the list is expected to stand for the default patterns,
            // giving the same result as the "+" form above.
            filtTest( "DEF|*.xml" , "*.tmp|*.prm"
                    , new String[] { "myfile.xml"
                                   , "myFile.xml"
                                   , "junk.xml"
                                   , "temp.tmp"
                                   , "myfile.prm"
                                   }
                    , new String[] { "crap.txt"
                                   , "temp.csv"
                                   , "CVS"
                                   } );

            // "DEF" alone, and the empty and null filters in the next two cases, are all expected
            // to yield exactly the default set.
            filtTest( "DEF" , "*.tmp|*.prm"
                    , new String[] { "temp.tmp"
                                   , "myFile.prm"
                                   , "myfile.prm"
                                   }
                    , new String[] { "myfile.xml"
                                   , "junk.xml"
                                   , "crap.txt"
                                   , "temp.csv"
                                   , "CVS"

                                   } );

            filtTest( "" , "*.tmp|*.prm"
                    , new String[] { "temp.tmp"
                                   , "myFile.prm"
                                   , "myfile.prm"
                                   }
                    , new String[] { "myfile.xml"
                                   , "junk.xml"
                                   , "crap.txt"
                                   , "temp.csv"
                                   , "CVS"
                                   } );

            filtTest( (String)null , "*.tmp|*.prm"
                    , new String[] { "temp.tmp"
                                   , "myFile.prm"
                                   , "myfile.prm"
                                   }
                    , new String[] { "myfile.xml"
                                   , "junk.xml"
                                   , "crap.txt"
                                   , "temp.csv"
                                   , "CVS"
                                   } );

            // "NONE" is expected to start from an empty set, so only the listed "*.xml" names pass
            // and the default types are rejected.
            filtTest( "NONE|*.xml" , "*.tmp|*.prm"
                    , new String[] { "myfile.xml"
                                   , "myFile.xml"
                                   , "junk.xml"
                                   }
                    , new String[] { "crap.txt"
                                   , "temp.csv"
                                   , "CVS"
                                   , "temp.tmp"
                                   , "myfile.prm"
                                   } );

            // A leading "-" is expected to remove matching names from the default, leaving only
            // the .prm files.
            filtTest( "-*.tmp" , "*.tmp|*.prm"
                    , new String[] { "myFile.prm"
                                   , "myfile.prm"
                                   }
                    , new String[] { "crap.txt"
                                   , "temp.tmp"
                                   , "temp.csv"
                                   , "CVS"
                                   , "myfile.xml"
                                   , "junk.xml"
                                   } );

            // Removing a pattern the default never matched leaves the default result unchanged.
            filtTest( "-*.xml" , "*.tmp|*.prm"
                    , new String[] { "myFile.prm"
                                   , "myfile.prm"
                                   , "temp.tmp"
                                   }
                    , new String[] { "crap.txt"
                                   , "temp.csv"
                                   , "CVS"
                                   , "myfile.xml"
                                   , "junk.xml"
                                   } );

            // "*" accepts everything, then "-*.xml" subtracts, so the patterns are applied left to
            // right and the default plays no part.
            filtTest( "*|-*.xml" , "*.tmp|*.prm"
                    , new String[] { "crap.txt"
                                   , "temp.csv"
                                   , "CVS"
                                   , "myFile.prm"
                                   , "myfile.prm"
                                   , "temp.tmp"
                                   }
                    , new String[] { "myfile.xml"
                                   , "junk.xml"
                                   } );

            if (File.separatorChar == '/') {
                filtTest( "/home/user/nmroot/nxm/sys/" , "docs/*.txt" , ""
                        , new File("/home/user/nmroot/nxm/sys/docs"), "myfile.txt", true
                        , new File("/home/user/nmroot/nxm/sys/docs"), "myfile.csv", false
                        , new File("/home/user/nmroot/nxm/sys/exp" ), "myfile.txt", false
                        );
            }
            else {
                filtTest( "c:\\midas\\nmroot\\nxm\\sys" , "docs/*.txt" , ""
                        , new File("c:\\midas\\nmroot\\nxm\\sys\\docs"), "myfile.txt", true
                        , new File("c:\\midas\\nmroot\\nxm\\sys\\docs"), "myfile.csv", false
                        , new File("c:\\midas\\nmroot\\nxm\\sys\\exp" ), "myfile.txt", false
                        );
            }

            // Should NONE
            filtTest( "-*.xml" , "", NONE, ALL );

            // Should also NONE
            filtTest( "" , "", NONE, ALL);

            // Should NONE
            filtTest( "-*" , "*.tmp|*.prm", NONE, ALL);

            // "NONE" with no added patterns rejects every name, including those that match the
            // default.
            filtTest( "NONE" , "*.tmp|*.prm", NONE, ALL);

            // Should Accept all
            filtTest( "*" , "*.tmp|*.prm", ALL, NONE);

            // Should also Accept ALL
            filtTest( "*|*.xml" , "*.tmp|*.prm", ALL, NONE);

            // Should also Accept ALL
            filtTest( (String)null , (String)null, ALL, NONE);

        } catch (SecurityException se) {
            // Ignore, but give an explanation to user
            info("Unable to test createFnFilter: "+se);
        }

    }

    /**
     * Parse the filter and check that each element of accept is accepted and that every element of
     * reject is rejected
     */
    private void filtTest( String filter, String def, String[] accept, String[] reject ) {
        // The directory argument is null, so this overload is expected to judge by name alone.
        FileUtil.FnFilter filt = FileUtil.createFnFilter(filter, def);
        for( String name : accept ) {
            assertTrue( "Test createFnFilter (accept) filter='"+filter+" def='"+def+"' name='"+name+"'"
                      , filt.accept(null,name)
                      );
        }
        for( String name : reject ) {
            assertFalse( "Test createFnFilter (reject) filter='"+filter+" def='"+def+"' name='"+name+"'"
                       , filt.accept(null,name)
                       );
        }
    }

    /**
     * Takes flat triples of File directory, String name and Boolean expectation; a wrong type
     * throws ClassCastException and a length not divisible by three runs off the end of the array.
     */
    private void filtTest( String root, String filter, String def, Object ... tests ) {
        String msg = "Test createFnFilter (accept) root='"+root+"' filter='"+filter+" def='"+def+"'";
        FileUtil.FnFilter filt = FileUtil.createFnFilter(root,filter, def);
        for( int i=0; i<tests.length; i+=3 ) {
            File dir = (File)tests[i];
            String name = (String)tests[i+1];
            boolean pass = (Boolean)tests[i+2];
            // Builds the full file from the directory and name so the same case can be checked
            // through both accept overloads.
            File file = new File(FileUtil.terminatePath(dir.toString())+name);

            // Both the (dir, name) and the single-File form must give the same verdict for every
            // triple.
            assertEquals(msg+" dir='"+dir+"' name='"+name+"'",pass,filt.accept(dir,name));
            assertEquals(msg+" file='"+file+"'",pass,filt.accept(file));
        }
    }

    /**
     * Each row holds name, format, offset, type and units; the type and units are given either as
     * text or as numbers.
     */
    public void testRecDef() {
        // name, format, offset, type, units
        Object[] TESTS = {
                "TIME", "SD", null, null, null,
                "TIME", "SD", 0, "UNDEFINED", "NONE",
                "TIME", "SD", 0, 0, 0,

                "POS", "VD", null, "CARTESIAN", "DISTANCE_M",
                "POS", "VD", null, 2, 5,

                "VEL", "VD", null, "CARTESIAN", "SPEED_M_S",
                "VEL", "VD", null, 2, 6,

                "ACC", "VD", null, "CARTESIAN", "ACCELERATION_M_S2",
                "ACC", "VD", null, 2, 7,

        };
        // count5 starts at 1 for NAME and grows by one per non-null field, so nulls are expected
        // not to be stored; count2 caps it at 2 because the two-argument call takes only name and
        // format. Example: row "POS","VD",null,2,5 gives count5 = 4 and count2 = 2, and row
        // "TIME","SD",null,null,null gives 2 and 2.
        for( int i=0; i<TESTS.length; i+=5 ) {
            int count5 = 1;
            String name = (String)TESTS[i+0];
            String format = (String)TESTS[i+1];
            if( format != null ) ++count5;
            Integer offset = (Integer)TESTS[i+2];
            if( offset != null ) ++count5;
            Object type = TESTS[i+3];
            if( type != null ) ++count5;
            Object units = TESTS[i+4];
            if( units != null ) ++count5;
            int count2 = Math.min(2,count5);

            String m2 ="FileUtil.recDef("+name+", "+format+") ";
            String m5 ="FileUtil.recDef("+name+", "+format+", "+offset+", "+type+", "+units+") ";
            Table t2 = FileUtil.recDef( name, format );
            Table t5 = FileUtil.recDef( name, format, offset, type, units );
            assertEquals( m2+"size", count2, t2.size() );
            assertEquals( m5+"size", count5, t5.size() );
            assertEquals( m2+"NAME", name, t2.getS("NAME") );
            assertEquals( m5+"NAME", name, t5.getS("NAME"));
            assertEquals( m2+"FORMAT", format, t2.getS("FORMAT") );
            assertEquals( m5+"FORMAT", format, t5.getS("FORMAT") );
            // Compared with equals, so the table must return each value as passed: a String stays
            // a String and an Integer stays an Integer, with null for fields left out.
            assertEquals( m5+"OFFSET", offset, t5.get("OFFSET"));
            assertEquals( m5+"TYPE", type, t5.get("TYPE"));
            assertEquals( m5+"UNITS", units, t5.get("UNITS"));
        }
    }

    /**
     * Copying from inside a .tar needs NMROOT on the local file system, so the test is skipped in
     * the three cases tested here.
     */
    public void testCopyBaseFile() {
        // Skip this test when running as Web Start, from the classpath or in a Gradle build
        if( Shell.isWebStart() || Shell.getNmRoot().startsWith("classpath:") || Shell.isGradleBuild() ) {
            warn("Skipping testCopyBaseFile test (involving copying a file within a .tar) when running as Web Start");
        } else {
            // The output is a DataFile created in this test's Midas context, written by
            // copyBaseFile below.
            DataFile outFile = new DataFile(getMidasContext(), "testCopyBasefile.tmp");
            // The "tar:" prefix with "!" names the member testxy3000.prm inside the test archive
            // under NMROOT.
            File inFile = new File("tar:" + Shell.getNmRoot() + "/nxm/sys/test/test_tar.tar!testxy3000.prm");
            FileUtil.copyBaseFile(getMidasContext(), inFile, outFile);

            // urlDat comes from the base class; on Windows its "file:/" prefix is stripped so
            // Paths.get receives a plain drive path.
            String urlTest = urlDat;
            if (Shell.isWindows()) {
                urlTest = urlTest.replace("file:/", "");
            }

            // A copy of the same member stored unarchived in the data directory serves as the
            // reference.
            Path inPath = Paths.get(urlTest + "testxy3000.prm");
            Path outPath = Paths.get(FileUtil.toLocalFileName(outFile.getURL()));

            BaseFile inBF = new BaseFile(inPath.toString());
            BaseFile outBF = new BaseFile(outPath.toString());

            // Compares the two files with the test flags parsed from "FEQ/D"; the message states
            // the data contents are what must match.
            assertTrue("Data contents of files are equal.", inBF.equals(outBF, BaseFile.parseFileTestFlag("FEQ/D")));

            // Both files are opened by the BaseFile constructors above and closed here.
            inBF.close();
            outBF.close();
        }

    }

    public void testGetInputStreamFor(){
        // An existing file under the data directory must open and yield at least one byte, since
        // read() returns -1 only at end of stream.
        try (InputStream is = FileUtil.getInputStreamFor(datDirSlash + "/states.json")){
            int data = is.read();
            assertTrue("We should have a value greater than -1",  data > -1);
        } catch (IOException e){
            Assert.fail();
        }
        // A missing file must raise an IOException before read() is reached.
        try (InputStream is = FileUtil.getInputStreamFor("ThisFileDoesNotExist.txt")){
            is.read();
            Assert.fail("Should not get here, should have thrown a FileNotFound exception");
        } catch (IOException e){
            // The exact class is compared, so a subclass of FileNotFoundException would fail this
            // check.
            assertEquals(e.getClass(), FileNotFoundException.class);
        }
    }

    public void testMakeDirSymLink() throws IOException {

        // Make sure that the nmroot is within the local filesystem. Do not run test when on web or within jar file.
        String nmroot = Shell.getNmRoot();
        // Runs only when NMROOT is a local file name and the run is neither Web Start nor a Gradle
        // build.
        if (FileUtil.isLocalFileName(nmroot) && (!Shell.isWebStart() && !Shell.isGradleBuild())) {
            // A fresh temporary directory keeps the link and later files from colliding with
            // anything already present.
            Path tempDir = Files.createTempDirectory("FileUtilTestDir");
            Path linkPath = tempDir.resolve("make_symlink_test");
            String linkName = linkPath.toString();
            // The target is made canonical so the link points at a resolved directory under
            // NMROOT.
            final String targetLink = FileUtil.getCanonicalPath(Shell.getNmRoot() + "/nxm/sys/test/nmopts/nxm/mytestopt1/test");
            boolean makeSymLinkResult = FileUtil.makeDirSymLink(linkName, targetLink);
            assertTrue("symlink created", makeSymLinkResult);
            boolean isSymbolicLink = Files.isSymbolicLink(linkPath);
            // On Windows a junction may be made instead of a symbolic link, so there it is enough
            // that the path acts as a directory.
            if (!isSymbolicLink && Shell.isWindows()) {
                // Windows uses "junction" instead of real symbolic link
                assertTrue("created Windows directory junction", Files.isDirectory(linkPath));
            } else {
                assertTrue("created link is a symlink", isSymbolicLink);
            }

            info("!!!!! It is ok to see a 3 warnings below: Cannot make symbolic link because ... already exists there...");
            // attempt to create symlink at existing symlink
            makeSymLinkResult = FileUtil.makeDirSymLink(linkName, targetLink);
            assertFalse("create symlink at existing symlink ", makeSymLinkResult);

            // attempt to create symlink at existing file
            Path tempFile = Files.createTempFile(tempDir, "tempFile", ".tmp");
            // An existing regular file at the link path must also make makeDirSymLink return
            // false.
            makeSymLinkResult = FileUtil.makeDirSymLink(tempFile.toString(), targetLink);
            assertFalse("create symlink at existing file", makeSymLinkResult);

            // attempt to create symlink at existing directory
            Path tempDir2 = Files.createTempDirectory(tempDir, "existingDir");
            // An existing directory at the link path must likewise return false.
            makeSymLinkResult = FileUtil.makeDirSymLink(tempDir2.toString(), targetLink);
            assertFalse("create symlink at existing directory", makeSymLinkResult);
            // Removes the temporary file created for the existing-file case.
            FileUtil.recursiveDelete(tempFile.toFile());
        } else {
            info(
                    "Skipping FileUtil.makeDirSymLink test, since it is not possible to create symlink inside a jar file.");
        }
    }

}
