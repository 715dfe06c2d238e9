// Stand-in for the host framework's class nxm.sys.inc.MidasReference: holds only the members this code base calls.
package nxm.sys.inc;

public class MidasReference {
}
