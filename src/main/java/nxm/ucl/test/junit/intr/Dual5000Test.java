package nxm.ucl.test.junit.intr;

import java.io.File;
import java.nio.file.Files;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

/** Dual5000 between a fixed site on the equator and a point 1000 km above it moving north-east. */
public class Dual5000Test extends NMTestCase {

    /**
     * WGS 84 equatorial radius in metres and the speed of light in m/s.
     */
    private static final double A = 6378137.0, C = 299792458.0;
    private File dir;

    public Dual5000Test(String name) { this(name, (Midas)null); }

    public Dual5000Test(String name, Midas midas) { super(name, midas); }

    @Override
    public void setUp() {
        try { dir = Files.createTempDirectory("dual5000").toFile(); }
        catch (Exception e) { throw new RuntimeException(e); }
    }

    /** The values at t=10 s, worked out by hand: the point is at (A+1e6, 7e4, 7e4) m. */
    public void testMeasurements() {
        String site = sv("site", 0, 0, 11, 10), mover = sv("mover", 7000, 7000, 11, 10), out = path("meas");
        assertEquals(0, Shell.run(getMidas(), "Dual5000 IN1=" + site + " IN2=" + mover + " OUT=" + out + " /RF=1e9"));
        DataFile df = new DataFile(getMidas(), out);
        df.open();
        assertEquals(11.0, df.getSize());
        // Record 1 is one dt (10 s) after the start time 1e9.
        assertEquals(1e9 + 10, df.getTimeAt(1), 1e-6);
        Table t = df.getDataTable(1);
        df.close();
        // At t=10 s the offset is (1e6, 7e4, 7e4) m, so r = sqrt(1e12 + 2 × 4.9e9). The range rate
        // is the velocity along the line of sight: (7000 × 7e4 + 7000 × 7e4) / r.
        double r = Math.sqrt(1e12 + 2 * 4.9e9), rr = 2 * 7000 * 7e4 / r;
        assertEquals(r, (Double)t.get("R"), 1e-6);
        assertEquals(rr, (Double)t.get("RR"), 1e-9);
        assertEquals(r / C, (Double)t.get("DELT"), 1e-15);
        // Doppler at RF 1e9 Hz, negative while the range grows.
        assertEquals(-rr / C * 1e9, (Double)t.get("DELF"), 1e-6);
        assertEquals(1 - rr / C, (Double)t.get("SPRF"), 1e-15);
        // Equal east (y) and north (z) offsets give azimuth 45°. Elevation is the 1e6 m rise over
        // the horizontal distance.
        assertEquals(45.0, (Double)t.get("AZ"), 1e-9);
        assertEquals(Math.toDegrees(Math.atan2(1e6, Math.hypot(7e4, 7e4))), (Double)t.get("EL"), 1e-9);
    }

    /** Records 0..90 s and 0..96 s: with delta 7 s the grid must end by 90 s, the common end. */
    public void testGridEndsInCommonSpan() {
        String a = sv("a", 0, 0, 10, 10), b = sv("b", 0, 7000, 25, 4), out = path("grid");
        assertEquals(0, Shell.run(getMidas(), "Dual5000 IN1=" + a + " IN2=" + b + " OUT=" + out + " /RF=1e9"));
        DataFile df = new DataFile(getMidas(), out);
        df.open();
        // Grid 0, 7, …, 84 s: 13 points. The next point, 91, lies past 90.
        assertEquals(13.0, df.getSize());
        assertEquals(1e9 + 84, df.getTimeAt(12), 1e-6);
        df.close();
    }

    public void testUnsupportedComponent() {
        String site = sv("site", 0, 0, 2, 10), out = path("bad");
        // FOO is not a known component, so the run fails and leaves no output file.
        assertEquals(1, Shell.run(getMidas(), "Dual5000 IN1=" + site + " IN2=" + site + " OUT=" + out + " FOO"));
        assertFalse(new File(out + ".tmp").exists());
    }

    private String path(String name) { return new File(dir, name).getPath(); }

    /** A type-5000 file of n records dt apart from J1950 second 1e9, at the site or 1000 km up moving (0,vy,vz). */
    private String sv(String name, double vy, double vz, int n, double dt) {
        // With no velocity, the record sits on the surface on the x axis.
        boolean moving = vy != 0 || vz != 0;
        DataFile df = new DataFile(getMidas(), path(name), "5000", "NH", 2);
        df.setType(5000);
        for (String c : new String[] { "POS_X", "POS_Y", "POS_Z", "VEL_X", "VEL_Y", "VEL_Z" }) df.addComp(c, "SD", 0, 0);
        df.setXDelta(dt);
        df.setTime(new Time(1e9));
        df.open();
        for (int i = 0; i < n; i++) {
            Table t = new Table();
            t.put("POS_X", moving ? A + 1e6 : A);
            // Positions grow as velocity × elapsed time, matching VEL_Y and VEL_Z.
            t.put("POS_Y", vy * i * dt);
            t.put("POS_Z", vz * i * dt);
            t.put("VEL_Y", vy);
            t.put("VEL_Z", vz);
            df.writeDataTable(t);
        }
        df.close();
        return path(name);
    }
}
