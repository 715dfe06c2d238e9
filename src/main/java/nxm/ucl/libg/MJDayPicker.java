package nxm.ucl.libg;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * Day-of-month chooser: a month grid of day buttons (BorderLayout, grid in the centre). It follows
 * the year and month it is given and keeps the day inside the month. A pick fires "day" with
 * the new Integer.
 */
public class MJDayPicker extends JPanel {
	private static final long serialVersionUID = 2012122813331L;

	private final JPanel grid = new JPanel(new GridLayout(0, 7));
	/**
	 * One button per possible day. Only the first daysInMonth() are placed in the grid, but index
	 * day-1 always exists for any day from 1 to 31.
	 */
	private final JToggleButton[] buttons = new JToggleButton[31];
	private int year, month, day;
	private MJMonthPicker monthPicker;
	private MJYearPicker yearPicker;

	public MJDayPicker() {
		super(new BorderLayout());
		setName("MJDayPicker");
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		ButtonGroup group = new ButtonGroup();
		for (int i = 0; i < buttons.length; i++) {
			// A final copy of the index, so each listener keeps its own day.
			final int d = i + 1;
			buttons[i] = new JToggleButton(String.valueOf(d));
			buttons[i].setMargin(new Insets(0, 0, 0, 0));
			buttons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					setDay(d);
				}
			});
			// The group keeps at most one day selected at a time.
			group.add(buttons[i]);
		}
		add(grid, BorderLayout.CENTER);
		layoutMonth();
	}

	/** Lays the days of the month out under the weekday names. */
	private void layoutMonth() {
		grid.removeAll();
		Calendar c = Calendar.getInstance();
		String[] names = new DateFormatSymbols().getShortWeekdays();
		for (int i = 0; i < 7; i++) {
			// Calendar weekdays run 1..7 and getShortWeekdays() is indexed the same way. This
			// starts at the locale's first day and wraps: with MONDAY (2) first, the indexes are
			// 2..7 and then 1.
			grid.add(new JLabel(names[(c.getFirstDayOfWeek() - 1 + i) % 7 + 1], SwingConstants.CENTER));
		}
		c.clear();
		c.set(year, month, 1);
		// Empty cells before the 1st. A month starting on WEDNESDAY (4), with weeks starting on
		// MONDAY (2), gives 2 blanks; the +7 keeps the difference non-negative.
		int blanks = (c.get(Calendar.DAY_OF_WEEK) - c.getFirstDayOfWeek() + 7) % 7;
		for (int i = 0; i < blanks; i++) grid.add(new JLabel());
		int n = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < n; i++) grid.add(buttons[i]);
		// day must already lie within this month. fit() clamps it before calling here.
		buttons[day - 1].setSelected(true);
		grid.revalidate();
		grid.repaint();
	}

	private int daysInMonth() {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Picks a day of the month (kept within the month); fires "day". */
	public void setDay(int day) {
		// Out-of-range picks are clamped: 31 in a 30-day month becomes 30, and 0 becomes 1.
		day = Math.max(1, Math.min(day, daysInMonth()));
		// Selected even when the day is unchanged, so a clamped value is still shown.
		buttons[day - 1].setSelected(true);
		if (day == this.day) return;
		int old = this.day;
		this.day = day;
		firePropertyChange("day", old, day);
	}

	public int getDay() {
		return day;
	}

	/**
	 * Lays out the new month; a day past its end moves to its last day, and that "day" change is
	 * fired by the picker that caused it (before its own "month" or "year"), not as a pick.
	 */
	private void fit(JComponent cause) {
		int n = daysInMonth();
		if (day > n) {
			int old = day;
			day = n;
			((cause != null) ? cause : this).firePropertyChange("day", old, n);
		}
		// Laid out after the clamp, so buttons[day - 1] falls inside the month.
		layoutMonth();
	}

	/** Follows the month (0-based). */
	public void setMonth(int month) {
		this.month = month;
		fit(monthPicker);
	}

	/** Follows the year. */
	public void setYear(int year) {
		this.year = year;
		fit(yearPicker);
	}

	public void setMonthPicker(MJMonthPicker monthPicker) {
		this.monthPicker = monthPicker;
	}

	public void setYearPicker(MJYearPicker yearPicker) {
		this.yearPicker = yearPicker;
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The JPanel constructor can call setFont before the fields are assigned, so buttons may
		// still be null here.
		if (buttons != null && buttons[0] != null) for (JToggleButton b : buttons) b.setFont(font);
	}
}
