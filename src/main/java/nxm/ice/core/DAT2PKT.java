/*
 * Implements a stream component whose Java version reads long values from its input for as long as
 * input is readable and output writable, writing nothing to the output. A FLAGS setting is stored
 * and reported through set and get. init marks the state -1, open moves it to 1 and close returns
 * it to 0. JVM runs the Java CORE, while ICE, CPU and VHS allocate native counterparts; all four
 * use the same flow value.
 */
package nxm.ice.core;

import nxm.ice.lib.Core;
import nxm.ice.lib.CoreComponent;
import nxm.ice.lib.CoreFactory;
import nxm.ice.lib.CoreNative;

/// Data to packet component
public class DAT2PKT extends CoreFactory {
  public static final int FLOW = 1;
  public static final int BW = 32;
  
  static public class CORE   extends Core {
    // Config vars
    int flags;        // = 0;
    public int init() {
      halo.state = -1;
      return 0;
    }

    public int set(String tag,CoreComponent.Value val){
      // Tags other than FLAGS fall through to the superclass, whose return value is passed back.
      if(isMatch(tag,"L:FLAGS")) {
        flags = val.toL();
      }
      else return super.set(tag,val);
      return 0;
    }

    public int get(String tag,CoreComponent.Value val){
      if(isMatch(tag,"L:FLAGS")) {
        val.fromL(flags);
      } else return super.get(tag,val);
      return 0;
    }

    public int open() {
      halo.state = 0;
      halo.state = 1;
      return 0;
    }

    public int process(CoreComponent.Stream ci,CoreComponent.Stream co) {
      // Checked before each read, so the loop stops as soon as either stream is blocked.
      while(ci.rok && co.wok){
        ci.rdL();
      }
      return 0;
    }
    
    public int close() {
      halo.state = 0;
      return 0;
    }

  } //CORE
  
  public static class ICE extends CoreNative {
    public native long alloc();
    public ICE(){
      setFlow(FLOW);
    }
  } //ICE

  public static class CPU extends CoreNative {
    public native long alloc();
    public CPU(){
      setFlow(FLOW);
    }
  } //CPU

  public static class VHS extends CoreNative {
    public native long alloc();
    public VHS(){
      setFlow(FLOW);
    }
  } //VHS
  
  public static class JVM extends CORE {
    public JVM(){
      setFlow(FLOW);
    }
  } //JVM
  
} // DAT2PKT
