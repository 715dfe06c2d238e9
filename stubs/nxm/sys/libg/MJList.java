// Stand-in for the host framework's class MJList: holds only the members this code base calls.
package nxm.sys.libg;

import javax.swing.JPanel;

/** A list shown as a sortable table. */
public class MJList extends JPanel {
  private static final long serialVersionUID = 1L;
  private final TableSorter sorter;

  public MJList(Object items, int rows, int flags) { sorter = new TableSorter(items, null, null, 0); }
}
