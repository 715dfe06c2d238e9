/*
 * Tests Position and StateVector. Positions are built from geodetic coordinates through each
 * factory and setter, then checked against expected rows, both as built and as a copy, and getKey
 * is checked against the getters. Heading tests turn pairs of longitude/latitude points into
 * positions and compare each heading method's result with the expected column. The last test
 * writes a large set of indexed ephemeris keywords to a RAM file. It then times
 * Position.setFileKeywordsEph under both settings of a static flag and requires one path to be
 * much faster.
 */
package nxm.sys.test.junit.lib;

import nxm.sys.lib.Convert;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Keywords;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Position;
import nxm.sys.lib.Shell;
import nxm.sys.lib.StateVector;
import nxm.sys.lib.Table;
import nxm.sys.lib.Transform;
import nxm.sys.test.junit.NMTestCase;

/**
 *  Tests methods in the <code>Position</code> class.
 */

public final class PositionTest extends NMTestCase {

    // invariant test data for the get and set methods: {alt,lat,lon, x,y,z, vx,vy,vz, ax,ay,az, heading}

    private static final double[][] TESTS = {
        {   0,   0,   0, 6378137.000000001,      0.0,                0.0,                 0, 0, 0,  0, 0, 0,  0 },
        {   0,   5,   0, 6354027.820562059,      0.0,                552183.9600277715,   0, 0, 0,  0, 0, 0,  0 },
        {   0,   0,   5, 6353866.263102791,      555891.2675813203,  0.0,                 0, 0, 0,  0, 0, 0,  0 },
        {   0,   5,   5, 6329848.826371371,      553790.0141403698,  552183.9600277715,   0, 0, 0,  0, 0, 0,  0 },
        {   5,   0,   0, 6378142.0,              0.0,                0.0,                 0, 0, 0,  0, 0, 0,  0 },
        {   0,  30,  30, 4787610.688267581,  2764128.319646417,  3170373.735383647,       0, 0, 0,  0, 0, 0,  0 },
        {   0,  30, -30, 4787610.688267581, -2764128.319646417,  3170373.735383647,       0, 0, 0,  0, 0, 0,  0 },
        {   0, -30,  30, 4787610.688267581,  2764128.319646417, -3170373.735383647,       0, 0, 0,  0, 0, 0,  0 },
        {   0, -30, -30, 4787610.688267581, -2764128.319646417, -3170373.735383647,       0, 0, 0,  0, 0, 0,  0 }
    };
    
    // invariant test data for the getHeading method: {src(lon, lat), dst(lon, lat), -1, cog}
    
    private static final double[][] HDG_TESTS = {
    	// geocentric
    	// basic
    	{  0,  0,  0,  5, -1, 0,   },
    	{  0,  0,  5,  5, -1, 45,  },
    	{  0,  0,  5,  0, -1, 90,  },
    	{  0,  0,  5, -5, -1, 135, },
    	{  0,  0,  0, -5, -1, 180, },
    	{  0,  0, -5, -5, -1, 225, },
    	{  0,  0, -5,  0, -1, 270, },
    	{  0,  0, -5,  5, -1, 315, },
    	{  0,  0,  0,  0, -1, -1,  },
    };
    
    // invariant test data for the computeHeadingPrecise method: {src(lon, lat), dst(lon, lat), -1, cog}
    
    private static final double[][] HDG_PRECISE_TESTS = {
    	// geocentric
    	// basic
    	{  45,  45,  45,   50, -1, 0,       },
    	{  -155,  0,  -165,   10, -1, 315.438,  },
    	{  -175,  0,  175,   10, -1, 315.438,  },
    	// real
    	{  0,  0,  0,  5, -1, 0,   },
    	{  0,  0,  5,  5, -1, 44.89,  },
    	{  0,  0,  5,  0, -1, 90,  },
    	{  0,  0,  5, -5, -1, 135.109, },
    	{  0,  0,  0, -5, -1, 180, },
    	{  0,  0, -5, -5, -1, 224.89, },
    	{  0,  0, -5,  0, -1, 270, },
    	{  0,  0, -5,  5, -1, 315.109, },
    	{  0,  0,  0,  0, -1, -1,  },
    	// random
    	{  118.25,  34.05,  139.75, 35.667,  -1, 78.63,  },
    	{  77.033,  38.883,    0.083, 51.533,  -1, 310.703,  },
    };
    
    // invariant test data for the getHeadingGeodetic method: {src(lon, lat), dst(lon, lat), -1, heading, geodetic velocity}
    
    private static final double[][] HDG_GEODETIC_TESTS = {
        // geodetic
        // basic
        { 45, 45, 45, 50,-1, 32.222, 5,5,2 },
        {-155, 0,-165, 10,-1, 63.259, 10,5,2 },
        {-175, 0, 175, 10,-1, 71.323, 15,5,2 },
        // real
        {  0,  0,  0,  5,-1, 75.651, 20,5,2 },
        {  0,  0,  5,  5,-1, 78.304, 25,5,2 },
        {  0,  0,  5,  0,-1, 26.302,  5,10,2 },
        {  0,  0,  5, -5,-1, 18.0181,  5,15,2 },
        {  0,  0,  0, -5,-1, 13.466,  5,20,2 },
        {  0,  0, -5, -5,-1, 10.586,  5,25,2 },
        {  0,  0, -5,  0,-1, 44.561,  10,10,2},
        {  0,  0, -5,  5,-1, 224.007, -15,-15,-2},
        {  0,  0,  0,  0,-1, 223.219, -20,-20,-2},
        // random
        {  118.25,  34.05,  139.75,  35.667,-1, 25.8,     25,25,2},
        {   77.033,  38.883, 0.083,  51.533  ,-1, 22.528,   25,25,2},
        
    };
    
    /**
     * test data for the getGreatArcInitialBearing method: {src(lon, lat), dst(lon, lat), -1, expected bearing}
     */
    private static final double[][] HDG_GREAT_ARC_TESTS = {
        // geocentric
        // basic
        {  45,  45,  45,   50, -1, 0,       },
        {  -155,  0,  -165,   10, -1, 315.438,  },
        {  -175,  0,  175,   10, -1, 315.438,  },
        // real
        {  0,  0,  0,  5, -1, 0,   },
        {  0,  0,  5,  5, -1, 44.89,  },
        {  0,  0,  5,  0, -1, 90,  },
        {  0,  0,  5, -5, -1, 135.109, },
        {  0,  0,  0, -5, -1, 180, },
        {  0,  0, -5, -5, -1, 224.89, },
        {  0,  0, -5,  0, -1, 270, },
        {  0,  0, -5,  5, -1, 315.109, },
        {  0,  0,  0,  0, -1, 0,  },
        // random
        {  118.25,  34.05,  139.75, 35.667,  -1, 78.63,    },
        {  77.033,  38.883,    0.083, 51.533,  -1, 310.703,  },
    };
    
    /**
     * Absolute tolerance used for altitude, latitude, longitude, Cartesian coordinates and the
     * heading tests; velocities, accelerations and the heading inside checkMethods are compared
     * exactly instead.
     */
    private static final double TOL = 0.001;
    
    /**
     * Delegates to the two-argument constructor with a null Midas context, leaving NMTestCase to
     * decide how a missing context is handled.
     */
    public PositionTest ( String methodName ) {
        this ( methodName, null );
    }
    public PositionTest ( String methodName, Midas midas ) {
        super ( methodName, midas );
    }
	
    /*
     * Check All
     */
    
    private void check ( String msg, int row, Position pos ) {
        // Runs the same assertions on the position and then on its copy, so any field that copy()
        // fails to carry shows up as a failure tagged "(copy)"; checkMethods itself also runs
        // checkGetKey, so each object's keys are checked twice.
        checkMethods ( msg, row, pos );
        checkGetKey ( msg, pos );
        Position copy = pos.copy();
        checkMethods (msg+" (copy)", row, copy );
        checkGetKey ( msg+" (copy)", copy );
    }
    
    /*
     * Check Methods
     */
    
    private void checkMethods ( String msg, int row, Position pos ) {
        // Geodetic and Cartesian values go through a conversion, so they are compared within TOL;
        // for example, row 0 expects X = 6378137.000000001, which passes for any result within
        // 0.001 m of the equatorial radius.
        assertEquals ( msg+" -> getAlt() for "+pos, TESTS[row][0], pos.getAlt(), TOL );
        assertEquals ( msg+" -> getLat() for "+pos, TESTS[row][1], pos.getLat(), TOL );
        assertEquals ( msg+" -> getLon() for "+pos, TESTS[row][2], pos.getLon(), TOL );
        assertEquals ( msg+" -> getX() for "+pos, TESTS[row][3], pos.getX(), TOL );
        assertEquals ( msg+" -> getY() for "+pos, TESTS[row][4], pos.getY(), TOL );
        assertEquals ( msg+" -> getZ() for "+pos, TESTS[row][5], pos.getZ(), TOL );
        // Every row holds zero velocity and acceleration and no entry point here sets them, so
        // these exact comparisons only pass if every construction path leaves them at exactly 0.
        assertEquals ( msg+" -> getVX() for "+pos, TESTS[row][6], pos.getVX() );
        assertEquals ( msg+" -> getVY() for "+pos, TESTS[row][7], pos.getVY() );
        assertEquals ( msg+" -> getVZ() for "+pos, TESTS[row][8], pos.getVZ() );
        assertEquals ( msg+" -> getAX() for "+pos, TESTS[row][9], pos.getAX() );
        assertEquals ( msg+" -> getAY() for "+pos, TESTS[row][10], pos.getAY() );
        assertEquals ( msg+" -> getAZ() for "+pos, TESTS[row][11], pos.getAZ() );
        // Heading is compared exactly against column 12, which is 0 in every row, so a position
        // with zero velocity must report heading 0 from both heading getters.
        assertEquals ( msg+" -> getHeading() for "+pos, TESTS[row][12], pos.getHeading() );
        assertEquals ( msg+" -> getHeadingGeodetic() for "+pos, TESTS[row][12], pos.getHeadingGeodetic() );
        checkGetKey ( msg, pos );
    }
    /*
     * Check GetKeys
     */
    private void checkGetKey ( String msg, Position pos ) {
        // getKey returns an Object that Convert.o2d turns into a double, and the comparison has no
        // tolerance, so each key must yield exactly the getter's value.
        assertEquals ( msg+" -> getKey(ALT) for "+pos, pos.getAlt(), Convert.o2d ( pos.getKey("ALT")) );
        assertEquals ( msg+" -> getKey(LAT) for "+pos, pos.getLat(), Convert.o2d ( pos.getKey("LAT")) );
        assertEquals ( msg+" -> getKey(LON) for "+pos, pos.getLon(), Convert.o2d ( pos.getKey("LON")) );
        assertEquals ( msg+" -> getKey(X) for "+pos, pos.getX(), Convert.o2d ( pos.getKey("X")) );
        assertEquals ( msg+" -> getKey(Y) for "+pos, pos.getY(), Convert.o2d ( pos.getKey("Y")) );
        assertEquals ( msg+" -> getKey(X) for "+pos, pos.getZ(), Convert.o2d ( pos.getKey("Z")) );
        assertEquals ( msg+" -> getKey(VX) for "+pos, pos.getVX(), Convert.o2d ( pos.getKey("VX")) );
        assertEquals ( msg+" -> getKey(VY) for "+pos, pos.getVY(), Convert.o2d ( pos.getKey("VY")) );
        assertEquals ( msg+" -> getKey(VZ) for "+pos, pos.getVZ(), Convert.o2d ( pos.getKey("VZ")) );
        // East/north/up velocity keys have no column in TESTS; these lines only check that the key
        // path and the getters agree.
        assertEquals ( msg+" -> getKey(VE) for "+pos, pos.getVE(), Convert.o2d ( pos.getKey("VE")) );
        assertEquals ( msg+" -> getKey(VN) for "+pos, pos.getVN(), Convert.o2d ( pos.getKey("VN")) );
        assertEquals ( msg+" -> getKey(VU) for "+pos, pos.getVU(), Convert.o2d ( pos.getKey("VU")) );
        assertEquals ( msg+" -> getKey(AX) for "+pos, pos.getAX(), Convert.o2d ( pos.getKey("AX")) );
        assertEquals ( msg+" -> getKey(AY) for "+pos, pos.getAY(), Convert.o2d ( pos.getKey("AY")) );
        assertEquals ( msg+" -> getKey(AZ) for "+pos, pos.getAZ(), Convert.o2d ( pos.getKey("AZ")) );
        // The AE, AN and AU keys are compared against getAX, getAY and getAZ; with every row at
        // zero acceleration, all of these read 0.
        assertEquals ( msg+" -> getKey(AE) for "+pos, pos.getAX(), Convert.o2d ( pos.getKey("AE")) );
        assertEquals ( msg+" -> getKey(AN) for "+pos, pos.getAY(), Convert.o2d ( pos.getKey("AN")) );
        assertEquals ( msg+" -> getKey(AU) for "+pos, pos.getAZ(), Convert.o2d ( pos.getKey("AU")) );
        // R and T are likewise checked only for agreement between getKey and getR/getTime, not
        // against table values.
        assertEquals ( msg+" -> getKey(R) for "+pos, pos.getR(), Convert.o2d ( pos.getKey("R")) );
        assertEquals ( msg+" -> getKey(T) for "+pos, pos.getTime(), Convert.o2d ( pos.getKey("T")) );
        
    }

    /*
     * Copy Tests .. covered by all tests
     */
    
    public void testCopy () {
        // covered by all tests 
    }
    /*
     * Get Key Tests .. covered by all tests
     */
    
    public void testGetKey () {
        // covered by all tests
    }
    /*
     * Get Alt Tests .. covered by all tests
     */
    
    public void testGetAlt () {
        // covered by all tests
    }
    /*
     * Get Lat Tests .. covered by all tests
     */
    
    public void testGetLat () {
        // covered by all tests
    }
    /*
     * Get Lon Tests .. covered by all tests
     */
    
    public void testGetLon () {
        // covered by all tests
    }
    /*
     * Get X Tests .. covered by all tests
     */
    
    public void testGetX () {
        // covered by all tests
    }
    /*
     * Get Y Tests .. covered by all tests
     */
    
    public void testGetY () {
        // covered by all tests
    }
    /*
     * Get Z Tests .. covered by all tests
     */
    
    public void testGetZ () {
        // covered by all tests
    }
    /*
     * Get VX Tests .. covered by all tests
     */
    
    public void testGetVX () {
        // covered by all tests
    }
    /*
     * Get VY Tests .. covered by all tests
     */
    
    public void testGetVY () {
        // covered by all tests
    }
    /*
     * Get VZ Tests .. covered by all tests
     */
    
    public void testGetVZ () {
        // covered by all tests
    }
    /*
     * Get VE Tests .. covered by all tests
     */
    
    public void testGetVE () {
        // covered by all tests
    }
    /*
     * Get VN Tests .. covered by all tests
     */
    
    public void testGetVN () {
        // covered by all tests
    }
    /*
     * Get VU Tests .. covered by all tests
     */
    
    public void testGetVU () {
        // covered by all tests
    }
    /*
     * Get AX Tests .. covered by all tests
     */
    
    public void testGetAX () {
        // covered by all tests
    }
    /*
     * Get AY Tests .. covered by all tests
     */
    
    public void testGetAY () {
        // covered by all tests
    }
    /*
     * Get AZ Tests .. covered by all tests
     */
    
    public void testGetAZ () {
        // covered by all tests
    }
    /*
     * Get AE Tests .. covered by all tests
     */
    
    public void testGetAE () {
        // covered by all tests
    }
    /*
     * Get AN Tests .. covered by all tests
     */
    
    public void testGetAN () {
        // covered by all tests
    }
    /*
     * Get AU Tests .. covered by all tests
     */
    
    public void testGetAU () {
        // covered by all tests
    }
    /*
     * From Geo Tests
     */
    
    public void testFromGeo () {
        // with parameters
        for ( int i = 0; i < TESTS.length; i++ ) {
            // fromGeo takes altitude, latitude, longitude in that order, matching columns 0, 1 and
            // 2.
            Position pos = Position.fromGeo ( TESTS[i][0], TESTS[i][1], TESTS[i][2] );
            check ( "fromGeo(double,double,double)", i, pos );
        }
        // with table
        for ( int i = 0; i < TESTS.length; i++ ) {
            // A fresh Table per row, so no key from an earlier row can leak into the next
            // fromGeo(Table) call.
            Table tbl = new Table();
            tbl.put ( "ALT", TESTS[i][0] );
            tbl.put ( "LAT", TESTS[i][1] );
            tbl.put ( "LON", TESTS[i][2] );
            Position pos = Position.fromGeo ( tbl );
            check ( "fromGeo(Table)", i, pos );
        }
    }
    /*
     * Set Geo Tests
     */
    
    public void testSetGeo () {
        // One Position is reused for all rows, so each setGeo call must overwrite every coordinate
        // the previous row left behind, or check would see stale Cartesian values.
        Position pos = new Position();
        for ( int i = 0; i < TESTS.length; i++ ) {
            pos.setGeo ( TESTS[i][0], TESTS[i][1], TESTS[i][2] );
            check ( "setGeo(..)", i, pos );
        }
    }
    /*
     * Set Geo ALL Tests
     */
    
    public void testSetGeoALL () {
        Position pos = new Position();
        for ( int i = 0; i < TESTS.length; i++ ) {
            // setGeoALL receives the three values in altitude, latitude, longitude order.
            double[] all = { TESTS[i][0], TESTS[i][1], TESTS[i][2] };
            pos.setGeoALL ( all );
            check ( "setGeoALL(..)", i, pos );
        }
    }
    /*
     * Set Geo LLA Tests
     */
    public void testSetGeoLLA () {
        Position pos = new Position();
        for ( int i = 0; i < TESTS.length; i++ ) {
            // setGeoLLA takes the reversed order, longitude, latitude, altitude, hence indices 2,
            // 1, 0.
            double[] lla = { TESTS[i][2], TESTS[i][1], TESTS[i][0] };
            pos.setGeoLLA ( lla );
            check ( "setGeoLLA(..)", i, pos );
        }
    }
    /*
     * Set Alt Tests
     */
    
    public void testSetAlt () {
        for ( int i = 0; i < TESTS.length; i++ ) {
            // Starts from a placeholder altitude of -1, then sets the real one; geo2car recomputes
            // X/Y/Z from the updated geodetic values before check compares them.
            Position pos = Position.fromGeo ( -1, TESTS[i][1], TESTS[i][2] );
            pos.setAlt ( TESTS[i][0] );
            Transform.geo2car ( pos );
            check ( "setAlt(..)", i, pos );
        }
    }
    /*
     * Set Lat Tests
     */
    
    public void testSetLat () {
        for ( int i = 0; i < TESTS.length; i++ ) {
            // Same pattern for latitude: placeholder -1, set the real value, then recompute
            // Cartesian coordinates.
            Position pos = Position.fromGeo ( TESTS[i][0], -1, TESTS[i][2] );
            pos.setLat ( TESTS[i][1] );
            Transform.geo2car ( pos );
            check ( "setLat(..)", i, pos );
        }
    }
    /*
     * Set Lon Tests
     */
    
    public void testSetLon () {
        for ( int i = 0; i < TESTS.length; i++ ) {
            // Same pattern for longitude; a row whose real longitude is -1 would not be
            // distinguishable here, but no row has one.
            Position pos = Position.fromGeo ( TESTS[i][0], TESTS[i][1], -1 );
            pos.setLon ( TESTS[i][2] );
            Transform.geo2car ( pos );
            check ( "setLon(..)", i, pos );
        }
    }
    /*
     * From Alt-Lat-Lon
     */
    
    public void testFromAltLatLon () {
        Position pos;
        for ( int i = 0; i < TESTS.length; i++ ) {
            double[] array = { TESTS[i][0], TESTS[i][1], TESTS[i][2] };
            // fromAltLatLon expects the array as altitude, latitude, longitude.
            pos = Position.fromAltLatLon ( array );
            check ( "fromAltLatLon(..)", i, pos );
        }
    }
    /*
     * From Lon-Lat-Alt
     */
    
    public void testFromLonLatAlt () {
        Position pos;
        for ( int i = 0; i < TESTS.length; i++ ) {
            double[] array = { TESTS[i][2], TESTS[i][1], TESTS[i][0] };
            // fromLonLatAlt expects the reversed array, longitude, latitude, altitude.
            pos = Position.fromLonLatAlt ( array );
            check ( "fromLonLatAlt(..)", i, pos );
        }
    }
    /*
     * Geocentric Heading Tests
     */
    
    public void testGetHeading () {
        // HDG_TESTS columns are source lon/lat, destination lon/lat, a -1 argument and the
        // expected heading; note fromGeo wants latitude before longitude, so indices 1 then 0.
        StateVector s;
        for ( int i = 0; i < HDG_TESTS.length; i++ ) {
            Position p = Position.fromGeo(0, HDG_TESTS[i][1], HDG_TESTS[i][0]);
            Position q = Position.fromGeo(0, HDG_TESTS[i][3], HDG_TESTS[i][2]);
            s = new StateVector();
            s.setCar ( p.getX(), p.getY(), p.getZ() );
            // The velocity is the Cartesian chord from p to q. For the row from (0,0) to lon 5,
            // lat 0, p = (R,0,0) and q = (R cos5, R sin5, 0), so the velocity points mostly along
            // +Y, which is east at longitude 0, giving 90.
            s.setVel ( q.getX() - p.getX(), q.getY() - p.getY(), q.getZ() - p.getZ() );
            s.setAcc ( 0, 0, 0 );
            double hdg = HDG_TESTS[i][5];
            // The table uses -1 for identical points, where the chord is zero; a StateVector with
            // zero velocity is expected to report heading 0 instead.
            if ( hdg < 0 ) hdg = 0;
            assertEquals ( "getHeading() for "+s, hdg, s.getHeading(), TOL );
        }
    }
    /*
     * Geodetic Heading Tests
     */
    
    public void testGetHeadingGeodetic () {
        // Unlike testGetHeading, the state is placed with setGeo, and the chord velocity is
        // followed by setVelGeo with columns 6 to 8. Column 5's expected heading is paired with
        // those values, so changing them needs a new expected heading.
        StateVector s;
        for ( int i = 0; i < HDG_GEODETIC_TESTS.length; i++ ) {
            Position p = Position.fromGeo(0, HDG_GEODETIC_TESTS[i][1], HDG_GEODETIC_TESTS[i][0]);
            Position q = Position.fromGeo(0, HDG_GEODETIC_TESTS[i][3], HDG_GEODETIC_TESTS[i][2]);
            s = new StateVector();
            s.setGeo ( p.getAlt(), p.getLat(), p.getLon() );
            s.setVel ( q.getX() - p.getX(), q.getY() - p.getY(), q.getZ() - p.getZ() );
            s.setVelGeo ( HDG_GEODETIC_TESTS[i][6], HDG_GEODETIC_TESTS[i][7], HDG_GEODETIC_TESTS[i][8] );
            s.setAcc ( 0, 0, 0 );
            double hdg = HDG_GEODETIC_TESTS[i][5];
            if ( hdg < 0 ) hdg = 0;
            // Column 5 is never negative in this table, so the clamp above never changes the
            // expected value here.
            assertEquals ( "getHeadingGeodetic() for "+s, hdg, s.getHeadingGeodetic(), TOL );
        }
    }
    /*
     * Speed Tests
     */
    
    public void testGetSpeed () {
    	// Sweeps heading 0 to 360 in 5-degree steps and speed 0 to 20 in steps of 5; both step
    	// sizes are exact in floating point, so 360 and 20 are reached exactly.
    	StateVector s;
    	for ( double heading = 0; heading <= 360; heading += 5 ) {
    		for ( double vel = 0; vel <= 20; vel += 5 ) {
    			s = new StateVector();
    			s.setHeadingSpeed ( heading, vel );
    			if ( vel > 0 ) {
	    			// The expected heading is taken modulo 360, so setting 360 must read back as
	    			// 0.
	    			assertEquals ( "getHeading() for "+s+" heading="+heading+" speed="+vel, 
	    						heading % 360, s.getHeading(), TOL );
	    			assertEquals ( "getSpeed() for "+s+" heading="+heading+" speed="+vel, 
							vel, s.getSpeed(), TOL );
    			} else {
    				// At zero speed the direction is undefined, so both heading and speed must
    				// come back as exactly 0 regardless of the heading passed in.
    				assertEquals ( "getHeading() for "+s+" heading="+heading+" speed="+vel, 
							0.0, s.getHeading() );
    				assertEquals ( "getSpeed() for "+s+" heading="+heading+" speed="+vel, 
							0.0, s.getSpeed() );
    			}
    		}
    	}
    }
    /*
     * Heading Tests
     */
    
    public void testComputeHeading () {
        // The static overload takes source lon, lat, destination lon, lat and a fifth argument,
        // always -1 here; identical points return -1 (last row). Expected values are whole
        // multiples of 45, e.g. 45 for (0,0) to (5,5).
        for ( int i = 0; i < HDG_TESTS.length; i++ ) {
            String s = "Position.computeHeading("+
	            HDG_TESTS[i][0]+", "+
	            HDG_TESTS[i][1]+", "+
	            HDG_TESTS[i][2]+", "+
	            HDG_TESTS[i][3]+", "+
	            HDG_TESTS[i][4]+")";
            double h = Position.computeHeading (
                    HDG_TESTS[i][0], HDG_TESTS[i][1],
                    HDG_TESTS[i][2], HDG_TESTS[i][3], HDG_TESTS[i][4] );
            // The Position overload must agree with the coordinate overload on the same expected
            // value, so both code paths are held to one table.
            assertEquals ( s, HDG_TESTS[i][5], h, TOL );
            // second test with positions
            Position pos1 = Position.fromGeo ( 0, HDG_TESTS[i][1], HDG_TESTS[i][0] );
            Position pos2 = Position.fromGeo ( 0, HDG_TESTS[i][3], HDG_TESTS[i][2] );
            String str = "Position.computeHeading("+pos1+", "+pos2+", "+HDG_TESTS[i][4]+")";
            double hdg = Position.computeHeading ( pos1, pos2, HDG_TESTS[i][4] );
            assertEquals ( str, HDG_TESTS[i][5], hdg, TOL );
        }
    }
    
    /**
     * Same structure as testComputeHeading but with different expectations: (0,0) to (5,5) expects
     * 44.89 rather than 45. Rows from -155 to -165 and from -175 to 175 both expect 315.438, so a
     * longitude step across 180 must be treated as the same -10 degrees.
     */
    public void testComputeHeadingPrecise () {
        for ( int i = 0; i < HDG_PRECISE_TESTS.length; i++ ) {
            String s = "Position.computeHeadingPrecise("+
	            HDG_PRECISE_TESTS[i][0]+", "+
	            HDG_PRECISE_TESTS[i][1]+", "+
	            HDG_PRECISE_TESTS[i][2]+", "+
	            HDG_PRECISE_TESTS[i][3]+", "+
	            HDG_PRECISE_TESTS[i][4]+")";
            double h = Position.computeHeadingPrecise (
                    HDG_PRECISE_TESTS[i][0], HDG_PRECISE_TESTS[i][1],
                    HDG_PRECISE_TESTS[i][2], HDG_PRECISE_TESTS[i][3], HDG_PRECISE_TESTS[i][4] );
            assertEquals ( s, HDG_PRECISE_TESTS[i][5], h, TOL );
            // second test with positions
            Position pos1 = Position.fromGeo ( 0, HDG_PRECISE_TESTS[i][1], HDG_PRECISE_TESTS[i][0] );
            Position pos2 = Position.fromGeo ( 0, HDG_PRECISE_TESTS[i][3], HDG_PRECISE_TESTS[i][2] );
            String str = "Position.computeHeadingPrecise("+pos1+", "+pos2+", "+HDG_PRECISE_TESTS[i][4]+")";
            double hdg = Position.computeHeadingPrecise ( pos1, pos2, HDG_PRECISE_TESTS[i][4] );
            assertEquals ( str, HDG_PRECISE_TESTS[i][5], hdg, TOL );
        }
    }
    /*
     * Great Arc Initial Bearing Tests
     */
    public void testGreatArcInitialBearing () {
        // Only the Position overload is called here; column 4 appears in the message but is not
        // passed. For identical points, this table expects 0, where the other heading tables
        // expect -1.
        for ( int i = 0; i < HDG_GREAT_ARC_TESTS.length; i++ ) {
            Position pos1 = Position.fromGeo ( 0, HDG_GREAT_ARC_TESTS[i][1], HDG_GREAT_ARC_TESTS[i][0] );
            Position pos2 = Position.fromGeo ( 0, HDG_GREAT_ARC_TESTS[i][3], HDG_GREAT_ARC_TESTS[i][2] );
            String str = "Position.getGreatArcInitialBearing("+pos1+", "+pos2+", "+HDG_GREAT_ARC_TESTS[i][4]+")";
            double hdg = Position.getGreatArcInitialBearing ( pos1, pos2 );
            assertEquals ( str, HDG_GREAT_ARC_TESTS[i][5], hdg, TOL );
        }
    }
    
    /**
     * Writes 2500 indexed sets of time, position, velocity and acceleration keywords to a
     * temporary file. It runs setFileKeywordsEph once per setting of the static efficient-code
     * flag and requires the efficient run to be over a second quicker.
     */
    public void testSetFileKeywordsEph() {
        
        
        // The flag is static, as the calls on Position show, so its starting value is saved to be
        // put back after the timing runs change it.
        boolean origUseEfficientCode = Position.getUseEfficientSVKeywordCode();
        
        String tmpFile = "my_pos_test.tmp{AUX=RAM}";
        
        Midas M = Shell.getSharedMidasContext();
        
        // create file
        Shell.runCommand ( M, "headermod/create " + tmpFile );
        // The file is created by a shell command first, then opened through DataFile using the
        // same name string.
        DataFile df = new DataFile(M, tmpFile);
        df.open();
        // The key scope is set before the Keywords object is fetched, so the puts below are made
        // under the EXT scope.
        df.setKeyScope("EXT");
        Keywords kw = df.getKeywordsObject();
        
        // set several entries that matches vector of 2500
        int numEphKwdEntries = 2500;
        for (int i = 1; i <= numEphKwdEntries; i++) {
            // A tiny per-index offset keeps every entry distinct: i = 2500 adds 0.000025, so
            // POSX2500 becomes 0.0111361.
            double ephKwdInc = (double)i * 0.00000001;
            kw.put( "ETIM"+i, i );      // time
            kw.put( "POSX"+i, 0.0111111+ephKwdInc );	// S/C position
            kw.put( "POSY"+i, 0.0211111+ephKwdInc );
            kw.put( "POSZ"+i, 0.0311111+ephKwdInc );
            kw.put( "VELX"+i, 0.0411111+ephKwdInc );	// S/C velocity
            kw.put( "VELY"+i, 0.0511111+ephKwdInc );
            kw.put( "VELZ"+i, 0.0611111+ephKwdInc );
            kw.put( "ACCX"+i, 0.0711111+ephKwdInc );	// S/C acceleration
            kw.put( "ACCY"+i, 0.0811111+ephKwdInc );
            kw.put( "ACCZ"+i, 0.0911111+ephKwdInc );
        }
        
        // update data file
        df.update();
        // update() writes the keywords before close(); the closed DataFile object is what gets
        // passed to both timing runs.
        df.close();
        
        
        // test & profile efficient method
        ChildPosition posEphTest = new ChildPosition();
        // The efficient run goes first; each run sets the static flag itself, so the two calls
        // differ only in that argument.
        double timeEfficientCode = posEphTest.testSetFileKeywordsEph(df, true);
        
        // test & profile legacy method
        double timeLegacyCode = posEphTest.testSetFileKeywordsEph(df, false);
        
        // Both times are wall-clock milliseconds, so the legacy run must take at least 1000 ms
        // longer; the outcome depends on machine load.
        assertTrue( "setFileKeywordsEph() quicker with efficient SV keyword code",
                    (timeEfficientCode+1000) < timeLegacyCode );
        
        // restore default Position static SV keyword setting
        Position.setUseEfficientSVKeywordCode(origUseEfficientCode);
        
        // clean-up tmpdata file
        df.erase(true);
        
    }
    
    
    /**
     * A Position subclass is used so the timing helper can call setFileKeywordsEph from inside the
     * class hierarchy.
     */
    private final static class ChildPosition extends Position {
        private double testSetFileKeywordsEph( DataFile df, boolean useEfficientSVKeywordCode ) {
            // Changes the static setting, which applies to every Position, not only this instance.
            setUseEfficientSVKeywordCode(useEfficientSVKeywordCode);
            // System.currentTimeMillis gives millisecond resolution; the difference is returned as
            // a double so the caller can add and compare directly.
            double start = System.currentTimeMillis();
            setFileKeywordsEph( df, true);
            double end = System.currentTimeMillis();
            return (end-start);
        }
    }
}
