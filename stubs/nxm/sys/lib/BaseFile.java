// Stand-in for the host framework's class BaseFile: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;

/**
 * A raw-byte file named as the framework names files: a name without an extension gets ".tmp",
 * qualifiers in braces after the name (<code>out{PREALLOCATELENGTH=false}</code>) are parsed off, and
 * a dotted name such as <code>nxm.net.test.test_outoforder.tmp</code> that is not a file of its own
 * is looked up as <code>nxm/net/test/test_outoforder.tmp</code> on the class path or under
 * src/main/java. A name without a folder is looked up in the AUX areas of the results (see
 * {@link #resolve(Midas,String,String)}), else in the working folder.
 * Open modes: 1 input, 2 output (created/truncated), 3 update; flag 64 = optional.
 * A failed open leaves {@link #isOpen()} false and does not throw; a missing file that is not
 * optional is warned about.
 */
public class BaseFile implements Closeable {

  /** The open file's byte channel; only its length is read by callers. */
  public class IO {
    public long getLength() {
      try { return (raf != null) ? raf.length() : (file != null ? file.length() : 0); }
      catch (IOException e) { throw new MidasException("Cannot get length of " + getURL(), e); }
    }
  }

  /** The qualifiers given in braces after the file name. */
  public static class Quals extends LinkedHashMap<String,String> {
    private static final long serialVersionUID = 1L;
    /** Value of a qualifier as a boolean (TRUE/T/YES/Y/1 or FALSE/F/NO/N/0); def if absent. */
    public boolean getState(String key, boolean def) {
      String v = get(key.toUpperCase());
      if (v == null) return def;
      v = v.trim().toUpperCase();
      if (v.length() == 0) return true;
      return v.equals("TRUE") || v.equals("T") || v.equals("YES") || v.equals("Y") || v.equals("1");
    }
    /** Value of a qualifier; def if absent. */
    public String getS(String key, String def) { String v = get(key.toUpperCase()); return v == null ? def : v; }
  }

  /** The resource behind the open file. */
  public class Res {
    /** Sets the file's length in bytes (preallocates or truncates). */
    public void setLength(long len) {
      try { if (raf != null) raf.setLength(len); }
      catch (IOException e) { throw new MidasException("Cannot set length of " + getURL(), e); }
    }
  }

  public IO io = new IO();
  protected Midas M;
  /** Name as given, without qualifiers. */
  protected String name = "";
  protected Quals quals = new Quals();
  protected File file;
  protected RandomAccessFile raf;
  /** True once open (same as isOpen()). */
  public boolean isOpen;
  protected int mode;

  public BaseFile() { }
  public BaseFile(String name) { this(null, name); }
  public BaseFile(Midas M, String name) { this.M = M; setName(name); }

  /** Sets the name (with optional {QUAL=...} qualifiers) before open. */
  protected void setName(String fullName) {
    String s = (fullName == null) ? "" : fullName.trim();
    quals = parseQualifiers(s);
    int b = s.indexOf('{');
    name = (b >= 0) ? s.substring(0, b).trim() : s;
    file = null;
  }

  /** Parses the "{A=1,B=x}" qualifiers of a name (keys upper-cased). */
  public static Quals parseQualifiers(String fullName) {
    Quals q = new Quals();
    int b = (fullName == null) ? -1 : fullName.indexOf('{');
    if (b < 0) return q;
    int e = fullName.lastIndexOf('}');
    String in = fullName.substring(b + 1, e > b ? e : fullName.length());
    for (String item : in.split(",")) {
      if (item.trim().length() == 0) continue;
      int eq = item.indexOf('=');
      if (eq < 0) q.put(item.trim().toUpperCase(), "");
      else q.put(item.substring(0, eq).trim().toUpperCase(), item.substring(eq + 1).trim());
    }
    return q;
  }

  /** The extension given to a name that has none. */
  protected String getDefaultExtension() { return "tmp"; }

  /** The local file this name stands for (see class comment); null for an empty name. */
  public File getFile() {
    if (file == null && name.length() > 0) file = resolve(M, name, getDefaultExtension());
    return file;
  }

  /**
   * As {@link #resolve(String,String)}; a name without a folder is looked up first in the folders
   * of the AUX areas listed in the results AUX.READ ('|' list), and is otherwise put in the
   * AUX.WRITE area (results AUX.name = folder of an area); with no AUX results, in the working folder.
   */
  public static File resolve(Midas M, String name, String ext) {
    File f = resolve(name, ext);
    if (M == null || M.io == null || M.results == null || name.indexOf('/') >= 0 || name.indexOf(File.separatorChar) >= 0
        || !f.getPath().equals(f.getName())) return f;
    String read = M.results.getString("AUX.READ");
    if (read != null) for (String aux : read.split("\\|")) {
      String dir = M.io.getAuxPath(aux);
      if (dir != null && new File(dir, f.getName()).exists()) return new File(dir, f.getName());
    }
    if (f.exists()) return f;
    String dir = M.io.getAuxPath(M.results.getString("AUX.WRITE"));
    return (dir != null) ? new File(dir, f.getName()) : f;
  }

  /** Resolves a file name: adds ".ext" when there is no extension and finds dotted area names. */
  public static File resolve(String name, String ext) {
    String n = name;
    if (n.startsWith("file:")) n = n.substring(5);
    File f = new File(n);
    String last = f.getName();
    if (last.indexOf('.') < 0 && ext != null && ext.length() > 0) { n = n + "." + ext; f = new File(n); last = f.getName(); }
    if (f.exists() || n.indexOf('/') >= 0 || n.indexOf(File.separatorChar) >= 0) return f;
    int dot = last.lastIndexOf('.');
    if (last.indexOf('.') == dot) return f; // plain "root.ext"
    String rel = last.substring(0, dot).replace('.', '/') + last.substring(dot);
    File src = new File("src/main/java/" + rel);
    if (src.exists()) return src;
    URL url = BaseFile.class.getClassLoader().getResource(rel);
    if (url != null) {
      if ("file".equals(url.getProtocol())) {
        try { return new File(url.toURI()); } catch (Exception e) { return new File(url.getPath()); }
      }
      try (InputStream is = url.openStream()) {   // inside a jar: copy out once
        File tmp = new File(System.getProperty("java.io.tmpdir"), "nxm-res/" + rel);
        tmp.getParentFile().mkdirs();
        Files.copy(is, tmp.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return tmp;
      }
      catch (IOException e) { return f; }
    }
    return f;
  }

  /** Opens in the mode given at construction (input unless set otherwise). */
  public boolean open() { return open(mode == 0 ? 1 : mode); }

  /** Opens: 1 input, 2 output, 3 update; 64 optional. Returns isOpen(). */
  public boolean open(int flags) {
    if (isOpen) return true;
    mode = ((flags & 3) == 0) ? 1 : (flags & 3);
    File f = getFile();
    if (f == null) return false;
    try {
      if (mode != 2 && !f.isFile()) {                  // a missing input stays closed
        if ((flags & 64) == 0) warn("File not found: " + f);
        return false;
      }
      if (mode == 1) {
        raf = new RandomAccessFile(f, "r");
      }
      else if (mode == 2) {
        File dir = f.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        raf = new RandomAccessFile(f, "rw");
        raf.setLength(0);
      }
      else {
        raf = new RandomAccessFile(f, "rw");
      }
      isOpen = true;
    }
    catch (IOException e) {
      raf = null;
      if ((flags & 64) == 0 && M != null) M.warning("Cannot open " + f + ": " + e.getMessage());
    }
    return isOpen;
  }

  public boolean isOpen() { return isOpen; }

  /** Closes the file; safe to call more than once or after a failed open. */
  public void close() {
    isOpen = false;
    if (raf != null) {
      try { raf.close(); } catch (IOException e) { /* already closed */ }
      raf = null;
    }
  }

  /** Moves to a byte offset. */
  public void seek(long off) {
    try { if (raf != null) raf.seek(off); }
    catch (IOException e) { throw new MidasException("Cannot seek in " + getURL(), e); }
  }

  /** Reads up to len bytes: the count read, 0 if none yet, -1 at end of file. */
  public int read(byte[] buf, int off, int len) {
    if (raf == null) return -1;
    if (len <= 0) return 0;
    try { return raf.read(buf, off, len); }
    catch (IOException e) { throw new MidasException("Cannot read " + getURL(), e); }
  }

  /** Writes len bytes at the current position. */
  public void write(byte[] buf, int off, int len) {
    if (raf == null) return;
    try { raf.write(buf, off, len); }
    catch (IOException e) { throw new MidasException("Cannot write " + getURL(), e); }
  }

  public FileName getFileName() { return new FileName(name); }
  public String getName() { return name; }
  /** The local path of the file. */
  public String getURL() { File f = getFile(); return (f == null) ? "" : f.getPath(); }
  public Quals getQualifiers() { return quals; }
  public Res getResource() { return new Res(); }

  /** A file object for a name, relative to the calling command (or Midas) given as owner. */
  public static BaseFile getInstanceFor(Object owner, String name) {
    return new DataFile(midasOf(owner), name);
  }

  /** The Midas context of a command, or the object itself when it is one. */
  static Midas midasOf(Object owner) {
    if (owner instanceof Midas) return (Midas)owner;
    if (owner instanceof Primitive) return ((Primitive)owner).M;
    if (owner instanceof Intrinsic) return ((Intrinsic)owner).M;
    return null;
  }

  /** Deletes the file of a name. */
  public static void delete(String name) { File f = resolve(parseName(name), "tmp"); if (f.exists()) f.delete(); }

  private static String parseName(String s) { int b = s.indexOf('{'); return (b >= 0) ? s.substring(0, b).trim() : s.trim(); }

  @Override public boolean equals(Object o) {
    if (!(o instanceof BaseFile)) return false;
    File a = getFile(), b = ((BaseFile)o).getFile();
    return a != null && b != null && a.getAbsoluteFile().equals(b.getAbsoluteFile());
  }
  @Override public int hashCode() { File f = getFile(); return (f == null) ? 0 : f.getAbsoluteFile().hashCode(); }

  // ---- members only the host's own tests use: declared so they compile ----
  public static Object parseFileTestFlag(String s) { throw new UnsupportedOperationException(); }
  public boolean equals(Object o, Object flags) { throw new UnsupportedOperationException(); }

  /** Reports a warning through Midas, or to stderr when there is none. */
  protected void warn(String msg) { if (M != null) M.warning(msg); else System.err.println("WARNING: " + msg); }

  @Override public String toString() { return name; }
}
