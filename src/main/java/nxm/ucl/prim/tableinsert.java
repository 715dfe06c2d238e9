/*
 * Builds a table of COUNT integer rows and publishes it as a result: open() creates the table,
 * process() fills it in one call, and close() stores it under the RES name.
 */
package nxm.ucl.prim;

import nxm.sys.lib.Parser;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Table;

public class tableinsert extends Primitive {
    private String name;
    private Table table;
    private int count;
    private String mode;

    public int open() {
        name = MA.getU("RES");
        count = MA.getL("COUNT");
        mode = MA.getS("MODE");

        table = null;
        // With MODE NONE a default Table is made; any other mode is checked against the listed
        // table kinds and passed to the Table constructor.
        if (!mode.equals("NONE")) {
            Parser.find("FB,KV,HT,HM,LHM,SLHM,TM,STM,MAP,KEY,CHM", mode, -1);
            table = new Table(mode);
        } else {
            table = new Table();
        }
        return 0;
    }

    public int process() {
        if (mode.equals("NONE")) {
            for (int i = 0; i < count; i++)
                table.put("ROW" + i, i);
        } else {
            // Keys come from getUniqueKey with the ROW prefix, and the values run 0 to COUNT-1.
            for (int i = 0; i < count; i++) {
                String key = table.getUniqueKey("ROW");
                table.put(key, i);
            }
        }
        // all rows are inserted in a single pass
        return 9;
    }

    @Override
    public int close() {
        MR.put(name, table);
        return 0;
    }
}
