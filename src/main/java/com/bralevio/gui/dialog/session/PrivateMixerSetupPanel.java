/*
 * Provides a panel where the user picks either the shared or the private video mixer and then
 * chooses the video and audio output formats. The two checkboxes exclude each other, and their
 * handlers keep the dependent controls in step. The mixing-format button is usable only while the
 * private mixer is checked. The output format lists are selectable only while a mixer is checked.
 * The mixing format is held by a `VideoMixerFormatDialog`; changing it rebuilds the video output
 * list from that format. Package-level setters change the checkboxes in code and then call the
 * same handlers, because setting a checkbox in code fires no action event.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.stream.AudioFormat;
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
 * PrivateMixerSetupPanel class
 *
 */
//=============================================================================
public class PrivateMixerSetupPanel extends JPanel implements ActionListener
{
	//-------------------------------------------------------------------------
	//	Local Resources
	//-------------------------------------------------------------------------
	private static final String		STR_USE_SVM
		= Messages.getString("MixerSetupPanel.0");
	private static final String		STR_USE_PVM
		= Messages.getString("MixerSetupPanel.1");
	private static final String		STR_MIXING_FMT
		= Messages.getString("SharedVideoMixerSetupPanel.1");		
	
	//-------------------------------------------------------------------------
	//	Local Constants
	//-------------------------------------------------------------------------
	private static final String		CMD_CHECK_SVM	= "CHECK_SVM";
	/**
	 * Explicit commands are used for the checkboxes; the format button keeps its label as its
	 * command, which `actionPerformed` compares against `STR_MIXING_FMT`.
	 */
	private static final String		CMD_CHECK_PVM	= "CHECK_PVM";
	
	//-------------------------------------------------------------------------
	//	Local Variables
	//-------------------------------------------------------------------------
	private JCheckBox				chkUseSvm		= null;
	private JCheckBox				chkUsePvm		= null;
	private JButton					btnMixFmt		= null;
	/**
	 * Holds the current mixing video format; it is created with the panel and used by several
	 * getters and reset methods.
	 */
	private VideoMixerFormatDialog	dlgMixFmt		= null;
	/**
	 * Video output format applied to the list whenever the shared mixer becomes checked; it stays
	 * null until `setSvmOutputFormat` is called.
	 */
	private VideoFormat				svmOutFmt		= null;
	
	private VideoOutputFormatPanel	pnlVidOutFmt	= null;	
	private AudioOutputFormatPanel	pnlAudOutFmt	= null;
	
	//-------------------------------------------------------------------------
	//	Constructor
	//-------------------------------------------------------------------------
	PrivateMixerSetupPanel(Frame owner)
	{
		super();
		
		setupGui(owner);
	}
	
	//-------------------------------------------------------------------------
	boolean isSvmSelected()
	{
		boolean isSelected = chkUseSvm.isSelected();
		
		return isSelected;
	}

	//-------------------------------------------------------------------------
	boolean isPvmSelected()
	{
		boolean isSelected = chkUsePvm.isSelected();
		
		return isSelected;
	}

	//-------------------------------------------------------------------------
	VideoFormat getMixingVideoFormat()
	{
		VideoFormat mixFmt = dlgMixFmt.getVideoFormat();
		
		return mixFmt;
	}

	//-------------------------------------------------------------------------
	AudioFormat getMixingAudioFormat()
	{
		AudioFormat mixFmt = pnlAudOutFmt.getMixingFormat();
		
		return mixFmt;
	}
	
	//-------------------------------------------------------------------------
	VideoFormat getVideoOutputFormat()
	{
		VideoFormat outFmt = pnlVidOutFmt.getOutputFormat();
		
		return outFmt;
	}
	
	//-------------------------------------------------------------------------
	AudioFormat getAudioOutputFormat()
	{
		AudioFormat outFmt = pnlAudOutFmt.getOutputFormat();
		
		return outFmt;
	}
	
	//-------------------------------------------------------------------------
	void resetOutputFormatList()
	{
		resetVideoOutputFormatList();		//	Video
		resetAudioOutputFormatList();		//	Audio
		
		boolean isSelected = false;
		// After the lists are rebuilt, they are selectable only if either mixer checkbox is
		// checked.
		if (chkUseSvm.isSelected() || chkUsePvm.isSelected()) {
			isSelected = true;
		}
		
		pnlVidOutFmt.setSelectable(isSelected);
		pnlAudOutFmt.setSelectable(isSelected);

	}
	
	//-------------------------------------------------------------------------
	void resetVideoOutputFormatList()
	{
		// The mixing dialog's format is reset first, and the video output candidates are then
		// rebuilt from that reset format.
		VideoFormat vidFmt = dlgMixFmt.resetVideoFormat();
		
		pnlVidOutFmt.resetOutputFormatList(vidFmt);
	}
	
	//-------------------------------------------------------------------------
	void resetAudioOutputFormatList()
	{
		pnlAudOutFmt.resetOutputFormatList();		
	}

	//-------------------------------------------------------------------------
	void selectVideoOutputFormat(VideoFormat outFmt)
	{
		pnlVidOutFmt.selectOutputFormat(outFmt);
	}
	
	//-------------------------------------------------------------------------
	void selectAudiooOutputFormat(AudioFormat outFmt)
	{
		pnlAudOutFmt.selectOutputFormat(outFmt);
	}
	
	//-------------------------------------------------------------------------
	void setSelectableSvm(boolean isSelectable)
	{
		// Enabling or disabling the box does not change whether it is checked; the handler is
		// re-run so the lists and button match the current check state.
		chkUseSvm.setEnabled(isSelectable);
		
		actHn_CheckSVM();		
	}
	
	//-------------------------------------------------------------------------
	void setSvmOutputFormat(VideoFormat svmOutFmt)
	{
		this.svmOutFmt = svmOutFmt;
	}
	
	//-------------------------------------------------------------------------
	void setSelectedSvm(boolean isSelected)
	{
		// `setSelected` fires no action event, so the handler is called directly to apply the
		// mutual exclusion and the list state.
		chkUseSvm.setSelected(isSelected);
		
		actHn_CheckSVM();		
	}
	
	//-------------------------------------------------------------------------
	void setEnabledVMSelection(boolean isEnabled)
	{
		// Only the two checkboxes change state; the format button and the output lists keep their
		// current state.
		chkUsePvm.setEnabled(isEnabled);
		chkUseSvm.setEnabled(isEnabled);
	}

	//-------------------------------------------------------------------------
	void setSelectedPvm(boolean isSelected)
	{
		chkUsePvm.setSelected(isSelected);
		
		// As with the shared mixer, the handler is called explicitly because setting the check in
		// code fires no action event.
		actHn_CheckPVM();
	}
	
	//-------------------------------------------------------------------------
	void setMixingVideoFormat(VideoFormat mixFmt)
	{
		dlgMixFmt.setVideoFormat(mixFmt);
		
		// The video output list is rebuilt from the new mixing format, so output choices always
		// derive from the mixing format.
		pnlVidOutFmt.resetOutputFormatList(mixFmt);
	}
	
	//-------------------------------------------------------------------------
	//	Handles the actions occurred to components managed by this object.
	//-------------------------------------------------------------------------
	public void actionPerformed(ActionEvent ev)
	{
		// Checkbox clicks arrive with their explicit commands; a click on the format button
		// arrives with its label text.
		String cmd = ev.getActionCommand();

		if (cmd.equals(CMD_CHECK_SVM)) {	//	Shared Video Mixer
			actHn_CheckSVM();
		} else if (cmd.equals(CMD_CHECK_PVM)) {
			actHn_CheckPVM();
		} else if (cmd.equals(STR_MIXING_FMT)) {
			actHn_MixingFormat();
		}			
	}
	
	//-------------------------------------------------------------------------
	//	Sets up Gui components.
	//-------------------------------------------------------------------------
	private void setupGui(Frame owner)
	{	
		createComponents(owner);
		layoutComponents();
	}
	
	//-------------------------------------------------------------------------
	//	Create components.
	//-------------------------------------------------------------------------
	private void createComponents(Frame owner)
	{
		chkUseSvm	= new JCheckBox(STR_USE_SVM);
		chkUseSvm.setActionCommand(CMD_CHECK_SVM);
		chkUseSvm.addActionListener(this);
		
		chkUsePvm	= new JCheckBox(STR_USE_PVM);
		chkUsePvm.setActionCommand(CMD_CHECK_PVM);
		chkUsePvm.addActionListener(this);
		
		btnMixFmt = new JButton(STR_MIXING_FMT);
		btnMixFmt.addActionListener(this);		
		// The button starts disabled and is enabled only by `actHn_CheckPVM` when the private
		// mixer is checked.
		btnMixFmt.setEnabled(false);
		
		// The mixing-format dialog is created here rather than on first click because the getters
		// and reset methods read its format directly.
		dlgMixFmt = new VideoMixerFormatDialog(owner);
		
		//	Video OutputFormat ListBox
		pnlVidOutFmt = new VideoOutputFormatPanel();
		
		//	Audio OutputFormat ListBox
		pnlAudOutFmt = new AudioOutputFormatPanel();		
	}

	//-------------------------------------------------------------------------
	//	Layout Components.
	//-------------------------------------------------------------------------
	private void layoutComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints col0 = new GridBagConstraints();
		GridBagConstraints col1 = new GridBagConstraints();
		col0.gridx = 0;
		col1.gridx = 1;
		col1.gridy = GridBagConstraints.RELATIVE;
		col0.gridy = GridBagConstraints.RELATIVE;
		col1.fill = GridBagConstraints.HORIZONTAL;
		col0.fill = GridBagConstraints.HORIZONTAL;
		col0.insets = col1.insets = GuiConstants.INSETS_TB01_LR00;
		// The shared-mixer checkbox spans both columns on the first row.
		col0.gridwidth = 2;
		
		//	Shared Video Mixer
		add(chkUseSvm, col0);
		
		//	Private Video Mixer
		col0.insets = col1.insets = GuiConstants.INSETS_T01_B16_LR01;
		col0.gridwidth = 1;
		col1.gridwidth = 1;
		// On the private-mixer row, the format button keeps its natural size, aligned left, next
		// to the checkbox.
		col1.fill = GridBagConstraints.NONE;
		col1.anchor = GridBagConstraints.WEST;
		add(chkUsePvm, col0);
		add(btnMixFmt, col1);
		
		col0.insets = col1.insets = GuiConstants.INSETS_TB01_LR00;
		// The output format rows fill horizontally, and the list column takes all extra width.
		col1.fill = GridBagConstraints.HORIZONTAL;
		col1.weightx = 1;
		add(pnlVidOutFmt.getFormatLabel(), col0);
		add(pnlVidOutFmt.getFormatListBox(), col1);

		add(pnlAudOutFmt.getFormatLabel(), col0);
		add(pnlAudOutFmt.getFormatListBox(), col1);
	}

	//-------------------------------------------------------------------------
	//	Toggles the state of shared video mixer.
	//-------------------------------------------------------------------------
	private void actHn_CheckSVM()
	{
		boolean isSelected = chkUseSvm.isSelected();
		if (isSelected) {
			// Checking the shared mixer clears the private one, disables the format button and
			// shows the preset shared-mixer output format.
			chkUsePvm.setSelected(false);
			btnMixFmt.setEnabled(false);
			
			pnlVidOutFmt.setOutputFormat(svmOutFmt);
		}
		
		// When the shared box is unchecked, the lists stay selectable only if the private box is
		// checked; the format button is not touched on this path.
		boolean isSelectable = isSelected || chkUsePvm.isSelected();
		pnlVidOutFmt.setSelectable(isSelectable);
		pnlAudOutFmt.setSelectable(isSelectable);
	}
	
	//-------------------------------------------------------------------------
	//	Toggles the state of private video mixer.
	//-------------------------------------------------------------------------
	private void actHn_CheckPVM()
	{
		boolean isSelected = chkUsePvm.isSelected();
		if (isSelected) {
			//	Shared Video Mixing.
			chkUseSvm.setSelected(false);
			
			//	Video Output Format Candidates
			resetVideoOutputFormatList();
		}
		
		//	Mixing Format Button
		btnMixFmt.setEnabled(isSelected);
		
		// List selectability follows only the private checkbox here, so unchecking it disables
		// both lists.
		pnlVidOutFmt.setSelectable(isSelected);
		pnlAudOutFmt.setSelectable(isSelected);
	}
	
	//-------------------------------------------------------------------------
	//	Shows a dialog to setup the mixing video format.
	//-------------------------------------------------------------------------
	private void actHn_MixingFormat()
	{
		// The output list is rebuilt only when the dialog reports a confirmed choice; otherwise
		// the existing list is kept.
		boolean isOk = dlgMixFmt.showDialog(this, null);
		if (isOk) {
			//	Sets up the Format list of Video Output.
			VideoFormat vidFmt = dlgMixFmt.getVideoFormat();
			pnlVidOutFmt.resetOutputFormatList(vidFmt);
		}
	}	
}
//=============================================================================
