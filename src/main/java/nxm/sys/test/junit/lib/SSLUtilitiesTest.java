/*
 * Exercises the SSL helper class through its public JSON attribute matchers, password reader and
 * PEM reader, and through reflection on its private file lookup and properties loader. The JSON
 * tests run the matcher against fixed documents. They use comma- or space-separated key paths,
 * exact and partial matching, and non-object or empty input. File-based tests resolve their
 * fixtures against urlSysTest from the test base class. A static helper at the end runs the JDK
 * jarsigner tool on a path and reports whether the jar verified.
 */
package nxm.sys.test.junit.lib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.security.KeyStore;
import java.util.Enumeration;
import java.util.Properties;

import nxm.sys.lib.Midas;
import nxm.sys.lib.SSLUtilities;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;

/**
 * Tests for nxm.sys.lib.SSLUtilities.
 */
public final class SSLUtilitiesTest extends NMTestCase { 
  /**
   * JSON comparison properties.
   */
  private static final String JSON_1 = 
    "{\"properties\":{\"dn\":\"user_dn1\",\"title\":\"engineer\",\"accesses\":[\"access_a\",\"access_c\"]}}";

  /**
   * A second-level object with a numeric value at the same depth, used for three-key paths and for
   * matching an Integer.
   */
  private static final String JSON_2 = 
    "{\"properties\":{\"parents\":{\"mother\":\"Mary\",\"father\":\"Joseph\"},\"age\":12}}";

  /**
   * Top-level float and boolean values, reached by one-key paths, so the tests can set matching
   * and mismatched expected types side by side.
   */
  private static final String JSON_3 = "{\"float\":5.0,\"boolean\":true}";

  /**
   * A top-level array rather than an object, so the matcher is expected either to throw or to
   * report no match.
   */
  private static final String JSON_NOT_OBJ = "[1.2,3.4]";

  /**
   * An object with no keys, so any path lookup finds nothing.
   */
  private static final String JSON_EMPTY = "{}";

  /**
   * Delegates to the two-argument constructor with no Midas instance.
   */
  public SSLUtilitiesTest( String methodName ) {
    this(methodName, null);
  }

  public SSLUtilitiesTest( String methodName, Midas midas ) {
    super(methodName, midas);
  }

  /**
   * Test SSLUtilities.jsonObjHasAttribute().
   */
  public void testJsonObjHasAttribute() {
    /*
     * Examples of things that are allowed.
     */
    boolean hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_1, "engineer", "properties,title", false);
    // Keys in the path are separated by commas and followed from the outer object inward, and the
    // value at the last key must equal the expected value.
    assertTrue("JSON nested key/value found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_1, "access_a", "properties,accesses", false);
    // When the path ends at an array, finding the value in any element counts as a match.
    assertTrue("JSON nested  array/value found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_1, "access_b", "properties,accesses", false);
    assertFalse("JSON nested non-existant array/value not found: ",hasAttr);

    // A Double compared against string array elements does not match.
    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_1, 1.0, "properties,accesses", false);
    assertFalse("JSON nested non-existant float array/value not found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_2, "Mary", "properties parents, mother", false);
    // The path mixes a space and a comma with a following blank, and the test expects all three
    // levels to resolve.
    assertTrue("JSON 3 deep nested key/value found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_2, 12, "properties, age", false);
    // The Integer 12 is expected to match the JSON number 12.
    assertTrue("JSON Integer found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_3, 5.0, "float", false);
    assertTrue("JSON Float found: ",hasAttr);
    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_3, "five", "float", false);
    // The string "five" must not match the numeric value at the same key.
    assertFalse("JSON non-existant Float not found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_3, true, "boolean", false);
    assertTrue("JSON Boolean not found: ",hasAttr);
    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_3, "hi", "boolean", false);
    assertFalse("JSON non-existant boolean not found: ",hasAttr);

    /*
     * Examples of things that are not allowed.
     */
    hasAttr = false;
    // hasAttr was reset to false above so the check in finally passes whether the call throws or
    // returns false, and fails only if it returns true.
    try {
      hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_NOT_OBJ, 1.2, "array", false);
    } catch( Exception e ) {
      // Exceptions on invalid object
    } finally {
      assertFalse("JSON array invalid: ",hasAttr);
    }

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_EMPTY, 1.2, "array", false);
    assertFalse("JSON empty not have object: ",hasAttr);

    /*
     * Partial JSON array elements and name-value field Matches
     */
    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_1, "ss_a", "properties,accesses", true);
    // With the last argument true, partial matches count: "ss_a" is a substring of the element
    // "access_a", so it is found.
    assertTrue("JSON array/value partial match found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_1, "dn1", "properties,dn", true);
    // "dn1" is a substring of "user_dn1", so the partial match on a plain key/value succeeds.
    assertTrue("JSON nested key/value partial match found: ",hasAttr);

    hasAttr = SSLUtilities.jsonObjHasAttribute(JSON_1, "ss_b", "properties,accesses", true);
    // Neither "access_a" nor "access_c" contains "ss_b", so even partial matching finds nothing.
    assertFalse("JSON array/value partial match not found: ",hasAttr);
  }

  /**
   * Test SSLUtilities.verifyJsonHasAttributes().
   */
  public void testVerifyJsonHasAttributes() {
    String jsonPathProps = urlSysTest + "JsonKeyPaths.properties";
    // Replaces the key paths that verifyJsonHasAttributes uses with those from a fixture file, so
    // the assertions below run against the fixture's paths.
    SSLUtilities.overideJsonKeyPaths(jsonPathProps);

    boolean allowPartialMatch = true;
    // Every pair in this table must match for authorization. The second case below changes only
    // the title and is denied.
    Table attrValueTbl = new Table("{title=engineer,state=VA}", 64);

    // Example where user is authorized with matching title
    String jsonResponse = "{\"title\": \"engineer\",\"address\": {\"street\": \"Conference Center\",\"state\" : \"VA\"}}";
    // Here the title is engineer and the nested state is VA, so both required pairs are present.
    boolean authorized = SSLUtilities.verifyJsonHasAttributes(jsonResponse, attrValueTbl, allowPartialMatch);
    assertTrue("SSLUtilities.verifyJsonHasAttributes says authorized:", authorized);

    // Example where user is not authorized, wrong title
    jsonResponse = "{\"title\": \"manager\",\"address\": {\"street\": \"Conference Center\",\"state\" : \"VA\"}}";
    // The title is manager while the state is still VA, so one mismatched pair is enough to deny.
    authorized = SSLUtilities.verifyJsonHasAttributes(jsonResponse, attrValueTbl, allowPartialMatch);
    assertFalse("SSLUtilities.verifyJsonHasAttributes says not authorized:", authorized);

    // No test case made for the fail case of allowing partial match.
  }
  
  public void testPasswdFromFile() {
    // The three fixtures hold the same password plain, padded with whitespace, and followed by
    // further lines. The reader's result is wrapped in a String so it can be compared with the
    // expected text.
    String pwd1 = new String(SSLUtilities.passwdFromFile(urlSysTest + "test_password_one_line.txt"));
    String pwd2 = new String(SSLUtilities.passwdFromFile(urlSysTest + "test_password_with_space.txt"));
    String pwd3 = new String(SSLUtilities.passwdFromFile(urlSysTest + "test_password_multiple_lines.txt"));
    String expected = "myPassword";
    assertEquals("Password without white space", expected, pwd1);
    assertEquals("Password has white space removed", expected, pwd2);
    assertEquals("Password read only from first line of file", expected, pwd3);
  }
  
  public void testFindFile() {
		// Candidates are comma-separated and may hold ${HOME}, ${USER} or ${HOST} placeholders.
		// The first three name files that do not exist, so the lookup must pass over them and
		// return the last one.
		String files = "${HOME}/home_file_that_does_not_exist.txt,"
    + "/home/${USER}/user_file_that_does_not_exist.txt,"
    + "${HOST}/host_file_that_does_not_exist.txt,"
    + urlSysTest + "SSLUtilities.properties";
    
    try {
      // findFile is private, so it is fetched reflectively and made accessible. Method.invoke
      // ignores the receiver argument when the method is static.
      Method method = SSLUtilities.class.getDeclaredMethod("findFile", String.class);
      method.setAccessible(true);
      String fileFound = (String) method.invoke(SSLUtilities.class, files);
      // A null result means no candidate resolved to an existing file.
      if (fileFound == null) {
        fail("SSLUtilities.findFile did not find file");
      } else {
        assertTrue("SSLUtilities.findFile", fileFound.endsWith("SSLUtilities.properties"));
      }
    } catch(Exception e) {
      // Reflection failures such as a missing or inaccessible method, and errors thrown by
      // findFile, end here.
      fail("SSLUtilities.findFile exception:"+e.getMessage());
    }
  }
  public void testLoadPropsFile() {
    // Make sure property file that does not have SSLUtilities.* properties is considered invalid.
    try {
      // loadPropsFile(Object, boolean) is called with true on a file lacking SSLUtilities.* keys
      // and is expected to throw.
      Method method = SSLUtilities.class.getDeclaredMethod("loadPropsFile", Object.class, boolean.class);
      method.setAccessible(true);
      Object propFile = urlSysTest + "BadProperties.properties";
      method.invoke(SSLUtilities.class, propFile, true);
      fail("Bad properties file triggers Exception");
    } catch(Exception e) {
      // Method.invoke wraps exceptions from the target in an InvocationTargetException, so the
      // loader's own message is in the cause.
      String causeStr = e.getCause().toString();
      boolean correctException = 
        causeStr.contains("Error loading") &&
        causeStr.contains("File does not contain any of the required SSLUtilities.* keys");
      assertTrue("Bad properties file triggers 'Error Loading' Exception", correctException);
    }

    // Make sure correct property file has a known SSLUtilities property
    try {
      Method method = SSLUtilities.class.getDeclaredMethod("loadPropsFile", Object.class, boolean.class);
      method.setAccessible(true);
      Object propFile = urlSysTest + "SSLUtilities.properties";
      // With false and a valid file, the loader returns the Properties it read, and the example
      // file sets capiEnabled to "true".
      Properties props = (Properties) method.invoke(SSLUtilities.class, propFile, false);
      String capiEnabled = props.getProperty("SSLUtilities.capiEnabled");
      assertEquals("SSLUtilities.loadPropsFile loaded example SSLUtiltities.properties", "true",capiEnabled);
    } catch(Exception e) {
      fail("SSLUtilities.loadPropsFile unexpected exception:"+e);
    }
  }
  public void testReadPemFile() {
    try {
      String pemCertsFirst = urlSysTest + "test_multiple_cert_first.pem";
      String pemKeyFirstFile = "test_multiple_key_first.pem";
      String pemKeyFirstPath = urlSysTest + "test_multiple_key_first.pem";
      
      // will throw an exception if multiple certificates can't be read
      KeyStore keyStore1 = SSLUtilities.readPemFile(pemCertsFirst, null).getKeyStore();
      // Both fixtures hold several PEM blocks, one with a certificate first and one with the key
      // first, and each should yield a store of exactly one entry.
      assertEquals("PEM Key Store with multiple certificates (cert first) correct size", 1, keyStore1.size());
      KeyStore keyStore2 = SSLUtilities.readPemFile(pemKeyFirstPath, null).getKeyStore();
      assertEquals("PEM Key Store with multiple certificates (key first) correct size", 1, keyStore2.size());

      // make sure that any multiple certificates are aliased distinctly
      int certNum = 1;
      // Aliases are "pem-file-" plus the file name, and later entries get "_2", "_3" and so on.
      // For example, a second entry would be "pem-file-test_multiple_key_first.pem_2". With one
      // entry, only the unsuffixed alias is checked.
      for (Enumeration<String> e = keyStore2.aliases(); e.hasMoreElements();) {
        String actual = e.nextElement();
        String expected = "pem-file-"+pemKeyFirstFile;
        if (certNum > 1) expected += "_"+certNum;
        assertEquals("PEM Key Store with multiple certificates given distinct aliases", expected, actual);
        certNum += 1;
      }

    } catch (Exception e) {
      // The cause's text is preferred when there is one, because wrapped failures carry the useful
      // message there.
      Throwable cause = e.getCause();
      if (cause==null) {
	fail("testReadPemFile test threw Exception:"+e);
      } else {
	fail("testReadPemFile test threw Exception:"+cause.toString());
      }
    }
  }

  
  // jarsigning test

  private static boolean containsKeyword(BufferedReader br, String keyword) throws IOException {
    // Each line is lower-cased before the search, so the keyword must be given in lower case. The
    // method returns true at the first matching line and false at the end of the stream.
    String line = null;
    while( (line = br.readLine()) != null ) {
      if (line.toLowerCase().contains(keyword)) {
        return true;
      }
    }
    return false;
  }

  public static boolean validateJarSigning(String filePath) {
    // The tool path is built from the JAVAHOME environment variable, not from the running JVM's
    // java.home property.
    String javaHome = System.getenv("JAVAHOME");
    ProcessBuilder pb = new ProcessBuilder(javaHome + "/bin/jarsigner", "-verify", filePath);
    int returnVal = 1;

    try {
        Process p = pb.start();
        // The process exit is awaited first, and any nonzero exit means not verified without its
        // output being read.
        returnVal = p.waitFor();

        if (returnVal != 0) {
            return false;
        }

        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        // Success needs both a zero exit and an output line containing "verified".
        return containsKeyword(br, "verified");

    } catch (IOException e) {
    	e.printStackTrace();
    } catch (InterruptedException e) {
    	e.printStackTrace();
    }

    // Reached only after an IOException or InterruptedException, which are printed and treated as
    // not verified.
    return false;
  }
}
