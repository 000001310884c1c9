/*
 * Builds and runs a modal dialog that collects what is needed to open a session: a relay server, a
 * studio, a session name and optional shared video mixer settings. The constructor builds every
 * component once, and each `showDialog` call resets the selectors and the mixer panel before
 * showing the dialog again. Button clicks arrive through `actionPerformed`, which sends them to
 * the studio-info, join and cancel handlers. Join validates the inputs, fills a new
 * `SessionProperty`, sets `isOk` and hides the dialog. Hiding the dialog ends the blocking
 * `setVisible(true)` call, and `showDialog` then returns `isOk`.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.stream.ConnectionMode;
import com.bralevio.api.stream.ProtocolType;
import com.bralevio.api.stream.SegmentIo;
import com.bralevio.api.stream.StreamFormat;
import com.bralevio.api.util.Constants;
import com.bralevio.api.util.Log;
import com.bralevio.gui.MfsGui;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.PopupMessage;
import com.bralevio.gui.misc.StringCheck;
import com.bralevio.protocol.PerformerIo;
import com.bralevio.protocol.SessionProperty;
import com.bralevio.protocol.StudioStatus;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * OpenSesDialog class
 *
 */
//=============================================================================
public class OpenSesDialog extends JDialog implements ActionListener
{
	//-------------------------------------------------------------------------
	//	Local Constants
	//-------------------------------------------------------------------------
	static final String		STR_MIXER_NAME
		= "%s(%s)";
	
	//-------------------------------------------------------------------------
	//	Local Resources
	//-------------------------------------------------------------------------
	private static final String		STR_OPEN_SES
		= Messages.getString("OpenSesDialog.0");
	/**
	 * Display strings are loaded once, when the class is loaded; the join, studio-info and cancel
	 * labels also act as button action commands.
	 */
	private static final String		STR_RELAY_SERVER
		= Messages.getString("OpenSesDialog.1");
	private static final String		STR_STUDIO
		= Messages.getString("OpenSesDialog.2");
	private static final String		STR_SESSION_NAME
		= Messages.getString("OpenSesDialog.3");
	private static final String		STR_JOIN
		= Messages.getString("OpenSesDialog.4");
	private static final String		STR_STUDIO_INFO
		= Messages.getString("OpenSesDialog.5");
	private static final String		STR_DEF_SES_NAME
		= Messages.getString("OpenSesDialog.6");
	private static final String		STR_SHARED_VIDEO_MIXER
		= Messages.getString("OpenSesDialog.7");	
	private static final String		STR_SELECT_RELAY_SERVER
		= Messages.getString("OpenSesDialog.8");
	private static final String		STR_SELECT_STUDIO
		= Messages.getString("OpenSesDialog.9");
	private static final String		STR_NO_STUDIO
		= Messages.getString("OpenSesDialog.10");
	private static final String		STR_INVALID_SES_NAME
		= Messages.getString("OpenSesDialog.11");

	//-------------------------------------------------------------------------
	//	Local Variables
	//-------------------------------------------------------------------------
	private RelayServerSelectorToOpen	svrSelector	= null;
	/**
	 * `svrSelector` receives this selector in its constructor, so the studio selector must be
	 * built first.
	 */
	private StudioSelector				studioSelector	= null;	
	private JTextField					txtSesName	= null;
	private SharedMixerSetupPanel		pnlMixSetup	= null;
	
	private StudioDialog				dlgStudio	= null;

	/**
	 * Replaced on each successful join; a cancelled showing leaves the previous value in place.
	 */
	private SessionProperty				sesProp		= null;
	/**
	 * Result of the current showing; it is cleared when the dialog is shown and set to true only
	 * by a successful join.
	 */
	private boolean						isOk		= false;

	//-------------------------------------------------------------------------
	//	Constructor
	//-------------------------------------------------------------------------
	public OpenSesDialog(Frame owner)
	{
		// The third argument makes the dialog modal, so `setVisible(true)` blocks the caller until
		// the dialog is hidden.
		super(owner, STR_OPEN_SES, true);

		setupGui(owner);
	}

	//-------------------------------------------------------------------------
	/**
	 * Shows this dialog.
	 * @param parent
	 *				The component where this dialog is shown.
	 * @return	
	 *				This method returns false if the user pressed "Cancel".
	 */
	public boolean showDialog(Component parent)
	{
		// `setVisible(true)` must run on the Swing event thread; other threads hand the work over
		// with `invokeAndWait` and block until the modal dialog closes.
		if (SwingUtilities.isEventDispatchThread()) {
			showDialogOnEdt(parent);
		} else {
			final Component _parent = parent;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {
					public void run() {
						showDialogOnEdt(_parent);
					}
				});
			} catch (Exception ex) {
				// If the hand-over fails, the exception is only logged and the method returns
				// whatever `isOk` already holds.
				Log.error(ex);
			}
		}
		
		// By now the dialog has been hidden by join (true), by cancel (false) or by the window
		// close button, which leaves the false set at show time.
		return isOk;
	}

	//-------------------------------------------------------------------------
	/**
	 * Returns the session property setup with this dialog.
	 * @return
	 *				The session property.
	 */
	public SessionProperty getSesProperty()
	{
		// Callers should read this only after `showDialog` returned true; otherwise it may be null
		// or belong to an earlier showing.
		return sesProp;
	}

	//-------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ev)
	{
		// A `JButton` without an explicit action command uses its label as the command, so these
		// comparisons depend on the button texts built in `setupButtonPane`.
		String cmd = ev.getActionCommand();

		if (cmd.equals(STR_STUDIO_INFO)) {
			actHn_StudioInfo();
		} else if (cmd.equals(STR_JOIN)) {
			actHn_Join();	
		} else if (cmd.equals(Constants.STR_CANCEL)) {
			actHn_Cancel();
		}
	}
	
	//-------------------------------------------------------------------------
	// Shows the dialog on the Event Dispatch Thread.
	//-------------------------------------------------------------------------
	void showDialogOnEdt(Component parent)
	{
		// Cleared first so that closing the window by its frame button reports a cancel.
		isOk = false;
		
		// Each showing starts from a fresh studio list, relay-server list and video output format
		// list, rather than the previous choices.
		studioSelector.reset();
		svrSelector.reset();
		pnlMixSetup.resetVideoOutputFormatList();
				
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	//-------------------------------------------------------------------------
	// Setup components.
	//-------------------------------------------------------------------------
	private void setupGui(Frame owner)
	{
		Component	titlePane	= setupTitlePane();
		// `setupMainPane` creates the selectors and the mixer panel that `showDialogOnEdt` later
		// resets, so it must run in the constructor before any showing.
		Component	mainPane	= setupMainPane(owner);
		Component	btnPane		= setupButtonPane();
		
		Container	contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titlePane, BorderLayout.NORTH);
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.add(btnPane, BorderLayout.SOUTH);
		
		// The default dialog size is also the minimum size, so the window cannot shrink below its
		// initial layout.
		setSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);
		setMinimumSize(GuiConstants.DEF_DIALOG_WINDOW_SIZE);
	}
	
	//-------------------------------------------------------------------------
	// Sets up the title pane of this dialog.
	//-------------------------------------------------------------------------
	private Component setupTitlePane()
	{
		JLabel labTitle = new JLabel(STR_OPEN_SES);
		labTitle.setFont(GuiConstants.FONT_TITLE_20PT);
		
		Box		box = Box.createHorizontalBox();
		box.add(labTitle);
		box.setBorder(GuiConstants.BDR_NORTH_PANE);
		
		return box;
	}

	//-------------------------------------------------------------------------
	// Sets up the main pane of this dialog.
	//-------------------------------------------------------------------------
	private Component setupMainPane(Frame owner)
	{
		txtSesName	= new JTextField(STR_DEF_SES_NAME);
		
		studioSelector = new StudioSelector(this);
		// The relay server selector is given the studio selector so that choosing a server can
		// drive the studio list.
		svrSelector = new RelayServerSelectorToOpen(this, studioSelector);

		pnlMixSetup = new SharedMixerSetupPanel(owner);
		
		Component comp = layoutComponents();

		JPanel pane = new JPanel(new BorderLayout());
		// Placing the grid at NORTH keeps it at its preferred height at the top when the dialog
		// grows taller.
		pane.add(comp, BorderLayout.NORTH);
		pane.setBorder(GuiConstants.BDR_MAIN_PANE);
		
		return pane;
	}

	//-------------------------------------------------------------------------
	// Layout local components.
	//-------------------------------------------------------------------------
	private Component layoutComponents()
	{
		//	Setup Components
		JPanel pane = new JPanel(new GridBagLayout());
		pane.setBorder(GuiConstants.BDR_INNER_MAIN);
				
		//	Place Components
		GridBagConstraints col0 = new GridBagConstraints();
		GridBagConstraints col1 = new GridBagConstraints();
		// Labels go in column 0 and controls in column 1, so each label/control pair forms one
		// row; only column 1 takes extra width.
		col0.gridx = 0;
		col1.gridx = 1;
		col1.gridy = GridBagConstraints.RELATIVE;
		col0.gridy = GridBagConstraints.RELATIVE;
		col1.fill = GridBagConstraints.HORIZONTAL;
		col0.fill = GridBagConstraints.HORIZONTAL;
		// The insets change from row to row, which spaces the server, studio and session-name rows
		// as one group.
		col0.insets = col1.insets = GuiConstants.INSETS_T16_B01_LR08;
		col0.gridwidth = 1;
		col1.gridwidth = 1;
		col1.weightx = 1;
		
		pane.add(new JLabel(STR_RELAY_SERVER), col0);
		pane.add(svrSelector.getComponent(), col1);

		col0.insets = col1.insets = GuiConstants.INSETS_TB01_LR08;
		
		pane.add(new JLabel(STR_STUDIO), col0);
		pane.add(studioSelector.getComponent(), col1);
		
		col0.insets = col1.insets = GuiConstants.INSETS_T01_B16_LR08;
		
		pane.add(new JLabel(STR_SESSION_NAME), col0);
		pane.add(txtSesName, col1);
		
		// The mixer panel spans both columns on its own row and stretches horizontally.
		col0.insets = GuiConstants.INSETS_T16_B01_LR08;
		col0.gridwidth = 2;
		col0.weightx = 1;
		pane.add(pnlMixSetup, col0);
		
		return pane;
	}

	//-------------------------------------------------------------------------
	// Setup the button pane of this dialog.
	//-------------------------------------------------------------------------
	private Component setupButtonPane()
	{
		JButton		btnStudio = new JButton(STR_STUDIO_INFO);
		btnStudio.addActionListener(this);
		
		JButton		btnJoin = new JButton(STR_JOIN);
		btnJoin.addActionListener(this);
		
		JButton		btnCancel = new JButton(Constants.STR_CANCEL);
		btnCancel.addActionListener(this);
		
		JPanel	pane = new JPanel();
		pane.add(btnStudio);
		pane.add(btnJoin);
		pane.add(btnCancel);
		pane.setBorder(GuiConstants.BDR_SOUTH_PANE);
		
		return pane;
	}
	
	//-------------------------------------------------------------------------
	//	Shows the studio information dialog.
	//-------------------------------------------------------------------------
	private void actHn_StudioInfo()
	{
		StudioStatus[] studios = svrSelector.getStudioStatusArray();
		// A server that yields no studios shows a message instead of an empty studio dialog.
		if (studios.length <= 0) {
			PopupMessage.message(this, STR_NO_STUDIO);
		} else {
			// The studio dialog is created on first use and then reused; its owner is the
			// application frame from `MfsGui`, not this dialog.
			if (dlgStudio == null) {
				MfsGui	mfsGui = MfsGui.getInstance();
				dlgStudio = new StudioDialog(mfsGui);
			}
			
			dlgStudio.showDialog(this, studios);
		}			
	}
	
	//-------------------------------------------------------------------------
	//	Joins into the session.
	//-------------------------------------------------------------------------
	private void actHn_Join()
	{
		// Checks run in order: server, studio, then session name; the first failure shows its
		// message and leaves the dialog open with `isOk` unchanged.
		if (!svrSelector.isSelected()) {
			//	Alert
			PopupMessage.message(this, STR_SELECT_RELAY_SERVER);
			return;	
		}
				
		if (!studioSelector.isSelected()) {
			//	Alert
			PopupMessage.message(this, STR_SELECT_STUDIO);
			return;	
		}
		
		boolean		isRlyEnabled = svrSelector.isRelayEnabled();
		
		// The portal address comes from the server selector, while the relay address used for the
		// session comes from the studio selector.
		String		portalAddr = svrSelector.getRelayServerAddress();
		String		svrAddr = studioSelector.getRelayServerAddress();
		String		studioName = studioSelector.getStudioName();
		String		studioID = studioSelector.getStudioID();
		
		String sesName = txtSesName.getText();
		if (!StringCheck.isValidName(sesName)) {
			PopupMessage.message(this, STR_INVALID_SES_NAME);
			return;
		}
		
		//	Shared Video Mixer		
		SegmentIo	svmSegIo = null;
		boolean 	useSvm = pnlMixSetup.isSelected();
		if (useSvm) {
			// The mixer I/O embeds the session name in its description, so it is built only after
			// the name has passed validation.
			svmSegIo = getSharedVideoMixerIO(sesName);
		}

		//	Setup Session Properties.
		sesProp = new SessionProperty();
		sesProp.setPortalServerAddress(portalAddr);
		sesProp.setRelayServerAddress(svrAddr);
		sesProp.setAlwaysRelay(isRlyEnabled);
		sesProp.setStudioName(studioName);
		sesProp.setStudioID(studioID);
		sesProp.setSessionName(sesName);		
		sesProp.setSharedVideoMixer(useSvm);
		if (useSvm) {
			// A mixer I/O is attached only when the shared mixer is selected; otherwise only the
			// false flag is stored.
			sesProp.setSharedVideoMixerIo(new PerformerIo(svmSegIo));
		}
		
		isOk = true;
		// Hiding the modal dialog returns control to the pending `setVisible(true)` inside
		// `showDialogOnEdt`.
		setVisible(false);
	}
	
	//-------------------------------------------------------------------------
	// Returns the SegmentIo for configuring the shared video mixer.
	//-------------------------------------------------------------------------
	private SegmentIo getSharedVideoMixerIO(String sesName)
	{
		// Builds the mixer segment from the panel's mixing format and output format, with no audio
		// output, over TCP in active connection mode.
		SegmentIo segIo = new SegmentIo();
		
		//	Mixing Video Format
		StreamFormat inVidFmt = pnlMixSetup.getMixingFormat();
		
		// The mixer description is the shared-mixer label followed by the session name in
		// parentheses; for a label "M" and session "Demo" it becomes "M(Demo)".
		String desc = String.format(STR_MIXER_NAME,
						STR_SHARED_VIDEO_MIXER, sesName);

		segIo.configureStreamingMixer(desc, inVidFmt, null);
		
		//	Output Video Format
		StreamFormat outVidFmt = pnlMixSetup.getOutputFormat();
		
		StreamFormat audOutFmt = null; 	//	Audio Format is not specified.
		ProtocolType type = ProtocolType.TCP;
		ConnectionMode mode = ConnectionMode.ACTIVE;
		
		//	Outgoing Stream
		segIo.configureOutgoingStream(outVidFmt, audOutFmt);
		//	Transport Protocol
		segIo.setTransportProtocol(type, mode);

		return segIo;
	}

	//-------------------------------------------------------------------------
	//	Handles the operation to cancel this dialog.
	//-------------------------------------------------------------------------
	private void actHn_Cancel()
	{
		// Same end state as closing the window: the caller gets false and `sesProp` is left
		// untouched.
		isOk = false;
		setVisible(false);
	}
}
//=============================================================================
