/*
 * Builds a popup menu with start, stop and close items for one mixer input, named by objId and
 * marked as video or audio. Choosing an item passes its action command to the command thread.
 * There, processAppCommand compares it with the item labels and calls the matching start, stop or
 * delete method on the mixer controller. A StreamException from that call is shown in a warning
 * popup.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.MixerController;
import com.bralevio.api.stream.StreamException;
import com.bralevio.gui.misc.CommandExecutor;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

@SuppressWarnings("serial")
public class MixInPopupMenu extends JPopupMenu implements ActionListener {

	/**
	 * Each label is also its item's action command, because a JMenuItem defaults its command to
	 * its text, so the handlers match commands against these same strings.
	 */
	private static final String STR_START = Messages.getString("MixerInputPopupMenu.0"); //$NON-NLS-1$
	private static final String STR_STOP = Messages.getString("MixerInputPopupMenu.1"); //$NON-NLS-1$
	private static final String STR_CLOSE = Messages.getString("MixerInputPopupMenu.2"); //$NON-NLS-1$
	private MixerController mixCtlr = null;
	private String objId = null;
	private boolean isVidIn = false;

	/** Action event listener. Call sub menu handler in the command executor */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd = ev.getActionCommand();
		CommandExecutor.useCommandThread (()-> processAppCommand(cmd, null));
	}

	/** Sub menu handler to process command requested by user */
	public void processAppCommand(String cmd, Object object) {
		try {
			// isVidIn is fixed in the constructor and decides which set of controller calls
			// handles every command from this menu.
			if (isVidIn)   actHn_CommandForVideoInput(cmd);
			else   actHn_CommandForAudioInput(cmd);
		}
		catch (StreamException ex) {
			// Only StreamException is caught here, and the user sees its message; any other
			// exception leaves the command task.
			PopupMessage.warning(null, ex.getMessage());
		}
	}

	/** Constructor */
	MixInPopupMenu(MixerController mixCtlr, String objId, boolean isVidIn) {
		this.mixCtlr = mixCtlr;
		this.objId = objId;
		this.isVidIn = isVidIn;
		setupGui();
	}

	/** Construct the GUI objects */
	private void setupGui() {
		JMenuItem miStart = new JMenuItem(STR_START);
		miStart.addActionListener(this);
		JMenuItem miStop = new JMenuItem(STR_STOP);
		miStop.addActionListener(this);
		JMenuItem miClose = new JMenuItem(STR_CLOSE);
		miClose.addActionListener(this);

		this.add(miStart);
		this.add(miStop);
		this.add(new Separator());
		this.add(miClose);
	}

	/** Process command for video input */
	private void actHn_CommandForVideoInput(String cmd) throws StreamException {
		// A command that matches none of the three labels falls through and does nothing.
		if (cmd.equals(STR_START))   mixCtlr.startVideoInput(objId);
		else if (cmd.equals(STR_STOP))   mixCtlr.stopVideoInput(objId);
		else if (cmd.equals(STR_CLOSE))   mixCtlr.deleteVideoInput(objId);
	}

	/** Process command for audio input */
	private void actHn_CommandForAudioInput(String cmd) throws StreamException {
		if (cmd.equals(STR_START))   mixCtlr.startAudioInput(objId);
		else if (cmd.equals(STR_STOP))   mixCtlr.stopAudioInput(objId);
		else if (cmd.equals(STR_CLOSE))   mixCtlr.deleteAudioInput(objId);
	}

}
