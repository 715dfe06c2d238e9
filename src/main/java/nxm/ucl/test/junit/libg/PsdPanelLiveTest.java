/*
 * Builds a PsdPanelLive and clicks its MUTE button twice by calling the button's mouse listeners.
 * Each click must put one LIVEAUDIO message on the MAIN queue, with info 0 and then 1.
 * processMessage must return 0 for SWAPRASTER and -1 for REFRESH.
 */
package nxm.ucl.test.junit.libg;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractButton;

import nxm.sys.lib.Message;
import nxm.sys.lib.MessageQueue;
import nxm.sys.lib.Midas;
import nxm.sys.lib.Results;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.libg.PsdPanelLive;

/** The LIVE tab of psdpanel: MUTE toggles LIVEAUDIO 0/1; only SWAPRASTER is handled. */
public class PsdPanelLiveTest extends NMTestCase {

	public PsdPanelLiveTest(String name) { this(name, (Midas)null); }

	public PsdPanelLiveTest(String name, Midas midas) { super(name, midas); }

	public void testMuteAndMessages() {
		MessageQueue mq = new MessageQueue(getMidas(), this);
		PsdPanelLive live = new PsdPanelLive(getMidas(), mq, new Results(), Color.black, Color.white, "Live", 1);
		AbstractButton mute = GDatePickerTest.find(live, "MUTE");
		MessageQueue main = getMidas().registry.get("MAIN");   // LIVEAUDIO is sent to MAIN
		for (int info = 0; info < 2; info++) {
			MouseEvent click = new MouseEvent(mute, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1);
			// The click is passed straight to the mouse listeners, since doClick fires action
			// events and would not reach mouseClicked.
			for (MouseListener l : mute.getMouseListeners()) l.mouseClicked(click);
			Message m = main.get();
			assertEquals("LIVEAUDIO", m.name);
			assertEquals(info, m.info);
		}
		// A null read after the loop shows that each click queued exactly one message.
		assertNull(main.get());
		assertEquals(0, live.processMessage(new Message("SWAPRASTER", 0, "other")));
		assertEquals(-1, live.processMessage(new Message("REFRESH", 0, null)));
	}
}
