// Stand-in for the host framework's class DataFile: holds only the members this code base calls.
package nxm.sys.lib;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A header-plus-data file of the stand-in's own layout (all numbers little-endian):
 * <pre>
 *   0 "NXMD"  4 int version(1)  8 int type (1000/2000/3000/5000)  12 byte mode char, byte type char,
 *  14 byte detached  16 long header length (data start)  24 long data bytes  32 double xstart
 *  40 double xdelta  48 int xunits  52 int subsize (frame)  56 double ystart  64 double ydelta
 *  72 int yunits  76 int number of record components  80 double timecode (J1950 s, 0 = none)
 *  88 long extended header start (512-byte blocks)  96 long extended header bytes
 * 160 record components, 40 bytes each: name (28 bytes UTF-8), format (4 ASCII), int type, int units
 * </pre>
 * The header is padded to a multiple of 512 bytes and the data follow it. The extended header
 * (UTF-8 lines: <code>K name typechar value</code> for keywords, <code>T element time</code> for
 * time-line entries, tab separated) starts at the first 512-byte block after the data.
 * <p>An element is an atom (type 1000), a frame of subsize atoms (type 2000, unless the frame size
 * is set to 0) or a record of the components (types 3000/5000). The time of element i is
 * (timecode, or xstart when timecode is 0) + i*xdelta (ystart/ydelta for frames), corrected by
 * the time-line entries made by setTimeAt. A file that another DataFile of this JVM is writing is
 * a stream: {@link #avail()} grows and read returns 0 (not -1) while nothing new is there.
 */
public class DataFile extends BaseFile implements AutoCloseable {
  static final int HDR_FIXED = 160, COMP_LEN = 40;
  private static final Map<String,Integer> WRITING = new HashMap<String,Integer>();

  /** One record component of a type 3000/5000 file. */
  static class Comp {
    String name, format; int type, units, offset, len;
    Comp(String name, String format, int type, int units) {
      this.name = name.toUpperCase(); this.format = (format == null || format.length() < 2) ? "SD" : format.toUpperCase();
      this.type = type; this.units = units;
      char t = this.format.charAt(1), m = this.format.charAt(0);
      len = (t == 'A') ? (Character.isDigit(m) ? m - '0' : 8) : Data.getSPA(m) * Data.getBPS(t);
      if (len <= 0) throw new MidasException("Unsupported component format " + format);
    }
  }

  // header fields
  public int type = 1000;
  public int typeClass = 1;
  protected String format = "SF";
  protected double xstart, xdelta = 1, ystart, ydelta;
  protected int xunits, yunits, subsize, detached;
  protected double timecode;
  protected long headerLength = 512, dataSize, extStart, extSize;
  protected List<Comp> comps = new ArrayList<Comp>();
  /** The keywords (extended header). */
  public Table keywords = new Table();
  protected List<double[]> timeLine = new ArrayList<double[]>();

  // layout, derived from the header
  /** Number of elements. */
  public double size;
  /** Scalars per atom, bytes per atom, bytes per element. */
  public int spa = 1, bpa = 4;
  public double dbpe = 4;
  protected int bps = 4, ape = 1, bpe = 4, frameSize = -1;
  public int xferLength = 1;

  protected String types, formats;
  protected int flags;
  protected long pos;      // byte position within the data
  private String regKey;   // canonical path while registered as being written

  public DataFile() { }

  /** An input file of the given name. */
  public DataFile(Midas M, String name) { this(M, name, null, null, 1); }

  /** A file of the given name: types ("1000,2000") and formats ("SB,SI", "S#", "NH|VD") an input must have; flags 1 input, 2 output, 3 update, 64 optional. */
  public DataFile(Midas M, String name, String types, String formats, int flags) { init(M, name, types, formats, flags); }

  /** An output (unless flags say otherwise) patterned on template: type, format, axes, timecode, keywords and components. */
  public DataFile(Midas M, String name, DataFile template, int flags) {
    super(M, name);
    this.flags = ((flags & 3) == 0) ? (flags | 2) : flags;
    this.mode = this.flags & 3;
    if (template != null) copyHeader(template);
    layout();
  }

  /** Late set-up: (M, name, type "1000", format "SI", flags); for an output the type and format are those of the file. */
  public void init(Midas M, String name, String types, String formats, int flags) {
    this.M = M;
    setName(name);
    this.types = types; this.formats = formats; this.flags = flags;
    this.mode = ((flags & 3) == 0) ? 1 : (flags & 3);
    if (types != null && types.matches("\\s*\\d+\\s*")) setType(Integer.parseInt(types.trim()));
    if (formats != null && formats.trim().matches("[A-Za-z0-9][A-Za-z]")) format = formats.trim().toUpperCase();
    layout();
  }

  /** Late set-up from a file name (an input). */
  public void init(Midas M, FileName fn) { init(M, fn == null ? "" : fn.toString(), null, null, 1); }

  private void copyHeader(DataFile t) {
    type = t.type; format = t.format; xstart = t.xstart; xdelta = t.xdelta; xunits = t.xunits;
    ystart = t.ystart; ydelta = t.ydelta; yunits = t.yunits; subsize = t.subsize; timecode = t.timecode;
    frameSize = t.frameSize;
    for (Comp c : t.comps) comps.add(new Comp(c.name, c.format, c.type, c.units));
    keywords.putAll(t.keywords);
  }

  /** Derives the element layout from type, format, frame size and components. */
  protected void layout() {
    typeClass = type / 1000;
    if (typeClass >= 3) {
      int off = 0;
      for (Comp c : comps) { c.offset = off; off += c.len; }
      spa = 1; bps = Math.max(1, off); bpa = bps; ape = 1;
    }
    else {
      spa = Data.getSPA(format.charAt(0));
      bps = Data.getBPS(format.charAt(1));
      if (bps <= 0) throw new MidasException("Unsupported format " + format + " for " + getName());
      bpa = spa * bps;
      int fs = (frameSize < 0) ? subsize : frameSize;
      ape = (typeClass == 2 && fs > 0) ? fs : 1;
    }
    bpe = bpa * ape;
    dbpe = bpe;
    size = (double)(dataSize / bpe);
  }

  // ---------------------------------------------------------------- open / close

  @Override public boolean open() { return open(flags == 0 ? mode : flags); }

  @Override public boolean open(int flags) {
    if (isOpen) return true;
    File f = getFile();
    if (f == null) return false;                       // no name: an omitted file stays closed
    int m = ((flags & 3) == 0) ? 1 : (flags & 3);
    if (m != 2 && !f.isFile()) {                        // a missing input stays closed
      if ((flags & 64) == 0) warn("File not found: " + f);
      return false;
    }
    if (!super.open(flags)) return false;
    try {
      if (m == 2) {
        if (typeClass == 2) { if (ape == 1) type = 1000; else subsize = ape; }   // frame size 0: written unframed
        dataSize = 0; extStart = 0; extSize = 0;
        layout();
        writeHeader();
        register(true);
      }
      else {
        readHeader();
        check();
      }
      pos = 0;
      isOpen = true;
      return true;
    }
    catch (IOException e) {
      super.close(); isOpen = false;
      throw new MidasException("Cannot open " + getURL() + ": " + e.getMessage(), e);
    }
    catch (RuntimeException e) {
      super.close(); isOpen = false;
      throw e;
    }
  }

  /** Checks an input's type and format against the lists given to the constructor. */
  private void check() {
    if (types != null && types.trim().length() > 0 && !matchesType(types, type))
      throw new MidasException("File " + getName() + " has type " + type + ", must be one of " + types);
    if (formats != null && formats.trim().length() > 0 && !matchesFormat(formats, format))
      throw new MidasException("File " + getName() + " has format " + format + ", must be one of " + formats);
  }

  static boolean matchesType(String list, int type) {
    for (String s : list.split("[,|]")) {
      s = s.trim();
      if (s.length() == 0) continue;
      try {
        int t = Integer.parseInt(s);
        if (t == type || (t % 1000 == 0 && t / 1000 == type / 1000)) return true;
      }
      catch (NumberFormatException e) { /* not a type number */ }
    }
    return false;
  }

  /** Formats match char by char; '#' and '?' match any char; an item starting with '-' excludes. */
  static boolean matchesFormat(String list, String fmt) {
    boolean ok = false, anyPositive = false;
    for (String s : list.split("[,|]")) {
      s = s.trim().toUpperCase();
      if (s.length() == 0) continue;
      boolean neg = s.startsWith("-");
      if (neg) s = s.substring(1); else anyPositive = true;
      boolean m = s.length() == fmt.length();
      for (int i = 0; m && i < s.length(); i++) m = s.charAt(i) == '#' || s.charAt(i) == '?' || s.charAt(i) == fmt.charAt(i);
      if (m && neg) return false;
      if (m) ok = true;
    }
    return ok || !anyPositive;
  }

  private void register(boolean on) {
    synchronized (WRITING) {
      if (on) {
        regKey = getFile().getAbsolutePath();
        WRITING.merge(regKey, 1, Integer::sum);
      }
      else if (regKey != null) {
        WRITING.computeIfPresent(regKey, (k, v) -> (v <= 1) ? null : v - 1);
        regKey = null;
      }
    }
  }

  /** True while another DataFile of this JVM writes this file (a pipe that may still grow). */
  public boolean isStream() {
    File f = getFile();
    if (f == null) return false;
    synchronized (WRITING) {
      Integer n = WRITING.get(f.getAbsolutePath());
      return n != null && n - (regKey != null ? 1 : 0) > 0;
    }
  }

  /** Closes; an output or update file gets its final header and extended header. Safe twice. */
  @Override public void close() {
    if (isOpen && raf != null && mode != 1) {
      try { writeExtHeader(); writeHeader(); }
      catch (IOException e) { warn("Cannot finish " + getURL() + ": " + e.getMessage()); }
    }
    register(false);
    isOpen = false;
    super.close();
  }

  // ---------------------------------------------------------------- header I/O

  private void writeHeader() throws IOException {
    headerLength = ((HDR_FIXED + COMP_LEN * comps.size() + 511) / 512) * 512;
    ByteBuffer b = ByteBuffer.allocate((int)headerLength).order(ByteOrder.LITTLE_ENDIAN);
    // The "NXMD" header is this stub's own layout, so the host's DataFile does not read files
    // written here.
    b.put("NXMD".getBytes(StandardCharsets.US_ASCII)).putInt(1).putInt(type);
    b.put((byte)format.charAt(0)).put((byte)format.charAt(1)).put((byte)detached).put((byte)0);
    b.putLong(headerLength).putLong(dataSize).putDouble(xstart).putDouble(xdelta).putInt(xunits).putInt(subsize);
    b.putDouble(ystart).putDouble(ydelta).putInt(yunits).putInt(comps.size()).putDouble(timecode);
    b.putLong(extStart).putLong(extSize);
    for (int i = 0; i < comps.size(); i++) {
      Comp c = comps.get(i);
      b.position(HDR_FIXED + COMP_LEN * i);
      byte[] nm = c.name.getBytes(StandardCharsets.UTF_8);
      b.put(nm, 0, Math.min(nm.length, 28));
      b.position(HDR_FIXED + COMP_LEN * i + 28);
      byte[] fm = (c.format + "    ").substring(0, 4).getBytes(StandardCharsets.US_ASCII);
      b.put(fm).putInt(c.type).putInt(c.units);
    }
    raf.seek(0);
    raf.write(b.array());
  }

  private void readHeader() throws IOException {
    byte[] h = new byte[HDR_FIXED];
    raf.seek(0);
    if (raf.length() < HDR_FIXED) throw new MidasException("Not a data file (too short): " + getURL());
    raf.readFully(h);
    ByteBuffer b = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
    if (!new String(h, 0, 4, StandardCharsets.US_ASCII).equals("NXMD")) throw new MidasException("Not a data file: " + getURL());
    b.position(8);
    type = b.getInt();
    format = "" + (char)b.get() + (char)b.get();
    detached = b.get(); b.get();
    headerLength = b.getLong(); dataSize = b.getLong(); xstart = b.getDouble(); xdelta = b.getDouble();
    xunits = b.getInt(); subsize = b.getInt(); ystart = b.getDouble(); ydelta = b.getDouble(); yunits = b.getInt();
    int nc = b.getInt();
    timecode = b.getDouble(); extStart = b.getLong(); extSize = b.getLong();
    comps.clear();
    byte[] c = new byte[COMP_LEN];
    for (int i = 0; i < nc; i++) {
      raf.seek(HDR_FIXED + COMP_LEN * i);
      raf.readFully(c);
      ByteBuffer cb = ByteBuffer.wrap(c).order(ByteOrder.LITTLE_ENDIAN);
      int n = 0; while (n < 28 && c[n] != 0) n++;
      comps.add(new Comp(new String(c, 0, n, StandardCharsets.UTF_8), new String(c, 28, 4, StandardCharsets.US_ASCII).trim(), cb.getInt(32), cb.getInt(36)));
    }
    readExtHeader();
    layout();
  }

  private void readExtHeader() throws IOException {
    keywords.clear(); timeLine.clear();
    if (extSize <= 0) return;
    byte[] e = new byte[(int)extSize];
    raf.seek(extStart * 512);
    raf.readFully(e);
    for (String line : new String(e, StandardCharsets.UTF_8).split("\n")) {
      String[] p = line.split("\t", 4);
      if (p[0].equals("T") && p.length >= 3) timeLine.add(new double[] { Double.parseDouble(p[1]), Double.parseDouble(p[2]) });
      else if (p[0].equals("K") && p.length >= 4) {
        String v = p[3].replace("\\n", "\n").replace("\\t", "\t").replace("\\\\", "\\");
        Object o = v;
        if (p[2].equals("D")) o = Double.valueOf(v);
        else if (p[2].equals("L")) o = Integer.valueOf(v);
        else if (p[2].equals("X")) o = Long.valueOf(v);
        keywords.put(p[1], o);
      }
    }
  }

  private void writeExtHeader() throws IOException {
    StringBuilder s = new StringBuilder();
    for (Map.Entry<String,Object> e : keywords.entrySet()) {
      Object v = e.getValue();
      char t = (v instanceof Double || v instanceof Float) ? 'D' : (v instanceof Integer || v instanceof Short || v instanceof Byte) ? 'L'
             : (v instanceof Long) ? 'X' : 'A';
      String str = String.valueOf(v).replace("\\", "\\\\").replace("\n", "\\n").replace("\t", "\\t");
      s.append("K\t").append(e.getKey()).append('\t').append(t).append('\t').append(str).append('\n');
    }
    for (double[] e : timeLine) s.append("T\t").append(e[0]).append('\t').append(e[1]).append('\n');
    byte[] b = s.toString().getBytes(StandardCharsets.UTF_8);
    long end = headerLength + dataSize;
    if (b.length == 0) { extStart = 0; extSize = 0; raf.setLength(end); return; }
    extStart = (end + 511) / 512;
    extSize = b.length;
    raf.setLength(extStart * 512);
    raf.seek(extStart * 512);
    raf.write(b);
  }

  /** For a stream: reads the data size the writer has reached. */
  private void refresh() {
    if (raf == null || mode != 1) return;
    try {
      raf.seek(24);
      long n = Long.reverseBytes(raf.readLong());
      if (n != dataSize) { dataSize = n; size = (double)(dataSize / bpe); }
    }
    catch (IOException e) { throw new MidasException("Cannot read " + getURL(), e); }
  }

  // ---------------------------------------------------------------- data I/O

  /** Elements available to read from the current position (grows for a stream). */
  public double avail() {
    if (!isOpen) return 0;
    refresh();
    return Math.max(0, (dataSize - pos) / bpe);
  }

  /** A buffer for n elements in the file's format. */
  public Data getDataBuffer(int n) { return (typeClass >= 3) ? new Data("SB", n, bpe) : new Data(format, n, ape); }

  /** A buffer for n elements of the given type char ('F', 'I', ...), converted on read and write. */
  public Data getDataBuffer(int n, int type) {
    if (typeClass >= 3) return getDataBuffer(n);
    return new Data("" + format.charAt(0) + (char)type, n, ape);
  }

  /** Reads as many elements as the buffer holds. */
  public int read(Data d) { return read(d, d.size); }

  /** Reads up to n elements: the count, 0 if none yet (a stream), -1 at the end. */
  public int read(Data d, int n) {
    if (!isOpen) return -1;
    n = (int)Math.min(Math.min(n, d.size), avail());
    if (n <= 0) return isStream() ? 0 : -1;
    byte[] tmp = new byte[n * bpe];
    readData(tmp, 0, tmp.length);
    if (typeClass >= 3 || d.type == format.charAt(1)) System.arraycopy(tmp, 0, d.buf, d.boff, Math.min(tmp.length, d.buf.length - d.boff));
    else Data.convert(tmp, 0, format.charAt(1), d.buf, d.boff, d.type, Math.min(n * ape * spa, (d.buf.length - d.boff) / d.bps));
    return n;
  }

  /** Reads raw data bytes from the current position: the count, 0 if none yet (a stream), -1 at the end. */
  @Override public int read(byte[] b, int off, int len) {
    if (!isOpen) return -1;
    refresh();
    int n = (int)Math.min(len, dataSize - pos);
    if (n <= 0) return (len == 0) ? 0 : isStream() ? 0 : -1;
    readData(b, off, n);
    return n;
  }

  private void readData(byte[] b, int off, int len) {
    try { raf.seek(headerLength + pos); raf.readFully(b, off, len); pos += len; }
    catch (IOException e) { throw new MidasException("Cannot read " + getURL(), e); }
  }

  /** Writes the whole buffer. */
  public void write(Data d) { write(d, d.size); }

  /** Writes n elements at the current position, converting from the buffer's type to the file's. */
  public void write(Data d, int n) {
    if (!isOpen || n <= 0) return;
    byte[] tmp = new byte[n * bpe];
    if (typeClass >= 3 || d.type == format.charAt(1)) System.arraycopy(d.buf, d.boff, tmp, 0, Math.min(tmp.length, d.buf.length - d.boff));
    else Data.convert(d.buf, d.boff, d.type, tmp, 0, format.charAt(1), Math.min(n * ape * spa, (d.buf.length - d.boff) / d.bps));
    writeData(tmp, 0, tmp.length);
  }

  /** Writes raw data bytes at the current position. */
  @Override public void write(byte[] b, int off, int len) { if (isOpen && len > 0) writeData(b, off, len); }

  private void writeData(byte[] b, int off, int len) {
    try {
      raf.seek(headerLength + pos);
      raf.write(b, off, len);
      pos += len;
      if (pos > dataSize) {
        dataSize = pos;
        size = (double)(dataSize / bpe);
        raf.seek(24);
        raf.writeLong(Long.reverseBytes(dataSize));   // readers of a stream see the new size
      }
    }
    catch (IOException e) { throw new MidasException("Cannot write " + getURL(), e); }
  }

  /** The current position in elements. */
  public double seek() { return (double)pos / bpe; }
  /** Moves to an element. */
  public void seek(double elem) { pos = (long)(elem * bpe); }
  /** Moves to an element (same as seek(double) for a data file). */
  @Override public void seek(long elem) { seek((double)elem); }

  // ---------------------------------------------------------------- records (types 3000/5000)

  /** Sets the components from a list "NAME:FMT,..." ("" removes all). */
  public void setComponents(String list) {
    comps.clear();
    if (list != null) for (String s : list.split(",")) {
      s = s.trim();
      if (s.length() == 0) continue;
      int c = s.indexOf(':');
      comps.add(new Comp(c < 0 ? s : s.substring(0, c), c < 0 ? "SD" : s.substring(c + 1), 0, 0));
    }
    layout();
  }

  /** Appends a record component: name, format ("SD", "SF", "SL", "8A" ...), type, units code. */
  public void addComp(String name, String fmt, int type, int units) {
    if (isOpen) throw new MidasException("Cannot add component " + name + " to open file " + getName());
    comps.add(new Comp(name, fmt, type, units));
    layout();
  }

  public int getNumberComponents() { return comps.size(); }

  /** Name of component i (0-based). */
  public String getCompName(int i) { return comps.get(i).name; }

  /** Writes one record at the current position from the table's values keyed by component name. */
  public void writeDataTable(Table t) { if (isOpen) writeData(packRecord(t), 0, bpe); }

  /** Writes the table as the record at element offset (the current position is kept). */
  public void setData(double offset, Table t) {
    if (!isOpen) return;
    long keep = pos;
    seek(offset);
    writeData(packRecord(t), 0, bpe);
    pos = keep;
  }

  /** Reads the record at element offset as a table keyed by component name (null past the end). */
  public Table getDataTable(double offset) {
    if (!isOpen || typeClass < 3) return null;
    long keep = pos;
    seek(offset);
    if (pos + bpe > dataSize) { pos = keep; return null; }
    byte[] r = new byte[bpe];
    readData(r, 0, bpe);
    pos = keep;
    Table t = new Table();
    for (Comp c : comps) {
      char ty = c.format.charAt(1);
      if (ty == 'A') t.put(c.name, new String(r, c.offset, c.len, StandardCharsets.UTF_8).trim());
      else if (c.len == Data.getBPS(ty)) t.put(c.name, Data.getScalar(r, c.offset, ty, 0));
      else {
        double[] v = new double[c.len / Data.getBPS(ty)];
        for (int i = 0; i < v.length; i++) v[i] = Data.getScalar(r, c.offset, ty, i);
        t.put(c.name, v);
      }
    }
    return t;
  }

  private byte[] packRecord(Table t) {
    byte[] r = new byte[bpe];
    for (Comp c : comps) {
      Object v = t.get(c.name);
      if (v == null) for (String k : t.keySet()) if (k.equalsIgnoreCase(c.name)) { v = t.get(k); break; }
      if (v == null) continue;
      char ty = c.format.charAt(1);
      if (ty == 'A') {
        byte[] s = String.valueOf(v).getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < c.len; i++) r[c.offset + i] = (i < s.length) ? s[i] : (byte)' ';
      }
      else if (v instanceof double[]) {
        double[] a = (double[])v;
        for (int i = 0; i < Math.min(a.length, c.len / Data.getBPS(ty)); i++) Data.setScalar(r, c.offset, ty, i, a[i]);
      }
      else Data.setScalar(r, c.offset, ty, 0, Convert.o2d(v));
    }
    return r;
  }

  // ---------------------------------------------------------------- time

  private boolean framed() { return typeClass == 2 && ape > 1; }
  private double tDelta() { return framed() ? (ydelta != 0 ? ydelta : ape * xdelta) : xdelta; }
  private double tStart() { return (timecode != 0) ? timecode : framed() ? ystart : xstart; }

  /** Time (s) of the current position. */
  public double getTimeAt() { return getTimeAt(seek()); }

  /** Time (s) of element p. */
  public double getTimeAt(double p) {
    double[] e = null;
    for (double[] x : timeLine) if (x[0] <= p) e = x;
    return (e != null) ? e[1] + (p - e[0]) * tDelta() : tStart() + p * tDelta();
  }

  /** Time of element p, stored in t. */
  public Time getTimeAt(double p, Time t) { t.fromJ1950(getTimeAt(p)); return t; }

  /** States the time of the current (write) position; a time that does not follow from the last one is kept as a time-line entry. */
  public void setTimeAt(double t) {
    double p = seek();
    if (Math.abs(getTimeAt(p) - t) <= Math.max(1e-6, Math.abs(tDelta()) * 1e-3)) return;
    timeLine.removeIf(x -> x[0] >= p);
    timeLine.add(new double[] { p, t });
  }
  public void setTimeAt(Time t) { setTimeAt(t.getSec()); }

  /** As setTimeAt(Time); with WARNING, a time earlier than that of an earlier element is warned about and dropped. */
  public void setTimeAt(Time t, TimeLine.NotifyInvalidEntry notify) {
    double p = seek();
    if (p > 0 && t.getSec() < getTimeAt(p - 1)) {
      if (notify == TimeLine.NotifyInvalidEntry.EXCEPTION) throw new MidasException("Time goes backwards at element " + p + " of " + getName());
      if (notify == TimeLine.NotifyInvalidEntry.WARNING) warn("Time goes backwards at element " + p + " of " + getName() + ": entry dropped");
      return;
    }
    setTimeAt(t.getSec());
  }

  /** Sets the time code (absolute time of element 0). */
  public void setTime(Time t) { timecode = (t == null) ? 0 : t.getSec(); }
  /** The time code (J1950 seconds of element 0), 0 = none. */
  public double getTimeCode() { return timecode; }
  public Time getTime() { return new Time(tStart()); }

  // ---------------------------------------------------------------- header accessors

  public double getSize() { return size; }
  public void setSize(double n) { size = n; }
  public double getXStart() { return xstart; }
  public void setXStart(double v) { xstart = v; }
  public double getXDelta() { return xdelta; }
  public void setXDelta(double v) { xdelta = v; }
  public double getDelta() { return xdelta; }
  public int getXUnits() { return xunits; }
  public void setXUnits(int u) { xunits = u; }
  public double getYStart() { return ystart; }
  public void setYStart(double v) { ystart = v; }
  public double getYDelta() { return ydelta; }
  public void setYDelta(double v) { ydelta = v; }
  public int getYUnits() { return yunits; }
  public void setYUnits(int u) { yunits = u; }
  public String getYUnitsName() { return getUnitsName(yunits); }
  public String getFormat() { return format; }
  /** Sets the format ("SI", "CF" ...) before open. */
  public void setFormat(String f) { format = f.trim().toUpperCase(); layout(); }
  public char getFormatType() { return format.charAt(1); }
  public char getFormatMode() { return format.charAt(0); }
  /** Sets the mode char ('S', 'C') before open. */
  public void setFormatMode(int m) { format = "" + (char)m + format.charAt(1); layout(); }
  public int getType() { return type; }
  public void setType(int t) { type = t; layout(); }
  /** The frame length of a type 2000 file, as in the header. */
  public int getSubSize() { return subsize; }
  /** Elements per frame to read and write by; 0 treats the file as unframed. */
  public void setFrameSize(int n) { frameSize = n; if (!isOpen) subsize = n; layout(); }
  public int getFrameSize() { return ape; }
  public void setXferLength(int n) { xferLength = n; }
  public double getBPE() { return bpe; }
  public int getBPA() { return bpa; }
  public long getHeaderLength() { return headerLength; }
  public long getExtStart() { return extStart; }
  public long getExtSize() { return extSize; }
  public int getDetached() { return detached; }
  public Object getKeyWord(String key) {
    Object v = keywords.get(key);
    return (v != null) ? v : keywords.get(key.toUpperCase());
  }
  public void setKeyWord(String key, Object value) { keywords.put(key, value); }
  /**
   * This throws in this stub, while the host class returns a value.
   */
  public Keywords getKeywordsObject() { throw new UnsupportedOperationException(); }

  /** The stand-in's own names of units codes. */
  public static String getUnitsName(int u) {
    switch (u) {
      case 0: return "NONE";
      case 1: return "TIME_S";
      case 2: return "DELAY_S";
      case 3: return "FREQ_HZ";
      case 5: return "DIST_M";
      case 6: return "VEL_MPS";
      case 9: return "DOPPLER_HZ";
      case 31: return "RATIO";
      case 34: return "ANGLE_DEG";
      default: return "U" + u;
    }
  }

  /** Compares n elements of two files (open or not) from element start, byte for byte. */
  public static boolean compare(DataFile a, DataFile b, double start, double n, int flags) {
    byte[] x = a.bytesAt(start, n), y = b.bytesAt(start, n);
    return x != null && y != null && java.util.Arrays.equals(x, y);
  }

  /** The bytes of n elements from element start (null if the file has fewer), read without moving. */
  private byte[] bytesAt(double start, double n) {
    DataFile f = isOpen ? this : new DataFile(M, getFile().getPath());
    if (!f.open()) return null;
    long keep = f.pos;
    try {
      f.refresh();
      f.seek(start);
      int len = (int)(n * f.bpe);
      if (f.pos + len > f.dataSize) return null;
      byte[] x = new byte[len];
      f.readData(x, 0, len);
      return x;
    }
    finally { f.pos = keep; if (f != this) f.close(); }
  }

  // ---------------------------------------------------------------- members only the host's own tests use
  public DataFile(Midas M, File f) { this(M, f.getPath()); }
  public DataFile(Midas M, Path p) { this(M, p.toString()); }
  public DataFile(Midas M, String name, int flags) { this(M, name, null, null, flags); }
  public DataFile(Object owner, File f, int flags) { this(midasOf(owner), f.getPath(), null, null, flags); }
  public DataFile(DataFile ref, String name, String types, String formats, int flags) { this(ref.M, name, types, formats, flags); }
  public DataFile(Midas M, String name, String types, String formats, int flags, double size, Object opts) { this(M, name, types, formats, flags); }
  /**
   * From here on, each member that throws UnsupportedOperationException is one the host class
   * implements.
   */
  public void erase(boolean b) { throw new UnsupportedOperationException(); }
  public Data getData(double offset) { throw new UnsupportedOperationException(); }
  public Data getData(double offset, String comp) { throw new UnsupportedOperationException(); }
  public Data getData(double offset, int comp) { throw new UnsupportedOperationException(); }
  public double getRecMaximum(int i) { throw new UnsupportedOperationException(); }
  public double getRecMinimum(int i) { throw new UnsupportedOperationException(); }
  public Table getRecord(double offset) { throw new UnsupportedOperationException(); }
  public Table getRecordDef(int i) { throw new UnsupportedOperationException(); }
  public Table getRecordDefs() { throw new UnsupportedOperationException(); }
  public String getTimeDuration() { throw new UnsupportedOperationException(); }
  public static double getUnitsID(String name) { throw new UnsupportedOperationException(); }
  public static String getUnitsNameShort(int u) { throw new UnsupportedOperationException(); }
  public static String getUnitsVarName(int u) { throw new UnsupportedOperationException(); }
  public static boolean isBlueFile(Object o, String name) { throw new UnsupportedOperationException(); }
  public static boolean isBlueFile(Object o, File f) { throw new UnsupportedOperationException(); }
  public static boolean isBlueFileMagic(Object o, File f) { throw new UnsupportedOperationException(); }
  public static boolean isBlueFileName(String name) { throw new UnsupportedOperationException(); }
  public void setData(double offset, Data d) { throw new UnsupportedOperationException(); }
  public void setData(double offset, String comp, String v) { throw new UnsupportedOperationException(); }
  public void setData(double offset, String comp, int v) { throw new UnsupportedOperationException(); }
  public void setFlags(int f) { throw new UnsupportedOperationException(); }
  public void setKeyScope(String s) { throw new UnsupportedOperationException(); }
  public void setRecMaximum(int i, double v) { throw new UnsupportedOperationException(); }
  public void setRecMinimum(int i, double v) { throw new UnsupportedOperationException(); }
  public void setRecordDefs(Table t) { throw new UnsupportedOperationException(); }
  public void setSubRecords(String s) { throw new UnsupportedOperationException(); }
  public void setTimeCode(Time t) { throw new UnsupportedOperationException(); }
  public void update() { throw new UnsupportedOperationException(); }
  public void updateTimeLineFromKeywords() { throw new UnsupportedOperationException(); }
}
