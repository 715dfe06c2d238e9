package nxm.ucl.intr;

import nxm.sys.lib.Convert;
import nxm.sys.lib.DataFile;
import nxm.sys.lib.Intrinsic;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.StateVector;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;

/**
 * <p>This DUAL5000 intrinsic computes measurements (range, range rate,
 * time and frequency differences, azimuth and elevation) between the
 * state vectors of two type 5000 files and writes them to an output file.
 */
public class Dual5000 extends Intrinsic {
   
   public int process() {

      // Input data files
      DataFile in1 = MA.getDataFile("IN1", "5000", "NH|VD", 1);
      in1.open();

      DataFile in2 = MA.getDataFile("IN2", "5000", "NH|VD", 1);
      in2.open();

      // State Vector files...
      StateVector sv1 = new StateVector(this, in1.getName());
      StateVector sv2 = new StateVector(this, in2.getName());

      Time start1 = sv1.getStartTime();
      Time start2 = sv2.getStartTime();

      Time end1 = sv1.getEndTime();
      Time end2 = sv2.getEndTime();

      // The grid spacing is the time span over the (size - 1) intervals. For a single-point file
      // this divides by zero, so the branches below use getDelta or the other file's spacing in
      // that case.
      double delta1 = end1.diff(start1) / (in1.getSize() - 1.);
      double delta2 = end2.diff(start2) / (in2.getSize() - 1.);

      // Doppler correction tolerance:
      boolean ltc = MA.getState("/LTC");

      // Without /LTC the tolerance is -2. With /LTC it comes from /LTCTOL, defaulting to -1.
      double ltcTol = !ltc ? -2. : MA.getD("/LTCTOL", -1.);

      // Create output file
      DataFile out; // Reference gets assigned below.

      Time start; // Start time of the output
      double delta; // Grid spacing of the output
      int size; // Number of output points

      // If both of them have a size of 1, use in1 as reference.
      if (in1.getSize() == 1. && in2.getSize() == 1.) {

         out = MA.getDataFile("OUT", in1, 2);
         start = start1;
         delta = in1.getDelta();
         size = (int) in1.getSize();

      } else if (in1.getSize() == 1.) {

         out = MA.getDataFile("OUT", in2, 2);
         start = start2;
         delta = delta2;
         size = (int) in2.getSize();

      } else if (in2.getSize() == 1.) {

         out = MA.getDataFile("OUT", in1, 2);
         start = start1;
         delta = delta1;
         size = (int) in1.getSize();

      } else {

         out = MA.getDataFile("OUT", in1, 2);

         // The latest start and the earliest end give the range
         // covered by both inputs.
         start = start1.compareTo(start2) > 0 ? start1 : start2;
         Time end = end1.compareTo(end2) < 0 ? end1 : end2;
         delta = (delta1+ delta2) * 0.5;

         // Use the number of points that fits into the delta that was chosen.
         size = (int) Math.floor(end.diff(start) / delta + 1.001);
      }

      // RF defaults to the output file's RF keyword, if present.
      double rf = -1;
      Object val = out.getKeyWord("RF");
      if (val != null)
         rf = Convert.o2d(val);

      // Command-line overrides of the defaults computed above.
      rf = MA.getD("/RF", rf);
      delta = MA.getD("/DELTA", delta);
      size = MA.getL("/SIZE", size);
      start = MA.getTime("/START", start);

      // With time code 0 the start lives only in XStart. With a zero XStart the start goes into
      // the time code. Otherwise the time code is reset and the start is carried in XStart.
      if (out.getTimeCode() == 0) {
         out.setXStart(start.getSec());
      } else if (out.getXStart() == 0.) {
         out.setTime(start);
      } else {
         out.setTime(new Time());
         out.setXStart(start.getSec());
      }

      out.setXDelta(delta);

      /* Use appropriate X units. */
      out.setXUnits(1);

      // The inputs can be closed here because the state vectors were already built from the file
      // names.
      in1.close();
      in2.close();

      // Output components are taken from arguments 4 and up;
      // all of them are used if none are given.
      boolean needRF = false;
      // The default components are cleared first, so only the names given below end up in the
      // output.
      out.setComponents("");  // remove trailing default components
      
      for (int i = 4; i <= MA.getNArgs(); i++) {

         String key = MA.getS(i);

         if (key.equals("R")) {
            out.addComp("R", "SD", 0, 5);
         } else if (key.equals("RR")) {
            out.addComp("RR", "SD", 0, 6);
         } else if (key.equals("DELT")) {
            out.addComp("DELT", "SD", 0, 2);
         } else if (key.equals("DELF")) {
            out.addComp("DELF", "SD", 0, 9);
         } else if (key.equals("SPRF")) {
            out.addComp("SPRF", "SD", 0, 31);
         } else if (key.equals("AZ")) {
            out.addComp("AZ", "SD", 0, 34);
         } else if (key.equals("EL")) {
            out.addComp("EL", "SD", 0, 34);
         } else {
            throw new MidasException("Unsupported function: " + key);
         }

         if (key.equals("DELF")) {
            needRF = true;
         }
      }

      // When no component names are given, all seven are written, and DELF among them needs an RF.
      if (out.getNumberComponents() == 0) {
         out.addComp("R", "SD", 0, 5);
         out.addComp("RR", "SD", 0, 6);
         out.addComp("DELT", "SD", 0, 2);
         out.addComp("DELF", "SD", 0, 9);
         out.addComp("SPRF", "SD", 0, 31);
         out.addComp("AZ", "SD", 0, 34);
         out.addComp("EL", "SD", 0, 34);
         needRF = true;
      }

      // A negative RF means none was found. The 1 MHz fallback applies only when DELF is output;
      // otherwise 0 is used.
      if (rf < 0.0) {
         if (needRF) {

            M.warning("No RF specified for doppler calc - using 1 MHz");
            rf = 1.0 * 1000000;

         } else
            rf = 0.0;
      }
      
      /* Compute and write one record per output point. */
      Table tbl = new Table();                      // Re-used.
      out.open();

      out.setTime(start);

      for (int i = 0; i < size; i++) {
         // Each time is computed from the start rather than accumulated, so the spacing error does
         // not build up across points.
         Time time = new Time(start).addSec(i * delta);
         StateVector.computeMeasurements(sv1, sv2, rf, tbl, true, time, ltcTol);
         out.setTimeAt(time);
         out.writeDataTable(tbl);
      }
      
      out.close();
      
      return (9);
   }

}
