package com.bralevio.gui.control;

import com.bralevio.gui.misc.GuiConstants;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

@SuppressWarnings("serial")
public class PlayoutButton extends JButton implements MouseListener {

	/**
	 * Points lie in a 20x20 icon; the triangle spans x 5-15, y 5-15.
	 */
	private static final int[]  XPTS_PLAYOUT =  { 5, 15, 5};
	private static final int[]  YPTS_PLAYOUT =  { 5, 10, 15};
	private static final int    NUM_PTS_PLAYOUT = XPTS_PLAYOUT.length;

	/**
	 * Two 3-pixel-wide bars, x 5-8 and 11-14, leave a 3-pixel gap between them.
	 */
	private static final int[]  XPTS_PAUSE_L = { 5, 8, 8, 5};
	private static final int[]  YPTS_PAUSE_L = { 5, 5, 15, 15};
	private static final int[]  XPTS_PAUSE_R = { 11, 14, 14, 11};
	private static final int[]  YPTS_PAUSE_R = { 5, 5, 15, 15};
	private static final int    NUM_PTS_PAUSE_L = XPTS_PAUSE_L.length;
	private static final int    NUM_PTS_PAUSE_R = XPTS_PAUSE_R.length;


// Attributes

	private boolean showsPlayMark = false;


// Event handlers

	/** Mouse event handler - MEL_CLICK: do nothing */
	@Override
	public void mouseClicked(MouseEvent ev) { }

	/** Mouse event handler - MEL_ENTERED: on-mouse color */
	@Override
	public void mouseEntered(MouseEvent ev) {
		setForeground(GuiConstants.CLR_ON_MOUSE);
	}

	/** Mouse event handler - MEL_EXITED: off-mouse color */
	@Override
	public void mouseExited(MouseEvent ev) {
		setForeground(GuiConstants.CLR_OFF_MOUSE);
	}

	/** Mouse event handler - MEL_PRESSED: do nothing */
	@Override
	public void mousePressed(MouseEvent ev) { }

	/** Mouse event handler - MEL_RELEASED: do nothing */
	@Override
	public void mouseReleased(MouseEvent ev) { }

// Constructors

	/** Constructor */
	public  PlayoutButton(boolean showsPlayMark) {
		this.showsPlayMark = showsPlayMark;

		setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
		// Maximum equals preferred so box layouts never stretch the icon past the fixed polygon
		// coordinates.
		setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);	// always Normal size.
		setFocusable(false);
		setContentAreaFilled(false);
		setBorderPainted(false);

		addMouseListener(this);
	}

	public boolean showsPlayMark() {
		return showsPlayMark;
	}

	public void setPlayoutState(boolean showsPlayMark) {
		this.showsPlayMark = showsPlayMark;
		// Repaint is required because the shape depends only on showsPlayMark, read in
		// paintComponent.
		this.repaint();
	}


	/** Paint the button graphics */
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);

		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// The flag names the shape drawn: true draws the play triangle, false the pause bars,
		// which appear while media runs.
		if (showsPlayMark) g2d.fillPolygon(XPTS_PLAYOUT, YPTS_PLAYOUT, NUM_PTS_PLAYOUT);
		else {
			g2d.fillPolygon(XPTS_PAUSE_L, YPTS_PAUSE_L, NUM_PTS_PAUSE_L);
			g2d.fillPolygon(XPTS_PAUSE_R, YPTS_PAUSE_R, NUM_PTS_PAUSE_R);
		}
	}

}
