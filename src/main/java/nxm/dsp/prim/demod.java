/*
 * Demodulates a complex input into a scalar output through a Demod MPULib object. open sets the
 * modulation, loads a lookup table or picks an algorithm, sets full scale and opens the object.
 * process then hands it each block. The object is also the chain's next link.
 */
package nxm.dsp.prim;

import nxm.sys.inc.Chainable;
import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.MPULib;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Primitive;

public class demod extends Primitive implements Chainable {
    public String modeList, algList;
    private int mode, alg, tl = 4096;
    private DataFile hi, ho, hlut;
    private Data dbi, dbo;
    private MPULib dm;

    public demod() {
    }

    @Override
    public int open() {
        hi = MA.getDataFile("IN", "1000", "C#", 0);
        hi.open();
        ho = MA.getDataFile("OUT", hi, 0);
        ho.setFormatMode((byte) 'S');
        ho.open();
        dm = MPULib.forName("Demod", MA);
        modeList = dm.getS("MODULATIONS");
        mode = MA.getChoice("MODE", modeList, 0);
        dm.set("MODULATION", mode);
        hlut = MA.getDataFile("/LUT", "2000", "SI", 0);
        hlut.open(64);
        boolean lut = hlut.isOpen();
        if (lut) {
            int nlut = (int) hlut.size;
            int flags = hlut.keywords.getL("FLAGS", 0);
            Data dlut = hlut.getDataBuffer(nlut);
            hlut.read(dlut);
            dm.set("LUT", dlut);
            dm.set("LUTFLAGS", flags);
            hlut.close();
        } else {
            algList = dm.getS("ALGORITHMS");
            alg = MA.getChoice("/ALG", algList, 0);
            dm.set("ALGORITHM", alg);
            // Without a table, an algorithm above 1 still gets integer buffers.
            lut = (alg > 1);
        }
        double fs = 1.0;
        // Integer outputs scale to their range: 65536 for 'I' and 65536 squared for 'L'.
        if (ho.getFormatType() == 'I')
            fs = 65536.0;
        else if (ho.getFormatType() == 'L')
            fs = 65536.0 * 65536.0;
        if (MA.getState("/FREQOUT"))
            if (hi.getFormatType() != 'F' && hi.getFormatType() != 'D')
                M.warning("Can not use frequency scale for non-Float data types");
            else
                fs *= 1.0 / hi.getXDelta();
        dm.set("FULLSCALE", fs);
        dm.open();
        tl = MA.getL("/TL", tl);
        byte dtype = (lut) ? (byte) 'I' : (byte) 'F';
        dbi = hi.getDataBuffer(tl, dtype);
        dbo = ho.getDataBuffer(tl, dtype);
        return 0;
    }

    @Override
    public int process() {
        int n = hi.read(dbi);
        if (n < 0)
            return 9;
        // The count the object returns becomes the written length.
        n = dm.process(dbi.buf, n, dbo.buf, tl);
        ho.write(dbo, n);
        return 0;
    }

    @Override
    public int close() {
        dm.close();
        hi.close();
        ho.close();
        return 0;
    }

    public void setMode(String m) {
        setMode(Parser.find(modeList, m, mode));
    }

    public String getMode() {
        return Parser.get(modeList, mode);
    }

    private void setMode(int mode) {
        this.mode = mode;
        dm.set("MODULATION", mode);
    }

    @Override
    public Object getNextLink() {
        return dm;
    }

    @Override
    public Object getPrevLink() {
        return null;
    }
}
