// Stand-in for the host framework's class TimeLine: holds only the members this code base calls.
package nxm.sys.lib;

/** The time line of a data file; only its notification choice is used here. */
public class TimeLine {
  /** What to do when a time entry is out of order. */
  public enum NotifyInvalidEntry { NONE, WARNING, EXCEPTION }
}
