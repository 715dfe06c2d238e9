// Stand-in for the host framework's class nxm.sys.inc.Filter: holds only the members this code base calls.
package nxm.sys.inc;

public interface Filter {
  boolean accept(Object entry);
}
