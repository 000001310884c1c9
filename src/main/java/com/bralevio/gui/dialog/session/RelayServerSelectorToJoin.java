/*
 * Manages the relay-server combo box used when joining a session, and feeds the session selector
 * and the member-name field from the chosen server. `reset()` fills the list with the enabled
 * servers from the system settings, headed by a fixed description entry that means "none chosen".
 * `reset(SessionProperty)` instead pins the list to the server of a given session. A user
 * selection in the combo box triggers `actHn_RelayServerSelected`, which connects to the server.
 * On success it fills the member name and loads the session list into `propSelector`. The
 * `isSelected` flag records whether a reachable server is currently chosen.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.session.RelayServerInfo;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionMember;
import com.bralevio.api.system.SystemException;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.core.message.ConnectionManager;
import com.bralevio.core.message.MessageConnection;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.SessionProperty;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.UUID;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * RelayServerSelectorToJoin class
 *
 */
//=============================================================================
public class RelayServerSelectorToJoin implements ActionListener
{
	//-------------------------------------------------------------------------
	//	Local Resources
	//-------------------------------------------------------------------------
	private static final String		STR_FAILED_TO_GET_SES_PROP
		= Messages.getString("RelayServerSelectorToJoin.0");
	private static final String		STR_NO_SES_TO_JOIN
		= Messages.getString("RelayServerSelectorToJoin.1");

	//-------------------------------------------------------------------------
	//	Local Variables
	//-------------------------------------------------------------------------
	private Component					baseComp	= null;
	/**
	 * Receives either the session list of the chosen server or a reset when no sessions are
	 * available.
	 */
	private SesPropSelector				propSelector	= null;
	private JTextField					txtMemName	= null;
	
	private JComboBox<RelayServerInfo>	cmbRlySvr	= null;
	private DefaultComboBoxModel<RelayServerInfo> mdlRlySvr = null;
	
	/**
	 * Created once and compared by identity, so only this exact object counts as "no server
	 * chosen".
	 */
	private RelayServerInfo				descElem	= null;
	private String						defMemName	= null;
	private boolean						isSelected	= false;

	//-------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ev)
	{
		if (cmbRlySvr == ev.getSource()) {
			actHn_RelayServerSelected();
		}
	}

	//-------------------------------------------------------------------------
	//	Constructor
	//-------------------------------------------------------------------------
	RelayServerSelectorToJoin(Component baseComp,
						SesPropSelector propSelector, JTextField txtMemName)
	{
		this.baseComp	= baseComp;
		this.propSelector	= propSelector;
		this.txtMemName	= txtMemName;
		
		mdlRlySvr = new DefaultComboBoxModel<>();
		
		cmbRlySvr = new JComboBox<>(mdlRlySvr);
		cmbRlySvr.addActionListener(this);
	

		// The description entry reuses the label defined by `RelayServerSelectorToOpen`, so both
		// selectors show the same first line.
		descElem = new RelayServerInfo(RelayServerSelectorToOpen.STR_DESC_RELAY_SERVER, "0.0.0.0", false, false);
	}
	
	//-------------------------------------------------------------------------
	Component getComponent()
	{
		return cmbRlySvr;
	}
	
	//-------------------------------------------------------------------------
	void reset()
	{
		// Rebuilds the list from the current system settings: the description entry first, then
		// only the servers flagged as selected.
		mdlRlySvr.removeAllElements();
		
		//	Portal Server Information
		SystemProperty		sp = SystemProperty.getCurrentProperty();
		RelayServerInfo[]	rlySvrs = sp.getRelayServerInfoArray();
		
		mdlRlySvr.addElement(descElem);
		for (RelayServerInfo rlySvr : rlySvrs) {
			if (rlySvr.isSelected()) {
				mdlRlySvr.addElement(rlySvr);				
			}
		}
		
		// A size of 2 means exactly one usable server; it is selected automatically, and the
		// selection change fires the listener, which connects at once.
		if (mdlRlySvr.getSize() == 2) {
			Object obj = mdlRlySvr.getElementAt(1);
			mdlRlySvr.setSelectedItem(obj);
		}		
	}
	
	//-------------------------------------------------------------------------
	void reset(SessionProperty sesProp)
	{
		// Pins the list to the single portal server recorded in the session property.
		mdlRlySvr.removeAllElements();
		
		RelayServerInfo rlySvr = new RelayServerInfo(
								sesProp.getPortalServerName(),
								sesProp.getPortalServerAddress(),
								true,
								sesProp.isAlwaysRelay());
		
		// The listener is detached while the entry is added, so the automatic first-item selection
		// does not start a connection check; `isSelected` is set directly instead.
		cmbRlySvr.removeActionListener(this);
		
		mdlRlySvr.addElement(rlySvr);
		isSelected = true;
		
		cmbRlySvr.addActionListener(this);
		
		String portalAddr = sesProp.getPortalServerAddress();
		String userName = null;
				
		try {
			//	Connection Manager
			ConnectionManager conMgr = ConnectionManager.getInstance();
			MessageConnection msgCon =
					conMgr.prepareMessageConnection(null, portalAddr);
			// The member name comes from an existing message connection to the portal; a
			// `SystemException` is only shown as a warning, and the default name is then used.
			if (msgCon != null) {
				userName = msgCon.getUserName();
			}					
		} catch (SystemException ex) {
			PopupMessage.warning(baseComp, ex);
		}
		
		if (userName == null) {
			userName = MemberProperty.getDefaultMemberName();
		}
		
		txtMemName.setText(userName);
	}	
	
	//-------------------------------------------------------------------------
	void setEnabled(boolean isEnabled)
	{
		cmbRlySvr.setEnabled(isEnabled);		
	}
	
	//-------------------------------------------------------------------------
	boolean isSelected()
	{
		return isSelected;
	}
	
	//-------------------------------------------------------------------------
	//	Handles an action generated by the Relay Server ComboBox.
	//-------------------------------------------------------------------------
	private void actHn_RelayServerSelected()
	{
		RelayServerInfo selected =
						(RelayServerInfo)cmbRlySvr.getSelectedItem();
		// A null selection occurs while the model is emptied and is ignored.
		if (selected == null) {
			return;
		}
	
		// Choosing the description entry clears the session selector and marks the selector as not
		// selected.
		if (selected == descElem) {
			//	No Relay Server Selected.
			isSelected = false;
			propSelector.reset();
		} else {
			boolean isAvail = checkServerAvailable(selected);
			if (isAvail) {
				isSelected = true;					
			} else {
				isSelected = false;
				// On failure the selection goes back to the description entry, and this handler
				// then takes the no-server branch.
				cmbRlySvr.setSelectedItem(descElem);
			}
		}
	}

	//-------------------------------------------------------------------------
	//	Connects to the selected relay server and loads its session list.
	//-------------------------------------------------------------------------
	private boolean checkServerAvailable(RelayServerInfo selected)
	{
		boolean isAvail = false;
		
		//	Set Hour Glass
		Cursor cursor = baseComp.getCursor();
		// The wait cursor covers the blocking network calls and is restored in `finally` on every
		// path.
		baseComp.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		List<SessionProperty> lsSesProp = null;
		try {
			String svrAddr = selected.getNodeAddress();
		
			//	Try to connect the relay server. 
			ConnectionManager conMgr = ConnectionManager.getInstance();
			// Availability is decided only by this call; if it throws, `isAvail` stays false.
			UUID nodeId = conMgr.resolveNodeId(svrAddr);
			
			// From here on, the result is true even if loading the sessions fails below; such
			// failures only show a warning and clear the session selector.
			isAvail = true;

			//	User name
			String userName = null;
			MessageConnection msgCon =
					conMgr.prepareMessageConnection(nodeId, null);
			if (msgCon != null) {
				userName = msgCon.getUserName();
			}
			if (userName == null) {
				//	Use default name if user name is not setup.
				userName = MemberProperty.getDefaultMemberName();
			}
			
			txtMemName.setText(userName);
				
			//	Session Property List
			lsSesProp = SessionMember.getSessionPropertyList(svrAddr);
			// Both null and empty lists mean there is nothing to join, and the user is told so.
			if (lsSesProp == null || lsSesProp.size() == 0) {
				//	No sessions to join.
				PopupMessage.message(baseComp, STR_NO_SES_TO_JOIN);
				
				propSelector.reset();
			} else {
				//	Reset Property List to login
				propSelector.reset(lsSesProp);	
			}
		} catch (SystemException | SessionException e) {
			// The warning names the server and carries the exception message.
			String	msg = String.format(STR_FAILED_TO_GET_SES_PROP,
					selected.getNodeName(), e.getMessage());
			//	Alert
			PopupMessage.warning(baseComp, msg);
			
			propSelector.reset();
		} finally {
			baseComp.setCursor(cursor);
		}
		
		return isAvail;
	}	
}
//=============================================================================
