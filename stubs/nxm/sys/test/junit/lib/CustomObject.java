// Stand-in for the host framework's class nxm.sys.test.junit.lib.CustomObject: holds only the members this code base calls.
package nxm.sys.test.junit.lib;

/** A plain, not serializable value object that StackTest pushes on a Stack. */
public class CustomObject {
  public CustomObject(double value, String name, String label) {}
}
