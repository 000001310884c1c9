/*
 * Edits the external connection settings (on/off, address, port) and the DVSD and M2TS stream
 * parameters of a SystemProperty. setupMainPanel calls setupField to create the components before
 * laying them out, so setSystemProperty and updateSystemProperty, which read and write those
 * components, need it to have run first. The address passes through as plain text, while every
 * other number is shown with Integer.toString and read back with Double.parseDouble and an int
 * cast. The layout is a five-column grid: single fields span columns 1 to 4, and the video and
 * audio rows split those columns into type and PID pairs.
 */
package com.bralevio.gui.dialog.property;

import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.misc.GuiConstants;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * No listener is added to any component here, so ticking the check box changes only its own stored
 * state, not the fields below it.
 */
public class StmExtConnection extends PropertyPanel {
	// TITLE OF THIS PANEL
	private final static String TITLE_PANEL =
			Messages.getString("StmExtConnection.0"); //$NON-NLS-1$

	// 実況中継マシンとの接続情報設定用の文字列
	private final static String STR_USE_EXT_CON =
			Messages.getString("StmExtConnection.1"); //$NON-NLS-1$
	private final static String STR_ADDRESS =
			Messages.getString("StmExtConnection.2"); //$NON-NLS-1$
	private final static String STR_PORT =
			Messages.getString("StmExtConnection.3"); //$NON-NLS-1$
	private static final String STR_DVSD_NUM_SAMPLES =
			Messages.getString("StmExtConnection.4"); //$NON-NLS-1$
	private static final String STR_M2TS_NUM_SAMPLES =
			Messages.getString("StmExtConnection.5"); //$NON-NLS-1$
	private static final String STR_M2TS_VID =
			Messages.getString("StmExtConnection.6"); //$NON-NLS-1$
	private static final String STR_M2TS_AUD =
			Messages.getString("StmExtConnection.7"); //$NON-NLS-1$
	private static final String STR_M2TS_STREAM_TYPE =
			Messages.getString("StmExtConnection.8"); //$NON-NLS-1$
	private static final String STR_M2TS_PID =
			Messages.getString("StmExtConnection.9"); //$NON-NLS-1$

	private JCheckBox chkUseMFCon = null;

	private JTextField txtConAddr = null;
	private JTextField txtConPort = null;
	private JTextField txtDVSDNumSamples = null;
	private JTextField txtM2TSNumSamples = null;
	private JTextField txtM2TSVidType = null;
	private JTextField txtM2TSVidPID = null;
	private JTextField txtM2TSAudType = null;
	private JTextField txtM2TSAudPID = null;
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Implementation Methods
	/**
	 * @return このパネルの名称
	 */
	@Override
	public String toString() {
		return TITLE_PANEL;
	}

	@Override
	public void setSystemProperty(SystemProperty p) {
		this.chkUseMFCon.setSelected(p.isStmExtConnectionUsed());
		// The address is copied verbatim in both directions, with no parsing or validation.
		this.txtConAddr.setText(p.getStmExtConnectionAddress());
		this.txtConPort.setText(Integer.toString(p.getStmExtConnectionPortNumber()));
		this.txtDVSDNumSamples.setText(Integer.toString(p.getStmExtDvsdNumSamples()));
		this.txtM2TSNumSamples.setText(Integer.toString(p.getStmExtM2tsNumSamples()));
		this.txtM2TSVidType.setText(Integer.toString(p.getStmExtM2tsVideoType()));
		this.txtM2TSVidPID.setText(Integer.toString(p.getStmExtM2tsVideoPid()));
		this.txtM2TSAudType.setText(Integer.toString(p.getStmExtM2tsAudioType()));
		this.txtM2TSAudPID.setText(Integer.toString(p.getStmExtM2tsAudioPid()));
	}

	@Override
	public void updateSystemProperty(SystemProperty p) {
		p.setStmExtConnectionUsed(this.chkUseMFCon.isSelected());
		p.setStmExtConnectionAddress(this.txtConAddr.getText());
		// The port and all the counts, types and PIDs go through Double.parseDouble and an int
		// cast, so "5004.0" is accepted as 5004 and "1e3" as 1000. A non-numeric text throws
		// NumberFormatException, with the setters before it already applied.
		p.setStmExtConnectionPortNumber((int)Double.parseDouble(this.txtConPort.getText()));
		p.setStmExtDvsdNumSamples((int)Double.parseDouble(this.txtDVSDNumSamples.getText()));
		p.setStmExtM2tsNumSamples((int)Double.parseDouble(this.txtM2TSNumSamples.getText()));
		p.setStmExtM2tsVideoType((int)Double.parseDouble(this.txtM2TSVidType.getText()));
		p.setStmExtM2tsVideoPid((int)Double.parseDouble(this.txtM2TSVidPID.getText()));
		p.setStmExtM2tsAudioType((int)Double.parseDouble(this.txtM2TSAudType.getText()));
		p.setStmExtM2tsAudioPid((int)Double.parseDouble(this.txtM2TSAudPID.getText()));
	}
	////////////////////////////////////////////////////////////////////////////

	////////////////////////////////////////////////////////////////////////////
	// Overriding Methods (PropertyPanel)
	@Override
	protected Component setupMainPanel() {
		this.setupField();

		JPanel pnlGrid = new JPanel(new GridBagLayout());

		GridBagConstraints gbcL = new GridBagConstraints();
		GridBagConstraints gbcR = new GridBagConstraints();
		gbcR.fill = GridBagConstraints.BOTH;
		gbcL.fill = GridBagConstraints.BOTH;
		gbcR.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridy = GridBagConstraints.RELATIVE;
		gbcL.gridx = 0; gbcL.gridwidth = 1;
		gbcR.gridx = 1; gbcR.weightx = 1.0;
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
		// A gridwidth of 5 lets the check box span columns 0 to 4, the full width used by the
		// video and audio rows below.
		gbcL.gridwidth = 5;
		pnlGrid.add(this.chkUseMFCon, gbcL);
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
		// Fields span columns 1 to 4, so their right edge lines up with the PID fields in column
		// 4.
		gbcL.gridwidth = 1; gbcR.gridwidth = 4;
		pnlGrid.add(new JLabel(STR_ADDRESS), gbcL);
		pnlGrid.add(this.txtConAddr, gbcR);
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
		pnlGrid.add(new JLabel(STR_PORT), gbcL);
		pnlGrid.add(this.txtConPort, gbcR);
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_TB01_LR08;
		pnlGrid.add(new JLabel(STR_DVSD_NUM_SAMPLES), gbcL);
		pnlGrid.add(this.txtDVSDNumSamples, gbcR);
		gbcL.insets = gbcR.insets = GuiConstants.INSETS_T01_B16_LR08;
		pnlGrid.add(new JLabel(STR_M2TS_NUM_SAMPLES), gbcL);
		pnlGrid.add(this.txtM2TSNumSamples, gbcR);

		// グリッドバッグ制約設定(その2)
		GridBagConstraints gbcTypeLabel = new GridBagConstraints();
		// A second set of constraints places the video and audio rows as label, type label, type
		// field, PID label and PID field across columns 0 to 4.
		GridBagConstraints gbcTypeField = new GridBagConstraints();
		GridBagConstraints gbcPidLabel = new GridBagConstraints();
		GridBagConstraints gbcPidField = new GridBagConstraints();

		gbcTypeLabel.gridx = 1;
		gbcTypeField.gridx = 2;
		gbcPidLabel.gridx = 3;
		gbcPidField.gridx = 4;

		// Videoの設定
		gbcPidField.gridy = 5;
		// Rows 0 to 4 are taken by the check box, address, port, DVSD and M2TS sample rows, so the
		// video row is fixed at 5; adding a row above means renumbering this row and the audio
		// row.
		gbcPidLabel.gridy = 5;
		gbcTypeField.gridy = 5;
		gbcTypeLabel.gridy = 5;

		gbcPidField.fill = GridBagConstraints.BOTH;
		gbcTypeField.fill = GridBagConstraints.BOTH;
		// Both fields grow with the panel, and the PID field is given the larger weight.
		gbcTypeField.weightx = 0.5;
		gbcPidField.weightx = 1.0;
		Insets insetsVid = GuiConstants.INSETS_TB01_LR08;
		gbcPidField.insets = insetsVid;
		gbcPidLabel.insets = insetsVid;
		gbcTypeField.insets = insetsVid;
		gbcTypeLabel.insets = insetsVid;

		// gbcL still has gridy RELATIVE and gridwidth 1, so the Video label falls into column 0 of
		// the next free row, which is row 5.
		gbcL.insets = insetsVid;
		pnlGrid.add(new JLabel(STR_M2TS_VID), gbcL);
		pnlGrid.add(new JLabel(STR_M2TS_STREAM_TYPE), gbcTypeLabel);
		pnlGrid.add(this.txtM2TSVidType, gbcTypeField);
		pnlGrid.add(new JLabel(STR_M2TS_PID), gbcPidLabel);
		pnlGrid.add(this.txtM2TSVidPID, gbcPidField);

		// Audioの設定
		gbcPidField.gridy = 6;
		// The audio row uses the same columns and weights as the video row, one row lower.
		gbcPidLabel.gridy = 6;
		gbcTypeField.gridy = 6;
		gbcTypeLabel.gridy = 6;

		// The audio row is the last row, and it uses the inset constant applied elsewhere to a
		// group's closing row.
		Insets insetsAud = GuiConstants.INSETS_T01_B16_LR08;
		gbcPidField.insets = insetsAud;
		gbcPidLabel.insets = insetsAud;
		gbcTypeField.insets = insetsAud;
		gbcTypeLabel.insets = insetsAud;

		gbcL.insets = insetsAud;
		pnlGrid.add(new JLabel(STR_M2TS_AUD), gbcL);
		pnlGrid.add(new JLabel(STR_M2TS_STREAM_TYPE), gbcTypeLabel);
		pnlGrid.add(this.txtM2TSAudType, gbcTypeField);
		pnlGrid.add(new JLabel(STR_M2TS_PID), gbcPidLabel);
		pnlGrid.add(this.txtM2TSAudPID, gbcPidField);

		// Placing the grid at NORTH keeps the rows at preferred height at the top of the panel.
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
		// Only the check box gets label text here; the text fields start empty until
		// setSystemProperty fills them.
		this.chkUseMFCon = new JCheckBox(STR_USE_EXT_CON);
		this.txtConAddr = new JTextField();
		this.txtConPort = new JTextField();
		this.txtDVSDNumSamples = new JTextField();
		this.txtM2TSNumSamples = new JTextField();
		this.txtM2TSVidType = new JTextField();
		this.txtM2TSVidPID = new JTextField();
		this.txtM2TSAudType = new JTextField();
		this.txtM2TSAudPID = new JTextField();
	}
	////////////////////////////////////////////////////////////////////////////
}
