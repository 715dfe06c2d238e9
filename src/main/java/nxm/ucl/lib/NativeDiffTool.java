package nxm.ucl.lib;

import java.util.ArrayList;

import nxm.ucl.inc.DiffTool;

/**
 * Line diff by longest common subsequence. Each hunk is a run of lines that are not in the
 * common subsequence; starts are 0-based. A pure insert starts at the number of old lines before
 * it, a pure delete at the number of new lines before it (as in classic "3a4" / "4d3").
 */
public class NativeDiffTool implements DiffTool {

    public NativeDiffTool() {
    }

    /** The tool of the given class name; this one for null or this class. */
    public DiffTool getDiffTool(String tool) {
        // null or this class name returns this instance without reflection.
        if (tool == null || tool.equals(getClass().getName())) return this;
        try {
            // This needs a public no-argument constructor. Any failure, including a class that is
            // not a DiffTool, becomes IllegalArgumentException.
            return (DiffTool)Class.forName(tool).getConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("No diff tool " + tool, e);
        }
    }

    public FileDiff[] getDiffs(String[] oldLines, String[] newLines) throws IllegalArgumentException {
        if (oldLines == null || newLines == null)
            throw new IllegalArgumentException("Null list of lines");
        int n = oldLines.length, m = newLines.length;
        // common head and tail take no table space
        int head = 0, tail = 0;
        while (head < n && head < m && oldLines[head].equals(newLines[head])) head++;
        while (tail < n - head && tail < m - head && oldLines[n - 1 - tail].equals(newLines[m - 1 - tail])) tail++;
        int a = n - head - tail, b = m - head - tail;
        // lcs[i][j] = length of the LCS of old[head+i..] and new[head+j..] (within the middle part)
        int[][] lcs = new int[a + 1][b + 1];
        for (int i = a - 1; i >= 0; i--)
            for (int j = b - 1; j >= 0; j--)
                lcs[i][j] = oldLines[head + i].equals(newLines[head + j]) ? lcs[i + 1][j + 1] + 1
                          : Math.max(lcs[i + 1][j], lcs[i][j + 1]);
        ArrayList<FileDiff> hunks = new ArrayList<FileDiff>();
        int i = 0, j = 0;
        while (i < a || j < b) {
            // Equal lines at the current positions can always start a longest common subsequence,
            // so they are taken as a match.
            if (i < a && j < b && oldLines[head + i].equals(newLines[head + j])) {
                i++; j++;
                continue;
            }
            int i0 = i, j0 = j;
            while ((i < a || j < b) && !(i < a && j < b && oldLines[head + i].equals(newLines[head + j]))) {
                // Prefers removing an old line when that keeps the subsequence as long, so ties
                // list removals before insertions.
                if (j >= b || (i < a && lcs[i + 1][j] >= lcs[i][j + 1])) i++;
                else j++;
            }
            // For example old [A, B] and new [A, X, B] give one hunk at old 1, new 1 with 0
            // removed and 1 inserted, printed "1-0+1@1".
            hunks.add(new Hunk(head + i0, head + j0, i - i0, j - j0));
        }
        return hunks.toArray(new FileDiff[0]);
    }

    /** One changed region. */
    static class Hunk implements FileDiff {
        private final int oldStart, newStart, removed, inserted;

        Hunk(int oldStart, int newStart, int removed, int inserted) {
            this.oldStart = oldStart;
            this.newStart = newStart;
            this.removed = removed;
            this.inserted = inserted;
        }

        public int getOldFileStart() { return oldStart; }
        public int getNewFileStart() { return newStart; }
        public int getLinesInserted() { return inserted; }
        public int getLinesRemoved() { return removed; }
        public String toString() { return oldStart + "-" + removed + "+" + inserted + "@" + newStart; }
    }
}
