// Stand-in for the host framework's class nxm.sys.prim.prescaler: holds only the members this code base calls.
package nxm.sys.prim;

import java.util.HashSet;
import java.util.LinkedList;

public class prescaler {
  public static HashSet<Integer> getNRandomMultiplesOfValue(int n, int value, int max) { throw new UnsupportedOperationException(); }
  public static LinkedList<Integer> getNScatteredMultiplesOfValue(int n, int value, int max) { throw new UnsupportedOperationException(); }
}
