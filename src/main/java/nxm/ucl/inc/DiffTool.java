package nxm.ucl.inc;

/** 
 * A DiffTool is a utility for performing diffs on lists of files.
 */
public interface DiffTool {

    /** 
     * @param tool the name of the tool.
     * @return a DiffTool based on the provided name.
     */
    public DiffTool getDiffTool(String tool);

    /** Returns a list of differences between the two lists of files.
     * @param oldFiles A list of files that are compared against the second list.
     * @param newFiles A list of files that are compared to the first list.
     * @return A list of differences between the two lists of files.
     * @throws IllegalArgumentException if the arguments are not valid.
     */
    public FileDiff[] getDiffs(String oldFiles[], String newFiles[]) throws IllegalArgumentException;

    /**
     * Information about the difference between two files.
     */
    public interface FileDiff{
	/**
	 * Each entry describes one changed region: where it starts in the old and in the new file, and
	 * how many lines were removed and inserted there.
	 */
	public int getOldFileStart();
	public int getNewFileStart();
	public int getLinesInserted();
	public int getLinesRemoved();
    }

}
