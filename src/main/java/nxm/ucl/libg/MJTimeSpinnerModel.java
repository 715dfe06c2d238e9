package nxm.ucl.libg;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.SpinnerDateModel;

import nxm.sys.inc.InternalUseOnly;

/**
 * Spinner date model whose current value is held in a Calendar for a chosen time zone. Java
 * serialization is refused.
 */
public class MJTimeSpinnerModel extends SpinnerDateModel implements Serializable {
	private static final long serialVersionUID = 2011052700292L;

    @InternalUseOnly
	public static final String UNSERIALIZABLE_MJTIMESPINNERMODEL_OBJECT_MESSAGE = "nxm.ucl.libg.MJTimeSpinnerModel does NOT currently support Java Serialization";

	private Calendar date;

	private TimeZone defTimeZone = TimeZone.getTimeZone("UTC");

	/** The lower bound. */
	private transient Comparable start;

	/** The upper bound. */
	private transient Comparable end;

	/**
	 * Starts as 0, which is Calendar.ERA. The constructor's setCalendarField therefore fires a
	 * change unless ERA is passed.
	 */
	private int calendarField;

	public MJTimeSpinnerModel() {
		this(new Date(), TimeZone.getTimeZone("UTC"), null, null, Calendar.DATE);
	}

	/**
	 * Creates a new <code>MJTimeSpinnerModel</code>.
	 * 
	 * @param value
	 *            the current date represented by this model.
	 * @param timeZone
	 *            the time zone of the calendar holding the date.
	 * @param start
	 *            the lower bound for dates represented by this model.
	 * @param end
	 *            the upper bound for dates represented by this model.
	 * @param calendarField
	 *            the field of the date to be modified.
	 */
	public MJTimeSpinnerModel(Date value, TimeZone timeZone, Comparable start, Comparable end, int calendarField) {
		// Validation runs before any field is set. A null bound means that side is unbounded.
		if (value == null) {
			throw new IllegalArgumentException("Null 'value' argument.");
		} else if (start != null && start.compareTo(value) > 0) {
			throw new IllegalArgumentException("Require value on or after start.");
		} else if (end != null && end.compareTo(value) < 0) {
			throw new IllegalArgumentException("Require value on or before end.");
		}
		// The stored calendar uses the time zone given; next/previous roll in that zone too.
		this.date = Calendar.getInstance(timeZone);
		date.setTime(value);

		this.start = start;
		this.end = end;
		setCalendarField(calendarField);
	}

	/**
	 * Returns the calendar field (for example, Calendar.MONTH) that will be
	 * affected by the <code>previousValue</code> and <code>nextValue</code>
	 * methods.
	 * 
	 * @return a calendar field from {@link Calendar#ERA} through
	 *         {@link Calendar#MILLISECOND}.
	 * 
	 * @see #setCalendarField(int)
	 */
	@Override
	public int getCalendarField() {
		return calendarField;
	}

	/**
	 * Returns the date represented by this model.
	 */
	@Override
	public Date getDate() {
		return date.getTime();
	}

	/**
	 * Returns the value of the {@link #start} property, which may be
	 * <code>null</code>.
	 * 
	 * @return The value of the property.
	 */
	@Override
	public Comparable getStart() {
		return this.start;
	}

	/**
	 * Returns the value of the {@link #end} property, which may be
	 * <code>null</code>.
	 * 
	 * @return The value of the property.
	 */
	@Override
	public Comparable getEnd() {
		return this.end;
	}

	/**
	 * Returns the current date represented by this model.
	 * 
	 * @return The date (never <code>null</code>).
	 */
	@Override
	public Object getValue() {
		return date.getTime();
	}

	/**
	 * Returns the next time value for this model: the current time rolled up
	 * by one unit of <code>calendarField</code>. If that value is outside the
	 * bounds (a roll wraps, e.g. 59 s to 0 s), <code>null</code> is returned.
	 * 
	 * @return a <code>java.util.Date</code>.
	 */
	@Override
	public Object getNextValue() {
		Calendar nextCal = Calendar.getInstance(date.getTimeZone());
		nextCal.setTime(date.getTime());
		// roll changes only this field, without carrying into larger ones. With DATE on 31
		// January, the next value is 1 January, not 1 February.
		nextCal.roll(calendarField, true);
		Date nextDate = nextCal.getTime();
		// Returning null tells the spinner there is no next value, so it stays where it is.
		if ((end != null && end.compareTo(nextDate) < 0) || (start != null && start.compareTo(nextDate) > 0)) {
			return null;
		}
		return nextDate;
	}

	/**
	 * Returns the previous time value for this model: the current time rolled
	 * down by one unit of <code>calendarField</code>. If that value is outside
	 * the bounds (a roll wraps, e.g. 0 s to 59 s), <code>null</code> is returned.
	 * 
	 * @return A previous value.
	 */
	@Override
	public Object getPreviousValue() {
		Calendar prevCal = Calendar.getInstance(date.getTimeZone());
		prevCal.setTime(date.getTime());
		prevCal.roll(calendarField, false);
		Date prevDate = prevCal.getTime();
		if ((start != null && start.compareTo(prevDate) > 0) || (end != null && end.compareTo(prevDate) < 0)) {
			return null;
		}
		return prevDate;
	}

	/**
	 * Sets the field of the date that is incremented by the
	 * <code>nextValue</code> and <code>previousValue</code> methods.
	 * 
	 * This method fires a <code>ChangeEvent</code> to all registered listeners
	 * if the <code>calendarField</code> is different from the current setting.
	 * 
	 * @param calendarField
	 *            a calendar field from {@link Calendar#ERA} through
	 *            {@link Calendar#MILLISECOND}.
	 * 
	 * @see #getCalendarField()
	 */
	@Override
	public void setCalendarField(int calendarField) {
		// Rejects indexes outside the Calendar field range, and the two offset fields, which are
		// not meant to be stepped.
		if (calendarField < Calendar.ERA || calendarField >= Calendar.FIELD_COUNT ||
				calendarField == Calendar.ZONE_OFFSET || calendarField == Calendar.DST_OFFSET) {
			throw new IllegalArgumentException("Illegal calendarField");
		}
		if (this.calendarField != calendarField) {
			this.calendarField = calendarField;
			fireStateChanged();
		}
	}

	/**
	 * Sets the start of the range of times represented by this model. This
	 * method fires a state changed event if it results in a change in the
	 * start.
	 * 
	 * @param start
	 *            the start time.
	 */
	@Override
	public void setStart(Comparable start) {
		// Compared by reference, so an equal but distinct object still replaces the bound. The
		// local copy and the superclass copy are kept the same.
		if (this.start != start) {
			this.start = start;
			super.setStart(start);
		}
	}

	/**
	 * Sets the end of the range of times represented by this model. This
	 * method fires a state changed event if it results in a change in the
	 * end.
	 * 
	 * @param end
	 *            the end time.
	 */
	@Override
	public void setEnd(Comparable end) {
		if (this.end != end) {
			this.end = end;
			super.setEnd(end);
		}
	}

	/**
	 * Sets the model's current date/time value, and notifies all registered
	 * listeners. This method throws an <code>IllegalArgumentException</code>
	 * if passed a value that is not an instance of <code>Date</code>.
	 * 
	 * @param value
	 *            the date (<code>null</code> not permitted on this model).
	 * 
	 * @see #getValue()
	 */
	@Override
	public void setValue(Object value) {
		// A null value fails instanceof and is rejected like any non-Date. An equal date fires no
		// event.
		if (value instanceof Date && value != null) {
			if (!date.getTime().equals(value)) {
				Date newDate = (Date) value;
				date.setTime(newDate);
				fireStateChanged();
			}
		} else {
			throw new IllegalArgumentException("Value not a date.");
		}
	}

	/**
	 * Method Required to Explicitly Prevent Serialization
	 * <p><strong>DO NOT</strong> use this method to implement Serialization
	 * It is only internally generated in order to disable it
	 * 
	 * @param oos the ObjectOutputStream parameter
	 * @throws IOException exception
	 */
	private void writeObject(ObjectOutputStream oos) throws IOException {
		// Always throws, so serializing this model fails at runtime despite Serializable.
		throw new UnsupportedOperationException(UNSERIALIZABLE_MJTIMESPINNERMODEL_OBJECT_MESSAGE);
	}
	
	/**
	 * Method Required to Explicitly Prevent Serialization
	 * <p><strong>DO NOT</strong> use this method to implement Serialization
	 * It is only internally generated in order to disable it
	 * 
	 * @param ois the ObjectInputStream parameter
	 * @throws IOException exception
	 * @throws ClassNotFoundException exception
	 */
	private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
		throw new UnsupportedOperationException(UNSERIALIZABLE_MJTIMESPINNERMODEL_OBJECT_MESSAGE);
	}
	
}
