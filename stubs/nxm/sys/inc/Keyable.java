// Stand-in for the host framework's class Keyable: holds only the members this code base calls.
package nxm.sys.inc;

/** An object whose settings can be read and set by key. */
public interface Keyable {
  /** Returns the value set, or null when the key is not handled. */
  Object setKey(String key, Object value);
  Object getKey(String key);
  String[] getKeys();
}
