/*
 * Edits the audio acquisition parameters of a SystemProperty through text fields and one check
 * box. setupMainPanel first calls setupField to create the components, then lays them out as
 * label/field rows. Those components are null until setupMainPanel has run, so setSystemProperty
 * and updateSystemProperty work only after it. setSystemProperty writes each value into its field
 * as text, and updateSystemProperty parses the texts back, in the same order, into the property's
 * setters.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/** Panel that holds setup window for parameters of aquisition of audio from capture card.
 */
public class StmAudio extends PropertyPanel {
	// STATIC CONSTANTS
	// TITLE OF THIS PANEL
	private static final String TITLE_PANEL =
			Messages.getString("PnlStmAudio.0"); //$NON-NLS-1$

	// Label texts for the audio parameters
	private static final String STR_PAYLOAD_SIZE =
			Messages.getString("PnlStmAudio.1"); //$NON-NLS-1$
	private static final String STR_PKT_QUEUE_LEN =
			Messages.getString("PnlStmAudio.2"); //$NON-NLS-1$
	private static final String STR_NUM_SAMPLES =
			Messages.getString("PnlStmAudio.3"); //$NON-NLS-1$
	private static final String STR_CAPTURE_RATE =
			Messages.getString("PnlStmAudio.4"); //$NON-NLS-1$
	private static final String STR_FILE_INPUT_RATE =
			Messages.getString("PnlStmAudio.5"); //$NON-NLS-1$
	private static final String STR_BUF_AUTO_FLUSH =
			Messages.getString("PnlStmAudio.6"); //$NON-NLS-1$
	/**
	 * These three labels sit in one horizontal box with the two fields between them, so the upper
	 * bound and over-times settings read as a single line beside the auto-flush check box.
	 */
	private static final String STR_UPPER_BOUND =
			Messages.getString("PnlStmAudio.7"); //$NON-NLS-1$
	private static final String STR_STUFFING =
			Messages.getString("PnlStmAudio.8"); //$NON-NLS-1$
	private static final String STR_OVER_TIMES =
			Messages.getString("PnlStmAudio.9"); //$NON-NLS-1$

	////////////////////////////////////////////////////////////////////////////
	// Member Variables
	// Input fields
	private JTextField txtAudPayloadSize = null;
	private JTextField txtAudPktQueueLen = null;
	private JTextField txtAudNumSamples = null;
	private JTextField txtAudCaptureRate = null;
	private JTextField txtAudFileRate = null;
	/**
	 * It carries its own label text, so it is added to the label column without a separate JLabel.
	 */
	private JCheckBox chkAudBufFlush = null;
	private JTextField txtAudUpperBound = null;
	private JTextField txtAudOverTimes = null;
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Implementation Methods
	/**
	 * @return This node name
	 */
	@Override
	public String toString() {
		return TITLE_PANEL;
	}

	/**
	 * @see com.bralevio.gui.dialog.property.PropertyPanel#setSystemProperty(com.bralevio.api.system.SystemProperty)
	 */
	@Override
	public void setSystemProperty(SystemProperty p) {
		this.txtAudPayloadSize.setText(Integer.toString(p.getStmAudPayloadSize()));
		// The queue length, capture rate, file rate and upper bound go through Double.toString, so
		// a whole value such as 4 is shown as "4.0"; the other values go through Integer.toString.
		this.txtAudPktQueueLen.setText(Double.toString(p.getStmAudPacketQueueLength()));
		this.txtAudNumSamples.setText(Integer.toString(p.getStmAudNumSamples()));
		this.txtAudCaptureRate.setText(Double.toString(p.getStmAudCaptureRate()));
		this.txtAudFileRate.setText(Double.toString(p.getStmAudFileInputRate()));
		this.chkAudBufFlush.setSelected(p.isStmAudAutoFlushUsed());
		this.txtAudUpperBound.setText(Double.toString(p.getStmAudUpperBound()));
		this.txtAudOverTimes.setText(Integer.toString(p.getStmAudOverTimes()));
	}

	/**
	 * @see com.bralevio.gui.dialog.property.PropertyPanel#updateSystemProperty(com.bralevio.api.system.SystemProperty)
	 */
	@Override
	public void updateSystemProperty(SystemProperty p) {
		// Every field, integer ones included, is read with Double.parseDouble, so a "4.0" written
		// by setSystemProperty parses back; the int cast then truncates toward zero, so "1024.9"
		// becomes 1024. A non-numeric or empty text throws NumberFormatException at that field,
		// after the setters above it have already been applied.
		p.setStmAudPayloadSize((int)Double.parseDouble(this.txtAudPayloadSize.getText()));
		p.setStmAudPacketQueueLength(Double.parseDouble(this.txtAudPktQueueLen.getText()));
		p.setStmAudNumSamples((int)Double.parseDouble(this.txtAudNumSamples.getText()));
		p.setStmAudCaptureRate(Double.parseDouble(this.txtAudCaptureRate.getText()));
		p.setStmAudFileInputRate(Double.parseDouble(this.txtAudFileRate.getText()));
		p.setStmAudAutoFlushUsed(this.chkAudBufFlush.isSelected());
		p.setStmAudUpperBound(Double.parseDouble(this.txtAudUpperBound.getText()));
		p.setStmAudOverTimes((int)Double.parseDouble(this.txtAudOverTimes.getText()));
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Overriding Methods (PropertyPanel)
	@Override
	protected Component setupMainPanel() {
		// Instantiate constituted components.
		this.setupField();

		// The grid has two columns: gbcL puts labels in column 0, and gbcR puts fields in column 1
		// with weightx 1.0, so the fields take the extra width. With gridy RELATIVE, each
		// label/field pair lands on the next free row.
		JPanel pnlGrid = new JPanel(new GridBagLayout());

		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();
		gbcR.fill = GridBagConstraints.BOTH;
		gbcL.fill = GridBagConstraints.BOTH;
		gbcR.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridx = 0; gbcL.gridwidth = 1;
		gbcR.gridx = 1; gbcR.weightx = 1.0;
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
		pnlGrid.add(new JLabel(STR_PAYLOAD_SIZE), gbcL);
		pnlGrid.add(this.txtAudPayloadSize, gbcR);
		pnlGrid.add(new JLabel(STR_PKT_QUEUE_LEN), gbcL);
		pnlGrid.add(this.txtAudPktQueueLen, gbcR);
		// This inset constant is applied to the row that closes a group (the sample count, then
		// the file input rate), and the plain constant is restored in between.
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
		pnlGrid.add(new JLabel(STR_NUM_SAMPLES), gbcL);
		pnlGrid.add(this.txtAudNumSamples, gbcR);
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
		pnlGrid.add(new JLabel(STR_CAPTURE_RATE), gbcL);
		pnlGrid.add(this.txtAudCaptureRate, gbcR);
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
		pnlGrid.add(new JLabel(STR_FILE_INPUT_RATE), gbcL);
		pnlGrid.add(this.txtAudFileRate, gbcR);
		// The check box takes column 0 and the box of bound fields takes column 1 of the same
		// final row.
		pnlGrid.add(this.chkAudBufFlush, gbcL);
		Box box = Box.createHorizontalBox();
		box.add(new JLabel(STR_UPPER_BOUND));
		box.add(this.txtAudUpperBound);
		box.add(new JLabel(STR_STUFFING));
		box.add(this.txtAudOverTimes);
		box.add(new JLabel(STR_OVER_TIMES));
		pnlGrid.add(box, gbcR);

		// Placing the grid at NORTH keeps its rows at preferred height at the top, instead of
		// stretching them over the panel's height.
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(pnlGrid, BorderLayout.NORTH);
		return panel;
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Other Methods
	/** Instantiate the components constituted by this panel
	 */
	private void setupField() {
		// Creation order here does not matter; the add order in setupMainPanel decides the
		// on-screen order.
		this.txtAudPayloadSize = new JTextField();
		this.txtAudNumSamples = new JTextField();
		this.txtAudPktQueueLen = new JTextField();
		this.txtAudCaptureRate = new JTextField();
		this.txtAudFileRate = new JTextField();
		this.chkAudBufFlush = new JCheckBox(STR_BUF_AUTO_FLUSH);
		this.txtAudUpperBound = new JTextField();
		this.txtAudOverTimes = new JTextField();
	}
	////////////////////////////////////////////////////////////////////////////

}
