/*
 * Exercises MFormat's factory-made formats by pushing tables of test data through shared loops.
 * Flat arrays hold input/expected pairs, which testBoth sends to testFormat (value to string,
 * exact match) and then testParse (string back to value). Date and angle tables use rows of four
 * or five entries, and their re-parsed values are compared as doubles within a tolerance. Several
 * public test methods have empty bodies and pass without checking anything.
 */
package nxm.sys.test.junit.lib;

import java.text.ParseException;

import nxm.sys.lib.Convert;
import nxm.sys.lib.MFormat;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

// -----------------------------------------------------------------------------
/**
 * JUnit test class for MFormat
 * 
 * @see nxm.sys.lib.MFormat
 * @see nxm.sys.test.junit.NMTestCase
 * 
 */
public final class MFormatTest
extends NMTestCase
{
	//
	// Constructor
	//
	public MFormatTest(String methodName)
	{
		// Delegates to the two-argument constructor with no Midas context.
		this(methodName,null);
	}

	public MFormatTest(String methodName,Midas midas)
	{
		super(methodName,midas);
	}

	//
	// Private Methods
	//
	private void testBoth(String name,MFormat format,Object[] tests)
	{
		// Both helpers walk the same pair table, so every entry is checked in both directions:
		// formatting first, then the round trip back.
		testFormat(name,format,tests);
		testParse(name,format,tests);
		// TODO: Test parse(..) methods too
	}

	private void testFormat(String name,MFormat format,Object[] tests)
	{
		// The array is read as pairs: even index is the input value, the next index its expected
		// formatted string, so the length must be even or tests[i + 1] runs past the end.
		for (int i = 0; i < tests.length; i += 2)
		{
			String actual = format.format(tests[i]);
			// The raw Object is handed to format, so Strings, Integers and Floats in one table all
			// go through the same call; for example 1.0f must come out as "1.0".
			assertEquals("Test " + name + ": " + tests[i],tests[i + 1],actual);
		}
	}

	private void testParse(String name,MFormat format,Object[] tests)
	{
		for (int i = 0; i < tests.length; i += 2)
		{
			String message = "Test " + name + ": " + tests[i + 1];
			try
			{
				// Parses the expected string of the pair and checks it against the original input,
				// making each entry a round trip.
				Object actual = format.parseObject(tests[i + 1].toString());
				if (tests[i + 1] == null)
				{
					throw new RuntimeException(message + " expected ParseException, got " + actual);
				}
				assertSimilar(message,tests[i],actual);
			}
			catch (ParseException pe)
			{
				// A ParseException is tolerated only for an entry whose expected string is null;
				// otherwise it is rethrown wrapped, with the parse error kept as the cause.
				if (tests[i + 1] != null)
				{
					throw new RuntimeException(message + " expected " + tests[i] + ", got ParseException",pe);
				}
			}
		}
	}

	//
	// Test Methods
	//
	public void testToString()
	{
		// TODO: implement me
	}

	/**
	 * Empty body, so this test and the three around it always pass.
	 */
	public void testFormat()
	{
		// TODO: implement me
	}

	public void testGetColor()
	{
		// TODO: implement me
	}

	public void testParseObject()
	{
		// TODO: implement me
	}

	public void testConvertFortranPattern()
	{
		// Pairs of Fortran edit descriptor and expected pattern; the width is the total character
		// count, e.g. "F6.2" gives six characters "##0.00" with two after the point, and "I4.2"
		// gives four digits whose last two are zero-filled, "##00".
		final String[] TO_FORMAT =
		{
			"I4.2"  ,"##00"  // Integer 4 digits, 2 zero padded
		,	"I4"    ,"###0"  //   0: Integer 4 digits, no zero padding
		,	"F4"    ,"###0"  //   0: Float   4 digits, no zero padding
		,	"F4.1"  ,"#0.0"  //   0: Float   4 digits and 1 following decimal pt (doesn't fill out to 4 total)
		,	"F4.2"  ,"0.00"  //   0: Float   4 digits and 2 following decimal pt
		,	"F6.2"  ,"##0.00"//   0: Float   6 digits and 2 following decimal pt
		};

		// Steps by two to read descriptor and expected pattern from each pair.
		for (int i = 0; i < TO_FORMAT.length; i += 2)
		{
			String fortranPattern = TO_FORMAT[i];
			String actual = MFormat.convertFortranPattern(fortranPattern);
			assertEquals("Test convertFortranPattern: " + fortranPattern,TO_FORMAT[i + 1],actual);
		}
	}

	public void testGetStringFormat()
	{
		// Strings come back unchanged, including the 20-character one, while numbers format as
		// their plain decimal text.
		final Object[] TESTS =
		{
			"ABC"                 ,"ABC"
		,	"123"                 ,"123"
		,	"01234567890123456789","01234567890123456789"
		,	4                     ,"4"
		,	1.0f                  ,"1.0"
		};

		testBoth("getStringFormat",MFormat.getStringFormat(),TESTS);
	}

	public void testGetAsciiFormat()
	{
		final Object[] TESTS =
		{
			"ABC"   ,"ABC"
		,	"123"   ,"123"
		,	4       ,"4"
		,	1.0f    ,"1.0"
		};

		// test a long string to make sure it is truncated
		final Object[] TESTS_FORMAT =
		{
			"01234567890123456789","0123456789012345"
		};

		// The truncated 16-character string is used on both sides because the 20-character input
		// cannot round-trip once formatting has cut it.
		final Object[] TESTS_PARSE =
		{
			"0123456789012345","0123456789012345"
		};

		// Width 16 matches the length of the truncated strings in the two single-direction tables
		// below.
		testBoth("getAsciiFormat",MFormat.getAsciiFormat(16),TESTS);
		testFormat("getAsciiFormat",MFormat.getAsciiFormat(16),TESTS_FORMAT);
		testParse("getAsciiFormat",MFormat.getAsciiFormat(16),TESTS_PARSE);
	}

	public void testGetByteFormat()
	{
		// Inputs are Long values and use 1024-based units: 4096 = 4 × 1024 gives "4k", 16 × 1024 ×
		// 1024 gives "16M"; the kilo suffix is lowercase, the others uppercase.
		final Object[] TESTS =
		{
			0L         ,"0"
		,	1024L      ,"1k"
		,	4096L      ,"4k"
		,	16*1024*1024L ,"16M"
		,	1024*1024*1024L,"1G"
		};

		testBoth("getByteFormat",MFormat.getByteFormat(),TESTS);
	}

	public void testGetDateFormatFor()
	{
		// Calculate what the TCR 06-04 goes to
		Time t = new Time();
		// The current year is needed because the TCR string carries no year, so its parse lands in
		// the year it is run.
		t.fromCurrent();
		int year = t.getYear();
		// Day 155 is June 4 in a common year (31+28+31+30+31 = 151, plus 4) but June 3 in a leap
		// year (152 plus 3), hence the two expected results.
		String tcrExpected = Time.isLeapYear(year) ? year+":06:03::21:49:37.503" : year+":06:04::21:49:37.503";

		// Rows of four: pattern, starting time, expected formatted string, expected time after
		// parsing it back. EPOCH's 13384177 is seconds into the year: 154 × 86400 + 21 × 3600 + 49
		// × 60 + 37. NORAD's .90946184 is the day fraction 78577.503 / 86400. YMD drops the clock,
		// so it parses back to midnight.
		final String[] TEST_CASES_STANDARD =
		{
			"STD" , "2007:06:04::21:49:37.503" ,"2007:06:04::21:49:37.503"
			                                     ,"2007:06:04::21:49:37.503"
		,	"ACQ" , "2007:06:04::21:49:37.503" ,"07.155:21:49:37.503"
			                                     ,"2007:06:04::21:49:37.503"
		,	"EPOCH", "2007:06:04::21:49:37.503","2007:13384177.503"
			                                     ,"2007:06:04::21:49:37.503"
		,	"NORAD", "2007:06:04::21:49:37.503","07155.90946184"
			                                     ,"2007:06:04::21:49:37.503"
		,	"TCR" , "2007:06:04::21:49:37.503" ,"155:21:49:37.503"
			                                     ,tcrExpected
		,	"VAX", "2007:06:04::21:49:37.503","04-JUN-2007:21:49:37.503"
			                                     ,"2007:06:04::21:49:37.503"
		,	"HMS"       , "2007:06:04::21:49:37.503"   ,"21:49:37.503"
			                                                    ,"21:49:37.503"
		,	"YMD"       , "2007:06:04::21:49:37.503"   ,"2007:06:04"
			                                                    ,"2007:06:04::00:00:00"
		};

		// Test "Custom" presets, set up to mirror "Standard" ones above
		// where appropriate
		final String[] TEST_CASES_CUSTOM =
		{
			// From format          ,"starting time"   ,"formatted string"   ,"then parses to"
			"yyyy.MM.dd G 'at' HH:mm:ss z", "2007:06:04::21:49:37.503","2007.06.04 AD at 21:49:37 UTC" ,"2007:06:04::21:49:37"
		,	"EEE, MMM d, yyyy"            , "2007:06:04::21:49:37.503","Mon, Jun 4, 2007"              ,"2007:06:04::00:00:00"
		,	"h:mm a"                      , "2007:06:04::21:49:37.503","9:49 PM"                        ,"21:49:00"               // squeeze out seconds
		,	"yyyy.MMMMM.dd GGG hh:mm aaa" , "2007:06:04::21:49:37.503","2007.June.04 AD 09:49 PM"       ,"2007:06:04::21:49:00"   // more squeeze, but round-trips
		,	"yyMMddHHmmssZ"               , "2007:06:04::21:49:37.503","070604214937+0000"              ,"2007:06:04::21:49:37"
		,	"yyyy-MM-dd'T'HH:mm:ss.SSSZ"  , "2007:06:04::21:49:37.503","2007-06-04T21:49:37.503+0000"   ,"2007:06:04::21:49:37.503" // XML date string
		};

		// Both tables are round-tripped; the custom rows expect the re-parsed time to lose
		// whatever the pattern omits (seconds, milliseconds).
		testGetDateFormat(TEST_CASES_STANDARD,true);
		testGetDateFormat(TEST_CASES_CUSTOM,true);
	}

	// TODO: Test other formats
	private void testGetDateFormat(String[] tests,boolean both)
	{
		// Re-parsed dates are compared within 0.01 rather than exactly, so small floating-point
		// differences after conversion do not fail.
		final double TOL = 0.01;

		// Steps by four, one row per pattern.
		for (int i = 0; i < tests.length; i += 4)
		{
			String pattern = tests[i+0];
			String oldTime = tests[i+1];
			String string  = tests[i+2];
			String newTime = tests[i+3];

			// Both time strings are reduced to doubles through Convert.o2d; the starting value is
			// what gets formatted and the other is the parse target.
			double oldDate = Convert.o2d(oldTime);
			double newDate = Convert.o2d(newTime);

			String message = "Test getDateFormat pattern=\"" + pattern + "\": given ";

			MFormat mformat = MFormat.getDateFormatFor(pattern);
			try
			{
				String actualFormat = mformat.format(Double.valueOf(oldDate));
				assertEquals(message + oldTime,string,actualFormat); // compare date->string

				if (both)
				{
				// Convert.o2d turns whatever object parseObject returns into a double before the
				// tolerance comparison.
				double actualParse  = Convert.o2d(mformat.parseObject(string));
				assertEquals(message + string,newDate,actualParse,TOL);// compare string->date
				}
			}
			catch (ParseException pe)
			{
				// Wraps the checked ParseException so the failure names the pattern and the string
				// that failed to parse.
				throw new RuntimeException(message + " expected " + string + ", got ParseException",pe);
			}
		}
	}

	public void testGetAngleFormatFor()
	{
		// Degree sign used in the expected DMS, LON and LAT strings.
		final char DEG = '\u00b0';

		final Double ZERO = 0.0;
		// Half an arcsecond in degrees (0.5 / 3600), matching output rounded to whole seconds;
		// TOL_SEC3 is 0.0005 / 3600 for output with three decimal places of seconds.
		final Double TOL_SEC0 = 0.0001388888888888889;
		final Double TOL_SEC3 = 1.3888888888888888e-07;

		// 123.75342933… degrees is 123°45'12.3456": 0.75342933 × 60 = 45.20576 minutes, 0.20576 ×
		// 60 = 12.3456 seconds, which prints as "12" or "12.346" depending on the pattern.
		final Double EAST  =  123.75342933333333;
		final Double WEST  =  -123.75342933333333;
		final Double NORTH =   23.75342933333333;
		final Double SOUTH = -23.75342933333333;

		// Tests                              oldAngle  str       newAngle  tolerance
		// Standard patterns
		final Object[] TEST_CASES_STANDARD =
		{
			"DMS"      ,ZERO  ,"00"+DEG+"00'00"  ,ZERO  ,TOL_SEC0
		,	"DMS"      ,EAST  ,"123"+DEG+"45'12"   ,EAST  ,TOL_SEC0
		,	"DMS"      ,WEST  ,"-123"+DEG+"45'12"  ,WEST  ,TOL_SEC0
		,	"DMS"      ,NORTH ,"23"+DEG+"45'12"    ,NORTH ,TOL_SEC0
		,	"DMS"      ,SOUTH ,"-23"+DEG+"45'12"   ,SOUTH ,TOL_SEC0

		,	"LON"      ,ZERO  ,"00"+DEG+"00'00"+"E" ,ZERO  ,TOL_SEC0  // degrees E
		,	"LON"      ,EAST  ,"123"+DEG+"45'12"+"E" ,EAST  ,TOL_SEC0  // degrees E
		,	"LON"      ,WEST  ,"123"+DEG+"45'12"+"W" ,WEST  ,TOL_SEC0  // degrees W

		,	"LAT"      ,ZERO  ,"00"+DEG+"00'00"+"N" ,ZERO  ,TOL_SEC0   // degrees N
		,	"LAT"      ,NORTH ,"23"+DEG+"45'12"+"N" ,NORTH ,TOL_SEC0   // degrees N
		,	"LAT"      ,SOUTH ,"23"+DEG+"45'12"+"S" ,SOUTH ,TOL_SEC0   // degrees S
		};

		// Test "Custom" presets, mirror standard ones above
		// where appropriate
		final Object[] TEST_CASES_CUSTOM =
		{
			// From format          , oldAngle   ,"formatted string", newAngle Tolerance
			"+d.dddd"               , ZERO       ,"+0.0000"           ,0.0    ,ZERO
		,	"+d.dddd"               , EAST       ,"+123.7534"         ,123.7534,ZERO
		,	"+d.dddd"               , WEST       ,"-123.7534"         ,-123.7534,ZERO
		,	"+d.dddd"               , NORTH      ,"+23.7534"          ,23.7534,ZERO
		,	"+d.dddd"               , SOUTH      ,"-23.7534"          ,-23.7534,ZERO

		,	"ddd:mm:ss.sssE"        , ZERO       ,"000:00:00.000E"    , ZERO   ,TOL_SEC3
		,	"ddd:mm:ss.sssE"        , EAST       ,"123:45:12.346E"    , EAST   ,TOL_SEC3
		,	"ddd:mm:ss.sssE"        , WEST       ,"123:45:12.346W"    , WEST   ,TOL_SEC3

		,	"dd:mm:ss.sssN"         , ZERO       ,"00:00:00.000N"     , ZERO   ,TOL_SEC3
		,	"dd:mm:ss.sssN"         , NORTH      ,"23:45:12.346N"     , NORTH  ,TOL_SEC3
		,	"dd:mm:ss.sssN"         , SOUTH      ,"23:45:12.346S"     , SOUTH  ,TOL_SEC3

		,	"+ddd'd' mm'm' ss.sss's'", ZERO       ,"+000d 00m 00.000s" , ZERO   ,TOL_SEC3
		,	"+ddd'd' mm'm' ss.sss's'", EAST       ,"+123d 45m 12.346s" , EAST   ,TOL_SEC3
		,	"+ddd'd' mm'm' ss.sss's'"  , WEST     ,"-123d 45m 12.346s" , WEST   ,TOL_SEC3

		,	"+dd'd' mm'm' ss.sss's'"  , ZERO      ,"+00d 00m 00.000s"  , ZERO   ,TOL_SEC3
		,	"+dd'd' mm'm' ss.sss's'"  , NORTH     ,"+23d 45m 12.346s"  , NORTH  ,TOL_SEC3
		,	"+dd'd' mm'm' ss.sss's'"  , SOUTH     ,"-23d 45m 12.346s"  , SOUTH  ,TOL_SEC3

		,	"dddmmssE"                , ZERO       ,"0000000E"          , ZERO   ,TOL_SEC0
		,	"dddmmssE"                , EAST       ,"1234512E"          , EAST   ,TOL_SEC0
		,	"dddmmssE"                , WEST       ,"1234512W"          , WEST   ,TOL_SEC0

		,	"ddmmssN"                 , ZERO       ,"000000N"           , ZERO   ,TOL_SEC0
		,	"ddmmssN"                 , NORTH      ,"234512N"           , NORTH  ,TOL_SEC0
		,	"ddmmssN"                 , SOUTH      ,"234512S"           , SOUTH   ,TOL_SEC0
		};

		// Standard patterns are only format-tested (trimmed); custom ones are round-tripped
		testGetAngleFormatFor(TEST_CASES_STANDARD,false,true);
		// For "+d.dddd" rows the expected value is the four-decimal rounding (123.7534) with zero
		// tolerance, since the string holds no more precision.
		testGetAngleFormatFor(TEST_CASES_CUSTOM,true,false);
	}

	/**
	 * Rows of five: pattern, angle to format, expected string, expected parsed angle, tolerance.
	 */
	private void testGetAngleFormatFor(Object[] tests,boolean both,boolean trim)
	{
		for (int i = 0; i < tests.length; i += 5)
		{
			String pattern = (String)tests[i+0];
			Number oldAng  = (Number)tests[i+1];
			String string  = (String)tests[i+2];
			Number newAng  = (Number)tests[i+3];
			Number tol     = (Number)tests[i+4];

			String message =  "Test getAngleFormat pattern=\"" + pattern + "\": given ";

			MFormat mformat = MFormat.getAngleFormatFor(pattern);
			try
			{
				// The Number is passed as is, so the Double constants reach format without
				// conversion.
				String actualFormat = mformat.format(oldAng);

				if (trim)
				{
					// Only surrounding whitespace is dropped; the remaining text must still match
					// exactly.
					actualFormat=actualFormat.trim();
				}

				assertEquals(message + oldAng,string,actualFormat); // compare Double->string

				if (both)
				{
				double actualParse = Convert.o2d(mformat.parseObject(string));
				// Uses each row's own tolerance, so whole-second and millisecond patterns are held
				// to different precision.
				assertEquals(message + string,newAng.doubleValue(),actualParse,tol.doubleValue());// compare string->Double
				}
			}
			catch (ParseException pe)
			{
				throw new RuntimeException(message + " expected " + string + ", got ParseException",pe);
			}

		}
	}

	// TODO: getDoubleFormatFor
	// TODO: tests of other formats

}
// -----------------------------------------------------------------------------
