/*
 * Builds a titled panel for the MIDI playout delay, with a text field and a slider that mirror
 * each other. The starting delay comes from the current system property. The slider range runs
 * from 0 to the larger of 1000 and that delay. Dragging the slider only rewrites the text. The
 * controller gets the new delay when the mouse is released on the slider or Enter is pressed in
 * the field. Both paths go through one handler, which parses the text, adjusts the slider range
 * and applies the value.
 */
package com.bralevio.gui.control;

import com.bralevio.api.stream.PerformerController;
import com.bralevio.api.stream.StreamPerformer;
import com.bralevio.api.system.SystemProperty;
import com.bralevio.gui.console.Messages;
import com.bralevio.gui.misc.GuiConstants;
import com.bralevio.gui.misc.GuiUtilities;
import com.bralevio.gui.misc.PopupMessage;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MidiRenderer extends Box implements ActionListener, ChangeListener,
		MouseListener {

	//-------------------- const and static variables ---------------------------

	private static final String STR_MIDI_RENDERER = Messages
			.getString("PnlStmControl.19"); //$NON-NLS-1$

	private static final String STR_PLAYOUT_DELAY = Messages
			.getString("PnlStmControl.20"); //$NON-NLS-1$

	/**
	 * Default slider range. The maximum can grow past 1000 when a larger delay is entered.
	 */
	private static final int DEF_MIN_MIDI_PLAYOUT_DELAY = 0,
			DEF_MAX_MIDI_PLAYOUT_DELAY = 1000;

	private static final int DEF_WIDTH_DELAY_FIELD = 40;

	private PerformerController pfmrCtlr = null;

	private JTextField txtDelay = null;

	private JSlider sldDelay = null;

	private JLabel labMaxDelay = null;

	// ---------------------- instance method ------------------------------------

	/** constructor **/
	public MidiRenderer(StreamPerformer pfmr) {
		super(BoxLayout.Y_AXIS);
		this.pfmrCtlr = pfmr.getPerformerController();
		setupGui();
	}

	/** on TxtDelay ActionPerformed **/
	@Override
	public void actionPerformed(ActionEvent ev) {
		String command = ev.getActionCommand();
		// The field's action command is its label string.
		if(command.equals(STR_PLAYOUT_DELAY)) actHn_PlayoutDelay();
	}

	/** on SldDelay StateChanged **/
	@Override
	public void stateChanged(ChangeEvent ev) {
		Object objSrc = ev.getSource();
		if(objSrc == sldDelay)
			evHn_SetPlayoutDelay();
	}

	@Override
	public void mouseClicked(MouseEvent ev) {}
	@Override
	public void mouseEntered(MouseEvent ev) {}
	@Override
	public void mouseExited(MouseEvent ev) {}
	@Override
	public void mousePressed(MouseEvent ev) {}

	/** on SldDelay MouseReleased **/
	@Override
	public void mouseReleased(MouseEvent ev) {
		// Reads the delay from the text, which stateChanged keeps equal to the slider position
		// while dragging.
		actHn_PlayoutDelay();
	}

	// ----------------------- local method ------------------------------------

	private void setupGui() {
		SystemProperty sp = SystemProperty.getCurrentProperty();
		int delay = sp.getStmMidiPlayoutDelay();

		JLabel label = new JLabel(STR_MIDI_RENDERER);
		label.setFont(GuiConstants.FONT_TITLE_16PT);
		label.setBorder(GuiConstants.BDR_CONS_TAB_TITLE);
		Box labelBox = Box.createHorizontalBox();
		labelBox.add(label);
		labelBox.add(Box.createHorizontalGlue());

		txtDelay = new JTextField(Integer.toString(delay));
		txtDelay.setActionCommand(STR_PLAYOUT_DELAY);
		txtDelay.addActionListener(this);
		GuiUtilities.setFixedSize(txtDelay, DEF_WIDTH_DELAY_FIELD);

		// A stored delay of 1500 gives a 0 to 1500 slider with a "1500" maximum label. A delay of
		// 300 keeps 1000.
		int max = Math.max(DEF_MAX_MIDI_PLAYOUT_DELAY, delay);
		sldDelay = new JSlider(JSlider.HORIZONTAL, DEF_MIN_MIDI_PLAYOUT_DELAY,
				max, delay);
		sldDelay.addChangeListener(this);
		sldDelay.addMouseListener(this);

		labMaxDelay = new JLabel(Integer.toString(max));
		Box ctlBox = Box.createHorizontalBox();
		ctlBox.add(new JLabel(STR_PLAYOUT_DELAY));
		ctlBox.add(txtDelay);
		ctlBox.add(new JLabel(Integer.toString(DEF_MIN_MIDI_PLAYOUT_DELAY)));
		ctlBox.add(sldDelay);
		ctlBox.add(labMaxDelay);
		ctlBox.setBorder(GuiConstants.BDR_CONS_TAB_COMPBOX);

		add(labelBox);
		add(ctlBox);
	}

	private void actHn_PlayoutDelay() {
		String strDelay = txtDelay.getText();
		// Parsed as a double and truncated, so "250.9" gives 250. Non-numeric text is rejected here,
		// before the slider or controller changes.
		int delay;
		try {
			delay = (int) Double.parseDouble(strDelay);
		} catch(NumberFormatException ex) {
			PopupMessage.warning(this, ex.getMessage());
			// Puts the slider's current value back into the field.
			txtDelay.setText(Integer.toString(sldDelay.getValue()));
			return;
		}
		int curMax = sldDelay.getMaximum();
		// If the delay is above the current maximum, the range grows to fit: with a maximum of
		// 1000, entering 2500 sets it to 2500.
		if(delay > curMax) {
			sldDelay.setMaximum(delay);
			labMaxDelay.setText(Integer.toString(delay));
		} else if(curMax > DEF_MAX_MIDI_PLAYOUT_DELAY
				&& delay <= DEF_MAX_MIDI_PLAYOUT_DELAY) {
			sldDelay.setMaximum(DEF_MAX_MIDI_PLAYOUT_DELAY);
			labMaxDelay.setText(Integer.toString(DEF_MAX_MIDI_PLAYOUT_DELAY));
		}
		// When the value changes, this fires stateChanged, which rewrites the field as an integer,
		// so "250.9" becomes "250".
		sldDelay.setValue(delay);
		try {
			// A controller failure is only reported. The slider and field keep the new value.
			pfmrCtlr.setPlayoutDelay(delay);
		} catch(Exception ex) {
			PopupMessage.warning(this, ex.getMessage());
		}
	}

	private void evHn_SetPlayoutDelay() {
		int delay = sldDelay.getValue();
		txtDelay.setText(Integer.toString(delay));
		// pfmrCtlr.setPlayoutDelay will be performed on mouse released.
	}

} //end of class
