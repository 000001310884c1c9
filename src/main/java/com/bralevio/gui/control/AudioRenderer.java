/*
 * Builds a titled panel that shows and edits a performer controller's audio buffer-flush settings:
 * an auto-flush check box, an upper bound on data length and an over-times count. setupGui fills
 * each control from the controller's current values. All three controls fire the same action
 * command. Whichever one fires, the handler reads all three and writes them back to the controller
 * together.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.gui.console.Messages;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class AudioRenderer extends Box implements ActionListener {

	//-------------------- const and static variables ---------------------------

	private static final String STR_AUDIO_RENDERER = Messages
			.getString("PnlStmControl.12"); //$NON-NLS-1$

	private static final String STR_IS_BUF_FLUSH = Messages
			.getString("PnlStmControl.13"); //$NON-NLS-1$

	private static final String STR_DATA_LENGTH = Messages
			.getString("PnlStmControl.14"); //$NON-NLS-1$

	private static final String STR_STUFFING = Messages
			.getString("PnlStmControl.15"); //$NON-NLS-1$

	private static final String STR_OVER_TIMES = Messages
			.getString("PnlStmControl.16"); //$NON-NLS-1$

	/**
	 * Shared by the check box and both text fields. Toggling the box or pressing Enter in either
	 * field applies all three settings.
	 */
	private static final String CMD_AUDIO_BUF_FLUSH = "AUDIO_BUF_FLUSH";

	private PerformerController pfmrCtlr = null;

	private JCheckBox chkAudIsBufFlush = null;

	private JTextField txtAudDataLength = null;

	private JTextField txtAudOverTimes = null;

	// ---------------------- instance method ------------------------------------

	/** constructor **/
	public AudioRenderer(StreamPerformer pfmr) {
		// Stacks the title row above the row of controls.
		super(BoxLayout.Y_AXIS);
		this.pfmrCtlr = pfmr.getPerformerController();
		setupGui();
	}

	/** on AUDIO BufFlush, DataLength, OverTimes **/
	@Override
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		if (command.equals(CMD_AUDIO_BUF_FLUSH)) {
			actHn_AudioBufFlush();
		}
	}

	// ----------------------- local method ------------------------------------

	private void setupGui() {
		JLabel label = new JLabel(STR_AUDIO_RENDERER);
		label.setFont(GuiConstants.FONT_TITLE_16PT);
		label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);
		Box labelBox = Box.createHorizontalBox();
		labelBox.add(label);
		labelBox.add(Box.createHorizontalGlue());

		chkAudIsBufFlush = new JCheckBox(STR_IS_BUF_FLUSH);
		chkAudIsBufFlush.setSelected(pfmrCtlr.isAutoBufferFlush());
		chkAudIsBufFlush.setActionCommand(CMD_AUDIO_BUF_FLUSH);
		chkAudIsBufFlush.addActionListener(this);

		// Shown through Double.toString, so a bound of 4096 appears as "4096.0", which parses back
		// unchanged.
		String strLen = Double.toString(pfmrCtlr.getUpperBoundOfDataLength());
		txtAudDataLength = new JTextField(strLen);
		txtAudDataLength.setActionCommand(CMD_AUDIO_BUF_FLUSH);
		txtAudDataLength.addActionListener(this);
		GuiUtilities.setFixedHeightByPreferredSize(txtAudDataLength);

		String strOverTimes = Integer.toString(pfmrCtlr.getOverTimes());
		txtAudOverTimes = new JTextField(strOverTimes);
		txtAudOverTimes.setActionCommand(CMD_AUDIO_BUF_FLUSH);
		txtAudOverTimes.addActionListener(this);
		GuiUtilities.setFixedHeightByPreferredSize(txtAudOverTimes);

		Box ctlBox = Box.createHorizontalBox();
		ctlBox.add(chkAudIsBufFlush);
		ctlBox.add(new JLabel(STR_DATA_LENGTH));
		ctlBox.add(txtAudDataLength);
		ctlBox.add(new JLabel(STR_STUFFING));
		ctlBox.add(txtAudOverTimes);
		ctlBox.add(new JLabel(STR_OVER_TIMES));
		ctlBox.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);

		add(labelBox);
		add(ctlBox);
	}

	/**
	 * Both fields are parsed before any setter runs, so a non-numeric entry in either leaves the
	 * controller untouched. The over-times text is parsed as a double and truncated, so "3.7"
	 * gives 3.
	 */
	private void actHn_AudioBufFlush() {
		try {
			boolean isAuto = chkAudIsBufFlush.isSelected();
			double length = Double.parseDouble(txtAudDataLength.getText());
			int times = (int) Double.parseDouble(txtAudOverTimes.getText());
			pfmrCtlr.setAutoBufferFlush(isAuto);
			pfmrCtlr.setUpperBoundOfDataLength(length);
			pfmrCtlr.setOverTimes(times);
		} catch (NumberFormatException ex) {
			// Shows the parse error's message. The fields keep the text the user typed.
			PopupMessage.warning(this, ex.getMessage());
		}
	}

} // end of class
