package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/** Panel that holds setup window for the functions of session terminal.
 */
public class SesNodeFunctions extends PropertyPanel implements ActionListener {
	// STATIC CONSTANTS
	// TITLE OF THIS PANEL
	private static final String TITLE_PANEL =
		Messages.getString("SesNodeFunctions.0"); //$NON-NLS-1$

	// Label text put on the check-box.
	private static final String STR_PORTAL_SERVER =
		Messages.getString("SesNodeFunctions.1"); //$NON-NLS-1$
	private static final String STR_SESSION_SERVER =
		Messages.getString("SesNodeFunctions.2"); //$NON-NLS-1$
	private static final String STR_SHARED_NODE =
		Messages.getString("SesNodeFunctions.3"); //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////
	// Member Variables
	// Check box that indicate/determine if the node works as a portal server.
	private JCheckBox chkPortalSvr = null;
	// Check box that indicate/determine if the node works as a Relay server.
	private JCheckBox chkRlySvr = null;
	// Check box that indicate/determine if the node is a shared node.
	private JCheckBox chkSharedTerm = null;
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Implementation Methods

	/**
	 * @return This node name
	 */
	@Override
	public String toString() {
		// The panel title doubles as the node name shown when listing panels.
		return TITLE_PANEL;
	}

	// このウィンドウの情報を設定する
	@Override
	public void setSystemProperty(SystemProperty p) {
		// Fields are created in setupMainPanel, so this must not run before the panel has been set
		// up.
		this.chkPortalSvr.setSelected(p.isSesPortalServer());
		this.chkRlySvr.setSelected(p.isRelayServer());
		this.chkSharedTerm.setSelected(p.isSesSharedNode());
	}

	// システムプロパティにこのウィンドウの情報を適用する
	@Override
	public void updateSystemProperty(SystemProperty p) {
		p.setSesPortalServer(this.chkPortalSvr.isSelected());
		p.setRelayServer(this.chkRlySvr.isSelected());
		p.setSesSharedNode(this.chkSharedTerm.isSelected());
	}

	/** Invoked when an action occurs.
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// Only the portal and relay boxes are listened to; the shared-node box needs no handler
		// because it is independent of the other two.
		Object src = ev.getSource();
		if (src == this.chkPortalSvr) {
			this.actHn_UpdatedPortalServerCheck();
		} else if (src == this.chkRlySvr) {
			this.actHn_UpdatedServerCheck();
		}
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Overriding Methods (PropertyPanel)

	/* (Non Javadoc)
	 * @see com.bralevio.gui.dialog.property.PropertyPanel#setupMainPanel()
	 */
	@Override
	protected Component setupMainPanel() {
		// Instantiate constituted components.
		this.setupField();

		// Three check boxes stacked in one column; each spans two grid columns so its label gets
		// the full width.
		JPanel pnlGrid = new JPanel(new GridBagLayout());

		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();
		gbcR.fill = GridBagConstraints.BOTH;
		gbcL.fill = GridBagConstraints.BOTH;
		gbcR.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridx = 0; gbcL.gridwidth = 1;
		gbcR.gridx = 1; gbcR.weightx = 1.0;
		gbcL.weightx = 1.0; gbcL.gridwidth = 2;
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
		pnlGrid.add(this.chkPortalSvr, gbcL);
		// A larger top inset separates the relay box from the portal box.
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T08_B01_LR08;
		pnlGrid.add(this.chkRlySvr, gbcL);
		// The widest top gap sets the shared-node option apart from the two mutually exclusive
		// server roles.
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T24_B01_LR08;
		pnlGrid.add(this.chkSharedTerm, gbcL);

		// Placing the grid at NORTH keeps the rows packed at the top instead of stretching over
		// the dialog height.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(pnlGrid, BorderLayout.NORTH);
		return panel;
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Other Methods
	/** Instantiate the components constituted by this panel
	 */
	private void setupField() {
		this.chkPortalSvr = new JCheckBox(STR_PORTAL_SERVER);
		this.chkRlySvr = new JCheckBox(STR_SESSION_SERVER);
		this.chkSharedTerm = new JCheckBox(STR_SHARED_NODE);

		// Only these two boxes get a listener, which keeps the portal and relay roles mutually
		// exclusive.
		this.chkPortalSvr.addActionListener(this);
		this.chkRlySvr.addActionListener(this);
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Event Handlers
	/** Event handler for the check-box of "Portal server"
	 */
	private void actHn_UpdatedPortalServerCheck() {
		boolean isSelected = this.chkPortalSvr.isSelected();
		// Release selection of the check-box for the Relay server
		if (isSelected) {
			// Portal and relay server roles exclude each other, so ticking one clears the other;
			// unticking leaves the other unchanged.
			this.chkRlySvr.setSelected(false);
		}
	}

	/** Event handler for the check-box of "Relay server"
	 */
	private void actHn_UpdatedServerCheck() {
		boolean isSelected = this.chkRlySvr.isSelected();
		// Release selection of the check-box for the Portal server
		if (isSelected) {
			// Mirror of the portal handler: selecting the relay role clears the portal role.
			this.chkPortalSvr.setSelected(false);
		}
	}
	////////////////////////////////////////////////////////////////////////////

}
