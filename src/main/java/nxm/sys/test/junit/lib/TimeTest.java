/*
 * Runs JUnit checks on the Time class, which holds a time as whole plus fractional seconds counted
 * from 1950-01-01 00:00:00 and converts it to and from calendar fields, many text formats, other
 * epochs, calendars and tick counts. Parallel static tables drive most checks: TIME_VALUES,
 * TIME_DATE and TIME_SOY describe the same thirteen instants, and TIME_TESTS pairs each format
 * name with the expected strings for them. Each public test* method is run by name through the
 * NMTestCase constructor. Private helpers split the long parse and format checks into groups and
 * derive shifted copies of the tables (date only, time of day only, current year).
 */
package nxm.sys.test.junit.lib;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

/**
 * A JUnit test of the nxm.sys.lib.Time class.
 */
public final class TimeTest extends NMTestCase {
    /**
     * Tolerances are boxed Doubles because they sit in the Object[] test tables and are read back
     * through Number.doubleValue(). TOL_NONE is used for whole seconds, which must match exactly.
     */
    private static final Double TOL_NONE = new Double(0.0);
    /**
     * Each tolerance is 0.9 of its unit (milli, micro, nano, pico, femto seconds), so an error of
     * one full unit in the last expected digit fails the check, while double rounding noise
     * passes.
     */
    private static final Double TOL_MS = new Double(0.9e-3);
    private static final Double TOL_MuS = new Double(0.9e-6);
    private static final Double TOL_NS = new Double(0.9e-9);
    private static final Double TOL_PS = new Double(0.9e-12);
    private static final Double TOL_FS = new Double(0.9e-15);
    /**
     * Plain double tolerance for fractional seconds after numeric conversions such as fromJ1950 or
     * fromBytes. It is far below a millisecond but above the rounding left after adding a fraction
     * to a whole-second value near 2e9.
     */
    private static final double TOLERANCE = 1.0e-7;

    /**
     * Pairs of (whole seconds, fractional seconds) since 1950-01-01. Pair k is the same instant as
     * row k of TIME_DATE, TIME_SOY[k] and string k of every TIME_TESTS group. For example, pair 3
     * is 1812650405 + 0.867, which is 2007:06:10::18:00:05.867. Loops step through it by 2.
     */
    private static final double TIME_VALUES[] = {0.0,          0.0,
                                                 51936.0,      0.543,
                                                 86400.0,      0.0,
                                                 1812650405.0, 0.867,
                                                 1420115696.0, 0.789,
                                                 1735734896.0, 0.789,
                                                 1861919999.0, 0.0,
                                                 1861920001.0, 0.5,
                                                 1893455999.0, 0.0,
                                                 1988150399.0, 0.0,
                                                 1988063999.0, 0.0,
                                                 1987977599.0, 0.0,
                                                 1988150401.0, 0.5};
    /**
     * Eight columns per row: year, month, day, hour, minute, second, 0-based day of year, and day
     * of week, where 1 is Sunday as testGetDayOfWeek shows. Row 3 (2007-06-10) has day of year 160
     * because Jan 1 is 0. Readers index it as n + column with n stepping by 8.
     */
    private static final int TIME_DATE[] = {1950,  1,  1,  0,  0,  0,    0, 1,
                                            1950,  1,  1, 14, 25, 36,    0, 1,
                                            1950,  1,  2,  0,  0,  0,    1, 2,
                                            2007,  6, 10, 18,  0,  5,  160, 1,
                                            1995,  1,  1, 12, 34, 56,    0, 1,
                                            2005,  1,  1, 12, 34, 56,    0, 7,
                                            2008, 12, 31, 23, 59, 59,  365, 4,
                                            2009,  1,  1,  0,  0,  1,    0, 5,
                                            2009, 12, 31, 23, 59, 59,  364, 5,
                                            2012, 12, 31, 23, 59, 59,  365, 2,
                                            2012, 12, 30, 23, 59, 59,  364, 1,
                                            2012, 12, 29, 23, 59, 59,  363, 7,
                                            2013,  1,  1,  0,  0,  1,    0, 3};
    /**
     * Seconds since the start of the year, fraction included, one per TIME_VALUES pair. Row 3 is
     * 160 * 86400 + 18 * 3600 + 5 + 0.867 = 13888805.867. Row 1 is 14 * 3600 + 25 * 60 + 36 +
     * 0.543 = 51936.543.
     */
    private static final double TIME_SOY[] = {      0.000,
                                                51936.543,
                                                86400.000,
                                             13888805.867,
                                                45296.789,
                                                45296.789,
                                             31622399.000,
                                                       1.500,
                                             31535999.000,
                                             31622399.000,
                                             31535999.000,
                                             31449599.000,
                                                       1.500};

    /**
     * Flat table in groups of five: format name, whole-second tolerance, fractional tolerance,
     * expected strings and the seconds each string should parse to. testToString always formats
     * TIME_VALUES, so only the strings matter there. testFromString parses the strings and
     * compares them with the fifth entry, which is why TCR, HMS and YMD get shifted copies: a TCR
     * string carries no year, HMS carries no date and YMD carries no time. Entry 3 (STD strings)
     * and entry 4 (TIME_VALUES) are also read directly by index in several tests.
     */
    private static final Object[] TIME_TESTS = {  // [i+0]=fmt, [i+1]=wsec tolerance, [i+2]=fsec tolerance, [i+3]=formatted, [i+4]=time values
        "STD", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"00:00:00.000",
                          "14:25:36.543",
                          "24:00:00.000",
                          "2007:06:10::18:00:05.867",
                          "1995:01:01::12:34:56.789",
                          "2005:01:01::12:34:56.789",
                          "2008:12:31::23:59:59.000",
                          "2009:01:01::00:00:01.500",
                          "2009:12:31::23:59:59.000",
                          "2012:12:31::23:59:59.000",
                          "2012:12:30::23:59:59.000",
                          "2012:12:29::23:59:59.000",
                          "2013:01:01::00:00:01.500"
                          }, TimeTest.TIME_VALUES,
            
        "ISO8601", TimeTest.TOL_NONE, TimeTest.TOL_MS,
        new String[] {"1950-01-01T00:00:00.000Z",
                              "1950-01-01T14:25:36.543Z",
                              "1950-01-02T00:00:00.000Z",
                              "2007-06-10T18:00:05.867Z",
                              "1995-01-01T12:34:56.789Z",
                              "2005-01-01T12:34:56.789Z",
                              "2008-12-31T23:59:59.000Z",
                              "2009-01-01T00:00:01.500Z",
                              "2009-12-31T23:59:59.000Z",
                              "2012-12-31T23:59:59.000Z",
                              "2012-12-30T23:59:59.000Z",
                              "2012-12-29T23:59:59.000Z",
                              "2013-01-01T00:00:01.500Z"
                              },TimeTest.TIME_VALUES,

        "ACQ", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"00:00:00.000",
                          "14:25:36.543",
                          "24:00:00.000",
                          "07.161:18:00:05.867",
                          "95.1:12:34:56.789",
                          "05.1:12:34:56.789",
                          "08.366:23:59:59.000",
                          "09.1:00:00:01.500",
                          "09.365:23:59:59.000",
                          "12.366:23:59:59.000",
                          "12.365:23:59:59.000",
                          "12.364:23:59:59.000",
                          "13.1:00:00:01.500"
                          }, TimeTest.TIME_VALUES,

        "EPOCH", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"0.000",
                          "51936.543",
                          "86400.000",
                          "2007:13888805.867",
                          "1995:45296.789",
                          "2005:45296.789",
                          "2008:31622399.000",
                          "2009:1.500",
                          "2009:31535999.000",
                          "2012:31622399.000",
                          "2012:31535999.000",
                          "2012:31449599.000",
                          "2013:1.500"
                          }, TimeTest.TIME_VALUES,

        "FILENAME", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"19500101_000000000",
                          "19500101_142536543",
                          "19500102_000000000",
                          "20070610_180005867",
                          "19950101_123456789",
                          "20050101_123456789",
                          "20081231_235959000",
                          "20090101_000001500",
                          "20091231_235959000",
                          "20121231_235959000",
                          "20121230_235959000",
                          "20121229_235959000",
                          "20130101_000001500"
                          }, TimeTest.TIME_VALUES,

        "NORAD", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"50001.00000000",
                          "50001.60111740",
                          "50002.00000000",
                          "07161.75006791",
                          "95001.52426839",
                          "05001.52426839",
                          "08366.99998843",
                          "09001.00001736",
                          "09365.99998843",
                          "12366.99998843",
                          "12365.99998843",
                          "12364.99998843",
                          "13001.00001736"
                          }, TimeTest.TIME_VALUES,

        "TCR", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"1:00:00:00.000",
                          "1:14:25:36.543",
                          "2:00:00:00.000",
                          "161:18:00:05.867",
                          "1:12:34:56.789",
                          "1:12:34:56.789",
                          "366:23:59:59.000",
                          "1:00:00:01.500",
                          "365:23:59:59.000",
                          "366:23:59:59.000",
                          "365:23:59:59.000",
                          "364:23:59:59.000",
                          "1:00:00:01.500"
                          }, TimeTest.toThisYear(TimeTest.TIME_VALUES),

        "VAX", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"00:00:00.000",
                          "14:25:36.543",
                          "24:00:00.000",
                          "10-JUN-2007:18:00:05.867",
                          "01-JAN-1995:12:34:56.789",
                          "01-JAN-2005:12:34:56.789",
                          "31-DEC-2008:23:59:59.000",
                          "01-JAN-2009:00:00:01.500",
                          "31-DEC-2009:23:59:59.000",
                          "31-DEC-2012:23:59:59.000",
                          "30-DEC-2012:23:59:59.000",
                          "29-DEC-2012:23:59:59.000",
                          "01-JAN-2013:00:00:01.500"
                          }, TimeTest.TIME_VALUES,

        "HMS", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"00:00:00.000",
                          "14:25:36.543",
                          "24:00:00.000",
                          "18:00:05.867",
                          "12:34:56.789",
                          "12:34:56.789",
                          "23:59:59.000",
                          "00:00:01.500",
                          "23:59:59.000",
                          "23:59:59.000",
                          "23:59:59.000",
                          "23:59:59.000",
                          "00:00:01.500"
                          }, TimeTest.hmsOnly(TimeTest.TIME_VALUES),

        "YMD", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"1950:01:01",
                          "1950:01:01",
                          "1950:01:02",
                          "2007:06:10",
                          "1995:01:01",
                          "2005:01:01",
                          "2008:12:31",
                          "2009:01:01",
                          "2009:12:31",
                          "2012:12:31",
                          "2012:12:30",
                          "2012:12:29",
                          "2013:01:01"
                          }, TimeTest.ymdOnly(TimeTest.TIME_VALUES),

        "FULL_STD", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"1950:01:01::00:00:00.000",
                          "1950:01:01::14:25:36.543",
                          "1950:01:02::00:00:00.000",
                          "2007:06:10::18:00:05.867",
                          "1995:01:01::12:34:56.789",
                          "2005:01:01::12:34:56.789",
                          "2008:12:31::23:59:59.000",
                          "2009:01:01::00:00:01.500",
                          "2009:12:31::23:59:59.000",
                          "2012:12:31::23:59:59.000",
                          "2012:12:30::23:59:59.000",
                          "2012:12:29::23:59:59.000",
                          "2013:01:01::00:00:01.500"
                          }, TimeTest.TIME_VALUES
    }; // TIME_TESTS

    /**
     * Time zone suffixes tried after every ISO8601 date-time. The entry at index j pairs with the
     * hour offset ISO8601_DT[j]. "Z", the empty suffix, "-00" and "+00" all mean offset zero.
     * There are 26 entries, matching ISO8601_DT.
     */
    private static final String ISO8601_TZ[] = {"-11", "-10", "-09", "-08",
                                                "-07", "-06", "-05", "-04",
                                                "-03", "-02", "-01", "-00",
                                                "Z", "", "+00", "+01", "+02",
                                                "+03", "+04", "+05", "+06",
                                                "+07", "+08", "+09", "+10",
                                                "+11"};

    /**
     * Hour offsets matching ISO8601_TZ index for index. fromString_ISO subtracts offset * 3600
     * seconds from the local reading. For example, "+05" expects 5 * 3600 = 18000 seconds before
     * the same clock time in "Z".
     */
    private static final int ISO8601_DT[] = {-11, -10, -9, -8,
                                             -7, -6, -5, -4,
                                             -3, -2, -1, 0,
                                             0, 0, 0, 1, 2,
                                             3, 4, 5, 6,
                                             7, 8, 9, 10, 
                                             11};

    // [i+0]=wsec, [i+1]=fsec, [i+2]=expected sec, [i+3]=expected wsec, [i+4]=expected fsec
    private static final double MORE_TIME_VALUES[] = {1854642006.1,  2.5,       1854642008.6, 1854642008.0, 0.6,
                                                      1854642006.5,  3.5,       1854642010.0, 1854642010.0, 0.0,
                                                      120.8,         4.9,       125.7,        125.0,        0.7,
                                                      123.5,        -1.9,       121.6,        121.0,        0.6,
                                                      123.5,        -1.2,       122.3,        122.0,        0.3,
                                                      -123.0,        1.2,      -121.8,       -122.0,        0.2,
                                                      -123.9,        0.3,      -123.6,       -124.0,        0.4,
                                                      -122.9,       -2.3,      -125.2,       -126.0,        0.8,
                                                      1988150401.0,  0.9999999, 1988150402.0, 1988150401.0, 0.9999999};
    /**
     * Expected values for strings with more fractional digits than a double can hold. The first
     * string, 12:11:10 followed by nineteen nines, must round up to the whole second 12:11:11,
     * with fraction 0.0. The second keeps the nearest double to 0.1234567890123456789.
     */
    private static final double TIME_VALUES_EXCESSIVE_PREC[] = {2027506271.0,  0.0,                    // 2014:04:01::12:11:11.000
                                                                2019729600.0,  0.12345678901234568};   // 2014:01:01::12:00:00.12345678901234568

    /**
     * Same five-entry layout as TIME_TESTS, but with femtosecond fractional tolerance for every
     * format except NORAD, which is checked only to a millisecond. The ACQ day 91 and TCR day 91
     * are 1-based: 31 + 28 + 31 = 90 days precede April 1. The EPOCH value 7819870 is 90 * 86400 +
     * 12 * 3600 + 11 * 60 + 10.
     */
    private static final Object[] TIME_TESTS_EXCESSIVE_PREC = {  // [i+0]=fmt, [i+1]=wsec tolerance, [i+2]=fsec tolerance, [i+3]=strings, [i+4]=time values
        "STD", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"2014:04:01::12:11:10.9999999999999999999",
                          "2014:01:01::12:00:00.1234567890123456789"
                          }, TimeTest.TIME_VALUES_EXCESSIVE_PREC,
            
        "ISO8601", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"2014-04-01T12:11:10.9999999999999999999",
                          "2014-01-01T12:00:00.1234567890123456789"
                          },TimeTest.TIME_VALUES_EXCESSIVE_PREC,

        "ACQ", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"14.91:12:11:10.9999999999999999999",
                          "14.01:12:00:00.1234567890123456789"
                          }, TimeTest.TIME_VALUES_EXCESSIVE_PREC,

        "EPOCH", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"2014:7819870.9999999999999999999",
                          "2014:43200.1234567890123456789"
                          }, TimeTest.TIME_VALUES_EXCESSIVE_PREC,

        "FILENAME", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"20140401_1211109999999999999999999",
                          "20140101_1200001234567890123456789"
                          }, TimeTest.TIME_VALUES_EXCESSIVE_PREC,

        "NORAD", TimeTest.TOL_NONE, TimeTest.TOL_MS,
            new String[] {"14091.50776620370372633",
                          "14001.5000014288980209762"
                          }, TimeTest.TIME_VALUES_EXCESSIVE_PREC,

        "TCR", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"91:12:11:10.9999999999999999999",
                          "01:12:00:00.1234567890123456789"
                          }, TimeTest.toThisYear(TimeTest.TIME_VALUES_EXCESSIVE_PREC),

        "VAX", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"01-APR-2014:12:11:10.9999999999999999999",
                          "01-JAN-2014:12:00:00.1234567890123456789"
                          }, TimeTest.TIME_VALUES_EXCESSIVE_PREC,

        "HMS", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"12:11:10.9999999999999999999",
                          "12:00:00.1234567890123456789"
                          }, TimeTest.hmsOnly(TimeTest.TIME_VALUES_EXCESSIVE_PREC),

        "YMD", TimeTest.TOL_NONE, TimeTest.TOL_FS,
            new String[] {"2014:04:01",
                          "2014:01:01"
                          }, TimeTest.ymdOnly(TimeTest.TIME_VALUES_EXCESSIVE_PREC)
    }; // TIME_TESTS_EXCESSIVE_PREC

    /**
     * Create a new <code>TimeTest</code>.
     *
     * @param name  The name of this <code>TimeTest</code>, it must be
     *              the name of a <code>public void</code> method which
     *              takes no arguments and returns nothing.
     */
    public TimeTest(final String name) {
        // Runs without a Midas context. Tests that need one, such as testToAcqDate through
        // getMidasContext, depend on the two-argument form.
        this(name, null);
    }

    /**
     * Create a new <code>TimeTest</code>.
     *
     * @param methodName  The name of this <code>TimeTest</code>, it must be
     *                    the name of a <code>public void</code> method which
     *                    takes no arguments and returns nothing.
     * @param midas       The test's context
     */
    public TimeTest(final String methodName, final Midas midas) {
        // NMTestCase takes the method name so that a single test* method can be run by name with
        // the given context.
        super(methodName, midas);
    }

    // TODO: testSleep test
    /**
     * Tests method {@linkplain Time.sleep}:
     * <blockquote><code>
     * public static void sleep(int milliseconds)
     * </code></blockquote>
     * Sleep for the specified number of milliseconds.
     */
    public void testSleep() {}

    // TODO: testUsleep test
    /**
     * Tests method {@linkplain Time.usleep}:
     * <blockquote><code>
     * public static void usleep(int microseconds)
     * </code></blockquote>
     * Sleep for the specified number of microseconds.
     */
    public void testUsleep() {}

    // TODO: testPause test
    /**
     * Tests method {@linkplain Time.pause}<br>
     *
     * Sleep for the specified number of microseconds and update the job's servo.
     */
    public void testPause() {}
    
    // TODO: testCurrent test
    /**
     * Tests method {@linkplain Time.current}:
     * <blockquote><code>
     * public static native double current()
     * </code></blockquote>
     * Get the current system time in seconds.
     */
    public void testCurrent() {}
    
    // TODO: testFormat test
    /**
     * Tests method {@linkplain Time.format}:
     * <blockquote><code>
     * public static String format(double sec, String fmt)
     * </code></blockquote>
     * Format a time as a string.
     */
    public void testFormat() {}
    
    // TODO: testGetWSec test
    /**
     * Tests method {@linkplain Time.getWSec}:
     * <blockquote><code>
     * public double getWSec()
     * </code></blockquote>
     * Get the whole seconds since 01-Jan-1950.
     */
    public void testGetWSec() {}
    
    // TODO: testGetFSec test
    /**
     * Tests method {@linkplain Time.getFSec}:
     * <blockquote><code>
     * public double getFSec()
     * </code></blockquote>
     * Get the fractional seconds of the time.
     */
    public void testGetFSec() {}

    // TODO: testGetSec test
    /**
     * Tests method {@linkplain Time.getSec}:
     * <blockquote><code>
     * public double getSec()
     * </code></blockquote>
     * Get the FP time in seconds since 01-Jan-1950.
     */
    public void testGetSec() {}
    
    // TODO: testGetMJS test
    /**
     * Tests method {@linkplain Time.getMJS}:
     * <blockquote><code>
     * public double getMJS()
     * </code></blockquote>
     * Get the modified Julian seconds (i.e. seconds since 01-Jan-1950).
     */
    public void testGetMJS() {}

    /**
     * Tests method {@linkplain Time.getYear}:
     * <blockquote><code>
     * public int getYear()
     * </code></blockquote>
     * Get the year value of the time.
     */
    public void testGetYear() {
        // Delegates to _testLotsOfStuff, which checks getYear together with every other calendar
        // field for each TIME_VALUES row.
        _testLotsOfStuff();
    }
    
    // TODO: testGetDay test
    /**
     * Tests method {@linkplain Time.getDay}:
     * <blockquote><code>
     * public int getDay()
     * </code></blockquote>
     * Get the (month) day value of the time (1-31).
     */
    public void testGetDay() {}
    
    // TODO: testGetHour test
    /**
     * Tests method {@linkplain Time.getHour}:
     * <blockquote><code>
     * public int getHour()
     * </code></blockquote>
     * Get the hour value of the time.
     */
    public void testGetHour() {}

    // TODO: testGetMinute test
    /**
     * Tests method {@linkplain Time.getMinute}:
     * <blockquote><code>
     * public int getMinute()
     * </code></blockquote>
     * Get the minute value of the time.
     */
    public void testGetMinute() {}
    
    // TODO: testGetSecond test
    /**
     * Tests method {@linkplain Time.getSecond}:
     * <blockquote><code>
     * public int getSecond()
     * </code></blockquote>
     * Get the second value of the time as an integer.
     */
    public void testGetSecond() {}

    // TODO: testGetDoY test
    /**
     * Tests method {@linkplain Time.getDoY}:
     * <blockquote><code>
     * public int getDoY()
     * </code></blockquote>
     * Get the day of year value of the time (0-365).
     */
    public void testGetDoY() {}

    // TODO: testGetSoY test
    /**
     * Tests method {@linkplain Time.getSoY}:
     * <blockquote><code>
     * public double getSoY()
     * </code></blockquote>
     * Get the second of year value of the time.
     */
    public void testGetSoY() {}

    // TODO: testGetSoD test
    /**
     * Tests method {@linkplain Time.getSoD}:
     * <blockquote><code>
     * public double getSoD()
     * </code></blockquote>
     * Get the second of day value of the time.
     */
    public void testGetSoD() {}

    // TODO: testGetFoD test
    /**
     * Tests method {@linkplain Time.getFoD}:
     * <blockquote><code>
     * public double getFoD()
     * </code></blockquote>
     * Get the fraction of day value of the time.
     */
    public void testGetFoD() {}

    // TODO: testGetYiS test
    /**
     * Tests method {@linkplain Time.getYiS}:
     * <blockquote><code>
     * public double getYiS()
     * </code></blockquote>
     * Get the year in seconds value of the time.
     */
    public void testGetYiS() {}

    // TODO: testGetMonthName test
    /**
     * Tests method {@linkplain Time.getMonthName}:
     * <blockquote><code>
     * public java.lang.String getMonthName()
     * </code></blockquote>
     * Get the month name of the time.
     */
    public void testGetMonthName() {}

    // TODO: testGetMonthTrigraph test
    /**
     * Tests method {@linkplain Time.getMonthTrigraph}:
     * <blockquote><code>
     * public java.lang.String getMonthTrigraph()
     * </code></blockquote>
     * Get the trigraph version of the month name of the time.
     */
    public void testGetMonthTrigraph() {}

    // TODO: testHashCode test
    /**
     * Tests method {@linkplain Time.hashCode}:<br><code>
     * public int hashCode()</code><br>
     * Get a hashcode for this <code>Time</code>.
     */
    public void testHashCode() {}

    // TODO: testGetDayOfWeekName test
    /**
     * Tests method {@linkplain Time.getDayOfWeekName}:
     * <blockquote><code>
     * public java.lang.String getDayOfWeekName()
     * </code></blockquote>
     * Get the day of week name of the time.
     */
    public void testGetDayOfWeekName() {}

    // TODO: testGetDayOfWeekTrigraph test
    /**
     * Tests method {@linkplain Time.getDayOfWeekTrigraph}:
     * <blockquote><code>
     * public java.lang.String getDayOfWeekTrigraph()
     * </code></blockquote>
     * Get the trigraph version of the day of week name of the time.
     */
    public void testGetDayOfWeekTrigraph() {}

    // TODO: testRAGW test
    /**
     * Tests method {@linkplain Time.RAGW}:
     * <blockquote><code>
     * public double RAGW()
     * </code></blockquote>
     * Get the Right Ascention of the Greenwich Meridian.
     */
    public void testRAGW() {}

    /**
     * Tests method {@linkplain Time.getDayOfWeek}:
     * <blockquote><code>
     * public int getDayOfWeek()
     * </code></blockquote>
     * Get the day of week value of the time.
     */
    public void testGetDayOfWeek() {
        // Seven consecutive midnights, from a Sunday to a Saturday, so the expected day numbers
        // run 1 to 7 and the names follow in the same order.
        final String DATES[] = {"2007:08:05::00:00:00",
                                "2007:08:06::00:00:00",
                                "2007:08:07::00:00:00",
                                "2007:08:08::00:00:00",
                                "2007:08:09::00:00:00",
                                "2007:08:10::00:00:00",
                                "2007:08:11::00:00:00"};

        final int DoW[] = {1,
                           2,
                           3,
                           4,
                           5,
                           6,
                           7};

        final String NAMES[] = {"Sunday",
                                "Monday",
                                "Tuesday",
                                "Wednesday",
                                "Thursday",
                                "Friday",
                                "Saturday"};

        final String TRI[] = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
            
        // The three arrays are read with the same index. The assertions therefore also confirm
        // that the number, full name and three-letter name of a weekday agree with each other.
        for (int i = 0; i < DATES.length; i++) {
            final Time t = new Time(DATES[i]);
            assertEquals("Time.getDayOfWeek         t=" + t, DoW[i],
                         t.getDayOfWeek());
            assertEquals("Time.getDayOfWeekName     t=" + t, NAMES[i],
                         t.getDayOfWeekName());
            assertEquals("Time.getDayOfWeekTrigraph t=" + t, TRI[i],
                         t.getDayOfWeekTrigraph());
        }
    }

    /**
     * Tests method {@linkplain Time.getGHA}:
     * <blockquote><code>
     * public double getGHA()
     * </code></blockquote>
     * Get the Greenwich Hour Angle of the time.
     */
    public void testGetGHA() {
        // Times at two times of day on one date, plus the same month-day-time in 1981 and 2008.
        // EXPECTED holds three numbers for each of them.
        final String TESTS[] = {"2008:01:01::00:00:00.000",
                                "2008:01:01::12:00:00.000",
                                "1981:02:14::14:12:00.000",
                                "1981:03:20::12:34:56.789",
                                "2008:02:14::14:12:00.000",
                                "2008:03:20::12:34:56.789"};

        // [i+0]=year, [i+1]=second of year, [i+2]=GHA
        final double EXPECTED[] = {2008.0, 0.0,    1.74583627289077,
                                   2008.0, 43200.0, -1.38715498486625,
                                   1981.0, 3852720.0, -0.04342140794516069,
                                   1981.0, 6784496.789000034, 0.1168382127061136,
                                   2008.0, 3852720.0, -0.05269657584137377,
                                   2008.0, 6870896.789000033, 0.1247658398629525};

        // Year and second of year are checked first. A GHA failure can then be told apart from a
        // parse failure: the GHA check allows 1e-6, the second-of-year check 0.001.
        for (int i = 0; i < TESTS.length; i++) {
            final Time t = new Time(TESTS[i]);
            assertEquals("Time.getYear(" + t + ")", EXPECTED[0 + i * 3],
                         t.getYear(), 0.0);
            assertEquals("Time.getSoY(" + t + ")", EXPECTED[1 + i * 3],
                         t.getSoY(), 0.001);
            assertEquals("Time.getGHA(" + t + ")", EXPECTED[2 + i * 3],
                         t.getGHA(), 0.000001);
        }
    }

    /**
     * Tests method {@linkplain Time.getMonth}:
     * <blockquote><code>
     * public int getMonth()
     * </code></blockquote>
     * Get the month value of the time (1-12).
     */
    public void testGetMonth() {
        // One Time object is reused for all 1200 month starts, so each fromString must fully
        // replace the previous value.
        final Time t = new Time();
        for (int yr = 2000; yr <= 2099; yr++) {
            for (int mon = 1; mon <= 12; mon++) {
                String name  = null, tri = null;
                switch(mon) {
                    case 1 : tri = "JAN"; name = "January";   break;
                    case 2 : tri = "FEB"; name = "February";  break;
                    case 3 : tri = "MAR"; name = "March";     break;
                    case 4 : tri = "APR"; name = "April";     break;
                    case 5 : tri = "MAY"; name = "May";       break;
                    case 6 : tri = "JUN"; name = "June";      break;
                    case 7 : tri = "JUL"; name = "July";      break;
                    case 8 : tri = "AUG"; name = "August";    break;
                    case 9 : tri = "SEP"; name = "September"; break;
                    case 10: tri = "OCT"; name = "October";   break;
                    case 11: tri = "NOV"; name = "November";  break;
                    case 12: tri = "DEC"; name = "December";  break;
                }

                // Months before October are written without zero padding, for example
                // "2000:1:01::00:00:00". This depends on STD parsing accepting one-digit fields,
                // as fromString_STD also checks.
                t.fromString(yr + ":" + mon + ":01::00:00:00");

                assertEquals("Time.getYear          " + yr + "/" + mon +
                                    "/1 --> t=" + t, yr, t.getYear());
                assertEquals("Time.getMonth         " + yr + "/" + mon +
                                    "/1 --> t=" + t, mon, t.getMonth());
                assertEquals("Time.getMonthName     " + yr + "/" + mon +
                                    "/1 --> t=" + t, name, t.getMonthName());
                assertEquals("Time.getMonthTrigraph " + yr + "/" + mon +
                                    "/1 --> t=" + t, tri, t.getMonthTrigraph());
                assertEquals("Time.getDay           " + yr + "/" + mon +
                                    "/1 --> t=" + t, 1, t.getDay());
            }
        }
    }

    /**
     * Tests method {@linkplain Time.toString}:
     * <blockquote><code>
     * public java.lang.String toString()<br>
     * public java.lang.String toString(int fmt)
     * </code></blockquote>
     * convert a time into a date/time string in the specified format
     */
    public void testToString() {
        // Walks TIME_TESTS in strides of five. Each format's expected strings are produced from
        // the untouched TIME_VALUES, so the shifted time arrays play no part here.
        for (int i = 0; i < TIME_TESTS.length; i += 5) {
            Object fmtObj = TIME_TESTS[i + 0];
            String format = fmtObj.toString();
            String strings[] = (String[]) TIME_TESTS[i + 3];
            int  fmtlen = strings.length;
            // Format codes come from the 1-based position in this list, which is the same
            // numbering testGetFormat checks: Std=1, Acq=2 and so on up to AcqDate=12 and
            // AcqTime=13.
            int  fmt = Parser.find("Std,Acq,Epoch,Norad,TCR,Vax,Filename,HMS,YMD,ISO8601,Full_Std,AcqDate,AcqTime",
                                   format.toString(), -1);
            for (int j = 0; j < fmtlen; j++) {
                final Time inTime = new Time(TIME_VALUES[j * 2 + 0],
                                             TIME_VALUES[j * 2 + 1]);
                // The -1 passed as the precision argument yields three decimal places, as the
                // expected strings all end in .sss.
                final String formatted = inTime.toString(fmt, -1);
                assertEquals("Time.toString() fmt=" + format +
                             " wsec=" + TIME_VALUES[j * 2 + 0] +
                             " fsec=" + TIME_VALUES[j * 2 + 1],
                             strings[j], formatted);
            }
        }

        // Tests rounding to two decimals: 1815479643.1983879 ends in .198..., which rounds to .20.
        // The expected value is 2007:07:13::11:54:03.20.
        double secs = 1815479643.1983879;
        String expected = "2007:07:13::11:54:03.20";
        String formatted = Time.toString(secs, Time.STD, 2);
        assertEquals("Time.toString(double,int,int) Time= " + formatted, expected,
                     formatted);

        // The overload that takes the format by name must give exactly the same text as the one
        // that takes the integer code.
        formatted = Time.toString(secs, "STD", 2);
        assertEquals("Time.toString(double,String,int) Time= " + formatted, expected,
                     formatted);

        // Both helpers are static and use only their own Time objects, so the order in which they
        // run does not matter.
        toString_SimpleDateFormat();
        toString_DATE_TIME_ACQ();
    }

    private static void toString_SimpleDateFormat()
    {
        // 5025 seconds is 01:23:45 on 1950-01-01. Adding the fraction separately through addSec
        // keeps all fifteen digits that a small value can hold.
        final Time smallTime = new Time(5025.0);
        smallTime.addSec(0.678912345678912);
        // 1987977599 is 2012:12:29::23:59:59, row 11 of the tables. A 20-digit fraction is given,
        // but only what a double holds survives.
        final Time largeTime = new Time(1987977599.0);
        largeTime.addSec(0.12345678901234567890);

        // Text in single quotes is copied literally, as in SimpleDateFormat, so "T:" appears in
        // front of the date.
        String formatted = smallTime.toString("'T:'yyyy:MM:dd::HH:mm:ss.SSS");
        assertEquals("toString(simpleDateFormatPattern\") small time",
                     "T:1950:01:01::01:23:45.678", formatted);

        // Three S letters give .678: the digits are cut off, not rounded. The named Std format at
        // the end of this method rounds the same time to .679.
        formatted = smallTime.toString("yyyyMMddHHmmssSSS");
        assertEquals("toString(simpleDateFormatPattern\") small time",
                     "19500101012345678", formatted);

        // Fifteen S letters give all fifteen stored fractional digits, 678912345678912, as digits
        // of the fraction rather than as a millisecond count.
        formatted = smallTime.toString("yyyy.MM.dd.HH.mm.ss.SSSSSSSSSSSSSSS");
        assertEquals("toString(simpleDateFormatPattern\") small time femtoseconds",
                     "1950.01.01.01.23.45.678912345678912", formatted);

        // A pattern may use the same fields more than once. Both copies must show the same four
        // truncated digits, 6789.
        formatted = smallTime.toString("HH:mm:ss.SSSS HH.mm.ss.SSSS");
        assertEquals("toString(simpleDateFormatPattern\") small time twice",
                     "01:23:45.6789 01.23.45.6789", formatted);

        // A single S still yields three digits, .123, so fewer than three S letters do not shorten
        // the fraction below milliseconds.
        formatted = largeTime.toString("yyyy-MM-dd::HH:mm:ss.S");
        assertEquals("toString(simpleDateFormatPattern\") large time",
                     "2012-12-29::23:59:59.123", formatted);

        // A 12-hour clock with an AM/PM marker: 23:59 becomes "11:59 PM".
        formatted = largeTime.toString("h:mm a");
        assertEquals("toString(simpleDateFormatPattern\") large time",
                     "11:59 PM", formatted);

        formatted = largeTime.toString("EEE, d MMM yyyy HH:mm:ss.SSSS");
        assertEquals("toString(simpleDateFormatPattern\") large time",
                     "Sat, 29 Dec 2012 23:59:59.1234", formatted);

        // Eighteen S letters are cut to fifteen digits, and the trailing EEE after the fraction is
        // still filled in.
        formatted = largeTime.toString("d MMM yyyy HH:mm:ss.SSSSSSSSSSSSSSSSSS, EEE");
        assertEquals("toString(simpleDateFormatPattern\") truncated to femtoseconds",
                     "29 Dec 2012 23:59:59.123456789012345, Sat", formatted);

        // A format name in place of a pattern selects the built-in format. Std rounds to three
        // decimals and leaves out the date for a time on the first day of 1950.
        formatted = smallTime.toString("Std");
        assertEquals("toString(simpleDateFormatPattern\") fmt=\"Std\"",
                     "01:23:45.679", formatted);

        formatted = smallTime.toString("Full_Std");
        assertEquals("toString(simpleDateFormatPattern\") fmt=\"Full_Std\"",
                     "1950:01:01::01:23:45.679", formatted);
    }

    private static void toString_DATE_TIME_ACQ()
    {

        // The date and time are joined by a single colon. The expected ACQDATE output below shows
        // it is still read as 2020-01-27.
        Time inTime = new Time("2020:01:27:02:52:14.345");
        String fmt = "ACQDATE";
        // ACQDATE prints a two-digit year, a dot and the 1-based day of year: January 27 gives
        // "20.027".
        String expected = "20.027";
        String formatted = inTime.toString(fmt, -1);
        assertEquals("Time.toString(int,int) Time= " + formatted, expected,
                     formatted);
        
        double secs = inTime.getSec();
        // 12 is the AcqDate code from the format list. The two decimal places requested have no
        // effect because the output has no time part.
        formatted = Time.toString(secs, 12, 2);
        assertEquals("Time.toString(double,int,int) Time= " + formatted, expected,
                     formatted);

        formatted = Time.toString(secs, fmt, 2);
        assertEquals("Time.toString(double,String,int) Time= " + formatted, expected,
                     formatted);

    }

    /**
     * Tests method {@linkplain Time.fromBytes}:
     * <blockquote><code>
     * public void fromBytes(byte[] bytes, int offset, int length)
     * </code></blockquote>
     * Parse a time from a byte array in YMDHMS format.
     */
    public void testFromBytes() {
        // ASCII "2007:06:10::18:00:05.867" surrounded by other bytes
        byte bytes[] = new byte[] {9, 123, 66, 5, 50, 48, 48, 55, 58,
                                   48, 54, 58, 49, 48, 58, 58, 49, 56,
                                   58, 48, 48, 58, 48, 53, 46, 56, 54,
                                   55, 22, 6, 113};
        final double sec = 1812650405.867;
        
        Time t = new Time();
        // The 24-character time string starts after four leading bytes and is followed by three
        // trailing ones. Offset 4 and length 31 - 7 = 24 select exactly that range.
        t.fromBytes(bytes, 4, bytes.length - 7);
        assertEquals("Time.fromBytes(..) (wsec)", 1812650405.0, t.getWSec(), 0.0);
        // The fraction is compared with a tolerance because 0.867 read from text need not equal
        // the double literal bit for bit.
        assertEquals("Time.fromBytes(..) (fsec)", 0.867,  t.getFSec(), TimeTest.TOLERANCE);
    }
    
    /**
     * Tests method {@linkplain Time.parse}:
     * <blockquote><code>
     * public double parse(java.lang.String str, int fmt)
     * </code></blockquote>
     * parse a time from an ASCII STD time string to a decimal (FP) epoch time
     */
    public void testParse() {
        final Time t = new Time();

        // This loop checks the STD group at index 0 of TIME_TESTS.
        for (int i = 0; i < 1; i += 5) {
            Object fmtObj = TIME_TESTS[i + 0];
            String format = fmtObj.toString();
            double wsecTol = ((Number) TIME_TESTS[i + 1]).doubleValue();
            double fsecTol = ((Number) TIME_TESTS[i + 2]).doubleValue();
            String strings[] = (String[]) TIME_TESTS[i + 3];
            double times[] = (double[]) TIME_TESTS[i + 4];
            int  fmtlen = strings.length;
            int  fmt = Parser.find("Std,Acq,Epoch,Norad,TCR,Vax,Filename,HMS,YMD,ISO8601,Full_Std,AcqDate,AcqTime",
                                   format, -1);
            for (int j = 0; j < fmtlen; j++) {
                // The static parse and the instance fromString must agree. The fractional
                // tolerance allows for them rounding the last digits differently.
                double sec = Time.parseTime(strings[j], fmt);
                
                t.fromString(strings[j], fmt);

                assertEquals("Time.parse(..) fmt=" + format + " t=" + strings[j],
                             t.getSec(), sec, fsecTol);
            }
        }
    }

    /**
     * Tests method {@linkplain Time.isSTDTimeString}:
     * <blockquote><code>
     * public static boolean isSTDTimeString(java.lang.String timeString)
     * </code></blockquote>
     */
    public void testIsSTDTimeString() {
        // Input string and expected STD string (empty when the input is not a valid STD time)
        String[][] testStrings = new String[][] {{"2014:13:24::01:02:03.234", ""},
                                                 {"2015-1-2::23:12:34", "2015:01:02::23:12:34.000"},
                                                 {"1950:12:32::12:24:23.4", ""},
                                                 {"2012:5:7::9:7:8.234", "2012:05:07::09:07:08.234"},
                                                 {"2013:03:05::24:00:00", ""},
                                                 {"1950-1-1::0:0:60", "00:01:00.000"},
                                                 {"1999:12:31::23:59:59.999", "1999:12:31::23:59:59.999"},
                                                 {"2000:07:01::20:60:00", ""},
                                                 {"1991:11:11::12:40:61", ""}};
        for (int i = 0; i < testStrings.length; i++) {
            String timeString = testStrings[i][0];
            String expectString = testStrings[i][1];
            // An empty expected string marks an input that must be rejected. The cases cover month
            // 13, day 32, hour 24, minute 60 and second 61.
            boolean isSTD = !expectString.isEmpty();
            assertEquals("Time.isSTDTimeString " + timeString, isSTD, Time.isSTDTimeString(timeString)); 
            if (isSTD) {
                // Only accepted strings are parsed. Second 60 carries into the next minute:
                // "1950-1-1::0:0:60" prints as 00:01:00.000, shown without a date because it falls
                // on the first day of 1950.
                final Time t = new Time(timeString);
                assertEquals("Time.isSTDTimeString valid time:" + timeString, expectString, t.toString());
            }
        }
    }
    
    /**
     * Tests method {@linkplain Time.fromString}:
     * <blockquote><code>
     * public void fromString(java.lang.String timeString)<br>
     * public void fromString(java.lang.String timeString, int fmt)
     * </code></blockquote>
     * Parse a time from a date/time string in the specified format.
     */
    public void testFromString() {
        final Time t = new Time();

        // Test parsing STD or decimal second values.
        final double sec = 1812650405.867;
        // The same instant is given once in STD text and once as a plain decimal number of
        // seconds. Both must give the same getSec value.
        String[] list = {"2007:06:10::18:00:05.867", Double.toString(sec)};
        for (int i = 0; i < list.length; i++) {
            // The string with double quotes around it must parse the same, so quoting is stripped
            // before the format is detected.
            t.fromString(list[i]);
            assertEquals("Time.fromString('" + list[i] + "')",
                         sec, t.getSec(), TOLERANCE);

            // Test parsing quoted strings
            t.fromString("\"" + list[i] + "\"");
            assertEquals("Time.fromString('\"" + list[i] + "\"')",
                         sec, t.getSec(), TOLERANCE);
        }

        // Every format group is parsed into one reused Time. Its whole and fractional seconds are
        // checked separately against the fifth entry of the group.
        for (int i = 0; i < TIME_TESTS.length; i += 5) {
            Object fmtObj = TIME_TESTS[i + 0];
            String format = fmtObj.toString();
            double wsecTol = ((Number) TIME_TESTS[i + 1]).doubleValue();
            double fsecTol = ((Number) TIME_TESTS[i + 2]).doubleValue();
            String strings[] = (String[]) TIME_TESTS[i + 3];
            double times[] = (double[]) TIME_TESTS[i + 4];
            int  fmtlen = strings.length;
            int  fmt = Parser.find("Std,Acq,Epoch,Norad,TCR,Vax,Filename,HMS,YMD,ISO8601,Full_Std,AcqDate,AcqTime",
                                   format, -1);
            for (int j = 0; j < fmtlen; j++) {
                t.fromString(strings[j], fmt);

                // The whole-second tolerance is 0.0 for every group, so the date and time fields
                // must map to exactly the expected second. Only the fraction gets TOL_MS.
                assertEquals("Time.parse(..) fmt=" + format + " t=" + strings[j] + " (wsec)",
                             times[j * 2 + 0], t.getWSec(), wsecTol);
                assertEquals("Time.parse(..) fmt=" + format + " t=" + strings[j] + " (fsec)",
                             times[j * 2 + 1], t.getFSec(), fsecTol);
            }
        }
        
        // Test alternative way of finding the correct format if "-" is included
        String altFormat[] = {"2014-05-04::11:12:13", "2012-03-30::12:20:30.333", " 2012-03-30::12:20:30.123 "};
        String stdFormat[] = {"2014:05:04::11:12:13.000", "2012:03:30::12:20:30.333", "2012:03:30::12:20:30.123"};
        // Dashes in the date part and spaces around the string are accepted by the one-argument
        // fromString, which then prints in normal STD form.
        for (int i = 0; i < altFormat.length; i++) {
            t.fromString(altFormat[i]);
            assertEquals(altFormat[i] + " treated as alternate STD format", stdFormat[i], t.toString());
        }
        fromStringExcessiveDigits(); // Test more than 10 digits following decimal
        fromString_ACQ();
        fromString_STD();
        fromString_HMS();
        fromString_TCR();
        fromString_EPOCH();
        // altFormat is passed along only so that the ISO helper can size its loop over three
        // alternate strings.
        fromString_ISO(altFormat);
        fromString_SimpleDateFormat();
        fromStringACQDATE();
        fromStringACQTIME();
        fromStringBadTimeString();
    }
    
    /**
     * Each string is parsed with its group's format code. Whole seconds must match exactly, and
     * the fraction must match to a femtosecond for every group except NORAD.
     */
    private void fromStringExcessiveDigits() {
        // Parse time strings with more fractional digits than a double can hold
        final Time t = new Time();

        for (int i = 0; i < TIME_TESTS_EXCESSIVE_PREC.length; i += 5) {
            Object fmtObj = TIME_TESTS_EXCESSIVE_PREC[i + 0];
            String format = fmtObj.toString();
            double wsecTol = ((Number) TIME_TESTS_EXCESSIVE_PREC[i + 1]).doubleValue();
            double fsecTol = ((Number) TIME_TESTS_EXCESSIVE_PREC[i + 2]).doubleValue();
            String strings[] = (String[]) TIME_TESTS_EXCESSIVE_PREC[i + 3];
            double times[] = (double[]) TIME_TESTS_EXCESSIVE_PREC[i + 4];
            int  fmtlen = strings.length;
            int  fmt = Parser.find("Std,Acq,Epoch,Norad,TCR,Vax,Filename,HMS,YMD,ISO8601,Full_Std,AcqDate,AcqTime",
                                   format, -1);
            for (int j = 0; j < fmtlen; j++) {
                // Strings with 19 fractional digits must not overflow or fail. The first string
                // rounds up into the next whole second, as TIME_VALUES_EXCESSIVE_PREC expects.
                t.fromString(strings[j], fmt);
   
                assertEquals("Time.parse(..) fmt=" + format + " t=" + strings[j] + " (wsec)",
                             times[j * 2 + 0], t.getWSec(), wsecTol);
                assertEquals("Time.parse(..) fmt=" + format + " t=" + strings[j] + " (fsec)",
                             times[j * 2 + 1], t.getFSec(), fsecTol);
   
            }
        }
    }
    
    /**
     * Test Parsing ACQ DATE AND TIME values.  Support accepting one or two digits for all portions of the
     * DoY:hour:minute:second integers.  Example, all of them should return the same value:
     * 2014.3:2:2:2
     * 2014.03:2:2:2
     * 2014.3:2:2:02
     * 2014.003:2:2:02
     * 14.003:2:2:02
     * 14.3:02:02:02
     * 14.3:02:02:02
     * 14.03:02:02:02
     * 14.003:2:2:02 
     */
    private static void fromString_ACQ() {
        final Time t = new Time();
        
        // Test 4 and 2 digit years
        t.fromString("1999.333:12:34:56", Time.ACQ);
        // Day 333 of 1999 is 1-based: the months up to October hold 304 days, so day 333 is
        // November 29.
        assertEquals("Time.fromString(\"1999.333:12:34:56\", ACQ)", 
                     "1999:11:29::12:34:56.000", t.toString());
        
        // A two-digit year 99 must give 1999, the same result as the four-digit form above.
        t.fromString("99.333:12:34:56", Time.ACQ);
        assertEquals("Time.fromString(\"99.333:12:34:56\", ACQ)", 
                     "1999:11:29::12:34:56.000", t.toString());
        
        // Each row holds an ACQ input and its expected STD text. Fractions longer than
        // milliseconds print as .123 because the default toString shows three decimals, and a bare
        // trailing dot means zero fraction. Time-only rows print without a date, and date-only
        // rows print midnight.
        final String supportedACQStrings[][] = {
                {"2014.234:16:47:58.123", "2014:08:22::16:47:58.123",},
                {"1967.234:16:47:58","1967:08:22::16:47:58.000"},
                {"14.234:16:47:58.123", "2014:08:22::16:47:58.123"},
                {"2014.12:3:4:5.123", "2014:01:12::03:04:05.123"},
                {"2014.1:3:4:5", "2014:01:01::03:04:05.000"},
                {"2014.234:16:47:58.1234567890123456789", "2014:08:22::16:47:58.123"},
                {"2014.234:16:47:58.", "2014:08:22::16:47:58.000"},
                // Test time only support
                {"16:47:58.123", "16:47:58.123"},
                {"16:47:58", "16:47:58.000"},
                {"4:5:6.123", "04:05:06.123"},
                {"3:4:6", "03:04:06.000"},
                {":23:36:47.123", "23:36:47.123"},
                {":23:36:47", "23:36:47.000"},
                {":4:5:6.123", "04:05:06.123"},
                {":2:3:4", "02:03:04.000"},
                // Test DATE only support
                {"2014.123", "2014:05:03::00:00:00.000"},
                {"14.123", "2014:05:03::00:00:00.000"},
                {"2014.123:", "2014:05:03::00:00:00.000"},
                {"14.123:", "2014:05:03::00:00:00.000"},
                // Test YYYYMMDD and YYMMDD dates with a time
                {"20140213:23:36:47.123", "2014:02:13::23:36:47.123"},
                {"20141203:23:36:47", "2014:12:03::23:36:47.000"},
                {"141213:23:36:47.123", "2014:12:13::23:36:47.123"},
                {"140203:23:36:47", "2014:02:03::23:36:47.000"},
                {"20141213:2:3:4.123", "2014:12:13::02:03:04.123"},
                {"20141213:2:3:4", "2014:12:13::02:03:04.000"},
                // Test Date Only
                {"20141213", "2014:12:13::00:00:00.000"},
                {"141213", "2014:12:13::00:00:00.000"},
                {"20141213:", "2014:12:13::00:00:00.000"},
                {"141213:", "2014:12:13::00:00:00.000"},
            };
        // One Time is reused, so a date-only string must also reset the time of day left by the
        // previous row. The midnight expectations check that.
        for (String acqStrPair[] : supportedACQStrings) {
            t.fromString(acqStrPair[0], Time.ACQ);
            assertEquals("Time.fromString(" + acqStrPair[0] + ", ACQ)", acqStrPair[1], t.toString());
        } 
    }
    
    /**
     * Test Parsing STD DATE AND TIME values.  Support accepting two or four digits to the year.
     */
    private static void fromString_STD() {
        final Time t = new Time();

        // Two-digit years map to 2014 for 14 and 1978 for 78. The "T:" prefix is skipped. A 1950
        // date prints as day count and time: 1950:05:19 is day 138 counted from 0.
        final String supportedSTDStrings[][] = {
            {"2014:12:13::16:47:58.123", "2014:12:13::16:47:58.123",},
            {"1978:12:13::16:47:58","1978:12:13::16:47:58.000"},
            {"14:12:13::16:47:58.123", "2014:12:13::16:47:58.123"},
            {"78:12:13::16:47:58", "1978:12:13::16:47:58.000"},
            {"2014:1:2::3:4:5.123", "2014:01:02::03:04:05.123"},
            {"2014:1:2::3:4:5", "2014:01:02::03:04:05.000"},
            {"2014:12:13::16:47:58.1234567890123456789", "2014:12:13::16:47:58.123"},
            {"2014:12:13::16:47:58.", "2014:12:13::16:47:58.000"},
            // Test time only support
            {"16:47:58.123", "16:47:58.123"},
            {"16:47:58", "16:47:58.000"},
            {"4:5:6.123", "04:05:06.123"},
            {"3:4:6", "03:04:06.000"},
            // STD  time format with dashes
            {"2014-12-13::16:47:58.123", "2014:12:13::16:47:58.123",},
            {"1978-12-13::16:47:58","1978:12:13::16:47:58.000"},
            {"14-12-24::16:47:58.456", "2014:12:24::16:47:58.456",},
            {"78-12-13::16:47:58", "1978:12:13::16:47:58.000"},
            {"2014-1-2::3:4:5.123", "2014:01:02::03:04:05.123"},
            {"14-1-2::3:4:5", "2014:01:02::03:04:05.000"},
            // STD with a "T:" prefix
            {"T:2015-3-14::9:26:53.589", "2015:03:14::09:26:53.589",},
            {"T:1950:05:19::9:15:0", "138::09:15:00.000",},
            
        };
        
        // Each input is parsed with the STD code, so the dash variants prove that the STD parser
        // itself accepts dashes, not only the format detection in the one-argument fromString.
        for (String stdStrPair[] : supportedSTDStrings) {
            t.fromString(stdStrPair[0], Time.STD);
            assertEquals("Time.fromString(" + stdStrPair[0] + ", STD)", stdStrPair[1], t.toString());
        } 
    }
    
    private static void fromString_HMS() {
        final Time t = new Time();

        // HMS strings give a time on the first day of 1950, so the expected output has no date
        // part.
        final String supportedHMSStrings[][] = {
            {"16:47:58.123", "16:47:58.123",},
            {"16:47:58","16:47:58.000"},
            {"4:5:6.123", "04:05:06.123"},
            {"3:4:6", "03:04:06.000"},
            {"16:47:58.1234567890123456789", "16:47:58.123"},
            {"16:47:58.", "16:47:58.000"},
        };
        
        for (String hmsStrPair[] : supportedHMSStrings) {
            t.fromString(hmsStrPair[0], Time.HMS);
            assertEquals("Time.fromString(" + hmsStrPair[0] + ", HMS)", hmsStrPair[1], t.toString());
        }
        
        // YMD strings give midnight of that date. Two-digit years follow the same mapping as STD:
        // 14 gives 2014 and 78 gives 1978.
        final String supportedYMDStrings[][] = {
                {"2014:12:13", "2014:12:13::00:00:00.000",},
                {"14:12:13", "2014:12:13::00:00:00.000",},
                {"78:12:27", "1978:12:27::00:00:00.000",},
        };
            
            // Support for two or four digit years
            for (String ymdStrPair[] : supportedYMDStrings) {
                t.fromString(ymdStrPair[0], Time.YMD);
                assertEquals("Time.fromString(" + ymdStrPair[0] + ", YMD)", ymdStrPair[1], t.toString());
            }
    }
    
    // format: Daynumber:hour:minute:second, one to three digits for the day number.
    // The day number is taken in the current year, so the expected month and day depend on
    // whether the current year is a leap year.
    private static void fromString_TCR() {
        final Time t = new Time();
        
        // Each row holds the TCR input, the expected month-day-time for a common year and the one
        // for a leap year. Day 123 in a common year is May 3 (31 + 28 + 31 + 30 = 120 days before
        // it); in a leap year it is May 2. Day 78 is March 19 or March 18. The year is prefixed at
        // run time.
        final String supportedTCRStrings[][] = {
                {"123:12:34:56.789", ":05:03::12:34:56.789", ":05:02::12:34:56.789"},
                {"012:12:34:56",":01:12::12:34:56.000", ":01:12::12:34:56.000"},
                {"78:2:4:6", ":03:19::02:04:06.000", ":03:18::02:04:06.000"},
                {"9:2:3:4.567", ":01:09::02:03:04.567", ":01:09::02:03:04.567"},
                {"30:02:33:04.1234567890123456789", ":01:30::02:33:04.123", ":01:30::02:33:04.123"},
                {"30:02:33:04.", ":01:30::02:33:04.000", ":01:30::02:33:04.000"},
        };
        
        // TCR strings carry no year and take the current one, so the expected text is built from
        // the current year, and its leap status picks column 1 or 2.
        final int year = Time.currentTime().getYear();
        final int expIndex = Time.isLeapYear(year) ? 2 : 1; 
        for (String tcrStrPair[] : supportedTCRStrings) {
            t.fromString(tcrStrPair[0], Time.TCR);
            assertEquals("Time.fromString(" + tcrStrPair[0] + ", TCR)", year + tcrStrPair[expIndex], t.toString());
        }
        
        // VAX dates accept a one-digit day and a bare trailing dot. Month names are three
        // upper-case letters.
        final String supportedVAXStrings[][] = {
                {"23-AUG-1989:12:34:56.789", "1989:08:23::12:34:56.789"},
                {"4-DEC-2013:2:4:6.789", "2013:12:04::02:04:06.789"},
                {"4-DEC-1989:2:4:6","1989:12:04::02:04:06.000"},
                {"4-DEC-1989:2:4:6.", "1989:12:04::02:04:06.000"},
        };
        
        for (String vaxStrPair[] : supportedVAXStrings) {
            t.fromString(vaxStrPair[0], Time.VAX);
            assertEquals("Time.fromString(" + vaxStrPair[0] + ", VAX)", vaxStrPair[1], t.toString());
        }
        
        
    }
    
    private static void fromString_EPOCH() {
        final Time t = new Time();
        
        // 12345678 seconds is 142 whole days (12268800 s) plus 76878 s, which is 21:21:18. Day 142
        // counted from 0 is May 23 in a common year, and 2013 and 1987 are both common years, so
        // both give the same month and day.
        final String supportedEPOCHStrings[][] = {
            {"2013:12345678.987", "2013:05:23::21:21:18.987"},
            {"1987:12345678","1987:05:23::21:21:18.000"},
            {"1987:12345678.","1987:05:23::21:21:18.000"},
        };
        
        for (String epochStrPair[] : supportedEPOCHStrings) {
            t.fromString(epochStrPair[0], Time.EPOCH);
            assertEquals("Time.fromString(" + epochStrPair[0] + ", EPOCH)", epochStrPair[1], t.toString());
        }
        
        final String timeStrs[] = { "2011:06:29::12:49:01.123",
                                    "2011:06:29::12:49:01.654321",
                                    "2011:06:29::12:49:01.123456789",
                                    "2011:06:29::12:49:01.123456789012",
                                    "2011:06:29::12:49:01.123456789012345"};
        // Three values per string: expected whole seconds, expected fraction and a tolerance that
        // narrows from milli to femto seconds as the string gains digits.
        final double expVals[] = {
                                    1940503741.0, 0.123,            TOL_MS,  // whole seconds, fractional seconds, tolerance
                                    1940503741.0, 0.654321,         TOL_MuS, 
                                    1940503741.0, 0.123456789,      TOL_NS, 
                                    1940503741.0, 0.123456789012,   TOL_PS, 
                                    1940503741.0, 0.123456789012345,TOL_FS};
        int ii = 0;
        // The Java assert runs only when assertions are enabled. The assertEquals below checks the
        // same table shape in every run.
        assert timeStrs.length == (expVals.length / 3);
        assertEquals("Invalid test data: expVals.size (" + expVals.length + ") MUST BE (3 * timeStrs.size)",
                timeStrs.length*3, expVals.length);
        for (final String str : timeStrs) {
            final double expWSec = expVals[ii];
            final double expFSec = expVals[ii+1];
            final double fsecTol = expVals[ii+2];
            
            t.fromString(str, Time.STD);
            
            // Whole seconds are compared with no tolerance argument, so the fraction must never
            // leak into them, even with fifteen fractional digits.
            assertEquals("Time.fromString('" + str + "') wsec", expWSec, t.getWSec());
            assertEquals("Time.fromString('" + str + "') fsec", expFSec, t.getFSec(), fsecTol);
            // Checks that getSec equals the sum of the two parts within the same tolerance. A sum
            // near 1.9e9 cannot hold femtoseconds, so the tolerance is the only limit here.
            assertEquals("Time.fromString('" + str + "') sec ", 
                         (expWSec + expFSec), t.getSec(), fsecTol);
            ii += 3;
        }
    }
    
    /**
     * Each row of weekNumbers gives one day in three ISO forms: calendar date, week date and
     * ordinal date. For example, "2004-W53-6", the Saturday of week 53 of 2004, is 2005-01-01.
     * "2008-12-29" belongs to week 1 of 2009 because ISO week 1 is the week that contains January
     * 4.
     */
    private static void fromString_ISO(String altFormat[]) {
        final Time t = new Time();
        // Equivalent calendar, week and ordinal dates, three per row
        final String[] weekNumbers = { "2005-01-01",    "2004-W53-6", "2005-001",
                                       "2005-01-02",    "2004-W53-7", "2005-002",
                                       "2005-12-31",    "2005-W52-6", "2005-365",
                                       
                                       "2007-01-01",    "2007-W01-1", "2007-001",
                                       "2007-12-30",    "2007-W52-7", "2007-364",
                                       "2007-12-31",    "2008-W01-1", "2007-365", 
                                       
                                       "2008-01-01",    "2008-W01-2", "2008-001",
                                       "2008-12-29",    "2009-W01-1", "2008-364",
                                       "2008-12-31",    "2009-W01-3", "2008-366",
                                       "2009-01-01",    "2009-W01-4", "2009-001",
                                       
                                       "2009-12-31",    "2009-W53-4", "2009-365",
                                       "2010-01-03",    "2009-W53-7", "2010-003",
                                       
                                       "2009-12-31",    "2009-W53-4", "2009-365",
                                       "2010-01-01",    "2009-W53-5", "2010-001",
                                       "2010-01-02",    "2009-W53-6", "2010-002",
                                       "2010-01-03",    "2009-W53-7", "2010-003",
                                       
                                       "2008-12-28",    "2008-W52-7", "2008-363",
                                       "2008-12-29",    "2009-W01-1", "2008-364",
                                       "2008-12-30",    "2009-W01-2", "2008-365",
                                       "2008-12-31",    "2009-W01-3", "2008-366",
                                       "2009-01-01",    "2009-W01-4", "2009-001",
                                       
                                       "2016-01-07",    "2016-W01-4", "2016-007" };
        final Time t0 = new Time();
        final Time t1 = new Time();
        final Time t2 = new Time();
        
        // For each row the three forms are parsed alone and then with the same time in extended
        // and basic notation, with a dot and with a comma as the decimal mark. Time.equals must
        // report all three forms equal each time.
        for (int i = 0; i < weekNumbers.length; i += 3) {
            t0.fromString(weekNumbers[i + 0], Time.ISO8601);
            t1.fromString(weekNumbers[i + 1], Time.ISO8601);
            t2.fromString(weekNumbers[i + 2], Time.ISO8601);

            assertEquals("Time.fromString('" + weekNumbers[i+1] + "', ISO8601)", t0, t1);
            assertEquals("Time.fromString('" + weekNumbers[i + 2] + "', ISO8601)", t0, t2);

            t0.fromString(weekNumbers[i + 0] + "T12:34:56.789", Time.ISO8601);
            t1.fromString(weekNumbers[i + 1] + "T12:34:56.789", Time.ISO8601);
            t2.fromString(weekNumbers[i + 2] + "T12:34:56.789", Time.ISO8601);
            
            assertEquals("Time.fromString('" + weekNumbers[i + 1] + "T12:34:56.789', ISO8601)", t0, t1);
            assertEquals("Time.fromString('" + weekNumbers[i + 2] + "T12:34:56.789', ISO8601)", t0, t2);

            t0.fromString(weekNumbers[i + 0] + "T123456.789", Time.ISO8601);
            t1.fromString(weekNumbers[i + 1] + "T123456.789", Time.ISO8601);
            t2.fromString(weekNumbers[i + 2] + "T123456.789", Time.ISO8601);

            assertEquals("Time.fromString('" + weekNumbers[i + 1] + "T123456.789', ISO8601)", t0, t1);
            assertEquals("Time.fromString('" + weekNumbers[i + 2] + "T123456.789', ISO8601)", t0, t2);

            t0.fromString(weekNumbers[i + 0] + "T12:34:56,789", Time.ISO8601);
            t1.fromString(weekNumbers[i + 1] + "T12:34:56,789", Time.ISO8601);
            t2.fromString(weekNumbers[i + 2] + "T12:34:56,789", Time.ISO8601);
            
            assertEquals("Time.fromString('" + weekNumbers[i + 1] + "T12:34:56,789', ISO8601)", t0, t1);
            assertEquals("Time.fromString('" + weekNumbers[i + 2] + "T12:34:56,789', ISO8601)", t0, t2);

            t0.fromString(weekNumbers[i + 0] + "T123456,789", Time.ISO8601);
            t1.fromString(weekNumbers[i + 1] + "T123456,789", Time.ISO8601);
            t2.fromString(weekNumbers[i + 2] + "T123456,789", Time.ISO8601);

            assertEquals("Time.fromString('" + weekNumbers[i + 1] + "T123456,789', ISO8601)", t0, t1);
            assertEquals("Time.fromString('" + weekNumbers[i + 2] + "T123456,789', ISO8601)", t0, t2);
        }

        // timezones
        for (int i = 0; i < weekNumbers.length; i++) {
            // Every date form is tried with every timezone suffix. The expected time is the bare
            // date plus the time of day, then ISO8601_DT[j] hours are subtracted. A "+01" string is
            // thus expected one hour before the same string with "Z".
            for (int j = 0; j < ISO8601_TZ.length; j++) {
                // Test T00:00:00 with timezones
                t.fromString(weekNumbers[i], Time.ISO8601);
                // The integer product is converted to double for addSec. For "+01" this subtracts
                // 3600 s, and for "-11" it adds 39600 s.
                t.addSec(-ISO8601_DT[j] * 3600);

                // Without a tolerance the overload compares whole Time objects with equals.
                // Midnight adds no fraction, so the expected and parsed values must match exactly.
                checkTimeFromString(t, weekNumbers[i] + "T00:00:00" + ISO8601_TZ[j], Time.ISO8601);
                checkTimeFromString(t, weekNumbers[i] + "T00:00:00.000" + ISO8601_TZ[j], Time.ISO8601);
                checkTimeFromString(t, weekNumbers[i] + "T000000" + ISO8601_TZ[j], Time.ISO8601);
                checkTimeFromString(t, weekNumbers[i] + "T000000.000" + ISO8601_TZ[j], Time.ISO8601);

                // Test T24:00:00 with timezones
                t.fromString(weekNumbers[i], Time.ISO8601);
                // 24:00:00 on a day is expected to equal midnight of the next day, so 86400 s is
                // added before the offset.
                t.addSec(86400.0);
                t.addSec(-ISO8601_DT[j] * 3600);

                checkTimeFromString(t, weekNumbers[i] + "T24:00:00" + ISO8601_TZ[j], Time.ISO8601);
                checkTimeFromString(t, weekNumbers[i] + "T24:00:00.000" + ISO8601_TZ[j], Time.ISO8601);
                checkTimeFromString(t, weekNumbers[i] + "T240000" + ISO8601_TZ[j], Time.ISO8601);
                checkTimeFromString(t, weekNumbers[i] + "T240000.000" + ISO8601_TZ[j], Time.ISO8601);

                // Test T12:34:56 with timezones
                t.fromString(weekNumbers[i], Time.ISO8601);
                // The time of day is added as a parsed seconds value. These checks pass TOL_MS and
                // compare getSec, which allows for rounding in the added fraction.
                t.addSec(Time.parseTime("12:34:56"));
                t.addSec(-ISO8601_DT[j] * 3600);

                checkTimeFromString(t, weekNumbers[i] + "T12:34:56" + ISO8601_TZ[j], Time.ISO8601, TOL_MS);
                checkTimeFromString(t, weekNumbers[i] + "T12:34:56.000" + ISO8601_TZ[j], Time.ISO8601, TOL_MS);
                checkTimeFromString(t, weekNumbers[i] + "T123456" + ISO8601_TZ[j], Time.ISO8601, TOL_MS);
                checkTimeFromString(t, weekNumbers[i] + "T123456.000" + ISO8601_TZ[j], Time.ISO8601, TOL_MS);

                // Test T12:34:56.789 with timezones
                t.fromString(weekNumbers[i], Time.ISO8601);
                t.addSec(Time.parseTime("12:34:56.789"));
                t.addSec(-ISO8601_DT[j] * 3600);

                checkTimeFromString(t, weekNumbers[i] + "T12:34:56.789" + ISO8601_TZ[j], Time.ISO8601, TOL_MS);
                checkTimeFromString(t, weekNumbers[i] + "T123456.789" + ISO8601_TZ[j], Time.ISO8601, TOL_MS);

            }
        }
        
        // Alternate ISO format with a space instead of 'T'
        final String[] altISOFormat = {"2014-05-04 11:12:13", "2012-03-30 12:20:30.333", " 2012-03-30 12:20:30.123 "};
        // The expected ISO text ends in Z and keeps three decimals even when the input has no
        // fraction. The leading and trailing spaces of the third input are dropped.
        final String[] isoFormat    = {"2014-05-04T11:12:13.000Z", "2012-03-30T12:20:30.333Z", "2012-03-30T12:20:30.123Z"};
        for (int i = 0; i < altFormat.length; i++) {
            // The one-argument fromString must detect a date and time separated by a space as
            // ISO8601, without being given the format code.
            t.fromString(altISOFormat[i]);
            assertEquals(altFormat[i] + " treated as alternate ISO format", isoFormat[i], t.toString(Time.ISO8601, 3));
        }
        
        // Check no FSEC
        t.fromString("19930225_144257", Time.FILENAME);
        assertEquals("Time.fromString FMT=FILENAME & no fsec", "1993:02:25::14:42:57.000", t.toString());
        // An ISO time that ends in a bare dot has no fraction digits and must read as .000 rather
        // than fail.
        t.fromString("1993-02-25T14:42:57.", Time.ISO8601);
        assertEquals("Time.fromString FMT=ISO8601 ending in . & no fsec", "1993:02:25::14:42:57.000", t.toString());
       
        // ISO8601 24:00:00
        t.fromJ1950(86400.0);
        // A time-only ISO string "24:00:00Z" means the end of the first day of 1950, which is
        // 86400 s. The full date form must give the same value.
        checkTimeFromString(t, "24:00:00Z", Time.ISO8601);
        checkTimeFromString(t, "24:00:00.000Z", Time.ISO8601);
        checkTimeFromString(t, "1950-01-01T24:00:00.000Z", Time.ISO8601);
        
        // Test invalid time string
        final String invalidTimeStr = "T12:34:56.000Z"; 
        // A string holding only the time designator and time, with no date or hour before the T,
        // must make fromString throw MidasException. The helper is given the target object, the
        // method name and its arguments.
        assertException("Time.fromString('T12:34:56.000Z', ISO8601) invalid time string", MidasException.class, t, 
                        "fromString", new Object[] {"T12:34:56.000Z", Time.ISO8601});
        
    }
    
    private static void fromString_SimpleDateFormat()
    {
        final Time t = new Time();

        // [0]=time string, [1]=expected STD string, [2]=format, [3]=decimal places
        final String timeString__expectedSTD_SimpleDateFormat_Array[][] = {
                {"2007-08-06 10:30:14.745456789012345", "2007:08:06::10:30:14.745456789012345", "yyyy-MM-dd hh:mm:ss.SSSSSSSSSSSSSSS", "15"},
                {"WED JAN 01 2014 01:02:03.99999", "2014:01:01::01:02:03.99999", "EEE MMM dd yyyy hh:mm:ss.SSSSS", "5"},
                {"29 Dec 2012 23:59:59.1234, SAT", "2012:12:29::23:59:59.1234", "dd MMM yyyy HH:mm:ss.SSSS, EEE", "4"},
                {"T:2015-3-14::9:26:53.589793238462", "2015:03:14::09:26:53.589793238462", "STD", "12"}}; 

        int dp = 0;
        String timeString = null;
        String expandedSimpleDateFormat = null;

        for (String timeString_SimpleDateFormatGroup[] : timeString__expectedSTD_SimpleDateFormat_Array)
        {
            // The fourth column is the number of decimals passed to toString, chosen to match how
            // many fraction digits each input carries. The STD output can then show them all.
            dp = Integer.parseInt(timeString_SimpleDateFormatGroup[3]);
            timeString = timeString_SimpleDateFormatGroup[0];
            expandedSimpleDateFormat = timeString_SimpleDateFormatGroup[2];

            // The two-String fromString takes a date pattern or, as in the last row, a format
            // name. Upper-case day and month names such as "WED JAN" are accepted.
            t.fromString(timeString, expandedSimpleDateFormat);
            assertEquals("Time.fromString(" + timeString + ", " + expandedSimpleDateFormat + ")", timeString_SimpleDateFormatGroup[1], t.toString(dp));
        }
    }
    
    /**
     * Test Parsing ACQ DATE values with two or four digit years.
     */
    private static void fromStringACQDATE() {
        final Time t = new Time();
        
        // Test 4 and 2 digit years
        t.fromString("1999.333", 12);
        // 12 is the AcqDate code from the format list. Day 333 of 1999 gives November 29 at
        // midnight, since an AcqDate string has no time part.
        assertEquals("Time.fromString(\"1999.333\", DATE_ACQ)", 
                     "1999:11:29::00:00:00.000", t.toString());
        
        t.fromString("99.333", 12);
        assertEquals("Time.fromString(\"99.333\", DATE_ACQ)", 
                     "1999:11:29::00:00:00.000", t.toString());
        
        final String supportedACQStrings[][] = {
                {"2014.123", "2014:05:03::00:00:00.000"},
                {"14.123", "2014:05:03::00:00:00.000"},
                {"2014.123:", "2014:05:03::00:00:00.000"},
                {"14.123:", "2014:05:03::00:00:00.000"},
            };
        // A trailing colon after the day number is accepted and still gives midnight.
        for (String acqStrPair[] : supportedACQStrings) {
            t.fromString(acqStrPair[0], 12);
            assertEquals("Time.fromString(" + acqStrPair[0] + ", DATE_ACQ)", acqStrPair[1], t.toString());
        } 
    }
    
    private static void fromStringACQTIME() {
        final Time t = new Time();
        
        // 13 is the AcqTime code. A time-only string prints without a date, the same as HMS.
        t.fromString("16:47:58", 13);
        assertEquals("Time.fromString(16:47:58, TIME_ACQ)", 
                     "16:47:58.000", t.toString());
    }
    
    private static void fromStringBadTimeString() {
        final Time t = new Time();
        // Pairs of format name and bad strings. Every string has a letter g in a numeric field or
        // a second decimal point, and each one must make fromString throw MidasException in that
        // format.
        final Object errTimeStrs[] = {
                // Non Numeric Time Strings
                "STD",     new String[]{
                  "20g4:14:11::12:13:14.99", "2014:g4:11::12:11:14.99", "2014:14:g1::12:11:14.99",
                  "2014:14:11::1g:11:14.99", "2014:14:g1::12:g1:14.99", "2014:14:11::12:11:g4.99",
                  "2014:14:g1::12:11:14.9g", "2014:14:g1::12:11:14.9.9"
                },
                "ISO8601", new String[] {"2g14-14-11T12:11:14.99", "2014-1g-11T12:11:14.99",
                  "2014-14-g1T12:11:14.99", "2014-14-11T1g:11:14.99", "2014-14-11T12:g1:14.99",
                  "2014-14-11T12:11:1g.99", "2014-14-11T12:11:14.g9", "2014-14-11T12:11:14.9.9"}, 
                "ACQ",     new String[]{ 
                  "1g.91:12:11:14.99", "14.g1:12:11:14.99", "14.91:1g:11:14.99",
                  "14.91:12:g1:14.99", "14.91:12:11:1g.99", "14.91:12:11:14.g9",
                  "14.91:12:11:14.9.9"
                },
                "EPOCH",   new String[]{ 
                  "g014:7819870.99", "2014:781987g.99", "2014:7819870.9g", "2014:7819870.9.9"
                },
                "FILENAME", new String[]{ 
                  "20140g01_12111099", "20140401_g2111099", "20140401_121g1099",
                  "20140401_12111g99", "20140401_1211109g",
                },
                "NORAD",   new String[]{
                  "14g91.50776620370372633", "14091.507766203g0372633", "14091.50776620.370372633"
                },
                "TCR",     new String[]{ 
                  "g1:12:11:10.99", "91:1g:11:10.99", "91:12:g1:10.99", "91:12:11:1g.99", "91:12:11:10.g9",
                  "91:12:11:10.9.9"
                },
                "VAX",     new String[]{ 
                  "1g-APR-2014:12:11:10.99", "11-APR-2g14:12:11:10.99", "11-APR-2014:1g:11:10.99",
                  "11-APR-2014:12:g1:10.99", "11-APR-2014:12:11:1g.99", "11-APR-2014:12:11:10.g9",
                  "11-APR-2014:12:11:10.9.9"
                },
                "HMS",     new String[]{
                  "g2:11:10.99", "12:1g:10.99", "12:11:1g.99", "12:11:10.g9", "12:11:10.9.9"
                },
                "YMD",     new String[]{
                  "201g:04:01", "2014:g4:01", "2014:04:1g",
                },
        }; // END STRINGS WITH ERRORS
        
        int  fmt;
        boolean allErrorsCaught = true;
        // Failures are counted rather than asserted at once, so every uncaught string is reported
        // before the single assertTrue at the end.
        for (int i = 0; i < errTimeStrs.length; i += 2)
        {
            final String format = errTimeStrs[i + 0].toString();
            final String strings[] = (String[]) errTimeStrs[i + 1];
            final int  fmtlen = strings.length;
            fmt = Parser.find("Std,Acq,Epoch,Norad,TCR,Vax,Filename,HMS,YMD,ISO8601,Full_Std,AcqDate,AcqTime",
                    format, -1);
            for (int j = 0; j < fmtlen; j++)
            {
                try
                {
                    // If parsing returns normally, the string was accepted although it should not
                    // have been. The next two lines record that and warn with the string and
                    // format.
                    t.fromString(strings[j], fmt);
                    // should never get to this point
                    allErrorsCaught = false;
                    Shell.warning("The error in time string " + strings[j] + " format: " + format + " was not caught");
                }
                catch (MidasException e) {}
            }
        }
        assertTrue("All Time Strings With Errors Were Caught: ", allErrorsCaught);
    }
    
    /**
     * Compares with Time.equals, so whole and fractional seconds must both match. Use it only
     * where no rounding is expected.
     */
    private static void checkTimeFromString(final Time exp, 
                                    final String timestr,
                                    final int fmt) {
        Time act = new Time();
        act.fromString(timestr, fmt);
        assertEquals("Time.fromString('" + timestr + "', " + Time.getFormat(fmt) + ")",
                     exp, act);
    }
    
    /**
     * Compares only getSec within tol, for times built by adding parsed fractions where equality
     * of the exact bits would be too strict.
     */
    private static void checkTimeFromString(final Time exp, 
                                            final String timestr,
                                            final int fmt,
                                            final double tol)
    {
        Time act = new Time();
        act.fromString(timestr, fmt);
        assertEquals("Time.fromString('" + timestr + "', " + Time.getFormat(fmt) + ")",
                     exp.getSec(), act.getSec(), tol);
    }
    
    /**
     * Tests method {@linkplain Time.parseTime}:
     * <blockquote><code>
     * public static double parseTime(java.lang.String str)
     * </code></blockquote>
     * parse a time string of format HHMMSS.sss or HH:MM:SS.sss in seconds
     */
    public void testParseTime() {
        // Entry 3 of TIME_TESTS holds the STD strings and entry 4 TIME_VALUES. Each string must
        // parse to its whole plus fractional seconds, compared without a tolerance.
        String strings[] = (String[]) TIME_TESTS[3];
        double times[] = (double[]) TIME_TESTS[4];
        for (int i = 0; i < strings.length; i++) {
            double sec = times[i * 2 + 0] + times[i * 2 + 1];
            assertEquals("Time.parseTime(" + strings[i] + ")", sec,
                         Time.parseTime(strings[i]));
        }
    }

    /**
     * Tests method {@linkplain Time.tod2sec}:
     * <blockquote><code>
     * public static double tod2sec(java.lang.String timeString)
     * </code></blockquote>
     * Convert a time string of format HH:MM:SS.sss or HHMMSS.sss to
     * a time in seconds.
     */
    public void testTod2sec() {
        // tod2sec is checked against the same STD strings and sums, so for these inputs it must
        // agree with parseTime exactly.
        String strings[] = (String[]) TIME_TESTS[3];
        double times[] = (double[]) TIME_TESTS[4];
        for (int i = 0; i < strings.length; i++) {
            double sec = times[i * 2 + 0] + times[i * 2 + 1];
            assertEquals("Time.tod2sec(" + strings[i] + ")", sec,
                         Time.tod2sec(strings[i]));
        }
    }

    /**
     * Tests method {@linkplain Time.fromJ1950}:
     * <blockquote><code>
     * public void fromJ1950(double sec)<br>
     * public void fromJ1950(double wsec, double fsec)
     * </code></blockquote>
     * Set the time from a FP epoch time in seconds.
     */
    public void testFromJ1950() {
        double sec;
        final Time t = new Time();

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            sec = TIME_VALUES[i + 0] + TIME_VALUES[i + 1];
            // The two-argument form must keep the whole seconds exactly. The one-argument form is
            // then checked for the summed value.
            t.fromJ1950(TIME_VALUES[i + 0], TIME_VALUES[i + 1]);

            assertEquals("Time.fromJ1950(wsec,fsec)  t=" + t + " (wsec)",
                         TIME_VALUES[i + 0], t.getWSec(), 0.0);
            assertEquals("Time.fromJ1950(wsec,fsec)  t=" + t + " (fsec)",
                         TIME_VALUES[i + 1], t.getFSec(), TimeTest.TOLERANCE);

            t.fromJ1950(sec);
            assertEquals("Time.fromJ1950(sec) t=" + t, sec, t.getSec(),
                         TimeTest.TOLERANCE);
        }

        // Each MORE_TIME_VALUES row gives an input pair, the expected total and the normalised
        // pair. The fraction always ends up in [0, 1) and whole seconds absorb the rest. For
        // example, -122.9 + -2.3 = -125.2 becomes wsec -126 and fsec 0.8, and 123.5 + -1.9 = 121.6
        // becomes 121 and 0.6. A fraction of 0.9999999 is not carried.
        for (int i = 0; i < TimeTest.MORE_TIME_VALUES.length; i += 5) {
            t.fromJ1950(TimeTest.MORE_TIME_VALUES[i   ],
                        TimeTest.MORE_TIME_VALUES[i+1]);
            assertEquals("Time.fromJ1950(wsec,fsec)  t=" + t + " (sec)",
                         TimeTest.MORE_TIME_VALUES[i+2], t.getSec(),
                         TimeTest.TOLERANCE);
            assertEquals("Time.fromJ1950(wsec,fsec)  t=" + t + " (wsec)",
                         TimeTest.MORE_TIME_VALUES[i+3], t.getWSec(), 0.0);
            assertEquals("Time.fromJ1950(wsec,fsec)  t=" + t + " (fsec)",
                         TimeTest.MORE_TIME_VALUES[i+4], t.getFSec(),
                         TimeTest.TOLERANCE);
        }

        // Runs the day-by-day sweep of MJD, JD and second getters as part of this test.
        _testManyThings();
    }

    /**
     * Tests method {@linkplain Time.toJ1950}:
     * <blockquote><code>
     * public double toJ1950()
     * </code></blockquote>
     * Get the current time as a FP time in seconds (Modified Julian seconds).
     */
    public void testToJ1950() {
        final Time t = new Time();
        double sec;

        // toJ1950, getSec and getMJS are all expected to return the same seconds since 1950 for
        // each table value.
        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            sec = TIME_VALUES[i + 0] + TIME_VALUES[i + 1];
            t.fromJ1950(sec);
            assertEquals("Time.toJ1950() t=" + t, sec, t.toJ1950(),
                         TimeTest.TOLERANCE);
            assertEquals("Time.getSec() t=" + t, sec, t.getSec(),
                         TimeTest.TOLERANCE);
            assertEquals("Time.getMJS() t=" + t, sec, t.getMJS(),
                         TimeTest.TOLERANCE);
        }
    }

    /**
     * Tests method {@linkplain Time.fromCurrent}:
     * <blockquote><code>
     * public void fromCurrent()
     * </code></blockquote>
     * Set the time to be the current time.
     */
    public void testFromCurrent() {
        final Time t = new Time();
        t.fromCurrent();
        // Both sides read the clock, so the check allows 0.1 s for the time between the two calls.
        assertEquals("Time.fromCurrent()", Time.current(), t.getSec(), 0.1);
    }

    /**
     * Tests method {@linkplain Time.currentTime}:
     * <blockquote><code>
     * public static Time currentTime()
     * </code></blockquote>
     * Get the current time.
     */
    public void testCurrentTime() {
        final Time t = Time.currentTime();
        assertEquals("Time.currentTime()", Time.current(), t.getSec(), 0.1);
    }

    /**
     * Test many different things at the same time for increased efficiency.
     */
    private void _testManyThings() {
        double wsec;
        double jd;
        Time t = new Time();

        // Sweeps 25000 whole days from 1950-01-01 (about 68 years) with a zero fraction. At each
        // day the day number, the Julian date and both seconds parts must be exact.
        for (int mjd = 0; mjd < 25000; mjd++) {
            wsec = mjd * 86400.0;
            // 2433282.5 is the Julian date of 1950-01-01 00:00. testGetJD agrees with it:
            // 2433282.5 + 7305 days = 2440587.5 for 1970-01-01.
            jd = mjd + 2433282.5;
            t.fromJ1950(wsec, 0.0);

            assertEquals("getMJD  mjd = " + mjd + " t = " + t, 
                         mjd, t.getMJD());
            assertEquals("getJD   mjd = " + mjd + " t = " + t,
                         jd, t.getJD(), 0.0);
            assertEquals("getWSec mjd = " + mjd + " t = " + t, 
                         wsec, t.getWSec(), 0.0);
            assertEquals("getFSec mjd = " + mjd + " t = " + t, 
                         0.0, t.getFSec(), 0.0);
            assertEquals("getSec  mjd = " + mjd + " t = " + t, 
                         wsec, t.getSec(), TimeTest.TOLERANCE);
        }
    }

    /**
     * Tests method {@linkplain Time.ymd2mjd}:
     * <blockquote><code>
     * public static int ymd2mjd(int year, int month, int day)
     * </code></blockquote>
     * Convert a date expressed as year/month/day to "modified Julian days"
     * (days since 1-JAN-1950).
     * Months are numbered 1-12.
     */
    public void testYmd2mjd() {
        int i, n, mjd;

        Time t = new Time();
        // i steps through TIME_VALUES by 2 while n steps through TIME_DATE by 8, so both point at
        // the same row. ymd2mjd of the row's year, month and day must equal getMJD of the row's
        // seconds.
        for (i = 0, n = 0; i < TIME_VALUES.length;
                i += 2, n += 8) {
            mjd = Time.ymd2mjd(TimeTest.TIME_DATE[n + 0],
                               TimeTest.TIME_DATE[n + 1],
                               TimeTest.TIME_DATE[n + 2]);

            t.fromJ1950(TimeTest.TIME_VALUES[i + 0],
                         TimeTest.TIME_VALUES[i + 1]);
            assertEquals("ymd2mjd(..) t = " + t,
                         t.getMJD(), mjd);
        }
    }

    // TODO: testGetMJD test
    /**
     * Tests method {@linkplain Time.getMJD}:
     * <blockquote><code>
     * public int getMJD()
     * </code></blockquote>
     * Get the modified Julian day of this time.
     */
    public void testGetMJD() {}

    /**
     * Tests method {@linkplain Time.getJD}:
     * <blockquote><code>
     * public double getJD()
     * </code></blockquote>
     * Get the time expressed in Julian Days.
     */
    public void testGetJD() {
        final Time t = new Time();
        t.fromJ1970(0.0);
        // fromJ1970(0) is 1970-01-01 00:00, whose Julian date is 2440587.5. The comparison has no
        // tolerance.
        assertEquals("getJD jd=2440587.5 t=1970:01:01::00:00:00" + t,
                     2440587.5, t.getJD());
    }

    /**
     * Tests method {@linkplain Time.fromJ1970}:
     * <blockquote><code>
     * public void fromJ1970(double sec)
     * </code></blockquote>
     * Set the time from a FP epoch time in seconds since 1-JAN-1970.
     */
    public void testFromJ1970() {
        double sec;
        final Time t = new Time();

        final int days = 7305;                   // # days from 01-Jan-1950 to 01-Jan-1970
        // 7305 days (twenty years with the five leap days 1952 to 1968) times 86400 gives the
        // 631152000 s offset used below.
        assertEquals("Time.J1970TOJ1950 = ", days * 86400, 631152000);

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            // Moving each table value to the 1970 epoch and reading it back must give the original
            // whole seconds exactly. For the 1950 rows the argument is negative.
            sec = TIME_VALUES[i + 0] - 631152000.0 + TIME_VALUES[i + 1];
            t.fromJ1970(sec);

            assertEquals("Time.fromJ1970(sec)  t=" + t + " (wsec)",
                         TIME_VALUES[i + 0], t.getWSec(), 0.0);
            assertEquals("Time.fromJ1970(sec)  t=" + t + " (fsec)",
                         TIME_VALUES[i + 1], t.getFSec(), TimeTest.TOLERANCE);
        }
    }

    /**
     * Tests method {@linkplain Time.fromJ2000}:
     * <blockquote><code>
     * public void fromJ2000(double sec)
     * </code></blockquote>
     * Set the time from a FP epoch time in seconds since 1-JAN-2000.
     */
    public void testFromJ2000() {
        double sec;
        final Time t = new Time();

        final int days = 18262;                  // # days from 01-Jan-1950 to 01-Jan-2000
        // 18262 days (fifty years with twelve leap days, 1952 to 1996) times 86400 gives
        // 1577836800 s.
        assertEquals("Time.J2000TOJ1950 = ", days * 86400, 1577836800);

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            sec = TIME_VALUES[i + 0] - 1577836800.0 + TIME_VALUES[i + 1];
            t.fromJ2000(sec);

            assertEquals("Time.fromJ2000(sec)  t=" + t + " (wsec)",
                         TIME_VALUES[i + 0], t.getWSec(), 0.0);
            assertEquals("Time.fromJ2000(sec)  t=" + t + " (fsec)",
                         TIME_VALUES[i + 1], t.getFSec(), TimeTest.TOLERANCE);
        }
    }

    /**
     * Tests method {@linkplain Time.isLeapYear}:
     * <blockquote><code>
     * static native public boolean isLeapYear(int year)
     * </code></blockquote>
     * Check if a year is a leap year
     */
    public void testIsLeapYear() {
        int i;
        // Steps through four-year blocks from 1950, so i + 2 is always the leap year: 1952, 1956
        // and so on up to 2048. 2000 counts as a leap year in that pattern.
        for (i = 1950; i < 2050; i += 4) {
            assertEquals("Time.isLeapYear(" + (i + 0) + ")", false,
                         Time.isLeapYear(i + 0));
            assertEquals("Time.isLeapYear(" + (i + 1) + ")", false,
                         Time.isLeapYear(i + 1));
            assertEquals("Time.isLeapYear(" + (i + 2) + ")", true,
                         Time.isLeapYear(i + 2));
            assertEquals("Time.isLeapYear(" + (i + 3) + ")", false,
                         Time.isLeapYear(i + 3));
        }

        final Time t = new Time();
        boolean ly;
        double sec;

        // Checks each year at days 0, 100, 200 and 300 counted from 0. The instance isLeapYear
        // must match the static one for the year throughout.
        for (sec = 0.0, i = 1950; i < 2050; i++) {
            ly = Time.isLeapYear(i);
            t.fromJ1950(sec);
            assertEquals("Time.isLeapYear() t=" + t + " year=" + i, ly,
                         t.isLeapYear());
            sec += 86400.0 * 100.0;
            t.fromJ1950(sec);
            assertEquals("Time.isLeapYear() t=" + t + " year=" + i, ly,
                         t.isLeapYear());
            sec += 86400.0 * 100.0;
            t.fromJ1950(sec);
            assertEquals("Time.isLeapYear() t=" + t + " year=" + i, ly,
                         t.isLeapYear());
            sec += 86400.0 * 100.0;
            t.fromJ1950(sec);
            assertEquals("Time.isLeapYear() t=" + t + " year=" + i, ly,
                         t.isLeapYear());

            // After day 300, 66 more days in a leap year (366) or 65 in a common year (365) reach
            // January 1 of the next year, so sec stays aligned with i.
            if (ly) {
                sec += 86400.0 * 66.0;
            } else {
                sec += 86400.0 * 65.0;
            }
        }
    }

    /**
     * Tests method {@linkplain Time.toDateObject}:
     * <blockquote><code>
     * public static java.util.Date toDateObject(double sec)
     * </code></blockquote>
     * Get a <code>Date</code> object for this time.
     */
    public void testToDateObject() {
        double sec;
        long ms;
        Date d;

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            sec = TIME_VALUES[i + 0] + TIME_VALUES[i + 1];
            // Date counts milliseconds from 1970, so the 631152000 s offset is subtracted. The
            // long cast truncates toward zero, which toDateObject must match exactly.
            ms = (long) ((sec - 631152000.0) * 1000.0);
            d = Time.toDateObject(sec);
            assertEquals("Time.toDateObject(sec)  sec=" + sec, ms, d.getTime());
        }
    }

    /**
     * Tests method {@linkplain Time.fromDateObject}:
     * <blockquote><code>
     * public static double fromDateObject(java.util.Date date)
     * </code></blockquote>
     * Get a time from a <code>java.util.Date</code> object.
     */
    public void testFromDateObject() {
        double sec;
        long ms;
        Date d;

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            sec = TIME_VALUES[i + 0] + TIME_VALUES[i + 1];
            ms = (long) ((sec - 631152000.0) * 1000.0);
            d = new Date(ms);
            // Converting back from whole milliseconds loses nothing at this scale, but 1e-4 allows
            // for the double product.
            assertEquals("Time.fromDateObject(Date)  sec=" + sec, sec,
                         Time.fromDateObject(d), 1.0e-4);
        }
    }

    /**
     * Tests method {@linkplain Time.fromTime}:
     * <blockquote><code>
     * public void fromTime(Time time)
     * </code></blockquote>
     * Set this <code>Time</code> to be the same time as another
     * <code>Time</code> object.
     */
    public void testFromTime() {
        final Time t1 = new Time();
        final Time t2 = new Time();

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            t1.fromJ1950(TIME_VALUES[i + 0], TIME_VALUES[i + 1]);
            // fromTime must copy both parts. They are compared without tolerance, so no round trip
            // through a single double is allowed.
            t2.fromTime(t1);

            assertEquals("Time.fromTime(..)  t1=" + t1 + " (wsec)",
                         t1.getWSec(), t2.getWSec());
            assertEquals("Time.fromTime(..)  t1=" + t1 + " (fsec)",
                         t1.getFSec(), t2.getFSec());
        }
    }

    /**
     * Tests method {@linkplain Time.addSec}:
     * <blockquote><code>
     * public void addSec(double delta)
     * </code></blockquote>
     * Add (subtract) seconds from a Time
     */
    public void testAddSec() {
        double sec;

        final double DELTAS[] = {0.0, 100.5, 42.0, -42.0, -19.6};

        final Time t = new Time();
        for (int ii = 0; ii < TIME_VALUES.length; ii += 2) {
            for (int jj = 0; jj < DELTAS.length; jj++) {
                // The delta is added to the fraction before the whole seconds, and the result is
                // compared with zero tolerance. addSec must therefore produce the same double as
                // this order of addition.
                sec = TIME_VALUES[0 + ii] + (TIME_VALUES[1 + ii] + DELTAS[jj]);
                t.fromJ1950(TIME_VALUES[0 + ii], TIME_VALUES[1 + ii]);
                t.addSec(DELTAS[jj]);

                assertEquals("Time.addSec(" + DELTAS[jj] + ")  -> " + t,
                             sec, t.getSec(), 0.0);
            }
        }

        // Rows of six: whole and fractional start values, delta, expected whole and fractional
        // result, and tolerance. Subtracting 1e-10 from an exact second borrows one whole second,
        // leaving 1388620799 and 0.9999999999. Adding 3.14 carries 3 whole seconds.
        final double tests[] = {1388620800.0, 0.0, 1.e-10, 1388620800, 0.00000000010, 0.0,
                                1388620800.0, 0.0, -1.e-10, 1388620799, 0.99999999990, 0.00000000010, // 1e-10 precision,
                                1388620800.0, 0.0, 3.14,    1388620803, 0.14,          0.001};          // 1e-3 precision,

        Time time;
        String msg;
        for (int i = 0; i < tests.length; i += 6) {
            msg = "new Time(" + tests[i + 0] +
                ", " + tests[i + 1] + ") .addSec(" + tests[i + 2] + ") ";

            time = new Time(tests[i + 0], tests[i + 1]);
            time.addSec(tests[i + 2]);

            // Whole seconds must be exact even when the fraction carries or borrows. Only the
            // fraction uses the row's tolerance.
            assertEquals(msg + "wsec", tests[i + 3], time.getWSec(), 0.0);
            assertEquals(msg + "wsec", tests[i + 4], time.getFSec(), tests[i + 5]);
        }
    }

    /**
     * Tests method {@linkplain Time.diff}:
     * <blockquote><code>
     * public double diff(Object obj)
     * </code></blockquote>
     * Compute the difference between this time and another time.
     */
    public void testDiff() {
        double sec;
        final double DELTAS[] = {0.0, 100.5, 42.0, -42.0, -19.6};
        final Time t1 = new Time();
        final Time t2 = new Time();

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            for (int j = 0; j < DELTAS.length; j++) {
                sec = TIME_VALUES[i + 0] + TIME_VALUES[i + 1];

                t1.fromJ1950(sec);
                t2.fromJ1950(sec + DELTAS[j]);

                // t2 was set delta seconds after t1, so t2.diff(t1) must return +delta; the sign
                // shows the subtraction order is receiver minus argument.
                assertEquals("Time.diff(..)  t1=" + t1 + " t2=" + t2,
                             DELTAS[j], t2.diff(t1), TimeTest.TOLERANCE);
            }
        }

    }

    /**
     * Tests method {@linkplain Time.floor}:
     * <blockquote><code>
     * public void floor(int resolution)
     * </code></blockquote>
     * Set this object's time to be the source time floored to the next
     * lower 'resolution' seconds.
     */
    public void testFloor() {
        double sec;
        final Time t = new Time();

        for (int ii = 0; ii < TIME_VALUES.length; ii += 2) {
            sec = TIME_VALUES[0 + ii] + TIME_VALUES[1 + ii];

            // Resolutions 1, 10 and 100 s. For 51936.543 they give 51936, 51930 and 51900.
            for (int resolution = 1; resolution < 1000; resolution *= 10) {
                t.fromJ1950(sec);
                t.floor(resolution);

                // The floored time must fall in the same resolution bucket as the original and sit
                // on a multiple of it with no fraction left.
                assertEquals("Time.floor(" + resolution + ")  t=" + t +
                             " (wsec/r)",
                             Math.floor(sec / resolution),
                             Math.floor(t.getSec() / resolution));
                assertEquals("Time.floor(" + resolution + ")  t=" + t +
                             " (wsec%r)",
                             0.0, t.getWSec() % resolution);
                assertEquals("Time.floor(" + resolution + ")  t=" + t +
                             " (fsec)",
                             0.0, t.getFSec());
            }
        }
    }

    /**
     * Tests method {@linkplain Time.modulo}:<br><code>
     * public void modulo(double r)</code><br>
     * Set this object to be the source time modulo 'r' seconds.
     * For floating point seconds this is equivalent to:
     * <code>sec % double.  i.e., the following are the same:</code>
     * <blockquote>
     * <code>
     *     Time t1;<br>
     *     Time t2;<br>
     *     t2.fromTime(t1);<br>
     *     t2.modulo(sec);<br>
     *     assertEquals((t1.getSec() % sec), t2.getSec());<br>
     * </code>
     * </blockquote>
     */
    public void testModulo() {
        double sec;
        final Time t = new Time();

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            sec = TIME_VALUES[i + 0] + TIME_VALUES[i + 1];

            // t.modulo(r) is expected to match Java's % on the summed seconds. For example,
            // 51936.543 % 100 gives 36.543; the tolerance is 1e-4.
            for (int r = 1; r < 1000; r *= 10) {
                t.fromJ1950(TIME_VALUES[i + 0], TIME_VALUES[i + 1]);
                t.modulo(r);
                assertEquals("Time.modulo(" + r + ")  t=" + t +" sec="+sec+ " r="+r,
                             (sec % r), (t.getSec()), 0.0001);
            }
        }
    }

    /**
     * Tests method {@linkplain Time.round}:<br><code>
     * public void round(int resolution)</code><br>
     * Set this object's time to be the source time rounded to the nearest
     * resolution seconds.
     */
    public void testRound() {
        double sec;

        final Time t = new Time();

        for (int i = 0; i < TIME_VALUES.length; i += 2) {
            sec = TIME_VALUES[i + 0] + TIME_VALUES[i + 1];

            for (int r = 1; r < 1000; r *= 10) {
                t.fromJ1950(sec);
                t.round(r);
                // Math.round returns a long here, so the bucket numbers are compared as integers.
                // For example, 51936.543 with r = 10 must become 51940, bucket 5194.
                assertEquals("Time.round(" + r + ")  t=" + t + " (wsec)",
                             Math.round(sec / r),
                             Math.round(t.getWSec() / r));
                assertEquals("Time.round(" + r + ")  t=" + t + " (wsec)",
                             0.0, t.getWSec() % r);
                assertEquals("Time.round(" + r + ")  t=" + t + " (fsec)",
                             0.0, t.getFSec());
            }
        }
    }

    /**
     * Tests method {@linkplain Time.getFormat}:
     * <blockquote><code>
     * public static java.lang.String getFormat(int fmt)
     * </code></blockquote>
     * Get a string describing the specified format.
     */
    public void testGetFormat() {
        String exp;
        String fmt;

        // The Parser splits the same list used by Parser.find elsewhere. p.get(i) is 1-based, so
        // format i must be named like element i.
        final Parser p = new Parser("Std,Acq,Epoch,Norad,TCR,Vax,Filename,HMS,YMD,ISO8601,Full_Std,AcqDate,AcqTime");

        for (int i = 1; i <= p.elements(); i++) {
            exp = p.get(i);
            fmt = Time.getFormat(i);

            assertEquals("Time.getFormat(" + i + ") -> " + fmt, exp, fmt);
        }
    }

    /**
     * The motherlode of Time tests
     */
    private void _testLotsOfStuff() {
        int n;
        int i;
        double sec;

        double sod;
        double fod;
        double yis;

        Time t = new Time();

        // i indexes TIME_VALUES pairs and TIME_SOY, and n steps through TIME_DATE by 8. The loop
        // stops when TIME_DATE runs out, so all three tables must have the same number of rows.
        for (i = 0, n = 0; n < TIME_DATE.length; i++, n += 8) {
            t.fromJ1950(TIME_VALUES[i * 2 + 0], TIME_VALUES[i * 2 + 1]);
            sec = TIME_VALUES[i * 2 + 0] + TIME_VALUES[i * 2 + 1];

            // Second of day comes from second of year minus whole days. For row 3, 13888805.867 -
            // 160 * 86400 = 64805.867.
            sod = TIME_SOY[i] - TIME_DATE[n + 6] * 86400.0;

            fod = sod / 86400.0;
            // yis is the instant of January 1 of that year. For row 3 it is 1812650405.867 -
            // 13888805.867 = 1798761600.
            yis = sec - sod - TIME_DATE[n + 6] * 86400.0;

            assertEquals("getYear()t=" + t, TIME_DATE[n + 0], t.getYear());
            assertEquals("getMonth()t=" + t, TIME_DATE[n + 1], t.getMonth());
            assertEquals("getDay()t=" + t, TIME_DATE[n + 2], t.getDay());
            assertEquals("getHour()t=" + t, TIME_DATE[n + 3], t.getHour());
            assertEquals("getMinute()t=" + t, TIME_DATE[n + 4], t.getMinute());
            assertEquals("getSecond()t=" + t, TIME_DATE[n + 5], t.getSecond());
            assertEquals("getDoY()t=" + t, TIME_DATE[n + 6], t.getDoY());
            
            // Column 7 is 1 for Sunday. 1950-01-01 was a Sunday and gets 1.
            assertEquals("getDayOfWeek()t=" + t, TIME_DATE[n + 7], t.getDayOfWeek());
            assertEquals("getSoY()t=" + t, TIME_SOY[i], t.getSoY(), 0.0001);
            assertEquals("getSoD()t=" + t, sod, t.getSoD(), 0.0001);
            assertEquals("getFoD()t=" + t, fod, t.getFoD(), 0.0001);
            assertEquals("getYis()t=" + t, yis, t.getYiS(), 0.0001);
        }
        
        // Fractions close to a whole second, and close to the end of 2014, test how rounding to
        // 15, 9 and 6 decimals carries through seconds, minutes, days and the year.
        final double wsecFsecPairs[][] = {
                {2019698745.0, 0.6789012345},                   // 2014:01:01 03:25:45.6789012345
                {2051222399.0, 0.999999999999999},              // 2014:12:31 23:59:59.999999999999999
                {2051222399.0, 0.999999999},                    // 2014:12:31 23:59:59.999999999
                {2051222399.0, 0.999999},                       // 2014:12:31 23:59:59.999999
        };
        final int    expectedYear[]    = {2014, 2014, 2014, 2014};
        final int    expectedMonth[]   = {   1,   12,   12,   12};
        final int    expectedDay[]     = {   1,   31,   31,   31};
        final int    expectedHour[]    = {   3,   23,   23,   23};
        final int    expectedMin[]     = {  25,   59,   59,   59};
        // Day of year counts from 0, so December 31 of the common year 2014 is 364.
        final int    expectedDoY[]     = {   0,  364,  364,  364};
        final double expectedFoD[]     = {0.14288980209762, 0.999999999999999, 0.999999999999988, 0.999999999988};
        final double expectedSoD[]     = {12345.67890123450, 86399.9999999999000, 86399.999999999, 86399.9999990000};
        final double expectedSoY[]     = {12345.67890123, 31535999.99999999, 31535999.99999999, 31535999.999999};
        final String expectedEPOCH_15dp[] = {"2014:12345.678901234500000", "2014:31535999.999999999999999", "2014:31535999.999999999000000", "2014:31535999.999999000000000", };
        // At nine decimals 0.999999999999999 rounds to 1.000000000, and the carry rolls the EPOCH
        // text to "2015:0.000000000". At fifteen decimals the same value prints unchanged.
        final String expectedEPOCH_9dp[]  = {"2014:12345.678901235", "2015:0.000000000", "2014:31535999.999999999", "2014:31535999.999999000",};
        // At six decimals 0.999999999 also carries into 2015, while 0.999999 already has six
        // digits and does not.
        final String expectedEPOCH_6dp[]  = {"2014:12345.678901", "2015:0.000000", "2015:0.000000", "2014:31535999.999999",};
        final String expectedACQ_15dp[] = {"14.1:03:25:45.678901234500000", "14.365:23:59:59.999999999999999", "14.365:23:59:59.999999999000000", "14.365:23:59:59.999999000000000",};
        final String expectedACQ_9dp[]  = {"14.1:03:25:45.678901235", "15.1:00:00:00.000000000", "14.365:23:59:59.999999999", "14.365:23:59:59.999999000",};
        final String expectedACQ_6dp[]  = {"14.1:03:25:45.678901", "15.1:00:00:00.000000", "15.1:00:00:00.000000", "14.365:23:59:59.999999", };
        final String expectedSTD_15dp[] = {"2014:01:01::03:25:45.678901234500000", "2014:12:31::23:59:59.999999999999999", "2014:12:31::23:59:59.999999999000000", "2014:12:31::23:59:59.999999000000000",};
        final String expectedSTD_9dp[]  = {"2014:01:01::03:25:45.678901235", "2015:01:01::00:00:00.000000000", "2014:12:31::23:59:59.999999999", "2014:12:31::23:59:59.999999000",};
        final String expectedSTD_6dp[]  = {"2014:01:01::03:25:45.678901", "2015:01:01::00:00:00.000000", "2015:01:01::00:00:00.000000", "2014:12:31::23:59:59.999999", };
        // NORAD prints the fraction of day to eight places. 12345.6789 / 86400 = 0.14288980, and
        // every December value is within 1e-8 of a full day, so each rounds to 15001.00000000.
        final String expectedNORAD[]   = {"14001.14288980", "15001.00000000", "15001.00000000", "15001.00000000", };
        
        for (int pair = 0; pair < wsecFsecPairs.length; pair++) {
            // A new Time is made for each pair, so no state carries over from the table loop
            // above.
            t = new Time(wsecFsecPairs[pair][0], wsecFsecPairs[pair][1]);
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Year",      expectedYear[pair], t.getYear());
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Month",     expectedMonth[pair], t.getMonth());
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Day",       expectedDay[pair], t.getDay());
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Hour",      expectedHour[pair], t.getHour());
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Minute",    expectedMin[pair], t.getMinute());
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  DoY",       expectedDoY[pair], t.getDoY());
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Fraction of Day", expectedFoD[pair], t.getFoD(), 1e-12);
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Seconds of Day", expectedSoD[pair], t.getSoD(), 1e-9);
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  Seconds of Year", expectedSoY[pair], t.getSoY(), 1e-7);
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: EPOCH with 15 decimal places", expectedEPOCH_15dp[pair], t.toString(Time.EPOCH, 15));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: EPOCH with 9 decimal places", expectedEPOCH_9dp[pair], t.toString(Time.EPOCH, 9));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: EPOCH with 6 decimal places", expectedEPOCH_6dp[pair], t.toString(Time.EPOCH, 6));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: ACQ with 15 decimal places", expectedACQ_15dp[pair], t.toString(Time.ACQ, 15));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: ACQ with 9 decimal places", expectedACQ_9dp[pair], t.toString(Time.ACQ, 9));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: ACQ with 6 decimal places", expectedACQ_6dp[pair], t.toString(Time.ACQ, 6));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: STD with 15 decimal places", expectedSTD_15dp[pair], t.toString(Time.STD, 15));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: STD with 9 decimal places", expectedSTD_9dp[pair], t.toString(Time.STD, 9));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: STD with 6 decimal places", expectedSTD_6dp[pair], t.toString(Time.STD, 6));
            assertEquals("Time("+wsecFsecPairs[pair][0] + ","+wsecFsecPairs[pair][1]+")  toString - fmt: NORAD", expectedNORAD[pair], t.toString(Time.NORAD, 0));
        }
    }

    /**
     * Tests method {@linkplain Time.toTime}:
     * <blockquote><code>
     * public static Time toTime(Object obj, int currentFormat)
     * public static Time toTime(Object obj)
     * </code></blockquote>
     * Convert an object to a <code>Time</code>.
     */
    public void testToTime() {
        final String str = "2007:06:25::11:22:33.444";
        final Time time = new Time(str);
        double sec = time.getSec();
        double wsec = time.getWSec();
        double fsec = time.getFSec();

        // Midnight of the test date: a date alone gives a whole-second value with zero fraction.
        final double date = new Time("2007:06:25::00:00:00").getWSec();
        // A time-only STD string gives seconds of day, so tod is 11 * 3600 + 22 * 60 + 33 = 40953.
        final double tod  = new Time("11:22:33").getWSec();

        // The one-element Data objects hold the time either as a single seconds value or, for the
        // CD and 2D types, as two values set at indexes 0 and 1, whole seconds then fraction.
        // toTime must read both layouts.
        final Data dataSD = new Data("SD", 1);
        dataSD.setD(0, sec);

        final Data data1D = new Data("1D", 1);
        data1D.setD(0, sec);

        final Data dataCD = new Data("CD", 1);
        dataCD.setD(0, wsec);
        dataCD.setD(1, fsec);

        final Data data2D = new Data("2D", 1);
        data2D.setD(0, wsec);
        data2D.setD(1, fsec);

        // Rows of four: input, format code, expected whole seconds and expected fraction. With STD
        // a bare 8-digit or 6-digit number such as "20070625" or "112233" is read as seconds.
        // ISO8601 reads the same text as a compact date or time. Parenthesised expressions such as
        // "(wsec-1e9+1e9, fsec-0.4+0.4)" are evaluated before conversion.
        final Object testCases[] = {
            str,      Time.STD,            wsec, fsec,
            time,     Time.STD,            wsec, fsec,
            sec,      Time.STD,            wsec, fsec,
            Time.toDateObject(sec),
                      Time.STD,            wsec, fsec,
            dataSD,   Time.STD,            wsec, fsec,
            data1D,   Time.STD,            wsec, fsec,
            dataCD,   Time.STD,            wsec, fsec,
            data2D,   Time.STD,            wsec, fsec,
            new Data(str),
                      Time.STD,            wsec, fsec,
            sec + "", Time.STD,            wsec, fsec,
            "(" + sec + ")", Time.STD,     wsec, fsec,
            "(" + wsec + "," + fsec  + ")", Time.STD, wsec, fsec,
            "(" + wsec + "+" + fsec  + ")", Time.STD, wsec, fsec,
            "(" + (wsec -1e9) + "+1e9," + (fsec -0.4)  + "+0.4)", Time.STD, wsec, fsec,
            "2007-06-25T11:22:33.444", Time.STD, wsec, fsec,
            "2007-06-25T11:22:33.444", Time.ISO8601, wsec, fsec,
            "20070625T112233.444", Time.ISO8601, wsec, fsec,
            "20070625T112233",     Time.ISO8601, wsec, 0.0,
            "2007-06-25",         Time.STD,     date, 0.0,            
            "2007-06-25",         Time.ISO8601, date, 0.0,            
            "20070625",         Time.ISO8601, date, 0.0,
            "20070625",         Time.STD, 20070625.0, 0.0,
            "11:22:33.444",     Time.STD,   tod,  fsec,
            "11:22:33.444",     Time.ISO8601,   tod,  fsec,
            "112233.444",       Time.ISO8601,   tod,  fsec,
            "112233.444",       Time.STD,   112233.0,  fsec,
            "11:22:33",     Time.STD,   tod,  0.0,
            "11:22:33",     Time.ISO8601,   tod,  0.0,
            "112233",       Time.ISO8601,   tod,  0.0,
            "112233",       Time.STD,   112233.0,  0.0
        };

        Object _obj;
        Integer _fmt;
        Double _wsec;
        Double _fsec;
        Time _time;

        for (int i = 0; i < testCases.length; i += 4) {
            _obj  = testCases[i];
            _fmt  = (Integer) testCases[i + 1];
            _wsec = (Double) testCases[i + 2];
            _fsec = (Double) testCases[i + 3];
            // Whole seconds must be exact and the fraction must be within 1e-3, enough for .444
            // parsed from text.
            _time = Time.toTime(_obj, _fmt.intValue());

            assertEquals("toTime(" + _obj + "," + _fmt + ") WSEC",
                         _wsec.doubleValue(), _time.getWSec(), 0.0);
            assertEquals("toTime(" + _obj + "," + _fmt + ") FSEC",
                         _fsec.doubleValue(), _time.getFSec(), 1.0e-3);

            // The one-argument toTime is only run on STD rows and must give the same result there.
            if (_fmt.intValue() == Time.STD) {
                _time = Time.toTime(_obj);

                assertEquals("toTime(" + _obj + ") WSEC",
                             _wsec.doubleValue(), _time.getWSec(), 0.0);
                assertEquals("toTime(" + _obj + ") FSEC",
                             _fsec.doubleValue(), _time.getFSec(), 0.001);
            }
        }

        // A null input returns null rather than a Time.
        assertEquals("toTime(..) obj=null", null, Time.toTime(null));
    }

    /**
     * Tests method {@linkplain Time.equals}:
     * <blockquote><code>
     * public boolean equals(Object obj)
     * </code></blockquote>
     * Determine if this object is equal to another object.
     */
    public void testEquals() {
        final String str = "2007:06:25::11:22:33.444";
        final Time time = new Time(str);

        double sec;
        Time t2 = new Time();

        sec = time.getSec();
        t2.fromTime(time);

        // A String counts as equal when it parses to the same instant, so equals, compareTo and
        // hashCode must all treat it like the Time it converts to.
        final Object EQUAL[] = {time, str, t2};
        // Null, a number and a different date must all compare unequal. new Time() must also
        // differ from the 2007 instant.
        final Object NOTEQUAL[] = {null, 0.0, "2002:03:10::11:22:33.444", new Time()};

        for (int i = 0; i < EQUAL.length; i++) {
            assertTrue("equals(..) obj=" + EQUAL[i], time.equals(EQUAL[i]));
            assertEquals("compareTo(..) obj=" + EQUAL[i], 0,
                         time.compareTo(EQUAL[i]));
            // Equal objects must share a hash code, so hashCode must depend only on the instant,
            // not on how it was built.
            assertEquals("equals(..) obj=" + EQUAL[i], time.hashCode(),
                         Time.toTime(EQUAL[i]).hashCode());
        }

        for (int i = 0; i < NOTEQUAL.length; i++) {
            assertFalse("equals(..) obj=" + NOTEQUAL[i], time.equals(NOTEQUAL[i]));
        }
    }

    /**
     * Tests method {@linkplain Time.compareTo}:
     * <blockquote><code>
     * public int compareTo(Object obj)
     * </code></blockquote>
     * Compare two <code>Time</code>s.
     */
    public void testCompareTo() {
        final String str = "2007:06:25::11:22:33.444";
        final Time time = new Time(str);

        final String strL = "2005:06:25::11:22:33.444";
        final Time timeL = new Time(strL);

        final String strE = "2007:06:25::11:22:33.444";
        final Time timeE = new Time(strE);

        final String strG = "2009:06:25::11:22:33.444";
        final Time timeG = new Time(strG);

        // Times differing by one whole second, and below by 1e-7 s in the fraction alone, test
        // that compareTo looks at the fraction when the whole seconds are equal.
        final Time t1L = new Time(time.getWSec() - 1.0, time.getFSec());
        final Time t1E = new Time(time.getWSec() + 0.0, time.getFSec());
        final Time t1G = new Time(time.getWSec() + 1.0, time.getFSec());

        final Time t2L = new Time(time.getWSec(), time.getFSec() - 0.0000001);
        final Time t2E = new Time(time.getWSec(), time.getFSec() + 0.0);
        final Time t2G = new Time(time.getWSec(), time.getFSec() + 0.0000001);

        final Object LESS[] = {strL, timeL, t1L, t2L};
        final Object EQUAL[] = {strE, timeE, t1E, t2E};
        final Object GREATER[] = {strG, timeG, t1G, t2G};

        // compareTo must return exactly 1, 0 or -1, not just any value with the right sign.
        for (int i = 0; i < LESS.length; i++) {
            assertEquals("compareTo(..) obj=" + LESS[i], 1,
                         time.compareTo(LESS[i]));
            assertEquals("compareTo(..) obj=" + EQUAL[i], 0,
                         time.compareTo(EQUAL[i]));
            assertEquals("compareTo(..) obj=" + GREATER[i], -1,
                         time.compareTo(GREATER[i]));
        }
    }

    /**
     * Tests method {@linkplain Time.fromCalendar}:
     * <blockquote><code>
     * public static Time fromCalendar(java.util.Calendar cal)
     * </code></blockquote>
     * Create a <code>Time</code> from a calendar object
     * and perform a comparison.
     */
    public void testFromCalendar() {
        String times[] = (String[]) TIME_TESTS[3];

        // Rows 0 to 2 are left out because STD prints them without a date, so only rows 3 to 12,
        // which print full dates, are compared with calendar results.
        for (int i = 3; i < 13; i++) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Calendar months start at 0, so 1 is subtracted from the table's 1-based month.
            cal.set(TIME_DATE[i * 8],
                    TIME_DATE[i * 8 + 1] - 1,    // Calendar indexes months from 0-11
                    TIME_DATE[i * 8 + 2],
                    TIME_DATE[i * 8 + 3],
                    TIME_DATE[i * 8 + 4],
                    TIME_DATE[i * 8 + 5]);
            // cal.set(...) leaves the millisecond field from Calendar.getInstance() unchanged.
            // Dividing and multiplying by 1000 drops it, and the table fraction is added instead,
            // for example 867 ms for row 3.
            cal.setTimeInMillis((long) (cal.getTimeInMillis() / 1000L * 1000L + 
                               TIME_VALUES[i * 2 + 1] * 1000.0));
            // Comparing STD strings checks fromCalendar to the millisecond at once, at the
            // precision the default toString prints.
            assertEquals(Time.fromCalendar(cal).toString(), times[i]);
        }
    }

    /**
     * Tests method {@linkplain Time.toCalendar}:
     * <blockquote><code>
     * public GregorianCalendar toCalendar()
     * </code></blockquote>
     * Converts a time to a calendar and back.
     */
    public void testToCalendar()
    {
        String[] times = (String[]) TIME_TESTS[3];
        Time t;
        GregorianCalendar gCal;

        //Convert time string to a Time object                                                                                        
        for (int i = 3; i < 13; i++)
        {
            t = new Time();
            t.fromString(times[i]);
            // The round trip through GregorianCalendar must keep the millisecond part, since the
            // STD text shows three decimals.
            gCal = t.toCalendar(); //Converting the Time object to a Gregorian Calendar object                                        
            t = Time.fromCalendar(gCal); //Converting the Gregorian Calendar object back to a Time.                                   
            assertEquals(t.toString(), times[i]);
        }
    }

    /**
     * Tests method {@linkplain Time.fromXMLGregorianCalendar}:
     * <blockquote><code>
     * public static Time fromXMLGregorianCalendar(XMLGregorianCalendar xgc)
     * </code></blockquote>
     * Creates a <code>Time</code> from an XMLGregorianCalendar.
     */
    public void testFromXMLGregorianCalendar()
    {
        String[] times = (String[]) TIME_TESTS[3];
        Time t;
        XMLGregorianCalendar xCal;
        GregorianCalendar gCal;

        try
        {
            // DatatypeFactory.newInstance() declares a checked configuration exception. It is
            // wrapped below so the test method needs no throws clause.
            DatatypeFactory dtf = DatatypeFactory.newInstance();
            //Convert time string to a Time object                                                                                    
            for (int i = 3; i < 13; i++)
            {
                t = new Time();
                t.fromString(times[i]);
                gCal = t.toCalendar(); //Converting the Time object to a Gregorian Calendar object
                // Builds the XML calendar from the Time's own GregorianCalendar, so this tests
                // fromXMLGregorianCalendar apart from toXMLGregorianCalendar.
                xCal = dtf.newXMLGregorianCalendar(gCal); //Converting Gregorian calendar to XMLGregorianCalendar
                assertEquals(Time.fromXMLGregorianCalendar(xCal).toString(), times[i]);
            }
        }
        catch (DatatypeConfigurationException e)
        {
            throw new RuntimeException("Could not create new DatatypeFactory", e);
        }
    }

    /**
     * Tests method {@linkplain Time.toXMLGregorianCalendar}:
     * <blockquote><code>
     * public XMLGregorianCalendar toXMLGregorianCalendar()
     * </code></blockquote>
     * Converts a time to an XMLGregorianCalendar and back.
     */
    public void testToXMLGregorianCalendar()
    {
        String[] times = (String[]) TIME_TESTS[3];

        //Convert time string to a Time object
        for (int i = 3; i < 13; i++)
        {
            Time t = new Time();
            t.fromString(times[i]);
            // Tests both directions together: the XML calendar made by Time must convert back to
            // the same STD text.
            XMLGregorianCalendar xCal = t.toXMLGregorianCalendar(); //Converting the Time object to XMLGregorian Calendar
            assertEquals(Time.fromXMLGregorianCalendar(xCal).toString(), times[i]);
        }
    }

    /** Helpers */

    /**
     * Convert a TIME_VALUE into just the date part of the time.
     *
     * @param oldTimes  The list of TIME_VALUES
     * @return          A new array in which each time has been
     *                  truncated to the start of its day.
     */
    private static final double[] ymdOnly(double[] oldTimes) {
        // Returns a new array; the input tables are left as they are.
        double newTimes[] = new double[oldTimes.length];
        double sec;

        for (int i = 0; i < newTimes.length; i += 2) {
            // TIME_VALUES count from midnight, so whole seconds modulo 86400 are the seconds of
            // day. Subtracting them gives midnight: 1812650405 - 64805 = 1812585600.
            sec = oldTimes[i] % 86400.0;
            newTimes[i + 0] = oldTimes[i] - sec;
            newTimes[i + 1] = 0.0;
        }

        return newTimes;
    }

    /**
     * Convert a TIME_VALUE into just the time part of the time.
     *
     * @param oldTimes  The list of TIME_VALUES
     * @return          A new array in which each value has just
     *                  the time of day.
     */
    private static final double[] hmsOnly(double[] oldTimes) {
        double newTimes[] = new double[oldTimes.length];
        double sec;

        for (int i = 0; i < newTimes.length; i += 2) {
            // The pair (86400, 0) is kept as 86400 because its HMS string is "24:00:00.000". 86400
            // % 86400 would give 0 and not match that parse.
            if (oldTimes[i + 0] == 86400.0 && oldTimes[i + 1] == 0.0) {
                newTimes[i + 0] = 86400.0;
                newTimes[i + 1] = 0.0;
            } else {
                // Keeps only the seconds of day and the original fraction. For example, 1812650405
                // + 0.867 becomes 64805 + 0.867.
                sec = oldTimes[i] % 86400.0;
                newTimes[i + 0] = sec;
                newTimes[i + 1] = oldTimes[i + 1];
            }
        }

        return newTimes;
    }

    /**
     * Convert a TIME_VALUE into a time which occurs this year,
     * but on the same day of the year.
     *
     * @param oldTimes  The list of TIME_VALUES
     * @return          A new array in which each time has been
     *                  moved to the same day of the current year.
     */
    private static final double[] toThisYear(double[] oldTimes) {
        double newTimes[] = new double[oldTimes.length];

        // The current time is read once, so every moved value lands in the same year even if the
        // clock passes midnight of December 31 during the loop.
        Time now = new Time();
        now.fromCurrent();
        // MJD minus the 0-based day of year gives the day number of January 1 of the current year.
        int newDays = now.getMJD() - now.getDoY();

        Time t = new Time();
        double oldDays;
        for (int i = 0; i < newTimes.length; i += 2) {
            t.fromJ1950(oldTimes[i + 0], oldTimes[i + 1]);
            // The same sum for the stored time gives its own January 1. The difference in days
            // moves the time by whole days, keeping both its day of year and its time of day.
            oldDays = t.getMJD() - t.getDoY();
            newTimes[i + 0] = oldTimes[i + 0] - 86400.0 *
                              (oldDays - newDays);
            newTimes[i + 1] = oldTimes[i + 1];
        }

        return newTimes;
    }
    
    public void testIllegalTime() {
        try {
            // The information line says a warning is expected, since the invalid value is reported
            // before the exception.
            info("!!!!! It is ok to see warning below: Invalid input time... !!!!!");
            // 1.0e15 seconds is treated as out of range. Either an IllegalArgumentException or any
            // other exception counts as a pass; only finishing both calls fails.
            new Time(1.0e15);
            Time.toString(1.0e15);
            fail("Failed to throw IllegalArgumentException for illegal input time.");
        }
        catch(IllegalArgumentException iae) {
            assertTrue(true);
        }
        catch (Exception e) {
            assertTrue(true);
        }
    }
    
    public void testValidTime() {
        // 1855425871008.0e2 is about 1.86e14 seconds, below the 1.0e15 used in testIllegalTime.
        // Both the constructor and the static toString must accept it without throwing.
        double inputValue = 1855425871008.0e2;
        try {
            Time time = new Time(inputValue);
            String timeString = Time.toString(inputValue);
            assertNotNull("able to create Time from a valid time input as a double",
                          time);
            assertNotNull("able to convert string from a valid time input as a double",
                          timeString);
        }
        catch(Exception e) {
            fail("Failed to create Time based on a valid input value of " + inputValue);
        }
    } 

    /**
     * Test toTimeTicks() and new Time(long, ..) methods
     */
    public void testToTimeTicks() {
      // Rows of six: epoch string, tick size in seconds, tick count, expected whole seconds,
      // fraction and tolerance. The result is epoch plus ticks times tick size. With "1994-01-01"
      // at 1388534400, 86400000000000 ticks of 1e-9 s add 86400 s, giving 1388620800.
      // 5948228960000000000 ticks of 1e-10 s add 594822896 s. The +1 rows check that a single tick
      // is still resolved near the top of the long range.
      Object tests[] = new Object[] {
          "1950-01-01",  1.0,  0L, 0.0, 0.0, 0.0,
          "1970-01-01",  1.0,  0L, 631152000, 0.0, 0.0,
          "1994-01-01",  1.0,  0L, 1388534400, 0.0, 0.0,
          "1994-01-01",  1.e-6,  0L, 1388534400, 0.0, 0.0,
          "1994-01-01",  1.e-10,  1L, 1388534400, 1.0e-10, 1.e-10,
          "1994-01-01",  1.e-9,  86400000000000L, 1388620800, 0.0, 0.0,
          "1994-01-01",  1.e-10,  5948228960000000000L, 1983357296, 0.0, 0.0,
          "1994-01-01",  1.e-10,  5948228967890000000L, 1983357296, 0.789, 0.001,
          "1994-01-01",  1.e-9,  599615999123456789L, 1988150399, 0.123456789, 1.e-9,
          "2012-01-01",  1.e-10,  271624876543210123L, 1983690487, 0.6543210123, 1.e-10,
          "2012-01-01",  1.e-10,  271624876543210123L+1, 1983690487, 0.6543210124, 1.e-10,
          "2012-01-01",  1.e-11,  2716248765432101234L, 1983690487, 0.65432101234, 1.e-11,
          "2012-01-01",  1.e-11,  2716248765432101234L+1, 1983690487, 0.65432101235, 1.e-11,
          "1950-01-01",  1.e-8,  921481919912345678L, 9214819199d, 0.12345678, 1.e-8,
          "1950-01-01",  1.e-8,  921481919912345678L+1, 9214819199d, 0.12345679, 1.e-8,
          "1950-01-01",  1.e-9,  9214819199123456789L, 9214819199d, 0.123456789, 1.e-9,
          "1950-01-01",  1.e-9,  9214819199123456788L, 9214819199d, 0.123456788, 1.e-9,
          "2012-01-01",  1.e-12,  7654321012345L, 1956528007, 0.654321012345, 1.e-12,
          "2012-01-01",  1.e-14,  712345678901234L, 1956528007, 0.12345678901234, 1.e-14,
          "2012-01-01",  1.e-14,  712345678901234L+1, 1956528007, 0.12345678901235, 1.e-14,
          "2012-12-12",  1.e-15,  9033123456789012345L, 1986431433, 0.123456789012345, 1.e-15,
          "2012-12-12",  1.e-15,  9033123456789012345L+1, 1986431433, 0.123456789012346, 1.e-15,
      };

      // The epoch is read with the default one-argument toTime, so ISO dates such as "2012-12-12"
      // must convert as the 1994 rows do.
      for (int i = 0; i < tests.length; i+= 6) {
        String epochStr = tests[i].toString();
        Time epoch      = Time.toTime(epochStr);
        double delta    = ((Number) tests[i+1]).doubleValue();
        long ticks      = ((Number) tests[i+2]).longValue();
        double wsec     = ((Number) tests[i+3]).doubleValue();
        double fsec     = ((Number) tests[i+4]).doubleValue();
        double tol      = ((Number) tests[i+5]).doubleValue();
        Time t = new Time(ticks, epoch, delta);
        String msg = (i/6) + ". new Time(" + ticks + ", '" + tests[i] + "', " + delta + ") ";
        assertEquals(msg + "wsec", wsec, t.getWSec(), 0.0);
        assertEquals(msg + "fsec", fsec, t.getFSec(), tol);
        // toTimeTicks must give back exactly the tick count that was used. The long compare allows
        // no rounding, even for counts above 9e18.
        assertEquals(msg + "ticks", ticks, t.toTimeTicks(epoch, delta));
      }
    }
    
    /**
     * Test Time class.
     */
    public void testTime()
    {
        // Rows of three: input seconds and the expected whole and fractional parts. The table
        // expects the fraction rounded to six decimals: 0.2000004 stays 0.2, 0.2000005 becomes
        // 0.200001, and 0.9999999 carries into wsec 1 with fraction 0.
        double TEST_VALUES[] = {
            0,          0.0,    0.0,     // [i+0]=sec, [i+1]=wsec, [i+2]=fsec
            0.2,        0.0,    0.2,
            0.02,       0.0,    0.02,
            0.002,      0.0,    0.002,
            0.0002,     0.0,    0.0002,
            0.00002,    0.0,    0.00002,
            0.000002,   0.0,    0.000002,
            0.2000001,  0.0,    0.2,
            0.2000002,  0.0,    0.2,
            0.2000003,  0.0,    0.2,
            0.2000004,  0.0,    0.2,
            0.2000005,  0.0,    0.200001,
            0.2000006,  0.0,    0.200001,
            0.2000007,  0.0,    0.200001,
            0.2000008,  0.0,    0.200001,
            0.2000009,  0.0,    0.200001,
            0.9999999,  1.0,    0.0
        };

        Time t;
        for (int i = 0; i < TEST_VALUES.length; i += 3) {
           // Values are compared without a tolerance, so the rounded fraction must be exactly the
           // double literal in the table.
           t = new Time(TEST_VALUES[i]);
           assertEquals("new Time(" + TEST_VALUES[i] + ") wsec", TEST_VALUES[i + 1], t.getWSec());
           assertEquals("new Time(" + TEST_VALUES[i] + ") fsec", TEST_VALUES[i + 2], t.getFSec());
        }
    }
    
    /**
     * test Time.toAcqDate and Time.fromAcqDate
     */
    public void testToAcqDate () {

        // Loads a data file named in the Midas context, then makes a copy, so the acquisition date
        // is written to the copy and the named file is left unchanged.
        DataFile dfOrig = new DataFile(getMidasContext(),
                                       "nxm.net.dat.test1000.prm");
        DataFile df = new DataFile(getMidasContext(), "test1000Copy", dfOrig, 0);
        Time time = new Time("2014:08:22::16:47:58.123");
        // Writes the date into the copy's header and reads it back into the same Time. The fields
        // checked below must come through that round trip.
        time.toAcqDate(df);
        time.fromAcqDate(df);
        assertEquals(time.getYear(), 2014);
        assertEquals(time.getMonth(), 8);
        assertEquals(time.getDay(), 22);
        assertEquals(time.getHour(), 16);
        assertEquals(time.getMinute(), 47);
        assertEquals(time.getSecond(), 58);
        // The fraction .123 is expected to read back as 0.0, so this round trip is checked to
        // whole seconds only.
        assertEquals(time.getFSec(), 0.0);
    }
}
