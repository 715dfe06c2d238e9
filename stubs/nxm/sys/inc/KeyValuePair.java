// Stand-in for the host framework's class nxm.sys.inc.KeyValuePair: holds only the members this code base calls.
package nxm.sys.inc;

import java.io.Serializable;

/** A key-value pair written as a lambda: the parameter name is the key, the body gives the value. */
@FunctionalInterface
public interface KeyValuePair<T> extends Serializable {
  T value(String key);
}
