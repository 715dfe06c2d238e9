// Stand-in for the host framework's class nxm.sys.lib.Time: holds only the members this code base calls.
package nxm.sys.lib;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import javax.xml.datatype.XMLGregorianCalendar;

/** A time held as whole plus fractional seconds since 1950-01-01 00:00:00 UTC (J1950). */
public class Time {
  /** Format codes, one-based as the host numbers them. */
  public static final int STD = 1, ACQ = 2, EPOCH = 3, NORAD = 4, TCR = 5, VAX = 6, FILENAME = 7,
      HMS = 8, YMD = 9, ISO8601 = 10;
  /** Seconds from J1950 to 1970-01-01 and to 2000-01-01. */
  public static final double J1970TOJ1950 = 631152000.0, J2000TOJ1950 = 1577836800.0;

  private static final LocalDateTime J1950 = LocalDateTime.of(1950, 1, 1, 0, 0);

  private double wsec, fsec;

  public Time() {}
  public Time(double sec) { fromJ1950(sec); }
  public Time(double wsec, double fsec) { fromJ1950(wsec, fsec); }
  public Time(Time t) { fromTime(t); }
  /** Parses a "yyyy:mm:dd::hh:mm:ss.fff" string or a number of seconds. */
  public Time(String str) { fromString(str); }
  /**
   * This constructor throws UnsupportedOperationException in this stub, unlike the host's class,
   * where it builds a Time from these arguments.
   */
  public Time(long ticks, Time epoch, double delta) { throw new UnsupportedOperationException(); }

  // ---- members the project calls ----

  /** Now, in seconds since J1950. */
  public static double current() {
    Instant now = Instant.now();
    return now.getEpochSecond() + J1970TOJ1950 + now.getNano() * 1e-9;
  }

  public static Time currentTime() { return new Time(current()); }

  /** Sleeps the given number of seconds (nothing for zero or less). */
  public static void sleep(double sec) {
    if (!(sec > 0)) return;
    long ns = (long) (sec * 1e9);
    try {
      Thread.sleep(ns / 1000000, (int) (ns % 1000000));
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public double getSec() { return wsec + fsec; }
  public double getWSec() { return wsec; }
  public double getFSec() { return fsec; }

  public void fromJ1950(double sec) { fromJ1950(sec, 0.0); }

  /** Sets the time from whole and fractional seconds, carrying so that 0 &lt;= fsec &lt; 1. */
  public void fromJ1950(double w, double f) {
    double ww = Math.floor(w);
    f += w - ww;
    double fw = Math.floor(f);
    wsec = ww + fw;
    fsec = f - fw;
  }

  public void fromTime(Time t) { wsec = t.wsec; fsec = t.fsec; }

  /** Adds (subtracts) seconds; returns this. */
  public Time addSec(double delta) { fromJ1950(wsec, fsec + delta); return this; }

  /** This time minus the other, in seconds. */
  public double diff(Object obj) {
    Time t = toTime(obj);
    return (wsec - t.wsec) + (fsec - t.fsec);
  }

  /** -1, 0 or 1 as this time is before, equal to or after the other. */
  public int compareTo(Object obj) {
    Time t = toTime(obj);
    int c = Double.compare(wsec, t.wsec);
    return Integer.signum(c != 0 ? c : Double.compare(fsec, t.fsec));
  }

  /** A Time as itself, a number as seconds, a string as parsed by {@link #fromString(String)}. */
  public static Time toTime(Object obj) {
    if (obj instanceof Time) return (Time) obj;
    if (obj instanceof Number) return new Time(((Number) obj).doubleValue());
    return new Time(obj.toString());
  }

  public static Date toDateObject(double sec) { return new Date(Math.round((sec - J1970TOJ1950) * 1000)); }
  public Date toDateObject() { return toDateObject(getSec()); }
  public static double fromDateObject(Date date) { return date.getTime() / 1000.0 + J1970TOJ1950; }

  /** The time as "yyyy:mm:dd::hh:mm:ss" with prec decimals. */
  public static String format(double sec, int prec) { return toString(sec, prec); }
  public static String toString(double sec, int prec) { return new Time(sec).toString(STD, prec); }

  /** The time in a format; only STD ("yyyy:mm:dd::hh:mm:ss.fff") here. prec &lt; 0 gives 3 decimals. */
  public String toString(int fmt, int prec) {
    // Any format code other than STD throws in this stub, while the host's class also formats the
    // other codes declared above.
    if (fmt != STD) throw new UnsupportedOperationException("Time format " + fmt);
    if (prec < 0) prec = 3;
    double scale = Math.pow(10, Math.min(prec, 15));
    double f = Math.round(fsec * scale) / scale, w = wsec;
    if (f >= 1) { w += 1; f -= 1; }
    LocalDateTime d = J1950.plusSeconds((long) w);
    String s = String.format("%04d:%02d:%02d::%02d:%02d:%02d", d.getYear(), d.getMonthValue(),
        d.getDayOfMonth(), d.getHour(), d.getMinute(), d.getSecond());
    return prec == 0 ? s : s + String.format("%." + prec + "f", f).substring(1);
  }

  @Override public String toString() { return toString(STD, 6); }

  /** Parses "yyyy:mm:dd::hh:mm:ss.fff" (the time of day optional) or a number of seconds. */
  public void fromString(String str) {
    String s = str.trim();
    int k = s.indexOf("::");
    if (k < 0 && s.indexOf(':') < 0) { fromJ1950(Double.parseDouble(s)); return; }
    String date = k < 0 ? s : s.substring(0, k), tod = k < 0 ? "" : s.substring(k + 2);
    String[] ymd = date.split(":");
    if (ymd.length != 3) throw new IllegalArgumentException("Bad time string: " + str);
    LocalDate day = LocalDate.of(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2]));
    double w = (day.toEpochDay() - J1950.toLocalDate().toEpochDay()) * 86400.0, f = 0;
    if (!tod.isEmpty()) {
      String[] hms = tod.split(":");
      int dot = hms[hms.length - 1].indexOf('.');
      if (dot >= 0) {
        f = Double.parseDouble("0" + hms[hms.length - 1].substring(dot));
        hms[hms.length - 1] = hms[hms.length - 1].substring(0, dot);
      }
      double m = 3600;
      for (String p : hms) { w += Integer.parseInt(p) * m; m /= 60; }
    }
    fromJ1950(w, f);
  }

  // ---- members only the host's own tests use ----

  public static Time add(Time t, double sec) { throw new UnsupportedOperationException(); }
  /**
   * From here to the end, every member throws UnsupportedOperationException in this stub. The
   * host's class carries them out, so code that works against the host fails here on any of these
   * calls.
   */
  public void floor(int resolution) { throw new UnsupportedOperationException(); }
  public void round(int resolution) { throw new UnsupportedOperationException(); }
  public void modulo(double r) { throw new UnsupportedOperationException(); }
  public void fromAcqDate(DataFile df) { throw new UnsupportedOperationException(); }
  public void toAcqDate(DataFile df) { throw new UnsupportedOperationException(); }
  public void fromBytes(byte[] bytes, int offset, int length) { throw new UnsupportedOperationException(); }
  public static Time fromCalendar(Calendar cal) { throw new UnsupportedOperationException(); }
  public GregorianCalendar toCalendar() { throw new UnsupportedOperationException(); }
  public static Time fromXMLGregorianCalendar(XMLGregorianCalendar xgc) { throw new UnsupportedOperationException(); }
  public XMLGregorianCalendar toXMLGregorianCalendar() { throw new UnsupportedOperationException(); }
  public void fromCurrent() { throw new UnsupportedOperationException(); }
  public void fromJ1970(double sec) { throw new UnsupportedOperationException(); }
  public void fromJ2000(double sec) { throw new UnsupportedOperationException(); }
  public double toJ1950() { throw new UnsupportedOperationException(); }
  public void fromString(String str, int fmt) { throw new UnsupportedOperationException(); }
  public void fromString(String str, String fmt) { throw new UnsupportedOperationException(); }
  public String toString(String fmt) { throw new UnsupportedOperationException(); }
  public String toString(int prec) { throw new UnsupportedOperationException(); }
  public String toString(String fmt, int prec) { throw new UnsupportedOperationException(); }
  public static String toString(double sec) { throw new UnsupportedOperationException(); }
  public static String toString(double sec, int fmt, int prec) { throw new UnsupportedOperationException(); }
  public static String toString(double sec, String fmt, int prec) { throw new UnsupportedOperationException(); }
  public static String getFormat(int fmt) { throw new UnsupportedOperationException(); }
  public static Time toTime(Object obj, int currentFormat) { throw new UnsupportedOperationException(); }
  public long toTimeTicks(Time epoch, double delta) { throw new UnsupportedOperationException(); }
  public static boolean isSTDTimeString(String str) { throw new UnsupportedOperationException(); }
  public static double parseTime(String str) { throw new UnsupportedOperationException(); }
  public static double parseTime(String str, int fmt) { throw new UnsupportedOperationException(); }
  public static double tod2sec(String str) { throw new UnsupportedOperationException(); }
  public static int ymd2mjd(int year, int month, int day) { throw new UnsupportedOperationException(); }
  public static boolean isLeapYear(int year) { throw new UnsupportedOperationException(); }
  public boolean isLeapYear() { throw new UnsupportedOperationException(); }
  public int getYear() { throw new UnsupportedOperationException(); }
  public int getMonth() { throw new UnsupportedOperationException(); }
  public int getDay() { throw new UnsupportedOperationException(); }
  public int getDoY() { throw new UnsupportedOperationException(); }
  public int getHour() { throw new UnsupportedOperationException(); }
  public int getMinute() { throw new UnsupportedOperationException(); }
  public int getSecond() { throw new UnsupportedOperationException(); }
  public int getMJD() { throw new UnsupportedOperationException(); }
  public double getJD() { throw new UnsupportedOperationException(); }
  public double getMJS() { throw new UnsupportedOperationException(); }
  public double getSoY() { throw new UnsupportedOperationException(); }
  public double getSoD() { throw new UnsupportedOperationException(); }
  public double getFoD() { throw new UnsupportedOperationException(); }
  public double getYiS() { throw new UnsupportedOperationException(); }
  public double getGHA() { throw new UnsupportedOperationException(); }
  public int getDayOfWeek() { throw new UnsupportedOperationException(); }
  public String getDayOfWeekName() { throw new UnsupportedOperationException(); }
  public String getDayOfWeekTrigraph() { throw new UnsupportedOperationException(); }
  public String getMonthName() { throw new UnsupportedOperationException(); }
  public String getMonthTrigraph() { throw new UnsupportedOperationException(); }
}
