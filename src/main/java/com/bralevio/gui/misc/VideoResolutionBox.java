package com.bralevio.gui.misc;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * One row to edit a video size: width and height in pixels.
 */
@SuppressWarnings("serial")
public class VideoResolutionBox extends JPanel {

    private static final String STR_WIDTH = Messages.getString("VideoResolutionBox.0"); //$NON-NLS-1$
    private static final String STR_HEIGHT = Messages.getString("VideoResolutionBox.1"); //$NON-NLS-1$
    private static final String STR_PIXEL = Messages.getString("VideoResolutionBox.2"); //$NON-NLS-1$

    /** Room for five digits. */
    private static final int NUM_COLUMNS = 5;

    private JTextField txtWidth = null;
    private JTextField txtHeight = null;

    public VideoResolutionBox() {
        // The column count sets only the preferred width; longer text can still be typed.
        txtWidth = new JTextField(NUM_COLUMNS);
        txtHeight = new JTextField(NUM_COLUMNS);

        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridy = 0;
        // Row 0 with a relative column: each add goes to the right of the last, all in one row.
        gbc.gridx = GridBagConstraints.RELATIVE;
        gbc.insets = GuiConstants.INSETS_TB01_LR08;
        add(new JLabel(STR_WIDTH), gbc);
        add(txtWidth, gbc);
        add(new JLabel(STR_HEIGHT), gbc);
        add(txtHeight, gbc);
        add(new JLabel(STR_PIXEL), gbc);
        // the rest of the row stays empty
        gbc.weightx = 1.0;
        // Only this last cell has weight, so the labels and fields keep their preferred widths at
        // the left.
        add(new JLabel(), gbc);
    }

    /**
     * @return the width typed in
     * @throws NumberFormatException when the text is not a whole number
     */
    public int getVideoWidth() {
        // Surrounding blanks are allowed; there is no range check, so "0" or "-5" come back as
        // typed, and an empty field throws.
        return Integer.parseInt(txtWidth.getText().trim());
    }

    public void setVideoWidth(int width) {
        txtWidth.setText(Integer.toString(width));
    }

    /**
     * @return the height typed in
     * @throws NumberFormatException when the text is not a whole number
     */
    public int getVideoHeight() {
        return Integer.parseInt(txtHeight.getText().trim());
    }

    public void setVideoHeight(int height) {
        txtHeight.setText(Integer.toString(height));
    }
}
