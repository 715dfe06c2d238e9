/*
 * Splits a live input pipe into a series of time-bounded cut files, and can replay recorded cuts
 * to an output pipe. open chooses receiver mode when there is no /JOIN list, or playback mode that
 * starts at the first listed cut, and then opens the IN and OUT pipes. Each process call first
 * runs the splitter, which copies one element into the current cut and starts a new cut once the
 * interval has passed. It then runs the joiner, which reads the playing cut at wall-clock pace and
 * moves on to the next listed cut at end of file. Both halves share cutList, the output pipe and
 * outputState, which pause, resume, stop and the play methods change.
 */
package nxm.ucl.prim;

import java.util.Arrays;
import java.util.Vector;

import nxm.sys.lib.Data;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.FileName;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.StringUtil;
import nxm.sys.lib.Time;
import nxm.ucl.inc.PipeCutsIF;

/* ------------------------------------------------------------------


 pipecuts

 ------------------------------------------------------------------ */
public class pipecuts extends Primitive implements PipeCutsIF
{
    private static final String DATA_FORMATS = "SB,SI,SL,SF,SD,CB,CI,CL,CF,CD";
    private static final String FILE_TYPES = "1000,2000";
    /**
     * A new cut starts only when the current one holds at least this many elements, so a very
     * short interval still yields cuts of at least 100 elements.
     */
    private static final int MIN_ELE_COUNT = 100; // if !MIN_ELE_COUNT < cut_file_duration, write more elements
    /**
     * Sizes the data buffers for both cut writing and playback; the joiner also caps each read at
     * 1024 elements.
     */
    private int xferLength;  // elements (length of transfer buffer)
    private Vector<PipeCutsIF.CutFileInfo> cutList = new Vector<PipeCutsIF.CutFileInfo>();
    private String cutPrefix;
    private DataFile inputPipe;
    private DataFile outputPipe;
    /**
     * The cut now being written; it stays null until the first input element arrives, and that
     * element opens the first cut.
     */
    private DataFile currentCut;
    /**
     * The cut now being replayed; null means receiver mode, where input elements pass straight
     * through to the output pipe.
     */
    private DataFile inputCutFile;
    private Data inData;
    private Data outData;
    private double duration = 60;  // seconds
    /**
     * Set to the cut's start time plus duration; the splitter compares each element's time against
     * it.
     */
    private double cutFileEnd;  // seconds
    private int eleCount;  // elements
    /**
     * fTime and cTime hold the data time and wall-clock time of the last playback read, and the
     * joiner uses them to pace reads.
     */
    private double fTime;
    private double cTime;
    private boolean singleFileMode = false;
    /**
     * Only the playing state lets the splitter pass input through to the output pipe.
     */
    private int outputState = 2;  // 2 = playing, -2 = paused, 4 = stopped
    /* -----------------------------------------------

     open

     ----------------------------------------------- */
    @Override
	public int open()
    {
        // The /TL switch defaults to xfer and is clamped to at least 1, so buffers are never
        // empty.
        xferLength = Math.max(1, MA.getL("/TL", xfer));
        // /JOIN holds comma-separated cut names; each one is opened briefly to learn its time
        // range before playback starts at index 0.
        String playback = MA.getCS("/JOIN", null);
        if (playback == null)
            playFromFile(null);  // receiver mode
        else
        {
            setCutsList(playback.split(","));
            playFromIndex(0);  // playback mode
        }
        // In playback mode IN may be left empty, so there is no input pipe; the splitter then
        // reports 9 on every call and only the joiner does work.
        if (playback != null && MA.getS("IN").length() <= 0)
            inputPipe = null;
        else
        {
            inputPipe = MA.getDataFile("IN", FILE_TYPES, DATA_FORMATS, 0);
            inputPipe.open();
        }
        if (inputPipe == null)
        {
            // Playback was started above, so the output pipe takes its form from the cut now
            // playing.
            outputPipe = MA.getDataFile("OUT", inputCutFile, 0);
            outputPipe.open();
        }
        else if (MA.getS("OUT").length() > 0)
        {
            // With an input pipe, OUT is modelled on it; when OUT is empty, outputPipe stays null
            // and neither pass-through nor playback writes anything.
            outputPipe = MA.getDataFile("OUT", inputPipe, 0);
            outputPipe.open();
        }
        else
            outputPipe = null;
        setPrefix(MA.getCS("PRE", "pipecut"));
        setReadRate(MA.getD("/RATE", -1));
        // /INT defaults to 60 seconds; a zero or negative value raises an error and keeps the
        // previous interval.
        setCutFileInterval(MA.getD("/INT", duration));
        return 0;
    }
    /* -----------------------------------------------

     process

     ----------------------------------------------- */
    @Override
	public synchronized int process()
    {
        int status = -1;
        // The splitter's status feeds the joiner, which keeps a 0 from the splitter and may
        // otherwise replace it, so 9 ends processing only if the joiner leaves it alone.
        status = processPipeSplitter(status);
        status = processPipeJoiner(status);
        if (verbose && (status == 9))
        {
            System.out.println("FINISHED");
            System.out.println("Cut File List = {" + StringUtil.join(cutList.toArray(), ",") + "}");
        }
        return status;
    }
    /* ----------------------------------------------

     close

     ---------------------------------------------- */
    @Override
	public int close()
    {
        // Closing currentCut here does not add it to cutList, unlike closeCutFile.
        if (inputPipe != null)
            inputPipe.close();
        if (outputPipe != null)
            outputPipe.close();
        if (inputCutFile != null)
            inputCutFile.close();
        if (currentCut != null)
            currentCut.close();
        return 0;
    }
    /* ----------------------------------------------

     handle writing to cut files

     ---------------------------------------------- */
    public synchronized int processPipeSplitter(int status)
    {
        // With no input pipe the splitter has nothing to do and reports 9.
        if (inputPipe == null)
            status = 9;
        else if (inputPipe.avail() > 0)
        {
            // The time is read before the read, so both the cut boundary check and the cut's time
            // stamp use this element's own time.
            double time = inputPipe.getTimeAt();
            // Example: with a duration of 60 and a cut started at 1000, cutFileEnd is 1060; the
            // first element at or after 1060 starts a new cut, provided 100 elements have already
            // been written.
            if (currentCut == null || (eleCount >= MIN_ELE_COUNT && time >= cutFileEnd))
                startNextCutFile(time);
            int numEle = inputPipe.read(inData, 1);
            if (numEle > 0)
            {
                eleCount += numEle;
                currentCut.setTimeAt(time);
                currentCut.write(inData, numEle);  // write to cut file
                /*  pass the data through only when not playing back a cut file */
                if (inputCutFile == null && outputPipe != null && outputState == 2)
                    outputPipe.write(inData, numEle);  // write to output pipe
                status = 0;
            }
        }
        else if (!inputPipe.isStream())
        {
            closeCutFile();
            status = 9;
        }
        else
            status = -1;
        return status;
    }
    /* ----------------------------------------------

     handle reading from cut files

     ---------------------------------------------- */
    public synchronized int processPipeJoiner(int status)
    {
        // When paused, nothing is read; a 0 from the splitter is kept, otherwise -1 is returned.
        if (outputState == -2)
            status = (status == 0) ? 0 : -1;
        else if (outputState == 4)
            ;
        else if (inputCutFile == null || outputPipe == null)
            ;
        else if (cTime > 0 && (Time.current() - cTime) < (inputCutFile.getTimeAt() - fTime))
            status = (status == 0) ? 0 : -1;
        else
        {
            fTime = inputCutFile.getTimeAt();
            cTime = Time.current();
            // Reads at most 1024 elements, and never more than the xferLength buffer holds.
            int numEle = inputCutFile.read(outData, Math.min(xferLength, 1024));
            if (numEle > 0)
            {
                outputPipe.write(outData, numEle);
                status = 0;
            }
            else if (numEle == 0)
                status = (status == 0) ? 0 : -1;
            else if (!singleFileMode)
            {
                String fileName = inputCutFile.getFileName().toString();
                String fileURL = inputCutFile.getURL();
                int cutIndex = 0;
                for (cutIndex = 0; cutIndex < cutList.size(); cutIndex++)  // find the index of the cut in the list
                {
                    CutFileInfo file = cutList.get(cutIndex);
                    if (fileName.equals(file.getName()) || fileURL.equals(file.getName()))
                        break;
                }
                playFromIndex(cutIndex + 1);
                status = 0;
            }
            else
                outputState = 4;
        }
        return status;
    }
    /* ----------------------------------------------

     removes all the cut files

     ---------------------------------------------- */
    @Override
	public void clearCuts()
    {
        // Only forgets the entries; the cut files themselves are untouched.
        cutList.clear();
    }
    @Override
	public String getActiveCut()
    {
        return currentCut.getURL();
    }
    @Override
	public String getSourcePipe()
    {
        return inputPipe.getURL();
    }
    /* ----------------------------------------------

     getCutFileInterval

     ---------------------------------------------- */
    @Override
	public double getCutFileInterval()
    {
        return duration;
    }
    @Override
	public String getPrefix()
    {
        return cutPrefix;
    }
    /* ----------------------------------------------

     returns the cut list

     ---------------------------------------------- */
    @Override
	public PipeCutsIF.CutFileInfo[] getCutsList()
    {
        // Returns a snapshot array, so later changes to the list do not show in it.
        return cutList.toArray(new PipeCutsIF.CutFileInfo[0]);
    }
    /* ----------------------------------------------

     creates the cut list from the array of names

     ---------------------------------------------- */
    @Override
    public void setCutsList(String[] files)
    {
        cutList.clear();
        for (String file : files)
        {
            // Each file is opened only to read its first and last element times for the entry,
            // then closed again.
            DataFile df = new DataFile();
            df.init(this.M, new FileName(file));
            df.open(1);
            cutList.add(new CutFile(df));
            df.close();
        }
    }
    /* ----------------------------------------------

     creates the cut list

     ---------------------------------------------- */
    @Override
	public void setCutsList(PipeCutsIF.CutFileInfo[] files)
    {
        cutList.clear();
        // Replaces the list wholesale; entries may be any CutFileInfo implementation.
        cutList.addAll(Arrays.asList(files));
    }
    /* ----------------------------------------------

     setCutFileInterval

     ---------------------------------------------- */
    @Override
	public void setCutFileInterval(double duration)
    {
        // The new interval affects only cuts started after this call.
        if (duration <= 0)
        {
            M.error("Invalid duration (" + duration + ")"); return;
        }
        else
            this.duration = duration;
    }
    @Override
	public void setPrefix(String prefix)
    {
        cutPrefix = prefix;
    }
    @Override
	public void setSourcePipe(String name)
    {
        // The splitter reads from the new pipe from its next call on.
        inputPipe = (DataFile)DataFile.getInstanceFor(this, name);
    }
    @Override
	public void setReadRate(double value)
    {
        System.err.println("pipecuts.setReadRate(double) is not implemented.");
    }
    @Override
	public synchronized void pause()
    {
        // Pausing stops both playback and pass-through, but cut writing continues.
        outputState = -2;
    }
    @Override
	public synchronized void resume()
    {
        outputState = 2;
    }
    @Override
	public synchronized void stop()
    {
        // Drops the playback file, and the stopped state also blocks pass-through until resume or
        // a play call.
        if (inputCutFile != null)
        {
            inputCutFile.close();
            inputCutFile = null;
        }
        outputState = 4;
    }
    @Override
	public void playSingleFile(String filename)
    {
        playFile(filename, true);
    }
    /* ----------------------------------------------

     playFromFile

     ---------------------------------------------- */
    @Override
	public void playFromFile(String filename)
    {
        playFile(filename, false);
    }
    @Override
	public void playFromIndex(int index)
    {
        // Any index outside the list, including the one just past the last cut, falls back to
        // receiver mode.
        if (index >= 0 && index < cutList.size())
            playFromFile(cutList.get(index).getName());
        else
            playFromFile(null);  // index is out of bounds so start in receiver mode
    }
    @Override
	public void playFromTime(double time)
    {
        // Negative times mean receiver mode. Otherwise the first cut in list order that ends after
        // the time plays from its start. Example: cuts ending at 1060 and 1120 with time 1100
        // select the second cut.
        if (time < 0)
            playFromFile(null);
        else
        {
            for (CutFileInfo file : cutList)
            {
                if (file.getEndTime() > time)
                {
                    playFromFile(file.getName());
                    return;  // file is in bounds so start playing
                }
            }
            playFromFile(null);  // no file was found so start in receiver mode
        }
    }
    private synchronized void playFile(String filename, boolean isSingleFile)
    {
        // Every play call also resets outputState to playing, so it resumes a paused or stopped
        // output.
        if (inputCutFile != null)
            inputCutFile.close();  // the previous cut played is closed first
        outputState = 2;
        singleFileMode = isSingleFile;
        if (filename != null)
        {
            DataFile df = new DataFile();
            df.init(this.M, new FileName(filename));
            df.open(1);
            // Resetting fTime and cTime makes the first read of the new file happen at once.
            fTime = 0;
            cTime = -1;
            // The playback buffer is re-sized to suit the newly opened file.
            outData = df.getDataBuffer(xferLength);
            inputCutFile = df;
            System.out.println("reading file '" + inputCutFile.getURL() + "'");
        }
        else
        {
            inputCutFile = null;
            System.out.println("reading from input pipe");
        }
    }
    /**
     * Creates a new cut file with the default prefix with the given start time.
     */
    private void startNextCutFile(final double time)
    {
        // The finished cut is recorded in cutList before its replacement is created.
        closeCutFile();
        String filename = getOutputFileName(time);
        // Example: time 1000.7 and duration 60 give cutFileEnd 1060.7 and the name
        // pipecut_1000_60.
        cutFileEnd = time + duration;
        eleCount = 0;
        // Each cut takes its format from the input pipe, and inData is re-sized from it.
        currentCut = new DataFile(this.M, filename, inputPipe, 0);
        currentCut.open(2);
        currentCut.setXStart(time);
        inData = currentCut.getDataBuffer(xferLength);
        System.out.println("writing cut file '" + currentCut.getURL() + "'");
        // Announces the new file name with a NEWCUTFILE message to MAIN.
        MQ.put("NEWCUTFILE", 0, filename, "MAIN");
    }
    /**
     * Creates a CutFile instance and closes currentCut.
     */
    private void closeCutFile()
    {
        if (currentCut != null)
        {
            // The end time is taken at the position reported by seek(), and the start time at
            // element 0.
            double end = currentCut.getTimeAt(currentCut.seek());
            double start = currentCut.getTimeAt(0);
            cutList.add(new CutFile(currentCut, start, end));
            currentCut.close();
        }
    }
    /**
     * Returns the filename of the output file based on the given time in
     * MJS and cutPrefix.
     * @param timeMJS Time in MJS
     */
    private String getOutputFileName(double timeMJS)
    {
        // Both time and interval are cut to whole numbers, e.g. prefix pipecut, time 1000.7 and
        // interval 60 give pipecut_1000_60.
        return cutPrefix + "_" + (long)timeMJS + "_"
            + (long)getCutFileInterval();
    }
    /**
     * A class for the cut's data.
     */
    private class CutFile implements PipeCutsIF.CutFileInfo
    {
        private String name;
        private double start;
        private double end;
        public CutFile(final DataFile file)
        {
            // The range runs from the first element to element size - 1, the last one.
            this(file, file.getTimeAt(0), file.getTimeAt(file.size - 1));
        }
        public CutFile(final DataFile file, final double start, final double end)
        {
            // Only the name from getRoot() is kept, and the joiner matches files against it.
            this(file.getFileName().getRoot(), start, end);
        }
        public CutFile(final String name, final double start, final double end)
        {
            this.name = name;
            this.start = start;
            this.end = end;
        }
        public double getEndTime()
        {
            return this.end;
        }
        public String getName()
        {
            return this.name;
        }
        public double getStartTime()
        {
            return this.start;
        }
        @Override
		public String toString()
        {
            return this.getName();
        }
    }
} // end pipecuts class
