/*
 * Sets up a GSwingLabel bean with a LABELTEXT parameter and no message handler. It checks that the
 * bean joined the given parent and that its panel's first component is a JLabel showing the text.
 */
package nxm.ucl.test.junit.libg;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nxm.sys.lib.Midas;
import nxm.sys.lib.Table;
import nxm.sys.test.junit.NMTestCase;
import nxm.ucl.libg.GSwingLabel;

/** The label widget shows its LABELTEXT bean parameter. */
public class GSwingLabelTest extends NMTestCase {

	public GSwingLabelTest(String name) { this(name, (Midas)null); }

	public GSwingLabelTest(String name, Midas midas) { super(name, midas); }

	public void testLabelText() {
		Table params = new Table();
		params.put("LABELTEXT", "Hello");
		JPanel parent = new JPanel();
		GSwingLabel gl = new GSwingLabel();
		gl.setupBean("LBL", parent, "Label", 0, null, params);
		assertSame(parent, gl.getParent());
		assertEquals("Hello", ((JLabel)gl.panel.getComponent(0)).getText());

	}
}
