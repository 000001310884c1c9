package com.bralevio.gui.misc;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

/**
 * A button that shows an "x" to close something. While inactive the "x" is grey and does not
 * follow the mouse.
 */
@SuppressWarnings("serial")
public class CloseButton extends JButton implements MouseListener {

    /** The "x" spans 8x8 in the centre. */
    private static final int HALF_SIZE = 4;
    /**
     * Round caps and joins soften the line ends at this width.
     */
    private static final float LINE_WIDTH = 2.0f;
    private static final Color CLR_INACTIVE = Color.LIGHT_GRAY;

    private boolean isActive = false;

// Event handlers

    /** Mouse event handler - MEL_CLICK: do nothing */
    @Override
    public void mouseClicked(MouseEvent ev) { }

    /** Mouse event handler - MEL_ENTERED: on-mouse color while active */
    @Override
    public void mouseEntered(MouseEvent ev) {
        // While inactive the colour is not changed, so the "x" stays grey under the mouse.
        if (isActive) {
            setForeground(GuiConstants.CLR_ON_MOUSE);
        }
    }

    /** Mouse event handler - MEL_EXITED: off-mouse color */
    @Override
    public void mouseExited(MouseEvent ev) {
        // Reset even when inactive, so a later setActive(true) starts in the off-mouse colour.
        setForeground(GuiConstants.CLR_OFF_MOUSE);
    }

    /** Mouse event handler - MEL_PRESSED: do nothing */
    @Override
    public void mousePressed(MouseEvent ev) { }

    /** Mouse event handler - MEL_RELEASED: do nothing */
    @Override
    public void mouseReleased(MouseEvent ev) { }

// Constructors

    /** @param isActive whether the button starts active */
    public CloseButton(boolean isActive) {
        this.isActive = isActive;

        setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
        setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
        setForeground(GuiConstants.CLR_OFF_MOUSE);
        // Not focusable, so clicking it does not take the focus from the component being edited.
        setFocusable(false);

        addMouseListener(this);
    }

    /** Sets whether the "x" is drawn active (dark, following the mouse) or grey. */
    public void setActive(boolean isActive) {
        this.isActive = isActive;
        // Going inactive drops any on-mouse colour. After reactivation the highlight returns only
        // on the next mouse entry.
        if (!isActive) {
            setForeground(GuiConstants.CLR_OFF_MOUSE);
        }
        repaint();
    }

    /** Paint the button graphics */
    @Override
    public void paintComponent(Graphics g) {
        // The button background and border are painted first, then the "x" over them.
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setStroke(new BasicStroke(LINE_WIDTH, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        // The foreground is ignored while inactive, so only the grey shows.
        g2d.setColor(isActive ? getForeground() : CLR_INACTIVE);
        // For the 20x20 button the centre is (10, 10), and the lines run from (6, 6) to (14, 14)
        // and from (6, 14) to (14, 6).
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        g2d.drawLine(cx - HALF_SIZE, cy - HALF_SIZE, cx + HALF_SIZE, cy + HALF_SIZE);
        g2d.drawLine(cx - HALF_SIZE, cy + HALF_SIZE, cx + HALF_SIZE, cy - HALF_SIZE);
    }
}
