/*
 * Draws aircraft on a map layer from two sources. updateAircraft applies table records keyed by
 * CHANNEL to one AircraftLoc per channel, which holds the latest position, name, color, heading,
 * range radius and a ring of past positions; draw2 paints these. addPoints stores whole ready-made
 * tracks as ACTracks, which draw3 paints with one symbol each. Both collections are locked while
 * draw walks them or addPoints and resetTracks change them, and these methods end with refresh so
 * draw runs again.
 */
package nxm.ucl.libg;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nxm.sys.lib.Convert;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.libg.Layer;
import nxm.sys.libg.Line;
import nxm.sys.libg.MPoint;

public class LayerAircraft extends Layer {
  /**
   * Handed out in turn by the AircraftLoc constructor; currentColor wraps to 0 after the eighth,
   * so the ninth new channel reuses the first color.
   */
  private String[] colors = new String[] {"BRIGHTGREEN","BRIGHTMAGENTA","ORANGE","PINK","BRIGHTRED","BRIGHTYELLOW","LIGHTTEAL","CYAN"};
  private int currentColor = 0;
  private Hashtable<String, AircraftLoc> aircrafts = new Hashtable<String, AircraftLoc> ();
  private Vector<ACTracks> acTracks = new Vector<ACTracks> ();
  public boolean showProt = false;
  public boolean showAH = true;
  
  
  public LayerAircraft() {
      name = "Aircraft";
      enable &= ~4;
  }
  
  /**
   * Each inner vector is read as latitude at index 0 and longitude at index 1 and stored swapped,
   * longitude first, the order rwc2pix is given here. The track array has 300 slots, and slots
   * left unfilled stay zero and are not drawn.
   */
  public void addPoints(Vector<Vector<Double>> tracksIn, double lat, double lon,
          double heading, String actname) {  	
      ACTracks act = new ACTracks();
      
      for (int i = 0; i < tracksIn.size(); i++) {
          Vector<Double> point = tracksIn.get(i);
          act.tracks[i][0] = point.get(1);
          act.tracks[i][1] = point.get(0);
      }

      act.arwc[0] = lon; 
      act.arwc[1] = lat;
      act.myline.setSymbolHeading((float)heading);
      act.name = actname;
    
      synchronized (acTracks) {
          acTracks.add(act);
      }
      refresh();
  }
  
  public void resetTracks() {
    synchronized (acTracks) {
        acTracks.removeAllElements();
    }
    refresh();
  }
  
  /**
   * Segment i joins slot i to slot i+1, and the last slot joins back to slot 0, so the ring is
   * drawn in place without reordering. The symbol, the range ellipse of acl.radius and the name 4
   * pixels right and up are drawn after the track.
   */
  public void draw2 () {
    synchronized (aircrafts) {
      Enumeration  <AircraftLoc>acEnum = aircrafts.elements();
      while (acEnum.hasMoreElements()) {
        AircraftLoc acl = acEnum.nextElement();
        if (acl == null) continue;
        // A DATAPRESENT of 0 hides the aircraft, track included.
        if (acl.dp == 0) continue;
        if (acl.protect == 1 && showProt == false) continue;
        MP.gc.setColor(Color.cyan);
        for (int i = 0; i < acl.MAXPTS; i++) {
          // The catch is per segment, so one failing segment does not stop the rest of the track
          // or the symbol.
          try {
          acl.rwcTrac[0] = acl.tracks[i][0];
          acl.rwcTrac[1] = acl.tracks[i][1];
          int j = i + 1;
          if (j >= acl.MAXPTS) j = 0;
          acl.rwc2Trac[0] = acl.tracks[j][0];
          acl.rwc2Trac[1] = acl.tracks[j][1];
          // Only non-zero longitudes are drawn, so the empty slots are dropped.
          if (acl.rwcTrac[0] != 0 && acl.rwc2Trac[0] != 0) {
            MP.viewer.rwc2pix(acl.rwcTrac, acl.mptTrac);
            MP.viewer.rwc2pix(acl.rwc2Trac, acl.mpt2Trac);
            MP.gc.drawLine((int)acl.mptTrac.x, (int)acl.mptTrac.y, (int)acl.mpt2Trac.x, (int)acl.mpt2Trac.y);
          }
          }
          catch (Exception e) {System.out.println ("LayerAircraft: excpetion when drawing ["+i+"].");}
        }
        MP.gc.setColor(acl.myline.getColor());
        MP.viewer.rwc2pix(acl.rwc,acl.mpt);
        acl.myline.getSymbol().draw((int)acl.mpt.x, (int)acl.mpt.y, MP.gc);
        MP.drawEllipse(acl.lon,acl.lat, 0, acl.radius, acl.radius, 0, -1, line);
        MP.gc.drawString(acl.name, (int)acl.mpt.x+4, (int)acl.mpt.y-4);
      }
    }
  }
  private void draw3 () {
      synchronized (acTracks) {
          Enumeration  <ACTracks>csEnum = acTracks.elements();
          while (csEnum.hasMoreElements()) {
              ACTracks acl = csEnum.nextElement();
              MP.gc.setColor(Color.cyan);
              for (int i = 0; i < acl.MAXPTS; i++) {
                  acl.rwc[0] = acl.tracks[i][0];
                  acl.rwc[1] = acl.tracks[i][1];
                  int j = i + 1;
                  if (j >= acl.MAXPTS) j = 0;
                  acl.rwc2[0] = acl.tracks[j][0];
                  acl.rwc2[1] = acl.tracks[j][1];
                  if (acl.rwc[0] != 0 && acl.rwc2[0] != 0) {
                      MP.viewer.rwc2pix(acl.rwc, acl.mpt);
                      MP.viewer.rwc2pix(acl.rwc2, acl.mpt2);
                      MP.gc.drawLine((int)acl.mpt.x, (int)acl.mpt.y, (int)acl.mpt2.x, (int)acl.mpt2.y);
                  }
              }
              if (acl.myline != null) {
                  MP.viewer.rwc2pix(acl.arwc, acl.ampt);
                  acl.myline.getSymbol().draw((int)acl.ampt.getX(), (int)acl.ampt.getY(), MP.gc);
                  MP.gc.drawString(acl.name, (int)acl.ampt.getX()+4, (int)acl.ampt.getY()-4);
              }
          }
      }
  }

  /**
   * Each part runs only when its collection is non-empty. An exception is printed and swallowed
   * before clearNeedRefresh, so the refresh flag stays set when drawing fails.
   */
  @Override
  public synchronized void draw(int mode) {
    try {
      if (aircrafts.size() > 0 && showAH == true) 
        draw2 ();
      if (acTracks.size() > 0)
          draw3();
      clearNeedRefresh();
    }
    catch (Exception e) {
      System.out.println("LayerAircraft: Exception in draw: " + e);
      }
  }

  
  /**
   * A channel is registered on its first record even if needUpdate then rejects it; after that,
   * records are applied at most once per 1.0 of Time.current() per channel and the rest are
   * dropped.
   */
  public void updateAircraft(Table tbl) {
    String chanID = tbl.getS("CHANNEL");
    AircraftLoc acl = null;
    synchronized (aircrafts) {
      if (aircrafts.containsKey(chanID) == false) {
        acl = new AircraftLoc();
        aircrafts.put(chanID, acl);
      }
      else {
        acl = aircrafts.get(chanID);
      }
    }
    
    if (acl == null) return;
    if (acl.needUpdate() == false) return;
    
    String color = null;
    
    acl.name = tbl.getS("GCS","NONE");
    acl.dp = tbl.getL("DATAPRESENT",1);
    acl.lat = tbl.getD("LAT",0);
    acl.lon = tbl.getD("LON",0);
    acl.protect = tbl.getL("PROT",0);
    String user = tbl.getS("USERS", "NONE");
    String[] users = user.split("/");
    // With several slash-separated users, every MAIN/ or else every /MAIN is removed. Example: GCS
    // G1, USERS MAIN/OPS, FREQ 1.5e9 gives G1_OPS_1500.0; with one user it would be G1_1500.0.
    if (users.length > 1) {
        int idx = user.indexOf("MAIN/");
        int idxEnd = user.indexOf("/MAIN");
        if (idx > -1) {
            user = user.replace("MAIN/", "");
        } else if (idxEnd > -1) {
            user = user.replace("/MAIN", "");
        }
        acl.name = tbl.getS("GCS","NONE") + '_' + user + "_" + tbl.getD("FREQ", 0.) / 1.e6;
    } else {
        acl.name = tbl.getS("GCS","NONE") + "_" + tbl.getD("FREQ", 0.) / 1.e6;
    }
    color = tbl.getS("COLOR");
    // Only a seven-character COLOR is read, and only while acl.c is unset, so a channel keeps its
    // first valid color. Characters 1 to 6 are read in pairs as red, green and blue.
    if (color.length() == 7 && acl.c == null){
        char[] array = color.toCharArray();
        int red = Convert.o2l("0x" + array[1] + array[2]);
        int green = Convert.o2l("0x" + array[3] + array[4]);
        int blue = Convert.o2l("0x" + array[5] + array[6]);
        acl.c = new Color(red, green, blue);
        acl.myline.setColor(acl.c);
        acl.myline.setColor(acl.c);
    }
    
    acl.rwc[0] = acl.lon;
    acl.rwc[1] = acl.lat;
    acl.rwc[2] = 0;
    // Horizon distance from altitude (earth radius in meters), scaled down
    double radiusSquared = 6378137*(tbl.getD("ALT") * 2.0);
    // Example: ALT 1000 gives sqrt(12,756,274,000) ≈ 112,940, and 0.3 of that ≈ 33,880.
    acl.radius = Math.sqrt(radiusSquared) ;
    acl.radius *= 0.3;
    acl.myline.setSymbolHeading(tbl.getF("HEAD"));
  
    if (acl.dp > 0)
      acl.addPoint(acl.lat, acl.lon);
    
    refresh(1); 
   }
  
  /**
   * A later record on this channel starts a new entry with the next color and an empty track.
   */
  public void removeAC (String key) {
    aircrafts.remove(key);
    refresh();
  }
  
  public void removeAC () {
    Enumeration <String>keyEnum = aircrafts.keys();
    while (keyEnum.hasMoreElements()) {
      aircrafts.remove(keyEnum.nextElement());
    }
    refresh();
  }
  
  private class ACTracks  {
      protected int MAXPTS = 300;
      protected double tracks[][] = new double[MAXPTS][2];
      protected double arwc[] = {0,0,0};
      protected Line myline = null;
      private double rwc[] = {0, 0, 0};
      private double rwc2[] = {0, 0, 0};
      private MPoint mpt = new MPoint();
      private MPoint mpt2 = new MPoint();
      private MPoint ampt = new MPoint();
      public String name = "NA";

      public ACTracks() {
          myline = line.copy();
          myline.setSymbol("Aero");
          myline.setSymbolSize(20);
          myline.setSymbolFill(true);
          myline.setColor(Color.green.darker());
      }
  }    
  
  private class AircraftLoc {
    public String name = null;
    public double lat = 0;
    public double lon = 0;
    public double radius = 0;
    public int protect = 0;
    public int dp = 0;
    public Line myline = null;
    public MPoint mpt = new MPoint();
    public double rwc[] = new double[3];
    public double rwc2[] = new double[3];
    
    protected int ptIdx = 0;
    protected int MAXPTS = 300;
    protected double tracks[][] = new double[MAXPTS][2];
    protected double rwcTrac[] = {0,0,0};
    protected double rwc2Trac[] = {0,0,0};
    protected MPoint mptTrac = new MPoint();
    protected MPoint mpt2Trac = new MPoint();
    private double nextTime = -1;
    public Color c = null;
 
    public AircraftLoc() {
      myline = line.copy();
      myline.setSymbol("Aero");
      myline.setSymbolSize(20);
      myline.setSymbolFill(true);
      myline.setColor(colors[currentColor++]);
      if (currentColor >= colors.length) currentColor = 0;
    }
    
    /**
     * The initial -1 makes the first call true; each true result pushes nextTime one unit ahead.
     */
    public boolean needUpdate(){
        double d = Time.current();
        if (d > nextTime){
            nextTime = d + 1.;
            return true;
        } 
        return false;
    }
    
    /**
     * After writing and advancing with wraparound, the following slot is zeroed. draw2 skips
     * segments touching a zero longitude, so the newest point is never joined to the oldest.
     * Example: after slot 299 is written, ptIdx wraps to 0 and slot 0 is cleared.
     */
    public void addPoint (double lat, double lon) {
      tracks[ptIdx][0] = lon;
      tracks[ptIdx][1] = lat;
      ptIdx++;
      if (ptIdx >= MAXPTS) ptIdx = 0;
      tracks[ptIdx][0] = 0;
      tracks[ptIdx][1] = 0;
    }
    
    /**
     * Zeroing longitude alone hides every segment, since draw2 tests only longitude; latitudes and
     * ptIdx are kept.
     */
    public void resetTrack () {
      for (int i = 0; i < MAXPTS; i++)
        tracks[i][0] = 0;
    }
  }

}
