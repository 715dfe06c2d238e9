/*
 * Modal or modeless dialog that lists the files found in the chosen AUX directories and returns
 * one name as its value. The constructor parses the option strings, builds the AUX list, creates
 * the Swing components, selects the requested AUXes and fills the file list. formNameList rebuilds
 * that list whenever the AUX selection changes or Refresh is chosen. Picking a file writes a name
 * shaped by the path option into the text field. Open, Cancel or closing the window set info and
 * cancel, which getInfo and getValue report once the dialog is hidden. Each file entry the dialog
 * adds has the form aux + "/" + file, which both the sort comparator and the selection handler
 * depend on.
 */
package nxm.ucl.libg;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Parser;
import nxm.sys.lib.Table;
import nxm.sys.libg.MJPopup;

/**
 *  Dialog for choosing a file from the files found in one or more selected
 *  AUX directories.
 */
@Deprecated
public class MJFileChooser extends JDialog implements ActionListener,
		MJPopup.HasValue {
	private static final long serialVersionUID = 2012122800331L;

	/**
	 * Option names parsed by Parser.mask in the constructor; MODAL and NOEXT below are the bits
	 * tested through is().
	 */
	public static final String optionList = "Modal,NoExt";

	private static final int MODAL = 0x0001; // Modal

	private static final int NOEXT = 0x0002; // Don't add extension on return

	/**
	 * Path option names looked up with Parser.find; FULLPATH, NOPATH, AUXPATH and AUXQUAL are the
	 * results compared in jFileListValueChanged, and FULLPATH is the default passed to the lookup.
	 */
	public static final String pathOptionList = "FullPath,NoPath,AuxPath,AuxQual";

	private static final int FULLPATH = 1; // Return Full Path

	private static final int NOPATH = 2; // Return Filename.Type with no path

	private static final int AUXPATH = 3; // Return AUX/Filename.Type

	private static final int AUXQUAL = 4; // Return Filename.Type{AUX=AUX}

	/**
	 * Values of info: NOTSET until the dialog is closed, then SUBMIT after Open, or CANCEL after
	 * Cancel or the window close box.
	 */
	public static final int NOTSET = 0;
	public static final int SUBMIT = 1;
	public static final int CANCEL = -1;

	/**
	 * Joins aux and file name in each list entry; the selection handler splits at its first
	 * occurrence, and the filename sort compares from it onward.
	 */
	private static final String AUX_FILE_SEPARATOR = "/";

	private transient Midas M; // Parent Midas
	private String seedFilename; // Seed Filename when Frame Displayed
	private String filter;
	private String selectedAuxList; // Selected Aux List
	private int info;

	/**
	 * Built by formAuxList and installed in jAuxList by initComponents, so the constructor must
	 * call formAuxList first.
	 */
	private transient ListModel auxListModel;
	private DataListModel fileListModel;
	private transient FileComparator comparator;

	private int options;
	private int pathOption;
	/**
	 * True after Cancel or window close; getValue then returns null instead of the text field
	 * contents.
	 */
	private boolean cancel;

	// Swing Variables
	private JList jAuxList;
	private JButton jCancelButton;
	private JList jFileList;
	private JPopupMenu jFilesPopupMenu;
	private JComboBox jFilterComboBox;
	private JButton jOpenButton;
	private JTextField jSelectedFilename;

	/*
	 * Stand-alone test constructor used by main, without a Midas instance.
	 */
	private MJFileChooser(Frame parent, String options, String pathOption) {
		this(parent, "FileChooser", // Title
				"seedFilename", // Seed FileName
				"*.tmp|prm", // Filter
				"1|CWD", // Selected AUX List
				options, // Options
				pathOption, // Path Option
				null); // m=null
	}

	/**
	 * Construction Method.
	 * 
	 * @param parent
	 *            Parent Frame
	 * @param title
	 *            Title
	 * @param seedFilename
	 *            Seed FileName
	 * @param filter
	 *            List of filters separated by |
	 * @param selectedAuxList
	 *            List of selected AUX's separated by |
	 * @param options
	 *            List of optional MJFileChooser.options
	 * @param pathOption
	 *            Path Option
	 * @param m
	 *            Midas Instance for default path
	 */
	public MJFileChooser(Frame parent, String title, String seedFilename,
			String filter, String selectedAuxList, String options,
			String pathOption, Midas m) {
		super(parent, title);

		// Initialise private java objects
		this.M = m; // Local Midas Instance
		this.seedFilename = seedFilename;
		this.filter = filter;
		this.selectedAuxList = selectedAuxList;
		this.options = Parser.mask(optionList, options, 0x0000);
		this.pathOption = Parser.find(pathOptionList, pathOption, FULLPATH);
		// Modality follows the Modal option, so with it setVisible(true) blocks until Open, Cancel
		// or close hides the dialog.
		this.setModal(is(MODAL));

		this.fileListModel = new DataListModel();
		this.comparator = new FileComparator();
		// Computed before initComponents because this also creates auxListModel, which
		// initComponents sets on jAuxList; the indices can only be applied once the list exists.
		int[] selectedIndices = this.formAuxList(this.selectedAuxList);

		// After this, initComponents must run before the AUX indices are selected and formNameList
		// is called, since formNameList reads the filter combo box and the AUX list selection.
		// Selecting indices may already trigger a rebuild through jAuxListValueChanged; the
		// explicit call also covers an empty selection.
		this.info = NOTSET;

		// Create GUI
		initComponents();

		// Set AUX Selection
		this.jAuxList.setSelectedIndices(selectedIndices);

		// Sum up list of files and populate file list
		this.formNameList();
	}

	/**
	 * Rescans the selected AUXes with the current filter text; the filter combo has no listener of
	 * its own, so an edited filter takes effect only here or on an AUX selection change.
	 */
	public void refresh() {
		this.formNameList();
	}

	public String getSeedFilename() {
		return this.seedFilename;
	}

	public String getFilter() {
		return this.filter;
	}

	private ListModel getFileListModel() {
		return this.fileListModel;
	}

	public javax.swing.ListModel getAuxListModel() {
		return this.auxListModel;
	}

	@Override
	public int getInfo() {
		return this.info;
	}

	@Override
	public Object getValue() {
		return this.cancel ? null : this.jSelectedFilename.getText();
	}

	/**
	 * Check if input is set.
	 * 
	 * @param mask
	 *            The desired option.
	 * 
	 * @return True if mask is set.
	 */
	protected boolean is(int mask) {
		return (this.options & mask) != 0;
	}

	/**
	 * Builds auxListModel and returns the indices of the AUXes named in selectedAuxList. Without a
	 * Midas instance a fixed list of AUX names is used; otherwise every key of the AUX results
	 * table is taken except READ, WRITE and HOMEPATH.
	 */
	private int[] formAuxList(String selectedAuxList) {
		String[] auxes;
		if (this.M == null) {
			auxes = new String[] { "CWD", "HOME", "DAT", "RAM", "1", "9", "11",
					"12", "99" };
		} else {
			String nrauxm = "|READ|WRITE|HOMEPATH|"; // Non-Restart AUXes
			Table auxTable = this.M.results.getTable("AUX");
			ArrayList<String> list = new ArrayList<String>();

			Table.Iterator ti = auxTable.iterator();
			while (ti.getNext()) {
				String aux = ti.key;
				String auxm = "|" + aux + "|";
				// Wrapping the key in bars makes this a whole-name match against the excluded
				// list, so an AUX whose name merely contains READ is kept.
				if (nrauxm.indexOf(auxm) >= 0) {
					continue;
				}
				list.add(aux);
			}
			auxes = list.toArray(new String[list.size()]);
		}
		auxListModel = new DataListModel(auxes);

		ArrayList<Integer> indices = new ArrayList<Integer>();
		// Both sides are wrapped in bars so names match whole. With "1|CWD", rauxm is "|1|CWD|",
		// which matches CWD (index 0) and 1 (index 4) in the fixed list but not 11, giving {0, 4}.
		// Only the selection string is uppercased; AUX names are compared as stored.
		String rauxm = ("|" + selectedAuxList + "|").toUpperCase();

		int len = auxes.length;
		for (int i = 0; i < len; i++) {
			String aux = "|" + auxes[i] + "|";
			if (rauxm.indexOf(aux) >= 0) {
				indices.add(i);
			}
		}
		// Copied into a primitive array because JList.setSelectedIndices takes int[].
		int[] result = new int[indices.size()];
		for (int j = 0; j < result.length; j++) {
			result[j] = indices.get(j);
		}
		return result;
	}

	/**
	 * Clears and refills the file list from every selected AUX, then sorts it with the shared
	 * comparator.
	 */
	private void formNameList() {
		// String concatenation turns a null selection into "null" rather than throwing.
		String filter = "" + this.jFilterComboBox.getSelectedItem();

		// Filter Root (or Pre-Name) and Extension
		int pos = filter.indexOf('.');
		String root = filter;
		String ext = "*";
		// The filter splits at its first dot into a name root and an extension list. "*.tmp|prm"
		// gives root "*" and ext "tmp|prm", while a filter without a dot keeps the whole text as
		// root and matches any extension.
		if (pos >= 0) {
			root = filter.substring(0, pos);
			ext = filter.substring(pos + 1);
		}

		// Build File List and Populate
		this.fileListModel.removeAllElements();
		Object[] selectedAuxes = this.jAuxList.getSelectedValues();
		// Without a Midas instance there are no AUX paths to list
		if (selectedAuxes != null && this.M != null) {
			for (int j = 0; j < selectedAuxes.length; j++) {
				String aux = (String) selectedAuxes[j];
				String path = this.M.io.getAuxPath(aux);
				String[] files = this.M.io.listFiles(path, root, ext);
				if (files != null) {
					// Each file is added under the aux + "/" prefix that jFileListValueChanged
					// later splits to recover the AUX.
					this.fileListModel.addElements(aux + "/", files);
				}
			}
		}
		// Sorting after all AUXes are added keeps the order chosen in the popup menu across
		// refreshes.
		this.fileListModel.sortBy(this.comparator);
		return;
	}

	/**
	 * Creates the popup menu, lists, buttons and fields, wires their listeners to this dialog and
	 * lays them out with GroupLayout. Must run after formAuxList and before anything reads the
	 * Swing fields.
	 */
	private void initComponents() {
		this.jFilesPopupMenu = new JPopupMenu();
		// Menu Item
		JMenuItem jRefreshMenuItem = new JMenuItem();
		JSeparator jSeparator1 = new JSeparator();
		JRadioButtonMenuItem jSortByAuxMenuItem = new JRadioButtonMenuItem();
		JRadioButtonMenuItem jSortByFilenameMenuItem = new JRadioButtonMenuItem();
		JSeparator jSeparator2 = new JSeparator();
		JRadioButtonMenuItem jSortAscending = new JRadioButtonMenuItem();
		JRadioButtonMenuItem jSortDescending = new JRadioButtonMenuItem();
		ButtonGroup sortOptionGroup = new ButtonGroup();
		ButtonGroup sortOrderGroup = new ButtonGroup();
		// Dialog Components
		JScrollPane auxListScrollPane = new JScrollPane();
		this.jAuxList = new JList();
		JScrollPane fileListScrollPane = new JScrollPane();
		this.jFileList = new JList();
		this.jOpenButton = new JButton();
		this.jCancelButton = new JButton();
		this.jSelectedFilename = new JTextField();
		this.jFilterComboBox = new JComboBox();
		JLabel jAuxLabel = new JLabel();
		JLabel jFilenameLabel = new JLabel();
		JLabel jFilterLabel = new JLabel();
		JLabel jFilesLabel = new JLabel();

		this.jFilesPopupMenu.setToolTipText("");
		this.jFilesPopupMenu.setLabel("hi");
		this.jFilesPopupMenu.setName("");

		// actionPerformed dispatches on each item's text, which Swing uses as the default action
		// command; this one matches the "Refresh" prefix, so renaming any menu item or button
		// needs a matching change there.
		jRefreshMenuItem.setText("Refresh List");
		jRefreshMenuItem.setToolTipText("Refresh Files List");
		jRefreshMenuItem.addActionListener(this);
		this.jFilesPopupMenu.add(jRefreshMenuItem);
		this.jFilesPopupMenu.add(jSeparator1);

		sortOptionGroup.add(jSortByAuxMenuItem);
		// The initial radio choices, Sort By AUX and Ascending, match the comparator defaults skip
		// = null and ascending = true.
		jSortByAuxMenuItem.setSelected(true);
		jSortByAuxMenuItem.setText("Sort By AUX");
		jSortByAuxMenuItem.setToolTipText("Sort By AUX, then Filename");
		jSortByAuxMenuItem.addActionListener(this);
		this.jFilesPopupMenu.add(jSortByAuxMenuItem);

		sortOptionGroup.add(jSortByFilenameMenuItem);
		jSortByFilenameMenuItem.setText("Sort By Filename");
		jSortByFilenameMenuItem.setToolTipText("Sort By Filename");
		jSortByFilenameMenuItem.addActionListener(this);
		this.jFilesPopupMenu.add(jSortByFilenameMenuItem);
		this.jFilesPopupMenu.add(jSeparator2);

		sortOrderGroup.add(jSortAscending);
		jSortAscending.setSelected(true);
		jSortAscending.setText("Ascending");
		jSortAscending.setToolTipText("Ascending Sort Order");
		jSortAscending.addActionListener(this);
		this.jFilesPopupMenu.add(jSortAscending);

		sortOrderGroup.add(jSortDescending);
		jSortDescending.setText("Descending");
		jSortDescending.setToolTipText("Descending Sort Order");
		jSortDescending.addActionListener(this);
		this.jFilesPopupMenu.add(jSortDescending);

		// Closing is routed to formWindowClosing, so the close box behaves like Cancel and only
		// hides the dialog.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setTitle(this.getTitle());
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				formWindowClosing(evt);
			}
		});

		auxListScrollPane.setMaximumSize(this.jAuxList.getMaximumSize());
		auxListScrollPane.setMinimumSize(this.jAuxList.getMinimumSize());
		auxListScrollPane.setPreferredSize(this.jAuxList.getPreferredSize());

		this.jAuxList.setModel(this.getAuxListModel());
		this.jAuxList.setMaximumSize(new Dimension(50, 0));
		this.jAuxList.setMinimumSize(new Dimension(30, 40));
		this.jAuxList.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent evt) {
				jAuxListValueChanged(evt);
			}
		});
		auxListScrollPane.setViewportView(this.jAuxList);

		fileListScrollPane.setMaximumSize(this.jFileList.getMaximumSize());
		fileListScrollPane.setMinimumSize(this.jFileList.getMinimumSize());
		fileListScrollPane.setPreferredSize(this.jFileList.getPreferredSize());

		this.jFileList.setModel(this.getFileListModel());
		this.jFileList
				.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.jFileList.setMinimumSize(new Dimension(100, 40));
		this.jFileList
				.addListSelectionListener(new ListSelectionListener() {
					@Override
					public void valueChanged(ListSelectionEvent evt) {
						jFileListValueChanged(evt);
					}
				});
		// Popups are checked on both press and release because the popup trigger arrives on
		// different mouse events on different platforms.
		this.jFileList.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent evt) {
				displayPopupMenu(evt);
			}

			@Override
			public void mouseReleased(MouseEvent evt) {
				displayPopupMenu(evt);
			}
		});
		fileListScrollPane.setViewportView(this.jFileList);

		this.jOpenButton.setText("Open");
		this.jOpenButton.addActionListener(this);

		this.jCancelButton.setText("Cancel");
		this.jCancelButton.addActionListener(this);

		this.jSelectedFilename.setText(this.getSeedFilename());

		// The filter is editable; a typed filter is read only when formNameList next runs.
		this.jFilterComboBox.setEditable(true);
		this.jFilterComboBox
				.setModel(new DefaultComboBoxModel<String>(new String[] { this
						.getFilter() }));
		this.jFilterComboBox
				.setToolTipText("Filter Format =  *.extension1|extension2|extension3|...");

		jAuxLabel.setLabelFor(this.jAuxList);
		jAuxLabel.setText("AUXes");
		jAuxLabel.setToolTipText("AUX Selection List");
		jAuxLabel.setFocusable(false);
		jAuxLabel.setOpaque(true);

		jFilenameLabel.setLabelFor(this.jSelectedFilename);
		jFilenameLabel.setText("File Name");

		jFilterLabel.setLabelFor(this.jFilterComboBox);
		jFilterLabel.setText("Filter");

		jFilesLabel.setLabelFor(this.jFileList);
		jFilesLabel.setText("Files");
		jFilesLabel.setToolTipText("Files Selection List");

		// Two columns over a button row: labels and the AUX list on the left; filter, filename,
		// files label and file list on the right; Open and Cancel aligned right beneath.
		GroupLayout layout = new GroupLayout(this.getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addGroup(
								GroupLayout.Alignment.TRAILING,
								layout.createSequentialGroup().addComponent(
										this.jOpenButton).addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(this.jCancelButton))
								.addGroup(
										layout.createSequentialGroup()
												.addGroup(
														layout
																.createParallelGroup(
																		GroupLayout.Alignment.TRAILING)
																.addComponent(
																		jFilenameLabel,
																		GroupLayout.Alignment.LEADING)
																.addComponent(
																		jFilterLabel,
																		GroupLayout.Alignment.LEADING)
																.addComponent(
																		jAuxLabel,
																		GroupLayout.Alignment.LEADING,
																		GroupLayout.DEFAULT_SIZE,
																		90,
																		Short.MAX_VALUE)
																.addComponent(
																		auxListScrollPane,
																		GroupLayout.Alignment.LEADING,
																		GroupLayout.DEFAULT_SIZE,
																		90,
																		Short.MAX_VALUE))
												.addPreferredGap(
														LayoutStyle.ComponentPlacement.RELATED)
												.addGroup(
														layout
																.createParallelGroup(
																		GroupLayout.Alignment.TRAILING)
																.addComponent(
																		this.jFilterComboBox,
																		0, 235,
																		Short.MAX_VALUE)
																.addComponent(
																		this.jSelectedFilename,
																		GroupLayout.DEFAULT_SIZE,
																		235,
																		Short.MAX_VALUE)
																.addComponent(
																		jFilesLabel,
																		GroupLayout.DEFAULT_SIZE,
																		235,
																		Short.MAX_VALUE)
																.addComponent(
																		fileListScrollPane,
																		GroupLayout.DEFAULT_SIZE,
																		235,
																		Short.MAX_VALUE))))
						.addContainerGap()));
		// Vertically: the two list labels, the two lists growing from 156 pixels, then the
		// filename row, the filter row and the buttons.
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout
								.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
								.addComponent(jAuxLabel).addComponent(
										jFilesLabel)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.LEADING).addComponent(
								auxListScrollPane, GroupLayout.DEFAULT_SIZE,
								156, Short.MAX_VALUE).addComponent(
								fileListScrollPane, GroupLayout.DEFAULT_SIZE,
								156, Short.MAX_VALUE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout
								.createParallelGroup(
										GroupLayout.Alignment.BASELINE)
								.addComponent(jFilenameLabel).addComponent(
										this.jSelectedFilename,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.TRAILING).addComponent(
								this.jFilterComboBox,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addComponent(
								jFilterLabel)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addGroup(
						layout.createParallelGroup(
								GroupLayout.Alignment.BASELINE).addComponent(
								this.jCancelButton).addComponent(
								this.jOpenButton)).addContainerGap()));
		this.pack();
	}

	/**
	 * Marks the result as cancelled and hides the dialog without disposing it, so the caller can
	 * still read getInfo and getValue.
	 */
	private void formWindowClosing(WindowEvent evt) {
		this.cancel = true;
		this.info = CANCEL;
		this.setVisible(false);
	}

	private void jFileListValueChanged(ListSelectionEvent evt) {
		// Skips intermediate events while the user is still dragging the selection.
		if (!evt.getValueIsAdjusting()) { // System and User Feedback
			// Change Filename
			String selected = (String) this.jFileList.getSelectedValue();
			// Null occurs when the selection is cleared, as when formNameList empties the list.
			if (selected == null) {
				return; // Extreme Events
			}
			// Each entry added by formNameList carries the aux prefix, so the separator is
			// present; indexOf takes a literal string, not a pattern.
			int index = selected.indexOf(AUX_FILE_SEPARATOR); // Java Not RegEx
			String aux = selected.substring(0, index);
			String name = selected.substring(index + 1);

			// Ensure no .extension if not wanted
			int dotIndex = name.lastIndexOf('.');
			// dotIndex > 0 keeps names that start with a dot, such as ".rc", whole, while
			// "data.tmp" becomes "data".
			if (this.is(NOEXT) && dotIndex > 0) {
				name = name.substring(0, dotIndex);
			}

			// Example for entry "HOME/data.tmp": NOPATH gives "data.tmp", AUXPATH "HOME/data.tmp"
			// and AUXQUAL "data.tmp{AUX=HOME}". The default full path prepends the AUX path
			// returned by the Midas I/O without adding a separator.
			String filename;
			if (this.pathOption == NOPATH) {
				filename = name;
			} else if (this.pathOption == AUXPATH) {
				filename = aux + AUX_FILE_SEPARATOR + name;
			} else if (this.pathOption == AUXQUAL) {
				filename = name + "{AUX=" + aux + "}";
			} else {
				// With no Midas instance there is no AUX path, and only the name is returned.
				String path = (this.M == null) ? "" : this.M.io.getAuxPath(aux);
				filename = path + name;
			}
			this.jSelectedFilename.setText(filename);
			// Widens the field's column hint to fit the new name.
			this.jSelectedFilename.setColumns(filename.length());
		}
	}

	/**
	 * Shows the sort and refresh menu at the mouse position when the event is the platform's popup
	 * trigger.
	 */
	private void displayPopupMenu(MouseEvent evt) {
		if (evt.isPopupTrigger()) {
			this.jFilesPopupMenu.show(evt.getComponent(), evt.getX(), evt
					.getY());
		}
	}

	/**
	 * Rebuilds the file list only for the final selection event of a change.
	 */
	private void jAuxListValueChanged(ListSelectionEvent evt) {
		if (!evt.getValueIsAdjusting()) {
			this.formNameList();
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Dispatches on the action command, which for every component here is its text. The sort
		// items resort only when the setting actually changes; the comparator keeps its state, so
		// later refreshes sort the same way.
		String actionCommand = evt.getActionCommand();
		if (actionCommand.startsWith("Refresh")) {
			this.refresh();
		} else if (actionCommand.equals("Open")) {
			// Open clears cancel so getValue returns the text field, sets SUBMIT and hides the
			// dialog; a modal setVisible(true) returns after this.
			this.cancel = false;
			this.info = SUBMIT;
			this.setVisible(false);
		} else if (actionCommand.equals("Cancel")) {
			this.cancel = true;
			this.info = CANCEL;
			this.setVisible(false);
		} else if (actionCommand.equals("Sort By Filename")) {
			// A skip of "/" makes the comparator start each entry at the separator, ordering by
			// filename regardless of AUX.
			if (!AUX_FILE_SEPARATOR.equals(this.comparator.skip)) {
				this.comparator.skip = AUX_FILE_SEPARATOR;
				this.fileListModel.sortBy(this.comparator);
			}
		} else if (actionCommand.equals("Sort By AUX")) {
			if (this.comparator.skip != null) {
				this.comparator.skip = null;
				this.fileListModel.sortBy(this.comparator);
			}
		} else if (actionCommand.equals("Ascending")) {
			if (!this.comparator.ascending) {
				this.comparator.ascending = true;
				this.fileListModel.sortBy(this.comparator);
			}
		} else if (actionCommand.equals("Descending")) {
			if (this.comparator.ascending) {
				this.comparator.ascending = false;
				this.fileListModel.sortBy(this.comparator);
			}
		} else {
			// Any other command is only reported, through Midas info when available and otherwise
			// on standard output.
			String message = "MJFileChooser: Unsupported ActionEvent=" + evt;
			if (this.M != null) {
				this.M.info(message);
			} else {
				System.out.println(message);
			}
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String[] args) {
		// Optional first and second arguments are the option and path option strings; missing ones
		// stay null for the parsers.
		final String options;
		if (args.length > 0) {
			options = args[0];
		} else {
			options = null;
		}
		final String pathOption;
		if (args.length > 1) {
			pathOption = args[1];
		} else {
			pathOption = null;
		}

		// The dialog is built on the event dispatch thread, as Swing requires.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The frame only owns the dialog and is never shown.
				JFrame frame = new JFrame();
				new MJFileChooser(frame, options, pathOption).setVisible(true);
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			}
		});
	}

	// Custom Comparators
	private static class FileComparator implements Comparator<Object> {
		/**
		 * When non-null, a string in which skip occurs after position 0 is compared from that
		 * occurrence onward; null compares whole entries, which orders by AUX first.
		 */
		protected String skip = null;
		/**
		 * False negates every comparison result, giving descending order.
		 */
		protected boolean ascending = true;
		/**
		 * Collator compares strings by the default locale's rules rather than by raw char codes.
		 */
		private Comparator<Object> comparator = Collator.getInstance();

		protected FileComparator() {
			/* empty */
		}

		@Override
		public int compare(Object o1, Object o2) {
			// For Strings, optionally compare from the skip string onward
			if (skip != null && o1 instanceof String && o2 instanceof String) {
				String s1 = (String) o1;
				String s2 = (String) o2;
				int index1 = s1.indexOf(skip);
				int index2 = s2.indexOf(skip);
				// index > 0 means a string with skip at its start, or without it, is compared
				// whole. Example with skip "/": "HOME/b.tmp" and "CWD/a.tmp" become "/b.tmp" and
				// "/a.tmp", so the CWD entry sorts first.
				if (index1 > 0) {
					o1 = s1.substring(index1);
				}
				if (index2 > 0) {
					o2 = s2.substring(index2);
				}
			}
			int result = comparator.compare(o1, o2); // Compare Possible Objects
			if (!ascending) {
				result = -result; // Ascending or not ...
			}
			return result;
		}
	}
}
