package nxm.ucl.intr;

import nxm.sys.lib.BaseFile;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Intrinsic;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Time;

/**
 * <p>This copies the header and extended header of a file to the output
 * file. It writes zeros into areas of the file that are not a header or
 * extension. It does not update any CRC's that might be in the header to
 * match its new data content. Detached files are not supported.
 */

public class Copyheader extends Intrinsic {
   
   public int open() {
      DataFile df = MA.getDataFile("IN");
      BaseFile in = MA.getBaseFile("IN");
      BaseFile out = MA.getBaseFile("OUT");
      
      final int xfer = MA.getL("/TL", 32768);
      byte[] data = new byte[xfer];
      byte[] zero = new byte[xfer];
      
      df.open(1);
      in.open(1);
      out.open(2);
      
      if (df.getDetached() != 0) {
         throw new MidasException ("Detached files not supported.");
      }
      
      final long fileSize = in.io.getLength();
      
      final long hdrStart = 0;
      final long hdrEnd = df.getHeaderLength();

      // The extension start is kept in 512-byte blocks. For example, a value of 4 means byte
      // offset 2048.
      final long extStart = df.getExtStart()*512;
      final long extEnd = extStart + df.getExtSize();
      
      // The output is pre-sized to the input length unless the PREALLOCATELENGTH qualifier is set
      // false.
      if (out.getQualifiers().getState("PREALLOCATELENGTH", true)) {
         out.getResource().setLength(fileSize);
      }
      
      out.seek(0);
      
      long off = 0;
      while (off < fileSize) {
      
         if (getInterrupt()) {
            throw new MidasException ("Interrupted before all data was copied.");
         }
      
         final long length;
         final byte[] buffer;
         // Each pass picks the region that contains `off` and runs only to that region's end, so
         // one chunk never spans a header, extension and zero boundary.
         if (off >= hdrStart && off < hdrEnd) {
            length = hdrEnd - off;
            buffer = data;
         }
         else if (off >= extStart && off < extEnd) {
            length = extEnd - off;
            buffer = data;            
         }
         else {
            if (off < hdrStart) {
               length = hdrStart - off;
               buffer = zero;
            }
            else if (off < extStart) {
               length = extStart - off;
               buffer = zero;                  
            }
            else {
               length = fileSize - off;
               buffer = zero;                           
            }
         }

         // Chunks are capped at /TL bytes. For example, a 100000-byte region with /TL 32768 takes
         // four passes.
         int len = (int) Math.min(length, xfer);
         // Only header and extension bytes are read from the input; zero regions are written from
         // the zero buffer without touching it.
         if (buffer == data) {
            in.seek(off);
            len = in.read(buffer, 0, len);
         }
         
         if (len > 0) {
            out.write(buffer, 0, len);
            off += len;
         }
         else if (len < 0) {
            throw new MidasException("Premature end of file.");
         }
         else {
            Time.sleep(M.pause);
         }
      }
      
      df.close();
      in.close();
      out.close();
      
      return (9);
   }
}
