// Stand-in for the host framework's class NeXtMidas: holds only the members this code base calls.
package nxm.sys.lib;

/** The framework instance. */
public class NeXtMidas {
  private static NeXtMidas global;

  /** Flags for option-tree path changes. */
  public static class OptionFlags {
    public static final Object ADD_PLUS = "ADD_PLUS";
  }

  public static synchronized NeXtMidas getGlobalInstance() {
    if (global == null) global = new NeXtMidas();
    return global;
  }

  public Midas getMidas() { return Shell.getSharedMidasContext(); }

  public void addOptionTreeToPathClasspath(String opt, Object flags) { throw new UnsupportedOperationException(); }
}
