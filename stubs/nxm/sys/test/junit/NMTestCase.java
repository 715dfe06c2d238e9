// Stand-in for the host framework's class NMTestCase: holds only the members this code base calls.
package nxm.sys.test.junit;

import java.util.function.Supplier;

import junit.framework.TestCase;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Shell;

/** Base of the JUnit-3 style tests: gives each test a Midas context (never null). */
public class NMTestCase extends TestCase {
  /** Folder of the framework's own test data (not shipped with the stand-in). */
  public static String urlDat = "";
  public String urlSysTest = "";
  public String datDir = "";
  public String datDirSlash = "";
  public boolean sysDatFull = false;
  private final Midas midas;

  public NMTestCase(String name) { this(name, null); }

  /** midas may be null: the shell's shared context is used then. */
  public NMTestCase(String name, Midas midas) {
    super(name);
    this.midas = (midas != null) ? midas : Shell.getSharedMidasContext();
  }

  public Midas getMidas() { return midas; }

  public Midas getMidasContext() { return midas; }

  @Override
  public void setUp() { }

  @Override
  public void tearDown() { }

  public void info(String text) { midas.info(text); }

  public void warn(String text) { midas.warning(text); }

  public void assertArrayEquals(String msg, double[] a, double[] b) { throw new UnsupportedOperationException(); }
  public void assertArrayEquals(String msg, double[] a, double[] b, double tol) { throw new UnsupportedOperationException(); }
  public void assertArrayEquals(String msg, float[] a, float[] b) { throw new UnsupportedOperationException(); }
  public void assertArrayEquals(String msg, long[] a, long[] b) { throw new UnsupportedOperationException(); }
  public void assertArrayEquals(String msg, int[] a, int[] b) { throw new UnsupportedOperationException(); }
  public void assertArrayEquals(String msg, short[] a, short[] b) { throw new UnsupportedOperationException(); }
  public void assertArrayEquals(String msg, byte[] a, byte[] b) { throw new UnsupportedOperationException(); }
  public void assertArrayEquals(String msg, byte[] a, double[] b) { throw new UnsupportedOperationException(); }
  public void assertSimilar(String msg, Object a, Object b) { throw new UnsupportedOperationException(); }
  public void assertException(String msg, Class<? extends Throwable> c, Runnable r) { throw new UnsupportedOperationException(); }
  public static void assertException(String msg, Class<? extends Throwable> c, Object target, String method, Object[] args) { throw new UnsupportedOperationException(); }
  public boolean isUnittestMetrics(String msg) { return false; }
  public void runMetrics(Supplier<Object> s, String label, int loops) { throw new UnsupportedOperationException(); }
  public void addOptionTreeToPathClasspath(String opt, Object flags) { throw new UnsupportedOperationException(); }
}
