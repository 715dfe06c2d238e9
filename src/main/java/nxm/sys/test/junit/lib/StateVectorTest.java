/*
 * Exercises StateVector: heading and speed setters in local-level and geodetic form, time setters
 * and copies, table export, EPH keyword maps built from a parameter data file, and position,
 * velocity and acceleration interpolation. The constructor fixes the Midas context and the Gradle
 * flag once. The two tests that read sv1.prm return early with a warning when that flag is set.
 * Expected values come from the data file itself through DataFile tables, from precomputed
 * constants, or from the nested PositionPolynomial, which evaluates known polynomials at the
 * interpolation endpoints and at sample points. Each test builds its own StateVector instances, so
 * no vector state is shared between tests.
 */
package nxm.sys.test.junit.lib;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.StateVector;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.lib.Transform;
import nxm.sys.test.junit.NMTestCase;

public final class StateVectorTest extends NMTestCase
{
   /**
    * Axis labels used in assertion messages and by PositionPolynomial.toString, which indexes them
    * by axis number, so printing a polynomial needs a dim of at most three.
    */
   private static final String[] AXIS = new String[]{"X","Y","Z"};
   /**
    * Row labels for position, velocity and acceleration, indexed by the first subscript of the pva
    * arrays in the interior error check of testInterpolate.
    */
   private static final String[] DIM = new String[]{"POS","VEL","ACC"};

   /**
    * Midas context used for file access and warnings; the constructor never leaves it null.
    */
   private final Midas M;
   /**
    * Set once in the constructor from Shell; when true, testKeywordsEph and testSetTime log a
    * warning and return without checking anything.
    */
   private boolean isGradleBuild = false;

   public StateVectorTest(final String methodName)
   {
      // Delegates with a null context, which makes the two-argument constructor fall back to the
      // shell's context.
      this(methodName,null);
   }

   public StateVectorTest(final String methodName, final Midas midas)
   {
      super(methodName, midas);
      // Uses the supplied context when one is given, else the shell's, so M is usable even when
      // the base class receives null.
      M = (midas != null ? midas : Shell.getMidasContext());
      isGradleBuild = Shell.isGradleBuild();
   }

   public void testGetHeading()
   {
   }
   public void testGetTime()
   {
   }
   public void testGetCurrentTime()
   {
   }
   public void testGetTimeCode()
   {
   }
   public void testGetX()
   {
   }
   public void testGetY()
   {
   }
   public void testGetZ()
   {
   }
   public void testGetVX()
   {
   }
   public void testGetVY()
   {
   }
   public void testGetVZ()
   {
   }
   public void testGetAX()
   {
   }
   public void testGetAY()
   {
   }
   public void testGetAZ()
   {
   }
   public void testCopy()
   {
   }
   public void testSetFile()
   {
   }
   public void testSetTimeCode()
   {
   }
   public void testSetCurrentTime()
   {
   }
   public void testToTable()
   {
   }

   public void testProcess()
   {
      // test for a null pointer exception
      final StateVector sv = new StateVector();
      // Passes as long as process() on a default-constructed vector returns without throwing; no
      // result is checked.
      sv.process();
   }

   public void testSetHeadingSpeed()
   {
      // Each row is {heading in degrees, speed}; the zero-speed rows check that a requested
      // heading is dropped when there is no motion.
      double tol = 0.001;
      double[][] tests = {
        { 0.0,   1.0 },
        { 45.0,  1.0 },
        { 90.0,  1.0 },
        { 135.0, 1.0 },
        { 180.0, 1.0 },
        { 225.0, 1.0 },
        { 270.0, 1.0 },
        { 315.0, 1.0 },
        { 360.0, 1.0 },
        { 0.0,   0.0 },
        { 90.0,  0.0 },
        { 180.0, 0.0 },
        { 270.0, 0.0 },
        { 360.0, 0.0 },
      };

      // Every row uses a fresh vector, so no earlier heading or speed carries over into the next
      // case.
      for (int i = 0; i < tests.length; i++)
      {
         final String str = "setHeadingSpeed(" + tests[i][0] + ", " + tests[i][1] + ")";
         final StateVector sv = new StateVector();
         sv.setHeadingSpeed(tests[i][0], tests[i][1]);

         // heading and speed should be set properly
         if (tests[i][1] > 0.0)
         {
            // Heading is expected modulo 360, so the 360 row must read back as 0.0, since 360.0 %
            // 360.0 = 0.0.
            assertEquals(str + " -> getHeading()", tests[i][0] % 360.0, sv.getHeading(), tol);
            assertEquals(str + " -> getSpeed()", tests[i][1], sv.getSpeed(), tol);
         }
         // zero speed - values should be zero
         else
         {
            // No tolerance is passed, so with zero speed both values must come back as exactly
            // zero whatever heading was requested, e.g. 90 with speed 0 reads back as heading 0.
            assertEquals(str + " -> getHeading()", 0.0, sv.getHeading());
            assertEquals(str + " -> getSpeed()", 0.0, sv.getSpeed());
         }
      }

      // setting heading should calculate local-level vx and vy so that
      // East and North components are consistent with heading
      StateVector sv = new StateVector();
      // Sweeps 2880 headings, 0 to 359.875 in steps of 0.125, reusing one vector; setGeo runs
      // before each setHeadingSpeed so every heading is applied at the same position of 1000, 20,
      // 20.
      for (double deg = 0; deg < 360; deg += 0.125)
      {
         final String str = "setHeadingSpeed(" + deg + ", 500)";
         sv.setGeo(1000, 20, 20);
         sv.setHeadingSpeed(deg, 500);
         // The heading read back must match within 0.001 degrees, so the velocity set from a
         // heading at this position must convert back to that same heading.
         assertEquals(str + " -> getHeading()", deg, sv.getHeading(), tol);
      }
   }

   public void testSetHeadingSpeedGeodetic()
   {
      final double tol = 0.001;

      // local-level to geodetic heading conversion
      final double[][] tests = {
        { 0.0,   0.0,   90.0 },
        { 45.0,  1.0,   44.997 },
        { 90.0,  1.0,   90.0 },
        { 135.0, 1.0,   135.002 },
        { 180.0, 1.0,   180.0 },
        { 225.0, 1.0,   224.997 },
        { 270.0, 1.0,   270.0 },
        { 315.0, 1.0,   315.002 },
        { 360.0, 1.0,   0.0 },
        { 0.0,   0.0,   0.0 },
        { 90.0,  0.0,   0.0 },
        { 180.0, 0.0,   0.0 },
        { 270.0, 0.0,   0.0 },
        { 360.0, 0.0,   0.0 },
      };

      // local-level to geodetic heading conversion at (20N, 20E)
      final double[][] geo_tests = {
        { 0.0,   0.0,   0.0 },
        { 45.0,  1.0,   34.232 },
        { 90.0,  1.0,   83.974 },
        { 135.0, 1.0,   132.900 },
        { 180.0, 1.0,   180.0 },
        { 225.0, 1.0,   227.099 },
        { 270.0, 1.0,   276.025 },
        { 315.0, 1.0,   325.767 },
        { 360.0, 1.0,   0.0 },
        { 0.0,   0.0,   0.0 },
        { 90.0,  0.0,   83.974 },
        { 180.0, 0.0,   180.0 },
        { 270.0, 0.0,   276.025 },
        { 360.0, 0.0,   0.0 },
      };

      // Position used for every geo_tests case, passed to setGeo in altitude, latitude, longitude
      // order, matching the (20N, 20E) note above.
      final double test_alt = 1000;
      final double test_lat = 20;
      final double test_lon = 20;

      // Every geo_tests case runs at test_low_speed, so the second column of that table is not
      // read.
      final double test_low_speed  = 34.3;
      final double test_high_speed = 340.29;

      // With no position set, column 2 of tests is the expected geodetic heading: 45 reads back as
      // 44.997 and 135 as 135.002, within the 0.001 tolerance.
      for (int i = 0; i < tests.length; i++)
      {
         final String str = "setHeadingSpeedGeodetic(" + tests[i][0] + ", " + tests[i][1] + ")";
         final StateVector sv = new StateVector();
         sv.setHeadingSpeedGeodetic(tests[i][0], tests[i][1]);

         // heading and speed should be set properly
         if (tests[i][1] > 0.0)
         {
            // Compares the geodetic heading against column 2 rather than the input heading, and
            // the horizontal speed against the requested speed.
            assertEquals(str + " -> getHeadingGeodetic()", tests[i][2], sv.getHeadingGeodetic(), tol);
            assertEquals(str + " -> getHorizontalSpeed()", tests[i][1], sv.getHorizontalSpeed(), tol);
         }
         // zero speed - values should be zero
         else
         {
            // In this branch both values must be exactly 0, so the 90 in column 2 of the first row
            // is never compared.
            assertEquals(str + " -> getHeadingGeodetic()", 0.0, sv.getHeadingGeodetic());
            assertEquals(str + " -> getHorizontalSpeed()", 0.0, sv.getHorizontalSpeed());
         }
      }

      // At (20N, 20E) the expected headings differ from the inputs by several degrees, e.g. 45
      // maps to 34.232 and 90 to 83.974, while 0 and 180 are unchanged. Each case gets a new
      // vector, and setGeo runs first so the heading is applied at that location.
      for (int i = 0; i < geo_tests.length; i++)
      {
         StateVector sv = new StateVector();
         String str = "setHeadingSpeedGeodetic(" + geo_tests[i][0] + ", " + test_low_speed + ")";
         sv.setGeo(test_alt, test_lat, test_lon);
         sv.setHeadingSpeedGeodetic(geo_tests[i][0], test_low_speed);
         // Because column 1 is ignored here, rows written with zero speed still expect nonzero
         // headings, e.g. {90, 0, 83.974} must give 83.974.
         assertEquals(str + " -> getHeadingGeodetic()", geo_tests[i][2], sv.getHeadingGeodetic(), tol);
      }
   }

   public void testKeywordsEph()
   {
      // Returns before touching the data file under Gradle, so the test passes there without
      // checking anything.
      if (isGradleBuild)
      {
         M.warning("nxm.sys.junit.lib.StateVectorTest skipping testKeywordsEph() because fails in Gradle build");
         return;
      }

      final double tol = 0.000001;

      // relevant data epoch
      Time currentTime = new Time("00:00:00"); // arbitrary

      // The braced TIMECODE qualifier is part of the name, and the same string feeds both
      // DataFile, which supplies the expected records, and StateVector, so both read the file with
      // the same epoch.
      String fname = urlDat + "sv1.prm{TIMECODE=" + currentTime + "}";
      DataFile df = new DataFile(M, fname);
      StateVector sv = new StateVector(M, fname);

      // Create a list of times that StateVector could use to return EPH keywords
      List<Time> timeList = new ArrayList<Time>();
      // Builds five request times, each derived from currentTime.addSec(600).
      for (int k = 0; k < 5; k ++)
      {
         Time time = new Time(currentTime.addSec(600));
         timeList.add(time);
      }

      // Request keywords
      Map<String, Object> ephKW = sv.toKeywordsEph(timeList);

      df.open();
      // Keyword index j is checked against file record 2j, so keywords 1 to 5 map to records 2, 4,
      // 6, 8 and 10; i and j advance together and the loop stops on j alone.
      for (int i = 2, j=1; j <= timeList.size(); i += 2, j += 1)
      {
         Table exptbl = df.getDataTable(i);
         Data expPos  = exptbl.getData("POS");
         Data expVel  = exptbl.getData("VEL");

         // Expected and actual values are compared as objects with no tolerance, so each keyword
         // value must be equal to the file value exactly.
         assertEquals("ephKeyword D:ETIM"+j, df.getTimeAt(i),  ephKW.get("D:ETIM"+j));
         assertEquals("ephKeyword D:POSX"+j, expPos.getD(0),   ephKW.get("D:POSX"+j));
         assertEquals("ephKeyword D:POSY"+j, expPos.getD(1),   ephKW.get("D:POSY"+j));
         assertEquals("ephKeyword D:POSZ"+j, expPos.getD(2),   ephKW.get("D:POSZ"+j));
         assertEquals("ephKeyword D:VELX"+j, expVel.getD(0),   ephKW.get("D:VELX"+j));
         assertEquals("ephKeyword D:VELY"+j, expVel.getD(1),   ephKW.get("D:VELY"+j));
         assertEquals("ephKeyword D:VELZ"+j, expVel.getD(2),   ephKW.get("D:VELZ"+j));
         // Acceleration keywords are expected to be exactly 0.0 for every point.
         assertEquals("ephKeyword D:ACCX"+j, 0.0,              ephKW.get("D:ACCX"+j));
         assertEquals("ephKeyword D:ACCY"+j, 0.0,              ephKW.get("D:ACCY"+j));
         assertEquals("ephKeyword D:ACCZ"+j, 0.0,              ephKW.get("D:ACCZ"+j));
      }
      df.close();

      // Check interpolated points
      List<Time> interpolateTimes = new ArrayList<Time>();
      // These times are taken relative to the file epoch: with the TIMECODE above, D:ETIM for the
      // request at 100.0 is expected to be exactly 100.0.
      interpolateTimes.add(new Time(100.0));   // interpolate first time: t=100
      interpolateTimes.add(new Time(333.3));   // interpolate one between: t=333.3
      interpolateTimes.add(new Time(999.9));   // interpolate second time: t=999.9
      
      // pre-computed expected values
      final double[][] expectedResults = {
         { 100.0,
           -3.477984173309881E7,
           -2.3871446632876515E7,
           37448.23383249337,
           -6.743837872023694,
           13.009996276434643,
           267.8267293869415 },
         { 333.3,
           -3.47813703297789E7,
           -2.3868389327589642E7,
           99927.1099118731,
           -6.357190379325632,
           13.194063454923427,
           267.74953438887593 },
         { 999.9,
           -3.478522973234439E7,
           -2.3859436855815474E7,
           278225.087650736,
           -5.211680027357109,
           13.64532399370521,
           267.0721512049311 },
      };

      // Request keywords
      ephKW = sv.toKeywordsEph(interpolateTimes);

      // ii is the keyword suffix, 1 for the first row of expectedResults, matching the order the
      // times were added to interpolateTimes.
      int ii = 1;
      for (double[] expected : expectedResults)
      {
         // ETIM has no tolerance, so the returned time must equal the requested offset exactly;
         // positions and velocities allow 1e-6.
         assertEquals("interpolated ephKeyword D:ETIM"+ii, expected[0], ((Double) ephKW.get("D:ETIM"+ii)).doubleValue());
         assertEquals("interpolated ephKeyword D:POSX"+ii, expected[1], ((Double) ephKW.get("D:POSX"+ii)).doubleValue(), 1e-6);
         assertEquals("interpolated ephKeyword D:POSY"+ii, expected[2], ((Double) ephKW.get("D:POSY"+ii)).doubleValue(), 1e-6);
         assertEquals("interpolated ephKeyword D:POSZ"+ii, expected[3], ((Double) ephKW.get("D:POSZ"+ii)).doubleValue(), 1e-6);
         assertEquals("interpolated ephKeyword D:VELX"+ii, expected[4], ((Double) ephKW.get("D:VELX"+ii)).doubleValue(), 1e-6);
         assertEquals("interpolated ephKeyword D:VELY"+ii, expected[5], ((Double) ephKW.get("D:VELY"+ii)).doubleValue(), 1e-6);
         assertEquals("interpolated ephKeyword D:VELZ"+ii, expected[6], ((Double) ephKW.get("D:VELZ"+ii)).doubleValue(), 1e-6);
         // Accelerations stay exactly zero even at times between file records.
         assertEquals("interpolated ephKeyword D:ACCX"+ii, 0.0,         ((Double) ephKW.get("D:ACCX"+ii)).doubleValue());
         assertEquals("interpolated ephKeyword D:ACCY"+ii, 0.0,         ((Double) ephKW.get("D:ACCY"+ii)).doubleValue());
         assertEquals("interpolated ephKeyword D:ACCZ"+ii, 0.0,         ((Double) ephKW.get("D:ACCZ"+ii)).doubleValue());
         
         ii += 1;
      }

      // check epoch-dependent behavior
      _testWithCurrTime();
   }

   /**
    * Repeats the keyword checks with the present time as the file's TIMECODE, so the sampled
    * keywords must still match file records and the interpolated D:ETIM values must shift by that
    * epoch.
    */
   private void _testWithCurrTime()
   {
      Time currentTime = Time.currentTime();

      String fname = urlDat + "sv1.prm{TIMECODE=" + currentTime + "}";
      DataFile df = new DataFile(M, fname);
      StateVector sv = new StateVector(M, fname);

      // Create a list of times that StateVector could use to return EPH keywords
      List<Time> timeList = new ArrayList<Time>();
      for (int k = 0; k < 5; k ++)
      {
         // Unlike the first keyword test, these times are explicit offsets of 600, 1200, 1800,
         // 2400 and 3000 seconds after currentTime.getSec().
         Time time = new Time(currentTime.getSec() + (k + 1) * 600);
         timeList.add(time);
      }

      // Request keywords
      Map<String, Object> ephKW = sv.toKeywordsEph(timeList);

      df.open();
      // Same record mapping as in testKeywordsEph: keyword j against record 2j.
      for (int i = 2, j=1; j <= timeList.size(); i += 2, j += 1)
      {
         Table exptbl = df.getDataTable(i);
         Data expPos  = exptbl.getData("POS");
         Data expVel  = exptbl.getData("VEL");

         assertEquals("ephKeyword D:ETIM"+j, df.getTimeAt(i),  ephKW.get("D:ETIM"+j));
         assertEquals("ephKeyword D:POSX"+j, expPos.getD(0),   ephKW.get("D:POSX"+j));
         assertEquals("ephKeyword D:POSY"+j, expPos.getD(1),   ephKW.get("D:POSY"+j));
         assertEquals("ephKeyword D:POSZ"+j, expPos.getD(2),   ephKW.get("D:POSZ"+j));
         assertEquals("ephKeyword D:VELX"+j, expVel.getD(0),   ephKW.get("D:VELX"+j));
         assertEquals("ephKeyword D:VELY"+j, expVel.getD(1),   ephKW.get("D:VELY"+j));
         assertEquals("ephKeyword D:VELZ"+j, expVel.getD(2),   ephKW.get("D:VELZ"+j));
         assertEquals("ephKeyword D:ACCX"+j, 0.0,              ephKW.get("D:ACCX"+j));
         assertEquals("ephKeyword D:ACCY"+j, 0.0,              ephKW.get("D:ACCY"+j));
         assertEquals("ephKeyword D:ACCZ"+j, 0.0,              ephKW.get("D:ACCZ"+j));
      }
      df.close();

      // Check interpolated points
      List<Time> interpolateTimes = new ArrayList<Time>();
      interpolateTimes.add(new Time(100.0));   // interpolate first time: t=100
      interpolateTimes.add(new Time(333.3));   // interpolate one between: t=333.3
      interpolateTimes.add(new Time(999.9));   // interpolate second time: t=999.9
      // Expected D:ETIM is the epoch plus the requested offset, e.g. the epoch's seconds plus
      // 100.0 for the first request; positions are not rechecked here.
      double[] expectedTimes = {currentTime.getSec() + 100.0,
                                currentTime.getSec() + 333.3,
                                currentTime.getSec() + 999.9};

      // Request keywords
      ephKW = sv.toKeywordsEph(interpolateTimes);

      int ii = 1;
      for (double time : expectedTimes)
      {
         // A 1e-6 tolerance is used because adding a large epoch in seconds to a fractional offset
         // can lose low-order digits in a double.
         assertEquals("interpolated ephKeyword D:ETIM"+ii, time, ((Double) ephKW.get("D:ETIM"+ii)).doubleValue(), 1e-6);

         ii += 1;
      }
   }

   public void testSetTime()
   {
      // Same Gradle skip as testKeywordsEph.
      if (isGradleBuild)
      {
         M.warning("nxm.sys.junit.lib.StateVectorTest skipping testSetTime() because fails in Gradle build");
         return;
      }

      // A fixed TIMECODE, so the expected values come straight from the file records.
      final String fname = urlDat + "sv1.prm{TIMECODE=2008:01:01::00:00:00}";
      final DataFile df = new DataFile(M, fname);
      // Three vectors from the same file, each driven by a different setter in the loop below.
      final StateVector svT = new StateVector(M, fname);
      final StateVector svTC = new StateVector(M, fname);
      final StateVector svCT = new StateVector(M, fname);

      df.open();
      // The start time, time code, record spacing and record count of the opened file drive the
      // loop; the spacing is cast to int before use.
      final Time startTime = df.getTime();
      final double timecode = df.getTimeCode();
      final int xdelta = (int)df.getXDelta();
      final int size = (int)df.getSize();
      final double tol = 0.001;

      // For record i the three setters receive equivalent times: the offset i*xdelta, the absolute
      // timecode plus that offset, and startTime advanced by it; if xdelta were 60, i=2 would give
      // time 120 and tc timecode+120.
      for (int i = 0; i < size; i++)
      {
         double time = i * xdelta;
         double tc = timecode + time;
         Time curTime = Time.add(startTime, time);

         svT.setTime(time);
         svTC.setTimeCode(tc);
         svCT.setCurrentTime(curTime);

         final String[] descr = {
            "setTime("+time+")",               "setTime("+time+") [copy]",
            "setTimeCode("+tc+")",             "setTimeCode("+tc+") [copy]",
            "setCurrentTime("+curTime+")",     "setCurrentTime("+curTime+") [copy]",
         };
         // Even indexes are the live vectors and odd indexes the copy() taken after the setter, so
         // descr and vec must stay in the same order.
         final StateVector[] vec = new StateVector[] {
            svT, svT.copy(), svTC, svTC.copy(), svCT, svCT.copy()
         };

         final Table tbl = df.getDataTable(i);
         final Data pos  = tbl.getData("POS");
         final Data vel  = tbl.getData("VEL");

         for (int j = 0; j < vec.length; j++)
         {
            // Time code and current time are only checked on the copies; whole seconds must match
            // exactly and fractional seconds within tol.
            if (j % 2 == 1)
            {
               assertEquals(descr[j] + " -> getTimeCode()", tc, vec[j].getTimeCode(), tol);
               assertEquals(descr[j] + " -> getCurrentTime() [wsec]",
                  curTime.getWSec(), vec[j].getCurrentTime().getWSec(), 0.0);
               assertEquals(descr[j] + " -> getCurrentTime() [fsec]",
                  curTime.getFSec(), vec[j].getCurrentTime().getFSec(), tol);
            }
            // Every vector, live or copied, must reproduce the record's POS and VEL within tol and
            // report exactly zero acceleration.
            assertEquals(descr[j] + " -> getTime()", time, vec[j].getTime(), tol);
            assertEquals(descr[j] + " -> getX()", pos.getD(0), vec[j].getX(), tol);
            assertEquals(descr[j] + " -> getY()", pos.getD(1), vec[j].getY(), tol);
            assertEquals(descr[j] + " -> getZ()", pos.getD(2), vec[j].getZ(), tol);
            assertEquals(descr[j] + " -> getVX()", vel.getD(0), vec[j].getVX(), tol);
            assertEquals(descr[j] + " -> getVY()", vel.getD(1), vec[j].getVY(), tol);
            assertEquals(descr[j] + " -> getVZ()", vel.getD(2), vec[j].getVZ(), tol);
            assertEquals(descr[j] + " -> getAX()", 0.0, vec[j].getAX(), 0.0);
            assertEquals(descr[j] + " -> getAY()", 0.0, vec[j].getAY(), 0.0);
            assertEquals(descr[j] + " -> getAZ()", 0.0, vec[j].getAZ(), 0.0);

            // toTable must hold exactly 24 entries, and each of the 24 keys checked below must
            // equal the matching getter, so adding or removing a table key changes this count.
            final Table t = vec[j].toTable();
            assertEquals(descr[j] + " -> getTable() size", 24, t.size());
            // CURRENTTIME is compared as an object, the other entries as doubles read with getD.
            assertEquals(descr[j] + " -> getTable() for CURRENTTIME", vec[j].getCurrentTime(), t.getO("CURRENTTIME"));
            assertEquals(descr[j] + " -> getTable() for TIME", vec[j].getTime(), t.getD("TIME"));
            assertEquals(descr[j] + " -> getTable() for TIMECODE", vec[j].getTimeCode(), t.getD("TIMECODE"));
            assertEquals(descr[j] + " -> getTable() for SPEED", vec[j].getSpeed(), t.getD("SPEED"));
            assertEquals(descr[j] + " -> getTable() for HEADING", vec[j].getHeading(), t.getD("HEADING"));
            assertEquals(descr[j] + " -> getTable() for R", vec[j].getR(), t.getD("R"));
            assertEquals(descr[j] + " -> getTable() for LON", vec[j].getLon(), t.getD("LON"));
            assertEquals(descr[j] + " -> getTable() for LAT", vec[j].getLat(), t.getD("LAT"));
            assertEquals(descr[j] + " -> getTable() for ALT", vec[j].getAlt(), t.getD("ALT"));
            assertEquals(descr[j] + " -> getTable() for X", vec[j].getX(), t.getD("X"));
            assertEquals(descr[j] + " -> getTable() for Y", vec[j].getY(), t.getD("Y"));
            assertEquals(descr[j] + " -> getTable() for Z", vec[j].getZ(), t.getD("Z"));
            assertEquals(descr[j] + " -> getTable() for VX", vec[j].getVX(), t.getD("VX"));
            assertEquals(descr[j] + " -> getTable() for VY", vec[j].getVY(), t.getD("VY"));
            assertEquals(descr[j] + " -> getTable() for VZ", vec[j].getVZ(), t.getD("VZ"));
            assertEquals(descr[j] + " -> getTable() for AX", vec[j].getAX(), t.getD("AX"));
            assertEquals(descr[j] + " -> getTable() for AY", vec[j].getAY(), t.getD("AY"));
            assertEquals(descr[j] + " -> getTable() for AZ", vec[j].getAZ(), t.getD("AZ"));
            assertEquals(descr[j] + " -> getTable() for VU", vec[j].getVU(), t.getD("VU"));
            assertEquals(descr[j] + " -> getTable() for VE", vec[j].getVE(), t.getD("VE"));
            assertEquals(descr[j] + " -> getTable() for VN", vec[j].getVN(), t.getD("VN"));
            assertEquals(descr[j] + " -> getTable() for AU", vec[j].getAU(), t.getD("AU"));
            assertEquals(descr[j] + " -> getTable() for AE", vec[j].getAE(), t.getD("AE"));
            assertEquals(descr[j] + " -> getTable() for AN", vec[j].getAN(), t.getD("AN"));
         }
      }
      df.close();
   }

   public void testGetPosVelAccAtTime()
   {
      // test that position-velocity method works properly
      final double tol = 1e-7;
      // sv3.prm is passed as a DataFile; getPosVelAccAtTime returns nine values, position then
      // velocity then acceleration, each as X, Y, Z.
      String fname = urlDat + "sv3.prm";
      DataFile df = new DataFile(M, fname);

      // test getPosVelAccAtTime() in interpolation mode at t=3100
      double[] pos = StateVector.getPosVelAccAtTime(df, 3100, null, false);
      // Constants fixed for t=3100; the 1e-7 tolerance is absolute, which is tight for positions
      // near 2e7.
      assertEquals("getPosVelAccAtTime() interpolated -> POSX", -1.8734353265262954E7, pos[0], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> POSY", -1.5909419432624778E7, pos[1], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> POSZ", 1.6718852091992319E7, pos[2], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> VELX", 1647.0472695916728, pos[3], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> VELY", 1445.2382807725166, pos[4], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> VELZ", 1980.7977183606752, pos[5], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> ACCX", 0.0, pos[6], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> ACCY", 0.0, pos[7], tol);
      assertEquals("getPosVelAccAtTime() interpolated -> ACCZ", 0.0, pos[8], tol);

      // test getPosVelAccAtTime() with t=0 to make sure it returns the
      // first row of data
      pos = StateVector.getPosVelAccAtTime(df, 0, null, false);
      // A time of 0 must yield the first record unchanged.
      assertEquals("getPosVelAccAtTime() -> first row -> POSX", -2.1939673736313824E7, pos[0], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> POSY", -2.0515243050649006E7, pos[1], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> POSZ", 9.581556450969407E6, pos[2], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> VELX", 433.40716847538744, pos[3], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> VELY", 1436.3514393584549, pos[4], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> VELZ", 2555.4188687730907, pos[5], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> ACCX", 0.0, pos[6], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> ACCY", 0.0, pos[7], tol);
      assertEquals("getPosVelAccAtTime() -> first row -> ACCZ", 0.0, pos[8], tol);

      // test getPosVelAccAtTime() with t=something large to make sure it
      // returns the last row of data
      pos = StateVector.getPosVelAccAtTime(df, 300000000, null, false);
      // A time far beyond the data must yield the last record unchanged, so the lookup clamps
      // rather than extrapolates.
      assertEquals("getPosVelAccAtTime() -> last row -> POSX", -2.1841718024894763E7, pos[0], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> POSY", -2.016125951513227E7, pos[1], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> POSZ", 1.0176599639889173E7, pos[2], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> VELX", 522.1453092013229, pos[3], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> VELY", 1455.2893742830693, pos[4], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> VELZ", 2525.8326203472557, pos[5], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> ACCX", 0.0, pos[6], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> ACCY", 0.0, pos[7], tol);
      assertEquals("getPosVelAccAtTime() -> last row -> ACCZ", 0.0, pos[8], tol);

      // test that position-velocity interpolation is strong enough to
      // work with timestamps from one or two ulp's apart
      final double FSEC_DN = 0.599980016;
      // Three fractional-second values 1.6e-8 apart; every table row sits at FSEC, so FSEC_DN and
      // FSEC_UP fall just before and just after a sample.
      final double FSEC    = 0.599980032;
      final double FSEC_UP = 0.599980048;

      // Each array is position, velocity, acceleration; velocity is 1, 2, 3 throughout, so a
      // 1.6e-8 s step shifts position by velocity times that, e.g. X 1 becomes 1.000000016 and Z 3
      // becomes 3.000000048.
      final double[] POS1 = { 1, 2, 3, 1, 2, 3, 0, 0, 0 };
      final double[] POS1_UP = { 1.000000016, 2.000000032, 3.000000048, 1, 2, 3, 0, 0, 0 };

      // Just before the middle sample the position drops by the same amount, e.g. 2 - 1.6e-8 =
      // 1.999999984.
      final double[] POS2_DN = { 1.999999984, 3.999999968, 5.999999952, 1, 2, 3, 0, 0, 0 };
      final double[] POS2 = { 2, 4, 6, 1, 2, 3, 0, 0, 0 };
      final double[] POS2_UP = { 2.000000016, 4.000000032, 6.000000048, 1, 2, 3, 0, 0, 0 };

      final double[] POS3_DN = { 2.999999984, 5.999999968, 8.999999952, 1, 2, 3, 0, 0, 0 };
      final double[] POS3 = { 3, 6, 9, 1, 2, 3, 0, 0, 0 };

      final double TOL = 5e-10;

      // Three rows at whole seconds 1, 2 and 3, with positions 1,2,3 then 2,4,6 then 3,6,9, which
      // is consistent with the constant velocity.
      List<Table> lt = new ArrayList<Table>();
      lt.add(vectorTable(1.0, FSEC, POS1));
      lt.add(vectorTable(2.0, FSEC, POS2));
      lt.add(vectorTable(3.0, FSEC, POS3));

      final Transform t = new Transform(2,2);
      final boolean b = false;
      StateVector.InterpolationOrder io = StateVector.InterpolationOrder.CubicHermite;

      // Before the first sample the result is clamped to POS1 rather than moved back along the
      // velocity.
      assertArrayEquals("getPosVelAccAtTime() for TIME 1-epsilon",
                        POS1, StateVector.getPosVelAccAtTime(lt, new Time(1.0, FSEC_DN), t, b, io), 5e-10);

      // The 5e-10 tolerance is far below the 1.6e-8 shift, so losing the fractional-second
      // difference in the time lookup would fail these checks.
      assertArrayEquals("getPosVelAccAtTime() for TIME 1",
                        POS1, StateVector.getPosVelAccAtTime(lt, new Time(1.0, FSEC), t, b, io), 5e-10);

      assertArrayEquals("getPosVelAccAtTime() for TIME 1+epsilon",
                        POS1_UP, StateVector.getPosVelAccAtTime(lt, new Time(1.0, FSEC_UP), t, b, io), 5e-10);


      assertArrayEquals("getPosVelAccAtTime() for TIME 2-epsilon",
                        POS2_DN, StateVector.getPosVelAccAtTime(lt, new Time(2.0, FSEC_DN), t, b, io), 5e-10);

      assertArrayEquals("getPosVelAccAtTime() for TIME 2",
                        POS2, StateVector.getPosVelAccAtTime(lt, new Time(2.0, FSEC), t, b, io), 5e-10);

      assertArrayEquals("getPosVelAccAtTime() for TIME 2+epsilon",
                        POS2_UP, StateVector.getPosVelAccAtTime(lt, new Time(2.0, FSEC_UP), t, b, io), 5e-10);


      assertArrayEquals("getPosVelAccAtTime() for TIME 3-epsilon",
                        POS3_DN, StateVector.getPosVelAccAtTime(lt, new Time(3.0, FSEC_DN), t, b, io), 5e-10);

      assertArrayEquals("getPosVelAccAtTime() for TIME 3",
                        POS3, StateVector.getPosVelAccAtTime(lt, new Time(3.0, FSEC), t, b, io), 5e-10);

      // Past the last sample the result is clamped to POS3, mirroring the first-sample case.
      assertArrayEquals("getPosVelAccAtTime() for TIME 3+epsilon",
                        POS3, StateVector.getPosVelAccAtTime(lt, new Time(3.0, FSEC_UP), t, b, io), 5e-10);

   }

   /**
    * Builds one sample row: TIME as a Time from whole and fractional seconds, then X through AZ
    * from pos in order, so pos needs at least nine entries.
    */
   private Table vectorTable(double wsec, double fsec, double[] pos)
   {
      Map<String,Object> map = new HashMap<String,Object>();

      map.put("TIME", new Time(wsec, fsec));
      map.put("X",  pos[0]);
      map.put("Y",  pos[1]);
      map.put("Z",  pos[2]);
      map.put("VX", pos[3]);
      map.put("VY", pos[4]);
      map.put("VZ", pos[5]);
      map.put("AX", pos[6]);
      map.put("AY", pos[7]);
      map.put("AZ", pos[8]);

      return new Table(map);
   }

   /**
    * Test helper holding one polynomial per axis; testInterpolate takes endpoint states and
    * expected values from it.
    */
   private static class PositionPolynomial
   {
      // dimension of polynomial
      private final int dim;
      // 1 + polynomial order, e.g. 2:linear, 3:quadratic, ...
      private final int nterms;
      // terms for each axis in turn, highest power first,
      // ending with the 0 power at the rightmost one
      private final double[] terms;

      /**
       * nterms is terms.length divided by dim with integer division, so terms should hold
       * dim*nterms values; dim 3 with six terms gives nterms 2, one linear polynomial per axis.
       */
      public PositionPolynomial(final int dim, final double... terms)
      {
         this.dim = dim;
         this.nterms = terms.length / dim;
         this.terms = terms;
      }

      /**
       * Renders one line per axis such as "X(t) = +1.00000 t^2 + 2.00000 t + 9.00000", writing no
       * t for the constant term and no power for the linear one; used in assertion messages.
       */
      @Override
      public String toString()
      {
         final Formatter strFormatter = new Formatter();
         // off walks terms across all axes, so axis i starts at i*nterms.
         int off = 0;
         for (int i = 0; i < dim; ++i)
         {
            if (i > 0)
            {
               strFormatter.format("%n");
            }
            strFormatter.format("%s(t) = ", AXIS[i]);
            for (int j = 0; j < nterms; j++)
            {
               final int pow = nterms - j - 1;
               double val = terms[off++];
               // The sign is printed apart from the magnitude so that a negative coefficient reads
               // " - 2.00000" rather than " + -2.00000".
               char sgn = '+';
               if (val < 0)
               {
                  val = -val;
                  sgn = '-';
               }

               // The first term of each line gets its sign with no surrounding spaces.
               if (j == 0)
               {
                  strFormatter.format("%c", sgn);
               }
               else
               {
                  strFormatter.format(" %c ", sgn);
               }
               
               if (pow == 0)
               {
                  strFormatter.format("%g", val);
               }
               else if (pow == 1)
               {
                  strFormatter.format("%g t", val);
               }
               else
               {
                  strFormatter.format("%g t^%d", val, pow);
               }
            }
         }
         
         final String retValue = strFormatter.toString();
         strFormatter.close();
         
         return retValue;
      }

      /**
       * Returns a 3-by-dim array with rows position, velocity, acceleration. A coefficient c at
       * power p adds c*t^p to position, c*t^(p-1) to velocity when p>=1, and c*t^(p-2) to
       * acceleration when p>=2. For X terms +1, +2, +9 at t=2: position 4+4+9=17, velocity 2+2=4,
       * acceleration 1.
       */
      public double[][] getPosVelAccAt(final double t)
      {
         final double[][] pva = new double[3][this.dim];
         
         int off = 0;
         // off is not reset per axis, which keeps it aligned with the axis-by-axis layout of
         // terms.
         for (int i = 0; i < this.dim; ++i)
         {
            double p = 0.0, v = 0.0, a = 0.0;
            for (int j = 0; j < nterms; j++)
            {
               final int pow = nterms - j - 1;
               final double val = terms[off++];
               
               if (pow >= 0)
               { // POSITION
                  p += val * Math.pow(t, pow);
               }

               if (pow >= 1)
               { // VELOCITY
                  v += val * Math.pow(t, pow - 1);
               }

               if (pow >= 2)
               { // ACCELERATION
                  a += val * Math.pow(t, pow - 2);
               }
            }

            pva[0][i] = p;
            pva[1][i] = v;
            pva[2][i] = a;
         }

         return pva;
      }
   }

   /**
    * Runs every InterpolationOrder over eight polynomials of order 0 to 3 at 121 times each,
    * checking endpoint clamping, Time and double agreement, and interior accuracy.
    */
   public void testInterpolate()
   {
      final double TOL = 1e-12;
      // Every polynomial has dim 3, which matches the literal 3 passed to interpolate.
      final PositionPolynomial TESTS[] = {
         // zero
         new PositionPolynomial(3,
            0, 0, 0
         ),
         // 0th order
         new PositionPolynomial(3,
            // X
            +1,
            // Y
            -2,
            // Z
            +3
         ),
         // 1st order
         new PositionPolynomial(3,
            // X
            +1, 0,
            // Y
            -2, 0,
            // Z
            +3, 0
         ),
         // 1st order
         new PositionPolynomial(3,
            // X
            +1, +2,
            // Y
            -2, +4,
            // Z
            +3, -6
         ),
         // 2nd order
         new PositionPolynomial(3,
            // X
            +1, 0, 0,
            // Y
            -2, 0, 0,
            // Z
            +3, 0, 0
         ),
         // 2nd order
         new PositionPolynomial(3,
            // X
            +1, +2, +9,
            // Y
            -2, +4, -2,
            // Z
            +3, -6, +5
         ),
         // 3rd order
         new PositionPolynomial(3,
            // X
            +1, 0, 0, 0,
            // Y
            -2, 0, 0, 0,
            // Z
            +3, 0, 0, 0
         ),
         // 3rd order
         new PositionPolynomial(3,
            // X
            +1, +2, +9, -1,
            // Y
            -2, +4, -2, +4,
            // Z
            +3, -6, +5, +2
         ),
      };

      // Endpoints must be matched exactly:
      //     * if t<=t0, then the values at t0
      //     * else if t>=t1, then the values at t1
      for (final StateVector.InterpolationOrder order: StateVector.InterpolationOrder.values())
      {
         // Test polynomials...
         for (final PositionPolynomial pp: TESTS)
         {
            // Test range from -1 to 11, so I'll use t/10 and offset
            for (int i = 0; i <= 120; i++)
            {
               // i runs from 0 to 120, so t steps by 0.1 from -1.0 to 11.0; i=10 and i=110 give
               // exactly 0.0 and 10.0, so the endpoint branches are reached with exact values.
               final double t0 = 0.0, t1 = 10.0, t = (i/10.0)-1.0;
               final double dt = t1-t0;
               final int dim = pp.dim;

               // Build the start/end and expected
               //   [ pva0 ]:  0=pos,1=vel,2=acc)
               //   [ pva1 ]:
               //   [ pvaE ]:
               final double[][] pva0 = pp.getPosVelAccAt(t0);
               final double[][] pva1 = pp.getPosVelAccAt(t1);
               // pvaE is the polynomial evaluated at t, the reference for the interior error
               // check.
               final double[][] pvaE = pp.getPosVelAccAt(t);

               // Linear and actual
               //   [ pvaL ]:  0=pos,1=vel,2=acc then fill with LERP
               //   [ pvaA ]:
               //   [ pvaT ]:
               final double[][] pvaA = new double[3][dim];
               // pvaA receives the double-time result and pvaT the Time-based result; pvaL is
               // filled with the linear values further down.
               final double[][] pvaT = new double[3][dim];
               final double[][] pvaL = new double[3][dim];

               // Fills the output arrays with position, velocity and acceleration at t, from the
               // endpoint states at 0.0 and 10.0.
               StateVector.interpolate(
                     pva0[0], pva0[1], pva0[2], 0.0,   // first point
                     pva1[0], pva1[1], pva1[2], 10.0,  // second point
                     pvaA[0], pvaA[1], pvaA[2], t,     // interpolate at this point for all three vectors
                     3, order);

               // Assert Times
               final Time time0 = new Time("2012:01:01::00:00:00").addSec(t0);
               // All three times share one base, so their differences equal t0, t1 and t; the Time
               // overload must then agree with the double overload within 1e-12.
               final Time time1 = new Time("2012:01:01::00:00:00").addSec(t1);
               final Time timeT = new Time("2012:01:01::00:00:00").addSec(t);

               StateVector.interpolate(
                     pva0[0], pva0[1], pva0[2], time0,  // first point
                     pva1[0], pva1[1], pva1[2], time1,  // second point
                     pvaT[0], pvaT[1], pvaT[2], timeT,  // interpolate at this point for all three vectors
                     3, order);
               for (int a = 0; a < 3; a++)
               {
                  assertArrayEquals(time0 + " matches " + t + " with\n" + pp,
                                    pvaT[a],
                                    pvaA[a],
                                    1e-12);
               }

               // Build up the linear interpolation (to contrast)
               for (int a = 0; a < 3; a++)
               {
                  for (int d = 0; d < dim; d++)
                  {
                     // Straight line between the endpoint values; t/dt works as the fraction only
                     // because t0 is 0. E.g. t=2.5 with 1 at 0 and 11 at 10 gives 1+10*0.25=3.5.
                     pvaL[a][d] = pva0[a][d] + ((pva1[a][d]-pva0[a][d])*(t/dt));
                  }
               }

               // Outside [t0, t1] every order must return the nearest endpoint within 1e-12, with
               // no extrapolation.
               if (t <= t0)
               {
                  for (int a = 0; a < 3; a++)
                  {
                     assertArrayEquals(order+" "+AXIS[a]+" for t="+t+" with\n"+pp,
                                       pva0[a],
                                       pvaA[a],
                                       1e-12);
                  }
               }
               else if (t >= t1)
               {
                  for (int a = 0; a < 3; a++)
                  {
                     assertArrayEquals(order+" "+AXIS[a]+" for t="+t+" with\n"+pp,
                                       pva1[a],
                                       pvaA[a],
                                       1e-12);
                  }
               }
               // Test interior points
               else if (order == StateVector.InterpolationOrder.Linear)
               {
                  // Linear order must equal pvaL at interior points within 1e-12.
                  for (int a = 0; a < 3; a++)
                  {
                     assertArrayEquals(order+" "+AXIS[a]+" for t="+t+" with\n"+pp,
                                       pvaL[a],
                                       pvaA[a],
                                       1e-12);
                  }
               }
               // Higher orders can't be matched exactly, so compare the
               // average error against the linear error
               else
               {
                  // error must stay within a 1% limit (with a floor),
                  // or within 1.5x the linear error
                  for (int d = 0; d < 3; d++)
                  {
                     // For each row d, averages over the three axes: the expected value, the
                     // linear error and the actual error.
                     double avg = 0.0, dlin = 0.0, dact = 0.0;
                     for (int a = 0; a < 3; a++)
                     {
                        avg += pvaE[d][a];
                        dlin += Math.abs(pvaL[d][a]-pvaE[d][a]);
                        dact += Math.abs(pvaA[d][a]-pvaE[d][a]);
                     }
                     avg /= 3.0;
                     dlin /= 3.0;
                     dact /= 3.0;

                     double limit;
                     switch (d)
                     {
                        // The limit is 1% of the average expected value, floored at 0.01, 0.0001
                        // or 0.000001 for position, velocity and acceleration, so a near-zero
                        // average still gives a nonzero limit.
                        case 0: limit = Math.max(Math.abs(avg * 0.01), 0.01);       break;  // 1% or 0.01
                        case 1: limit = Math.max(Math.abs(avg * 0.01), 0.0001);     break;  // 1% or 0.0001
                        case 2: limit = Math.max(Math.abs(avg * 0.01), 0.000001);   break;  // 1% or 0.000001
                        default:
                           throw new AssertionError("Got d=" + d);
                     }

                     // If the linear error is below the limit, the actual error must be too;
                     // otherwise it may reach 1.5 times the linear error. With avg 50 the limit is
                     // 0.5: dlin 0.2 allows dact up to 0.5, dlin 2 allows up to 3.
                     final double dexp = (dlin < limit ? limit : 1.5 * dlin);
                     assertTrue(order+" "+DIM[d]+" for t="+t+" with\n"+pp,
                                dact <= dexp);
                  }
               }

            }
         }
      }
   }
}
