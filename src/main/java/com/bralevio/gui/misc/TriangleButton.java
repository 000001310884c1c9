package com.bralevio.gui.misc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JButton;

/**
 * A button that shows a triangle pointing up, down, left or right, drawn in the centre.
 */
@SuppressWarnings("serial")
public class TriangleButton extends JButton implements MouseListener {

    /** Where the triangle points. */
    public enum Direction { UP, DOWN, LEFT, RIGHT }

    /** Half of the triangle's extent; it spans 10x10 like the PlayoutButton shapes. */
    private static final int HALF_SIZE = 5;

    private final Direction direction;

// Event handlers

    /** Mouse event handler - MEL_CLICK: do nothing */
    @Override
    public void mouseClicked(MouseEvent ev) { }

    /** Mouse event handler - MEL_ENTERED: on-mouse color */
    @Override
    public void mouseEntered(MouseEvent ev) {
        // Fixed hover colors; unlike TextButton there is no setter for them.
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

    /** A normal (bordered) button of the normal icon button size. */
    public TriangleButton(Direction direction) {
        this.direction = direction;
        setPreferredSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
        setForeground(GuiConstants.CLR_OFF_MOUSE);
        // Never takes keyboard focus, so clicking leaves focus where it was.
        setFocusable(false);

        addMouseListener(this);
    }

    /**
     * A flat button (no border, no fill) of the normal icon button size, like the playout
     * buttons.
     */
    public static TriangleButton newDefaultButton(Direction direction, String cmd,
            ActionListener listener) {
        TriangleButton btn = new TriangleButton(direction);
        // The maximum size equals the preferred size, so a box layout does not stretch the flat
        // button.
        btn.setMaximumSize(GuiConstants.DIM_NORMAL_ICON_BUTTON);
        btn.setContentAreaFilled(false);
        btn.setBorderPainted(false);
        btn.setActionCommand(cmd);
        btn.addActionListener(listener);
        return btn;
    }

    /** Paint the button graphics */
    @Override
    public void paintComponent(Graphics g) {
        // The background and border are painted first, then the triangle over them.
        super.paintComponent(g);

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(
                RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // A disabled button is always light gray, whatever the hover color.
        g2d.setColor(isEnabled() ? getForeground() : Color.LIGHT_GRAY);
        // The centre comes from integer division: a width of 25 gives cx 12.
        g2d.fillPolygon(newTriangle(getWidth() / 2, getHeight() / 2));
    }

    /** The triangle around the centre point. */
    private Polygon newTriangle(int cx, int cy) {
        // With cx = cy = 12: l = 7, r = 17, t = 7, b = 17; UP has its base on y 17 from x 7 to 17
        // and its tip at (12, 7).
        int l = cx - HALF_SIZE;
        int r = cx + HALF_SIZE;
        int t = cy - HALF_SIZE;
        int b = cy + HALF_SIZE;
        switch (direction) {
        case UP:
            return new Polygon(new int[] { l, r, cx }, new int[] { b, b, t }, 3);
        case DOWN:
            return new Polygon(new int[] { l, r, cx }, new int[] { t, t, b }, 3);
        case LEFT:
            return new Polygon(new int[] { r, r, l }, new int[] { t, b, cy }, 3);
        case RIGHT:
        // RIGHT shares the default branch, so every path returns a polygon.
        default:
            return new Polygon(new int[] { l, l, r }, new int[] { t, b, cy }, 3);
        }
    }
}
