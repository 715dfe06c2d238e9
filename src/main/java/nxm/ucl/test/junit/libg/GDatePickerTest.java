package nxm.ucl.test.junit.libg;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;

import nxm.sys.inc.MessageHandler;
import nxm.sys.lib.Message;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Table;
import nxm.sys.lib.Time;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.libg.GDatePicker;
import nxm.ucl.libg.MJDatePickerPanel;

/** The date picker widget as a bean: picking a day sets its value, APPLY sends it. */
public class GDatePickerTest extends NMTestCase {

	public GDatePickerTest(String name) { this(name, (Midas)null); }

	public GDatePickerTest(String name, Midas midas) { super(name, midas); }

	/** Gives the test the popup's calendar panel. */
	static class Picker extends GDatePicker {
		MJDatePickerPanel calendar() { return calendarPanel; }
	}

	static AbstractButton find(Container c, String text) {
		return (AbstractButton)find(c, k -> k instanceof AbstractButton && text.equals(((AbstractButton)k).getText()));
	}

	/** The first component under c, depth first, that matches. */
	static Component find(Container c, Predicate<Component> match) {
		for (Component k : c.getComponents()) {
			if (match.test(k)) return k;
			// Depth first: a match inside k wins over later siblings of k.
			if (k instanceof Container) { Component m = find((Container)k, match); if (m != null) return m; }
		}
		return null;
	}

	static Picker picker(int year, int month, int day, MessageHandler mh) {
		Calendar c = Calendar.getInstance();
		c.clear();
		// 12:30 local time. The hour is checked after APPLY to show that picking a day keeps the
		// time of day.
		c.set(year, month, day, 12, 30, 0);
		Table params = new Table();
		params.put("STARTTIME", Time.fromDateObject(c.getTime()));
		Picker gp = new Picker();
		gp.setupBean("DATE", new JPanel(), "Date", 0, mh, params);
		return gp;
	}

	static int dayOf(Time t) {
		Calendar c = Calendar.getInstance();
		c.setTime(t.toDateObject());
		return c.get(Calendar.DAY_OF_MONTH);
	}

	public void testPickDayThenApply() {
		final List<Message> sent = new ArrayList<Message>();
		Picker gp = picker(2020, Calendar.JANUARY, 31, new MessageHandler() {
			public int processMessage(Message m) { sent.add(m); return 0; }
		});
		assertTrue(gp.getParent() instanceof JPanel);
		// 31 January exists, so the start day is kept as given.
		assertEquals(31, dayOf(gp.getValue()));

		// Picking a day in the popup sets the widget's value at once ...
		find(gp.calendar(), "15").doClick();
		assertEquals(15, dayOf(gp.getValue()));
		// Nothing is sent before APPLY.
		assertTrue(sent.isEmpty());

		// ... and APPLY sends it to the handler under the widget's name.
		find(gp.calendar(), "APPLY").doClick();
		assertEquals(1, sent.size());
		assertEquals("DATE", sent.get(0).name);
		assertEquals(15, dayOf((Time)sent.get(0).data));
		// The time of day from STARTTIME survives the day pick.
		assertEquals(12, ((Time)sent.get(0).data).toDateObject().getHours());
	}

	/** Outside UTC, the time set in the "Time (UTC)" spinner is applied as UTC, on the day shown. */
	public void testApplyUtcTimeInOtherZone() {
		TimeZone old = TimeZone.getDefault();
		// New York is UTC-4 in July, so 03:30 UTC on the 15th is 23:30 on the 14th locally.
		// Reading the spinner as local time would give a different instant.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Picker gp = picker(2020, Calendar.JULY, 15, null);
			Calendar u = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			u.clear();
			u.set(2020, Calendar.JULY, 15, 3, 30, 0);   // the user sets 03:30:00.000 (UTC)
			((JSpinner)find(gp.calendar(), k -> k instanceof JSpinner && ((JSpinner)k).getValue() instanceof java.util.Date)).setValue(u.getTime());
			find(gp.calendar(), "APPLY").doClick();
			assertEquals(u.getTime(), gp.getValue().toDateObject());   // 2020-07-15 03:30 UTC
		} finally {
			// Restored even on failure, since the default zone is shared by the whole JVM.
			TimeZone.setDefault(old);
		}
	}
}
