package com.bralevio.gui.misc;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A radio button with text in a given font, used as a choice in a title row. The inner
 * JRadioButton is the source of the action events; callers group it through getRadioButton().
 */
@SuppressWarnings("serial")
public class TextRadioButton extends JPanel {

    /** Space before each choice, so the choices in a row stand apart. */
    private static final int LEFT_SPACE = 16;

    /**
     * Final: the inner button handed out by getRadioButton() is always the same one.
     */
    private final JRadioButton radioButton;

    /**
     * @param text the text of the choice
     * @param font the font of the text
     * @param cmd the action command of the radio button
     * @param listener receives the radio button's action events
     */
    public TextRadioButton(String text, Font font, String cmd, ActionListener listener) {
        // BorderLayout.CENTER lets the radio button fill the panel inside the border.
        super(new BorderLayout());
        radioButton = new JRadioButton(text);
        radioButton.setFont(font);
        radioButton.setActionCommand(cmd);
        radioButton.addActionListener(listener);

        // The space is a border of the panel, so it lies outside the radio button and does not
        // react to clicks.
        setBorder(BorderFactory.createEmptyBorder(0, LEFT_SPACE, 0, 0));
        // Not opaque: the background of the title row shows through.
        setOpaque(false);
        add(radioButton, BorderLayout.CENTER);
    }

    /** The inner radio button. */
    public JRadioButton getRadioButton() {
        return radioButton;
    }

    /** Never wider or taller than needed, so a box layout does not stretch it. */
    @Override
    public Dimension getMaximumSize() {
        return getPreferredSize();
    }
}
