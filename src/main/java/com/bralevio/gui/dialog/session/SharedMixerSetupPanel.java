package com.bralevio.gui.dialog.session;

import com.bralevio.api.stream.VideoFormat;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * A class implements GUI components of the video-mixer setup.
 */
public class SharedMixerSetupPanel
extends JPanel
implements ActionListener {
	//====================================================
	// consts
	/** The description of the video-mixer setup. */
	private static final String STR_SETUP_SVM =Messages.getString("SharedVideoMixerSetupPanel.0"); //$NON-NLS-1$
	/** The label of the button for the mixing format. */
	private static final String STR_MIXING_FMT =Messages.getString("SharedVideoMixerSetupPanel.1"); //$NON-NLS-1$

	/** The action command of the check-box for the shared video-mixer. */
	private static final String CMD_CHECK_SVM ="CHECK_SVM"; //$NON-NLS-1$

	//====================================================
	// variables
	/** A check-box indicates use of the shared video-mixer. */
	private JCheckBox chkUse =null;
	/** The button for opening the dialog for the mixing format. */
	private JButton btnMixFmt =null;
	/** A dialog for selecting association of output format of merged stream. */
	private VideoMixerFormatDialog dlgMixFmt =null;
	/** The panel for selecting the output format of the video-mixer. */
	private VideoOutputFormatPanel pnlVidOutFmt =null;


	//====================================================
	/**
	 * Handles events of buttons and combo-boxes
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		String cmd =ev.getActionCommand();
		// The checkbox uses a fixed command, while the button is matched on its localized label.
		if (cmd.equals(CMD_CHECK_SVM)) {
			actHn_CheckSVM();
		}
		else if (cmd.equals(STR_MIXING_FMT)) {
			actHn_MixingFormat();
		}
	}

	/**
	 * Constructs an instance.
	 * @param owner the owner frame.
	 */
	SharedMixerSetupPanel(Frame owner) {
		setupGui(owner);
	}

	/**
	 * Checks whether shared video-mixer is selected.
	 * @return TRUE if user checks shared video-mixer
	 */
	boolean isSelected() {
		// Reflects the checkbox alone; the mixing format is read separately through
		// getMixingFormat.
		boolean isSelected =chkUse.isSelected();
		return isSelected;
	}

	/**
	 * Returns an instance of {@link VideoFormat} of the base image of the mixer.
	 * @return an instance of {@link VideoFormat} selected for the base image.
	 */
	VideoFormat getMixingFormat() {
		VideoFormat mixFmt =dlgMixFmt.getVideoFormat();
		return mixFmt;
	}

	/**
	 * Returns an instance of {@link VideoFormat} selected by user.
	 * @return an instance of {@link VideoFormat} selected by user.
	 */
	VideoFormat getOutputFormat() {
		VideoFormat outFmt =pnlVidOutFmt.getOutputFormat();
		return outFmt;
	}

	/**
	 * Resets associations between source streams and mixed-output.
	 */
	void resetVideoOutputFormatList() {
		// The format returned after the reset becomes the base for the output format choices.
		VideoFormat vidFmt =dlgMixFmt.resetVideoFormat();
		pnlVidOutFmt.resetOutputFormatList(vidFmt);
	}

	/**
	 * Sets an instance of {@link VideoFormat} selected.
	 * @param outFmt an instance of {@link VideoFormat} to be selected by the combo-box.
	 */
	void selectOutputFormat(VideoFormat outFmt) {
		pnlVidOutFmt.selectOutputFormat(outFmt);
	}

	/**
	 * Sets selection of shared video mixer.
	 * @param isSelected when TRUE, shared videomixer is to be used.
	 */
	void setSelected(boolean isSelected) {
		chkUse.setSelected(isSelected);
		// setSelected on the checkbox fires no action event, so the dependent controls are updated
		// here by hand.
		actHn_CheckSVM();
	}

	/**
	 * Sets an instance of {@link VideoFormat} to be used.
	 * @param mixFmt an instance of {@link VideoFormat} to be used.
	 */
	void setMixingFormat(VideoFormat mixFmt) {
		dlgMixFmt.setVideoFormat(mixFmt);
		// Keeps the output format choices in step with the new mixing format.
		pnlVidOutFmt.resetOutputFormatList(mixFmt);
	}

	//====================================================
	/**
	 * Sets up GUI components.
	 */
	private void setupGui(Frame owner) {
		createComponents(owner);
		layoutComponents();
	}

	/**
	 * Creates GUI components.
	 */
	private void createComponents(Frame owner) {
		chkUse =new JCheckBox(STR_SETUP_SVM);
		chkUse.setActionCommand(CMD_CHECK_SVM);
		chkUse.addActionListener(this);

		btnMixFmt =new JButton(STR_MIXING_FMT);
		btnMixFmt.addActionListener(this);
		// Starts disabled because the checkbox starts unchecked; actHn_CheckSVM keeps the two in
		// step.
		btnMixFmt.setEnabled(false);

		dlgMixFmt =new VideoMixerFormatDialog(owner);

		pnlVidOutFmt =new VideoOutputFormatPanel();
	}

	/**
	 * Sets up layout of the sub-panels.
	 */
	private void layoutComponents() {
		this.setLayout(new GridBagLayout());

		GridBagConstraints col0 =new GridBagConstraints();
		GridBagConstraints col1 =new GridBagConstraints();
		col0.gridx =0;
		col1.gridx =1;
		// RELATIVE on both columns places each add on the next row after the previous component in
		// that column, giving two rows of label and control.
		col1.gridy =col0.gridy =GridBagConstraints.RELATIVE;
		col1.fill =col0.fill =GridBagConstraints.HORIZONTAL;
		col0.insets =col1.insets =GuiConstants.INSETS_T01_B16_LR01;
		col0.gridwidth =1;
		col1.gridwidth =1;

		// The button keeps its preferred size and sits at the left of the second column.
		col1.fill =GridBagConstraints.NONE;
		col1.anchor =GridBagConstraints.WEST;
		this.add(chkUse, col0);
		this.add(btnMixFmt, col1);

		col0.insets =col1.insets =GuiConstants.INSETS_TB01_LR00;
		col1.fill =GridBagConstraints.HORIZONTAL;
		// Only the output format list takes extra width when the panel is resized.
		col1.weightx =1.0;
		this.add(pnlVidOutFmt.getFormatLabel(), col0);
		this.add(pnlVidOutFmt.getFormatListBox(), col1);
	}


	/**
	 * Handles 'Use shared mixer', to enable/disable the button for showing dialog.
	 */
	private void actHn_CheckSVM() {
		boolean isSelected =chkUse.isSelected();

		// Enable/disable the button and the output format list
		btnMixFmt.setEnabled(isSelected);
		pnlVidOutFmt.setSelectable(isSelected);
	}


	/**
	 * Shows the dialog for the mixing format and resets the output format list.
	 */
	private void actHn_MixingFormat() {
		// The output list is rebuilt only when the dialog reports confirmation; on cancel the
		// previous formats are kept.
		boolean isOk =dlgMixFmt.showDialog(this, null);
		if (isOk) {
			VideoFormat vidFmt =dlgMixFmt.getVideoFormat();
			pnlVidOutFmt.resetOutputFormatList(vidFmt);
		}
	}

	// End of class
}
