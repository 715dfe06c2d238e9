/*
 * Prints the last LINES lines of a text file, or adds them to a result table, and can then follow
 * the file for appended lines. open() shows the tail and records the file length as the start
 * point for following. When FUNC is not ONESHOT, process() polls for growth every three seconds
 * until close() or a read error sets state to DONE.
 */
package nxm.ucl.prim;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedList;

import nxm.sys.lib.Convert;
import nxm.sys.lib.Message;
import nxm.sys.lib.Primitive;
import nxm.sys.lib.Table;

public class tail extends Primitive  
{
  private File file;
  private static final int T_TERM = 1; // Output to Terminal
  private static final int T_TABLE = 2; // Output to Table
  private static final int INIT = 0;
  private static final int RUN = 1;
  private static final int DONE = 2;
  private int numLines;
  private int outtype = T_TERM;
  private int rowCounter = 1;
  private int state = INIT;
  private long filePointer;
  private long length;
  private String fileName;
  private String funct;
  private String outTableName;
  private double size = 0;
  private double newSize = 0;

  
  public int open()
  {
    fileName = MA.getS("FILE"); 
    file = new File(fileName);
    // A missing file ends the primitive in open() with 9, before any switch is read.
    if ( !file.exists() )
      return 9;
    
    outtype = MA.getSelectionIndex("/OUTTYPE", "T_TERM,T_TABLE", T_TERM);
    outTableName = MA.getS("TABLE");
    
    funct = MA.getS("FUNC", "ONESHOT");
    numLines = MA.getL("LINES", 10);

    LinkedList<String> fileLines = new LinkedList<String>();
    filePointer = file.length();
    
    try
    {
      RandomAccessFile raf = new RandomAccessFile( file, "r" );
      String aLine = null;
      while (( aLine = raf.readLine() ) != null )
      {
        fileLines.addLast( aLine );
        if (fileLines.size() > numLines)
          fileLines.removeFirst();
      }
      raf.close();
    }
    catch (IOException ioe)
    {
      M.warning("Error accessing file.");
      return 9;
    }
    
    for (String value : fileLines)
    {
      if (outtype == T_TERM)
        M.println(value);
      else // T_TABLE
      {
        // The table is fetched under TABLE for each line, and rowCounter carries on across open()
        // and process(), so keys run ROW_1, ROW_2 and onward.
        Table outTable = Convert.o2t(MR.get(outTableName));
        outTable.put("ROW_"+rowCounter, value);
        rowCounter++;
      }  
    }
    
    return 0;
  }

  public int process() 
  {  
    // A CLOSE message or a read error ends the primitive
    if ( state == DONE )
      return 9;
    // ONESHOT only shows the last lines once, in open()
    if ( funct.equals( "ONESHOT") )
      return 9;

    try { Thread.sleep(3000L); } catch (InterruptedException e) { }

    try
    {
      length = file.length();
      // Only growth is read; a file of the same size or smaller is skipped this pass.
      if( length > filePointer )
      {
        RandomAccessFile raf = new RandomAccessFile( file, "r" );
        raf.seek( filePointer );
        String aLine = null;
        while( ( aLine = raf.readLine() ) != null )
        {
          if ( outtype == T_TERM )
            M.println(aLine);
          else // T_TABLE
          {
            Table outTable = Convert.o2t(MR.get(outTableName));
            outTable.put("ROW_"+rowCounter, aLine);
            rowCounter++;
          } 
        }
        // The next poll starts right after the last line read here.
        filePointer = raf.getFilePointer();
        raf.close();
      }
    }
    catch( IOException ioe )
    {
      state = DONE;
    }
    return 0;
  }

  @Override
  public int processMessage( Message msg )
  {
    M.info("TAIL: got message " + msg.name + " data " + msg.data);
    // close() only sets state, so process() returns 9 on its next call.
    if ( msg.name.equals("CLOSE"))
      close(); 
    return 0;
  }

  @Override
  public int close()
  {
    state = DONE;
    return 0;
  }
}
