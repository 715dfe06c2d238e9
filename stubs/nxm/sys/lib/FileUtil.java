// Stand-in for the host framework's class nxm.sys.lib.FileUtil: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Every method in this class, including both accept methods of the nested FnFilter, throws
 * UnsupportedOperationException. The class therefore lets calling code compile, but it carries out
 * no path, URL, symbolic-link, record-definition or file-copy work, and it gives no filter
 * results.
 */
public class FileUtil {
  public static String changePathSeparator(String path, String sep) { throw new UnsupportedOperationException(); }
  public static void copyBaseFile(Midas M, File in, DataFile out) { throw new UnsupportedOperationException(); }
  public static FnFilter createFnFilter(String filter, String def) { throw new UnsupportedOperationException(); }
  public static FnFilter createFnFilter(String root, String filter, String def) { throw new UnsupportedOperationException(); }
  public static String getCanonicalPath(String path) { throw new UnsupportedOperationException(); }
  public static InputStream getInputStreamFor(String name) throws IOException { throw new UnsupportedOperationException(); }
  public static String getRelativeDir(File src, File dest) { throw new UnsupportedOperationException(); }
  public static String getRelativeUrl(URL src, URL dest) { throw new UnsupportedOperationException(); }
  public static boolean getUseDeprecatedUrlAPI() { throw new UnsupportedOperationException(); }
  public static void setUseDeprecatedUrlAPI(boolean use) { throw new UnsupportedOperationException(); }
  public static boolean isLocalFileName(String name) { throw new UnsupportedOperationException(); }
  public static boolean makeDirSymLink(String link, String target) { throw new UnsupportedOperationException(); }
  public static Table recDef(String name, String format) { throw new UnsupportedOperationException(); }
  public static Table recDef(String name, String format, Integer offset, Object type, Object units) { throw new UnsupportedOperationException(); }
  public static void recursiveDelete(File file) { throw new UnsupportedOperationException(); }
  public static boolean startsWithRootDir(String path) { throw new UnsupportedOperationException(); }
  public static String terminatePath(String path) { throw new UnsupportedOperationException(); }
  public static String toLocalFileName(Object name) { throw new UnsupportedOperationException(); }
  public static String toLocalFileName(URL url) { throw new UnsupportedOperationException(); }
  public static URL toURL(String name) { throw new UnsupportedOperationException(); }
  public static URL toURL(String context, String name) { throw new UnsupportedOperationException(); }

  /** A file-name filter. */
  public static class FnFilter implements FilenameFilter {
    public boolean accept(File file) { throw new UnsupportedOperationException(); }
    @Override public boolean accept(File dir, String name) { throw new UnsupportedOperationException(); }
  }
}
