// Stand-in for the host framework's class NeXtMidas: holds only the members this code base calls.
package nxm.sys.lib;

/** The framework instance. Only the host's own tests use it. */
public class NeXtMidas {
  /** Flags for option-tree path changes. */
  public static class OptionFlags {
    public static final Object ADD_PLUS = "ADD_PLUS";
  }

  public static NeXtMidas getGlobalInstance() { throw new UnsupportedOperationException(); }

  public Midas getMidas() { throw new UnsupportedOperationException(); }

  public void addOptionTreeToPathClasspath(String opt, Object flags) { throw new UnsupportedOperationException(); }
}
