package nxm.ucl.intr;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import nxm.sys.lib.Intrinsic;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.StringUtil;

/**
 * <p>This utility removes tab characters from a given file. It will
 * replace the tab characters with spaces to align the text to a new
 * offset.
 */

public class Removetabs extends Intrinsic {
   
   private static final char TAB = '\t';
   private static final char SPACE = ' ';
   
   public int process() {
      int tabSize = MA.getL("/TABSIZE", 8);
      for (int i = 1; i <= MA.getNArgs(); i++) {

         String fileName = MA.getFileName(i).toString();
         if (fileName.length() == 0) {
            throw new MidasException("Removetabs: No input file specified.");
         }

         // A colon in the first three characters passes, so a drive prefix such as "C:" is
         // accepted. Any later colon is rejected.
         if (fileName.indexOf(':') > 2) {
            throw new MidasException("Removetabs: Only accepts local files at this time, given '" + fileName + "'.");
         }

         File file = new File(fileName);
         if (!file.exists()) {
            throw new MidasException("Removetabs: File not found, given '" + fileName + "'.");
         }

         BufferedReader in;
         try {
            in = new BufferedReader(new FileReader(file));
            // The whole file is read and closed before it is reopened, because the
            // FileOutputStream below truncates that same file.
            String[] lines = readFile(in);
            in.close();
            // Null means no line had a tab, and the file is left untouched.
            if (lines == null) {
               M.info("Removetabs: No tabs found in " + file);
            }
            else {
               // println writes the platform line separator, so the original line endings are not
               // kept.
               PrintStream out = new PrintStream(new FileOutputStream(file));
               int tabCount = writeFile(tabSize, lines, out);
               out.close();
               M.info("Removetabs: Replaced " + tabCount + " tabs in " + file);
            }
         }
         catch (IOException e) {
            throw new MidasException("Removetabs: Error accessing file.", e);
         }

      }
      return (9);
   }
   
   /**
    * Read in the file and put all the lines in a string array, only if
    * there is a tab in the file
    * 
    * @param in The buffered reder
    * @return An array of lines
    * @throws IOException Thrown on error reading the file
    */
   private static String[] readFile(BufferedReader in) throws IOException {
      ArrayList<String> lines = new ArrayList<String>();
      String line = null;
      String[] retVal = null;
      int tabCount = 0;
      while ((line = in.readLine()) != null) {
         // This counts lines that contain tabs, not tabs; it only decides whether to rewrite.
         if (line.indexOf(TAB) >= 0) tabCount++;
         lines.add(line);
      }
      if (tabCount > 0) {
         retVal = lines.toArray(StringUtil.EMPTY_STRING_ARRAY);
      }
      return retVal;
   }
   
   /**
    * Write the file back copying the lines from lines and replace tabs with spaces.
    * @param lines The array of lines read in
    * @param out The output writer
    * @return The number of tabs replaced
    * @throws IOException Thrown on error writing the file
    */
   private static int writeFile(int tabSize, String[] lines, PrintStream out) throws IOException {
      int tabCount = 0; 
      for (String line : lines) {
         if (line.indexOf(TAB) < 0) {
            out.println(line);
         }
         else {
            // `index` counts output columns, which grow by more than one per tab.
            int index = 0;
            for (int j = 0; j < line.length(); j++) {
               char inChar = line.charAt(j);
               if (inChar != TAB) {
                  out.print(inChar);
                  index++;
               }
               else {
                  tabCount++;
                  out.print(SPACE);
                  index++;
                  while (index % tabSize != 0) {
                     out.print(SPACE);
                     index++;
                  }
               }
            }
            out.println();
         }

      }
      return tabCount;
   }
}
