// Stand-in for the host framework's class InternalUseOnly: holds only the members this code base calls.
package nxm.sys.inc;

import java.lang.annotation.Documented;

/** Marks members meant for the framework's own use. Not read at run time. */
@Documented
public @interface InternalUseOnly {
  String value() default "";
}
