/*
 * Spin field for a calendar year; setting the year, directly or through setValue, also passes it
 * to an attached day picker, syncs the spinner and fires a "year" property change.
 */
package nxm.ucl.libg;

import java.util.Calendar;

public class MJYearPicker extends MJSpinField {
	private static final long serialVersionUID = 2012122810331L;

	protected int oldYear;
	protected int startYear;
	protected int endYear;

	private MJMonthPicker monthPicker;
	private MJDayPicker dayPicker;

	public MJYearPicker() {
		// Set Name
		this.setName("MJYearPicker");
		// Set MODEL: full calendar year range, current year selected
		Calendar calendar = Calendar.getInstance();
		this.setMinimum(calendar.getMinimum(Calendar.YEAR));
		this.setMaximum(calendar.getMaximum(Calendar.YEAR));
		// setValue routes to setYear, so this first value fires a change from oldYear's initial 0.
		this.setValue(calendar.get(Calendar.YEAR));
	}

	public void setYear(int year) {
		super.setValue(year, true, false);

		if (this.dayPicker != null) {
			this.dayPicker.setYear(year);
		}

		this.spinner.setValue(this.value); // Update SpinnerNumberModel
		// Property Change
		this.firePropertyChange("year", this.oldYear, this.value);
		// Kept as the old value for the next "year" event.
		this.oldYear = this.value;
	}

	public int getYear() {
		return super.getValue();
	}

	@Override
	public void setValue(int value) {
		this.setYear(value);
	}

	public void setStartYear(int startYear) {
		this.setMinimum(startYear);
	}

	public void setMonthPicker(MJMonthPicker monthPicker) {
		this.monthPicker = monthPicker;
	}

	public void setDayPicker(MJDayPicker dayPicker) {
		this.dayPicker = dayPicker;
	}
}
