/*
 * Shows a time in a read-only text field beside a calendar button; the button pops up a date
 * panel, and a date chosen there becomes the widget's Time value. Each constructor and setupBean
 * call open with a start time, which sets the value first and then builds the components, so the
 * panel is created from that value. Choices flow from the panel through actionPerformed or
 * propertyChange into setDate and setValue, which also push the time back into the panel. The
 * dateSelected flag is shared with the popup's overridden setVisible, which uses it to decide
 * whether a hide request is obeyed.
 */
package nxm.ucl.libg;

import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeListener;

import nxm.sys.inc.MessageHandler;
import nxm.sys.lib.Message;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.libg.BeanWidget;
import nxm.sys.libg.GWidget;
import nxm.sys.libg.MBox;
import nxm.sys.libg.MJTextField;
import nxm.sys.libg.Theme;

public class GDatePicker extends GWidget implements ActionListener, BeanWidget, PropertyChangeListener {
	private final int DEBUG_ON = 0;
	private static final String CLASS_CAST_ERROR_MSG	=	"Unable to cast STARTIME argument to Time object.";
	private static final String DEFAULT_SEED			=	"Date/Time:";
	private static final String DEFAULT_FORMAT_STR		=	"yyyy:MM:DD::HH:mm:ss.SSS";

	private int defaultWidth=330;
    private int defaultHeight=50;
    private int popupWidth=220;
    private int popupHeight=220;

    private int timeFieldCols=24;
	private MBox bp;
	private MBox bc;
	private MessageHandler mh;
	
    protected FlowLayout layout;
    protected JLabel seedText;
    protected MJTextField timeField;
    protected JButton calendarButton;
    protected JPopupMenu popup;
    protected ChangeListener changeListener;
    protected MJDatePickerPanel calendarPanel;
	private String seed;
    private Time value;
    /**
     * Set true by OK, Cancel or a day pick, and reset to false when the popup is shown; while it
     * is false the popup ignores hide requests unless they are cancellations.
     */
    protected boolean dateSelected;
    protected Time lastSelectedTime;
    /**
     * Wall-clock millis of the last time the popup was shown, used to drop hide requests that
     * arrive too soon after it opens.
     */
    private double timeJPopupMenuMillis;
    private static final int TOO_QUICK_FOR_USER = 50;

    public GDatePicker() {
		
    }
    
    public GDatePicker(Object parent, String name, int flags, MessageHandler mh) {
    	super("GDatePicker", parent, name, flags, mh);
    	this.mh = mh;
    	open(Time.currentTime());
    	addTo(parent);
    }

	public GDatePicker(Object parent, String name, Time startTime, int flags, MessageHandler mh) {
		super("GDatePicker", parent, name, flags, mh);
		this.mh = mh;
		open(startTime);
		addTo(parent);
	}

	public void setupBean(String name, Object parent, String title,
						  int flags, MessageHandler mh, Table argTable) {
    	double startTimeMs = 0.0;
    	this.mh = mh;

        super.setupBean(name, parent, title, flags, mh, argTable);

        if (argTable != null) {
            // Check to see if we were given starting time information through the bean
            // parameter list. If so, open the date picker with it.
            // Otherwise, default to the current time.
            try {
                if (argTable.size() > 0) {
                    // A table with no entries leaves the start at 0, so the widget opens at the
                    // current time.
                    startTimeMs = argTable.getD("STARTTIME");
                }
            } catch(ClassCastException cce) {
                // A STARTTIME entry that can't be cast is reported as a MidasException that wraps
                // the original cause.
                throw new MidasException(CLASS_CAST_ERROR_MSG, cce);
            }
        }
        // Zero or a negative value falls back to the current time.
        if (startTimeMs > 0) {
        	open(new Time(startTimeMs));
        } else {
        	open(Time.currentTime());
        }
        addTo(parent);
    }

    /**
     * setDate runs before setupComponent; at that point calendarPanel is still null, so setValue
     * skips the panel, and setupComponent then builds the panel from the stored value.
     */
    public void open(Time startTime) {
        super.open();
        setDate(startTime.toDateObject());
        setupComponent();
    }

	/** Refresh the data */
	@Deprecated
	public void paint() {
		refresh();
	}

    public void paintComponent() {
    }
    
    public void paintComponent(Graphics g) {
		super.paintComponent(g);
		updateUI();
	}
    
    private void setupComponent() {
        layout = new FlowLayout();

        pos.w = defaultWidth;
        pos.h = defaultHeight;

        // Instantiate data members.
        timeField = new MJTextField("", timeFieldCols);
        // Depends on getValue(), so this must run after the value is set in open.
        calendarPanel = new MJDatePickerPanel(getValue(), this, mh);

        panel.setSize(pos.w, pos.h);

        // Customize components.
        setupTimeField();
        setupCalendarButton();

        // Construct and configure JPopupMenu for the calendar panel.
        panel.setLayout(layout);
        panel.add(timeField);
        panel.add(calendarButton);
        panel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
        
        popup = new JPopupMenu() {
        	public void setVisible(boolean b) {
        		// Ignore hide requests arriving within 50ms of the popup being shown;
        		// otherwise hide only once a date was chosen or the popup was canceled.
        		if (b) {
        			timeJPopupMenuMillis = System.currentTimeMillis();
        		}
        		// A show always passes. A hide passes only after the grace period: if the popup
        		// was shown at 1000 ms, a hide at 1030 is dropped (1030 is not past 1050), but a
        		// hide at 1060 goes on to the checks below.
        		if (b || System.currentTimeMillis() > (timeJPopupMenuMillis + TOO_QUICK_FOR_USER)) {
	        		// A true value in this client property lets the popup hide even when no date
	        		// was selected.
	        		Boolean isCanceled = (Boolean)this.getClientProperty("JPopupMenu.firePopupMenuCanceled");
	        		if (b || (!b && dateSelected) || ((isCanceled != null) && (!b) && isCanceled.booleanValue())) {
	        			super.setVisible(b);
	        		}
        		}
        	}
        };
        // Makes Swing use a heavyweight window for the popup.
        popup.setLightWeightPopupEnabled(false);
        // Both sizes are 220, so the panel is a 220 by 220 square.
        calendarPanel.setPreferredSize(new Dimension(popupHeight, popupWidth));
        popup.add(calendarPanel);

        // This widget reacts to the day picker's "day" and the panel's "date" property changes in
        // propertyChange().
        calendarPanel.addPropertyChangeListener(this);
        calendarPanel.dayPicker.addPropertyChangeListener(this);

		addListeners();
     }

	private void setupTimeField() {
		timeField.setFont(font);
		timeField.setForeground(theme.cwfg);
		timeField.setBackground(theme.cwbg);
		timeField.setEditable(false);
		timeField.setVisible(true);
		timeField.setColumns(timeFieldCols);
	}
	
	private void setupCalendarButton() {
		URL iconURL = this.getClass().getResource("/nxm/ucl/dat/GDatePickerIconNew.gif");
		ImageIcon icon = new ImageIcon(iconURL);
		
		calendarButton = new JButton(icon) {
			private static final long serialVersionUID = -1913767779079949668L;

			// The button never takes keyboard focus when it is clicked.
			public boolean isFocusable() {
				return false;	
			}
		};
		calendarButton.setSize(32, 32);
		calendarButton.setBorder(BorderFactory.createBevelBorder(0));
		calendarButton.setRolloverEnabled(true);
		calendarButton.setVisible(true);
		calendarButton.addActionListener(this);
	}
	
    public void setBorder(JComponent jComp){
	        Border outer = BorderFactory.createEtchedBorder(Theme.global().cwbh, Theme.global().cwbs);
	        Border inner = BorderFactory.createEtchedBorder(Theme.global().cwbh, Theme.global().cwbs);
	        jComp.setBorder(BorderFactory.createCompoundBorder(outer, inner));
    }

	/**
	 * The action command chooses the branch: the panel's OK text commits the date, its Cancel text
	 * just closes the popup, and any other command opens the popup.
	 */
	public void actionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals(calendarPanel.getOkText())) {
	        dateSelected = true;
	        // Set new date...
	        setDate(calendarPanel.getDate());
	        // Hide popup...
	        if (popup.isVisible())
	            popup.setVisible(false);
	        // Update UI...
	        updateUI();
			// Sent after setDate, so the message carries the newly chosen time.
			sendWidgetMessage(label, 0, getValue());
			refresh();
	    }
	    else if (evt.getActionCommand().equals(calendarPanel.getCancelText())) {
	        // Setting the flag first is what lets the overridden setVisible obey the hide that
	        // follows.
	        dateSelected = true;
	        // Hide popup...
	        if (popup.isVisible())
	            popup.setVisible(false);
	    }
	    else {
	        // Lines the popup's right edge up with the button's right edge; a 32-wide button and a
	        // 220-wide popup give x = -188.
	        int x = calendarButton.getWidth() - (int) popup.getPreferredSize().getWidth();
	        int y = calendarButton.getY() + calendarButton.getHeight();
	
	        popup.show(calendarButton, x, y);
	        // Cleared after showing, so later hide requests are ignored until a choice is made or
	        // the popup is canceled.
	        dateSelected = false;
	    }
	}


    public void propertyChange(final PropertyChangeEvent evt) {
		// A "day" change sets the value and marks the date as chosen but does not hide the popup
		// here; a "date" change sets the value and refreshes the text field.
		if (evt.getPropertyName().equals("day")) {
            dateSelected = true;
            // Set new date...
            setDate(calendarPanel.getDate());
        }
        else if (evt.getPropertyName().equals("date")) {
            // Set new date...
            Date newDate = calendarPanel.getDate();
            setDate(newDate);
            // Update UI...
            updateUI();
        }
    }
 
	protected int processEventMessage(String name, int info, Object data) {
		// When is(1) is false, a right-button event closes the widget and returns 1; every other
		// event returns -1.
		if (button == MouseEvent.BUTTON3 && !is(1)) { close(); return 1; }
		return -1;
	}

	/**
	 * This is more than just a setTheme method call.  It is necessary
	 * here to make sure that the panel piece that we are using for the
	 * date picker gets etched/modified with the new theme.
	 */
	public void setWidgetTheme(Object o) {
		super.setWidgetTheme(o);
		calendarPanel.setForeground(theme.getWidgetForeground());
		calendarPanel.setBackground(theme.getWidgetBackground());
	}
	
	public int processMessage(Message msg) {
        return(super.processMessage(msg));
    }

	

    public void updateUI() {
        if (calendarPanel != null) {
            SwingUtilities.updateComponentTreeUI(popup); 
            calendarPanel.updateUI(); 
        }
        // The text field is filled only once a value exists.
        if (getValue() != null) {
        	timeField.setText(getPrettyTime()); 
        }
    }
    
    private void setDate(Date date) {
    	// The Date is converted to a double through Time.fromDateObject and wrapped in a new Time,
    	// and the refresh follows.
    	double time = Time.fromDateObject(date);
    	Time newTime = new Time(time);
    	
    	setValue(newTime);
    	
        super.refresh();
    }

    private Date getDate() {
		return getValue().toDateObject();
    }


    public Time getValue() {
    	return value;
    }
    
    /**
     * The value is pushed into the calendar panel only once that panel exists, which keeps the two
     * in step after the first open.
     */
    public void setValue(Time value) {
    	this.value = value;
    	
    	if (calendarPanel != null)
    		calendarPanel.setTime(value);
    	
    	super.refresh();
    }
    
    public void setStartTime(Time startTime) {
    	setValue(startTime);
    }
    
    public Time getStartTime() {
        return getValue();
    }

    private String getPrettyTime() {
    	Time currentTime = getValue();
    	StringBuffer prettyOutput = new StringBuffer();

		// The shown text is Time.format of the value's seconds, with argument 6.
		prettyOutput.append(Time.format(currentTime.getSec(), 6));
    	return prettyOutput.toString();
    }

    private String getSeedText() {
        return seedText.getText();
    }

    private void setSeedText(String seed) {
		this.seed = seed;
		seedText.setText(seed);
		
		if ((seedText != null) && (seedText.getText() != null)) {
			int strLen = seedText.getText().length();
			// The label is sized to twice the character count, so "Date/Time:" (10 characters)
			// becomes 20 wide, with height fixHeight.
			seedText.setSize(strLen*2, fixHeight);
		}
    }

}
