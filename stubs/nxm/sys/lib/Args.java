// Stand-in for the host framework's class Args: holds only the members this code base calls.
package nxm.sys.lib;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The parsed arguments of one command line: <code>CMD/SW1/SW2=v NAME=value word ...</code>.
 * Named arguments are looked up as "NAME", switches as "/NAME" (names ignore case, values keep it),
 * bare words are positional, counted from 1; a named argument also takes its place in that count
 * (so "IN1=a IN2=b OUT=c R" has R as argument 4). A switch given without a value ("/X" or "/X=") is
 * "on": it reads as true, as the number 1, and as "" for text. A named argument given empty
 * ("NAME=") counts as absent where a default is given. Missing text comes back as "".
 */
public class Args {
  public static final Byte STATE_SWITCH_B = Byte.valueOf((byte)1);
  public static final Short STATE_SWITCH_I = Short.valueOf((short)1);
  public static final Integer STATE_SWITCH_L = Integer.valueOf(1);
  public static final Long STATE_SWITCH_X = Long.valueOf(1L);
  public static final Float STATE_SWITCH_F = Float.valueOf(1f);
  public static final Double STATE_SWITCH_D = Double.valueOf(1.0);

  public final Midas M;
  private final String command;
  private final String rawArgs;
  private final List<String> positional = new ArrayList<String>();
  private final Map<String,String> named = new LinkedHashMap<String,String>();
  private final Map<String,String> switches = new LinkedHashMap<String,String>();

  /** Parses a whole command line (command word first). */
  public Args(Midas M, String line) {
    this.M = M;
    List<String> tokens = tokenize(line == null ? "" : line.trim());
    String first = tokens.isEmpty() ? "" : tokens.remove(0);
    int sl = first.indexOf('/');
    command = ((sl < 0) ? first : first.substring(0, sl)).toUpperCase();
    if (sl >= 0) addSwitches(first.substring(sl));
    String l = (line == null) ? "" : line.trim();
    rawArgs = (first.length() >= l.length()) ? "" : l.substring(first.length()).trim();
    for (String t : tokens) {
      if (t.startsWith("/") && !isPath(t)) { addSwitches(t); continue; }
      int eq = nameEnd(t);
      if (eq > 0) {
        String key = t.substring(0, eq).toUpperCase();
        if (named.containsKey(key) && M != null) M.warning("Duplicate keys entered for " + command + ": " + key);
        named.put(key, unquote(t.substring(eq + 1)));
        positional.add(named.get(key));
      }
      else positional.add(unquote(t));
    }
  }

  public static Args parseCommand(Midas M, String line) { return new Args(M, line); }

  /** The command word, upper-case, without switches. */
  public String getCommand() { return command; }

  /** The text after the command word. */
  public String getRawArgs() { return rawArgs; }

  /** Number of positional arguments. */
  public int getNArgs() { return positional.size(); }

  /** Names of the named arguments and switches ("/NAME") given. */
  public List<String> getNames() {
    List<String> l = new ArrayList<String>(named.keySet());
    for (String s : switches.keySet()) l.add("/" + s);
    return l;
  }

  // ---- parsing -------------------------------------------------------------------------------

  /** Index of the '=' that ends an argument name (letters, digits, _ and a type tag ':'), else -1. */
  private static int nameEnd(String t) {
    int eq = t.indexOf('=');
    if (eq <= 0) return -1;
    for (int i = 0; i < eq; i++) {
      char c = t.charAt(i);
      if (!Character.isLetterOrDigit(c) && c != '_' && c != ':' && c != '.') return -1;
    }
    return eq;
  }

  /** An absolute path such as /tmp/a.txt (exists, or its directory does) rather than switches. */
  private static boolean isPath(String t) {
    int eq = t.indexOf('='), sl = t.indexOf('/', 1);
    if (new java.io.File(t).exists()) return true;
    if (sl < 0 || (eq >= 0 && eq < sl)) return false;
    java.io.File dir = new java.io.File(t).getParentFile();
    return dir != null && dir.isDirectory();
  }

  /** "/A=1/B" -> switches A=1, B=""; a '/' inside quotes or braces does not split. */
  private void addSwitches(String t) {
    for (String s : splitOutside(t, '/')) {
      if (s.length() == 0) continue;
      int eq = s.indexOf('=');
      String key = ((eq < 0) ? s : s.substring(0, eq)).trim().toUpperCase();
      switches.put(key, (eq < 0) ? "" : unquote(s.substring(eq + 1)));
    }
  }

  /** Splits at blanks outside quotes, braces and parentheses. */
  private static List<String> tokenize(String s) {
    List<String> out = new ArrayList<String>();
    StringBuilder cur = new StringBuilder();
    int depth = 0;
    boolean quote = false;
    for (char c : s.toCharArray()) {
      if (c == '"') quote = !quote;
      else if (!quote && (c == '{' || c == '(')) depth++;
      else if (!quote && (c == '}' || c == ')')) depth--;
      if (!quote && depth <= 0 && Character.isWhitespace(c)) {
        if (cur.length() > 0) out.add(cur.toString());
        cur.setLength(0);
      }
      else cur.append(c);
    }
    if (cur.length() > 0) out.add(cur.toString());
    return out;
  }

  private static List<String> splitOutside(String s, char sep) {
    List<String> out = new ArrayList<String>();
    int depth = 0, start = 0;
    boolean quote = false;
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c == '"') quote = !quote;
      else if (!quote && (c == '{' || c == '(')) depth++;
      else if (!quote && (c == '}' || c == ')')) depth--;
      else if (!quote && depth <= 0 && c == sep) { out.add(s.substring(start, i)); start = i + 1; }
    }
    out.add(s.substring(start));
    return out;
  }

  private static String unquote(String v) {
    v = v.trim();
    return (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) ? v.substring(1, v.length() - 1) : v;
  }

  // ---- lookup --------------------------------------------------------------------------------

  private static boolean isSwitch(String name) { return name.startsWith("/"); }

  /** The value given, "" for a switch without value, null when absent. */
  private String value(String name) {
    if (isSwitch(name)) return switches.get(name.substring(1).toUpperCase());
    return named.get(name.toUpperCase());
  }

  /** The value, or null when absent or a named argument given empty. */
  private String given(String name) {
    String v = value(name);
    return (v != null && v.length() == 0 && !isSwitch(name)) ? null : v;
  }

  /** True when a switch is present without a value. */
  private boolean bare(String name) { return isSwitch(name) && "".equals(value(name)); }

  private String missing(String name) {
    if (isSwitch(name)) return null;
    throw new MidasException(command + ": missing argument " + name.toUpperCase());
  }

  /** True if the argument or switch was given at all. */
  public boolean isPresent(String name) { return value(name) != null; }

  /** True if the argument or switch was given at all. */
  public boolean find(String name) { return isPresent(name); }

  /** Positional argument i (1-based), "" when absent. */
  public String getS(int i) { return (i >= 1 && i <= positional.size()) ? positional.get(i - 1) : ""; }

  /** The text given (case kept), "" when absent. */
  public String getS(String name) { String v = value(name); return (v == null) ? "" : v; }

  /** The text given, def when absent. */
  public String getS(String name, String def) { String v = given(name); return (v == null) ? def : v; }

  public String getCS(String name) { return getS(name); }

  public String getCS(String name, String def) { return getS(name, def); }

  /** As getCS(name,def), but sdef for a switch given without a value. */
  public String getCS(String name, String def, String sdef) { return bare(name) ? sdef : getS(name, def); }

  /** Upper-case text, "" when absent. */
  public String getU(String name) { return getS(name).toUpperCase(); }

  public String getU(String name, String def) { return upper(getS(name, def)); }

  public String getU(String name, String def, String sdef) { return upper(getCS(name, def, sdef)); }

  private static String upper(String s) { return (s == null) ? null : s.toUpperCase(); }

  /** Switch: true if present without value, else its value as a boolean; false when absent. */
  public boolean getState(String name) { return getState(name, false); }

  public boolean getState(String name, boolean def) {
    String v = value(name);
    if (v == null) return def;
    if (v.length() == 0) return isSwitch(name);
    String u = v.trim().toUpperCase();
    if (u.equals("TRUE") || u.equals("T") || u.equals("YES") || u.equals("Y") || u.equals("ON")) return true;
    if (u.equals("FALSE") || u.equals("F") || u.equals("NO") || u.equals("N") || u.equals("OFF")) return false;
    return Convert.o2d(v) != 0;
  }

  /** The number given; null when absent (or named and empty); 1 for a bare switch. */
  private Double num(String name) {
    String v = given(name);
    if (v == null) return null;
    if (v.length() == 0) return 1.0;
    return Convert.o2d(resolve(v));
  }

  /** A value naming a result is replaced by that result's value. */
  private Object resolve(String v) {
    char c = v.isEmpty() ? ' ' : v.charAt(0);
    if (M != null && (Character.isLetter(c) || c == '_') && !v.toLowerCase().startsWith("0x") && M.results.get(v) != null) return M.results.get(v);
    return v;
  }

  private double need(String name) {
    Double d = num(name);
    if (d == null) { missing(name); return -1; }
    return d;
  }

  public double getD(String name) { return need(name); }
  public double getD(String name, double def) { Double d = num(name); return (d == null) ? def : d; }
  public Double getD(String name, Double def) { return bare(name) ? STATE_SWITCH_D : getD(name, def, def); }
  public Double getD(String name, Double def, Double sdef) { if (bare(name)) return sdef; Double d = num(name); return (d == null) ? def : d; }

  public float getF(String name) { return (float)need(name); }
  public float getF(String name, float def) { Double d = num(name); return (d == null) ? def : d.floatValue(); }
  public Float getF(String name, Float def) { return bare(name) ? STATE_SWITCH_F : getF(name, def, def); }
  public Float getF(String name, Float def, Float sdef) { if (bare(name)) return sdef; Double d = num(name); return (d == null) ? def : Float.valueOf(d.floatValue()); }

  public int getL(String name) { return (int)need(name); }
  public int getL(String name, int def) { Double d = num(name); return (d == null) ? def : (int)Math.round(d); }
  public Integer getL(String name, Integer def) { return bare(name) ? STATE_SWITCH_L : getL(name, def, def); }
  public Integer getL(String name, Integer def, Integer sdef) { if (bare(name)) return sdef; Double d = num(name); return (d == null) ? def : Integer.valueOf((int)Math.round(d)); }

  public long getX(String name) { return (long)need(name); }
  public long getX(String name, long def) { Double d = num(name); return (d == null) ? def : Math.round(d); }
  public Long getX(String name, Long def) { return bare(name) ? STATE_SWITCH_X : getX(name, def, def); }
  public Long getX(String name, Long def, Long sdef) { if (bare(name)) return sdef; Double d = num(name); return (d == null) ? def : Long.valueOf(Math.round(d)); }

  public short getI(String name) { return (short)need(name); }
  public short getI(String name, short def) { Double d = num(name); return (d == null) ? def : (short)Math.round(d); }
  public Short getI(String name, Short def) { return bare(name) ? STATE_SWITCH_I : getI(name, def, def); }
  public Short getI(String name, Short def, Short sdef) { if (bare(name)) return sdef; Double d = num(name); return (d == null) ? def : Short.valueOf((short)Math.round(d)); }

  public byte getB(String name) { return (byte)need(name); }
  public byte getB(String name, byte def) { Double d = num(name); return (d == null) ? def : (byte)Math.round(d); }
  public Byte getB(String name, Byte def) { return bare(name) ? STATE_SWITCH_B : getB(name, def, def); }
  public Byte getB(String name, Byte def, Byte sdef) { if (bare(name)) return sdef; Double d = num(name); return (d == null) ? def : Byte.valueOf((byte)Math.round(d)); }

  /** 1-based index of the value within the comma list (case ignored); def when absent. */
  public int getSelectionIndex(String name, String list, int def) {
    String v = given(name);
    if (v == null || v.length() == 0) return def;
    int i = Parser.find(list, v, 0);
    if (i < 1) throw new MidasException(command + ": " + name.toUpperCase() + "=" + v + " is not one of " + list);
    return i;
  }

  /** 1-based index of the value within the comma list (case ignored); def when absent. */
  public int getChoice(String name, String list, int def) { return getSelectionIndex(name, list, def); }

  /**
   * Throws UnsupportedOperationException in this stub, unlike the framework's, which returns the
   * chosen enum constant.
   */
  public <E extends Enum<E>> E getSelection(String name, E def) { throw new UnsupportedOperationException(); }

  public <E extends Enum<E>> MaskValue<E> getMaskValue(String name, MaskValue<E> def, MaskValue<E> sdef) { throw new UnsupportedOperationException(); }

  /** Positional file name i (1-based); its toString() is "" when absent. */
  public FileName getFileName(int i) { return new FileName(getS(i)); }

  public FileName getFileName(String name) { return new FileName(getS(name)); }

  /** A table literal {..} or the name of a Table result; null when absent. */
  public Table getTable(String name) {
    String v = given(name);
    if (v == null || v.length() == 0) return null;
    return v.trim().startsWith("{") ? new Table(v) : Convert.o2t(M.results.get(v));
  }

  /** A time value; def when absent. */
  public Time getTime(String name, Time def) {
    String v = given(name);
    if (v == null || v.length() == 0) return def;
    return new Time(v);  // a date string or a number of seconds
  }

  /**
   * The list getters all throw in this stub, whereas the framework's parse and return the numbers
   * given.
   */
  public List<Double> getList(String name) { throw new UnsupportedOperationException(); }
  public List<Double> getList(int i) { throw new UnsupportedOperationException(); }
  public List<Double> getList(String name, List<String> def) { throw new UnsupportedOperationException(); }

  /** An unopened data file for the named argument (opened for input by default). */
  public DataFile getDataFile(String name) { return new DataFile(M, fileArg(name, 0)); }

  /**
   * An unopened data file for the named argument, of the allowed types ("1000,2000") and formats
   * ("SB,SI" or "S#"); flags 64 = may be omitted: then the file has no name and stays unopened.
   */
  public DataFile getDataFile(String name, String types, String formats, int flags) {
    return new DataFile(M, fileArg(name, flags), types, formats, flags);
  }

  /** An unopened output data file for the named argument, patterned on template. */
  public DataFile getDataFile(String name, DataFile template, int flags) {
    return new DataFile(M, fileArg(name, flags), template, flags);
  }

  private String fileArg(String name, int flags) {
    String v = given(name);
    if (v == null || v.length() == 0) {
      if ((flags & 64) != 0 || isSwitch(name)) return "";
      missing(name);
    }
    return v;
  }

  /** An unopened text file for the named argument. */
  public TextFile getTextFile(String name) { return new TextFile(M, getFileName(name)); }

  /** An unopened raw file for the named argument. */
  public BaseFile getBaseFile(String name) { return new BaseFile(M, fileArg(name, 0)); }

  /**
   * The file getters all throw in this stub, whereas the framework's return the file object named
   * by the argument.
   */
  public BaseFile getFile(int i) { throw new UnsupportedOperationException(); }
  public BaseFile getFile(String name) { throw new UnsupportedOperationException(); }
  public <T> T getFile(int i, Class<T> c) { throw new UnsupportedOperationException(); }
  public <T> T getFile(String name, Class<T> c) { throw new UnsupportedOperationException(); }

  @Override
  public String toString() { return command + (rawArgs.length() > 0 ? " " + rawArgs : ""); }
}
