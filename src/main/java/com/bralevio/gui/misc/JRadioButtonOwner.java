package com.bralevio.gui.misc;

import javax.swing.JRadioButton;

/**
 * A table model whose rows each own a radio button (shown by JRadioButtonCellRenderer and
 * edited by JRadioButtonCellEditor).
 */
public interface JRadioButtonOwner {

    /** The radio button of the row (a model row index). */
    JRadioButton getJRadioButton(int modelRow);
}
