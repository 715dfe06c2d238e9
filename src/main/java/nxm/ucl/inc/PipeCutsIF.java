package nxm.ucl.inc;

/**
 * Controls playback of a source pipe through a list of cut files, named by a prefix and spaced by
 * a cut-file interval.
 */
public interface PipeCutsIF {

    //++ SourcePipe
    public String getSourcePipe();
    public void setSourcePipe(String sourcePipe);
    //--

    //++ CutsList
    public void clearCuts();
    public CutFileInfo[] getCutsList();
    public void setCutsList(CutFileInfo[] cutsList);
    /**
     * Builds the cuts list from names alone rather than from CutFileInfo objects.
     */
    public void setCutsList(String[] names);
    public String getActiveCut();
    //--

    //++ Prefix
    public String getPrefix();
    public void setPrefix(String prefix);
    //--

    //++ CutFileInterval
    public double getCutFileInterval();
    public void setCutFileInterval(double cutFileInterval);
    //--

    //++ Playback controls
    public void setReadRate(double speedFactor);
    public void pause();
    public void resume();
    public void stop();
    /** Adds a single cutfile to the list and closes the previous in and opens new one*/
    public void playSingleFile(String path_to_file);
    public void playFromFile(String cutFile);
    /**
     * index is a position in the list returned by getCutsList.
     */
    public void playFromIndex(int index);
    /**
     * Takes an absolute time, which can be matched against a cut's start and end times.
     */
    public void playFromTime(double absoluteTime);
    //--

    //++ Nested interfaces
    
    public interface CutFileInfo{
       
       //++ accessors
       public double getStartTime();
       public double getEndTime();
       public String getName();
       //--
    
    }
    //--

}
