package nxm.ucl.libg;

import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;

import nxm.sys.inc.MessageHandler;
import nxm.sys.lib.MidasException;
import nxm.sys.lib.Table;
import nxm.sys.libg.BeanWidget;
import nxm.sys.libg.GWidget;

/**
 * A simple Swing label widget.
 */
public class GSwingLabel extends GWidget implements BeanWidget {

	private static final String CLASS_CAST_ERROR_MSG	=	"Unable to cast LABELTEXT to a String object.";
	private MessageHandler mh;
	private String labelText = "";
	protected JLabel swingLabel;
	protected JPanel labelPanel;

	public GSwingLabel() { }
    
	/**
	 * Sets up the widget from its bean parameters (LABELTEXT) and adds it to the parent.
	 */
	public void setupBean(String beanDesc, Object parent, String title, 
			int flags, MessageHandler mh, Table quickParms) {
		super.setupBean(beanDesc, parent, title, flags, mh, quickParms);
		this.mh = mh;
		
		if (quickParms != null) {
			try {
				if (quickParms.size() > 0) {
					// getS() may return null; the widget is then added to the parent without being
					// opened.
					labelText = quickParms.getS("LABELTEXT");
				}
			} catch (ClassCastException cce) {
                // A LABELTEXT that is not a String is rethrown as a MidasException with the cause
                // kept.
                throw new MidasException(CLASS_CAST_ERROR_MSG, cce);
            }
		}
		
		if (labelText != null) {
			this.open(labelText);
		}
		
		this.addTo(parent);
	}
	
	/**
	 * Open the widget and add a label showing the given text
	 */
	public void open(String labelText) {
		// A null text reports an error and leaves the widget unopened.
		if (labelText != null) {
			super.open();
			
			int width = (labelText.length() * tw) + bw + bw;
			int height = th + ta;
			
			swingLabel = new JLabel(labelText);
			swingLabel.setVisible(true);
			swingLabel.setSize(width, height);
			// pos and the panel take their size from the label, so all three match.
			pos.w = swingLabel.getWidth();
			pos.h = swingLabel.getHeight();
			panel.setSize(pos.w, pos.h);
			panel.add(swingLabel);	
		} else {
			M.error("LABELTEXT cannot be null.");
		}
	}
	
	/** Refresh the data */
	@Deprecated
	public void paint() {
		refresh();
	}
    
    public void paintComponent(Graphics g) {
		super.paintComponent(g);
	}
    
	protected int processEventMessage(String name, int info, Object data) {
		if (button == MouseEvent.BUTTON3 && !is(1)) { close(); return 1; }
		return -1;
	}
	
	/**
	 * Set string to be label text
	 * @param value
	 */
	public void setValue(Object value) {
		try {
			// A non-String throws ClassCastException and the old text is kept, while null is
			// accepted. A label already shown is updated to the new text.
			labelText = (String) value;
			if (swingLabel != null) {
				swingLabel.setText(labelText);
			}
		} catch (ClassCastException cce) {
			M.error("Could not set a new value, could not cast to a String object.");
		}
	}
	
	/**
	 * Retrieve the label text
	 */
	public Object getValue() {
		return labelText;
	}
	
	/**
	 * Set the label text.
	 * @param labelText
	 */
    public void setLabelText(Object labelText) {
        setValue(labelText);
    }

}
