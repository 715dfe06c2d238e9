// Stand-in for the host framework's class nxm.sys.lib.CallStackUtil: holds only the members this code base calls.
package nxm.sys.lib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class CallStackUtil {
  /** Marks a class whose frames are skipped when looking for a caller. */
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.TYPE, ElementType.METHOD})
  public @interface IgnoreStackElement {
  }

  /**
   * Throws in this stub, unlike the framework's, which returns a caller's frame.
   */
  public static StackTraceElement getCaller(Class<?> callee) { throw new UnsupportedOperationException(); }
  public static StackTraceElement getCaller(Class<?> callee, Class<?> ignore) { throw new UnsupportedOperationException(); }
}
