package nxm.ucl.test.junit.lib;

import nxm.sys.lib.Midas;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.inc.DiffTool;
import nxm.ucl.lib.NativeDiffTool;

/** The hunks of NativeDiffTool: 0-based starts, counts removed/inserted. */
public class NativeDiffToolTest extends NMTestCase {

    public NativeDiffToolTest(String name) { this(name, (Midas)null); }

    public NativeDiffToolTest(String name, Midas midas) { super(name, midas); }

    /** A change, an insert, a delete and an append, in one pair of texts. */
    public void testHunks() {
        String[] o = { "a", "b", "c", "d", "e" };
        String[] n = { "a", "B", "c", "x", "y", "d", "f" };
        assertEquals("1 1 1 1|3 3 0 2|4 6 1 1|", hunks(new NativeDiffTool().getDiffs(o, n)));
        // append after the last line, and a delete at the end
        assertEquals("2 2 0 1|", hunks(new NativeDiffTool().getDiffs(new String[]{"a", "b"}, new String[]{"a", "b", "c"})));
        assertEquals("1 1 1 0|", hunks(new NativeDiffTool().getDiffs(new String[]{"a", "b"}, new String[]{"a"})));
        assertEquals("", hunks(new NativeDiffTool().getDiffs(o, o.clone())));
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
