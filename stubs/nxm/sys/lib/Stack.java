// Stand-in for the host framework's class nxm.sys.lib.Stack: holds only the members this code base calls.
package nxm.sys.lib;

public class Stack {
  public void push(Object obj) { throw new UnsupportedOperationException(); }
  public Object peek(int index) { throw new UnsupportedOperationException(); }
}
