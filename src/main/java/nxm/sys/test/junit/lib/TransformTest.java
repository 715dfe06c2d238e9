package nxm.sys.test.junit.lib;

import java.util.Arrays;

import nxm.sys.lib.Convert;
import nxm.sys.lib.GeodeticUtil;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Position;
import nxm.sys.lib.TMatrix;
import nxm.sys.lib.Time;
import nxm.sys.lib.Transform;
import nxm.sys.lib.Vector3D;
import nxm.sys.test.junit.NMTestCase;

/**
 * Tests methods from nxm.sys.lib.Transform.
 * 
 */
public final class TransformTest extends NMTestCase
{
    static boolean debug = false;

    public TransformTest(String methodName)
    {
        this(methodName, null);
    }

    public TransformTest(String methodName, Midas midas)
    {
        super(methodName, midas);
    }

    public static boolean getDebug()
    {
        return debug;
    }

    public static void setDebug(boolean val)
    {
        debug = val;
    }

    /**
     * TODO TEST UNWRITTEN: geo2ecr
     */
    public void testGeo2ecr()
    {
    }

    /**
     * TODO TEST UNWRITTEN: ecr2geo
     */
    public void testEcr2geo()
    {
    }

    public void testClipAtEarth()
    {
        // Saved so the global cone-code setting can be restored after both runs.
        boolean setToLegacyCode = Transform.getUseLegacyConeCode();

        int div = 60;
        double testClipAtEarth[][] = { //
                { 20, 15, 3.7e7, 20, 50, 0, 14.75 },//

                { 0, 90, 3.0e7, 0, 90, 0, 14 },//
                { 0, -90, 3.0e7, 0, -90, 0, 14 },//

                // lon(deg), lat(deg), altPt1(m), lon, lat, altPt2(m), FOVdeg
                // POS
                { 0, 0, 3.0e7, 0, 0, 0, 14 },//
                { 0, 0, 3.0e7, 60, 0, 0, 22 },//
                { 0, 0, 3.0e7, 45, 45, 0, 22 },//
                { 20, -20, 3.0e7, 0, 30, 0, 22 },//

                // POS (focus on Earth Horizon)
                { 0, 45, 3.0e6, 0, 90, 0, 4 },//
                { 0, 45, 3.0e6, 0, 90, 0, 14 },//
                { 0, 60, 3.0e7, 0, 90, 0, 14 }, //

                // NEG (focus on Earth Horizon)
                { 0, -45, 3.0e6, 0, -90, 0, 4 }, //
                { 0, -45, 3.0e6, 0, -90, 0, 14 },//
                { 0, -60, 3.0e7, 0, -90, 0, 14 },//

                // POS (focus on nothing)
                { 0, 0, 3.0e7, 60, 0, 0, 10 },//
                { 0, 0, 3.0e7, 45, 45, 0, 10 },//
                { 20, -20, 3.0e7, 0, 30, 0, 10 },//

                { 0, -30, 3.7e7, 0, 0, 0, 13 },//

                { 16.0, -3.9, 3.481502e7, 67.0, 34.3, 0.1997, 0.6332 },

                { 0, 0, 3.7e6, 0, 0, 0, 8 } };

        // One flag per row of testClipAtEarth, in the same order; the arrays must stay equal in
        // length or checkPoints indexes out of bounds.
        boolean[] noEarthIntersects = {//
                true, true, true,//
                true, true, true, true,//
                false, false, false,//
                false, false, false,//
                false, false, false,//
                false, false, false, };

        // test with default code approach
        Transform.setUseLegacyConeCode(false);
        boolean[] shouldPass = //
                {//
                        true, true, true,//
                        true, true, true, true,//
                        true, true, true,//
                        true, true, true,//
                        true, true, true,//
                        true, true, true };
        checkPoints(testClipAtEarth, noEarthIntersects, div, shouldPass, shouldPass, "default code: ");

        // test with legacy code approach
        Transform.setUseLegacyConeCode(true);
        // Under the legacy code only the last cone is expected to give valid horizon trims; for
        // every other row the geosurface assertion expects failure.
        shouldPass = new boolean[] {//
                false, false, false,//
                false, false, false, false,//
                false, false, false,//
                false, false, false,//
                false, false, false,//
                false, false, true };
        checkPoints(testClipAtEarth, noEarthIntersects, div, shouldPass, shouldPass, "legacy code: ");

        // restore user set state
        Transform.setUseLegacyConeCode(setToLegacyCode);
    }

    private void checkPoints(double[][] testClipAtEarth, boolean[] noEarthIntersects, int div, //
            boolean[] geosurfacePass,//
            boolean[] aboveSurfacePass,//
            String testInfo)
    {
        for (int i = 0; i < testClipAtEarth.length; i++)
        {
            // p is cone origin and q is a point along cone center vector
            // but this point does not necessarily fall directly on perimeter
            // of cone
            Position p = Position.fromGeo(testClipAtEarth[i][2], testClipAtEarth[i][1], testClipAtEarth[i][0]);
            Position q = Position.fromGeo(testClipAtEarth[i][5], testClipAtEarth[i][4], testClipAtEarth[i][3]);

            double[] viewer = { p.getX(), p.getY(), p.getZ() };

            double[] coneClipAtQ = GeodeticUtil.computeConeLLA(p, q, testClipAtEarth[i][6], div, 0, 0);
            // ClippingType = clip at geo_surface...
            double[] coneClipAtGeosurface = GeodeticUtil.computeConeLLA(p, q, testClipAtEarth[i][6], div, 0, 1, true);

            if (Transform.getUseLegacyConeCode())
            {
                // With the legacy cone code the near-cone altitudes are forced to zero before
                // conversion; the loop bound uses the geosurface array, so both arrays are assumed
                // to be the same length.
                for (int j = 2; j < coneClipAtGeosurface.length; j += 3)
                    coneClipAtQ[j] = 0; // alt
            }

            double[] coneOutFromEarth = GeodeticUtil.computeConeLLA(p, q, testClipAtEarth[i][6], div, 0, 1, false);
            // The raw output is copied before all2lla and geo2car rewrite coneOutFromEarth in
            // place, so altitudes can still be read from the copy inside the point loop.
            double[] coneOutFromEarthLLA = Arrays.copyOf(coneOutFromEarth, coneOutFromEarth.length);
            // computeConeLLA is assumed to return div + 1 points, the last closing the ring, e.g.
            // div 60 gives 61 triplets.
            int nPts = div + 1;

            // Each array is reversed to the order geo2car expects and then turned into cartesian
            // metres, in place, so the later vector checks work in ECR x, y, z.
            Transform.all2lla(coneClipAtQ, nPts);
            Transform.geo2car(coneClipAtQ, 1, nPts);

            Transform.all2lla(coneClipAtGeosurface, nPts);
            Transform.geo2car(coneClipAtGeosurface, 1, nPts);

            Transform.all2lla(coneOutFromEarth, nPts);
            Transform.geo2car(coneOutFromEarth, 1, nPts);

            String geosurfacePtsErrorMessage = "";
            boolean validConeExtensionPts = true;
            boolean nonIntersectingConesFullyChecked = true;
            for (int j = 0; j < coneClipAtQ.length; j += 3)
            {
                double[] thisClipAtQ = { coneClipAtQ[j + 0], coneClipAtQ[j + 1], coneClipAtQ[j + 2] };
                double[] thisClipAtGeosurface = { coneClipAtGeosurface[j + 0], coneClipAtGeosurface[j + 1], coneClipAtGeosurface[j + 2] };
                double[] thisOutFromEarth = { coneOutFromEarth[j + 0], coneOutFromEarth[j + 1], coneOutFromEarth[j + 2] };

                // if ground point is above some arbitrary elevation above
                // Earth we can assume it is a ray that is not likely to
                // intersect Earth
                if (coneOutFromEarthLLA[j + 2] > 0.1)
                {
                    geosurfacePtsErrorMessage += validateHorizonPoint(viewer, thisClipAtQ, thisClipAtGeosurface, 1e-11, j / 3);
                    validConeExtensionPts &= validateAltitudePoint(viewer, thisClipAtGeosurface, thisOutFromEarth, 1e-11, j / 3);
                }
                else
                {
                    // A cone listed as never meeting the Earth that still has a low point is
                    // reported and fails the fully-checked assertion below.
                    if (noEarthIntersects[i])
                    {
                        System.out.println(testInfo + "Cone " + i + " has ray (point " + ((j / 3) + 1) + ") that seems to be an earth intersect");
                        nonIntersectingConesFullyChecked = false;
                    }
                }
            }
            boolean validGeoSurfacePoint = geosurfacePtsErrorMessage.isEmpty();
            // The geosurface check can be required either to pass or to fail, so the legacy run
            // asserts failure for most cones; the extension check is only asserted when expected
            // to pass.
            if (geosurfacePass[i])
                assertTrue(testInfo + "Successful geosurface trim (for appropriate cone points) " + i + geosurfacePtsErrorMessage, validGeoSurfacePoint);
            else
                assertFalse(testInfo + "Successful geosurface trim (for appropriate cone points) " + i + geosurfacePtsErrorMessage, validGeoSurfacePoint);
            if (aboveSurfacePass[i])
                assertTrue(testInfo + "Successful cone extension above geosurface pt (for appropriate cone points) " + i, validConeExtensionPts);
            if (noEarthIntersects[i])
                assertTrue(testInfo + "non-earth-intersecting cone was fully checked " + i, nonIntersectingConesFullyChecked);
        }
    }

    /**
     * 
     * @param viewer
     *            viewer position
     * @param ptClipAtQ
     *            original point (in cone) for comparison (line of points is
     *            defined by this and surface horizon trim point)
     * @param ptTrimAtGeosurface
     *            horizon trim point
     * @param tolerance
     *            solution tolerance
     * @param ptNum
     *            this point index (for debug messages)
     * @return message
     */
    private String validateHorizonPoint(double[] viewer, double[] ptClipAtQ, double[] ptTrimAtGeosurface, double tolerance, int ptNum)
    {
        // inverse of the WGS84 equatorial radius and the polar/equatorial axis ratio
        final double xScale_inverse = 1.567855942887398e-07;
        final double zAxisRatio = 0.99664718933526;

        double idealEllipseRadius = 1;

        double[] horizonScaled = Vector3D.multByScalar(ptTrimAtGeosurface, xScale_inverse);
        // Dividing x, y by the equatorial radius and z also by the axis ratio maps the WGS84
        // ellipsoid onto the unit sphere, so a surface point has magnitude 1.
        horizonScaled[2] /= zAxisRatio;

        // For unit ellipsoid this should yield 1
        String errorMsg = "";

        double solution = Vector3D.mag(horizonScaled) - idealEllipseRadius;
        // Only the upper side is bounded; a point inside the ellipsoid gives a negative value and
        // still passes.
        boolean onSurface = solution < tolerance;
        if (!onSurface)
        {
            errorMsg += "\n   Solution is not on surface of ellipsoid (pt:" + ptNum + ")";
        }

        // gradient of the ellipsoid at the horizon point
        double[] horizonScaled2 = Vector3D.multByScalar(horizonScaled, xScale_inverse);
        horizonScaled2[2] /= zAxisRatio;
        // The gradient of the ellipsoid function is 2x/a squared, hence the second scaling and the
        // factor 2; it is not normalised, so the tangency tolerance applies to an unnormalised
        // length.
        double[] gHat = Vector3D.multByScalar(horizonScaled2, 2.0);

        double[] vhHat = Vector3D.subtract(ptTrimAtGeosurface, viewer);
        vhHat = Vector3D.norm(vhHat);

        solution = Vector3D.dotProduct(gHat, vhHat);
        // A line of sight that touches the surface is perpendicular to the normal, so the dot
        // product should be near zero; as with the other checks, negative values always pass.
        boolean tangentToSurface = solution < tolerance;
        if (!tangentToSurface)
        {
            errorMsg += "\n   Solution is not a point of tangency for the ellipsoid (pt:" + ptNum + ")";
        }

        // next verify that vh vector, the viewer vector, and the vpHat vectors
        // are in the same plane
        double vcMag = Vector3D.mag(viewer);
        double[] vcHat = Vector3D.norm(viewer, vcMag);

        double[] vpHat = Vector3D.subtract(ptClipAtQ, viewer);
        vpHat = Vector3D.norm(vpHat);

        // if two vectors are colinear then their cross product is zero
        double[] z = Vector3D.crossProduct(vpHat, vcHat);
        z = Vector3D.norm(z);

        solution = Vector3D.dotProduct(vhHat, z);
        boolean isInSamePlane = solution < tolerance;
        if (!isInSamePlane)
        {
            errorMsg += "\n   Solution is not in the same plane as input point ptClipAtQ (pt:" + ptNum + ") solution:" + solution;
        }

        double phAngle = Math.abs(Math.acos(Vector3D.dotProduct(vhHat, vpHat)));
        double rhAngle = Math.abs(Math.acos(Vector3D.dotProduct(vhHat, vcHat)));

        // The trim point is accepted only when its ray is closer in angle to the near-cone ray
        // than to the viewer position vector.
        boolean correctHorizon = phAngle < rhAngle;
        if (!correctHorizon)
        {
            errorMsg += "\n   Solution is not the horizon point closest to point ptClipAtQ (pt:" + ptNum + ")";
        }

        return errorMsg;
    }

    private boolean validateAltitudePoint(double[] viewer, double[] ptTrimAtGeosurface, double[] ptOutFromEarth, double tolerance, int ptNum)
    {
        // inverse square of the WGS84 equatorial radius and the polar/equatorial axis ratio
        final double xScale_inverse = 2.458172257647332e-14;
        final double zAxisRatio = 0.99664718933526;

        double[] horizonScaled = Vector3D.multByScalar(ptTrimAtGeosurface, xScale_inverse);
        horizonScaled[2] /= zAxisRatio;

        // next get a perpendicular vector from the point on the ellipse
        // horizon and the alt pt.. that is a ray perpendicular to the
        // ellipse (unit ellipse = unit sphere in this case)
        double[] hHat = Vector3D.norm(horizonScaled); // gradient is a scaled
                                                    // surface normal for
                                                    // ellipsoid, scale of
        // 2 does nothing in this context
        double[] coHat = Vector3D.subtract(ptOutFromEarth, ptTrimAtGeosurface);
        double rhat_mag = Vector3D.mag(coHat);
        // When the extended point coincides with the surface point there is no direction to test,
        // so the point passes.
        if (rhat_mag < tolerance)
            return true;

        coHat = Vector3D.norm(coHat, rhat_mag);

        // if unit vector is to a point directly above the original point then
        // result should be 1.0
        double solution = 1.0 - Vector3D.dotProduct(hHat, coHat);
        boolean normalToSurface = solution < tolerance;
        if (!normalToSurface)
        {
            getMidas().warning(
                    "Altitude solution is not directly above specified ground point: tolerance=" + tolerance + " solution:" + solution);
            return false;
        }
        return true;
    }

    /**
     * Tests Transform.greatArc(p,q). Disabled (not prefixed with "test").
     */
    public void xtestGreatArc()
    {
        Position p, q;
        double[][] values = { //
        { Convert.dms2deg("00'00'00"), Convert.dms2deg("00'00'00"), Convert.dms2deg("90'00'00"), Convert.dms2deg("00'00'000"), 10018754.171400 }, // latApart
                { Convert.dms2deg("00'00'00"), Convert.dms2deg("00'00'00"), Convert.dms2deg("00'00'00"), Convert.dms2deg("90'00'000"), 10018754.171400 }, // elApart
                { Convert.dms2deg("00'00'00"), Convert.dms2deg("00'00'00"), Convert.dms2deg("00'00'00"), Convert.dms2deg("180'00'000"), 20037508.342800 }, // azApart
                // sat_lat sat_lon search_center_lat search_center_lon nominal
                // result for error in meters
                { Convert.dms2deg("36'07'02"), Convert.dms2deg("-86'40'02"), Convert.dms2deg("33'56'04"), Convert.dms2deg("-118'24'0"), 2890100.68000000 },
                { Convert.dms2deg("40'38'00"), Convert.dms2deg("-73'47'00"), Convert.dms2deg("33'56'04"), Convert.dms2deg("-118'24'0"), 2144000.00000000 } };

        double result;
        // The great-arc distances are allowed to differ by 10 m from the reference values.
        double TOLERANCE_DELTA = 10.0; // fudge factor
        for (int ii = 0; ii < values.length; ii++)
        {
            double[] testcase = values[ii];
            double refAnswer = testcase[4];
            p = new Position();
            q = new Position();
            p.setGeo(0, testcase[0], testcase[1]);
            q.setGeo(0, testcase[2], testcase[3]);
            result = nxm.sys.lib.Transform.greatArc(p, q);
            if (debug)
            {
                System.out.println("p=" + p + "  q=" + q + " great arc dist(m)=" + result);
            }

            assertEquals("greatArc - latitude " + ii, refAnswer, result, TOLERANCE_DELTA);
        }
    }

    /**
     * TODO TEST UNWRITTEN: eci2ecef
     */
    public void testEci2ecef()
    {
    }

    /**
     * TODO TEST UNWRITTEN: ecef2eci
     */
    public void testEcef2eci()
    {
    }

    /**
     * ecr2eci is exercised by testEci2ecr.
     */
    public void testEcr2eci()
    {
    }

    /**
     * Cross-checks eci2ecr and ecr2eci against each other.
     */
    public void testEci2ecr()
    {
        double TOLERANCE_DELTA = 1.0e-6;
        int V_MODE2_LEN = 6; // 2 x (x,y,z)
        double TIME_DELTA = 300; // time separation (in seconds) between records

        double[] TESTDATA = { //

                -3.477915901410128E7, -2.387274376300576E7, 10663.37983864173, // x,y,z meters
                -6.909001163239793, 12.93011670211473, 267.8537283271007, // rate m/sec

                -3.4781157688145764E7, -2.3868828302048326E7, 91010.5545165628, // x,y,z meters
                -6.413511289591497, 13.16975542507447, 267.772731506623, // rate m/sec

                -3.478300590829652E7, -2.3864844033730097E7, 171314.2305845236, // x,y,z meters
                -5.90611570161073, 13.38874668497499, 267.56374846385694, // rate m/sec

                -3.478470023366146E7, -2.3860797224657644E7, 251536.02429898112, // x,y,z meters
                -5.3876901350148785, 13.586614212979043, 267.2268701978891, // rate m/sec

        };

        int nrec = TESTDATA.length / V_MODE2_LEN;
        double[] gha = new double[nrec]; // GHA in degrees
        double[] v1 = new double[TESTDATA.length]; // ECI calculations
        double[] v2 = new double[TESTDATA.length]; // Converted back to ECR
        double[] v3 = new double[TESTDATA.length]; // Re-converted (for
                                                   // cross-check) to ECI

        Time t = new Time("2008:09:26::00:00:00");

        // generate GHA for each record
        if (debug)
        {
            System.out.println("Date/Time of input data = ");
        }
        for (int ii = 0; ii < nrec; ii++)
        {
            // GHA is sampled before advancing the time, so record n uses start time plus n times
            // 300 s.
            gha[ii] = t.getGHA();
            if (debug)
            {
                System.out.println(" t" + ii + "=" + t + "  => gha[" + ii + "]=" + gha[ii]);
            }
            t.addSec(TIME_DELTA);
        }
        if (debug)
        {
            printArray("INPUT data in ECR (meters & meters/sec) = ", TESTDATA, V_MODE2_LEN);
        }

        int mode = 2; // position and rate triplets

        System.arraycopy(TESTDATA, 0, v1, 0, v1.length); // v1 (ECI)
        // Mode 2 treats each record as position then rate triplets, six values, and each record is
        // rotated by its own GHA value.
        nxm.sys.lib.Transform.ecr2eci(v1, mode, nrec, gha);
        if (debug)
        {
            printArray("ECR => ECI (v1) = ", v1, V_MODE2_LEN);
        }

        System.arraycopy(v1, 0, v2, 0, v2.length); // v2 (ECR)
        nxm.sys.lib.Transform.eci2ecr(v2, mode, nrec, gha);
        if (debug)
        {
            printArray("ECI => ECR (v2) = ", v2, V_MODE2_LEN);
        }
        // cross-check ECI to ECR and back
        assertArrayEquals("ECI TO ECR conversion", TESTDATA, v2, TOLERANCE_DELTA);

        System.arraycopy(v2, 0, v3, 0, v3.length); // v3 (ECI)
        nxm.sys.lib.Transform.ecr2eci(v3, mode, nrec, gha);
        if (debug)
        {
            printArray("ECR => ECI (v3) = ", v3, V_MODE2_LEN);
        }
        // cross-check ECR to ECI and back
        assertArrayEquals("ECR TO ECI conversion", v1, v3, TOLERANCE_DELTA);
    }

    // Station id, station name, X(meters), Y(meters), Z(meters), followed by
    // velocities; then Latitude(decdeg), Longitude(decdeg), Altitude(meters)
    private static final Object[] GPS_MONITOR_STATIONS = { //
    85128, "AMC1", new double[] { -1248599.684, -4819441.064, 3976490.163, -0.0146, 0.0009, -0.0049 },//

            new double[] { 38.80293817, 255.47540441, 1911.851 }, 85129, "ASCN",
            new double[] { 6118523.949, -1572350.766, -876463.917, -0.0002, -0.0057, 0.0110 },//

            new double[] { -7.95132928, 345.58786988, 106.360 }, 85130, "DGAR",
            new double[] { 1916196.835, 6029998.860, -801737.158, -0.0448, 0.0176, 0.0331 },//

            new double[] { -7.26984187, 72.37092401, -64.320 }, 85131, "KWGL",
            new double[] { -6160884.079, 1339852.174, 960843.156, 0.0201, 0.0663, 0.0295 },//

            new double[] { 8.72250183, 167.73052383, 39.703 }, 85132, "HAWI",
            new double[] { -5511980.303, -2200246.813, 2329481.010, -0.0098, 0.0628, 0.0320 },//

            new double[] { 21.56149225, 201.76066735, 425.845 }, 85143, "CAPE",
            new double[] { 918988.080, -5534552.969, 3023721.401, -0.0126, 0.0016, 0.0011 },//

            new double[] { 28.48373821, 279.42769508, -23.996 }, 85402, "AUSA",
            new double[] { -3939182.309, 3467075.393, -3613220.631, -0.0409, 0.0030, 0.0485 },//

            new double[] { -34.72899824, 138.64734614, 38.164 }, 85403, "ARGA",
            new double[] { 2745499.115, -4483636.626, -3599054.557, 0.0045, -0.0079, 0.0085 },//

            new double[] { -34.57370121, 301.48070086, 48.778 }, 85404, "ENGD",
            new double[] { 3981776.606, -89239.026, 4965284.741, -0.0127, 0.0168, 0.0101 },//

            new double[] { 51.45374362, 358.71610986, 163.145 }, 85405, "BAH1",
            new double[] { 3633910.113, 4425277.188, 2799862.558, -0.0324, 0.0096, 0.0270 },//

            new double[] { 26.20914157, 50.60814606, -14.719 }, 85406, "ECUA",
            new double[] { 1272867.335, -6252772.177, -23801.764, 0.0067, 0.0013, 0.0108 },//

            new double[] { -0.21515713, 281.50639199, 2922.590 }, 85407, "USNO",
            new double[] { 1112158.872, -4842855.638, 3985497.095, -0.0150, -0.0001, 0.0024 },//

            new double[] { 38.9205651, 282.93368419, 59.109 }, 85410, "ALAS",
            new double[] { -2296298.554, -1484805.093, 5743080.084, -0.0222, -0.0068, -0.0086 },//

            new double[] { 64.6879394, 212.88703334, 176.608 }, 85411, "NZLD",
            new double[] { -4780787.888, 436877.312, -4185259.659, -0.0219, 0.0127, 0.0205 },//

            new double[] { -41.27264845, 174.77870633, 47.996 }, 85412, "SAFR",
            new double[] { 5066232.157, 2719227.066, -2754392.675, -0.0012, 0.0197, 0.0168 },//

            new double[] { -25.74634534, 28.2240381, 1416.439 }, 85413, "SKOR",
            new double[] { -3067863.296, 4067641.022, 3824295.844, -0.0263, -0.0091, -0.0094 },//

            new double[] { 37.07756763, 127.02403337, 51.875 }, 85414, "TAHI",
            new double[] { -5246404.037, -3077285.367, -1913839.323, -0.0422, 0.0515, 0.0327 },//

            new double[] { -17.57702921, 210.39381205, 99.936 } };

    // reorder each lat/lon/alt entry in GPS_MONITOR_STATIONS to lon/lat/alt
    // and bring longitudes above 180 deg into the -180 to 180 deg range
    static
    {
        for (int i = 0; i < GPS_MONITOR_STATIONS.length; i += 4)
        {
            double[] latLonAlt = (double[]) GPS_MONITOR_STATIONS[i + 3];
            double[] lonLatAlt = new double[] { latLonAlt[1], latLonAlt[0], latLonAlt[2] };
            // Longitudes in the table run 0 to 360; one above 180 is shifted down, e.g. 255.4754
            // becomes -104.5246, to match the -180 to 180 range the car2geo output is compared
            // against.
            if (lonLatAlt[0] > 180)
                lonLatAlt[0] -= 360;
            // Each station takes four slots (id, name, ECR cartesian with rates, geodetic), so the
            // geodetic array is at i + 3; the reordered copy replaces it in place, so this block
            // must run exactly once before any test reads the table.
            GPS_MONITOR_STATIONS[i + 3] = lonLatAlt;
        }
    }

    public void testCar2geo()
    {
        for (int i = 0; i < GPS_MONITOR_STATIONS.length; i += 4)
        {
            String name = (String) GPS_MONITOR_STATIONS[i + 1];
            double[] givenCAR = (double[]) GPS_MONITOR_STATIONS[i + 2];
            double[] givenGEO = (double[]) GPS_MONITOR_STATIONS[i + 3];
            // Only the first three values (x, y, z) are converted; the three velocity terms are
            // dropped so the record is a single position triplet.
            double[] data = Arrays.copyOf(givenCAR, 3);

            // car2geo yields one triplet in an order that all2lla reverses into lon/lat/alt, the
            // order of the reordered station table.
            Transform.car2geo(data, 1, 1);
            Transform.all2lla(data, 1);
            assertArrayEquals("car2geo for " + name, givenGEO, data, 1E-3);
        }
    }

    public void testGeo2car()
    {
        for (int i = 0; i < GPS_MONITOR_STATIONS.length; i += 4)
        {
            String name = (String) GPS_MONITOR_STATIONS[i + 1];
            double[] givenCAR = (double[]) GPS_MONITOR_STATIONS[i + 2];
            double[] givenGEO = (double[]) GPS_MONITOR_STATIONS[i + 3];
            double[] expected = Arrays.copyOf(givenCAR, 3);
            double[] data = Arrays.copyOf(givenGEO, 3);

            // The lon/lat/alt table entry is reversed first so geo2car receives the order that
            // car2geo produces.
            Transform.all2lla(data, 1);
            Transform.geo2car(data, 1, 1);
            assertArrayEquals("geo2car for " + name, expected, data, 1E-3);
        }
    }

    public void testAll2lla()
    {
        // each record is reversed in place
        double[] data3 = new double[] { 0, 1, 2, 3, 4, 5, 6, 7, 8 };
        double[] exp3 = new double[] { 2, 1, 0, 5, 4, 3, 8, 7, 6 };
        double[] data2 = Arrays.copyOf(data3, 6);
        double[] exp2 = Arrays.copyOf(exp3, 6);
        double[] data1 = Arrays.copyOf(data3, 3);
        double[] exp1 = Arrays.copyOf(exp3, 3);

        Transform.all2lla(data1, 1);
        Transform.all2lla(data2, 2);
        Transform.all2lla(data3, 3);

        assertArrayEquals("all2lla for 1 record", exp1, data1);
        assertArrayEquals("all2lla for 2 record", exp2, data2);
        assertArrayEquals("all2lla for 3 record", exp3, data3);
    }

    static void printArray(String prepend, double[] arr, int recLen)
    {
        // Capacity is only an initial size estimate; the builder grows as needed.
        StringBuilder sb = new StringBuilder(arr.length * recLen);
        sb.append(prepend).append("\n");
        for (int ii = 0; ii < arr.length; ii += recLen)
        {
            for (int jj = 0; jj < recLen; jj++)
            {
                sb.append(arr[ii + jj]).append(" ");
            }
            sb.append("\n");
        }
        System.out.println(sb.toString());
    }

    /**
     * @see Transform#Transform(int, int)
     */
    public void testTransformIntInt()
    {
        subtest_Transform_int_int(2, 6);
        subtest_Transform_int_int(2, 2);
    }

    private void subtest_Transform_int_int(final int r, final int c)
    {
        // The two constructor arguments are indexes into the reference-frame and coordinate-system
        // name lists, e.g. 2 gives ECI and 6 gives Geodetic.
        Transform t = new Transform(r, c);
        assertEquals("transform.getReferenceFrame()", //
                Parser.get("None,ECR,ECI,TOP,TOPO", r), t.getReferenceFrame());

        assertEquals("transform.getCoordinateSystem()", //
                Parser.get("Scalar,Cartesian,Spherical,Cylindric,Ellipsoid,Geodetic,,,,Matrix", c), t.getCoordinateSystem());
    }

    public void testEcrGeo2ecrCarAzEq()
    {
        //@formatter:off
        double EPSILON = 5.0E-9;
        double PRIM = 6356752.3142; // polar radius
        // The azimuthal-equidistant expected distance is arc length on the polar radius: 45 deg
        // gives PRIM * pi / 4, about 4992 km.
        double N45 = PRIM*Math.toRadians(45);
        double EQU = PRIM*Math.toRadians(90);
        // At -85 latitude the distance from the north pole is 175 deg of arc; the 30, 45 and 60
        // deg cosines split it into x and y for the listed longitudes.
        double S85 = PRIM*Math.toRadians(175);
        double S85_C30 = S85*Math.cos(Math.toRadians(30));
        double S85_C45 = S85*Math.cos(Math.toRadians(45));
        double S85_C60 = S85/2;
        
        double[] givenEG = new double[] {
            0.0,  90.0,    0.0,
            0.0,  90.0,   12.3,
            0.0,  45.0, -180.0,
            0.0,  45.0,  -90.0,
            0.0,  45.0,    0.0,
            0.0,   0.0, -180.0,
            0.0,   0.0,  -90.0,
            0.0,   0.0,    0.0,
            0.0,   0.0,   90.0,
            0.0,   0.0,  180.0,
            0.0, -85.0,   45.0,
            0.0, -85.0,   60.0,
            0.0, -85.0,  150.0,
           PRIM, -85.0,  150.0, // test height as well
       };
        
        double[] actualECAZ = Transform.ecrGeo2ecrCarAzEq(givenEG);
        
        double[] expectedECAZ = new double[] {
                0    ,     0    ,   PRIM,
                0    ,     0    ,   PRIM,
                -N45 ,     0    ,   PRIM,
                0    ,     -N45 ,   PRIM,
                N45  ,     0    ,   PRIM,
                -EQU ,     0    ,   PRIM,
                0    ,     -EQU ,   PRIM,
                EQU  ,     0    ,   PRIM,
                0    ,     EQU  ,   PRIM,
                -EQU ,     0    ,   PRIM,
                S85_C45, S85_C45,  PRIM,
                S85_C60, S85_C30,  PRIM,
               -S85_C30, S85_C60,  PRIM,
               -S85_C30, S85_C60,  PRIM,// test height as well
        };
        //@formatter:on

        assertArrayEquals("actualECAZ[]", expectedECAZ, actualECAZ, EPSILON);
    }

    public void testEcrCarAlt2ecrCarTMatrix()
    {
        subtest_eca2ecTMatrix(90, 0);
        // PAIRS:
        subtest_eca2ecTMatrix(34.567, -156.789);
        subtest_eca2ecTMatrix(34.567, -56.789);
        subtest_eca2ecTMatrix(34.567, 56.789);
        subtest_eca2ecTMatrix(34.567, 156.789);
        // EQUATOR:
        subtest_eca2ecTMatrix(0, -180);
        subtest_eca2ecTMatrix(0, -90);
        subtest_eca2ecTMatrix(0, 0);
        subtest_eca2ecTMatrix(0, 90);
        subtest_eca2ecTMatrix(0, 180);
        // PAIRS:
        subtest_eca2ecTMatrix(-56.789, -134.567);
        subtest_eca2ecTMatrix(-56.789, -34.567);
        subtest_eca2ecTMatrix(-56.789, 34.567);
        subtest_eca2ecTMatrix(-56.789, 134.567);
        subtest_eca2ecTMatrix(-90, 0);
    }

    /**
     * Uses test data pairs.
     * 
     * @param lat (deg)
     * @param lon (deg)
     */
    private void subtest_eca2ecTMatrix(final double lat, final double lon)
    {
        double EPSILON = 5.0E-16;

        TMatrix actual = Transform.ecrCarAlt2ecrCarTMatrix(lat, lon);

        TMatrix expected = new TMatrix();
        // The expected matrix rotates by 90 - lat about axis 3, then 90 + lon about axis 1; the
        // order of these calls sets the product that is compared.
        expected.rotate(90.0 - lat, 3);
        expected.rotate(90.0 + lon, 1);

        assertArrayEquals("actual[]", toArray(expected), toArray(actual), EPSILON);
    }

    public void testEcrCar2ecrCarAltTMatrix()
    {
        subtest_ec2ecaTMatrix(90, 0);
        // PAIRS:
        subtest_ec2ecaTMatrix(34.567, -156.789);
        subtest_ec2ecaTMatrix(34.567, -56.789);
        subtest_ec2ecaTMatrix(34.567, 56.789);
        subtest_ec2ecaTMatrix(34.567, 156.789);
        // EQUATOR:
        subtest_ec2ecaTMatrix(0, -180);
        subtest_ec2ecaTMatrix(0, -90);
        subtest_ec2ecaTMatrix(0, 0);
        subtest_ec2ecaTMatrix(0, 90);
        subtest_ec2ecaTMatrix(0, 180);
        // PAIRS:
        subtest_ec2ecaTMatrix(-56.789, -134.567);
        subtest_ec2ecaTMatrix(-56.789, -34.567);
        subtest_ec2ecaTMatrix(-56.789, 34.567);
        subtest_ec2ecaTMatrix(-56.789, 134.567);
        subtest_ec2ecaTMatrix(-90, 0);
    }

    /**
     * Uses test data pairs.
     * 
     * @param lat (deg)
     * @param lon (deg)
     */
    private void subtest_ec2ecaTMatrix(final double lat, final double lon)
    {
        double EPSILON = 5.0E-16;

        TMatrix actual = Transform.ecrCar2ecrCarAltTMatrix(lat, lon);

        TMatrix expected = new TMatrix();
        expected.rotate(90.0 - lat, 3);
        expected.rotate(90.0 + lon, 1);
        // The reverse transform is expected to be the transpose of the forward rotation, which is
        // its inverse for a pure rotation.
        expected.transpose();

        assertArrayEquals("actual[]", toArray(expected), toArray(actual), EPSILON);
    }

    /**
     * Rotates a perimeter circle to various centers with ecrGeo2ecrGeo,
     * compares it against GeodeticUtil.computeCircleLL and checks the round
     * trip back again.
     */
    public void testEcrGeo2ecrGeo()
    {
        int DIV = 56; // number of points on a circle

        // each center is alt, lat, lon, followed by the perimeter radius (deg)
        subtest_eg2eg(new double[] { 0.0, 90.0, 0.0 }, 8.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 89.999, 0.0 }, 8.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 34.567, -156.789 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 34.567, -56.789 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 34.567, 56.789 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 34.567, 156.789 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 0.0, -180 }, 8.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 0.0, -90 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 0.0, 0 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 0.0, 90 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, 0.0, 180 }, 8.3, DIV);
        subtest_eg2eg(new double[] { 0.0, -56.789, -134.567 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, -56.789, -34.567 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, -56.789, 34.567 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, -56.789, 134.567 }, 18.3, DIV);
        subtest_eg2eg(new double[] { 0.0, -89.999, 0.0 }, 8.3, DIV);
        subtest_eg2eg(new double[] { 0.0, -90.0, 0.0 }, 8.3, DIV);
    }

    private void subtest_eg2eg(final double[] centerEG, final double perimRadius, final int perimDiv)
    {
        double EPSILON_EGA2EG = 1e-8; // tolerance for EGA into EG
        double EPSILON_EGA2EG2EGA = 0.3e-12; // tolerance for EGA into EG into EGA

        // perimeter transforms
        TMatrix eca2ec = Transform.ecrCarAlt2ecrCarTMatrix(centerEG[1], centerEG[2]);
        TMatrix ec2eca = Transform.ecrCar2ecrCarAltTMatrix(centerEG[1], centerEG[2]);

        // ADD PERIMETER POINTS
        double[] perimEGA = new double[3 * (perimDiv + 1)];
        // In the rotated frame the circle lies around that frame's pole, so a radius of 8.3 deg
        // sits at latitude 81.7.
        double perimLatEGA = 90 - perimRadius; // circle around the pole of the
                                               // rotated frame
        int ii = 0;
        for (int jj = 0; jj < perimDiv; jj++)
        {
            // Perimeter longitudes start at 90 and step down by 360 / perimDiv, e.g. 56 points
            // give steps of about 6.43 deg; both wraps keep each value in -180 to 180.
            double perimLonEGA = 90.0 - (360.0 * jj) / perimDiv; // for default
                                                                 // rotations
            if (perimLonEGA < -180)
                perimLonEGA += 360;
            if (perimLonEGA > 180) // set range -180 to 180 deg
                perimLonEGA -= 360;

            perimEGA[ii++] = 0.0; // alt
            perimEGA[ii++] = perimLatEGA; // lat
            perimEGA[ii++] = perimLonEGA; // lon
        }
        // ONE LAST.... COMPLETE THE CIRCLE
        perimEGA[ii++] = 0.0;
        perimEGA[ii++] = perimLatEGA;
        // The closing point repeats the first longitude so the ring has perimDiv + 1 points,
        // matching the layout returned by computeCircleLL.
        perimEGA[ii] = perimEGA[2];

        // the object of this test then becomes perimEGA v perimEGA_asEG_asEGA
        double[] perimEGA_asEG = Transform.ecrGeo2ecrGeo(eca2ec, perimEGA);
        double[] perimEGA_asEG_asEGA = Transform.ecrGeo2ecrGeo(ec2eca, perimEGA_asEG);

        // separately, compare perimEGA as converted to EG with the circle
        // computed by GeodeticUtil
        double[] perimEG = GeodeticUtil.fromLLToALL(GeodeticUtil.computeCircleLL(centerEG[2], centerEG[1], perimRadius, perimDiv));
        assertArrayEqualsALL("perimEGA[] -> perimEGA_asEG[]", perimEG, perimEGA_asEG, EPSILON_EGA2EG);

        // The round trip through both matrices must give back the input to 0.3e-12, far tighter
        // than the comparison with the separately computed circle.
        assertArrayEqualsALL("perimEGA[] -> perimEGA_asEG_asEGA[]", perimEGA, perimEGA_asEG_asEGA, EPSILON_EGA2EG2EGA);
    }

    /**
     * @param in Array of #N Altitude, Latitude, Longitude values to convert.
     * @return formatted string of rounded longitudes. (debug)
     */
    private String toLonString(final double[] in)
    {
        int numPoints = in.length / 3;
        long[] out = new long[numPoints];
        for (int ii = 0; ii < numPoints; ii++)
        {
            out[ii] = Math.round(in[(3 * ii) + 2]); // longitude (#3)
        }
        return Arrays.toString(out);
    }

    private double[] toArray(final TMatrix tm)
    {
        // Elements are laid out column by column followed by the translation terms, so both
        // matrices are compared element for element in the same order.
        double[] array = { tm.a11, tm.a21, tm.a31, tm.a12, tm.a22, tm.a32, tm.a13, tm.a23, tm.a33, tm.b1, tm.b2, tm.b3 };

        return array;
    }

    /**
     * Assert that two double arrays of alt/lat/lon triplets are equal to
     * within a positive delta. Longitudes that differ by 360 degrees are
     * considered equal.
     *
     * @param message the identifying message for the <code>AssertionError</code>
     * @param expecteds
     *            the expected array value
     * @param actuals
     *            the actual array value
     * @param delta
     *            the maximum delta between elements for which the numbers are
     *            considered equal
     */
    public static void assertArrayEqualsALL(String message, double[] expecteds, double[] actuals, double delta)
    {

        int length = actuals.length;
        assertEquals(message, expecteds.length, length);
        // The array must hold whole alt/lat/lon triplets, since the loop below reads three values
        // per pass.
        assertEquals(message, 0, length % 3);
        // the longitude comparison tolerates one value being near +180 and
        // the other near -180
        
        for (int ii = 0; ii < length; ii++)
        {
            assertEquals(message + ": value at index " + ii, expecteds[ii], actuals[ii], delta);
            ii++;
            assertEquals(message + ": value at index " + ii, expecteds[ii], actuals[ii], delta);
            ii++;
            // checks on the third in the set, at certain points this value
            // might need to accommodate for 360 degree wrapping
            double ee = expecteds[ii];
            double aa = actuals[ii];
            // Longitudes that differ are still accepted when one is 360 deg above the other, e.g.
            // -179.9999 against 180.0001; otherwise the plain assertion fails.
            if( doubleIsDifferent(ee, aa,delta) )
            {
                if( (ee < aa) && doubleIsDifferent(ee+360.0, aa,delta) )
                {
                    assertEquals(message + ": value at index " + ii, expecteds[ii], actuals[ii], delta);
                }
                else if( (aa < ee) && doubleIsDifferent(ee, aa+360.0,delta) )
                {
                    assertEquals(message + ": value at index " + ii, expecteds[ii], actuals[ii], delta);
                }
            }
        }
    }
    
    /** true when the two values differ by more than delta */
    private static boolean doubleIsDifferent(double d1, double d2, double delta)
    {
      // Double.compare treats equal values, including two NaNs, as the same, so the delta test is
      // skipped for them.
      if (Double.compare(d1, d2) == 0)
        // doubles of the same number value (e.g. -3.0D == -3.0D)
        return false;
    
      if (Math.abs(d1 - d2) <= delta) {
        return false;
      }

      return true;
    }
}
