/*
 * Compares two text files line by line and prints the differences as ranges joined by a, c or d.
 * open picks a file type from TYPE or from the extension of OLD, sets ignore rules from that type
 * and from the /WS, /BL, /CS and /CMT switches, and loads the DiffTool named by TOOL, falling back
 * to NativeDiffTool. process reads one line from each file on each call. close filters copies of
 * the lines and drops the lines that filtering nulled out. It then runs the tool on what is left,
 * maps each hunk back to raw line numbers and prints it with the raw lines.
 */
package nxm.ucl.prim;

import java.util.ArrayList;

import nxm.sys.lib.MidasException;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.StringUtil;
import nxm.sys.lib.TextFile;
import nxm.ucl.inc.DiffTool;
import nxm.ucl.lib.JavaParser;
import nxm.ucl.lib.Lexer;
import nxm.ucl.lib.NativeDiffTool;

public class diff extends Primitive {
    
    private TextFile oldFile;
    private TextFile newFile;
    /**
     * Raw lines in file order; printDiff quotes these, so the output shows unfiltered text at the
     * mapped indices.
     */
    private ArrayList<String> oldText;
    private ArrayList<String> newText;
    private DiffTool diffTool;
    private String fileType;
    
    private boolean ignoreWtSpace = false;
    private boolean ignoreBlankLines = false;
    private boolean ignoreCase = false;
    private boolean ignoreComments = false;

    public diff() {
    }
    
    public int open() {
        oldFile = MA.getTextFile("OLD");
        newFile = MA.getTextFile("NEW");
        
      //Select file type
        fileType = MA.getS("TYPE").toUpperCase();
        // An empty TYPE falls back to the extension of OLD.
        if (fileType == null || fileType.length() == 0)
            fileType = MA.getFileName("OLD").getExt().trim().toUpperCase();
        if (fileType.equals("JAVA")) {
            ignoreWtSpace = true;
            ignoreBlankLines = true;
            ignoreCase = false;
            ignoreComments = true;
        } else if (fileType.equals("MM")) {
            ignoreWtSpace = true;
            ignoreBlankLines = true;
            ignoreCase = true;
            ignoreComments = true;
        } else {
            ignoreWtSpace = true;
            ignoreBlankLines = true;
            ignoreCase = false;
            ignoreComments = false;
            if (!fileType.equals("TXT")) {
                M.warning("Unknown file type '" + fileType + "' treating as 'TXT'.");
                fileType = "TXT";
            }
        }
        
        //Allow options to be set
        ignoreWtSpace = MA.getState("/WS", ignoreWtSpace);
        ignoreBlankLines = MA.getState("/BL", ignoreBlankLines);
        ignoreCase = MA.getState("/CS", ignoreCase);
        ignoreComments = MA.getState("/CMT", ignoreComments);
        
        //Open and prepare files
        oldFile.open(8193);
        newFile.open(8193);
        oldText = new ArrayList<String>();
        newText = new ArrayList<String>();
        
        //Initialize class to use to perform the diff
        String clazz = MA.getCS("TOOL", "UnknownClass");
        // The class needs a public no-argument constructor and must implement DiffTool; a missing
        // class, including the UnknownClass default, or a failed cast falls back to the native
        // tool.
        try {
            diffTool = (DiffTool)Class
                    .forName(clazz)
                    .getConstructor()
                    .newInstance();
        } catch(Exception e) {
            M.warning("Unable to initialize diff tool class ("
                    + clazz
                    + "), attempting to use native diff tool.");
            diffTool = new NativeDiffTool();
        }
        
        return 0;
    }
    
    public int process() {
        //Read in the text of the files to diff
        String oldStr = oldFile.read();
        String newStr = newFile.read();
        if(oldStr != null) oldText.add(oldStr);
        if(newStr != null) newText.add(newStr);
        // Reading continues while either file has lines left, so the shorter file just stops
        // adding lines; the result is 9 once both files are exhausted.
        return (oldStr == null && newStr == null) ? 9 : 0;
    }
    
    public int close() {
        //Determine and display the differences
        String[] oldStrs = oldText.toArray(StringUtil.EMPTY_STRING_ARRAY);
        String[] newStrs = newText.toArray(StringUtil.EMPTY_STRING_ARRAY);
        try {
            if (fileType.equals("JAVA"))
                filterJava(oldStrs);
            if (fileType.equals("MM"))
                filterMM(oldStrs);
            if (fileType.equals("TXT"))
                filterTxt(oldStrs);
        } catch(Exception e) {
            throw new MidasException("Error reading from file '"
                    + MA.getCS("OLD") + "'", e);
        }
        try {
            if (fileType.equals("JAVA"))
                filterJava(newStrs);
            if (fileType.equals("MM"))
                filterMM(newStrs);
            if (fileType.equals("TXT"))
                filterTxt(newStrs);
        } catch(Exception e) {
            throw new MidasException("Error reading from file '"
                    + MA.getCS("NEW") + "'", e);
        }
        DiffTool.FileDiff diffs[] = null;
        // Only a non-empty result is printed hunk by hunk.
        try { diffs = findDiffs(oldStrs, newStrs); }
        catch(Exception e) { M.error("Error in running diff tool:"+e.getMessage()); }
        M.more(1);
        if(diffs != null && diffs.length != 0) {
            for(DiffTool.FileDiff fileDiff : diffs) printDiff(fileDiff);
        } else {
            M.more("No differences found.");
        }
        M.more(9);
        if(oldFile != null) oldFile.close();
        if(newFile != null) newFile.close();
        return 0;
    }
    
    private void filterJava(final String lines[]) {
        // Rebuilds each line from the lexer's tokens: when those are ignored, comment tokens
        // become empty and whitespace runs become one space, and each NEW_LINE token finishes a
        // line by trimming it, upper-casing it or setting it to null. For example, int, three
        // spaces, x, ; , one space and a line comment give "int x; ", which is trimmed to "int
        // x;".
        Lexer.Token tokens[] = new JavaParser(lines).getTokens();
        int line = 0;
        // With no tokens, the lines are left untouched.
        if(line < tokens.length) lines[line] = "";
        for(int i = 0; i < tokens.length; ++i) {
            String name = tokens[i].getName();
            String str = tokens[i].getString();
            if(name.equals("BLOCK_CMT") || name.equals("LINE_CMT")) {
                if(ignoreComments) str = "";
            } else if(name.equals("WHITESPACE")) {
                if(ignoreWtSpace) str = " ";
            }
            // A last line with no NEW_LINE token after it keeps its text but is not trimmed,
            // upper-cased or set to null.
            if(name.equals("NEW_LINE")) {
                if(ignoreWtSpace) lines[line] = lines[line].trim();
                if(ignoreCase) lines[line] = lines[line].toUpperCase();
                if(ignoreBlankLines && lines[line].length() == 0) lines[line] = null;
                ++line;
                if(line < lines.length) lines[line] = "";
            } else {
                lines[line] += str;
            }
            if(ignoreCase) str = str.toUpperCase();
            tokens[i] = new Lexer.Token(name, str);
        }
    }
    
    private void filterTxt(final String lines[]) {
        for(int i = 0; i < lines.length; ++i) {
            // For example, two spaces, A, a tab, b and two spaces become "A B" when case is
            // ignored, and a line left empty becomes null when blank lines are ignored.
            if(ignoreWtSpace) lines[i] = lines[i].replaceAll("\\s+", " ").trim();
            if(ignoreCase) lines[i] = lines[i].toUpperCase();
            if(ignoreBlankLines && lines[i].length() == 0) lines[i] = null;
        }
    }
    
    private void filterMM(final String lines[]) {
        M.warning("Not implemented for macros");
        filterTxt(lines);
    }
    
    private void printDiff(final DiffTool.FileDiff diff) {
        //Determine the type of change
        boolean isInsert = diff.getLinesInserted() > 0;
        boolean isRemove = diff.getLinesRemoved() > 0;
        //Format and output typical diff output
        StringBuffer pos = new StringBuffer();
        // Starts are 0-based, so a removal is shown from start plus 1, while a pure insert shows
        // the old line it follows. For example, 2 lines removed at old 4 and 1 inserted at new 4
        // print 5,6c5, then the two old lines, then ---, then the new line.
        pos.append(diff.getOldFileStart() + (isRemove ? 1 : 0));
        if(diff.getLinesRemoved() > 1) {
            pos.append(',');
            pos.append(diff.getOldFileStart() + diff.getLinesRemoved());
        }
        if(isInsert && isRemove) {
            pos.append('c');
        } else if(isInsert) {
            pos.append('a');
        } else {
            pos.append('d');
        }
        pos.append(diff.getNewFileStart() + (isInsert ? 1 : 0));
        if(diff.getLinesInserted() > 1) {
            pos.append(',');
            pos.append(diff.getNewFileStart() + diff.getLinesInserted());
        }
        M.more(pos.toString());
        for(int i = 0; i < diff.getLinesRemoved(); ++i)
            M.more("< " + oldText.get(diff.getOldFileStart() + i));
        if(isInsert && isRemove) M.more("---");
        for(int i = 0; i < diff.getLinesInserted(); ++i)
            M.more("> " + newText.get(diff.getNewFileStart() + i));
    }
    
    private DiffTool.FileDiff[] findDiffs(String oldStrs[], String newStrs[]) {
        // The offset arrays have one entry per kept line plus one for the end, so a hunk that
        // starts just past the last kept line still maps.
        Object oldRemoveNulls[] = removeNulls(oldStrs);
        Object newRemoveNulls[] = removeNulls(newStrs);
        String oldNN[] = (String[])oldRemoveNulls[0];
        String newNN[] = (String[])newRemoveNulls[0];
        Integer oldOT[] = (Integer[])oldRemoveNulls[1];
        Integer newOT[] = (Integer[])newRemoveNulls[1];
        DiffTool.FileDiff diffs[] = diffTool.getDiffs(oldNN, newNN);
        for(int i = 0; i < diffs.length; ++i)
            diffs[i] = applyOffset(diffs[i], oldOT, newOT);
        return diffs;
    }
    
    private static DiffTool.FileDiff applyOffset(final DiffTool.FileDiff diff,
                                                 final Integer oldOT[],
                                                 final Integer newOT[]) {
        // The offset stored at a filtered index counts the dropped lines before it. For example,
        // filtered index 3 with 2 earlier nulls maps to original line 5. A range's last line is
        // mapped the same way, so lines dropped inside a range are counted.
        final int oldStart = diff.getOldFileStart() + oldOT[diff.getOldFileStart()];
        final int newStart = diff.getNewFileStart() + newOT[diff.getNewFileStart()];
        // When nothing is removed, oldLast is the start minus 1 and is never read. For example, an
        // old start of 3 with 2 lines removed, and offsets of 2 at index 3 and 3 at index 4, give
        // a start of 5 and 4 + 3 - 5 + 1 = 3 raw lines.
        final int oldLast = diff.getOldFileStart() + diff.getLinesRemoved() - 1;
        final int newLast = diff.getNewFileStart() + diff.getLinesInserted() - 1;
        final int removed = (diff.getLinesRemoved() > 0) ? oldLast + oldOT[oldLast] - oldStart + 1 : 0;
        final int inserted = (diff.getLinesInserted() > 0) ? newLast + newOT[newLast] - newStart + 1 : 0;
        return new DiffTool.FileDiff() {
            public int getOldFileStart() { return oldStart; }
            public int getNewFileStart() { return newStart; }
            public int getLinesInserted() { return inserted; }
            public int getLinesRemoved() { return removed; }
        };
    }
    
    /**
     * Returns the non-null strings and, for each one and for the end, how many nulls came before
     * it. For example, {a, null, b} gives {a, b} with offsets {0, 1, 1}.
     */
    private static Object[] removeNulls(String array[]) {
        ArrayList<Integer> offsets = new ArrayList<Integer>();
        ArrayList<String> strs = new ArrayList<String>();
        int offset = 0;
        for(String str : array) {
            if(str != null) {
                strs.add(str);
                offsets.add(offset);
            } else {
                ++offset;
            }
        }
        offsets.add(offset);
        return new Object[]{
            strs.toArray(new String[0]),
            offsets.toArray(new Integer[0])
        };
    }
    
}
