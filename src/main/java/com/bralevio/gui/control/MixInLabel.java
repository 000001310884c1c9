package com.bralevio.gui.control;

import com.bralevio.api.stream.MixerController;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

@SuppressWarnings("serial")
public class MixInLabel extends JLabel implements  MouseListener {

// Constant values

	static final int MIX_IN_LABEL_WIDTH = 160;
	static final int MIX_IN_HEIGHT = 28;
	/**
	 * Index is zero-padded to two digits, so 3 renders as "  #03 name"; 100 and above widen to
	 * three digits with no truncation.
	 */
	private static final String STR_NUMBERED_LABEL =  "  #%02d %s";  // #01 xxxx ...  two digit index
	private static final Dimension DIM_MIX_IN_LABEL =
				new Dimension(MIX_IN_LABEL_WIDTH, MIX_IN_HEIGHT);

// Label properties (state)

	/** Popup menu for the mixer input */
	private MixInPopupMenu popupMenu = null;

	private boolean isShowing = false;

// Event handlers

	/** Mouse event handler - MEL_CLICK: Popup menu */
	@Override
	public void mouseClicked(MouseEvent ev) {
		// Toggles: a second click on an open popup only clears the flag, so the next click opens
		// it again.
		if (isShowing) {
			isShowing = false;
		}
		else {
			Rectangle rect = getBounds();
			// Anchors the popup at the label's bottom-left corner, directly below the text.
			popupMenu.show(this, 0, rect.height);
			isShowing = true;
		}
	}

	/** Mouse event handler - MEL_ENTERED: Label color --> BLUE */
	@Override
	public void mouseEntered(MouseEvent ev) {
		this.setForeground(Color.BLUE);
	}

	/** Mouse event handler - MEL_EXITED: Label color --> BLACK */
	@Override
	public void mouseExited(MouseEvent ev) {
		this.setForeground(Color.BLACK);
		// Leaving the label resets the toggle so the next click always opens the popup.
		isShowing = false;
	}


	/** Mouse event handler - MEL_PRESSED: Nothing to do */
	@Override
	public void mousePressed(MouseEvent ev) { }

	/** Mouse event handler - MEL_RELEASED: Nothing to do */
	@Override
	public void mouseReleased(MouseEvent ev) { }

// Constructor

	MixInLabel(MixerController mixCtlr, String objId, String name, boolean isVidIn, int index) {
		// The popup must exist before the listener is added, since mouseClicked dereferences it.
		popupMenu = new MixInPopupMenu(mixCtlr, objId, isVidIn);
		resetIndexAndLabel(index, name);
		this.addMouseListener(this);
		setPreferredSize(DIM_MIX_IN_LABEL);
		setMaximumSize(DIM_MIX_IN_LABEL);
	}


// Event (system) utilities

	/** Update index number and the label text */
	void resetIndexAndLabel(int index, String name) {
		String text = String.format(STR_NUMBERED_LABEL, index, name);
		this.setText(text);
	}


}
