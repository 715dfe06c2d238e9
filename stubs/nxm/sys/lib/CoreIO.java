// Stand-in for the host framework's class CoreIO: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.File;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * File helpers of a Midas context: AUX paths (from the results table AUX, key = AUX name,
 * value = directory) and listing the files of a directory.
 */
public class CoreIO {
  private final Midas M;
  private String options = "";

  public CoreIO(Midas M) { this.M = M; }

  /** The directory of an AUX name, ending in a separator; null if the name is unknown. */
  public String getAuxPath(String aux) {
    if (aux == null || M == null || M.results == null) return null;
    Table t = M.results.getTable("AUX");
    if (t == null) return null;
    String p = t.getS(aux.trim().toUpperCase(), t.getS(aux.trim(), null));
    if (p == null || p.isEmpty()) return null;
    return (p.endsWith("/") || p.endsWith(File.separator)) ? p : p + File.separator;
  }

  /**
   * Names of the files in path whose root (before the last '.') matches root and whose extension
   * matches one of ext ('|' list); '*' and '?' are wildcards, empty means any, case is ignored.
   * Null when path is not a directory.
   */
  public String[] listFiles(String path, String root, String ext) {
    if (path == null) return null;
    File[] files = new File(path).listFiles();
    if (files == null) return null;
    Pattern pr = glob(root), pe = glob(ext);
    return Arrays.stream(files).filter(File::isFile).map(File::getName).filter(n -> {
      int i = n.lastIndexOf('.');
      String r = (i > 0) ? n.substring(0, i) : n, e = (i > 0) ? n.substring(i + 1) : "";
      return pr.matcher(r).matches() && pe.matcher(e).matches();
    }).sorted().toArray(String[]::new);
  }

  private static Pattern glob(String list) {
    if (list == null || list.trim().isEmpty()) list = "*";
    StringBuilder re = new StringBuilder();
    for (String g : list.trim().split("\\|")) {
      if (re.length() > 0) re.append('|');
      for (char c : g.toCharArray()) re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE);
  }

  public String getOptions() { return options; }
  public void setOptions(String options) { this.options = options; }
  /**
   * This throws in this stub, while the host class returns a value.
   */
  public String getWriteAux() { throw new UnsupportedOperationException(); }
}
