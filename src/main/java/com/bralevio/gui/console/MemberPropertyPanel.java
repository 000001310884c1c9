/*
 * Builds a two-column form that shows a session member's module ID, the portal server that owns
 * the session, the session name, and whether incoming streams are received automatically or
 * selectively. The constructor calls setupGui once; it puts each caption in column 0 and its value
 * in column 1, then adds vertical glue below them.
 */
package com.bralevio.gui.console;

import com.bralevio.api.session.MemberProperty;
import com.bralevio.api.system.ObjectId;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.protocol.MemberSetupInfo;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * <b>MemberPropertyPanel</b>
 */
public class MemberPropertyPanel extends JPanel 
{
	/* String table section  */	
	private static final String	STR_TITLE = 			Messages.getString("MemberPropertyPanel.0");
	
	private static final String STR_MEMBER_MODULE   = 	Messages.getString("MemberPropertyPanel.1");
	private static final String STR_SESSION_OWNER   = 	Messages.getString("MemberPropertyPanel.2");
	private static final String STR_SESSION_NAME    = 	Messages.getString("MemberPropertyPanel.3");
	private static final String STR_INCOMING_STREAM = 	Messages.getString("MemberPropertyPanel.4");
	private static final String STR_RECV_AUTOMATICALLY =Messages.getString("MemberPropertyPanel.5");
	private static final String STR_RECV_SELECTIVELY =	Messages.getString("MemberPropertyPanel.6");

	/**
	 * Standard constructor
	 * @param memProp : member information of a session for display
	 */
	MemberPropertyPanel(MemberProperty memProp) 
	{
		super();
		setupGui(memProp);
	}

	/**
	 * Returns panel's title name
	 * @return title name
	 */
	String getTitle()
	{
		return STR_TITLE;
	}

	/**
	 * Sets up this panel GUI.
	 * @param memProp : member information of a session for display
	 */
	private void setupGui(MemberProperty memProp) 
	{
		        
        setLayout(new GridBagLayout());
        // The same two constraint objects serve every row. Because gridy is RELATIVE, each add
        // goes below the last component in that column, so adding captions and values in pairs
        // keeps them on the same row.
        GridBagConstraints col0=new GridBagConstraints();
        GridBagConstraints col1=new GridBagConstraints();
        col0.gridx = 0;
		col1.gridx = 1;
		col1.gridy = GridBagConstraints.RELATIVE;
		col0.gridy = GridBagConstraints.RELATIVE;		
		col1.fill=GridBagConstraints.HORIZONTAL;
		col0.fill=GridBagConstraints.HORIZONTAL;
		col0.insets=GuiConstants.INSETS_TB12_LR08;
		col1.insets=GuiConstants.INSETS_TB12_LR08;
		// Only the value column takes spare width, so captions stay at their preferred width.
		col1.weightx=1;

		MemberSetupInfo memInf = memProp.getMemberSetupInfo();
		// The raw member ID string is wrapped in an ObjectId only so its readable form can be
		// shown.
		ObjectId memId = new ObjectId(memInf.getMemberIdAsString());
        
        add(new JLabel(STR_MEMBER_MODULE), col0);
        add(new JLabel(memId.getReadableForm()), col1);
        
        String svrName = memProp.getSessionProperty().getPortalServerName();
        add(new JLabel(STR_SESSION_OWNER), col0);
        add(new JLabel(svrName), col1);
        
        String sesName = memProp.getSessionProperty().getSessionName();
        add(new JLabel(STR_SESSION_NAME), col0);
        add(new JLabel(sesName), col1);
        
		boolean isAutoReceive = memProp.isAutoReceive();
		String text = null;
		// Only the mode text changes; the caption is the same for both modes.
		if (isAutoReceive) {
			text = STR_RECV_AUTOMATICALLY;
		} else {
			text = STR_RECV_SELECTIVELY;
		}
		add(new JLabel(STR_INCOMING_STREAM), col0);
        add(new JLabel(text), col1);
		
		//  vertical glue
		col0.gridwidth = 2;
		// The glue spans both columns and takes all spare height, so the rows stay at the top.
		// Earlier rows keep a width of one column because col0 is changed only after they were
		// added.
		col0.weighty = 1.0;
		add(Box.createVerticalGlue(), col0);


	}

}
