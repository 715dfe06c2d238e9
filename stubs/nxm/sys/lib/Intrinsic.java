// Stand-in for the host framework's class Intrinsic: holds only the members this code base calls.
package nxm.sys.lib;

/** A command that does its work in one call (open() then process(), both driven by the shell). */
public class Intrinsic extends Command {
  public Intrinsic() { }
}
