/*
 * Shows a session's properties as a read-only two-column grid, with a caption in column 0 and a
 * value in column 1. It has rows for owner module, relay server and session name. It is built once
 * in the constructor from a SessionProperty, and the tab title comes from getTitle().
 */
package com.bralevio.gui.console;

import com.bralevio.api.system.ObjectId;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.SessionProperty;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SessionPropertyPanel extends JPanel 
{
	private static final String STR_TITLE = Messages.getString("SessionPropertyPanel.0");
	private static final String STR_OWNER_MODULE = Messages.getString("SessionPropertyPanel.1");
	private static final String STR_RELAY_SERVER = Messages.getString("SessionPropertyPanel.2");
	private static final String STR_SESSION_NAME = Messages.getString("SessionPropertyPanel.3");
	
	
	SessionPropertyPanel(SessionProperty sesProp) 
	{
		setupGui(sesProp);
	}
	
	
	String getTitle() {
		return STR_TITLE;
	}
	
	
	private void setupGui(SessionProperty sesProp) 
	{
		setLayout(new GridBagLayout());
		
		GridBagConstraints col0 = new GridBagConstraints();
		GridBagConstraints col1 = new GridBagConstraints();
	
		col0.gridx = 0; col1.gridx = 1;
		// A RELATIVE gridy puts each add one row below the last component in that column, so
		// every col0/col1 pair forms one row.
		col0.gridy = col1.gridy = GridBagConstraints.RELATIVE;
		col0.fill = col1.fill = GridBagConstraints.HORIZONTAL;
		col0.insets = col1.insets = GuiConstants.INSETS_TB12_LR08;
		
		// Only the value column takes extra width, so the captions stay at their preferred width.
		col1.weightx = 1.0;

		
		// The owner id is rebuilt from its string form to get its readable form.
		ObjectId ownId = new ObjectId(sesProp.getOwnerIdAsString());
		add(new JLabel(STR_OWNER_MODULE), col0);
		add(new JLabel(ownId.getReadableForm()),   col1);
		
		
		String svrName = sesProp.getPortalServerName();
		add(new JLabel(STR_RELAY_SERVER), col0);
		add(new JLabel(svrName), col1);
		
		String sesName = sesProp.getSessionName();
		add(new JLabel(STR_SESSION_NAME), col0);
		add(new JLabel(sesName), col1);
		
		
		boolean shvd = sesProp.hasSharedVideoMixer();
		
		
		// The glue spans both columns and takes all extra height, which keeps the rows packed at
		// the top.
		col0.gridwidth = 2;
		col0.weighty = 1.0;
		add(Box.createVerticalGlue(), col0);
	}
	
}
