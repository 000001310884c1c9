package com.bralevio.gui.dialog.session;

import com.bralevio.api.stream.VideoFormat;
import com.bralevio.api.util.Constants;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.VideoMixerFormatBox;
import com.bralevio.protocol.SessionProperty;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog that edits the video mixer format through a VideoMixerFormatBox. The result of
 * showDialog reports whether the user confirmed with Ok.
 */
public class VideoMixerFormatDialog extends JDialog implements ActionListener {

	//
	// Constants - string
	//

	private static final String STR_VID_MIX_FMT = Messages.getString("VideoMixerFormatDialog.0");


	//
	// Constants - dimension
	//

	private static final Dimension DIM_DIALOG = new Dimension(600, 300);


	//
	// GUI resources
	//

	private VideoMixerFormatBox vidMixSrc = null;


	//
	// Dialog result
	//

	private boolean isOk = false;


	//
	// Public Methods
	//

	/**
	 * (interface "ActionListener") Event handler (JComponent)
	 *
	 * @param   ev		event ID
	 */
	@Override
	public void actionPerformed(ActionEvent ev)
	{
		String cmd = ev.getActionCommand();
		// Commands are matched against the button labels, so the constants used for the button
		// text and these comparisons must stay aligned.
		if (cmd.equals(Constants.STR_OK)) {
			actHn_Ok();
		}
		else if (cmd.equals(Constants.STR_CANCEL)) {
			actHn_Cancel();
		}
	}


	//
	// Constructor
	//

	VideoMixerFormatDialog(Frame owner)
	{
		// The third argument makes the dialog modal, so showDialog blocks until a button hides the
		// dialog.
		super(owner, STR_VID_MIX_FMT, true);
		setupGui();
	}


	//
	// Package methods
	//

	/**
	 * Sets the video format of the mixer format box.
	 * 
	 * @param	vidFmt			input video format
	 */
	void setVideoFormat(VideoFormat vidFmt)
	{
		vidMixSrc.setVideoFormat(vidFmt);
	}

	/**
	 * Shows this dialog.
	 *
	 * @param	parent		parent component
	 *
	 * @param	refSesProp	session property (not used)
	 *
	 * @return	true when "Ok" is pressed
	 */
	boolean showDialog(Component parent, SessionProperty refSesProp)
	{
		// The result is reset before each show, so closing the window with the title-bar close
		// button counts as cancel.
		isOk = false;
		setLocationRelativeTo(parent);
		setVisible(true);

		// Because setVisible blocks while the dialog is modal, isOk here holds the value set by
		// the button handler.
		return isOk;
	}

	/**
	 * @return	video format after reset
	 */
	VideoFormat resetVideoFormat()
	{
		VideoFormat vidFmt = vidMixSrc.resetVideoFormat();
		return vidFmt;
	}

	/**
	 * @return	selected video format
	 */
	VideoFormat getVideoFormat()
	{
		VideoFormat vidFmt = vidMixSrc.getVideoFormat();
		return vidFmt;
	}


	//
	// Private methods
	//

	/**
	 * Sets up dialog GUI.
	 */
	private void setupGui()
	{
		Component titlePane = setupTitlePane();
		Component mainPane = setupMainPane();
		Component btnPane = setupButtonPane();

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(titlePane, BorderLayout.NORTH);
		contentPane.add(mainPane, BorderLayout.CENTER);
		contentPane.add(btnPane, BorderLayout.SOUTH);

		setSize(DIM_DIALOG);
		// The minimum equals the initial size of 600x300, so the dialog can grow but not shrink.
		setMinimumSize(DIM_DIALOG);
	}

	private Component setupTitlePane()
	{
		JLabel labTitle = new JLabel(STR_VID_MIX_FMT);
		labTitle.setFont(GuiConstants.FONT_TITLE_20PT);

		Box box = Box.createHorizontalBox();
		box.add(labTitle);

		box.setBorder(GuiConstants.BDR_NORTH_PANE);
		return box;
	}

	private Component setupMainPane()
	{
		vidMixSrc = new VideoMixerFormatBox();
		JPanel panel = new JPanel(new BorderLayout());
		// Placing the box in NORTH keeps it at its preferred height instead of stretching it to
		// fill the dialog.
		panel.add(vidMixSrc, BorderLayout.NORTH);

		panel.setBorder(GuiConstants.BDR_EMPTY_LR24);
		return panel;
	}

	private Component setupButtonPane()
	{
		JButton btnOk = new JButton(Constants.STR_OK);
		btnOk.addActionListener(this);

		JButton btnCancel = new JButton(Constants.STR_CANCEL);
		btnCancel.addActionListener(this);

		// Layout the buttons
		JPanel panel = new JPanel();
		panel.add(btnOk);
		panel.add(btnCancel);

		panel.setBorder(GuiConstants.BDR_SOUTH_PANE);
		return panel;
	}


	/**
	 * "Ok" button is pressed.
	 */
	private void actHn_Ok()
	{
		// The flag is set before the dialog is hidden, because hiding it lets showDialog return
		// and read isOk.
		isOk = true;

		// Hide the dialog
		setVisible(false);
	}

	/**
	 * "Cancel" button is pressed.
	 */
	private void actHn_Cancel()
	{
		isOk = false;

		// Hide the dialog
		setVisible(false);
	}
}
