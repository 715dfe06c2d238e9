package nxm.ucl.intr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import nxm.sys.lib.Intrinsic;
import nxm.sys.lib.MidasException;

/**
 * <p>This checks that the lines in a file are no longer than a specified number
 * of characters.  It does not alter the file.
 * The line length (in characters) is specified by the /LENGTH keyword. It
 * defaults to 72 if not set.
 */

public class Checklinelength extends Intrinsic {
   
   private StringBuilder marker;
   
   public int process() {
      final int length = MA.getL("/LENGTH", 72);
      
      // The marker is `length` spaces and then a caret. Printed under the line with the same
      // two-space indent, the caret lands on the first column past the limit. For example, with
      // length 72 it sits under column 73.
      marker = new StringBuilder(length + 1);
      for (int ii = 0; ii < length; ii++) {
         marker.append(' ');
      }
      marker.append('^');
      
      
      int i = 1;
      while (i <= MA.getNArgs()) {

         String fileName = MA.getFileName(i).toString();
         if (fileName.length() == 0) {
            throw new MidasException("Checklinelength: No input file specified.");
         }

         // A colon in the first three characters still passes, so a drive prefix such as "C:" is
         // accepted. Any later colon is rejected.
         if (fileName.indexOf(':') > 2) {
            throw new MidasException("Checklinelength: Only accepts local files at this time, given '" + fileName + "'.");
         }

         File file = new File(fileName);
         if (!file.exists()) {
            throw new MidasException("Checklinelength: File not found, given '" + fileName + "'.");
         }

         BufferedReader in;
         try {
            in = new BufferedReader(new FileReader(file));
            checkLineLength(length, file.toString(), in);
            in.close();
         }
         catch (IOException e) {
            throw new MidasException("Checklinelength: Error accessing file.", e);
         }

         i++;
      }
      return (9);
   }

   /**
    * Read in the file and report our findings
    * @param in The buffered reader from reader
    * @throws IOException On error reading the file
    */
   private void checkLineLength(final int length, final String fileName, final BufferedReader in) throws IOException {
      String line = null;
      int lineNum = 1;
      int errorCount = 0;
      // Line numbers start at 1. readLine drops the line terminator, so the length checked
      // excludes the line ending.
      while ((line = in.readLine()) != null) {
         if (line.length() > length) {
            errorCount++;
            M.terminal.format("ERROR in file: %s (line %d) line lenth is %d\n", fileName, lineNum, line.length());
            M.println("  " + line);
            M.println("  " + marker + "\n");
         }
         lineNum++;
      }
      // The summary line is printed only when no line exceeded the limit; otherwise the per-line
      // errors stand alone.
      if (errorCount == 0) {
         M.println("Done reading " + fileName + " no errors found.");
      }
   }
}
