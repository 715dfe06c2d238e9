/*
 * Keeps a 0-based month shared by a combo box of month names and by setMonth. A user selection in
 * the combo box goes through setMonth, which also pushes the month back into the combo box. It can
 * pass the month on to a linked day picker. The year picker reference is only stored here.
 */
package nxm.ucl.libg;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Month chooser (0-based like Calendar.MONTH). A change fires "month" with the new Integer, after
 * the day picker has been told (so it can fit the day into the new month first).
 */
public class MJMonthPicker extends JPanel {
	private static final long serialVersionUID = 2012122812331L;

	/**
	 * getMonths can return a thirteenth entry for calendars with 13 months, so copying the first
	 * 12 keeps combo indexes 0..11 in line with Calendar.MONTH.
	 */
	private final JComboBox<String> combo = new JComboBox<String>(Arrays.copyOf(new DateFormatSymbols().getMonths(), 12));
	/**
	 * -1 means no month yet, so the constructor's first setMonth is never skipped by the equality
	 * check and fires a change from -1.
	 */
	private int month = -1;
	private MJYearPicker yearPicker;
	private MJDayPicker dayPicker;

	public MJMonthPicker() {
		super(new BorderLayout());
		setName("MJMonthPicker");
		add(combo, BorderLayout.CENTER);
		combo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// getSelectedIndex is -1 when nothing is selected, and that must not become a
				// month.
				if (combo.getSelectedIndex() >= 0) setMonth(combo.getSelectedIndex());
			}
		});
		setMonth(Calendar.getInstance().get(Calendar.MONTH));
	}

	public void setMonth(int month) {
		// this.month is set before the combo box is updated. So if setSelectedIndex fires the
		// action listener, the nested setMonth call sees an equal value and returns here instead
		// of repeating the update and the event.
		if (month == this.month) return;
		int old = this.month;
		this.month = month;
		combo.setSelectedIndex(month);
		if (dayPicker != null) dayPicker.setMonth(month);
		firePropertyChange("month", old, month);
	}

	public int getMonth() {
		return month;
	}

	public void setYearPicker(MJYearPicker yearPicker) {
		this.yearPicker = yearPicker;
	}

	public void setDayPicker(MJDayPicker dayPicker) {
		this.dayPicker = dayPicker;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The JPanel constructor can call setFont before this class's field initializers have run,
		// when combo is still null.
		if (combo != null) combo.setFont(font);
	}
}
