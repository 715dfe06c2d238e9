/*
 * Lets a user pick a UTC date and time of day with month, year and day pickers, a time spinner and
 * APPLY and CANCEL buttons. Two calendars are kept apart: calendar holds the picked day and
 * follows the pickers' year, month and day property events, while timeCalendar holds the time of
 * day and follows the spinner. getDate joins the day of one with the hours to milliseconds of the
 * other, and APPLY commits that through setDate, which fires a date property change. The owning
 * GDatePicker receives the same button actions.
 */
package nxm.ucl.libg;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import nxm.sys.inc.MessageHandler;
import nxm.sys.lib.Time;

/**
* <p> Title: MJDatePickerPanel </p>
* <p> Description: a JPanel that contains specially designed <A HREF ="MJDayPicker">MJDayPicker</A>,
*                  <A HREF ="MJYearPicker">MJYearPicker</A>,<A HREF ="MJMonthPicker">MJMonthPicker</A>,
*                  JSpinner
* </p>
* <p> @see GDatePicker, MJDayPicker, MJYearPicker, MJMonthPicker </p>
*/


public class MJDatePickerPanel extends JPanel implements ActionListener, ChangeListener, PropertyChangeListener
{
    private static final long serialVersionUID = 2012122808331L;
    private static final String OK_TEXT     = "APPLY";
    private static final String CANCEL_TEXT = "CANCEL";
    
    /**
     * setCalendar and propertyChange replace this with a changed clone rather than editing it, so
     * property events get distinct old and new objects.
     */
    private Calendar   calendar;
    /**
     * Read by getDate only for its hours, minutes, seconds and milliseconds.
     */
    private Calendar   timeCalendar;
    private JPanel     monthYearPanel;
    private JPanel     timePanel;
    
    private transient GDatePicker     parent;

    /**components in this panel*/
    protected MJYearPicker     yearPicker;
    protected MJMonthPicker    monthPicker;
    protected MJDayPicker      dayPicker;

    //time format delimiter
    protected String           delimiter             = ":";
    protected boolean          timeIsVisible         = true;
    protected JLabel           timeLabel;
    protected JSpinner         timeSpinner;
    protected JComponent       timeEditor;
    protected transient SpinnerModel timeModel;

    protected JPanel           btnPanel;
    protected JButton          okBtn;
    protected JButton          cancelBtn;
    
    /** When used with GDatePicker, has the picker been initialized yet?*/
    private boolean initialized = false;
    
    /**
     * A null time leaves the panel on the current instant. Each picker is linked to the other two
     * and reports its changes to this panel.
     */
    public MJDatePickerPanel(Time time,
                             GDatePicker parent, MessageHandler mh)
    {
        setName("MJDatePickerPanel");

        dayPicker = null;
        monthPicker = null;
        yearPicker = null;
        this.parent = parent;

        calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Cloned before the given time is applied, so it starts at the current instant rather than
        // at time.
        timeCalendar = (Calendar) calendar.clone();
        if(time != null)
            calendar.setTime(time.toDateObject());
        
        setLayout(new BorderLayout());
        
        monthPicker = new MJMonthPicker();
        yearPicker  = new MJYearPicker();
        dayPicker   = new MJDayPicker();
        monthYearPanel = new JPanel();
        monthYearPanel.setLayout(new BorderLayout());
        monthYearPanel.add(monthPicker, BorderLayout.WEST);
        monthYearPanel.add(yearPicker, BorderLayout.EAST);
        monthYearPanel.setBorder(BorderFactory.createEmptyBorder());
            
        monthPicker.addPropertyChangeListener(this);
        yearPicker .addPropertyChangeListener(this);
        dayPicker  .addPropertyChangeListener(this);
        yearPicker .setMonthPicker(monthPicker);
        yearPicker .setDayPicker(dayPicker);
        monthPicker.setYearPicker(yearPicker);
        monthPicker.setDayPicker(dayPicker);
        dayPicker  .setMonthPicker(monthPicker);
        dayPicker  .setYearPicker(yearPicker);

        // For the JSpinner
        timePanel = new JPanel();
        timePanel.setSize(120, 35);
        timePanel.setLayout(new BorderLayout());
        timePanel.setBorder(BorderFactory.createEmptyBorder());
        timePanel.addPropertyChangeListener(this);
        timeLabel = new JLabel("Time (UTC):");
        timeModel   = new MJTimeSpinnerModel();
        timeSpinner = new JSpinner(timeModel);
        JSpinner.DateEditor de = new JSpinner.DateEditor(timeSpinner, "HH:mm:ss.SSS");
        // The spinner shows and parses time of day in UTC, like the day, month and year pickers.
        de.getFormat().setTimeZone(TimeZone.getTimeZone("UTC"));
        timeEditor = de;
        
        timeSpinner.setEditor(timeEditor);
        timeSpinner.addChangeListener(this);
        timePanel.add(timeLabel,   BorderLayout.WEST);
        timePanel.add(timeSpinner, BorderLayout.EAST);
        // The time row sits inside the day picker, at its south edge, not in this panel's own
        // layout.
        dayPicker.add(timePanel, BorderLayout.SOUTH);
          
        // Commit buttons
        btnPanel = new JPanel();
        okBtn     = new JButton(MJDatePickerPanel.OK_TEXT);
        okBtn.setActionCommand(MJDatePickerPanel.OK_TEXT);
        cancelBtn = new JButton(MJDatePickerPanel.CANCEL_TEXT);
        cancelBtn.setActionCommand(MJDatePickerPanel.CANCEL_TEXT);
        btnPanel.setLayout(new BorderLayout());
        btnPanel.setBorder(BorderFactory.createEmptyBorder());
        btnPanel.add(okBtn,     BorderLayout.WEST);
        btnPanel.add(cancelBtn, BorderLayout.EAST);

        /** Action listener/bindings and property change */
        okBtn.addActionListener(this);
        // The parent hears the same APPLY and CANCEL commands, the strings that getOkText and
        // getCancelText return.
        okBtn.addActionListener(parent);
        okBtn.addPropertyChangeListener(this);
        cancelBtn.addActionListener(this);
        cancelBtn.addActionListener(parent);
        cancelBtn.addPropertyChangeListener(this);
        btnPanel.addPropertyChangeListener(this);

        btnPanel.addPropertyChangeListener(this);
            
        add(monthYearPanel, BorderLayout.NORTH);
        add(dayPicker,      BorderLayout.CENTER);
        add(btnPanel,       BorderLayout.SOUTH);
        initialized = true;

        // Old and new value are the same object here, so no calendar event fires; the call only
        // pushes the start date into the pickers and the spinner.
        setCalendar(calendar, true);
    }

    /**Sets the date picked by this panel picker
    * @param c: Calendar, the picked  date (includes time)
    * @param force: boolean, also update the pickers and the time spinner
    */
    private void setCalendar(Calendar c, boolean force) {
        if(c == null)
            return;

        Calendar oldCalendar = calendar;
        calendar = c;
        
        if(force) {
            yearPicker.setYear(c.get(Calendar.YEAR));
            monthPicker.setMonth(c.get(Calendar.MONTH));
            dayPicker.setDay(c.get(Calendar.DAY_OF_MONTH));
            timeSpinner.setValue(c.getTime());
        }
        
        firePropertyChange("calendar", oldCalendar, calendar);
    }

    public Calendar getCalendar() {
      return calendar;
    }

    /**Sets the time picked by this panel picker
    * @param time: Time, the date
    */
    public void setTime(Time time) {
        Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        if(time != null)
          newCal.setTime(time.toDateObject());
        setCalendar(newCal, true);
    }
    
    /**Sets the date picked by this panel picker
     * @param date:   Date, the picked date (with hrs, mins, ss, SSS)
     */
    public void setDate(Date date) {
        calendar.getTime();
        Calendar oldCalendar = (Calendar) calendar.clone();
        calendar.setTime(date);
        setHMSS((Date)timeSpinner.getValue(), true);
        firePropertyChange("date", oldCalendar, calendar);
   }

    /**Returns the date picked by this panel picker
    * @return Date, contains the exact time chosen
    */
    public Date getDate() {
        // Example: calendar at 00:00:00.000 on some day and timeCalendar at 12:30:15.250 give that
        // day at 12:30:15.250 UTC. Both are cloned, so neither stored calendar changes.
        Calendar dayCal = (Calendar) calendar.clone();
        Calendar timeCal = (Calendar)timeCalendar.clone();
        dayCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        dayCal.set(Calendar.MINUTE,      timeCal.get(Calendar.MINUTE));
        dayCal.set(Calendar.SECOND     , timeCal.get(Calendar.SECOND));
        dayCal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
        return dayCal.getTime();
    }

   /**
    * Sets the hours, minutes, seconds and milliseconds of the picked date.
    * 
    * @param date: Date, the time of day to take (hrs, mins, ss, SSS)
    * @param update: boolean, also apply it to the picked calendar
    */
    private void setHMSS(Date date, boolean update) {
        Calendar calClone = (Calendar) calendar.clone();
        // Read in UTC like the spinner editor's format, so the hour shown is the hour stored.
        Calendar newCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        newCal.setTime(date);
        
        calClone.set(Calendar.HOUR_OF_DAY, newCal.get(Calendar.HOUR_OF_DAY));
        calClone.set(Calendar.MINUTE,      newCal.get(Calendar.MINUTE));
        calClone.set(Calendar.SECOND     , newCal.get(Calendar.SECOND));
        calClone.set(Calendar.MILLISECOND, newCal.get(Calendar.MILLISECOND));
        if(calClone != null) {
            if(update) {
                timeCalendar.setTime(calClone.getTime());
                calendar = (Calendar) calClone.clone();
            } else {
                timeCalendar = calClone;
            }
        }
        return;
    }
    
    private void resetDateTime() {
        return;
    }

    public String getOkText() {
        return MJDatePickerPanel.OK_TEXT;
    }

    public String getCancelText() {
        return MJDatePickerPanel.CANCEL_TEXT;
    }
    
    @Override
    public void actionPerformed(ActionEvent evt) {
        if(evt.getActionCommand().equals(MJDatePickerPanel.OK_TEXT)) {
            setDate(getDate());
        } else if(evt.getActionCommand().equals(MJDatePickerPanel.CANCEL_TEXT)) {
        }
    }
        
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if(calendar != null) {
            Calendar calClone = (Calendar) calendar.clone();
            if(evt.getPropertyName().equals("year")) {
                calClone.set(Calendar.YEAR, ((Integer)evt.getNewValue()).intValue());
                setCalendar(calClone, false);
            } else if(evt.getPropertyName().equals("month")) {
                // The value goes straight into Calendar.MONTH, the same zero-based value
                // setCalendar hands to monthPicker.setMonth.
                calClone.set(Calendar.MONTH, ((Integer)evt.getNewValue()).intValue());
                setCalendar(calClone, false);
            } else if(evt.getPropertyName().equals("day")) {
                calClone.set(Calendar.DAY_OF_MONTH, ((Integer)evt.getNewValue()).intValue());
                setCalendar(calClone, false);
            } else if(evt.getPropertyName().equals("date")) {
                calClone.setTime((Date)evt.getNewValue());
                setCalendar(calClone, true);
            }
            else if(evt.getPropertyName().equals("calendar") ||
                    evt.getPropertyName().equals("time")) {
            } 
        }
    }
    
    /**
    * ChangeListener interface. Used on the timePicker to handle Spinners
    * 
    * @param evt:ChangeEvent
    */
    @Override
    public void stateChanged(ChangeEvent evt) {
        // The cast holds because only timeSpinner registers this listener. The new value moves
        // timeCalendar only.
        JSpinner spinner = (JSpinner) evt.getSource();
        Date oldTime = (Date) spinner.getPreviousValue();
        Date newTime = (Date) spinner.getValue();
        setHMSS(newTime, false);
    }

    @Override
    public void setFont(Font font) {
      // JPanel's constructor can call setFont before the pickers exist, so a null dayPicker means
      // construction has not reached them yet.
      super.setFont (font);
      if (dayPicker != null) {
        dayPicker.setFont(font);
        monthPicker.setFont(font);
        yearPicker.setFont(font);
        timeSpinner.setFont(font);
      }
    }
}
