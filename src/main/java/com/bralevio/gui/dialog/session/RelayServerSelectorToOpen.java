/*
 * Lists relay servers in a combo box for opening a session and, when one is picked, fetches the
 * studio status list from it. reset() fills the model with a description placeholder followed by
 * the relay servers flagged as selected in the current system property. Picking a real server
 * resolves its node, loads its studio list, records the results and passes the list to the
 * StudioSelector. If that fails, a warning is shown and the box returns to the placeholder. The
 * caller then reads the outcome through isSelected, isRelayEnabled, getRelayServerAddress and
 * getStudioStatusArray.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.StudioStatus;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class RelayServerSelectorToOpen implements ActionListener {
	/**
	 * Text of the placeholder entry that heads the list; it is package-private so other classes in
	 * the dialog package can use it.
	 */
	static final String STR_DESC_RELAY_SERVER
					= Messages.getString("RelayServerSelector.1");
	private static final String STR_FAILED_TO_GET_STUDIO
					= Messages.getString("RelayServerSelector.3");

	private Component baseComp = null;
	private StudioSelector studioSelector = null;

	private JComboBox<RelayServerInfo> cmbRlySvr = null;
	private DefaultComboBoxModel<RelayServerInfo> mdlRlySvr = null;
	/**
	 * Placeholder entry; the handler recognises it by identity, not equality, so the same instance
	 * must be reused on every reset.
	 */
	private RelayServerInfo descElem = null;

	/**
	 * Studio statuses from the last server checked; null before any check and after a failed one.
	 */
	List<StudioStatus> lsStudioStat = null;

	// result data
	private boolean isSelected = false;
	private boolean isRlyEnabled = false;

	@Override
	public void actionPerformed(ActionEvent ev) {
		// Selecting an item through the model also fires this listener, so the programmatic
		// selections in reset and in the failure path run the handler as well.
		if( cmbRlySvr ==  ev.getSource() ) {
			actHn_RelayServerSelected();
		}
	}

	//------------------------------------------------------------
	// Constructor and callback from owner
	//------------------------------------------------------------

	RelayServerSelectorToOpen(Component baseComp, StudioSelector studioSelector) {
		this.baseComp = baseComp;
		this.studioSelector = studioSelector;

		this.mdlRlySvr = new DefaultComboBoxModel<>();
		this.cmbRlySvr = new JComboBox<>(mdlRlySvr);
		// The listener is registered before reset fills the model, so reset's automatic selection
		// is handled too.
		this.cmbRlySvr.addActionListener(this);

		// Built once here so that every reset re-adds this same instance.
		this.descElem = new RelayServerInfo(STR_DESC_RELAY_SERVER,
				"0.0.0.0", false, false);
	}

	//------------------------------------------------------------
	// Provide access to contained UI parts for owner
	//------------------------------------------------------------

	Component getComponent() { return cmbRlySvr; }

	//------------------------------------------------------------
	// Utility for owner
	//------------------------------------------------------------

	void reset() {
		// Also removes the placeholder, which is added back first.
		mdlRlySvr.removeAllElements();
		SystemProperty sp = SystemProperty.getCurrentProperty();
		RelayServerInfo[] svrInfArray = sp.getRelayServerInfoArray();

		// install description label
		mdlRlySvr.addElement(descElem);

		// install usable relay servers
		for(RelayServerInfo svrInf : svrInfArray) {
			// Only servers flagged as selected in the system property are offered.
			if( svrInf.isSelected() ) {
				mdlRlySvr.addElement(svrInf);
			}
		}

		// select relay server (1st one)
		if (mdlRlySvr.getSize() == 2) {
			// A size of 2 means exactly one usable server after the placeholder; selecting it
			// fires the listener and fetches its studios at once, while with none or several the
			// placeholder stays current.
			Object obj = mdlRlySvr.getElementAt(1);
			mdlRlySvr.setSelectedItem(obj);
		}
	}

	//------------------------------------------------------------
	// access to current data
	//------------------------------------------------------------

	boolean isSelected() { return isSelected; }

	boolean isRelayEnabled() { return isRlyEnabled; }

	/**
	 * Returns the node address of whatever entry is current, including the placeholder, or null
	 * when the model is empty.
	 */
	String getRelayServerAddress() {
		String svrAddr = null;
		RelayServerInfo selected = (RelayServerInfo)cmbRlySvr.getSelectedItem();
		if( selected != null ) {
			svrAddr = selected.getNodeAddress();
		}
		return svrAddr;
	}

	StudioStatus[] getStudioStatusArray() {
		int size = 0;
		if( lsStudioStat != null ) {
			size = lsStudioStat.size();
		}
		// Always returns an array, empty when no list is held, never null.
		StudioStatus[] array = new StudioStatus[size];
		if( size > 0 ) {
			// The array already has the list's size, so toArray fills it in place.
			lsStudioStat.toArray(array);
		}
		return array;
	}

	//------------------------------------------------------------
	// event handling
	//------------------------------------------------------------

	private void actHn_RelayServerSelected() {
		RelayServerInfo selected = (RelayServerInfo)cmbRlySvr.getSelectedItem();
		// The selection is null while the model is empty, for example just after
		// removeAllElements.
		if( selected == null ) { return; }

		if( selected == descElem ) {												// case description
			setResults(false, false);
			// Tells the studio selector to reset without a studio list.
			studioSelector.reset();
		} else {																// case some relay server selected
			// Runs while this listener call is in progress, with a wait cursor shown until it
			// returns.
			boolean isAvail = checkStudioInfo(selected);
			if( isAvail ) {															// case available
				boolean isRlyEnabled = selected.isRelayEnabled();
				setResults(true, isRlyEnabled);
			} else {																// case not available
				setResults(false, false);
				// Selecting the placeholder fires the listener again, which takes the description
				// branch and resets the studio selector.
				cmbRlySvr.setSelectedItem(descElem);
			}
		}
	}

	private void setResults(boolean isSelected, boolean isRlyEnabled) {
		this.isSelected = isSelected;
		this.isRlyEnabled = isRlyEnabled;
	}

	private boolean checkStudioInfo(RelayServerInfo selected) {
		boolean isAvail = false;

		Cursor cursor = baseComp.getCursor();
		baseComp.setCursor(Cursor.getPredefinedCursor( Cursor.WAIT_CURSOR));
		// Cleared first so that a failure leaves null, and the finally block then passes null to
		// the studio selector.
		this.lsStudioStat = null;
		try {
			String svrAddr = selected.getNodeAddress();
			ConnectionManager conMgr = ConnectionManager.getInstance();
			// The node is resolved before the studio list is requested from the same address.
			conMgr.resolveNodeId(svrAddr);

			// get stat of studios in the target server
			this.lsStudioStat = SessionMember.getStudioStatusList(svrAddr);
			// Reached only when both calls above succeed without throwing.
			isAvail = true;
		} catch(SystemException|SessionException e) {
			String msg = String.format(STR_FAILED_TO_GET_STUDIO,
								selected.getNodeName(), e.getMessage());
			PopupMessage.warning(baseComp, msg);
		} finally {
			// Runs on success and failure alike: it restores the saved cursor and hands the studio
			// selector either the new list or null.
			baseComp.setCursor(cursor);

			// update sub panel
			studioSelector.reset(lsStudioStat);
		}

		return isAvail;
	}

}
