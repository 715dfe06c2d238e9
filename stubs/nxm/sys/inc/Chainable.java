// Stand-in for the host framework's class Chainable: holds only the members this code base calls.
package nxm.sys.inc;

/** An object linked to a next and a previous object of a processing chain. */
public interface Chainable {
  default Object getNextLink() { return null; }
  default Object getPrevLink() { return null; }
}
