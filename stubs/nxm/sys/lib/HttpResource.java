// Stand-in for the host framework's class nxm.sys.lib.HttpResource: holds only the members this code base calls.
package nxm.sys.lib;

public class HttpResource {
}
