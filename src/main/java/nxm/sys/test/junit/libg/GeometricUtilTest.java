/*
 * Checks GeometricUtil's clipping of polygon outlines against a rectangular view box, using
 * hand-traced integer points as the expected results. testConnectTheDots feeds connectTheDots the
 * visible points of a clipped outline, the borders where the outline enters and leaves, the view
 * box and the full polygon, then compares the closed polygon it returns with a fixed array.
 * testPolygonRectangleIntersect takes full polygons through polygonRectangleIntersect and
 * allOrNone and compares the returned segment groups' coordinates point by point. allOrNone
 * depends on a class-wide view box margin, so the test sets it to zero for one call and restores
 * the default at once.
 */
package nxm.sys.test.junit.libg;

import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import nxm.sys.lib.Midas;
import nxm.sys.libg.GeometricUtil;
import nxm.sys.libg.IntersectingLine;
import nxm.sys.test.junit.NMTestCase;

/**
 * GeometricUtil tester class.
 */
public final class GeometricUtilTest extends NMTestCase {

    /**
     * Passes a null Midas to the two-argument constructor, leaving the rest of setup to
     * NMTestCase.
     */
    public GeometricUtilTest(String methodName) {
        this(methodName, null);
    } // end Constructor

    /**
     * Constructor for GeometricUtilTest.
     */
    public GeometricUtilTest(String methodName, Midas midas) {
        super(methodName, midas);
    } // end Constructor

    /** Test the insertion of connecting pieces. */
    public void testConnectTheDots() {

        // These are the points of the full polygon that fall inside the view box, as ints; the
        // first lies on the left border and the last on the right border, which matches the
        // X1_BORDER and X2_BORDER locations below.
        int[] visibleX_X1X2 = { 20, 30, 60 }; // visible points 20,40  30,50  60,50
        int[] visibleY_X1X2 = { 40, 50, 50 };
        double[] fullPolygonX_X1X2 = { 10, 30, 70, 70, 10, 10 };
        double[] fullPolygonY_X1X2_U = { 30, 50, 50, 80, 80, 30 };
        // Row 0 holds x and row 1 holds y: the three visible points, then two closing corners at y
        // 70, then the first point again so the shape closes. The y 70 lies below the box's 30..60
        // range but above the polygon's own bottom edge at 80.
        int[][] expectedX1X2ShadeUp = { { 20, 30, 60, 70, 10, 20 }, { 40, 50, 50, 70, 70, 40 } };
        IntersectingLine.IntersectLocation firstIntersectLoc  = IntersectingLine.IntersectLocation.X1_BORDER;
        IntersectingLine.IntersectLocation secondIntersectLoc = IntersectingLine.IntersectLocation.X2_BORDER;
        // Rectangle2D.Double takes x, y, width and height, so the box spans x 20..60 and y 30..60;
        // every case in this file reuses that box.
        Rectangle2D.Double viewBox = new Rectangle2D.Double(20, 30, 40, 30);  
        // The polygon length is passed as its own argument, and 0 is passed for shadeScaledValue
        // in every call here.
        int[][] actualX1X2ShadeUp = GeometricUtil.connectTheDots(visibleX_X1X2, visibleY_X1X2, firstIntersectLoc, secondIntersectLoc, viewBox, fullPolygonX_X1X2, fullPolygonY_X1X2_U, fullPolygonX_X1X2.length, 0 /* shadeScaledValue */);
        boolean xEqual = Arrays.equals(expectedX1X2ShadeUp[0],actualX1X2ShadeUp[0]);
        boolean yEqual = Arrays.equals(expectedX1X2ShadeUp[1],actualX1X2ShadeUp[1]);
        assertTrue("connectTheDots with X1,X2 bounds intercept - shade up", xEqual && yEqual);

        double[] fullPolygonY_X1X2_D = { 30, 50, 50, 10, 10, 30 };
        // Only the closing y values differ from the shade-up case: they become 20, above the box's
        // top at 30 and short of the polygon's top at 10, while the x row stays the same.
        int[][] expectedX1X2ShadeDown = { { 20, 30, 60, 70, 10, 20 }, { 40, 50, 50, 20, 20, 40 } };
        int[][] actualX1X2ShadeDown = GeometricUtil.connectTheDots(visibleX_X1X2, visibleY_X1X2, firstIntersectLoc, secondIntersectLoc, viewBox, fullPolygonX_X1X2, fullPolygonY_X1X2_D, fullPolygonX_X1X2.length, 0 /* shadeScaledValue */);
        xEqual = Arrays.equals(expectedX1X2ShadeDown[0],actualX1X2ShadeDown[0]);
        yEqual = Arrays.equals(expectedX1X2ShadeDown[1],actualX1X2ShadeDown[1]);
        assertTrue("connectTheDots with X1,X2 bounds intercept - shade down", xEqual && yEqual);

        // The outline enters through the top border (y 30) at (50,30) and leaves through the right
        // border at (60,40), which is why Y1_BORDER and X2_BORDER are used below.
        int[] visibleX_Y1X2     = {        50,        60 };  
        int[] visibleY_Y1X2     = {        30,        40 };
        double[]  fullPolygonX_Y1X2   = {        30,        80,       80,       30 };
        double[]  fullPolygonY_Y1X2_U = {        10,        60,       10,       10 };
        // The expected closure adds one corner at (70,20), outside both the right and top edges of
        // the box, then returns to (50,30).
        int[][] expectedY1X2ShadeDown = { {      50,        60,       70,       50 }, { 30, 40, 20, 30 } };
        firstIntersectLoc  = IntersectingLine.IntersectLocation.Y1_BORDER;
        secondIntersectLoc = IntersectingLine.IntersectLocation.X2_BORDER;
        int[][] actualY1X2ShadeDown = GeometricUtil.connectTheDots(visibleX_Y1X2, visibleY_Y1X2, firstIntersectLoc, secondIntersectLoc, viewBox, fullPolygonX_Y1X2, fullPolygonY_Y1X2_U, fullPolygonX_Y1X2.length, 0 /* shadeScaledValue */);

        xEqual = Arrays.equals(expectedY1X2ShadeDown[0],actualY1X2ShadeDown[0]);
        yEqual = Arrays.equals(expectedY1X2ShadeDown[1],actualY1X2ShadeDown[1]);
        assertTrue("connectTheDots with X1,X2 bounds intercept - shade down", xEqual && yEqual);

    } // end testConnectTheDots


    /**
     * Each case traces a polygon edge by edge against the same 20..60 by 30..60 box and expects
     * one group per separate run of the outline through the box. A run starts where an edge
     * crosses into the box, keeps every vertex inside, and ends where an edge crosses out.
     */
    public void testPolygonRectangleIntersect() {

        // test1
        int[] visibleX_X1X2     = {        20,        30,        60};  // visible points 20,40  30,50  60,50
        int[] visibleY_X1X2     = {        40,        50,        50};
        double[] fullPolygonX_X1X2   = {        10,        30,        70,        70,        10,        10};
        double[] fullPolygonY_X1X2   = {        30,        50,        50,        80,        80,        30};
        Rectangle2D.Double rectangle = new Rectangle2D.Double(20, 30, 40, 30);   
        // Traced example: edge (10,30)->(30,50) has slope 1 and crosses x=20 at (20,40); vertex
        // (30,50) is inside; edge (30,50)->(70,50) leaves through x=60 at (60,50). That gives the
        // single group {20,30,60},{40,50,50}.
        GeometricUtil.LineSegmentGroup[] intersectingLineSegGrps = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2, fullPolygonY_X1X2, fullPolygonX_X1X2.length, 0, rectangle);
        boolean xEqual = Arrays.equals(visibleX_X1X2, intersectingLineSegGrps[0].getXcoords());
        boolean yEqual = Arrays.equals(visibleY_X1X2, intersectingLineSegGrps[0].getYcoords());
        assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);

        
        // test2 - same as test1, but with 1st pt enclosed.
        double[] fullPolygonX_X1X2_E = {        30,        70,        70,        10,               10,        30, };
        double[] fullPolygonY_X1X2_E = {        50,        50,        80,        80,               30,        50, };
        // The same outline starts at an inside vertex, yet the expected group still begins at the
        // entry crossing (20,40). The run is found by wrapping through the closing edge
        // (10,30)->(30,50) rather than starting at array index 0.
        intersectingLineSegGrps = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2_E, fullPolygonY_X1X2_E, fullPolygonX_X1X2.length, 0, rectangle);
        xEqual = Arrays.equals(visibleX_X1X2,  intersectingLineSegGrps[0].getXcoords());
        yEqual = Arrays.equals(visibleY_X1X2,  intersectingLineSegGrps[0].getYcoords());
        assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point enclosed", xEqual && yEqual);


        // test3
        visibleX_X1X2     = new int[]   { 20,        30,        30, };
        visibleY_X1X2     = new int[]   { 30,        40,        60, };
        fullPolygonX_X1X2 = new double[]{ 10,        30,        30,        10,               10, };
        fullPolygonY_X1X2 = new double[]{ 20,        40,        80,        80,               20, };
        rectangle = new Rectangle2D.Double(20, 30, 40, 30);   
        // Edge (10,20)->(30,40) enters exactly at the box corner (20,30); vertex (30,40) is
        // inside; edge (30,40)->(30,80) leaves through the bottom at (30,60).
        intersectingLineSegGrps = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2, fullPolygonY_X1X2, fullPolygonX_X1X2.length, 0, rectangle);
        xEqual = Arrays.equals(visibleX_X1X2,  intersectingLineSegGrps[0].getXcoords());
        yEqual = Arrays.equals(visibleY_X1X2,  intersectingLineSegGrps[0].getYcoords());
        assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);


        // test4
        visibleX_X1X2            = new int[]   { 20,        30,        30, };
        visibleY_X1X2            = new int[]   { 30,        40,        30, };
        int[] visibleX_X1X2Second        = new int[]   { 60,        50,        50, };
        int[] visibleY_X1X2Second        = new int[]   { 40,        40,        60, };
        fullPolygonX_X1X2 = new double[]{ 10,        30,        30,        70,               70,        50,        50,        30,        10,        10, };
        fullPolygonY_X1X2 = new double[]{ 20,        40,        20,        20,               40,        40,        80,        80,        80,        20, };
        rectangle = new Rectangle2D.Double(20, 30, 40, 30);   
        // Two separate runs are expected. First, enter at (20,30), pass vertex (30,40), leave
        // upward at (30,30). Then, after edges that stay outside, enter at (60,40), pass (50,40)
        // and leave at (50,60). Group i is compared with the i-th expected run.
        intersectingLineSegGrps = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2, fullPolygonY_X1X2, fullPolygonX_X1X2.length, 0, rectangle);
        for (int i=0; i< intersectingLineSegGrps.length; i++) {
            xEqual = Arrays.equals((i==0 ? visibleX_X1X2 : visibleX_X1X2Second), intersectingLineSegGrps[i].getXcoords());
            yEqual = Arrays.equals((i==0 ? visibleY_X1X2 : visibleY_X1X2Second), intersectingLineSegGrps[i].getYcoords());
            assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);
        } // end for i


        // test6
        visibleX_X1X2            = new int[]   { 20,        30,        30, };
        visibleY_X1X2            = new int[]   { 30,        40,        30, };
        visibleX_X1X2Second      = new int[]   { 60,        50,        50, };
        visibleY_X1X2Second      = new int[]   { 40,        40,        60, };
        int[] visibleX_X1X2Third         = new int[]   { 30,        30,        20, };
        int[] visibleY_X1X2Third         = new int[]   { 60,        50,        50, };
        fullPolygonX_X1X2        = new double[]{ 10,        30,        30,        70,               70,        50,        50,        30,        30,        15,        10,        10, };
        fullPolygonY_X1X2        = new double[]{ 20,        40,        20,        20,               40,        40,        80,        80,        50,        50,        80,        20, };
        rectangle                = new Rectangle2D.Double(20, 30, 40, 30);   
        // Adds a third run to the previous shape: edge (30,80)->(30,50) enters at (30,60), vertex
        // (30,50) is inside, and edge (30,50)->(15,50) leaves through x=20 at (20,50). The
        // expected groups keep the order in which the runs occur along the outline.
        intersectingLineSegGrps  = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2, fullPolygonY_X1X2, fullPolygonX_X1X2.length, 0, rectangle);
        for (int i=0; i< intersectingLineSegGrps.length; i++) {
            xEqual = Arrays.equals((i==0 ? visibleX_X1X2 : (i==1 ? visibleX_X1X2Second : visibleX_X1X2Third)), intersectingLineSegGrps[i].getXcoords());
            yEqual = Arrays.equals((i==0 ? visibleY_X1X2 : (i==1 ? visibleY_X1X2Second : visibleY_X1X2Third)), intersectingLineSegGrps[i].getYcoords());
            assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);
        } // end for i

        
        // test7 - one is sure to not be enclosed (Final point).
        visibleX_X1X2            = new int[]   { 20,        30,        30, };
        visibleY_X1X2            = new int[]   { 30,        40,        60, };
        fullPolygonX_X1X2        = new double[]{ 30,        30,        10,               10,        30, };
        fullPolygonY_X1X2        = new double[]{ 40,        80,        80,               20,        40, };
        rectangle                = new Rectangle2D.Double(20, 30, 40, 30);   
        // The first vertex (30,40) is inside, and the final point (30,40) repeats it. The expected
        // run enters on the last edge (10,20)->(30,40) at (20,30), so the group again wraps from
        // the end of the array to the start.
        intersectingLineSegGrps  = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2, fullPolygonY_X1X2, fullPolygonX_X1X2.length, 0, rectangle);
        xEqual = Arrays.equals(visibleX_X1X2,  intersectingLineSegGrps[0].getXcoords());
        yEqual = Arrays.equals(visibleY_X1X2,  intersectingLineSegGrps[0].getYcoords());
        assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);


        // test8
        visibleX_X1X2            = new int[]   { 25,        30,        35, };
        visibleY_X1X2            = new int[]   { 30,        50,        30, };
        fullPolygonX_X1X2        = new double[]{ 20,        30,        40, };
        fullPolygonY_X1X2        = new double[]{ 10,        50,        10, };
        rectangle                = new Rectangle2D.Double(20, 30, 40, 30);   
        // An open three-point spike: edge (20,10)->(30,50) has slope 4 and crosses y=30 at x=25;
        // apex (30,50) is inside; the return edge crosses y=30 at x=35. The polygon is not closed
        // back to its first point.
        intersectingLineSegGrps  = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2, fullPolygonY_X1X2, fullPolygonX_X1X2.length, 0, rectangle);
        xEqual = Arrays.equals(visibleX_X1X2,  intersectingLineSegGrps[0].getXcoords());
        yEqual = Arrays.equals(visibleY_X1X2,  intersectingLineSegGrps[0].getYcoords());
        assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);

        
        // test9
        visibleX_X1X2            = new int[]   { 25,        30,        35, };
        visibleY_X1X2            = new int[]   { 30,        50,        30, };
        fullPolygonX_X1X2        = new double[]{ 20,        30,        40,        70,               70,        10,        10,        20 };
        fullPolygonY_X1X2        = new double[]{ 10,        50,        10,        10,               80,        80,        10,        10 };
        rectangle                = new Rectangle2D.Double(20, 30, 40, 30);   
        // The same spike, but the outline then runs around outside the box along x 70, y 80, x 10
        // and y 10. Those edges never cross the box, so only the spike's run is expected even
        // though the polygon surrounds most of the box.
        intersectingLineSegGrps  = GeometricUtil.polygonRectangleIntersect(fullPolygonX_X1X2, fullPolygonY_X1X2, fullPolygonX_X1X2.length, 0, rectangle);
        xEqual = Arrays.equals(visibleX_X1X2,  intersectingLineSegGrps[0].getXcoords());
        yEqual = Arrays.equals(visibleY_X1X2,  intersectingLineSegGrps[0].getYcoords());
        assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);


        // test55 - allOrNone() with a polygon that fully encloses the view window, 
        //          so the visible outline is the view window itself.
        visibleX_X1X2    =  new int[]   { 20,       20,        60,     60,               20 };
        visibleY_X1X2    =  new int[]   { 30,       60,        60,     30,               30 };
        fullPolygonX_X1X2 = new double[]{ 10,       70,        70,     10,               10 };
        fullPolygonY_X1X2 = new double[]{ 10,       10,        80,     80,               10 };
        rectangle         = new Rectangle2D.Double(20, 30, 40, 30);   
        // allOrNone places its outline at the view box edge plus a margin. With zero margin the
        // expected corners are exactly 20 and 60 in x and 30 and 60 in y: (20,30), (20,60),
        // (60,60), (60,30) and back to (20,30).
        GeometricUtil.setViewBoxMargin(0);  // So the edge+margin is exactly on the 20s, 60s, 30s, and 60s.
        intersectingLineSegGrps  = GeometricUtil.allOrNone(fullPolygonX_X1X2, 
                                                           fullPolygonY_X1X2, 
                                                           fullPolygonX_X1X2.length, 
                                                           0, 
                                                           rectangle);
        // Restored straight after the call, because the margin is a class-wide setting and later
        // allOrNone calls would otherwise still use zero. If allOrNone throws, this line is not
        // reached.
        GeometricUtil.setViewBoxMargin(GeometricUtil.DEFAULT_MARGIN);
        xEqual = Arrays.equals(visibleX_X1X2,  intersectingLineSegGrps[0].getXcoords());
        yEqual = Arrays.equals(visibleY_X1X2,  intersectingLineSegGrps[0].getYcoords());
        assertTrue("testPolygonRectangleIntersect with X1,X2 bounds intercept - 1st point not enclosed", xEqual && yEqual);

        
        // test56 - same as test55, but shift the long segment leftward, so that points are outside
        fullPolygonX_X1X2 = new double[]{ 10,        15,              15,        10,        10 };
        fullPolygonY_X1X2 = new double[]{ 10,        10,              80,        80,        10 };
        rectangle         = new Rectangle2D.Double(20, 30, 40, 30);   
        // This call runs with the default margin. The polygon spans only x 10..15, entirely left
        // of the box's x 20, so allOrNone is expected to return null rather than an empty array.
        intersectingLineSegGrps = GeometricUtil.allOrNone(fullPolygonX_X1X2, 
                                                          fullPolygonY_X1X2, 
                                                          fullPolygonX_X1X2.length, 
                                                          0, 
                                                          rectangle);
        assertNull("Should have a null value as there are no intersecting line groups", intersectingLineSegGrps);

    } // end testPolygonRectangleIntersect
    
    
} // end GeometricUtilTest
