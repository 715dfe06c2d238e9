/*
 * Tests how ICEPacket stores and reports its time code.
 */
package nxm.sys.test.junit.lib;

import nxm.sys.lib.ICEPacket;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;

public final class ICEPacketTest extends NMTestCase {
    public ICEPacketTest(String testMethodName) { this(testMethodName, null);}

    public ICEPacketTest(String testMethodName, Midas midas) {
        super(testMethodName, midas);
    }

    public void testGetTC() {
        ICEPacket icePacket = new ICEPacket();
        icePacket.setTC(0, 1, 101, 2000d, 1.0001);
        // The separate getters are expected to return the whole and fractional seconds exactly as
        // passed to setTC, even though the fractional value here is above one.
        double wsec = icePacket.getTCWSec();
        double fsec = icePacket.getTCFSec();
        Time time = icePacket.getTC();
        assertEquals("getTCWSec()", 2000d, wsec);
        assertEquals("getTCFSec()", 1.0001, fsec);
        // getTC() is expected to normalize the time: 2000 whole plus 1.0001 fractional becomes
        // 2001 whole and 0.0001 fractional. The fraction is compared with a tolerance because that
        // subtraction is inexact in floating point.
        assertEquals("getTC() wsec", 2001d, time.getWSec());
        assertEquals("getTC() fsec", 0.0001, time.getFSec(), 1E-6);
    }

    public void testGetTCWSec() {
        // TODO: define testGetTCWSec()
    }

    public void testGetTCFSec() {
        // TODO: define testGetTCFSec()
    }

    public void testSetTC() {
        // TODO: define testSetTC()
    }
}
