// Stand-in for the host framework's class BeanWidget: holds only the members this code base calls.
package nxm.sys.libg;

import nxm.sys.inc.MessageHandler;
import nxm.sys.lib.Table;

/** A widget that can be set up as a bean from a parameter table. */
public interface BeanWidget {
  void setupBean(String name, Object parent, String title, int flags, MessageHandler mh, Table params);
}
