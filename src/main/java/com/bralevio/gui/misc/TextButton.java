package com.bralevio.gui.misc;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A flat button that looks like text (a link): no border, no fill, and the text changes color
 * while the mouse is on it. Unless set otherwise, the action command is the text.
 */
@SuppressWarnings("serial")
public class TextButton extends JButton implements MouseListener {

    private static final Font FONT_SMALL_BUTTON = new Font(Font.DIALOG, Font.PLAIN, 12);

    /**
     * Colors used on hover changes; their setters also apply them at once when the hover state
     * matches.
     */
    private Color clrOnMouse = GuiConstants.CLR_ON_MOUSE;
    private Color clrOffMouse = GuiConstants.CLR_OFF_MOUSE;
    /**
     * Tracks the hover state so the color setters know which color is showing.
     */
    private boolean isMouseOn = false;

// Event handlers

    /** Mouse event handler - MEL_CLICK: do nothing */
    @Override
    public void mouseClicked(MouseEvent ev) { }

    /** Mouse event handler - MEL_ENTERED: on-mouse color */
    @Override
    public void mouseEntered(MouseEvent ev) {
        // The flag is set before the color, so a setOnMouseColor call from here on repaints at
        // once.
        isMouseOn = true;
        setForeground(clrOnMouse);
    }

    /** Mouse event handler - MEL_EXITED: off-mouse color */
    @Override
    public void mouseExited(MouseEvent ev) {
        isMouseOn = false;
        setForeground(clrOffMouse);
    }

    /** Mouse event handler - MEL_PRESSED: do nothing */
    @Override
    public void mousePressed(MouseEvent ev) { }

    /** Mouse event handler - MEL_RELEASED: do nothing */
    @Override
    public void mouseReleased(MouseEvent ev) { }

// Constructors and factories

    /**
     * @param text the text, which is also the action command
     * @param leftMargin space in pixels before the text
     */
    public TextButton(String text, int leftMargin) {
        super(text);
        // The same left space is given both as margin and as the empty border below.
        setMargin(new Insets(0, leftMargin, 0, 0));
        // A border of its own: the look and feel's button insets would leave no room for short texts.
        setBorder(BorderFactory.createEmptyBorder(0, leftMargin, 0, 0));
        setHorizontalAlignment(SwingConstants.LEFT);
        setForeground(clrOffMouse);
        // The button never takes keyboard focus, so clicking it leaves focus where it was.
        setFocusable(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);

        // The button listens to its own mouse events to switch colors; the other handlers are
        // empty.
        addMouseListener(this);
    }

    /** A button in FONT_ITEM_14PT with its own command and on-mouse color. */
    public static TextButton newButton(String text, String cmd, Color onMouse,
            ActionListener listener) {
        // No left space, so the text starts at the left edge of the button.
        TextButton btn = new TextButton(text, 0);
        btn.setFont(GuiConstants.FONT_ITEM_14PT);
        btn.setOnMouseColor(onMouse);
        btn.setActionCommand(cmd);
        btn.addActionListener(listener);
        return btn;
    }

    /** A button in a small font with its own command. */
    public static TextButton newSmallButton(String text, String cmd, ActionListener listener) {
        TextButton btn = new TextButton(text, 0);
        btn.setFont(FONT_SMALL_BUTTON);
        btn.setActionCommand(cmd);
        btn.addActionListener(listener);
        return btn;
    }

// Colors

    /** The text color while the mouse is on the button. */
    public void setOnMouseColor(Color clr) {
        clrOnMouse = clr;
        // While the mouse is elsewhere the new color waits for the next mouseEntered.
        if (isMouseOn) {
            setForeground(clr);
        }
    }

    /** The text color while the mouse is elsewhere; takes effect at once. */
    public void setOffMouseColor(Color clr) {
        clrOffMouse = clr;
        if (!isMouseOn) {
            setForeground(clr);
        }
    }
}
