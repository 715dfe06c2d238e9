/*
 * Tests for GeodeticUtil's static geometry helpers. Each case feeds fixed inputs and checks the
 * result against hand-worked values. The insidePolygon tests cover polygons that enclose a pole,
 * cross the ±180 meridian, have holes, or put the test point exactly on an edge or vertex. Circle,
 * ellipse and cone contours are checked by measuring the angle from the centre or apex to sampled
 * vertices. Two static switches, GeodeticUtil.setinsidePolyFix and Transform.setUseLegacyConeCode,
 * are shared by every caller. The tests that flip them must set them back before other checks rely
 * on the default behaviour.
 */
package nxm.sys.test.junit.lib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nxm.sys.lib.GeodeticUtil;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Position;
import nxm.sys.lib.Table;
import nxm.sys.lib.Transform;
import nxm.sys.test.junit.NMTestCase;

/**
 * Fixture arrays are static and never written. Each public test method builds its Positions from
 * them, calls one GeodeticUtil method and asserts the result. The private helpers only convert
 * inputs or fold repeated assertions.
 */
public final class GeodeticUtilTest extends NMTestCase
{
    /**
     * Flat lon,lat pairs; insidePolygon reads them with dim 2. The ring runs east along latitude
     * 85 from 0 to 160, then down the 160 meridian to 40. It zig-zags back and forth across the
     * ±180 meridian between 175 and -165, then returns west along latitude 85 to -30. The region
     * it bounds therefore contains the north pole.
     */
    private static final double polygon1[] = {
            0.0,85.0,       30.0,85.0,      60.0,85.0,      90.0,85.0,      120.0,85.0,     150.0,85.0,    155.0,85.0,     160.0,85.0,
            160.0,85.0,     160.0,75.0,     160.0,70.0,     160.0,65.0,     160.0,60.0,     160.0,55.0,    160.0,50.0,     160.0,45.0,
            160.0,40.0,     170.0,35.0,     175.0,30.0,     -175.0,30.0,    -170.0,35.0,    -165.0,40.0,   -170.0,45.0,    -175.0,50.0,
            175.0,50.0,     170.0,55.0,     165.0,60.0,     170.0,65.0,     175.0,70.0,     -175.0,70.0,   -170.0,75.0,    -165.0,80.0,

            -160.0,85.0,    -155.0,85.0,    -120.0,85.0,    -90.0,85.0,     -60.0,85.0,     -30.0,85.0
    };

    /**
     * Rows are {lon, lat}, matched by index with expected1. The loop passes column 1 as latitude
     * and column 0 as longitude.
     */
    private static final double testPoints1[][] = {
            { 0.0, 90.0 },                        { 0.0, -90.0 },                       { 0.0, 0.0 },

            { 177.0, 87.0 },                      { -177.0, 87.0 },                     { 162.0, 60.0 },

            { 170.0, 60.0 },                      { 177.0, 60.0 },                      { -177.0, 60.0 },

            { -170.0, 60.0 },                     { 170, 40.0 },                        { 177, 40.0 },

            { -177, 40.0 },                       { -170, 40.0 },                       { 175, 75.0 }
    };

    /**
     * Results worked from polygon1's shape. The north pole is true and the south pole false.
     * {162,60} is true because it lies between the 160 meridian edge and vertex 165,60. {170,60}
     * lies east of that vertex and is false.
     */
    private static final boolean expected1[] = {
            true,                                 false,                                false,

            true,                                 true,                                 true,

            false,                                false,                                false,

            false,                                true,                                 true,

            true,                                 true,                                 true
    };

    /**
     * A ring along latitude 10 stepping east all the way round the globe. It crosses the ±180
     * meridian between 175 and -150. The expected results treat the cap north of latitude 10 as
     * the inside.
     */
    private static final double polygon2[] = {
            0, 10,      30, 10,     60, 10,     90, 10,     120, 10,    150, 10,    175, 10,
            -150, 10,

            -120, 10,   -90,10,     -60,10,     -30,10,     -5,10
    };

    /**
     * Rows are {lon, lat}, paired with expected2.
     */
    private static final double testPoints2[][] = {
            { 0, 90 },              { 0, -90 },               { 0, -20 },

            { 177.0, -30 },         { 170, -30 },             { -170, -30 },

            { -140, -30 },          { 0, 20 },                { 177, 30 },

            { 170, 30 },            { -170, 30 },             { -140, 30 },

            { 120, -20 },
    };

    /**
     * True exactly for the points north of latitude 10: the pole (index 0) and the latitude 20 and
     * 30 points (indices 7 to 11). Every southern point is false.
     */
    private static final boolean expected2[] = {
            true,                   false,                    false,

            false,                  false,                    false,

            false,                  true,                     true,

            true,                   true,                     true,

            false
    };


    /**
     * The same ring as polygon2, mirrored to latitude -10. Its inside is the cap around the south
     * pole, so expected3 is the complement of expected2. Index 2 of testPoints3 uses {20,-20}
     * where testPoints2 uses {0,-20}.
     */
    private static final double polygon3[] = {
            0, -10,      30, -10,      60, -10,      90, -10,     120, -10,    150, -10,
            175, -10,

            -150, -10,   -120, -10,    -90, -10,     -60,-10,     -30,-10,     -5, -10
    };

    private static final double testPoints3[][] = {
            { 0, 90 },              { 0, -90 },               { 20, -20 },

            { 177.0, -30 },         { 170, -30 },             { -170, -30 },

            { -140, -30 },          { 0, 20 },                { 177, 30 },

            { 170, 30 },            { -170, 30 },             { -140, 30 },

            { 120, -20 },
    };

    /**
     * True for the south pole and every point south of -10; false for the north pole and every
     * northern point.
     */
    private static final boolean expected3[] = {
            false,                  true,                     true,

            true,                   true,                     true,

            true,                   false,                    false,

            false,                  false,                    false,

            true
    };


    /**
     * Tested against a small ellipse centred on lon 10, lat 10. Only the centre itself falls
     * inside it.
     */
    private static final double coordinatesWithSingleAreas[][] = {
            {0.0, 90.0},    {0.0, -90.0},   {10.0, 10.0},   {25.0, 25.0}
    };

    private static final boolean expectedWithSingleAreas[] = {
           false, false, true, false
    };


    /**
     * Tested against a ring bounded by circles of 10 and 20 degrees around lon 170, lat 85, with
     * the inner circle as a hole. Distances to that centre: the north pole 5, {170,85} 0, {170,70}
     * 15, and {-10,80} 5+10 = 15 going over the pole. So only the last two fall between the
     * circles.
     */
    private static final double coordinatesAroundAntiMeridian[][] = {
            { 0.0, 90.0 },
            { 0.0, -90.0 },
            { 170.0, 85.0 },
            { 170.0, 70.0 },
            { -10.0, 80.0 }
    };

    private static final boolean expectedAroundAntiMeridian[] = {
            false, false, false, true, true
    };


    /**
     * A closed ring around the north pole; the last pair repeats the first. It crosses the ±180
     * meridian between 170,80 and -81,85. dateBoundaryNP2 is the same ring with every longitude
     * moved 20 degrees west, for example 95 becomes 75 and -81 becomes -101.
     */
    private static final double dateBoundaryNP1[] = {
            95,  77,   160, 75,    170, 80,   -81,  85,  -22, 80,  47, 80,  95, 77
    };

    private static final double dateBoundaryNP2[] = {
            75,  77,   140, 75,    150, 80,   -101,  85,  -42, 80,  27, 80,  75, 77
    };

    /**
     * A closed rectangle spanning latitudes -20 to 20. It runs east from 170 across the ±180
     * meridian to -85, so it contains longitude 180 on the equator but not longitude 0.
     * datelineAtLat0_2 shifts both sides 20 degrees west, to 150 and -105.
     */
    private static final double datelineAtLat0_1[] = {
            170, 20,  -85, 20, -85, -20, 170, -20, 170, 20
    };

    private static final double datelineAtLat0_2[] = {
            150, 20,  -105, 20, -105, -20, 150, -20, 150, 20
    };

    /**
     * Builds the case with no Midas instance by delegating to the two-argument constructor.
     */
    public GeodeticUtilTest(final String methodName)
    {
        this(methodName, null);
    }

    /**
     * Hands the method name and Midas instance to NMTestCase.
     */
    public GeodeticUtilTest(final String methodName, final Midas midas)
    {
        super(methodName,midas);
    }

    /**
     * Checks insidePolygon in three input shapes: a List<Position>, a flat lon,lat array, and a
     * flat array plus hole contours. The dateline and edge cases are delegated to two private
     * helpers at the end.
     */
    public void testInsidePolygon()
    {
        // fromGeo takes (alt, lat, lon), so this closed box spans latitudes 0 to 4 and longitudes
        // 0 to 2. The fifth point repeats the first.
        final Position[] boxArray = new Position[] {
                Position.fromGeo(0.,    0., 0.),
                Position.fromGeo(0., 4., 0.),
                Position.fromGeo(0., 4., 2.),
                Position.fromGeo(0., 0., 2.),
                Position.fromGeo(0., 0., 0.)
        };
        final List<Position> box = Arrays.asList(boxArray);

        // Test all combinations of whole numbers for Lon & Lat.
        for (double lon = -180; lon <= 180; ++lon)
        {
            // 361 longitudes times 181 latitudes gives 65,341 points. Longitudes -180 and 180 name
            // the same meridian and are both outside the box.
            for (double lat = -90; lat <= 90; ++lat)
            {
                final Position p = Position.fromGeo(0., lat, lon);
                // Bounds are inclusive, so points on the box outline are expected inside. Examples
                // are lat 0, lon 1 and the corner lat 4, lon 2.
                final boolean in = 0. <= lat && lat <= 4. && 0. <= lon && lon <= 2.;
                assertEquals("insidePolygon(" + p + ", box)", GeodeticUtil.insidePolygon(p, box), in);
            }
        }

        // A single Position is reused. Each setGeo overwrites it before the call, so no state
        // carries from one point to the next.
        Position p = new Position();

        for (int i = 0; i < testPoints1.length; i++)
        {
            // Column 1 is latitude and column 0 longitude, because setGeo also takes (alt, lat,
            // lon).
            p.setGeo(0.0, testPoints1[i][1], testPoints1[i][0]);
            // Dim 2 tells insidePolygon that the flat array holds lon,lat pairs with no altitude.
            assertEquals("GeodeticUtil.insidePolygon(p, 2, TEST_POLYGON_1) i=" + i, expected1[i],
                    GeodeticUtil.insidePolygon(p, 2, polygon1));
        }

        for (int i = 0; i < testPoints2.length; i++)
        {
            p.setGeo(0.0, testPoints2[i][1], testPoints2[i][0]);
            assertEquals("GeodeticUtil.insidePolygon(p, 2, TEST_POLYGON_2) i=" + i, expected2[i],
                    GeodeticUtil.insidePolygon(p, 2, polygon2));
        }

        for (int i = 0; i < testPoints3.length; i++)
        {
            p.setGeo(0.0, testPoints3[i][1], testPoints3[i][0]);
            assertEquals("GeodeticUtil.insidePolygon(p, 2, TEST_POLYGON_3) i=" + i, expected3[i],
                    GeodeticUtil.insidePolygon(p, 2, polygon3));
        }

        // Axes of 10000 and 5000 are in metres, as testComputeEllipseLL divides them by the
        // equatorial circumference in metres. The ellipse is rotated 45 degrees and has 60
        // vertices. At about a tenth of a degree across, it holds only its own centre among
        // coordinatesWithSingleAreas.
        final double ellipse[] = GeodeticUtil.computeEllipseLL(10, 10, 10000, 5000, 45., 60);

        for (int i = 0; i < coordinatesWithSingleAreas.length; i++)
        {
            p.setGeo(0.0, coordinatesWithSingleAreas[i][1], coordinatesWithSingleAreas[i][0]);
            assertEquals("GeodeticUtil.insidePolygon(p, 2, ellipse) i=" + i, expectedWithSingleAreas[i],
                    GeodeticUtil.insidePolygon(p, 2, ellipse));
        }

        // Radii are in degrees of arc, which is how testComputeCircleLL measures them. Each circle
        // has 60 vertices around lon 170, lat 85.
        final double donutInner[] = GeodeticUtil.computeCircleLL(170, 85, 10, 60);
        final double donutOuter[] = GeodeticUtil.computeCircleLL(170, 85, 20, 60);

        for (int i = 0; i < coordinatesAroundAntiMeridian.length; i++)
        {
            p.setGeo(0.0, coordinatesAroundAntiMeridian[i][1], coordinatesAroundAntiMeridian[i][0]);
            // The fourth argument is an array of hole contours. A point counts as inside only when
            // it is within donutOuter and not within donutInner.
            assertEquals("GeodeticUtil.insidePolygon(p, 2, donutOuter, donutInner) i=" + i, expectedAroundAntiMeridian[i],
                    GeodeticUtil.insidePolygon(p, 2, donutOuter, new double[][] { donutInner }));
        }

        // Called from here rather than run as separate test methods, so their assertions count
        // toward testInsidePolygon.
        insidePolygonDateline();
        insidePolygonEdges();
    }

    /**
     * Reads the flat array in strides of dim. Dim 3 takes the third value of each group as
     * altitude; any other dim gives altitude 0. For dim 2 the length must be even, otherwise
     * polygon[i + 1] runs past the end on the last stride.
     */
    private List<Position> positionListFromDoubleArray(double[] polygon, int dim)
    {
        List<Position> positions = new ArrayList<Position>();
        boolean haveAlt = (dim == 3);

        for (int i = 0; i < polygon.length; i+=dim)
        {
            Position p = new Position();
            double alt = haveAlt ? polygon[i + 2]: 0;
            p.setGeo(alt, polygon[i + 1], polygon[i]);
            positions.add(p);
        }

        return positions;
    }

    /**
     * Each polygon is checked through both the flat-array overload and the List<Position>
     * overload. The same point must get the same answer from both.
     */
    private void insidePolygonDateline()
    {
        List<Position> dateBoundaryNP1List = positionListFromDoubleArray(dateBoundaryNP1, 2);
        List<Position> dateBoundaryNP2List = positionListFromDoubleArray(dateBoundaryNP2, 2);
        List<Position> datelineAtLat0_1List = positionListFromDoubleArray(datelineAtLat0_1, 2);
        List<Position> datelineAtLat0_2List = positionListFromDoubleArray(datelineAtLat0_2, 2);
        final Position NORTH_POLE = Position.fromGeo(0.0, 90.0, 0.0);
        final Position DATELINE_EQUATOR = Position.fromGeo(0.0, 0.0, 180.0);
        // The lon 0, lat 0 point must fall outside datelineAtLat0_1, which only spans the 170 to
        // -85 side of the globe. This guards against the ring being read as its complement.
        final Position CENTER_EQUATOR = Position.fromGeo(0.0, 0.0, 0.0);
        // Dateline Problem @ North Pole
        assertEquals("GeodeticUtil.insidePolygon North Pole 1", true, GeodeticUtil.insidePolygon(NORTH_POLE, 2, dateBoundaryNP1));
        // Dateline Problem @ North Pole (Alternate Polygon)
        assertEquals("GeodeticUtil.insidePolygon North Pole 2", true, GeodeticUtil.insidePolygon(NORTH_POLE, 2, dateBoundaryNP2));
        // Dateline Problem @ Lon = 180
        assertEquals("GeodeticUtil.insidePolygon Lon=+180 at Equator 1", true, GeodeticUtil.insidePolygon(DATELINE_EQUATOR, 2, datelineAtLat0_1));
        // Dateline Problem @ Lon = 180 (Alternate Polygon)
        assertEquals("GeodeticUtil.insidePolygon Lon=+180 at Equator 2", true, GeodeticUtil.insidePolygon(DATELINE_EQUATOR, 2, datelineAtLat0_2));
        // @ Lon = 0
        assertEquals("GeodeticUtil.insidePolygon Lon=+180 at Equator 1 (0,0,0)", false, GeodeticUtil.insidePolygon(CENTER_EQUATOR, 2, datelineAtLat0_1));
        // Dateline Problem @ North Pole (List<Position>)
        assertEquals("GeodeticUtil.insidePolygon IUO North Pole 1", true, GeodeticUtil.insidePolygon(NORTH_POLE, dateBoundaryNP1List));
        // Dateline Problem @ North Pole (Alternate Polygon) (List<Position>)
        assertEquals("GeodeticUtil.insidePolygon IUO North Pole 2", true, GeodeticUtil.insidePolygon(NORTH_POLE, dateBoundaryNP2List));
        // Dateline Problem @ Lon = 180 (List<Position>)
        assertEquals("GeodeticUtil.insidePolygon IUO Lon=+180 at Equator 1", true, GeodeticUtil.insidePolygon(DATELINE_EQUATOR, datelineAtLat0_1List));
        // Dateline Problem @ Lon = 180 (Alternate Polygon) (List<Position>)
        assertEquals("GeodeticUtil.insidePolygon IUO Lon=+180 at Equator 2", true, GeodeticUtil.insidePolygon(DATELINE_EQUATOR, datelineAtLat0_2List));

        // Test against old, faulty code.
        GeodeticUtil.setinsidePolyFix(false);
        // With the switch off, both inputs are expected false. These two assertions therefore
        // check the behaviour of the switch in both states. The switch is static state shared with
        // every later caller, so it must be back on before any further insidePolygon check runs.
        assertEquals("GeodeticUtil.insidePolygon North Pole 1 bad code", false, GeodeticUtil.insidePolygon(NORTH_POLE, 2, dateBoundaryNP1));
        assertEquals("GeodeticUtil.insidePolygon Lon=+180 at Equator 1 bad code", false, GeodeticUtil.insidePolygon(DATELINE_EQUATOR, 2, datelineAtLat0_1));
        // Restore the fixed code.
        GeodeticUtil.setinsidePolyFix(true);
    }

    /**
     * Points lying exactly on the boundary are expected inside, through both overloads. The
     * rectangle reused here is datelineAtLat0_1.
     */
    private void insidePolygonEdges()
    {
        double[] polygonPoints = datelineAtLat0_1;
        List<Position> polygonPositions = positionListFromDoubleArray(datelineAtLat0_1, 2);
        // Horizontal Edge (latitude)
        final Position horizontalEdgeCheck = Position.fromGeo(0.0, -20.0, -140.0);
        // Lat -20, lon -140 sits on the southern side of the rectangle, east of the ±180 crossing.
        assertEquals("GeodeticUtil.insidePolygon horizontal edge", true, GeodeticUtil.insidePolygon(horizontalEdgeCheck, 2, polygonPoints));
        assertEquals("GeodeticUtil.insidePolygon IUO horizontal edge", true, GeodeticUtil.insidePolygon(horizontalEdgeCheck, polygonPositions));
        // Vertical Edge (longitude)
        final Position verticalEdgeCheck = Position.fromGeo(0.0, 0.0, 170.0);
        // Lon 170, lat 0 sits on the western side of the rectangle.
        assertEquals("GeodeticUtil.insidePolygon vertical edge", true, GeodeticUtil.insidePolygon(verticalEdgeCheck, 2, polygonPoints));
        assertEquals("GeodeticUtil.insidePolygon IUO vertical edge", true, GeodeticUtil.insidePolygon(verticalEdgeCheck, polygonPositions));
        // Vertex
        final Position vertexEdgeCheck = Position.fromGeo(0.0, 20.0, 170.0);
        // Lon 170, lat 20 is the rectangle's first vertex.
        assertEquals("GeodeticUtil.insidePolygon vertex", true, GeodeticUtil.insidePolygon(vertexEdgeCheck, 2, polygonPoints));
        assertEquals("GeodeticUtil.insidePolygon IUO vertex", true, GeodeticUtil.insidePolygon(vertexEdgeCheck, polygonPositions));

        // Polygon with point into North Pole.
        polygonPoints = new double[] {
                0, 0,
                0, 90,
                180, 0,
                -90, 0,
                0, 0
        };
        // The triangle-like ring climbs the 0 meridian to the pole, comes down the 180 meridian,
        // and closes along the equator through -90. The pole is one of its vertices.
        polygonPositions = positionListFromDoubleArray(polygonPoints, 2);
        // Vertex on the North Pole.
        final Position northPoleEdgeCheck = Position.fromGeo(0.0, 90.0, 0.0);
        assertEquals("GeodeticUtil.insidePolygon vertex at the North Pole", true, GeodeticUtil.insidePolygon(northPoleEdgeCheck, 2, polygonPoints));
        assertEquals("GeodeticUtil.insidePolygon IUO vertex at the North Pole", true, GeodeticUtil.insidePolygon(northPoleEdgeCheck, polygonPositions));
    }

    /**
     * Each row is {lon, lat, radius in degrees}. Every tenth vertex of a 60-vertex circle must lie
     * within 1% of the radius from the centre. The arc length is converted to degrees at about
     * 111,319.5 m per degree, so radius 30 means roughly 3,339,585 m. The {0,90,90} row is the
     * equator around the pole, and 540 checks longitude wrap.
     */
    public void testComputeCircleLL ()
    {
        double[][] testComputeCircleLL = {
            {         0.,    90.,    30.},
            {         0.,     0.,    30.},
            {       -20.,   -90.,    40.},
            {       -20.,    30.,    15.},
            {         0.,    90.,    90.},
            //make sure no error if lon > 360
            {       540.,    50.,    20.},
        };

        // The bound of 6 is tied to the row count of the table above. Adding a row means raising
        // it.
        for (int i = 0; i < 6; i++)
        {
            Position p = Position.fromGeo(0., testComputeCircleLL[i][1], testComputeCircleLL[i][0]);

            double radius = testComputeCircleLL[i][2];
            double[] circle = GeodeticUtil.computeCircleLL(p, radius, 60);

            for(int j = 0; j < 60; j += 10)
            {
                // The circle array holds lon at 2j and lat at 2j+1.
                final Position q = Position.fromGeo(0., circle[2*j + 1], circle[2*j + 0]);

                // arc length in meters over the equatorial circumference
                double distDegLat = Transform.greatArc(p, q) / 4.007501668557849E07 * 360;

                assertEquals("circle[" + j + "]",
                        radius, distDegLat, radius * 0.01);
            }
        }
    }

    /**
     * The first table checks that sampled cone vertices sit at the requested angle from the
     * apex-to-target line. The second table checks which contour, legacy or current, contains a
     * chosen point. Both depend on the static Transform.setUseLegacyConeCode switch.
     */
    public void testComputeConeLLA ()
    {
        // apex lon, lat, alt, target lon, lat, alt, cone angle
        double[][] testComputeConeLLA = {
        {      0.,     0.,   4.0e7,        0.,     80.,        0.,       5.},
        {      0.,     0.,   4.0e7,        0.,     80.,        0.,      10.},
        {      0.,     0.,   4.0e7,        0.,     80.,        0.,      15.},
        {      0.,    90.,   4.0e7,        0.,     15.,        0.,      15.},
        {     40.,    40.,   4.0e7,        5.,      5.,        0.,      25.},
        };

        // The first table runs with the legacy cone path switched on.
        Transform.setUseLegacyConeCode(true);

        final int numberOfVertices = 60;
        for (int i = 0; i < testComputeConeLLA.length; i++) // test every composite test case above
        {
            Position p = Position.fromGeo(testComputeConeLLA[i][2], testComputeConeLLA[i][1], testComputeConeLLA[i][0]);
            Position q = Position.fromGeo(testComputeConeLLA[i][5], testComputeConeLLA[i][4], testComputeConeLLA[i][3]);
            // The returned contour has three values per vertex (lon, lat, alt), as the read at the
            // next step shows.
            double[] cone = GeodeticUtil.computeConeLLA(p, q, testComputeConeLLA[i][6], numberOfVertices, 0.0, 1);

            for (int j = 0; j < numberOfVertices; j += 4)
            {
                // Samples every fourth vertex: 0, 4, ..., 56.
                Position r = Position.fromGeo(cone[3*j + 2], cone[3*j + 1], cone[3*j + 0]);

                // for p as apex, set up a triangle with q and r using vector
                p.geo2car();
                q.geo2car();
                r.geo2car();

                double pqx = p.x - q.x; // p is at point, q is to point, r is the one on the cone
                double pqy = p.y - q.y;
                double pqz = p.z - q.z;
                double pqr = Math.sqrt(pqx*pqx + pqy*pqy + pqz*pqz);
                double prx = p.x - r.x;
                double pry = p.y - r.y;
                double prz = p.z - r.z;
                double prr = Math.sqrt(prx*prx + pry*pry + prz*prz);
                double rqx = r.x - q.x;
                double rqy = r.y - q.y;
                double rqz = r.z - q.z;
                double rqr = Math.sqrt(rqx*rqx + rqy*rqy + rqz*rqz);

                // Law of cosines for the angle at apex p: cos P = (pq² + pr² − qr²) / (2·pq·pr),
                // written here with the numerator negated. The result must match the row's cone
                // angle within 0.1 degree.
                double angle = Math.toDegrees(Math.acos(-(rqr*rqr - pqr*pqr -prr*prr) / (2*pqr*prr)));
                assertEquals("angle j=" + j, testComputeConeLLA[i][6], angle, 0.1);
            }
        }

        // apex lon, lat, alt, target lon, lat, alt, cone angle, test point lon, lat, alt
        double[][] testComputeConeLLAClip = {
                {      20.,    15.,    3.7e7,      20.,    50.,       0.,  14.75,    120.,    61.5,   0.},
                {       0.,    90.,    3.0e7,       0.,    90.,       0.,  14.,        0.,    10.09,  0.},
                {       0.,   -90.,    3.0e7,       0.,   -90.,       0.,  14.,        0.,   -10.09,  0.},
                {       0.,     0.,    3.0e7,       0.,     0.,       0.,  14.,       69.36,   60.,   0.},
                {       0.,     0.,    3.0e7,      60.,     0.,       0.,  22.,       69.4,    60.,   0.},
                {       0.,     0.,    3.0e7,      45.,    45.,       0.,  22.,       69.4,    60.,   0.},
                {      20.,   -20.,    3.0e7,       0.,    30.,       0.,  22.,        0.,     58.2,  0.},
                {       0.,    45.,    3.0e6,       0.,    90.,       0.,   4.,      133.45,   87.,   0.},
                {       0.,    45.,    3.0e6,       0.,    90.,       0.,  14.,      -90.,     75.08, 0.},
                {       0.,    60.,    3.0e7,       0.,    90.,       0.,  14.,     -150.,     37.,   0.},
                {       0.,   -45.,    3.0e6,       0.,   -90.,       0.,   4.,      133.45,  -87.,   0.},
                {       0.,   -45.,    3.0e6,       0.,   -90.,       0.,  14.,      133.45,  -86.93, 0.},
                {       0.,   -60.,    3.0e7,       0.,   -90.,       0.,  14.,     -150.,    -37.,   0.},
                {       0.,     0.,    3.0e7,      60.,     0.,       0.,  10.,       75.,     47.36, 0.},
                {       0.,     0.,    3.0e7,      45.,    45.,       0.,  10.,       69.45,   60.,   0.},
                {      20.,   -20.,    3.0e7,       0.,    30.,       0.,  10.,        0.,     58.2,  0.},
                {       0.,   -30.,    3.7e7,       0.,     0.,       0.,  13.,      124.1,   -60.,   0.},
                {      16.,    -3.9,   3.481502e7, 67.,    34.3,      0.1997, 0.6332, 90.,     39.44, 0.},
        };

        // One flag per row of the clip table, matched by index; both hold 18 entries. True means
        // the legacy path is expected to contain the test point and the current path not; false
        // means the reverse.
        boolean[] defaultInsideLegacy = { true, true, true, false, false, false, false, true, true, true, true, true, true, false, false, false, true, false };
    // Being a constant false, it skips every index print and timing run below.
    final boolean runMetrics = false;

        for (int i = 0; i < testComputeConeLLAClip.length; i++) // test every composite test case above
        {
          if (runMetrics)
          {
            System.out.println(i);
          }

            Position p = Position.fromGeo(testComputeConeLLAClip[i][2], testComputeConeLLAClip[i][1], testComputeConeLLAClip[i][0]);
            Position q = Position.fromGeo(testComputeConeLLAClip[i][5], testComputeConeLLAClip[i][4], testComputeConeLLAClip[i][3]);
            Position testPoint = Position.fromGeo(testComputeConeLLAClip[i][9], testComputeConeLLAClip[i][8], testComputeConeLLAClip[i][7]);

            // The switch is first set opposite to the row's flag, and the point must fall outside
            // that contour. It is then set to the flag, and the point must fall inside. Each test
            // point therefore separates the two code paths.
            Transform.setUseLegacyConeCode(!defaultInsideLegacy[i]);
            double[] cone = GeodeticUtil.computeConeLLA(p, q, testComputeConeLLAClip[i][6], numberOfVertices, 0.0, 1);

            // Dim 3 because the cone contour carries altitude.
            assertFalse(GeodeticUtil.insidePolygon(testPoint, 3, cone));

          final int metricsLoopCount = 10000;
          if (runMetrics)
          {
            // The timing lambdas always use a cone angle of 14.75, not the row's angle. p and q
            // can be captured because they are never reassigned.
            runMetrics(() -> GeodeticUtil.computeConeLLA(p, q, 14.75, numberOfVertices, 0.0, 1), "GeodeticUtil.computeConeLLA new code", metricsLoopCount);
          }

            Transform.setUseLegacyConeCode(defaultInsideLegacy[i]);
            cone = GeodeticUtil.computeConeLLA(p, q, testComputeConeLLAClip[i][6], numberOfVertices, 0.0, 1);

            assertTrue(GeodeticUtil.insidePolygon(testPoint, 3, cone));

          if (runMetrics)
          {
            runMetrics(() -> GeodeticUtil.computeConeLLA(p, q, 14.75, numberOfVertices, 0.0, 1), "GeodeticUtil.computeConeLLA original code", metricsLoopCount);
          }
        }

        // The loop leaves the switch at the last row's flag. Resetting it here makes the end state
        // not depend on the table's contents.
        Transform.setUseLegacyConeCode(false);
    }

    /**
     * Rows are {lon, lat, alt} for the first point, then for the second, then the expected azimuth
     * in degrees. Going from (0,0) to (80,0) along the equator heads due east, giving 90. Going
     * from (90,0) to (15,0) heads west, giving 270.
     */
    public void testComputeCourse ()
    {
        final double testPositionPairs[][] = {
            { 0.,     0.,     4.0e7,       40.,    40.,     4.0e7,      37.4537},
            { 0.,     0.,     4.0e7,       80.,    0.,      4.0e7,      90.},
            { 90.,    0.,     4.0e7,       15.,    0.,      4.0e7,      270.},
            { 40.,    40.,    4.0e7,       5.,     5.,      4.0e7,      231.3},
        };

        for (int i = 0; i < testPositionPairs.length; ++i)
        {
            Position p1 = Position.fromGeo(testPositionPairs[i][2], testPositionPairs[i][1], testPositionPairs[i][0]);
            Position p2 = Position.fromGeo(testPositionPairs[i][5], testPositionPairs[i][4], testPositionPairs[i][3]);

            final double azimuth = GeodeticUtil.computeCourse(p1, p2);

            assertEquals("azimuth from position pair " + i, testPositionPairs[i][6], azimuth, 0.0001);
        }
    }

    /**
     * Both points sit at the same altitude. For two points at equal radius separated by a central
     * angle θ, the line between them dips θ/2 below the local horizontal. So 80 degrees apart on
     * the equator gives -40, and 75 apart gives -37.5.
     */
    public void testComputeElevation ()
    {
        final double testPositionPairs[][] = {
            { 0.,     0.,     4.0e7,       40.,    40.,     4.0e7,      -27.0368},
            { 0.,     0.,     4.0e7,       80.,    0.,      4.0e7,      -40.},
            { 90.,    0.,     4.0e7,       15.,    0.,      4.0e7,      -37.5},
            { 40.,    40.,    4.0e7,       5.,     5.,      4.0e7,      -23.5312},
        };

        for (int i = 0; i < testPositionPairs.length; ++i)
        {
            Position p1 = Position.fromGeo(testPositionPairs[i][2], testPositionPairs[i][1], testPositionPairs[i][0]);
            Position p2 = Position.fromGeo(testPositionPairs[i][5], testPositionPairs[i][4], testPositionPairs[i][3]);

            final double elevationAngle = GeodeticUtil.computeElevation(p1, p2, 0.0);

            assertEquals("elevation angle from position pair " + i, testPositionPairs[i][6], elevationAngle, 0.01);
        }
    }

    public void testComputeEllipseLL ()
    {
        // Rows are {lon, lat, semi-major, semi-minor, orientation}, with axes in metres.
        double[][] testComputeConeLLA = {
        {    0,      0,   2.0e6,   1.0e6,           45},
        {    0,      0,   2.0e4,   1.0e4,            0},
        {    0,      0,   2.0e3,   1.0e3,           90},
        {   90,     90,   2.0e6,   1.0e6,           45},
        {   90,     90,   2.0e4,   1.0e4,            0},
        {   90,     90,   2.0e3,   1.0e3,           90}
        };

        for (int i = 0; i < testComputeConeLLA.length; i++) //test every composite test case above
        {
            final double ellipse[] = GeodeticUtil.computeEllipseLL(testComputeConeLLA[i][0], testComputeConeLLA[i][1],
                    testComputeConeLLA[i][2], testComputeConeLLA[i][3],
                    testComputeConeLLA[i][4], 60);

            double maxAngle = 0;
            double minAngle = 180;

            // The angle below is measured at the Earth's centre. p's altitude, set here to the
            // semi-major value, only moves p along its own direction and leaves that angle
            // unchanged.
            Position p = Position.fromGeo(testComputeConeLLA[i][2], testComputeConeLLA[i][1], testComputeConeLLA[i][0]);

            for (int j = 0; j < 60; j++)
            {
                Position q = Position.fromGeo(0., ellipse[2*j + 1], ellipse[2*j + 0]);

                double pqx = p.x - q.x; //q is the one on the ellipse, r is the origin
                double pqy = p.y - q.y;
                double pqz = p.z - q.z;
                double pqr = Math.sqrt(pqx*pqx + pqy*pqy + pqz*pqz);
                double prx = p.x - 0.;
                double pry = p.y - 0.;
                double prz = p.z - 0.;
                double prr = Math.sqrt(prx*prx + pry*pry + prz*prz);
                double rqx = 0. - q.x;
                double rqy = 0. - q.y;
                double rqz = 0. - q.z;
                double rqr = Math.sqrt(rqx*rqx + rqy*rqy + rqz*rqz);

                // Law of cosines for the angle at the origin between p and q, which is the central
                // angle from the ellipse centre to vertex q.
                double angle = Math.toDegrees(Math.acos((-(pqr*pqr - rqr*rqr - prr*prr)) / (2*rqr*prr)));

                maxAngle = Math.max(angle, maxAngle);
                minAngle = Math.min(angle, minAngle);
            }

            // Converts each axis to degrees of arc. 2.0e6 m gives about 17.97 and 1.0e6 m about
            // 8.98. The largest and smallest sampled central angles must match within 1 degree.
            double max = (testComputeConeLLA[i][2] / 4.007501668557849E07) * 360;
            double min = (testComputeConeLLA[i][3] / 4.007501668557849E07) * 360;

            assertEquals("maxAngle i=" + i, max, maxAngle, 1.);
            assertEquals("minAngle i=" + i, min, minAngle, 1.);
        }
    }

    public void testComputeHorizonDistance()
    {
        // Each expected value is about 0.032 times the square root of its input. For example,
        // 0.032 × √10000 = 3.2, against 3.21, within the 0.01 tolerance.
        final double[] testComputeHorizonDistance = { 10, 500, 10.e3, 40.e3 };
        final double[] expected =                   { .1, .72, 3.21, 6.40 };

        for (int i = 0; i < testComputeHorizonDistance.length; ++i)
        {
            final double dist = GeodeticUtil.computeHorizonDistance(testComputeHorizonDistance[i]);

            assertEquals("dist i=" + i, expected[i], dist, 0.01);
        }
    }

    public void testComputeHorizonLL() { }

    /**
     * Same check as testComputeEllipseLL, run against computeMapEllipse with different
     * orientations.
     */
    public void testComputeMapEllipse ()
    {
        double[][] testComputeConeLLA = {
        {    0,      0,   2.0e6,   1.0e6,           45},
        {    0,      0,   2.0e4,   1.0e4,           90},
        {    0,      0,   2.0e3,   1.0e3,            0},
        {   90,     90,   2.0e6,   1.0e6,           45},
        {   90,     90,   2.0e4,   1.0e4,           90},
        {   90,     90,   2.0e3,   1.0e3,           45}
        };

        for (int i = 0; i < testComputeConeLLA.length; i++) //test every composite test case above
        {
            final double ellipse[] = GeodeticUtil.computeMapEllipse(testComputeConeLLA[i][0], testComputeConeLLA[i][1],
                    testComputeConeLLA[i][2], testComputeConeLLA[i][3],
                    testComputeConeLLA[i][4], 60);

            double maxAngle = 0;
            double minAngle = 180;

            Position p = Position.fromGeo(testComputeConeLLA[i][2], testComputeConeLLA[i][1], testComputeConeLLA[i][0]);

            for (int j = 0; j < 60; j++)
            {
                Position q = Position.fromGeo(0., ellipse[2*j + 1], ellipse[2*j + 0]);

                double pqx = p.x - q.x; //q is the one on the ellipse, r is the origin
                double pqy = p.y - q.y;
                double pqz = p.z - q.z;
                double pqr = Math.sqrt(pqx*pqx + pqy*pqy + pqz*pqz);
                double prx = p.x - 0.;
                double pry = p.y - 0.;
                double prz = p.z - 0.;
                double prr = Math.sqrt(prx*prx + pry*pry + prz*prz);
                double rqx = 0. - q.x;
                double rqy = 0. - q.y;
                double rqz = 0. - q.z;
                double rqr = Math.sqrt(rqx*rqx + rqy*rqy + rqz*rqz);

                double angle = Math.toDegrees(Math.acos((-(pqr*pqr - rqr*rqr - prr*prr)) / (2*rqr*prr)));

                maxAngle = Math.max(angle, maxAngle);
                minAngle = Math.min(angle, minAngle);
            }

            double max = (testComputeConeLLA[i][2] / 4.007501668557849E07) * 360;
            double min = (testComputeConeLLA[i][3] / 4.007501668557849E07) * 360;

            assertEquals("maxAngle i=" + i, max, maxAngle, 1.);
            assertEquals("minAngle i=" + i, min, minAngle, 1.);
        }
    }

    public void testComputePosition ()
    {
        // The q created here is replaced by computePosition's result on every pass.
        Position p = new Position();
        Position q = new Position();

        // lon, lat, course, distance
        double[][] testComputePosition = {
        { -20., 30.,             0., 2500000.},
        { -20., 0.,             45., 2500000.},
        { -20., 30.,            90., 0.},
        { -20., 30.,           235., 2500000.},

        {   0., 90.,            45., 2500000.},
        {  30., 90.,             0., 2500000.},
        {  30., 85.,           0.,         1e7},
        };

        // expected lon, lat
        double[][] expected = {
        { -20.,   52.46},
        {  -3.71, 15.67},
        { -20.,   30.},
        { -38.98, 15.80},

        {  45.,  67.54},
        {   0.,  67.54},

        {-150.,  5.17},
        };

        // The bound of 7 is tied to the row count of both tables.
        for (int i = 0; i < 7; i++)
        {
            p.setGeo(0., testComputePosition[i][1], testComputePosition[i][0]);
            q = GeodeticUtil.computePosition(p, testComputePosition[i][2], testComputePosition[i][3]);

            assertEquals("q.getLat() i=" + i, expected[i][1], q.getLat(), 0.01);
            assertEquals("q.getLon() i=" + i, expected[i][0], q.getLon(), 0.01);
        }
    }

    /**
     * Test fixAltitudeLLA()
     */
    public void testFixAltitudeLLA()
    {
        // Triples of lon, lat, alt. Altitudes of 0.0005 and above are kept, while 0.000499 and
        // 0.00005 become 0. Every negative altitude becomes 0.
        double[] testFixAltitudeLLA = {
                12,     12, 0.0005,
                -12,    12, 0.005,
                -12,    -12, 0.000499,
                12,     -12, 0.00005,
                12,     12, 0.5,
                12,     12, 50,
                12,     12, 20000,
                12,     12, -0.0005,
                -12,    12, -0.005,
                -12,    -12, -0.000499,
                12,     -12, -0.00005,
                12,     12, -0.5,
                12,     12, -50,
                12,     12, -20000
        };
        double[] expected = {0.0005, 0.005, 0., 0., 0.5, 50., 20000, 0., 0., 0., 0., 0., 0., 0.};

        // returned new array
        double[] testFixAltitudeLLAReturn = GeodeticUtil.fixAltitudeLLA(testFixAltitudeLLA);

        // compare the passed in values
        for (int i = 0; i < expected.length; i++)
        {
            // The input array is read after the call. This asserts that fixAltitudeLLA rewrites
            // the passed array in place as well as returning its values.
            assertEquals("testFixAltitudeLLA[" + ((i * 3) + 2) + "]", expected[i], testFixAltitudeLLA[(i * 3) + 2]);
        }

        // compare the return values
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals("testFixAltitudeLLAReturn[" + ((i * 3) + 2) + "]", expected[i], testFixAltitudeLLAReturn[(i * 3) + 2]);
        }
    }

    /**
     * Test fromLLAtoLL()
     */
    public void testFromLLAToLL()
    {
        double[] testFromLLAToLL = {
                12,     12, 25,
                -12,    12, 25,
                -12,    -12, 25,
                12,     -12, 25,
                12,     12, -25
        };
        // Each lon, lat, alt triple loses its third value, so 15 values become 10.
        double[] expected = {12, 12, -12, 12, -12, -12, 12, -12, 12, 12};

        int oldLength = testFromLLAToLL.length;

        // calls the main method
        double[] testLL = GeodeticUtil.fromLLAToLL(testFromLLAToLL);

        assertEquals("testLL.length", (2 * oldLength) / 3, testLL.length);

        // check to see if the return values are what we expect
        for (int i = 0; i < expected.length; i++)
        {
            assertEquals("testLLAToLL[" + i + "]", expected[i], testLL[i]);
        }
    }

    /**
     * Test fromLLtoALL()
     */
    public void testFromLLToALL()
    {
        double[] testFromLLToALL = {
                12,  12,
                -12, 12,
                -12, -12,
                12,  -12,
                12,  12
        };
        // Each lon,lat pair becomes an alt,lat,lon triple with alt 0. The order is reversed: input
        // pair (-12, 12) becomes (0, 12, -12). Ten values become 15.
        double[] expected = {0,12, 12, 0,12, -12, 0,-12, -12, 0,-12, 12, 0,12, 12};

        int oldLength = testFromLLToALL.length;

        // calls the main method
        double[] testALL = GeodeticUtil.fromLLToALL(testFromLLToALL);

        assertEquals("testALL.length", (3 * oldLength) / 2, testALL.length);

        // checks to see if the two array contain the same values and the same length
        assertArrayEquals("testLLToALL[]", expected, testALL);
    }

    public void testGetCenterECEFGeo() { }

    /**
     * Test computing the earth-center-geo point based on a lon/lat/radius input.
     */
    public void testGetCenterECRGeo()
    {
        // Each case converts a 90-vertex circle of the given degree radius into alt,lat,lon
        // triples and expects its computed centre back. The cases include points near the ±180
        // meridian and near both poles.
        subtest_getCenterEG(-67.89, 12.345, 8.3, 90);
        subtest_getCenterEG(-177.89, 12.345, 8.3, 90);
        subtest_getCenterEG(177.89, -12.345, 16.3, 90);
        subtest_getCenterEG(177.89, -44.345, 8.3, 90);
        subtest_getCenterEG(7.89, 84.345, 8.3, 90);
        subtest_getCenterEG(-7.89, -84.345, 8.3, 90);
    }

    private void subtest_getCenterEG(double lon, double lat, double radius, int div)
    {
        double[] centerEG = GeodeticUtil.getCenterECRGeo(GeodeticUtil.fromLLToALL(GeodeticUtil.computeCircleLL(lon, lat, radius, div)));

        // The result is ordered alt, lat, lon. Latitude is allowed 0.05 degrees, while longitude
        // must match within 5e-14.
        assertEquals("centerEG[0]", 0.0, centerEG[0]);
        assertEquals("centerEG[1]", lat, centerEG[1],0.05);
        assertEquals("centerEG[2]", lon, centerEG[2], 5e-14);
    }

    public void testGetCircleOfLatitudeECEFGeo() { }

    public void testGetCircleOfLatitudeECRGeo()
    {
        // The equator split into 9 steps of 40 degrees, as alt,lat,lon triples. Longitudes past
        // 180 wrap, so 200 is -160. The first point is repeated at the end, giving 10 triples.
        double[] expected = {     0,       0,      0,
                0,       0,     40,
                0,       0,     80,
                0,       0,    120,
                0,       0,    160,
                0,       0,   -160,
                0,       0,   -120,
                0,       0,    -80,
                0,       0,    -40,
                0,       0,      0};

        double[] equatorEG = GeodeticUtil.getCircleOfLatitudeECRGeo(0.0, 9);

        assertEquals ("equatorEG.length", expected.length, equatorEG.length);

        assertArrayEquals("equatorEG[]",expected, equatorEG);
    }

    public void testZeroAltitudeLLA()
    {
        // Both positive and negative altitudes must become 0.
        double testZeroAlt[] = {
                12,  12,  25,
                -12, 12,  25,
                -12, -12, 25,
                12,  -12, 25,
                12,  12,  -25};
        double expected = 0.;

        // the passed-in array is zeroed in place and also returned
        double testZeroAltReturn[] = GeodeticUtil.zeroAltitudeLLA(testZeroAlt);

        for (int i = 0; i < 5; i++)
        {
            assertEquals("testZeroAlt[" + ((i * 3) + 2) + "]", expected, testZeroAlt[(i * 3) + 2]);
        }

        for (int i = 0; i < 5; i++)
        {
            assertEquals("testZeroAltReturn[" + ((i * 3) + 2) + "]", expected, testZeroAltReturn[(i * 3) + 2]);
        }
    }

    /**
     * Tests the distance in meters between two global points.
     */
    public void testComputeDistanceMeters()
    {
        // Only latitude and longitude are set on each Position.
        Position position1 = new Position();
        Position position2 = new Position();
        Position position3 = new Position();

        position3.setLat(48.85837);
        position3.setLon(2.2944813);

        position1.setLat(38.889931);
        position1.setLon(-77.009003);

        position2.setLat(38.889484);
        position2.setLon(-77.035278);

        testComputeDistanceMetersHelper(position1,position2,2283.180178298971);

        // Every expected value here equals computeDistanceDeg's result times about 111,319.49 m
        // per degree. For example, 0.0205102 degrees gives 2283.18 m.
        testComputeDistanceMetersHelper(position1,position3,6187781.52671396);

        position1.setLat(90);
        position1.setLon(90);
        position2.setLat(90);
        position2.setLon(90);

        testComputeDistanceMetersHelper(position1,position2,0);


        position1.setLat(90);
        position1.setLon(90);
        position2.setLat(-90);
        position2.setLon(-90);

        // The pole-to-pole value is exactly half of 4.007501668557849E07, the circumference used
        // elsewhere in this class. Longitude has no effect at a pole.
        testComputeDistanceMetersHelper(position1,position2,20037508.342789244);
    }

    private void testComputeDistanceMetersHelper(Position position1, Position position2, double expected)
    {
        double newToMeters = GeodeticUtil.computeDistanceMeters(position1, position2);

        // Compared without a tolerance, so any change in the computation's rounding shows up here.
        assertEquals("The GeodeticUtil.computeDistanceMeters should calculate correctly", newToMeters, expected);
    }

    /**
     * Tests computeDistance() between two global points.
     */
    public void testComputeDistanceOriginal()
    {
        Position position1 = new Position();
        Position position2 = new Position();
        Position position3 = new Position();

        position3.setLat(48.85837);
        position3.setLon(2.2944813);

        position1.setLat(38.889931);
        position1.setLon(-77.009003);

        position2.setLat(38.889484);
        position2.setLon(-77.035278);

        // computeDistance gives slightly smaller values than computeDistanceMeters for the same
        // pairs, 2277.17 against 2283.18. The pole-to-pole distance is the same for both.
        testComputeDistanceOriginalHelper(position1,position2,2277.1722903465484);

        testComputeDistanceOriginalHelper(position1,position3,6167008.697729923);

        position1.setLat(90);
        position1.setLon(90);
        position2.setLat(90);
        position2.setLon(90);

        testComputeDistanceOriginalHelper(position1,position2,0);


        position1.setLat(90);
        position1.setLon(90);
        position2.setLat(-90);
        position2.setLon(-90);

        testComputeDistanceOriginalHelper(position1,position2,20037508.342789244);
    }

    private void testComputeDistanceOriginalHelper(Position position1, Position position2, double expected)
    {
        double distance = GeodeticUtil.computeDistance(position1, position2);

        assertEquals("The GeodeticUtil.computeDistance should calculate correctly", distance, expected);
    }

    /**
     * Tests the great arc distance between two global points, in degrees.
     */
    public void testComputeDistanceDeg()
    {
        Position position1 = new Position();
        Position position2 = new Position();
        Position position3 = new Position();

        position3.setLat(48.85837);
        position3.setLon(2.2944813);

        position1.setLat(38.889931);
        position1.setLon(-77.009003);

        position2.setLat(38.889484);
        position2.setLon(-77.035278);

        computeDistDegHelper(position1,position2,0.020510156505646998);

        computeDistDegHelper(position1,position3,55.58578720239577);

        position1.setLat(90);
        position1.setLon(90);
        position2.setLat(90);
        position2.setLon(90);

        computeDistDegHelper(position1,position2,0);


        position1.setLat(90);
        position1.setLon(90);
        position2.setLat(-90);
        position2.setLon(-90);

        // Opposite poles are 180 degrees apart whatever longitudes are given.
        computeDistDegHelper(position1,position2,180);
    }

    private void computeDistDegHelper(Position position1, Position position2, double expected)
    {
        double degree = GeodeticUtil.computeDistanceDeg(position1, position2);

        assertEquals("The GeodeticUtil.computeDistanceDeg should calculate correctly", degree, expected);
    }

    /**
     * Checks that points with unnormalized longitudes are found inside
     * a circle centered on the dateline.
     */
    public void testInsidePolygonNormalize()
    {
        final double DATELINE_LONGITUDE = 180.0;
        final double EQUATOR_LATITUDE = 0.0;
        final double RADIUS_DEGREES = 10.0;
        // Four segments give a coarse contour with only four edges. A point 5 degrees from the
        // centre along the equator still falls inside it.
        final int NUMBER_OF_SEGMENTS = 4;

        final double TEST_POINT_1_LATITUDE = 0.0;
        final double TEST_POINT_1_LONGITUDE = -175.0;
        final double TEST_POINT_2_LATITUDE = 0.0;
        final double TEST_POINT_2_LONGITUDE = 185.0;
        final double TEST_POINT_3_LATITUDE = 0.0;
        // -108175 + 301 × 360 = 185. So all three test longitudes name the same meridian, 5
        // degrees east of the ±180 meridian.
        final double TEST_POINT_3_LONGITUDE = -108175.0;

        final double[] circleContour = GeodeticUtil.computeCircleLL(
                DATELINE_LONGITUDE, EQUATOR_LATITUDE, RADIUS_DEGREES,
                NUMBER_OF_SEGMENTS);

        assertTrue(isPointIncluded(TEST_POINT_1_LATITUDE,
                TEST_POINT_1_LONGITUDE, circleContour));
        assertTrue(isPointIncluded(TEST_POINT_2_LATITUDE,
                TEST_POINT_2_LONGITUDE, circleContour));
        assertTrue(isPointIncluded(TEST_POINT_3_LATITUDE,
                TEST_POINT_3_LONGITUDE, circleContour));
    }

    /**
     * Determine if a point is included in the given contour
     *
     * @param lat
     *            The latitude of the point
     * @param lon
     *            The longitude of the point
     * @param contour
     *            The contour to check for inclusion with
     * @return True if the point is included withing the contour
     */
    private boolean isPointIncluded(final double lat, final double lon,
                                    final double[] contour)
    {
        // Altitude 0. The result is simply insidePolygon's answer for a flat lon,lat contour.
        Position position = Position.fromGeo(0.0, lat, lon);

        if (GeodeticUtil.insidePolygon(position, 2, contour))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * This method test another method around names of countries
     */
    public void testGetCountry()
    {
        // Arguments are alt, lat, lon, and then an extra value.
        List<Table> countryInfo = GeodeticUtil.
                getCountryInfo(0.0, 46.52615215310537, 13.718178651141322, 0.0);

        assertEquals("GeodeticUtil.getCountryInfo Slovenia:", "Slovenia",
                namesOfCountries(countryInfo));

        countryInfo = GeodeticUtil.getCountryInfo(0.0, 46.52615215310537, 13.718178651141322);

        assertEquals("GeodeticUtil.getCountryInfo Slovenia:", "Slovenia",
                namesOfCountries(countryInfo));

        // Without the extra value, lat 24, lon 122 matches no country. Passing 100000 as the extra
        // value makes the same point match Taiwan, so that value widens the match around the
        // point.
        countryInfo = GeodeticUtil.getCountryInfo(Position.fromGeo(0.0, 24.0, 122.0));

        assertEquals("GeodeticUtil.getCountryInfo []:", "",
                namesOfCountries(countryInfo));

        countryInfo = GeodeticUtil.getCountryInfo(0.0, 24.0, 122.0, 100000.0);

        assertEquals("GeodeticUtil.getCountryInfo Taiwan:", "Taiwan",
                namesOfCountries(countryInfo));

        countryInfo = GeodeticUtil.getCountryInfo(0.0, 26.048, -97.15, 10000.0);

        assertEquals("GeodeticUtil.getCountryInfo Mexico,United States:", "Mexico,United States",
                namesOfCountries(countryInfo));

        // The string-field overloads return one entry per matched country. This call matches none,
        // giving "[]".
        List<String> countryInfoString = GeodeticUtil.getCountryInfo("NONEXISTENT",
                0.0, 26.048, -97.15, 1.0);

        assertEquals("GeodeticUtil.getCountryInfo [] (non-existent field):", "[]",
                countryInfoString.toString());

        // This call matches two countries. A field missing from their tables gives null for each,
        // so the list holds two nulls rather than being empty.
        countryInfoString = GeodeticUtil.getCountryInfo("NONEXISTENT", 0.0, 26.048, -97.15);

        assertEquals("GeodeticUtil.getCountryInfo Mexico,United States (non-existent field):", "[null, null]",
                countryInfoString.toString());

        // Asking for NAME on the same point returns the two names in the same order that
        // namesOfCountries produces.
        countryInfoString = GeodeticUtil.getCountryInfo("NAME", Position.fromGeo(0.0, 26.048, -97.15));

        assertEquals("GeodeticUtil.getCountryInfo Mexico,United States (NAME field):", "[Mexico, United States]",
                countryInfoString.toString());
    }

    /**
     * Returns a string of all eligible countries.
     *
     * @param onesNear A list of the possible countries we could be close to
     * @return 	String of all the names of the country we might be close to
     */
    private String namesOfCountries(final List<Table> onesNear)
    {
        String countryNames = "";
        boolean waitingOnFirst = true;
        for (Table table : onesNear)
        {
            String thisCountry = table.get("NAME").toString();
            if (waitingOnFirst)
            {
                countryNames = thisCountry;
                waitingOnFirst = false;
            }
            else
            {
                countryNames += ("," + thisCountry);
            }
        }
        return (countryNames);
    }

    /**
     * This method tests another method for ellipsoid geometry
     */
    public void testComputeXYZEllipsoidCrossSections()
    {
        // A sphere of radius 10 cut into 3 slices along each axis.
        final double semiAxisOrig = 10.0;
        final int numSlices = 3;

        final double[][][] circleCross = GeodeticUtil
                .computeXYZEllipsoidCrossSections(semiAxisOrig, semiAxisOrig,
                        semiAxisOrig, numSlices);

        final double ratio = 0.4;

        final double semiDirectionNew = semiAxisOrig * ratio;
        // A plane 4 units from the centre of a radius-10 sphere cuts a circle of radius √(100 −
        // 16) = 10·√0.84 ≈ 9.165.
        final double semiOthersNew = semiAxisOrig * Math.sqrt(1.0 - Math.pow(ratio, 2.0));

        // Indexed by axis, then slice, then value. The value on the sliced axis is the slice
        // offset: 0 for the centre slice, and +4 or −4 for the other two. The other two values are
        // the cross-section's semi-axes.
        final double[][][] expected = { { { 0.0, semiAxisOrig, semiAxisOrig },
                { semiDirectionNew, semiOthersNew, semiOthersNew },
                { -semiDirectionNew, semiOthersNew, semiOthersNew } },
                { { semiAxisOrig, 0.0, semiAxisOrig },
                        { semiOthersNew, semiDirectionNew, semiOthersNew },
                        { semiOthersNew, -semiDirectionNew, semiOthersNew } },
                { { semiAxisOrig, semiAxisOrig, 0.0 },
                        { semiOthersNew, semiOthersNew, semiDirectionNew },
                        { semiOthersNew, semiOthersNew, -semiDirectionNew } } };

        final String[] axes = new String[] { "X", "Y", "Z" };

        // Every value is compared without a tolerance.
        for (int i = 0; i < circleCross.length; i++)
        {
            for (int slice = 0; slice < circleCross[0].length; slice++)
            {
                assertEquals("Discretize " + axes[i] + ", new semi-major:",
                        circleCross[i][slice][0], expected[i][slice][0]);
                assertEquals("Discretize " + axes[i] + ", new semi-minor:",
                        circleCross[i][slice][1], expected[i][slice][1]);
                assertEquals("Discretize " + axes[i] + ", new semi-median:",
                        circleCross[i][slice][2], expected[i][slice][2]);
            }
        }
    }

    public void testEep2cep()
    {
        final double tol = 0.000000005;

        // Zero axes give zero. Every later case gives a value at or below the larger axis, for
        // example (2000, 1000) gives 1658.54.
        testEep2cep(0,      0,      0,              tol);
        testEep2cep(1000,   0,      790.73559226,   tol);
        testEep2cep(1000,   1000,   995.380339255,  tol);
        testEep2cep(2000,   1000,   1658.53654023,  tol);
        testEep2cep(75.6154,42.0468,63.5011585632,  tol);
    }

    /**
     * Checks both argument orders against the same expected value, so eep2cep must not depend on
     * which axis comes first.
     */
    private void testEep2cep(double semiMaj, double semiMin, double cep, double tol)
    {
        assertEquals("eep2cep(" + semiMaj + ", " + semiMin + ") -> " + cep, GeodeticUtil.eep2cep(semiMaj, semiMin), cep, tol);
        assertEquals("eep2cep(" + semiMin + ", " + semiMaj + ") -> " + cep, GeodeticUtil.eep2cep(semiMin, semiMaj), cep, tol);
    }
}
