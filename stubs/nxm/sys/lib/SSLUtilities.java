// Stand-in for the host framework's class SSLUtilities: holds only the members this code base calls.
package nxm.sys.lib;

import java.security.KeyStore;
import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** SSL helpers. */
public class SSLUtilities {
  /** Accepts every host name (for "any host" HTTPS requests). */
  public static class AcceptAllHostNameVerifier implements HostnameVerifier {
    public AcceptAllHostNameVerifier() { }

    @Override
    public boolean verify(String host, SSLSession session) { return true; }
  }

  /** The result of {@link #readPemFile}. */
  public static class ReadPemFileType {
    public KeyStore getKeyStore() { throw new UnsupportedOperationException(); }
  }

  public static boolean jsonObjHasAttribute(String json, String value, String path, boolean b) { throw new UnsupportedOperationException(); }
  public static boolean jsonObjHasAttribute(String json, double value, String path, boolean b) { throw new UnsupportedOperationException(); }
  public static boolean jsonObjHasAttribute(String json, boolean value, String path, boolean b) { throw new UnsupportedOperationException(); }
  public static void overideJsonKeyPaths(String paths) { throw new UnsupportedOperationException(); }
  public static StringBuffer passwdFromFile(String file) { throw new UnsupportedOperationException(); }
  public static ReadPemFileType readPemFile(String file, Object pass) { throw new UnsupportedOperationException(); }
  public static boolean verifyJsonHasAttributes(String json, Table attrs, boolean b) { throw new UnsupportedOperationException(); }
}
