package nxm.ucl.libg;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An integer spinner field with a minimum and a maximum. A spin by the user goes through
 * setValue(int), which subclasses may override.
 */
public class MJSpinField extends JPanel {
	private static final long serialVersionUID = 2012122811331L;

	protected JSpinner spinner;
	protected int value;
	/**
	 * Unbounded until setMinimum or setMaximum narrows it.
	 */
	private final SpinnerNumberModel model = new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1);

	public MJSpinField() {
		super(new BorderLayout());
		spinner = new JSpinner(model);
		// The pattern "#" shows plain integers with no grouping separators.
		spinner.setEditor(new JSpinner.NumberEditor(spinner, "#"));
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int v = ((Number) spinner.getValue()).intValue();
				// Only a value that differs from the stored one goes to setValue(int). A spinner
				// update made by setValue(..., show) was already stored, so it is not dispatched
				// again.
				if (v != value) setValue(v);
			}
		});
		add(spinner, BorderLayout.CENTER);
	}

	public void setMinimum(int min) {
		model.setMinimum(min);
	}

	public void setMaximum(int max) {
		model.setMaximum(max);
	}

	public void setValue(int value) {
		setValue(value, true, true);
	}

	/**
	 * Sets the value without calling setValue(int).
	 * @param clamp keep the value within minimum..maximum
	 * @param show also show it in the spinner
	 */
	public void setValue(int value, boolean clamp, boolean show) {
		if (clamp) {
			value = Math.max(value, ((Number) model.getMinimum()).intValue());
			value = Math.min(value, ((Number) model.getMaximum()).intValue());
		}
		// Stored before the spinner is updated, so the change listener sees an equal value and
		// does nothing.
		this.value = value;
		if (show) spinner.setValue(value);
	}

	public int getValue() {
		return value;
	}
}
