/*
 * Builds the console panel and tree node for one session owner, and mirrors that owner's session
 * events in the GUI. The constructor only stores references, and setup() must run next: it derives
 * the node name, builds a title bar with a close button above a tab holding a
 * SessionPropertyPanel, then registers for session events and adds its node to the console tree.
 * Session events can arrive on any thread, so update() hands each one to the event dispatch
 * thread, where it is dispatched by type. A CLOSED state removes the same tree node from the tree.
 * The close button calls closeSession on CommandExecutor's command thread rather than the UI
 * thread.
 */
package com.bralevio.gui.console;

import com.bralevio.api.event.MemberUpdateReportEvent;
import com.bralevio.api.event.PerformerUpdateReportEvent;
import com.bralevio.api.event.SessionEvent;
import com.bralevio.api.event.SessionEventListener;
import com.bralevio.api.event.SessionExceptionEvent;
import com.bralevio.api.event.SessionOwnerStateEvent;
import com.bralevio.api.session.SessionException;
import com.bralevio.api.session.SessionOwner;
import com.bralevio.api.session.SessionOwnerState;
import com.bralevio.api.system.ObjectId;
import com.bralevio.api.util.Log;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.CloseButton;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.protocol.SessionProperty;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class SessionOwnerPanel extends JPanel implements ConsoleTreeNode, ActionListener, SessionEventListener
{
	/**
	 * Format pattern that setup() fills with the owner id's readable form to make the node and
	 * title text.
	 */
	private static final String FSTR_NODE_NAME = Messages.getString("SessionOwnerPanel.0");
	
	// Commands
	static final String CMD_CLOSE = "CMD_CLOSE";
	//
	
	private ConsoleTree  consTree = null;
	private SessionOwner mfOwn    = null;
	private JTabbedPane  tabPane  = null;
	private DefaultMutableTreeNode dmtNode  = null;
	/**
	 * String form of the owner id, set in setup() and returned as the associated object id.
	 */
	private String       exForm   = null;
	/**
	 * Used both as the tree label and as the panel title, and null until setup() runs.
	 */
	private String       nodeName = null;
	
	
	// TreeNode implementation
	public String toString() {
		// JTree renders a DefaultMutableTreeNode through its user object's toString, so this is
		// the text shown in the console tree.
		return nodeName;
	}
	
	public String getAssociatedObjectId() {
		return exForm;
	}
	
	public String getTreeNodeName() {
		return nodeName;
	}
	//

	
	// ActionListener implementation
	public void actionPerformed(ActionEvent ev) {
		final String cmd = ev.getActionCommand();
		
		// Keeps the session close call off the event dispatch thread.
		CommandExecutor.useCommandThread(
				()-> processAppCommand(cmd, null)
		);
	}
	//
	

	public void processAppCommand(String cmd, Object object) 
	{
		// Any other command is ignored, and the object argument is not used.
		if (cmd.equals(CMD_CLOSE)) {
			cmdHn_Close();
			
		}
	}
	

	// SessionListener implementation
	public synchronized void update(SessionEvent ev) 
	{
		final SessionEvent sesEv = ev;
		
		// Events may come from session threads, so handling is moved to the event dispatch thread,
		// where Swing components may be touched. Synchronization here only serializes the
		// scheduling, not the handling.
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {;
					updateOnEdt(sesEv);
			}
		});
	}
	
	void updateOnEdt(SessionEvent ev) 
	{
		if (ev instanceof SessionOwnerStateEvent) {
			evHn_SessionOwnerState((SessionOwnerStateEvent)ev);
			
		} else
		if (ev instanceof MemberUpdateReportEvent) {
			evHn_MemberUpdateReport((MemberUpdateReportEvent)ev);
			
		} else
		if (ev instanceof PerformerUpdateReportEvent) {
			evHn_PerformerUpdateReport((PerformerUpdateReportEvent)ev);
			
		} else
		if (ev instanceof SessionExceptionEvent) {
			evHn_SessionException((SessionExceptionEvent)ev);
			
		} else { 
			// Event types without a handler are logged as errors, not dropped silently.
			Log.error(ev.toString());
		}
	}
	//
	
	
	SessionOwnerPanel(ConsoleTree consTree, 
					  SessionOwner mfOwn) 
	{
		this.consTree = consTree;
		this.mfOwn = mfOwn;
	}
	
	void setup() {
		exForm = mfOwn.getObjectIdAsString();		
		ObjectId   ownId = mfOwn.getObjectId();
		// nodeName must be set before setupGui(), because setupTitlePanel() reads it for the title
		// label.
		nodeName = String.format(FSTR_NODE_NAME, ownId.getReadableForm());
		setupGui();
		
		// Registration comes after the GUI is built.
		mfOwn.addSessionEventListener(this);
		// The node wraps this panel, so toString() supplies its label, and the same node is
		// removed when the owner reaches CLOSED.
		dmtNode = new DefaultMutableTreeNode(this);
		consTree.addConsolePanel(dmtNode);
	}
	
	
	private void setupGui() 
	{
		JComponent titlePanel = setupTitlePanel();
	
		JComponent tabPanel = setupTabbedPanel();
		tabPanel.setBorder(GuiConstants.BDR_CONS_MAIN_PANE);
	
		JSeparator separator = new JSeparator();
		separator.setBorder(GuiConstants.BDR_EMPTY_TB4);
		
		setLayout(new BorderLayout());
		add(titlePanel,  BorderLayout.NORTH);
		add(tabPanel,    BorderLayout.CENTER);
		add(separator,   BorderLayout.SOUTH);
	}
	
	private JComponent setupTitlePanel() 
	{
		JLabel title = new JLabel(nodeName);
		title.setFont(GuiConstants.FONT_CONS_PANEL_TITLE);
		
		CloseButton btnClose = new CloseButton(true);
		btnClose.setActionCommand(CMD_CLOSE);
		btnClose.addActionListener(this);
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(title, BorderLayout.CENTER);
		panel.add(btnClose, BorderLayout.EAST);
		
		return panel;
	}
		
	private JComponent setupTabbedPanel() 
	{
		tabPane = new JTabbedPane();

		SessionProperty    sesProp = mfOwn.getSessionProperty();
		SessionPropertyPanel sesPropPanel = new SessionPropertyPanel(sesProp);
		sesPropPanel.setBorder(GuiConstants.BDR_CONS_TAB_NORTH);
		
		tabPane.add(sesPropPanel, sesPropPanel.getTitle());
		
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(tabPane, BorderLayout.CENTER);

		return panel;
	}
	
	
	private void cmdHn_Close() 
	{
		mfOwn.closeSession();
	}

	
	private void evHn_SessionOwnerState(SessionOwnerStateEvent ev) 
	{
		SessionOwnerState preStat = ev.getPreviousState();
		SessionOwnerState curStat = ev.getCurrentState();
		
		Log.debug(ev.toString());
		
		// OPENED after REGISTERING takes no action, while a move into CLOSED from any prior state
		// removes the node.
		if (curStat == SessionOwnerState.OPENED &&
			preStat == SessionOwnerState.REGISTERING) 
		{
			
		} else
		if (curStat == SessionOwnerState.CLOSED ) {
			consTree.removeConsolePanel(dmtNode);
		}
	}
	
	private void evHn_MemberUpdateReport(MemberUpdateReportEvent ev) 
	{
		
	}
	
	private void evHn_PerformerUpdateReport(PerformerUpdateReportEvent ev) 
	{
		
	}
	
	private void evHn_SessionException(SessionExceptionEvent ev) 
	{
		SessionException ex = ev.getSesException();
		// Session exceptions are both logged and shown as a warning popup over the main GUI
		// window.
		Log.warning(ex);
		
		MfsGui mfsGui = MfsGui.getInstance();
		PopupMessage.warning(mfsGui, ex.getMessageWithCause());
	}
}
