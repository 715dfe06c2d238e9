package nxm.ucl.prim;

import nxm.sys.lib.DataFile;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Table;

/**
 * Primitive to write header records.
 */

public class put3000 extends Primitive {

    DataFile hcbInOut;
    double size;
    Table table;
    double offset;

    /** Opens the file and reads the table and offset arguments.
      */
    @Override
	public int open() 
    {
        hcbInOut = MA.getDataFile("FILE");
        hcbInOut.open(3);
        // Opening in mode 3 may fail to open the file, so a missing file ends the primitive with
        // status 9.
        if (!hcbInOut.isOpen()) 
        {
            M.warning("'" + hcbInOut.getFileName().getFullName() + "' does not exist");
            return 9;
        }

        // Let's make sure it IS a type 3000 file
        if (hcbInOut.typeClass != 3) 
        {
            M.error("File must be type 3000!");
            return 9;
        }

        table = MA.getTable("TABLE");
        offset = MA.getD("OFFSET", 0.0);

        return 0;
    }

    @Override
	public int process() 
    {
        hcbInOut.setData(offset, table);
        // The table is written once at the given offset, and the primitive then finishes.
        return 9;
    }

    /** Closes file.
      */
    @Override
	public int close() 
    {
        if (hcbInOut.isOpen())
            hcbInOut.close();

        return 0;
    }
}
