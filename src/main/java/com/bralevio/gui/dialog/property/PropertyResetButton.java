package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.gui.misc.TextButton;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/* Class that implements a button to reset the system property to its default value
 */
public class PropertyResetButton extends TextButton implements ActionListener {
	// STATIC CONSTANTS
	private static final String STR_RESET_TO_DEFAULT =
			Messages.getString("PropertyResetButton.0"); //$NON-NLS-1$
	/**
	 * Format string for the confirmation prompt; it takes one argument, the name the panel returns
	 * from toString.
	 */
	private static final String SFMT_CONFIRM_RESET =
			Messages.getString("SystemPropertyPanel.4"); //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////
	// Member Variables
	// Reference to the property panel which this button belongs to.
	private PropertyPanel propPanel = null;
	////////////////////////////////////////////////////////////////////////////

	/** Constructor
	 * @param propPanel Instance of the property panel
	 */
	public PropertyResetButton(PropertyPanel propPanel) {
		// The button shows the localized "reset to default" label.
		super(STR_RESET_TO_DEFAULT, 0);

		// Memorize the pointer to the property panel
		this.propPanel = propPanel;

		// Setup font
		this.setFont(GuiConstants.FONT_ITEM_14PT);

		// Listen to itself
		this.addActionListener(this);
	}

	/* Invoked when an action occurs.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Get the focused window (or dialog)
		Window window = GuiUtilities.getFocusedWindow();

		// Ask user to reset the system property
		boolean isOk = PopupMessage.confirmation(window,
				String.format(SFMT_CONFIRM_RESET, this.propPanel.toString()));

		// Only the panel this button belongs to is reset, and only after the user confirms; the
		// fresh default property is used just to fill the fields, so nothing is written back until
		// the panel applies its contents.
		if (isOk) {
			// Get the default system property
			SystemProperty defProp = SystemProperty.getDefaultProperty();

			// Reset the property panel to the default property
			this.propPanel.setSystemProperty(defProp);
		}
	}

}
