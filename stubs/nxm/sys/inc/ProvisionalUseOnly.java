// Stand-in for the host framework's class ProvisionalUseOnly: holds only the members this code base calls.
package nxm.sys.inc;

import java.lang.annotation.Documented;

/** Marks members whose interface may still change. Not read at run time. */
@Documented
public @interface ProvisionalUseOnly {
  String value() default "";
}
