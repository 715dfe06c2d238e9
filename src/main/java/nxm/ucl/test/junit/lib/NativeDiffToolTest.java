package nxm.ucl.test.junit.lib;

import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.inc.DiffTool;
import nxm.ucl.lib.NativeDiffTool;

/** The hunks of NativeDiffTool: 0-based starts, counts removed/inserted. */
public class NativeDiffToolTest extends NMTestCase {

    public NativeDiffToolTest(String name) { this(name, (Midas)null); }

    public NativeDiffToolTest(String name, Midas midas) { super(name, midas); }

    /** An insert before the first line, a change, a delete and an append after the last line. */
    public void testHunks() {
        String[] o = { "a", "b", "c", "d", "e" };
        String[] n = { "x", "a", "B", "c", "e", "f" };
        // x is inserted at 0; b→B is at old 1 / new 2; d is removed at old 3; f is appended at old
        // 5 / new 5.
        assertEquals("0 0 0 1|1 2 1 1|3 4 1 0|5 5 0 1|", hunks(new NativeDiffTool().getDiffs(o, n)));
    }

    /** "oldStart newStart removed inserted|" per hunk. */
    private static String hunks(DiffTool.FileDiff[] d) {
        StringBuilder sb = new StringBuilder();
        for (DiffTool.FileDiff f : d)
            sb.append(f.getOldFileStart()).append(' ').append(f.getNewFileStart()).append(' ')
              .append(f.getLinesRemoved()).append(' ').append(f.getLinesInserted()).append('|');
        return sb.toString();
    }
}
