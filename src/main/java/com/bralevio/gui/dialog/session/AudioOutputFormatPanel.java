/*
 * Builds a label and combo box for picking an audio output format but does not add them to this
 * panel; callers place them through getFormatLabel and getFormatListBox. resetOutputFormatList
 * fills the combo from AudioFormat.getTranscodableAudio for a fixed PCM default,
 * selectOutputFormat preselects an entry, and getOutputFormat reads the choice back.
 * getMixingFormat ignores the combo.
 */
package com.bralevio.gui.dialog.session;

import com.bralevio.api.stream.AudioFormat;
import com.bralevio.api.stream.IoFormat;
import com.bralevio.api.stream.StreamFormat;

import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * This class is a panel to select the audio output format.
 */
public class AudioOutputFormatPanel extends JPanel {
	final private static String	STR_OUTPUT_FMT =
		Messages.getString("JoinSessionDialog.19");	//$NON-NLS-1$

	// Default audio-format values.
	final private static AudioFormat	DEF_MIXING_FMT =
		new AudioFormat(IoFormat.PCM, 2, 16, 48000, 50.0);
	final private static AudioFormat	DEF_OUTPUT_FMT =
		new AudioFormat(IoFormat.PCM, 1, 16, 44100, 50.0);
	
	// The label of the output format.
	private JLabel					labOutFmt = null;
	// The list model of the output format.
	private DefaultComboBoxModel<StreamFormat>
									mdlOutFmt = null;
	// The combo-box of the output format.
	private JComboBox<StreamFormat>	cmbOutFmt = null;

	AudioOutputFormatPanel() {
		super();
		
		setupGui();
	}

	AudioFormat getMixingFormat() {
		AudioFormat		mixingFmt = DEF_MIXING_FMT;
		return mixingFmt;
	}

	AudioFormat getOutputFormat() {
		// Assumes every model element is an AudioFormat, and returns null while the list is empty.
		AudioFormat		outFmt = (AudioFormat)mdlOutFmt.getSelectedItem();
		return outFmt;
	}

	JLabel getFormatLabel() {
		return labOutFmt;
	}

	JComboBox<StreamFormat> getFormatListBox() {
		return cmbOutFmt;
	}

	/**
	 * Matching uses equals, so if no entry is equal the current selection stays unchanged; outFmt
	 * must be non-null whenever the list has entries.
	 */
	void selectOutputFormat(AudioFormat outFmt) {
		int		size = mdlOutFmt.getSize();

		for (int i = 0; i < size; i++) {
			AudioFormat		fmt = (AudioFormat)mdlOutFmt.getElementAt(i);
			if (outFmt.equals(fmt)) {
				mdlOutFmt.setSelectedItem(fmt);
				break;
			}
		}
	}

	void setSelectable(boolean isSelectable) {
		labOutFmt.setEnabled(isSelectable);
		cmbOutFmt.setEnabled(isSelectable);
	}


	void resetOutputFormatList() {
		AudioFormat		defFmt = DEF_OUTPUT_FMT;
		List<StreamFormat>	lsOutFmt = AudioFormat.getTranscodableAudio(defFmt);

		// Clearing drops the selection, so the first format added afterwards becomes selected by
		// default.
		mdlOutFmt.removeAllElements();

		for (StreamFormat stmFmt : lsOutFmt) {
			mdlOutFmt.addElement(stmFmt);
		}
	}

	private void setupGui() {
		labOutFmt = new JLabel(STR_OUTPUT_FMT, SwingConstants.RIGHT);
		// Both controls start disabled until setSelectable(true) is called.
		labOutFmt.setEnabled(false);

		mdlOutFmt = new DefaultComboBoxModel<StreamFormat>();
		cmbOutFmt = new JComboBox<StreamFormat>(mdlOutFmt);
		cmbOutFmt.setEnabled(false);
	}
}
